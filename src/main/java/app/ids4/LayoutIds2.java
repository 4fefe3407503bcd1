/*
 * Aliases two R.layout ids and one R.menu id under constant names.
 */
package app.ids4;

import com.synetra.R;

public final class LayoutIds2 {

    public static final int first=R.layout.fragment_schedule;
    public static final int second=R.layout.custom_row;
    public static final int taskDetails = com.synetra.R.menu.task_details_menu;
}
