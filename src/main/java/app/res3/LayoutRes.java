package app.res3;

import com.synetra.R;

/**
 * Layout resource ids of the files screens.
 */
public final class LayoutRes {
    public static final int activity_video_full_screen = R.layout.files_video_full_screen;
    public static final int activityFileAttachment = R.layout.files_activity_file_attachment;
    public static final int activityAddEditDoc = R.layout.files_activity_add_edit_doc;
    public static final int attachOptionsSheet = R.layout.files_attach_options_sheet;
    public static final int attachmentForm = R.layout.files_attachment_form;
    public static final int audioRecordPanel = R.layout.files_audio_record_panel;
    public static final int audioRecordView = R.layout.files_audio_record_view;
    public static final int fileItem = R.layout.files_file_item;
    public static final int fileRow = R.layout.files_file_row;
    public static final int fileListItem = R.layout.files_file_list_item;
    public static final int filesLayout = R.layout.files_layout;
    public static final int filesList = R.layout.files_list;
    public static final int renameSheet = R.layout.files_rename_sheet;
}
