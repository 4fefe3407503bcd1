package app.res3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableRes {
    public static final int other = R.drawable.filetype_other;
    public static final int video = R.drawable.filetype_video;
    public static final int audio = R.drawable.filetype_audio;
    public static final int image = R.drawable.filetype_image;
    public static final int animage = R.drawable.filetype_animage;
    public static final int html = R.drawable.filetype_html;
    public static final int text = R.drawable.filetype_text;
    public static final int pdf = R.drawable.filetype_pdf;
    public static final int navigationIcon = R.drawable.files_nav;
    public static final int homeIndicator = R.drawable.files_nav;
    public static final int defaultBackground = R.drawable.files_item;
    public static final int selectedBackground = R.drawable.files_item_selected;
}
