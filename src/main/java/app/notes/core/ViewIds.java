package app.notes.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int actions_view = R.id.actions_view;
    public static final int bold_button = R.id.bold_button;
    public static final int cancel_view = R.id.cancel_view;
    public static final int done_view = R.id.done_view;
    public static final int folder_view = R.id.folder_view;
    public static final int footer_view = R.id.footer_view;
    public static final int italics_button = R.id.italics_button;
    public static final int note_input = R.id.note_input;
    public static final int recycler_view = R.id.recycler_view;
    public static final int save_view = R.id.save_view;
    public static final int spinner_image = R.id.spinner_image;
    public static final int title_icon = R.id.title_icon;
    public static final int title_input = R.id.title_input;
    public static final int title_text = R.id.title_text;
}
