/*
 * Constants that alias four R.drawable resource ids, so other classes can refer to them through
 * this class.
 */
package app.ids4;

import com.synetra.R;

public final class DrawableIds {

    public static final int first = R.drawable.ic_layers_white;
    public static final int second = R.drawable.ic_event_note_white_24dp;
    public static final int third = R.drawable.ic_camera_white_24dp;
    public static final int fourth = R.drawable.ic_settings_white_24dp;

}
