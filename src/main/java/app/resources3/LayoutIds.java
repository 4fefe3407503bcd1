package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int audioPlayer = R.layout.composer_audio_player;
    public static final int fileAttachment = R.layout.composer_file_attachment;
    public static final int messageItem = R.layout.chat_message_item;
    public static final int container_grid = R.layout.chat_message_list;
    public static final int popupLayout = R.layout.chat_info_popup;
    public static final int sheetLayout = R.layout.chat_share_target;
    public static final int fullDisplayActivity = R.layout.composer_dialogue_full_display;
    public static final int recorder_panel = R.layout.composer_recorder_panel;
    public static final int audio_recorder = R.layout.composer_audio_recorder;
    public static final int selectionPanel = R.layout.selection_panel;
    public static final int attachMenu = R.layout.composer_attach_menu;
    public static final int messageComposer = R.layout.composer_dialogue_input;
    public static final int activity_img_gif_panel = R.layout.activity_img_gif_panel;
}
