package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds2 {
    public static final int loginLeaveWarning = R.string.login_leave_warning;
    public static final int loginInputHint = R.string.login_input_hint;
    public static final int loginInputLength = R.string.login_input_length;
}
