package com.synetra.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaravel.roseslibrary.library.LibraryConfig;
import com.synetra.community.events.ListenerHolder;
import com.synetra.community.groups.CategoryItem;
import com.synetra.community.groups.ClsAddEditComGroupActivity;
import com.synetra.community.groups.GroupData;
import com.synetra.community.groups.cache.GroupRequester;
import com.synetra.community.groups.management.actions.GroupActionsFragment;
import com.synetra.community.members.ClsComMemberDetailsActivity;
import com.synetra.community.members.Member;
import com.synetra.community.members.MemberRepository;
import com.synetra.community.members.MembersFragment;

import app.file.UploadQueue;
import app.model3.Submission;
import app.pushnotification.PushManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One group of a community: its members (list, add from the community, remove) and its details
 * with the group actions. An action chosen on the details goes back to the caller with the group;
 * a queued edit of the group is held until back returns it, as ClsComDetailsActivity does for the
 * community.
 */
public class ClsComGroupDetailsActivity extends AppCompatActivity implements
        GroupActionsFragment.GroupActionListener,
        MembersFragment.MembersListener,
        MemberRepository.MemberListener,
        GroupRequester.GroupListener,
        UploadQueue.QueueListener {

    private static final String EXTRA = "com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.";

    private BottomNavigationView bottomNavigation;
    private ProgressBar progressBar;
    private GroupData group;
    private int position;
    private String communityId, settings;
    private ArrayList<CategoryItem> groupTypes;
    private GroupActionsFragment actionsFragment;
    private MembersFragment membersFragment;
    private final MemberRepository memberRepository = new MemberRepository();
    private final GroupRequester groupRequester = new GroupRequester();
    private UploadQueue queue;
    private boolean selecting, canDelete;
    private boolean groupEdited, editedVerify;
    private String editedResponse;
    private Submission editedHeader;
    private ArrayList<Member> groupMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.community_group_details_activity);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            progressBar = findViewById(R.id.progressbar);
            progressBar.setVisibility(View.GONE);
            Intent intent = getIntent();
            group = (GroupData) intent.getSerializableExtra(EXTRA + "EXTRA_ITEM_DATA");
            position = intent.getIntExtra("com.synetra.community.groups.details.groups.base.ClsComGroupDetailsActivity.EXTRA_ITEM_POSITION", -1);
            communityId = intent.getStringExtra(EXTRA + "EXTRA_COM_GRP_DETAILS_COM_ID");
            settings = intent.getStringExtra(EXTRA + "EXTRA_COM_GRP_DETAILS_COM_SETTINGS");
            groupTypes = (ArrayList<CategoryItem>) intent.getSerializableExtra(EXTRA + "EXTRA_CATEGORIES_ARRAY");
            onGroupUpdated(group);
            memberRepository.setListener(this);
            groupRequester.setListener(this);
            bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.setOnItemSelectedListener(item -> showTab(item.getItemId()));
            showTab(R.id.navigation_members);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListenerHolder holder = ListenerHolder.getInstance();
        holder.dispatch(this);
        queue = holder.listener;
    }

    private boolean showTab(int id) {
        Fragment fragment;
        if (id == R.id.navigation_members) {
            if (membersFragment == null) {
                membersFragment = new MembersFragment();
                membersFragment.setListener(this);
                membersFragment.setGroupInfo(group.getId(), settings, "groupmembers");
            }
            loadGroupMembers();
            fragment = membersFragment;
        } else {
            if (actionsFragment == null) {
                actionsFragment = new GroupActionsFragment();
                actionsFragment.setCallback(this);
                actionsFragment.setGroupData(group, position, groupTypes, settings);
            }
            fragment = actionsFragment;
        }
        onRefresh();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        return true;
    }

    private void loadGroupMembers() {
        memberRepository.loadGroupMembers(this, communityId, group.getId(), "groupmembers", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_group_details_menu, menu);
        boolean details = actionsFragment != null && actionsFragment.isAdded();
        menu.findItem(R.id.actionbar_more_item).setVisible(details);
        menu.findItem(R.id.delete).setVisible(selecting && canDelete && !details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionbar_more_item) {
            actionsFragment.showPopup(findViewById(R.id.toolbar));
            return true;
        }
        if (id == R.id.delete) {
            new AlertDialog.Builder(this).setMessage("Confirm Delete?").setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> membersFragment.getAdapter().removeSelected("delete"))
                    .setNegativeButton("No", (dialog, which) -> membersFragment.refreshAdapter())
                    .create().show();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (selecting) {
            membersFragment.refreshAdapter();
            return;
        }
        if (groupEdited) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA + "EXTRA_ISGROUP_EDITED", true);
            intent.putExtra(EXTRA + "EXTRA_ISGROUP_EDITED_VERIFY", editedVerify);
            intent.putExtra(EXTRA + "EXTRA_ISGROUP_RESPONSE", editedResponse);
            intent.putExtra(EXTRA + "EXTRA_ISGROUP_HEADERQUEUEOBJ", editedHeader);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    // Group details

    @Override
    public void onEditRequested(GroupData group, int position) {
        Intent intent = new Intent(this, ClsAddEditComGroupActivity.class);
        intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_DATA", group);
        intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_POSITION", position);
        intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CATEGORIES_ARRAY", groupTypes);
        startActivityForResult(intent, 353);
    }

    @Override
    public void onActionSelected(String action, GroupData group) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA + "EXTRA_DETAILS_ACTION", action);
        intent.putExtra(EXTRA + "EXTRA_ITEM_DATA", group);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGroupUpdated(GroupData group) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && group != null) {
            actionBar.setTitle(group.getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 353) {
            String key = "com.synetra.community.groups.ClsAddEditComGroupActivity.";
            String name = data.getStringExtra(key + "EXTRA_COMMUNITY_NAME");
            String description = data.getStringExtra(key + "EXTRA_COMMUNITY_DES");
            String category = data.getStringExtra(key + "EXTRA_CAT_ID");
            String categoryName = data.getStringExtra(key + "EXTRA_CAT_NAME");
            long timestamp = data.getLongExtra(key + "EXTRA_LNG_TIMESTAMP", 0);
            String verify = data.getStringExtra(key + "EXTRA_VERIFY");
            String created = data.getStringExtra(key + "EXTRA_CREATED_DATE");
            String updated = data.getStringExtra(key + "EXTRA_UPDATED_DATE");
            if (actionsFragment != null) {
                actionsFragment.updateGroup(name, description, category, categoryName, timestamp, verify, created, updated);
            }
            groupRequester.createGroup("", data.getStringExtra(key + "EXTRA_ITEM_ID"), name, description, category,
                    categoryName, data.getIntExtra(key + "EXTRA_OPERATION", 2), timestamp, verify, created, updated,
                    data.getIntExtra(key + "EXTRA_ITEM_POSITION", -1));
        } else if (requestCode == 345) {
            String action = data.getStringExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_ACTION");
            Member member = (Member) data.getSerializableExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_DATA");
            if (action != null && member != null && membersFragment != null) {
                ArrayList<Member> members = new ArrayList<>();
                members.add(member);
                membersFragment.handleMembersChanged(action, members);
            }
        }
    }

    // Group members

    @Override
    public void setLoading(boolean view, boolean delete, boolean member, boolean administrator) {
        selecting = true;
        canDelete = delete;
        invalidateOptionsMenu();
    }

    @Override
    public void onRefresh() {
        selecting = false;
        invalidateOptionsMenu();
    }

    @Override
    public void applyFilters(String region, String status, String type, String nameFilter, boolean refresh) {
        memberRepository.loadGroupMembers(this, communityId, group.getId(), "groupmembers", true);
    }

    @Override
    public void onMemberAction(Member member, int index) {
        Intent intent = new Intent(this, ClsComMemberDetailsActivity.class);
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_MEM__MODULE_TYPE", "groupmembers");
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_DATA", member);
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_POSITION", index);
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_COM_ID", communityId);
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_COM_SETTINGS",
                settings != null && settings.contains("managegroupmembers") ? "managemembers" : "");
        startActivityForResult(intent, 345);
    }

    @Override
    public void onGroupManageClick() {
        memberRepository.loadMembers(this, "", "Live", "none", "Name", false, communityId);
    }

    @Override
    public void onSelectionChanged(String responseType, ArrayList<Member> members) {
        membersFragment.handleMembersChanged(responseType, members);
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
    }

    @Override
    public void onMemberIdsChanged(String memberIds) {
        memberRepository.addGroupMember(communityId, group.getId(), memberIds);
    }

    @Override
    public void onMemberEvent(String responseType, String url, String message, String id, String name, String operationType) {
        PushManager.getInstance().sendPush(responseType, url, message, id, name, operationType, LibraryConfig.sessionToken);
    }

    @Override
    public void onMembersChanged(String responseType, ArrayList<Member> members) {
        memberRepository.queueGroupMemberDeletes(queue, responseType, members, communityId, group.getId());
    }

    @Override
    public void onInviteClick() {
    }

    @Override
    public void onMembersLoaded(ArrayList<Member> list, String listType, boolean reload) {
        ArrayList<Member> outside = new ArrayList<>();
        for (Member member : list) {
            boolean inGroup = false;
            for (Member groupMember : groupMembers) {
                inGroup |= groupMember.getId().contentEquals(member.getId());
            }
            if (!inGroup) {
                outside.add(member);
            }
        }
        membersFragment.showMemberPicker(outside);
    }

    @Override
    public void onGroupMembersLoaded(ArrayList<Member> list, boolean reload, String mode) {
        groupMembers = list;
        membersFragment.setMembers(list, membersFragment.getNameFilter(), reload, "view,delete", settings);
    }

    @Override
    public void onQueueChanged(boolean processing) {
        progressBar.setVisibility(processing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure() {
        Toast.makeText(getApplicationContext(), "Need Internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNewMemberResult(boolean success) {
        if (success) {
            loadGroupMembers();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to process your request", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGroupSaved(String response, GroupData item, int position) {
        groupRequester.submitGroup(queue, response, item, communityId);
    }

    @Override
    public void onGroupsLoaded(ArrayList<GroupData> list, String cacheItem, boolean erase) {
    }

    /**
     * A group edit that the server accepted is held for the caller; a member result updates the
     * list, and a refused one marks the member failed.
     */
    @Override
    public void onItemResult(String response, Submission item, boolean verify) {
        try {
            JSONObject json = new JSONObject(response);
            boolean done = json.optInt("status") == 1;
            if (item.getUrl().contentEquals("group") && done) {
                groupEdited = true;
                editedVerify = verify;
                editedResponse = response;
                editedHeader = item;
            } else if (item.getUrl().contentEquals("member") && membersFragment != null) {
                if (done) {
                    membersFragment.applyActionResult(item.getDescription(), item, json.optString("list"),
                            json.optString("datastatus"), verify);
                } else {
                    membersFragment.markMemberFailed(item.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
