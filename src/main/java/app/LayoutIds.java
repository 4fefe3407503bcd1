package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int noteItem = R.layout.note_item;
    public static final int notesMain = R.layout.note_notes_main;
}
