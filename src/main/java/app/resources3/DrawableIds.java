package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int errorImage = R.drawable.composer_error_image;
    public static final int defaultAvatar = R.drawable.chat_default_avatar;
    public static final int draftIcon = R.drawable.chat_draft;
    public static final int queueIcon = R.drawable.chat_queue;
    public static final int genericFileIcon = R.drawable.chat_file;
    public static final int missingFileIcon = R.drawable.chat_file_missing;
    public static final int ic_forward = R.drawable.chat_forward;
    public static final int ic_reply = R.drawable.chat_reply;
    public static final int fileIcon = R.drawable.chat_file;
    public static final int videoIcon = R.drawable.chat_video;
    public static final int playIcon = R.drawable.fileviewer_play;
    public static final int pauseIcon = R.drawable.fileviewer_pause;
    public static final int searchBackIcon = R.drawable.selection_search_back;
    public static final int backIcon = R.drawable.selection_back;
    public static final int emojiPopupBackground = R.drawable.composer_popup_background;
    public static final int send = R.drawable.composer_send;
    public static final int record = R.drawable.composer_mic_on;
}
