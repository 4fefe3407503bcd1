package app.res;

/**
 * Fixed int constants. CaseListAdapter inflates caseListItemLayout for every list row.
 */
public final class LayoutIds {

    public static final int caseListItemLayout = 2131492915;
    public static final int dialogLayout = 2131492913;
    public static final int loginLayout = 2131492914;
    public static final int toolbarLayout = 2131492917;
}
