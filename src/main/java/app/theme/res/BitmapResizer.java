package app.theme.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class BitmapResizer {
    public static final int ic_resize = R.drawable.edit_ic_resize;
    public static final int ic_crop = R.drawable.edit_ic_crop;
    public static final int ic_rotate = R.drawable.edit_ic_rotate;
    public static final int ic_greyscale = R.drawable.edit_ic_greyscale;
    public static final int ic_flip_horizontal = R.drawable.edit_ic_flip_horizontal;
    public static final int ic_flip_vertical = R.drawable.edit_ic_flip_vertical;
    public static final int ic_sketch = R.drawable.edit_ic_sketch;
    public static final int ic_canvas = R.drawable.edit_ic_canvas;
    public static final int ic_zoom_actual = R.drawable.edit_ic_zoom_actual;
    public static final int ic_fit = R.drawable.edit_ic_fit;
    public static final int ic_restart = R.drawable.edit_ic_restart;
    public static final int ic_undo = R.drawable.edit_ic_undo;
    public static final int ic_redo = R.drawable.edit_ic_redo;
    public static final int ic_save = R.drawable.edit_ic_save;
}
