/*
 * Shows one community, passed in through the launching intent, as a screen whose single container
 * holds one of four tab fragments (details, members, groups, more) or an invite fragment, switched
 * by a bottom navigation bar. On creation it reads the intent and fetches the community's full
 * record. The permissions string in that record then decides which tabs are visible and which tab
 * opens first. The activity implements each fragment's and controller's listener, so member and
 * group lists, filters, edits and queued submissions all pass through it between MemberRepository,
 * GroupRequester, the UploadQueue and the fragments. Shared fields (communityItem,
 * menuPermissions, the four show flags) drive the options menu each time invalidateOptionsMenu
 * rebuilds it. Edits to the community profile are stored until back is pressed, and then returned
 * to the caller as an activity result.
 */
package com.synetra.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.ClsAddEditCommunityActivity;
import com.synetra.community.communities.CommunityItem;
import com.synetra.community.communities.CommunityOption;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.management.CommunityDetailFragment;
import com.synetra.community.management.CommunityMenuFragment;
import com.synetra.community.events.ListenerHolder;
import com.synetra.community.groups.CategoryItem;
import com.synetra.community.groups.ClsAddEditComGroupActivity;
import com.synetra.community.groups.GroupData;
import com.synetra.community.groups.GroupListFragment;
import com.synetra.community.groups.cache.GroupRequester;
import com.synetra.community.groups.cache.GroupService;
import com.synetra.community.invitations2.AddMemberFragment;
import com.synetra.community.members.ClsComMemberDetailsActivity;
import com.synetra.community.members.Member;
import com.synetra.community.members.MemberRepository;
import com.synetra.community.members.MembersFragment;
import com.synetra.community.service.CommunityService;
import com.synetra.community.service.ServiceHolder;
import com.synetra.community.util.AppUtils;
import com.synetra.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaravel.roseslibrary.library.LibraryConfig;

