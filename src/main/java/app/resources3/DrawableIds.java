package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int errorImage = R.drawable.composer_error_image;
}
