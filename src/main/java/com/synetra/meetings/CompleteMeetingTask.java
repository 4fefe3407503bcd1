package com.synetra.meetings;

import app.meeting.Endpoint;
import app.meeting.MeetingTask;
import app.meeting.MeetingUrl;
import app.meeting.RequestBody;

import org.json.JSONObject;

/**
 * Tells the backend that a meeting is over (completemeeting). The listener hears the request start
 * and stop, and onComplete once the backend has taken it, with the URL posted to and the name it
 * was given.
 */
public class CompleteMeetingTask {

    public interface CompleteMeetingListener {
        void onComplete(String url, String name);

        void onLoading(boolean status);
    }

    String deviceToken;
    String baseUrl;
    int requestTimeout;
    CompleteMeetingListener listener;

    public CompleteMeetingTask(String deviceToken, String baseUrl, int requestTimeout, CompleteMeetingListener listener) {
        this.deviceToken = deviceToken;
        this.baseUrl = baseUrl;
        this.requestTimeout = requestTimeout;
        this.listener = listener;
    }

    public void completeMeeting(String meetingId, String ref, final String name) {
        try {
            final String url = new MeetingUrl(baseUrl, "", Endpoint.completemeeting).buildUrl();
            MeetingTask task = new MeetingTask() {
                @Override
                protected void onPreExecute() {
                    if (listener != null) listener.onLoading(true);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    if (listener == null) return;
                    listener.onLoading(false);
                    try {
                        if (response != null && new JSONObject(response).optInt("status") == 1) {
                            listener.onComplete(url, name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            task.execute(url, new RequestBody(Endpoint.completemeeting).buildBody(meetingId, ref));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
