/*
 * Holds integer resource ids for colors as constants: four are fixed literals and two are taken
 * from the generated R color class.
 */
package app.ids3;

/**
 * Resource ids.
 */
public final class ColorIds {
  public static final int accentColor = 2131099666;
  public static final int backgroundColor = 2131099923;
  public static final int textColor = 2131099933;
  public static final int dividerColor = 2131100226;
    /**
     * These two follow the R class rather than a literal, so they pick up whatever value that
     * class defines.
     */
    public static final int menuBackground = com.synetra.R.color.note_menu_background;
    public static final int menuText = com.synetra.R.color.note_menu_text;
}
