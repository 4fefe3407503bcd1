package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class Drawables {
    public static final int avatarPlaceholder = R.drawable.profile_avatar_placeholder;
}
