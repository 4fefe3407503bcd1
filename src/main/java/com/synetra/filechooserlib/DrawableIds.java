package com.synetra.filechooserlib;

import com.synetra.R;

/**
 * Holds the drawable ids of the chooser: the up icon, one icon per file kind and the row
 * backgrounds.
 */
public final class DrawableIds {
    public static final int homeAsUpIcon = R.drawable.filechooser_up;
    public static final int folderIcon = R.drawable.filechooser_folder;
    public static final int spreadsheetIcon = R.drawable.filechooser_spreadsheet;
    public static final int documentIcon = R.drawable.filechooser_document;
    public static final int presentationIcon = R.drawable.filechooser_presentation;
    public static final int pdfIcon = R.drawable.filechooser_pdf;
    public static final int apkIcon = R.drawable.filechooser_apk;
    public static final int textIcon = R.drawable.filechooser_text;
    public static final int jpgIcon = R.drawable.filechooser_jpg;
    public static final int pngIcon = R.drawable.filechooser_png;
    public static final int zipIcon = R.drawable.filechooser_zip;
    public static final int rtfIcon = R.drawable.filechooser_rtf;
    public static final int gifIcon = R.drawable.filechooser_gif;
    public static final int videoIcon = R.drawable.filechooser_video;
    public static final int fileIcon = R.drawable.filechooser_file;
    public static final int itemBackground = R.drawable.filechooser_item;
    public static final int selectedItemBackground = R.drawable.filechooser_item_selected;
}
