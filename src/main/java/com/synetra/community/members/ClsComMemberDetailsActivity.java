package com.synetra.community.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synetra.community.DrawableIds;
import com.synetra.community.MenuIcons;
import com.synetra.community.R;
import com.synetra.community.communities.CommunityUtils;

import app.gridmenu.GridMenuItem;

import java.util.ArrayList;

/**
 * Shows one member of a community in a MemberDetailFragment. The manager actions the community's
 * settings allow for this member open from the toolbar; a confirmed action goes back to the caller
 * with the member, which queues it.
 */
public class ClsComMemberDetailsActivity extends AppCompatActivity implements MemberDetailFragment.MemberActionListener {

    private MemberDetailFragment detailFragment;
    private Toolbar toolbar;
    private ArrayList<GridMenuItem> actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.community_member_details_activity);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            Intent intent = getIntent();
            Member member = (Member) intent.getSerializableExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_DATA");
            int position = intent.getIntExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_POSITION", -1);
            String listType = intent.getStringExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_MEM__MODULE_TYPE");
            String settings = intent.getStringExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_COM_SETTINGS");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(member != null ? member.getName() : "");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actions = buildActions(member, settings);
            detailFragment = new MemberDetailFragment();
            detailFragment.setMemberData(member, position, listType, actions);
            detailFragment.setActionListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, detailFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A manager of the community may make a member a manager, a manager a member, and remove
     * either; the founder is left as is.
     */
    private ArrayList<GridMenuItem> buildActions(Member member, String settings) {
        ArrayList<GridMenuItem> items = new ArrayList<>();
        if (member == null || settings == null || !settings.contains("managemembers")
                || "founder".contentEquals(String.valueOf(member.getMemberType()))) {
            return items;
        }
        for (String action : CommunityUtils.getManagerActions()) {
            GridMenuItem item = new GridMenuItem();
            if (action.contentEquals("makemember") && "administrator".contentEquals(String.valueOf(member.getMemberType()))) {
                item.setTitle("Make Member");
                item.setIconRes(DrawableIds.memberIcon);
            } else if (action.contentEquals("makemanager") && "member".contentEquals(String.valueOf(member.getMemberType()))) {
                item.setTitle("Make manager");
                item.setIconRes(DrawableIds.administratorIcon);
            } else if (action.contentEquals("delete")) {
                item.setTitle("Delete");
                item.setIconRes(MenuIcons.delete);
            } else {
                continue;
            }
            item.setPosition(items.size());
            item.setSelectable(false);
            items.add(item);
        }
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_member_details_menu, menu);
        menu.findItem(R.id.actionbar_more_item).setVisible(actions != null && actions.size() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_more_item) {
            detailFragment.showPopup(toolbar);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void performMemberAction(String action, Member member) {
        Intent intent = new Intent();
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_DETAILS_ACTION", action);
        intent.putExtra("com.synetra.community.members.ClsComMemberDetailsActivity.EXTRA_COM_MEM_ITEM_DATA", member);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
