package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class HeaderKeys {
    public static final int colors = R.array.login_header_colors;
}
