package app.notes.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class BitmapFlipper {
    public static final int activityAddEditNote = R.layout.note_activity_add_edit_note;
}
