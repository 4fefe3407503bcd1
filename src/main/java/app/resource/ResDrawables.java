package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ResDrawables {
    public static final int fileOther = R.drawable.composer_file_other;
    public static final int filePdf = R.drawable.composer_file_pdf;
    public static final int fileImage = R.drawable.composer_file_image;
    public static final int fileVideo = R.drawable.composer_file_video;
    public static final int fileAudio = R.drawable.composer_file_audio;
    public static final int fileAnimage = R.drawable.composer_file_animage;
    public static final int fileHtml = R.drawable.composer_file_html;
    public static final int fileText = R.drawable.composer_file_text;
}
