package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class MenuIcons {
    public static final int edit = R.drawable.ic_menu_edit;
    public static final int approve = R.drawable.ic_menu_approve;
    public static final int complete = R.drawable.ic_menu_complete;
    public static final int delete = R.drawable.ic_menu_delete;
    public static final int draft = R.drawable.ic_menu_draft;
}
