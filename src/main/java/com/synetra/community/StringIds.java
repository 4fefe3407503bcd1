package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int enterMember = R.string.community_enter_member;
    public static final int administratorRole = R.string.community_administrator;
    public static final int categorySheetTitle = R.string.community_select_category;
    public static final int categoryTitle = R.string.community_select_category;
    public static final int completedStatus = R.string.community_archived;
    public static final int emptyListMessage = R.string.community_nothing_to_show;
    public static final int emptyMessage = R.string.community_no_groups;
    public static final int empty_message = R.string.community_no_communities;
    public static final int filterTitle = R.string.community_filter;
    public static final int filter_footer_text = R.string.community_filter_footer;
    public static final int founderRole = R.string.community_founder;
    public static final int member = R.string.community_member;
    public static final int memberRole = R.string.community_role_member;
    public static final int members = R.string.community_members;
    public static final int no_members = R.string.community_no_members;
    public static final int option_activity = R.string.community_founder;
    public static final int option_insert = R.string.community_administrator;
    public static final int option_name = R.string.community_sort_name;
    public static final int option_profile_update = R.string.community_role_member;
    public static final int option_section_update = R.string.community_sort_status;
    public static final int sortFirstName = R.string.community_sort_name;
    public static final int sortLastName = R.string.community_founder;
    public static final int sortOldest = R.string.community_sort_created;
    public static final int sortRecent = R.string.community_sort_updated;
    public static final int sortStatus = R.string.community_sort_status;
    public static final int sort_category = R.string.community_sort_category;
    public static final int sort_created = R.string.community_sort_created;
    public static final int sort_founder = R.string.community_founder;
    public static final int sort_name = R.string.community_sort_name;
    public static final int sort_status = R.string.community_sort_status;
    public static final int statusArchived = R.string.community_archived;
    public static final int statusComplete = R.string.community_archived;
    public static final int status_archived = R.string.community_archived;
    public static final int type_activity = R.string.community_founder;
    public static final int type_all = R.string.community_none;
    public static final int type_new_data = R.string.community_administrator;
    public static final int type_title = R.string.community_member_type;
    public static final int noReports = R.string.time_no_reports;
    public static final int contentEmpty = R.string.time_no_accounts;
    public static final int status = R.string.time_status;
    public static final int all = R.string.time_all;
    public static final int regular = R.string.time_regular;
    public static final int stopwatch = R.string.time_stopwatch;
    public static final int name = R.string.time_name;
    public static final int updated = R.string.time_updated;
    public static final int Type = R.string.time_type;
    public static final int created = R.string.time_created;
    public static final int status_archive = R.string.time_archived;
    public static final int account_type = R.string.time_account_type;
    public static final int active = R.string.time_active;
    public static final int closed = R.string.time_closed;
    public static final int completed = R.string.time_archived;
    public static final int reportFilterTitle = R.string.time_report_filter;
}
