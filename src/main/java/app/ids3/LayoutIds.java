/*
 * Holds two layout resource ids as literals, plus one menu id taken from the generated R menu
 * class.
 */
package app.ids3;

/**
 * Resource ids.
 */
public final class LayoutIds {
  public static final int headerLayout = 2131558422;
  public static final int itemLayout = 2131558423;
    public static final int menuAddEditNote = com.synetra.R.menu.note_menu_add_edit_note;
}
