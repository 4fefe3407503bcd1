/*
 * Holds int resource constants: four fixed literal values and four aliases of string resources in
 * the app's generated R class, which follow R at build time.
 */
package app.resources3;

import com.synetra.R;

public final class MiscIds
{
public static final int id_7f11004b = 2131820619;
public static final int id_7f1101d4 = 2131821012;
public static final int id_7f1101d6 = 2131821014;
public static final int id_7f1101d8 = 2131821016;
public static final int bubble_width_percent = R.string.chat_bubble_width_percent;
    public static final int listTitle = R.string.selection_title;
    public static final int listTitleAlternate = R.string.selection_title_alternate;
    public static final int confirmTitle = R.string.selection_confirm_title;
}
