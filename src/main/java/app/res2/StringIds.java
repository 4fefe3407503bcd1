package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int datePlaceholder = R.string.case_date_placeholder;
    public static final int emptyMembers = R.string.case_empty_members;
    public static final int emptyMessage = R.string.case_empty_message;
}
