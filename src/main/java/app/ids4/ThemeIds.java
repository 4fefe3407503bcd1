/*
 * Aliases two R.style theme ids, one of them under the name datePickerTheme.
 */
package app.ids4;

import com.synetra.R;

public final class ThemeIds {

    public static final int first = R.style.Base_Theme_AppCompat_Light_DialogWhenLarge;
    public static final int datePickerTheme = com.synetra.R.style.task_date_picker_theme;
}
