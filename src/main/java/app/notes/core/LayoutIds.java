package app.notes.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int note_editor = R.layout.note_editor;
    public static final int notes_grid = R.layout.note_notes_grid;
}
