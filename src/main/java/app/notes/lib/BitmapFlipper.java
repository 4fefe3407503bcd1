package app.notes.lib;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class BitmapFlipper {
    public static final int notesDetailsLayout = R.layout.note_notes_details_layout;
}
