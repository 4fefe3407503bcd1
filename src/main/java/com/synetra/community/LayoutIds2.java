package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds2 {
    public static final int fragmentAddMember = R.layout.community_fragment_add_member;
    public static final int activityAddEditCommunity = R.layout.community_activity_add_edit_community;
    public static final int addEditGroupActivity = R.layout.community_add_edit_group_activity;
    public static final int addEditGroupFragment = R.layout.community_add_edit_group_fragment;
    public static final int categoryBottomSheet = R.layout.community_category_bottom_sheet;
    public static final int categorySheet = R.layout.community_category_sheet;
    public static final int community_list = R.layout.community_list;
    public static final int filterBottomSheet = R.layout.community_filter_bottom_sheet;
    public static final int filterSheet = R.layout.community_filter_sheet;
    public static final int fragmentCommunityDetail = R.layout.community_fragment_community_detail;
    public static final int fragmentCommunityMenu = R.layout.community_fragment_community_menu;
    public static final int fragmentInvitations = R.layout.community_fragment_invitations;
    public static final int fragment_communities = R.layout.community_fragment_communities;
    public static final int fragment_community_form = R.layout.community_fragment_community_form;
    public static final int fragment_members = R.layout.community_fragment_members;
    public static final int groupListFragment = R.layout.community_group_list_fragment;
    public static final int invitationItem = R.layout.community_invitation_item;
    public static final int invitationsList = R.layout.community_invitations_list;
    public static final int invitationsviewlayout = R.layout.community_invitationsviewlayout;
    public static final int itemInvitation = R.layout.community_item_invitation;
    public static final int item_category_option = R.layout.community_item_category_option;
    public static final int item_community = R.layout.community_item_community;
    public static final int joinCommunity = R.layout.community_join_community;
    public static final int listitemlayout = R.layout.community_listitemlayout;
    public static final int memberItem = R.layout.community_member_item;
    public static final int membersView = R.layout.community_members_view;
    public static final int recyclerList = R.layout.community_recycler_list;
    public static final int requestsFragment = R.layout.community_requests_fragment;
    public static final int sheet_category_picker = R.layout.community_sheet_category_picker;
    public static final int sheet_filter = R.layout.community_sheet_filter;
    public static final int sheet_options = R.layout.community_sheet_options;
    public static final int sheet_sort = R.layout.community_sheet_sort;
    public static final int sheet_status = R.layout.community_sheet_status;
    public static final int sortSheet = R.layout.community_sort_sheet;
    public static final int statusFilterSheet = R.layout.community_status_filter_sheet;
    public static final int statusSheet = R.layout.community_status_sheet;
    public static final int timeReportSimpleRow = R.layout.time_report_simple_row;
    public static final int timeReportDetailRow = R.layout.time_report_detail_row;
    public static final int timeReportTab = R.layout.time_report_tab;
    public static final int timeReports = R.layout.time_reports;
    public static final int accountDetailsFragment = R.layout.time_account_details;
    public static final int activityLayout = R.layout.time_report_filter;
    public static final int addEditTimeAccount = R.layout.community_add_edit_group_activity;
    public static final int c_item_list = R.layout.time_item_list;
    public static final int spinnerItem = R.layout.community_spinner_item;
    public static final int view_status_allowed = R.layout.time_status_sheet;
    public static final int view_time_list_filter = R.layout.time_list_filter;
    public static final int view_time_list_filter_type = R.layout.time_type_filter_sheet;
    public static final int view_time_list_sort_name = R.layout.time_sort_sheet;
    public static final int timeActivity = R.layout.time_activity;
}
