package com.synetra.filechooserlib;

import com.synetra.R;

/**
 * Holds the view ids of the chooser screen, its file list and its rows.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int contentFrame = R.id.contentFrame;
    public static final int selectionBar = R.id.selectionBar;
    public static final int clearSelectionButton = R.id.clearSelectionButton;
    public static final int doneButton = R.id.doneButton;
    public static final int selectionCountText = R.id.selectionCountText;
    public static final int fab = R.id.fab;
    public static final int emptyImage = R.id.emptyImage;
    public static final int emptyText = R.id.emptyText;
    public static final int recyclerView = R.id.recyclerView;
    public static final int pathLayout = R.id.pathLayout;
    public static final int itemContainer = R.id.itemContainer;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemName = R.id.itemName;
    public static final int itemDetail = R.id.itemDetail;
    public static final int itemCheckBox = R.id.itemCheckBox;
    public static final int itemLayout = R.id.itemLayout;
}
