package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int caseDetailLayout = R.layout.case_detail_layout;
    public static final int caseGridLayout = R.layout.case_grid_layout;
    public static final int caseListLayout = R.layout.case_list_layout;
    public static final int entryFormLayout = R.layout.case_entry_form_layout;
    public static final int entryItemLayout = R.layout.case_entry_item_layout;
    public static final int fragmentGroupPicker = R.layout.case_fragment_group_picker;
    public static final int fragmentLayout = R.layout.case_fragment_layout;
    public static final int fragmentMembers = R.layout.case_fragment_members;
    public static final int communitySearchView = R.layout.community_search_view;
}
