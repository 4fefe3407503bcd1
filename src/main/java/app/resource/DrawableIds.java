package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int ICON_ALL = R.drawable.composer_everyone;
    public static final int ICON_PARTICIPANT = R.drawable.composer_person;
}
