package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class Images {
    public static final int imagePlaceholder = R.drawable.profile_image_placeholder;
}
