package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class Layouts {
    public static final int fragmentAvatar = R.layout.profile_avatar;
}
