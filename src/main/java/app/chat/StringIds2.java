package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds2 {
    public static final int a = R.string.login_leave_warning;
    public static final int b = R.string.login_input_hint;
    public static final int c = R.string.login_input_length;
}
