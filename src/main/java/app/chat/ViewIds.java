package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int layoutSpeaker = R.id.layoutSpeaker;
    public static final int layoutHeadset = R.id.layoutHeadset;
    public static final int layoutBluetooth = R.id.layoutBluetooth;
    public static final int layoutPhone = R.id.layoutPhone;
    public static final int switchClipBoard = R.id.switchClipBoard;
    public static final int iconSpeaker = R.id.iconSpeaker;
    public static final int iconHeadset = R.id.iconHeadset;
    public static final int iconBluetooth = R.id.iconBluetooth;
    public static final int iconPhone = R.id.iconPhone;
    public static final int dialogHeader = R.id.dialogHeader;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogConfirm = R.id.dialogConfirm;
    public static final int dialogClose = R.id.dialogClose;
    public static final int dialogInputLayout = R.id.dialogInputLayout;
    public static final int dialogInput = R.id.dialogInput;
    public static final int dialogSubmit = R.id.dialogSubmit;
    public static final int MEETING_CARD = R.id.schMeetingCard;
    public static final int MEETING_DETAILS = R.id.schMeetingDetails;
    public static final int MEETING_ACTIONS = R.id.schMeetingActions;
    public static final int MEETING_NAME_TEXT = R.id.schMeetingName;
    public static final int MEETING_ID_TEXT = R.id.schMeetingId;
    public static final int MEETING_PASSWORD_TEXT = R.id.schMeetingPassword;
    public static final int MEETING_DATE_TEXT = R.id.schMeetingDate;
    public static final int MEETING_TIME_TEXT = R.id.schMeetingTime;
    public static final int JOIN_ROW = R.id.schJoinRow;
    public static final int COPY_ROW = R.id.schCopyRow;
    public static final int DELETE_ROW = R.id.schDeleteRow;
    public static final int JOIN_BUTTON = R.id.schJoinButton;
    public static final int COPY_BUTTON = R.id.schCopyButton;
    public static final int DELETE_BUTTON = R.id.schDeleteButton;
    public static final int ADD_MEETING_LAYOUT = R.id.schAddMeetingLayout;
    public static final int ADD_MEETING_BUTTON = R.id.schAddMeetingButton;
    public static final int MEETINGS_TITLE_TEXT = R.id.schMeetingsTitle;
    public static final int MEETINGS_LIST = R.id.schMeetingsList;
    public static final int actionImage = R.id.actionImage;
    public static final int actionText = R.id.actionText;
    public static final int avatarImage = R.id.avatarImage;
    public static final int callLayout = R.id.callLayout;
    public static final int closeButton = R.id.closeButton;
    public static final int container = R.id.container;
    public static final int copyButton = R.id.copyButton;
    public static final int dateLabel = R.id.dateLabel;
    public static final int dateText = R.id.dateText;
    public static final int descriptionLabel = R.id.descriptionLabel;
    public static final int descriptionText = R.id.descriptionText;
    public static final int detailsLayout = R.id.detailsLayout;
    public static final int fullLayout = R.id.fullLayout;
    public static final int hostLabel = R.id.hostLabel;
    public static final int hostText = R.id.hostText;
    public static final int imageView = R.id.imageView;
    public static final int joinIcon = R.id.joinIcon;
    public static final int labelText = R.id.labelText;
    public static final int meetingContainer = R.id.meetingContainer;
    public static final int meetingIdText = R.id.meetingIdText;
    public static final int meetingNameText = R.id.meetingNameText;
    public static final int meeting_container = R.id.meeting_container;
    public static final int messageText = R.id.messageText;
    public static final int passwordLabel = R.id.passwordLabel;
    public static final int passwordText = R.id.passwordText;
    public static final int progressBar = R.id.progressBar;
    public static final int statusText = R.id.statusText;
    public static final int titleText = R.id.titleText;
    public static final int topLayout = R.id.topLayout;
    public static final int videoContainer = R.id.videoContainer;
}
