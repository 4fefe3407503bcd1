package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ResDrawables {
    public static final int fileOther = R.drawable.filetype_other;
    public static final int filePdf = R.drawable.filetype_pdf;
    public static final int fileImage = R.drawable.filetype_image;
    public static final int fileVideo = R.drawable.filetype_video;
    public static final int fileAudio = R.drawable.filetype_audio;
    public static final int fileAnimage = R.drawable.filetype_animage;
    public static final int fileHtml = R.drawable.filetype_html;
    public static final int fileText = R.drawable.filetype_text;
    public static final int playIcon = R.drawable.fileviewer_play;
    public static final int pauseIcon = R.drawable.fileviewer_pause;
    public static final int ICON_ON = R.drawable.composer_mic_on;
    public static final int ICON_OFF = R.drawable.composer_mic_off;
    public static final int sendIcon = R.drawable.composer_send;
    public static final int micIcon = R.drawable.composer_mic_on;
    public static final int emojiPopupBackground = R.drawable.composer_popup_background;
    public static final int attachBarHighlight = R.drawable.composer_attach_highlight;
    public static final int loadFailed = R.drawable.composer_error_image;
    public static final int playingIcon = R.drawable.fileviewer_play;
    public static final int documentIcon = R.drawable.filetype_text;
    public static final int placeholderIcon = R.drawable.chat_file_missing;
    public static final int queueIcon = R.drawable.chat_queue;
    public static final int draftIcon = R.drawable.chat_draft;
    public static final int liveIcon = R.drawable.composer_live;
    public static final int errorIcon = R.drawable.composer_error_image;
    public static final int tagKey = R.id.composer_message_tag;
}
