package app.theme.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppIcons {
    public static final int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
    public static final int folder = R.drawable.chooser_folder;
    public static final int parent_directory = R.drawable.chooser_parent_directory;
    public static final int excel = R.drawable.chooser_excel;
    public static final int document = R.drawable.chooser_document;
    public static final int presentation = R.drawable.chooser_presentation;
    public static final int pdf = R.drawable.chooser_pdf;
    public static final int apk = R.drawable.chooser_apk;
    public static final int text = R.drawable.chooser_text;
    public static final int jpeg = R.drawable.chooser_jpeg;
    public static final int png = R.drawable.chooser_png;
    public static final int zip = R.drawable.chooser_zip;
    public static final int rtf = R.drawable.chooser_rtf;
    public static final int gif = R.drawable.chooser_gif;
    public static final int file = R.drawable.chooser_file;
}
