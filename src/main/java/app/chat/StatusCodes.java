package app.chat;

import com.synetra.R;

/** Resource ids of the meeting's status icons. */
public final class StatusCodes {
    public static final int notificationIcon = R.drawable.ic_notification_icon;
    public static final int defaultStatus = R.drawable.meeting_speaker;
}
