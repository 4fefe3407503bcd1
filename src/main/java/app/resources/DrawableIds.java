package app.resources;

import com.synetra.R;

/**
 * Drawable resource ids of the file viewer: the pause and play icons of its video controls.
 */
public final class DrawableIds {
    public static final int drawableIdFirst = R.drawable.fileviewer_pause;
    public static final int drawableIdSecond = R.drawable.fileviewer_play;
}
