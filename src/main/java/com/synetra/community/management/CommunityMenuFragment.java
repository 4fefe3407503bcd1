/*
 * Builds a vertical list menu for one community from its permissions string and shows it in the
 * layout's container. The host calls setCommunity before the view is created, because
 * onViewCreated runs loadMenu. loadMenu picks titles by substring checks, turns them into
 * MenuListingItems keyed by the lowercase title and places a new MenuListingView in the container.
 * Tapping Time starts ClsTimeActivity with the username and the community's name and permissions;
 * Invitations and Requests go to the InvitationRequestListener.
 */
package com.synetra.community.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.synetra.community.ColorIds;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityItem;
import com.synetra.community.time.ClsTimeActivity;
import com.synetra.community.util.AppUtils;
import com.quaravel.sliderfragment.menuListingLib.MenuListingItem;
import com.quaravel.sliderfragment.menuListingLib.MenuListingView;
import com.quaravel.sliderfragment.menuListingLib.MenuStyle;

import java.util.ArrayList;

public class CommunityMenuFragment extends Fragment {
    private LinearLayout container;
    private MenuListingView menuListing;
    /**
     * Receives invitation and request taps; while it is null those taps do nothing.
     */
    private InvitationRequestListener actionListener;
    private CommunityItem community;
    /**
     * Sent to ClsTimeActivity as an extra; stays empty until setCommunity is called.
     */
    private String username = "";

