package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int datePlaceholder = R.string.case_date_placeholder;
    public static final int emptyMembers = R.string.case_empty_members;
    public static final int emptyMessage = R.string.case_empty_message;
    public static final int hintPersons = R.string.community_hint_persons;
    public static final int hintGroups = R.string.community_hint_groups;
    public static final int hintAll = R.string.community_hint_all;
    public static final int hintTags = R.string.community_hint_tags;
}
