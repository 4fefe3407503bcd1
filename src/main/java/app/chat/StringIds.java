package app.chat;

import com.synetra.R;

/** Resource ids of the meeting details' texts. */
public final class StringIds {
    public static final int endedStatus = R.string.meeting_ended_status;
    public static final int activeStatus = R.string.meeting_active_status;
    public static final int compactMessage = R.string.meeting_compact_message;
}