    public interface InvitationRequestListener {
        void onInvitationsClicked(CommunityItem community);
        void onRequestsClicked(CommunityItem community);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds2.fragmentCommunityMenu, container, false);
        this.container = (LinearLayout) rootView.findViewById(ViewIds.menuContainer);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        loadMenu();
    }

    public void setListener(InvitationRequestListener listener) {
        this.actionListener = listener;
    }

    /**
     * Titles are added in the fixed order Time, Invitations, Requests, each only when its word
     * appears in the permissions; with none of them the menu is empty. A null community throws in
     * the first check, which is printed, and the container stays unchanged. Call again after
     * setCommunity to rebuild.
     */
    public void loadMenu() {

        try {

            ArrayList<String> titles = new ArrayList<String>();

            if (hasManageCommunity(community)) {
                titles.add("Time");
            }

            if (hasInvitations(community)) {
                titles.add("Invitations");
            }

            if (hasRequests(community)) {
                titles.add("Requests");
            }

            // Both flags are false, so the list view is created without a search field or add
            // button.
            ArrayList<MenuListingItem> items = buildMenuItems(titles);
            boolean includeSearch = false;
            boolean includeAdd = false;

            showMenu(items, includeSearch, includeAdd);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only stores the values; they take effect on the next loadMenu, which onViewCreated runs
     * once.
     */
    public void setCommunity(CommunityItem community, String username) {
        this.community = community;
        this.username = username;
    }

    private void showMenu(ArrayList<MenuListingItem> items,
                          boolean includeSearch,
                          boolean includeAdd) {

        try {

            // Only onItemClick acts; the other callbacks are empty.
            MenuListingView.MenuEventListener listener = new MenuListingView.MenuEventListener() {

                @Override
                public void onSearchTextChanged(String text) {
                }

                @Override
                public void onItemCheckedChanged(View view,
                                                 boolean isChecked,
                                                 int position,
                                                 MenuListingItem item) {
                }

                @Override
                public void onItemClick(View view,
                                        int position,
                                        MenuListingItem item) {
                    // Keys are the lowercased titles from buildMenuItems, so "Time" arrives here
                    // as "time"; renaming a title changes its key too.
                    if(item.getKey().contentEquals("time")) {
                        if(community != null) {
                            Intent startIntent = new Intent(getActivity(), ClsTimeActivity.class);
                            startIntent.putExtra("com.synetra.community.time.ClsTimeActivity.EXTRA_TIME_ACTIVITY_USERNAME", username);
                            // The community id extra is filled from getName, and the settings
                            // extra from the raw permissions string.
                            startIntent.putExtra("com.synetra.community.time.ClsTimeActivity.EXTRA_TIME_ACTIVITY_COM_ID", community.getName());
                            startIntent.putExtra("com.synetra.community.time.ClsTimeActivity.EXTRA_TIME_ACTIVITY_COM_SETTINGS", community.getPermissions());
                            startActivity(startIntent);
                        }
                    }else if(item.getKey().contentEquals("invitations")) {
                        if (community != null && actionListener != null) {
                            actionListener.onInvitationsClicked(community);
                        }
                    }else if(item.getKey().contentEquals("requests")) {
                        if (community != null && actionListener != null) {
                            actionListener.onRequestsClicked(community);
                        }
                    }

                }

                @Override
                public void onItemLongClick(View view,
                                            int position,
                                            MenuListingItem item) {
                }

                @Override
                public void onItemMenuClick(View view,
                                            int position,
                                            MenuListingItem item) {
                }

                @Override
                public void onAddClick() {
                }

                @Override
                public void onRefresh2() {
                }
            };

            menuListing = new MenuListingView(
                    getActivity(),
                    listener,
                    items,
                    createMenuStyle(getActivity()),
                    0);

            updateContainerWithMenuItems(includeSearch, includeAdd);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces whatever the container held with the new list view, so repeated loads do not stack.
     * Margins are 2 pixels on each side, since LayoutParams margins are in pixels.
     */
    private void updateContainerWithMenuItems(boolean includeSearch, boolean includeAdd) {

        try {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 2;
            params.rightMargin = 2;

            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(menuListing.createView(includeSearch, includeAdd), params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unknown titles fall back to the default menu icon.
     */
    private int titleToIconId(String title) {

        switch(title) {
            case "Invitations":{
                return DrawableIds.invitationsIcon;
            }
            case "Requests":{
                return DrawableIds.requestsIcon;
            }
            case "Time":{
                return DrawableIds.timeIcon;
            }

            default: {
                return DrawableIds.defaultMenuIcon;
            }
        }

    }

    /**
     * Sizes come from AppUtils helpers for the activity and colors are resolved with
     * ContextCompat.getColor; the text size is passed as 0.
     */
    private MenuStyle createMenuStyle(Activity activity) {

        int listItemContentSpacing = AppUtils.getIconSize(activity);
        int listItemTextSize = 0;
        int listItemIconSize = AppUtils.getTextSize(activity);
        int listItemIconPadding = AppUtils.getIconDp(activity);
        int listItemTextXSpacing = AppUtils.getSizeCode(activity);


        return new MenuStyle(
                ContextCompat.getColor(activity, ColorIds.primary),
                0,
                listItemContentSpacing,
                ContextCompat.getColor(activity, ColorIds.primaryDark),
                listItemTextSize,
                listItemIconSize,
                listItemIconPadding,
                listItemTextXSpacing,
                ContextCompat.getColor(activity, ColorIds.menuBackground),
                ContextCompat.getColor(activity, ColorIds.highlight),
                ContextCompat.getColor(activity, ColorIds.divider),
                12,
                0,
                null,
                ContextCompat.getColor(activity, ColorIds.accentDark),
                DrawableIds.listIcon
        );
    }

    /**
     * Returns an empty list for null input, and null if building throws, for example when
     * requireActivity fails on a detached fragment. Example: Time and Requests give keys "time"
     * and "requests", with Time expanded and Requests not.
     */
    private ArrayList<MenuListingItem> buildMenuItems(ArrayList<String> titleLabels) {

        try {

            ArrayList<MenuListingItem> sourceItems = new ArrayList<MenuListingItem>();

            if(titleLabels != null) {

                for (int i = 0; i < titleLabels.size(); i++) {

                    MenuListingItem item = new MenuListingItem();
                    item.setKey(titleLabels.get(i).toLowerCase());
                    item.setTitle(titleLabels.get(i));
                    item.setLabel("");
                    item.setIconRes(titleToIconId(titleLabels.get(i)));
                    item.setDescription("");
                    item.setBackgroundColor(0);
                    item.setTextColor(0);
                    item.setOrder(requireActivity().getResources().getColor(ColorIds.itemColor));
                    item.setView(null);
                    item.setEnabled(false);

                    sourceItems.add(item);

                    // every item except the last one is expanded
                    if(titleLabels.size()-1 == i) {
                        item.setExpanded(false);
                    }else{
                        item.setExpanded(true);
                    }
                }
            }

            return sourceItems;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The same substring test as hasManageCommunity, for "invitations"; expects a non-null
     * community.
     */
    private boolean hasInvitations(CommunityItem community) {
        String permissions = community.getPermissions();
        if (permissions != null && permissions.length() > 0) {
            if (permissions.contains("invitations")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same substring test for "requests"; null or empty permissions return false.
     */
    private boolean hasRequests(CommunityItem community) {
        String permissions = community.getPermissions();
        if (permissions != null && permissions.length() > 0) {
            if (permissions.contains("requests")) {
                return true;
            }
        }

        return false;
    }

    private boolean hasManageCommunity(CommunityItem community) {
        String permissions = community.getPermissions();
        if (permissions != null && permissions.length() > 0) {
            if (permissions.contains("managecommunity")) {
                return true;
            }
        }

        return false;
    }
}
