package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int popupAudioRoute = R.layout.composer_audio_route;
    public static final int loginConfirmDialog = R.layout.login_confirm_dialog;
    public static final int loginInputDialog = R.layout.login_input_dialog;
    public static final int SCHEDULED_MEETINGS_VIEW = R.layout.sch_meetings;
    public static final int SCHEDULED_MEETING_ITEM = R.layout.sch_meeting_item;
    public static final int fragment_meeting = R.layout.meeting_fragment;
    public static final int fullScreenLayout = R.layout.meeting_full_screen;
    public static final int meetingActivity = R.layout.meeting_activity;
    public static final int meetingDetailView = R.layout.meeting_detail_view;
    public static final int meetingView = R.layout.meeting_view;
}
