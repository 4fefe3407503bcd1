/*
 * Gathers integer layout resource ids as public constants so other code can refer to them through
 * one class. Most are copied from R.layout, while layoutId is set to a fixed number.
 */
package com.synetra.community;

public final class LayoutIds {

    /**
     * Final but set in the static initializer below instead of from R.layout.
     */
    public static final int layoutId;

    static {
        layoutId = 2130903045;
    }
    public static final int memberDetail = R.layout.community_member_detail;
    public static final int GROUP_ACTIONS = R.layout.community_group_actions;
    public static final int GROUP_GRID = R.layout.community_group_grid;
    public static final int OPTION_ITEM = R.layout.community_option_item;
    public static final int GROUP_ITEM = R.layout.community_group_item;
    public static final int GROUP_LIST = R.layout.community_group_list;
    public static final int timeList = R.layout.time_list;
    public static final int timeAccountRow = R.layout.time_account_row;
    public static final int fragment_account_details = R.layout.time_account_form;
    public static final int shared_bottom_sheet_dialog = R.layout.time_type_sheet;
}
