package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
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
}
