/*
 * Reports a status string for an IP to the completemeeting endpoint. It builds the URL from
 * DataUtils.BASE_URL and the body from the endpoint's RequestBody, then runs a MeetingTask with
 * both.
 */
package app.network;

import app.meeting.Endpoint;
import app.meeting.MeetingTask;
import app.meeting.MeetingUrl;
import app.meeting.RequestBody;

import org.json.JSONObject;

public class StatusSubmitter {
    public void submit(String IP, String status){
        try {
            Endpoint endpoint = Endpoint.completemeeting;
            MeetingUrl meetingUrl = new MeetingUrl(DataUtils.BASE_URL, "", endpoint);
            String regUrl = meetingUrl.buildUrl();
            RequestBody requestBody = new RequestBody(endpoint);
            String body = requestBody.buildBody(IP, status);
            MeetingTask task = new MeetingTask() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected void onPostExecute(String html) {
                    super.onPostExecute(html);

                    // A null or empty response is skipped. Otherwise the status field is read, and
                    // a malformed reply or a missing status only prints a stack trace.
                    if(html != null) {
                        if(html.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(html);
                                jsonObject.getInt("status");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            task.execute(regUrl, body);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