import app.pushnotification.PushManager;
import app.model3.Submission;
import app.file.UploadQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsComDetailsActivity extends AppCompatActivity
implements CommunityDetailFragment.CommunityActionListener,
        MembersFragment.MembersListener,
        GroupListFragment.GroupListener,
        AddMemberFragment.MemberCallback,
        CommunityMenuFragment.InvitationRequestListener,
        MemberRepository.MemberListener,
        GroupRequester.GroupListener,
        UploadQueue.QueueListener {
    /**
     * Starts with the more tab hidden in bindViews; updateMenuVisibility shows or hides each tab
     * once the community record arrives.
     */
    private BottomNavigationView bottomNavigation;


    private RelativeLayout searchBand;
    private ImageView searchBackButton,searchIcon;
    private EditText searchEditText;
    private FrameLayout fragmentContainer;
    private ProgressBar progressBar;

    /**
     * Built by createProgressDialog and shown or dismissed only through onQueueChanged, together
     * with progressBar; it cannot be cancelled by back or an outside touch.
     */
    private Dialog progressDialog;
    /**
     * Taken from ListenerHolder on every onResume and handed to the controllers when member or
     * group requests are queued; it stays null until the first onResume.
     */
    private UploadQueue sessionDispatcher;

    /**
     * userName comes from the "UserName" extra and goes to the more tab and to group creation.
     * permissionsCsv is passed unchanged to the members and groups fragments along with the
     * community's own permissions. titleText is the action bar title, restored whenever a
     * selection or search ends.
     */
    private String userName="",permissionsCsv="view,edit,draft,approve,complete,delete,member,administrator",titleText="";


    private CommunityDetailFragment aboutFragment;
    private GroupListFragment groupsFragment;
    private MembersFragment membersFragment;
    private CommunityMenuFragment moreFragment;



    /**
     * Set by each tab switch and read only in the non-selection branch of onCreateOptionsMenu, so
     * a change takes effect only after invalidateOptionsMenu.
     */
    private boolean showSearchItem,showFilterItem,showViewFormatItem,showMoreItem;
    /**
     * Records that the search band was open when a selection began, so setSearchBandVisible(false)
     * can reopen it afterwards.
     */
    private boolean searchBandWasVisible;


    /**
     * Filled by onItemResult when a "communityprofile" submission succeeds. onBackPressed returns
     * these values to the caller only when communityEdited is true.
     */
    private boolean communityEdited = false,pendingVerify;
    private String pendingResponse;
    private Submission pendingHeader;


    /**
     * A non-null value means a list is in selection mode: the menu shows action items and back
     * ends the selection. The text is a comma-joined list of the allowed actions built by
     * setLoading or onFilterChanged; onRefresh clears it.
     */
    private StringBuilder menuPermissions;
    /**
     * Both controllers stay null until their tab is first loaded, so every callback that uses them
     * checks for null first.
     */
    private GroupRequester groupsController;
    private MemberRepository membersController;
    /**
     * Anchor view passed to the details fragment so its pop-up menu can be placed and placed again
     * after a configuration change.
     */
    private View menuRefView;

    /**
     * categories arrives through the intent and is passed to the details tab and the community
     * editor. groupTypes is rebuilt from "grouptypes" in each successful details response and goes
     * to the group screens.
     */
    private ArrayList<CommunityOption> categories;
    private ArrayList<CategoryItem> groupTypes;


    /**
     * Set from the intent and updated in place by parseCommunityResponse and onCommunityShown.
     * Most callbacks read its name as the community id, so it must be non-null before any tab
     * loads.
     */
    private CommunityItem communityItem;
    private int itemPosition;

    /**
     * Begins at construction time, so throttled menu items refuse clicks during the first second
     * after the activity is created.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Minimum gap in milliseconds between two accepted clicks in isClickAllowed.
     */
    private final long clickIntervalMs = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to run before setContentView, and bindViews needs the
            // inflated layout, so these steps must stay in this order. readIntentExtras runs
            // before the navigation listener exists and already starts the details request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setupStatusBar(this);
            hideKeyboard(this);
            setContentView(R.layout.community_details_activity_main);
            bindViews();
            readIntentExtras();
            setupBottomNavigation();
            setupToolbar();
            // The dialog is made last, after the community request has begun, which is why
            // showProgressDialog and dismissProgressDialog check it for null.
            createProgressDialog();
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar, gives it the community title, turns on the up arrow
     * and tints the up and overflow icons with the app color. A missing resource is only logged.
     */
    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            applyTitle(actionBar, titleText);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(
                        ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.community_activity_actionbar));
                // The navigation icon exists here because setDisplayHomeAsUpEnabled(true) has just
                // been called on this toolbar.
                toolbar.getNavigationIcon()
                        .setColorFilter(getResources().getColor(R.color.app_color),
                                PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon()
                        .setColorFilter(getResources().getColor(R.color.app_color),
                                PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException cnf) {
            cnf.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first ends a list selection, then closes an open search band, and only after that
        // leaves or changes tab; each earlier step returns and consumes the press.
        if(menuPermissions !=null) {
            reloadActiveFragment();
            return;
        }
        if(searchBand!=null){
            if(searchBand.getVisibility() == View.VISIBLE){
                hideSearchBand();
                return;
            }
        }

        // Closing the details pop-up does not return, so the same press also goes on to the tab or
        // finish logic below.
        if(aboutFragment !=null && aboutFragment.isMenuShowing()) {
            aboutFragment.dismissMenu();
        }
        // Back finishes only when getMembersFragment().isAdded() holds. Otherwise it returns to the
        // starting tab chosen from the settings.
        if(getMembersFragment()!=null && getMembersFragment().isAdded()){
            if (communityEdited) {
                // Hands the stored profile-edit outcome to the caller under the same extra keys
                // that onItemResult filled; without an edit the activity finishes with no result
                // set.
                Intent intent = new Intent();
                intent.putExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_EDITED",
                        communityEdited);
                intent.putExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_EDITED_VERIFY",
                        pendingVerify);
                intent.putExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_RESPONSE",
                        pendingResponse);
                intent.putExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_HEADERQUEUEOBJ",
                        pendingHeader);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }else{
            showSelectedTab();
        }
    }

    public void setupStatusBar(Activity activity) {
        try {
            // The window comes from this activity; the argument is used only to look up the status
            // bar color.
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color));
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    @Override
    public void onRequestsClicked(CommunityItem item) {
        try{
            // Opens the member requests screen, passing the item's name as the community id along
            // with its permissions string.
            Intent intent = new Intent(this, ClsMemberRequestsActivity.class);
            intent.putExtra("com.synetra.community.memberRequests.ClsMemberRequestsActivity.EXTRA_COMMUNITY_ID",
                    item.getName());
            intent.putExtra("com.synetra.community.memberRequests.ClsMemberRequestsActivity.EXTRA_COMMUNITY_PERMISSION_SETTINGS",
                    item.getPermissions());
            startActivity(intent);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    public void setLoading(boolean canView, boolean canDelete, boolean canMember,
                           boolean canAdministrator) {
        try {
            setSearchBandVisible(true);
            // Each call starts a new list, so only the flags of the latest call count. For
            // example, (true, false, true, false) gives "view,member," and the menu then shows
            // view and make member.
            menuPermissions = new StringBuilder();
            if (canView) {
                menuPermissions.append("view,");
            }

            if (canMember) {
                menuPermissions.append("member,");
            }
            if (canAdministrator) {
                menuPermissions.append("administrator,");
            }
            if (canDelete) {
                menuPermissions.append("delete,");
            }
            // Rebuilds the menu so onCreateOptionsMenu switches to its selection branch.
            invalidateOptionsMenu();
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    @Override
    public void onInviteClick() {
        try{
            if(fragmentContainer!=null){
                // The bottom bar stays hidden while inviting; showSelectedTab shows it again after
                // onInvite or a back press.
                bottomNavigation.setVisibility(View.GONE);
                refreshCurrentFragment();
                // AddMemberFragment receives its callback and community id in onAttachFragment,
                // which runs while replaceFragment commits.
                replaceFragment(fragmentContainer,new AddMemberFragment());
                applyTitle(getSupportActionBar(),"Invite");
                showFilterItem=false;
                showSearchItem=false;
                showViewFormatItem=false;
                showMoreItem=false;
                ClsComDetailsActivity.this.invalidateOptionsMenu();
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    @Override
    public void onInvitationsClicked(CommunityItem item) {
        try{
            Intent intent = new Intent(this, ClsMemberInvitationsActivity.class);
            intent.putExtra("com.synetra.community.memberinvitations.ClsMemberInvitationsActivity.EXTRA_COMMUNITY_ID",
                    item.getName());
            intent.putExtra("com.synetra.community.memberinvitations.ClsMemberInvitationsActivity.EXTRA_COMMUNITY_PERMISSION_SETTINGS",
                    item.getPermissions());
            startActivity(intent);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard only when the input method is taking text and some view has focus;
     * with no focused view it does nothing.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            if(imm.isAcceptingText()){
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Leaves selection mode: the menu returns to the tab's flags and the title and any search
        // band hidden by setSearchBandVisible(true) come back.
        menuPermissions = null;
        invalidateOptionsMenu();
        setSearchBandVisible(false);
    }

    @Override
    public void applyFilters(String listStatus, String memberType,
                             String filterValue, String sortKey,
                             boolean internetConnectivity) {
        // Filters are dropped until loadMembersFragment has created the controller; the results
        // arrive later through onMembersLoaded.
        if (getMembersController() != null) {
            getMembersController().loadMembers(this, listStatus, memberType,
                    filterValue, sortKey, internetConnectivity,
                    communityItem.getName());
        }
    }

    @Override
    public void onMembersLoaded(ArrayList<Member> members, String key, boolean refresh) {
        try {
            if (getMembersFragment() != null) {
                // Passes the full permission list together with the community's own permissions,
                // so the fragment can compare them when it shows the list.
                getMembersFragment().setMembers(members, key, refresh, permissionsCsv,
                        communityItem.getPermissions());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onMemberAction(Member item, int position) {
        try {
            // Members whose sent state still equals the pending code do not open; all others open
            // the member details screen, and its result comes back under request code 345.
            if (item.getSentState() !=
                    MessageStatus.pending.getCode()) {
                Intent intent = new Intent(this,ClsComMemberDetailsActivity.class);
                intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_MEM__MODULE_TYPE",
                        "members");
                intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_DATA",
                        item);
                intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_POSITION",
                        position);
                intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_COM_ID",
                        communityItem.getName());
                intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_COM_SETTINGS",
                        communityItem.getPermissions());
                startActivityForResult(intent, 345);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onEmptyStateChanged(boolean visible) {

    }

    @Override
    public void onGroupMembersLoaded(ArrayList<Member> members, boolean refresh, String key) {

    }

    @Override
    public void onMembersChanged(String request, ArrayList<Member> members) {
        // Member changes go into the upload queue through sessionDispatcher for this community;
        // their server answers come back through onItemResult.
        if (getMembersController() != null) {
            getMembersController().queueMemberRequests(sessionDispatcher, request, members,
            communityItem.getName());

        }
    }


    @Override
    public void onGroupsChanged(String request, ArrayList<GroupData> groups) {
        // Passes the request key and the groups to the groups fragment, which is created on first
        // use by getGroupsFragment.
        if(getGroupsFragment() != null) {
            getGroupsFragment().onGroupsLoaded(request,groups);
        }
    }

    @Override
    public void onGroupSaved(String id, GroupData savedGroup, int adapterPosition) {
        if (getGroupsFragment() != null) {
            getGroupsFragment().handleGroupChange(id, savedGroup, adapterPosition);
        }
    }

    @Override
    public void onItemSelected(GroupData selectedGroup, int position) {
        try {
            // Groups whose getPosition() equals the pending code do not open; others open the
            // group details screen with the group types, and the result returns under 332.
            if (selectedGroup.getPosition() != MessageStatus.pending.getCode()) {
                Intent intent = new Intent(this,ClsComGroupDetailsActivity.class);
                intent.putExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_ITEM_DATA",
                        selectedGroup);
                intent.putExtra("com.synetra.community.groups.details.groups.base.ClsComGroupDetailsActivity.EXTRA_ITEM_POSITION",
                        position);
                intent.putExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_COM_GRP_DETAILS_COM_ID",
                        communityItem.getName());
                intent.putExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_COM_GRP_DETAILS_COM_SETTINGS",
                        communityItem.getPermissions());
                intent.putExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_CATEGORIES_ARRAY",
                        groupTypes);
                // Request code 332 sends the result to the branch of onActivityResult that
                // reapplies group actions and replays edited-group responses.
                startActivityForResult(intent, 332);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    @Override
    public void onItemUpdated(String request, GroupData selectedGroup) {
        if (getGroupsController() != null) {
            // Queued through sessionDispatcher like member changes; nothing happens until
            // loadGroupsFragment has set groupsController.
            getGroupsController().submitGroup(sessionDispatcher,
            request, selectedGroup, communityItem.getName());
        }
    }

    @Override
    public void onItemEdited(GroupData selectedGroup, int position) {
        try {
            Intent intent = new Intent(this,ClsAddEditComGroupActivity.class);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_DATA",
                    selectedGroup);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_POSITION",
                    position);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CATEGORIES_ARRAY",
                    groupTypes);
            // Shares request code 353 with onAddClicked, so onActivityResult handles edits and
            // adds in one branch, told apart by the operation extra.
            startActivityForResult(intent, 353);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onMemberEvent(String eventId, String communityId, String groupId,
                              String messageStatus, String actionType, String messageContent) {
        // Forwards the event fields unchanged to PushManager, adding the library's current session
        // token.
        PushManager.getInstance().sendPush(eventId,communityId,groupId,
                messageStatus,actionType,messageContent,
                LibraryConfig.sessionToken);
    }

    @Override
    public void onGroupsRequested(String request, String searchText, String filterValue,
                                  String memberTypes, boolean intentConnectivity,
                                  boolean loadMore) {
        if (getGroupsController() != null) {
            // Argument order differs between this callback and fetchGroups: memberTypes goes
            // before filterValue and searchText after it.
            getGroupsController().fetchGroups(this, request, memberTypes,
                    filterValue, searchText, intentConnectivity, loadMore,
                    communityItem.getName());
        }
    }

    @Override
    public void onGroupsLoaded(ArrayList<GroupData> groups, String key, boolean refresh) {
        try {
            if (getGroupsFragment() != null) {
                // Same hand-off as onMembersLoaded, but for the groups fragment.
                getGroupsFragment().setGroups(groups, key, refresh,
                        permissionsCsv, communityItem.getPermissions());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onListRefreshed(String id, ArrayList<GroupData> groups) {
        if (getGroupsController() != null) {
            // Actions taken on several groups at once go into the queue as one request for this
            // community.
            getGroupsController().submitGroupActions(sessionDispatcher,
            id, groups, communityItem.getName());
        }
    }

    @Override
    public void onInvite(List<String> memberlist, String message,
                         String eventId, long timeStamp, String verify,
                         String response, String notifyOnly,int position) {
        // The invite details are not used here; the activity only returns to the starting tab,
        // which also shows the bottom bar again.
        showSelectedTab();
    }


    @Override
    public void onGroupManageClick() {

    }

    @Override
    public void onAddClicked() {
        try {
            Intent intent = new Intent(this,ClsAddEditComGroupActivity.class);
            // A position of -1 marks a new group, in contrast to onItemEdited, which passes the
            // adapter position.
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_POSITION", -1);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CATEGORIES_ARRAY",
                    groupTypes);
            startActivityForResult(intent, 353);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    @Override
    public void onMemberIdsChanged(String memberIds) {

    }

    /**
     * Selection changes apply only while getMembersFragment().isAdded() holds; otherwise they are
     * dropped.
     */
    @Override
    public void onSelectionChanged(String action, ArrayList<Member> members) {
        if (getMembersFragment() != null && getMembersFragment().isAdded()) {
            getMembersFragment().handleMembersChanged(action, members);
        }
    }

    @Override
    public void onQueueChanged(boolean show) {
        // The dialog and the bar are shown and hidden together, so callers need only this one
        // switch.
        try {
            if(show){
                showProgressDialog();
                showProgressBar();
            }else{
                dismissProgressBar();
                dismissProgressDialog();
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    public void onCommunityAction(String action, CommunityItem selectedCommunity) {
        try {
            // Returns the chosen action and community to the caller and closes the screen at once;
            // any stored profile-edit result is replaced by this one.
            Intent intent = new Intent();
            intent.putExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ITEM_DATA",
                    selectedCommunity);
            intent.putExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_DETAILS_ACTION",
                    action);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onEditCommunity(CommunityItem item, int position) {
        try {
            // Request code 333 sends the editor's result to the branch of onActivityResult that
            // updates the details fragment and CommunityService.
            Intent intent = new Intent(this, ClsAddEditCommunityActivity.class);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.EXTRA_ITEM_DATA", item);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_POSITION", position);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.EXTRA_CATEGORIES_ARRAY", categories);
            startActivityForResult(intent,333);
        } catch (Exception exp) {
            exp.printStackTrace();

        }
    }

    @Override
    public void onCommunityShown(CommunityItem selectedCommunity) {
        try {
            communityItem = selectedCommunity;
            // A null title keeps the current one, so the action bar never loses a title that is
            // already set.
            titleText =  selectedCommunity.getTitle() !=null ? selectedCommunity.getTitle() : titleText;
            applyTitle(getSupportActionBar(), titleText);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    public void onItemResult(String status, Submission obj, boolean verify) {
        try{
            Log.v("MultiAction",status);
            Log.v("MultiAction", "Verify Id " + obj.getContentType());
            String url=obj.getUrl(),id=obj.getName();
            obj.getDescription();
            // The response text is JSON; only a numeric "status" of 1 counts as success, and a
            // missing or non-numeric value gives 0 and goes to the failure branch.
            JSONObject jsonObject = new JSONObject(status);
            int status2 = jsonObject.optInt("status");
            // Submissions are routed by their url field; any url other than the three handled
            // below is ignored, whether it succeeded or failed.
            if (status2 == 1) {
                switch (url) {
                    case "communityprofile":
                        // A profile edit is only remembered here; onBackPressed later reports it
                        // to the caller.
                        communityEdited = true;
                        pendingHeader = obj;
                        pendingResponse = status;
                        pendingVerify = verify;
                        break;
                    case "member":
                        handleMemberAction(obj, status, verify);
                        break;
                    case "group":
                        handleGroupAction(obj, status, verify);
                        break;
                }
            } else {
                // On failure the member or group named by the submission is marked failed in its
                // list; a failed "communityprofile" submission is not recorded.
                switch (url) {
                    case "member":
                        if(getMembersFragment()!=null) {
                            getMembersFragment().markMemberFailed(id);
                        }
                        break;
                    case "group":
                        if(getGroupsFragment()!=null) {
                            getGroupsFragment().handleFailed(id);
                        }
                        break;
                }
            }

        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    public synchronized void handleMemberAction
            (Submission queueheader,
             String responseBody, boolean verify) {
        try {
            String memberId, memberActionStatus;
            // The submission's description holds the action. The three handled actions read the
            // same "list" and "datastatus" fields and make the same call; any other action is
            // ignored.
            String actionTxt = queueheader.getDescription();
            JSONObject jsonObject = new JSONObject(responseBody);
            if (actionTxt.contentEquals("delete")) {
                 memberId=jsonObject.optString("list");
                 memberActionStatus=jsonObject.optString("datastatus");
                 if(getMembersFragment()==null) return;
                 getMembersFragment().applyActionResult(actionTxt, queueheader, memberId,
                         memberActionStatus, verify);
            } else if (actionTxt.contentEquals("administrator")) {
                memberId=jsonObject.optString("list");
                memberActionStatus=jsonObject.optString("datastatus");
                if(getMembersFragment()==null) return;
                getMembersFragment().applyActionResult(actionTxt, queueheader, memberId,
                        memberActionStatus, verify);
            } else if (actionTxt.contentEquals("member")) {
                memberId=jsonObject.optString("list");
                memberActionStatus=jsonObject.optString("datastatus");
                if(getMembersFragment()==null) return;
                getMembersFragment().applyActionResult(actionTxt, queueheader, memberId,
                        memberActionStatus, verify);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public synchronized void handleGroupAction(Submission queueHeader, String responseBody, boolean verify) {
        try {
            String groupListId, groupStatus;
            String actionTxt = queueHeader.getDescription();
            // The list actions (delete, leave, draft, approve, complete) pass the response's
            // "list" and "datastatus" with the submission name to applyActionResult; add and edit
            // go to applySaveResult instead.
            JSONObject jsonObject = new JSONObject(responseBody);
            if (actionTxt.contentEquals("delete")) {
                groupListId = jsonObject.optString("list");
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applyActionResult(actionTxt, queueHeader.getName(), groupListId, groupStatus,verify);
            } else if (actionTxt.contentEquals("leave")) {
                groupListId = jsonObject.optString("list");
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applyActionResult(actionTxt, queueHeader.getName(), groupListId, groupStatus,verify);
            } else if (actionTxt.contentEquals("draft")) {
                groupListId = jsonObject.optString("list");
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applyActionResult(actionTxt, queueHeader.getName(), groupListId, groupStatus,verify);
            } else if (actionTxt.contentEquals("approve")) {
                groupListId = jsonObject.optString("list");
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applyActionResult(actionTxt, queueHeader.getName(), groupListId, groupStatus,verify);
            } else if (actionTxt.contentEquals("complete")) {
                groupListId = jsonObject.optString("list");
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applyActionResult(actionTxt,  queueHeader.getName(), groupListId, groupStatus,verify);
            } else if (actionTxt.contentEquals("add")) {
                String displayName = jsonObject.optString("id");
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applySaveResult(ItemAction.add.getCode(), queueHeader.getName(), displayName, groupStatus, verify);
            } else if (actionTxt.contentEquals("edit")) {
                groupStatus = jsonObject.optString("datastatus");
                if(getGroupsFragment()==null) return;
                getGroupsFragment().applySaveResult(ItemAction.edit.getCode(), queueHeader.getName(), "", groupStatus, verify);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onNewMemberResult(boolean refresh) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        try{
            // Runs as each fragment is attached during replaceFragment, so listeners and the
            // community id are set before the fragment runs; the members, groups and invite
            // branches need communityItem to be non-null.
            if(fragment instanceof CommunityDetailFragment){
                CommunityDetailFragment detailFragment = (CommunityDetailFragment)fragment;
                detailFragment.setListener(this);
            }else if(fragment instanceof MembersFragment){
                MembersFragment membersFragment = (MembersFragment)fragment;
                membersFragment.setListener(this);
                // The members fragment receives the community id, its permissions and the fixed
                // module type "members".
                membersFragment.setGroupInfo(communityItem.getName(),
                        communityItem.getPermissions(), "members");
            }else if(fragment instanceof GroupListFragment){
                GroupListFragment groupList = (GroupListFragment)fragment;
                groupList.setListener(this);
                groupList.setUserInfo(communityItem.getName(),
                        communityItem.getPermissions());
                groupList.setGroupFilters(groupTypes);
            }else if(fragment instanceof AddMemberFragment){
                AddMemberFragment addMember = (AddMemberFragment)fragment;
                addMember.setCallback(this);
                addMember.setChatId(communityItem.getName());
            }else if(fragment instanceof CommunityMenuFragment){
                CommunityMenuFragment menuFragment = (CommunityMenuFragment)fragment;
                menuFragment.setListener(this);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    public void dismissProgressDialog(){
        try{
            // Dismissing is skipped when the dialog was never created.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void showAboutMenu() {
        try{
            // The pop-up opens only while the details tab is in the container.
            if(getAboutFragment()!=null  && getAboutFragment().isAdded()){
                getAboutFragment().showMenu(menuRefView);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    public void showProgressDialog(){
        try{
            if(progressDialog!=null){
                progressDialog.show();
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The queue listener is fetched again on every resume, so sessionDispatcher follows
        // whatever ListenerHolder currently holds.
        bindSessionHandler();

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
           // Only the fragment currently in the container reacts: the details tab dismisses its
           // menu using the anchor view, and the groups tab receives the new configuration.
           if(getAboutFragment()!=null && getAboutFragment().isAdded()){
                getAboutFragment().dismissMenuThen(menuRefView);
           }else if(getMembersFragment()!=null &&
                   getMembersFragment().isAdded()){
           }else if(getGroupsFragment()!=null &&
                   getGroupsFragment().isAdded()){
                getGroupsFragment().applyConfiguration(newConfig);
           }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Every menu item is inflated each time, and visibility is then set from the current
            // state on each rebuild.
            getMenuInflater().inflate(R.menu.community_details_activity_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.search);
            MenuItem filerItem = menu.findItem(R.id.filter);
            MenuItem viewFormatItem= menu.findItem(R.id.viewformat);
            MenuItem moreOptionsItem= menu.findItem(R.id.actionbar_more_item);
            MenuItem deleteItem = (MenuItem) menu.findItem(R.id.delete);
            MenuItem makeMemberItem = (MenuItem) menu.findItem(R.id.makemember);
            MenuItem makeManagerItem = (MenuItem) menu.findItem(R.id.makemanager);
            MenuItem viewItem = menu.findItem(R.id.view);
            MenuItem editItem = menu.findItem(R.id.edit);
            MenuItem draftItem = menu.findItem(R.id.draft);
            MenuItem approveItem = menu.findItem(R.id.approve);
            MenuItem completeItem = menu.findItem(R.id.complete);
            // In selection mode the normal tab items are hidden and each action item shows only if
            // its word appears in menuPermissions; for example "view,delete," shows view and
            // delete and hides the others.
            if (menuPermissions !=null) {
                filerItem.setVisible(false);
                searchItem.setVisible(false);
                viewFormatItem.setVisible(false);
                moreOptionsItem.setVisible(false);
                if (menuPermissions.toString().contains("view")) {
                    viewItem.setVisible(true);
                } else {
                    viewItem.setVisible(false);
                }
                if (menuPermissions.toString().contains("edit")) {
                    editItem.setVisible(true);
                } else {
                    editItem.setVisible(false);
                }
                if (menuPermissions.toString().contains("draft")) {
                    draftItem.setVisible(true);
                } else {
                    draftItem.setVisible(false);
                }
                if (menuPermissions.toString().contains("approve")) {
                    approveItem.setVisible(true);
                } else {
                    approveItem.setVisible(false);
                }
                if (menuPermissions.toString().contains("complete")) {
                    completeItem.setVisible(true);
                } else {
                    completeItem.setVisible(false);
                }
                if (menuPermissions.toString().contains("delete")) {
                    deleteItem.setVisible(true);
                } else {
                    deleteItem.setVisible(false);
                }

                if (menuPermissions.toString().contains("member")) {
                    makeMemberItem.setVisible(true);
                } else {
                    makeMemberItem.setVisible(false);
                }
                if (menuPermissions.toString().contains("administrator")) {
                    makeManagerItem.setVisible(true);
                } else {
                    makeManagerItem.setVisible(false);
                }
            } else {
                // Outside selection mode every action item is hidden and the tab flags set by the
                // last tab switch decide the rest.
                viewItem.setVisible(false);
                editItem.setVisible(false);
                draftItem.setVisible(false);
                approveItem.setVisible(false);
                completeItem.setVisible(false);
                deleteItem.setVisible(false);
                makeMemberItem.setVisible(false);
                makeManagerItem.setVisible(false);
                if(showFilterItem){
                    filerItem.setVisible(true);
                }else{
                    filerItem.setVisible(false);
                }

                if(showSearchItem){
                    searchItem.setVisible(true);
                }else{
                    searchItem.setVisible(false);
                    // Hiding the search item also closes an open search band and clears its text,
                    // so no filter stays active on a tab without search.
                    hideSearchBand();
                }

                if(showViewFormatItem){
                    viewFormatItem.setVisible(true);
                }else{
                    viewFormatItem.setVisible(false);
                }

                if(showMoreItem){
                    moreOptionsItem.setVisible(true);
                }else{
                    moreOptionsItem.setVisible(false);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Most items pass through isClickAllowed first, so a second tap within a second is
        // consumed and ignored.
        if(id == R.id.search){
            showSearchBand();
            return true;
        }else if(id == R.id.filter){
            if(isClickAllowed()==false) {
                return true;
            }
            showFilterDialog();
            return true;
        }else if(id == R.id.viewformat){
            toggleViewFormat(item);
            return true;
        }else if(id == R.id.actionbar_more_item){
            if (isClickAllowed()) {
                showAboutMenu();
            }
            // The more item also falls through to the default handling after the throttled pop-up.
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.view) {
            if (isClickAllowed() == false) {
                return true;
            }
            viewSelectedItems();
            refreshCurrentFragment();
            return true;
        }else if (id == R.id.edit) {
            if (isClickAllowed() == false) {
                return true;
            }
            editSelectedItems();
            refreshCurrentFragment();
            return true;
        }else if (id == R.id.draft) {
            if (isClickAllowed() == false) {
                return true;
            }
            confirmMenuAction("draft");
            return true;
        }else if (id == R.id.approve) {
            if (isClickAllowed() == false) {
                return true;
            }
            confirmMenuAction("approve");
            return true;
        }else if (id == R.id.complete) {
            confirmMenuAction("complete");
            return true;
        }else if (id == R.id.delete) {
            if (isClickAllowed() == false) {
                return true;
            }
            confirmMenuAction("delete");
            return true;
        }else if(id == R.id.makemanager){
            if (isClickAllowed() == false) {
                return true;
            }
            confirmMenuAction("administrator");
            return true;
        }else if(id == R.id.makemember){
            if (isClickAllowed() == false) {
                return true;
            }
            confirmMenuAction("member");
            return true;
        }else if (id == android.R.id.home) {
            // The toolbar's up arrow follows exactly the same path as the system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Example: lastClickTime 10000 and now 10500 gives 500, under 1000, so the click is
        // refused and the time is kept; at 11200 the click is accepted and 11200 is stored.
        if (now - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    private void confirmMenuAction(final String actionTxt) {
        try {
            // A zero value of AppUtils.limit shows the internet toast and opens no dialog;
            // otherwise each known action gets its confirmation text.
            if (AppUtils.limit !=0) {
                String mesage = "";
                switch (actionTxt) {
                    case "complete":
                        mesage = "Confirm Complete?";
                        break;
                    case "delete":
                        mesage = "Confirm Delete?";
                        break;
                    case "draft":
                        mesage = "Confirm Draft?";
                        break;
                    case "approve":
                        mesage = "Confirm Approve?";
                        break;
                    case "member":
                        mesage = "Confirm make member?";
                        break;
                    case "administrator":
                        mesage = "Confirm make manager?";
                        break;
                    // An unknown action skips the dialog and only refreshes the current list.
                    default:
                        refreshCurrentFragment();
                        return;
                }
                confirmAction(actionTxt, mesage);
            } else {
                Toast.makeText(getApplicationContext(),"Need Internet Access",Toast.LENGTH_LONG).show();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    private void confirmAction(final String actionTxt, String messagertext) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed with back or an outside tap, so one of its two
            // buttons always runs and refreshes the list.
            alertDialogBuilder.setMessage(messagertext).setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The action is applied to the selection first and the list refreshed
                            // after it, so the refresh shows the result.
                            performGroupAction(actionTxt);
                            refreshCurrentFragment();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    refreshCurrentFragment();
                }
            });
            // create an alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performGroupAction(String action) {
        try {
            if (AppUtils.limit !=0) {
                // AppUtils.limit is checked again because the dialog may stay open for some time.
                // The members tab is tried before the groups tab, and the action goes only to the
                // one that is attached and has an adapter.
                if(getMembersFragment()!=null && getMembersFragment().isAdded()
                        && getMembersFragment().getAdapter()!=null){
                    getMembersFragment().getAdapter().removeSelected(action);
                }else if(getGroupsFragment()!=null && getGroupsFragment().isAdded()
                        && getGroupsFragment().getAdapter()!=null){
                    getGroupsFragment().getAdapter().archiveSelection(action);
                }
            } else {
                Toast.makeText(getApplicationContext(),"Need Internet Access",Toast.LENGTH_LONG).show();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void refreshCurrentFragment() {
        reloadActiveFragment();
    }

    /**
     * Only the attached list fragment refreshes; on the details, more or invite screens nothing
     * happens.
     */
    private void reloadActiveFragment() {
        try {
            if(getMembersFragment()!=null && getMembersFragment().isAdded()){
                getMembersFragment().refreshAdapter();
            }else if(getGroupsFragment()!=null && getGroupsFragment().isAdded()){
                getGroupsFragment().refresh();
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void showFilterDialog() {
        try{
            // Uses the fields directly instead of the getters, so no fragment is created just to
            // check it.
            if(membersFragment!=null &&
                    membersFragment.isAdded()){
                membersFragment.showFilterSheet(ClsComDetailsActivity.this);
            }else if(groupsFragment!=null &&
                    groupsFragment.isAdded()){
                groupsFragment.showFilterDialog(ClsComDetailsActivity.this);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void toggleViewFormat(MenuItem menuItem) {
        try{
            if(getMembersFragment()!=null &&
                    getMembersFragment().isAdded() && getMembersFragment().getAdapter()!=null){
                // The icon and title set are the opposite of the layout applied: mode 0 switches
                // to the list layout and shows the grid icon, and any other mode switches to the
                // grid and shows the list icon.
                if (getMembersFragment().getAdapter().getLayoutMode() == 0) {
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.menu_gridview);
                        menuItem.setTitle(R.string.gridview);
                    }
                    getMembersFragment().getAdapter().useListLayout();
                } else {
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.menu_listview);
                        menuItem.setTitle(R.string.listview);
                    }
                    getMembersFragment().getAdapter().useGridLayout();
                }
            }else if(getGroupsFragment()!=null &&
                    getGroupsFragment().isAdded() && getGroupsFragment().getAdapter()!=null){
                // The groups adapter follows the same rule as the members one, through getViewMode
                // and its own set methods.
                if (getGroupsFragment().getAdapter().getViewMode() == 0) {
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.menu_gridview);
                        menuItem.setTitle(R.string.gridview);
                    }
                    getGroupsFragment().getAdapter().setListLayout();
                } else {
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.menu_listview);
                        menuItem.setTitle(R.string.listview);
                    }
                    getGroupsFragment().getAdapter().setGridLayout();
                }
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void viewSelectedItems() {
        try {
            if(getMembersFragment()!=null &&
                    getMembersFragment().isAdded() && getMembersFragment().getAdapter()!=null){
                getMembersFragment().getAdapter().editSelected();
            }else if(getGroupsFragment()!=null &&
                    getGroupsFragment().isAdded() && getGroupsFragment().getAdapter()!=null){
                getGroupsFragment().getAdapter().viewSelected();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void editSelectedItems() {
        try {
            // Edit acts only on the groups list; on the members tab this item does nothing.
            if(getGroupsFragment()!=null &&
                    getGroupsFragment().isAdded() && getGroupsFragment().getAdapter()!=null){
                getGroupsFragment().getAdapter().editSelected();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void showSearchBand() {
        try {
            if(searchBand!=null){
                searchBand.setVisibility(View.VISIBLE);
                // The empty listener makes the band take taps itself, so they do not reach the
                // list below it.
                searchBand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Do Nothing
                    }
                });
                if (searchBackButton != null) {
                    searchBackButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ClsComDetailsActivity.this, R.color.app_color)));
                }

                searchBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            hideSearchBand();
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                });
                // Each change sends the trimmed text to the attached list: members are searched in
                // place and groups are requested again. With neither attached, typing does
                // nothing.
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(membersFragment!=null &&
                                membersFragment.isAdded()){
                            membersFragment.searchMembers(s.toString().trim());
                        }else if(groupsFragment!=null &&
                                groupsFragment.isAdded()){
                            groupsFragment.requestGroups(s.toString().trim());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void hideSearchBand() {
        try {
            // Clearing the text fires the search watcher with an empty query before the band
            // hides, so the list goes back to its unfiltered state.
            searchEditText.setText("");
            hideKeyboard(ClsComDetailsActivity.this);
            searchBand.setVisibility(View.GONE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void setSearchBandVisible(boolean hide) {
        try {
            if(hide){
                // The band's state is read only once per selection; on a second call the band is
                // already hidden, and reading it again would lose the fact that it was open.
                if(!searchBandWasVisible) {
                    searchBandWasVisible = searchBand.getVisibility() == View.VISIBLE;
                    if (searchBandWasVisible) searchBand.setVisibility(View.GONE);
                }
                // During selection the title is blanked; the false branch puts titleText back.
                applyTitle(getSupportActionBar(),"");
            } else {
                // The parameter is named hide, so false reopens a band that the matching true call
                // closed and clears the flag for the next selection.
                if(searchBandWasVisible){
                    searchBand.setVisibility(View.VISIBLE);
                    searchBandWasVisible=false;
                }
                applyTitle(getSupportActionBar(), titleText);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }



    private void setupBottomNavigation() {
        try {
            // Each tab closes any search, refreshes the outgoing list, prepares its own data or
            // community, swaps the container and sets the menu flags. Only the groups tab offers
            // the view-format item, and only the details tab offers the more item.
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.navigation_members) {
                            if(fragmentContainer!=null){
                                if(searchBand!=null &&
                                        searchBand.getVisibility()==View.VISIBLE){
                                    hideSearchBand();
                                }
                                // refreshCurrentFragment runs before the swap, so it still acts on
                                // the outgoing list.
                                refreshCurrentFragment();
                                // Loading begins before the fragment is attached; replaceFragment
                                // then runs its transaction at once, so the result finds the
                                // fragment in place.
                                loadMembersFragment();
                                replaceFragment(fragmentContainer,getMembersFragment());
                                showFilterItem=true;
                                showSearchItem=true;
                                showViewFormatItem=false;
                                showMoreItem=false;
                                ClsComDetailsActivity.this.invalidateOptionsMenu();
                            }
                            return true;
                    }
                    if (itemId == R.id.navigation_groups) {
                            if(fragmentContainer!=null){
                                if(searchBand!=null &&
                                        searchBand.getVisibility()==View.VISIBLE){
                                    hideSearchBand();
                                }
                                refreshCurrentFragment();
                                loadGroupsFragment();
                                replaceFragment(fragmentContainer,getGroupsFragment());
                                showFilterItem=true;
                                showSearchItem=true;
                                showViewFormatItem=true;
                                showMoreItem=false;
                                ClsComDetailsActivity.this.invalidateOptionsMenu();
                            }
                            return true;
                    }
                    if (itemId == R.id.navigation_details) {
                            if(fragmentContainer!=null){
                                refreshCurrentFragment();
                                // The details fragment receives the community, its list position
                                // and the categories before it is shown.
                                getAboutFragment().setCommunity(communityItem, itemPosition,categories);
                                replaceFragment(fragmentContainer,getAboutFragment());
                                showFilterItem=false;
                                showSearchItem=false;
                                showViewFormatItem=false;
                                showMoreItem=true;
                                ClsComDetailsActivity.this.invalidateOptionsMenu();
                            }
                            return true;
                    }
                    if (itemId == R.id.navigation_more) {
                            if(fragmentContainer!=null){
                                refreshCurrentFragment();
                                // The more tab receives the community and the user name from the
                                // intent.
                                getMoreFragment().setCommunity(communityItem,userName);
                                replaceFragment(fragmentContainer,getMoreFragment());
                                showFilterItem=false;
                                showSearchItem=false;
                                showViewFormatItem=false;
                                showMoreItem=false;
                                ClsComDetailsActivity.this.invalidateOptionsMenu();
                            }
                            return true;
                    }

                    return false;
                }

            });

        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void loadMembersFragment() {
        try{
            // The repository is created once and kept; the listener is set again on every load.
            if(membersController==null){
                membersController=new MemberRepository();
            }
            membersController.setListener(this);
            // On first use the fragment has no content view, so fixed defaults are used; after
            // that its current status, type and name filters are reloaded, with the type filter
            // lower-cased.
            if(getMembersFragment()==null || getMembersFragment().getContentView() == null){
                membersController.loadMembers(this, "", "Live",
                        "none","Name",false,
                        communityItem.getName());
            }else {
                membersController.loadMembers(this, "",
                        getMembersFragment().getStatusFilter(),
                        getMembersFragment().getTypeFilter().toLowerCase(),
                        getMembersFragment().getNameFilter(),
                        false, communityItem.getName());
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void loadGroupsFragment() {
        try{
            // The requester comes from the shared GroupService after init(), and this activity
            // becomes its listener each time the tab loads.
            GroupService service = GroupService.getInstance();
            service.init();
            groupsController = service.requester;
            groupsController.setListener(this);
            // The same pattern as members: defaults the first time, then the fragment's own
            // filters, always with loadMore true.
            if(getGroupsFragment()==null || getGroupsFragment().getRootView() == null){
                groupsController.fetchGroups(this, "",
                        "Live",
                        "none","Name",
                        false,true,
                        communityItem.getName());
            }else {
                groupsController.fetchGroups(this, "",
                        getGroupsFragment().getStatusFilter(),
                        getGroupsFragment().getFilterValue().toLowerCase(),
                        getGroupsFragment().getSortKey(),
                        false,true,
                        communityItem.getName());
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void showSelectedTab() {
        try{
            // The starting tab is chosen by substrings of the permissions string, members before
            // groups before details. For example "groups,invitations" opens groups and
            // "members,groups" opens members.
            if(isMembersSettings(communityItem.getPermissions())) {
                loadMembersFragment();
                bottomNavigation.getMenu().findItem(R.id.navigation_members).setChecked(true);
                replaceFragment(fragmentContainer,getMembersFragment());
                showFilterItem=true;
                showSearchItem=true;
                showViewFormatItem=false;
                showMoreItem=false;
                bottomNavigation.setVisibility(View.VISIBLE);
                applyTitle(getSupportActionBar(), titleText);
            }else if(isGroupsSettings(communityItem.getPermissions())){
                loadGroupsFragment();
                bottomNavigation.getMenu().findItem(R.id.navigation_groups).setChecked(true);
                replaceFragment(fragmentContainer,getGroupsFragment());
                showFilterItem=true;
                showSearchItem=true;
                showViewFormatItem=true;
                showMoreItem=false;
            }else{
                bottomNavigation.getMenu().findItem(R.id.navigation_details).setChecked(true);
                getAboutFragment().setCommunity(communityItem, itemPosition,categories);
                replaceFragment(fragmentContainer,getAboutFragment());
                showFilterItem=false;
                showSearchItem=false;
                showViewFormatItem=false;
                showMoreItem=true;

            }
            // The bottom bar is shown again here, undoing the hiding done by onInviteClick.
            bottomNavigation.setVisibility(View.VISIBLE);
            applyTitle(getSupportActionBar(), titleText);
            ClsComDetailsActivity.this.invalidateOptionsMenu();
            hideKeyboard(ClsComDetailsActivity.this);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private boolean isMembersSettings(String s) {
        // A plain substring test, true for null-safe non-empty text containing the word;
        // "members,groups" makes both this and isGroupsSettings true.
        return (s != null && s.length() > 0 && s.contains("members"));
    }

    private boolean isGroupsSettings(String s) {
        return (s != null && s.length() > 0 && s.contains("groups"));
    }

    private boolean isInvitationsSettings(CommunityItem communityItem) {
        String s = communityItem.getPermissions();
        // These three checks read the permissions from the item passed in and decide only whether
        // the more tab is visible.
        return (s != null && s.length() > 0 && s.contains("invitations"));
    }

    private boolean isRequestsSettings(CommunityItem communityItem) {
        String s = communityItem.getPermissions();
        return (s != null && s.length() > 0 && s.contains("requests"));
    }

    private boolean isManageCommunitySettings(CommunityItem communityItem) {
        String s = communityItem.getPermissions();
        return (s != null && s.length() > 0 && s.contains("managecommunity"));
    }

    private void createProgressDialog(){
        try {
            progressDialog = new Dialog(this);
            // A dialog with no title, no dim and a transparent background that back and outside
            // taps cannot close; only onQueueChanged(false) dismisses it.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().
                    setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));

            progressDialog.getWindow().
                    clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private  void applyTitle(ActionBar actionBar,String title){
        try {
            if (actionBar != null) {
                String t=title!=null ? title : "";
                SpannableString s = new SpannableString(t);
                // The whole title is colored black with a span that also covers text inserted at
                // either end.
                s.setSpan(new ForegroundColorSpan(Color.BLACK),
                        0, title.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
               // A missing position defaults to -1; a missing community item leaves the title
               // empty and skips the details request.
               userName = intent.getStringExtra("UserName");
                itemPosition = intent.getIntExtra("com.synetra.community.communitydetails.communitydetailsactivities.base.ClsComDetailsActivity.EXTRA_ITEM_POSITION", -1);
                communityItem = (CommunityItem) intent.getSerializableExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ITEM_DATA");
                categories = (ArrayList<CommunityOption>) intent.getSerializableExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_CATEGORIES_ARRAY");
                // The intent's title is used right away so the screen has a title before the
                // server's answer arrives.
                if (communityItem != null) {
                    titleText =  communityItem.getTitle() !=null ? communityItem.getTitle() : titleText;
                    loadCommunityDetails(communityItem.getName());
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public synchronized void loadCommunityDetails(String communityId) {
        // The request is posted to the community endpoint with the community id in the body; the
        // progress UI runs from the start until the answer is handled.
        new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onQueueChanged(true);
            }

            @Override
            protected void onPostExecute(String responseBody) {
                // Parsing must come first because updateMenuVisibility and showSelectedTab read
                // the permissions it writes; the progress UI is hidden only after the first tab is
                // shown.
                parseCommunityResponse(responseBody);
                updateMenuVisibility();
                onQueueChanged(false);
            }
        }.execute(new ApiUrl(ApiEndpoint.community,"community", AppUtils.displayName)
                .buildUrl(),
                new ApiParams(ApiEndpoint.community)
                .buildBody(communityId));
    }

    private void updateMenuVisibility() {
        try{
            // Visibility follows the permissions from the latest response; the more tab needs at
            // least one of managecommunity, invitations or requests.
            titleText =  communityItem.getTitle() != null?  communityItem.getTitle() : titleText;
            if(isMembersSettings(communityItem.getPermissions())){
                if(bottomNavigation!=null){
                    bottomNavigation.getMenu().findItem(R.id.navigation_members).setVisible(true);
                }
            }else{
                if(bottomNavigation!=null){
                    bottomNavigation.getMenu().findItem(R.id.navigation_members).setVisible(false);
                }
            }

            if(isGroupsSettings(communityItem.getPermissions())){
                if(bottomNavigation!=null){
                    bottomNavigation.getMenu().findItem(R.id.navigation_groups).setVisible(true);
                }
            }else{
                if(bottomNavigation!=null){
                    bottomNavigation.getMenu().findItem(R.id.navigation_groups).setVisible(false);
                }
            }
            if(isManageCommunitySettings(communityItem) ||
                    isInvitationsSettings(communityItem) ||
                    isRequestsSettings(communityItem)){
                if(bottomNavigation!=null){
                    bottomNavigation.getMenu().findItem(R.id.navigation_more).setVisible(true);
                }
            }else{
                if(bottomNavigation!=null){
                    bottomNavigation.getMenu().findItem(R.id.navigation_more).setVisible(false);
                }
            }
           // Opening the starting tab here means no tab is shown until the details request has
           // finished.
           showSelectedTab();
        }catch (Exception exp){
            exp.printStackTrace();
        }

    }

    private void bindSessionHandler() {
        try {
            // dispatch is given this activity before the listener is read, and the field keeps
            // whatever ListenerHolder holds after that call.
            ListenerHolder stream = ListenerHolder.getInstance();
            stream.dispatch(this);
            sessionDispatcher = stream.listener;
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }


    /**
     * Copies a successful details response onto communityItem field by field, following the
     * pairing written below, and replaces groupTypes when the response has a "grouptypes" array. A
     * status other than "1" leaves the item as it was, and a null body shows the connection toast.
     */
    private synchronized void parseCommunityResponse(String body) {
        try {
            if (body != null) {
                JSONObject jObj = new JSONObject(body);
                String status = jObj.optString("status");
                // Here status is compared as a string, so only the text "1" counts as success.
                if (status.contentEquals("1")) {
                    communityItem.setSubtitle(jObj.optString("number"));
                    communityItem.setLabel(jObj.optString("url"));
                    communityItem.setTitle(jObj.optString("name"));
                    communityItem.setUrl(jObj.optString("description"));
                    communityItem.setKind(jObj.optString("category"));
                    communityItem.setCategory(jObj.optString("categoryname"));
                    communityItem.setRemark(jObj.optString("logo"));
                    communityItem.setOwnerName(jObj.optString("created"));
                    communityItem.setType(jObj.optString("datastatus"));
                    communityItem.setAvatar(jObj.optString("members"));
                    communityItem.setPermissions(jObj.optString("settings"));
                    // Without the array, groupTypes keeps its earlier value, which is null if no
                    // response has supplied one.
                    JSONArray groupsArray = jObj.optJSONArray("grouptypes");
                    if(groupsArray!=null){
                        groupTypes = new ArrayList<CategoryItem>();
                        // Each entry becomes a CategoryItem whose key is "id" and whose label is
                        // "name", in server order.
                        for(int i=0;i<groupsArray.length();i++){
                            JSONObject obj = (JSONObject) groupsArray.get(i);
                            CategoryItem groupType = new CategoryItem();
                            groupType.setKey(obj.optString("id"));
                            groupType.setLabel(obj.optString("name"));
                            groupTypes.add(groupType);
                        }
                    }
                }
            } else {
                onFailure();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(getApplicationContext(),"Need Internet connection",Toast.LENGTH_SHORT).show();
    }

    private void replaceFragment(View parentView,Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                    beginTransaction();
            fragmentTransaction.replace(parentView.getId(),
                    fragment);

            // Each swap adds a back stack entry, but onBackPressed never calls super, so back
            // presses are handled by this class and not by popping the stack.
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
            // Run now: a tab's data load has already started, and its answer must find the
            // fragment attached.
            getSupportFragmentManager().executePendingTransactions();
        }catch (Exception exp){
            exp.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        try {
            // Four request codes arrive here: 333 from the community editor, 332 from group
            // details, 345 from member details and 353 from the group editor. Results that are not
            // RESULT_OK, or that carry no data, are ignored.
            if (requestCode == 333) {
                if (responseCode == RESULT_OK && data != null) {
                    String displayName = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_ID");
                    String name = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_COMMUNITY_NAME");
                    String description = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_COMMUNITY_DES");
                    String category = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CAT_ID");
                    String categoryName = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CAT_NAME");
                    int actionTxt = data.getIntExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_OPERATION",
                            ItemAction.edit.getCode());
                    long communityTimestamp = data.getLongExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_LNG_TIMESTAMP", 0);
                    String verify = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_VERIFY");
                    String createdOn = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CREATED_DATE");
                    String UpdatedOn = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_UPDATED_DATE");
                    int position = data.getIntExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_POSITION", -1);
                    // The details tab shows the edited values at once, and CommunityService is
                    // then given the same values together with the operation, timestamp and
                    // position.
                    if (getAboutFragment() != null) {
                       getAboutFragment()
                                .updateCommunity(name, description,
                                category, categoryName,
                                communityTimestamp,
                                verify,
                                createdOn, UpdatedOn);
                    }

                    // The service is optional; without it only the details tab is updated.
                    CommunityService communityService = ServiceHolder.getInstance().service;
                    if (communityService != null) {
                        communityService.addCommunity(
                                "", displayName,
                                name, description,
                                category, categoryName,
                                actionTxt, communityTimestamp,
                                verify, createdOn, UpdatedOn,
                                position);
                    }
                }
            } else if (requestCode == 332) {
                if (responseCode == RESULT_OK && data != null) {
                    String action = data.getStringExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_DETAILS_ACTION");
                    // A non-empty action is applied to the returned group as a one-item list, the
                    // same way onGroupsChanged does.
                    if (action != null && action.length() >0) {
                        GroupData selectedGroup = (GroupData) data.getSerializableExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_ITEM_DATA");
                        if(selectedGroup!=null) {
                            ArrayList<GroupData> groups = new ArrayList<>();
                            groups.add(selectedGroup);
                            if (getGroupsFragment() != null) {
                                getGroupsFragment().onGroupsLoaded(action,groups);
                            }
                        }
                    }
                    // An edit made inside group details is replayed here as though its queued
                    // response had arrived in this activity, but only when both the submission and
                    // its response came back.
                    boolean isGroupEdited = data.getBooleanExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_ISGROUP_EDITED",
                            false);
                    if (isGroupEdited) {
                        boolean isGroupEditedVerify = data.getBooleanExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_ISGROUP_EDITED_VERIFY",
                                false);
                        String groupEditedResponse = data.getStringExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_ISGROUP_RESPONSE");
                        Submission groupEditedHeaderObj = (Submission) data.
                                getSerializableExtra("com.synetra.community.groups.details.groups.ClsComGroupDetailsActivity.EXTRA_ISGROUP_HEADERQUEUEOBJ");
                        if (groupEditedHeaderObj!=null && groupEditedResponse!=null) {
                            handleGroupAction(groupEditedHeaderObj, groupEditedResponse, isGroupEditedVerify);
                        }
                    }
                }
            } else if (requestCode == 345) {
                if (responseCode == RESULT_OK && data != null) {
                    String action = data.getStringExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_ACTION");
                    // A non-empty action is applied to the returned member as a one-item change,
                    // the same way onSelectionChanged does.
                    if (action != null && action.length() >0) {
                        Member selectedMember = (Member) data.getSerializableExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_DATA");
                        if(selectedMember!=null) {
                            ArrayList<Member> members = new ArrayList<>();
                            members.add(selectedMember);
                            if (getMembersFragment() != null) {
                                getMembersFragment().handleMembersChanged(action,members);
                            }
                        }

                    }
                }
            } else if (requestCode == 353) {
                // Adds and edits are told apart by the operation extra, which defaults to the edit
                // code; position is -1 for a new group.
                if (responseCode == RESULT_OK && data != null) {
                    String displayName = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_ID");
                    String name = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_COMMUNITY_NAME");
                    String description = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_COMMUNITY_DES");
                    String category = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CAT_ID");
                    String categoryName = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CAT_NAME");
                    int actionTxt = data.getIntExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_OPERATION",
                            ItemAction.edit.getCode());
                    long communityTimestamp = data.getLongExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_LNG_TIMESTAMP", 0);
                    String verify = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_VERIFY");
                    String createdOn = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CREATED_DATE");
                    String UpdatedOn = data.getStringExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_UPDATED_DATE");
                    int position = data.getIntExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_POSITION", -1);
                    // The result is dropped if the groups tab has never been loaded, because
                    // groupsController is still null.
                    if (getGroupsController() != null) {
                        getGroupsController().createGroup(userName,
                                displayName,
                                name, description,
                                category, categoryName,
                                actionTxt, communityTimestamp,
                                verify, createdOn, UpdatedOn,
                                position);
                    }
                }

            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private CommunityDetailFragment getAboutFragment(){
        try {
            // Each tab fragment is created once and kept, so it holds its state across tab
            // switches; a failure while creating it returns null, which callers check.
            if (aboutFragment != null) {
                return aboutFragment;
            }
            return aboutFragment = new CommunityDetailFragment();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }

    }

    private MembersFragment getMembersFragment(){
        try {
            if (membersFragment != null) {
                return membersFragment;
            }
            return membersFragment = new MembersFragment();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }

    }

    private GroupListFragment getGroupsFragment(){
        try {
            if (groupsFragment != null) {
                return groupsFragment;
            }
            return groupsFragment = new GroupListFragment();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }

    }

    private CommunityMenuFragment getMoreFragment(){
        try {
            if (moreFragment != null) {
                return moreFragment;
            }
            return moreFragment = new CommunityMenuFragment();
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }

    }

    public GroupRequester
    getGroupsController() {
        return groupsController;
    }

    public MemberRepository getMembersController() {
        return membersController;
    }

    private void bindViews(){
        try {
            bottomNavigation =  findViewById(R.id.bottom_navigation) ;
            if(bottomNavigation!=null) {
                // The more tab is hidden until the community permissions are known.
                bottomNavigation.getMenu().findItem(R.id.navigation_more).setVisible(false);
            }
            fragmentContainer = findViewById(R.id.comunity_details_container);
            progressBar = findViewById(R.id.progressbar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.app_color),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
            searchBand = (RelativeLayout) findViewById(R.id.search_topband);
            // The search band starts hidden and opens only through the search menu item.
            searchBand.setVisibility(View.GONE);
            searchBackButton = (ImageView) findViewById(R.id.search_backBtn);
            searchIcon = (ImageView) findViewById(R.id.searchband_icon);
            searchEditText = (EditText) findViewById(R.id.searchband_editext);
            menuRefView = findViewById(R.id.menu_ref);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    private void showProgressBar(){
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }catch (Resources.NotFoundException rn){
            rn.printStackTrace();
        }
    }

    private void dismissProgressBar(){
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
        }catch (Resources.NotFoundException rn){
            rn.printStackTrace();
        }
    }

    /**
     * Works like setLoading but for group lists: each flag that is true adds its word to a new
     * menuPermissions. For example (true, true, false, false, false, true) gives
     * "view,edit,delete,", which shows view, edit and delete.
     */
    @Override
    public void onFilterChanged(boolean viewGroup, boolean editGroup,
                                boolean draftGroup, boolean approveGroup,
                                boolean completeGroup, boolean deleteGroup) {
        try {
            setSearchBandVisible(true);
            menuPermissions = new StringBuilder();
            if (viewGroup) {
                menuPermissions.append("view,");
            }
            if (editGroup) {
                menuPermissions.append("edit,");
            }
            if (draftGroup) {
                menuPermissions.append("draft,");
            }
            if (approveGroup) {
                menuPermissions.append("approve,");
            }
            if (completeGroup) {
                menuPermissions.append("complete,");
            }
            if (deleteGroup) {
                menuPermissions.append("delete,");
            }
            invalidateOptionsMenu();
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

}
