package lib.notes.app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int noteItem = R.layout.note_detail_item;
}
