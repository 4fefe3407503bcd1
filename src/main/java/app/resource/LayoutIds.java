package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int contentFrame = R.layout.composer_audio_player;
    public static final int LINK_DIALOG = R.layout.composer_link_dialog;
    public static final int recordPanelLayout = R.layout.composer_record_panel;
    public static final int audioRecordLayout = R.layout.composer_audio_record;
    public static final int fileMessageView = R.layout.composer_file_message;
    public static final int fullDisplayActivity = R.layout.composer_full_display;
    public static final int PARTICIPANT_ROW = R.layout.composer_participant_row;
    public static final int keyboardPopupLayout = R.layout.keyboard_popup;
    public static final int messageBox = R.layout.composer_message_box;
    public static final int attachPopup = R.layout.composer_attach_popup;
    public static final int participantSheet = R.layout.composer_participant_sheet;
    public static final int participantList = R.layout.composer_participant_list;
    public static final int fileListItem = R.layout.composer_file_row;
    public static final int filesListing = R.layout.composer_files_listing;
    public static final int attachmentView = R.layout.composer_attachment_view;
    public static final int textItemLayout = R.layout.composer_meeting_text_item;
    public static final int dateItemLayout = R.layout.composer_meeting_date_item;
    public static final int titleItemLayout = R.layout.composer_meeting_title_item;
    public static final int messageItemLayout = R.layout.composer_meeting_message_item;
    public static final int messageList = R.layout.composer_meeting_message_list;
}
