package app.documents.main;

import com.synetra.R;

/**
 * Colour resource ids of a document's grid menu.
 */
public final class ColorIds {
    public static final int menuBackground = R.color.files_menu_background;
    public static final int menuText = R.color.files_menu_text;
}
