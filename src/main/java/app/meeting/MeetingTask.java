package app.meeting;

/** The meeting screens' name for api.request.ApiTask. */
public class MeetingTask extends api.request.ApiTask {
}
