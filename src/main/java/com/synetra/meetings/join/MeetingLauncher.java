/*
 * Creates a meeting on the server and then joins it, or joins an existing meeting as a guest, and
 * reports each outcome to a LauncherListener. startMeeting posts the meeting details to the
 * newmeeting endpoint. When the reply has status 1 it stores the meeting id, key, number, host and
 * port in fields and calls joinMeeting with role "host". joinMeeting posts the member details to
 * the newmeetingmember endpoint and, on status 1, passes a host the fields stored by startMeeting
 * or, for any other role, the meeting values read from its own reply. Requests run through
 * MeetingTask, whose onPreExecute shows progress and whose onPostExecute parses the JSON reply.
 */
package com.synetra.meetings.join;

import android.content.Context;
import android.widget.Toast;

import app.meeting.Endpoint;
import app.meeting.MeetingTask;
import app.meeting.MeetingUrl;
import app.meeting.RequestBody;
import app.network.DataUtils;

import com.synetra.meetings.info.DeviceInfo;
import com.synetra.meetings.info.MeetingInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MeetingLauncher {

    /**
     * A successful startMeeting reply fills these fields, and joinMeeting's host branch reads
     * meetingId, meetingKey, connectHost and connectPort, so a host join sees real values only
     * after startMeeting has stored them. In that branch meetingNumber is the method parameter,
     * which shadows this field. A guest join overwrites meetingId and meetingKey.
     */
    String meetingId ="";
    String meetingKey = "";
    String meetingNumber="";
    /**
     * Member id from the newmeetingmember reply, set for hosts and guests alike.
     */
    String joinedMeetingId = "";
    String connectHost = "";
    String connectPort = "";

    Context context;
    LauncherListener listener;



    public MeetingLauncher(Context context, LauncherListener listener)
    {
        this.context=context;
        this.listener = listener;
    }

    /**
     * onPostExecute sends three cases down one failure path: a null or empty reply, a status other
     * than 1, and a parse error. Each ends in showProgress(false) and onMeetingFailed. Success
     * goes straight to joinMeeting, whose own progress callbacks take over, so progress is not
     * hidden here.
     */
    public void startMeeting(MeetingInfo meetingInfo)
    {
        try {
            Endpoint endPoint= Endpoint.newmeeting;
            MeetingTask meetingTask = new MeetingTask()
            {

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    boolean isSuccess= false;
                    try {
                        if (response != null && response.length() > 0) {
                            isSuccess = true;

                            JSONObject results = new JSONObject(response);
                            // getInt throws if "status" is missing or not a number, and the catch
                            // then turns the attempt into a failure.
                            int status = results.getInt("status");

                            if (status == 1) {
                                // optString returns an empty string for an absent key, so a
                                // status-1 reply that lacks a field still succeeds with that field
                                // blank.
                                meetingId = results.optString("id");
                                meetingKey = results.optString("key");
                                meetingNumber = results.optString("number");
                                connectHost = results.optString("connect");
                                connectPort = results.optString("connectport");
                                isSuccess = true;
                            }
                            else
                            {
                                isSuccess = false;
                                Toast.makeText(context,"Some error in processing",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(context,"No Internet. Need Internet to continue",Toast.LENGTH_SHORT).show();
                            isSuccess = false;
                        }

                    } catch (Exception e) {
                        isSuccess = false;
                        e.printStackTrace();
                    }
                    finally {
                        if(isSuccess==true) {
                            // The meeting title is passed as firstName and the organizer as
                            // lastName. deviceInfo is null because only the guest branch of
                            // joinMeeting uses it.
                            joinMeeting(meetingNumber, meetingInfo.getTitle(), meetingInfo.getOrganizer(), "host",meetingInfo,null);
                        }
                        else
                        {
                            if(listener != null)
                            {
                                listener.showProgress(false);
                                listener.onMeetingFailed();
                            }
                        }

                    }
                }

                @Override
                protected void onPreExecute() {

                    try {

                        if(listener !=null)
                            listener.showProgress(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            //Converting IDs to Get Parameter Type
            String url = new MeetingUrl(DataUtils.BASE_URL,"",endPoint).buildUrl();
            // Each of the seven meeting fields is URL-encoded before RequestBody assembles the
            // body, so a title such as "Q&A review" is sent as "Q%26A+review".
            String data = new RequestBody(endPoint).buildBody(encodeParam(meetingInfo.getMeetingId()), encodeParam(meetingInfo.getLocation()), encodeParam(meetingInfo.getStartTime()), encodeParam(meetingInfo.getEndTime()), encodeParam(meetingInfo.getTimeZone()), encodeParam(meetingInfo.getNotes()), encodeParam(meetingInfo.getTitle()));
            // The URL and the body reach MeetingTask as a two-element array, URL first.
            meetingTask.execute(new String[]{url,data});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers a member for meetingNumber. Role "host" reuses the values startMeeting stored; any
     * other role takes meeting, key and meetingname from this reply and opens the guest view with
     * the caller's deviceInfo. Progress is hidden in finally on every path, including parse
     * errors, which only print a stack trace and do not call showError.
     */
    public void joinMeeting(String meetingNumber,String firstName,String lastName,String role,MeetingInfo meetingInfo,DeviceInfo deviceInfo) {
        try {

            Endpoint endPoint = Endpoint.newmeetingmember;

            MeetingTask meetingTask = new MeetingTask() {

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);

                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject results = new JSONObject(response);
                            int status = results.getInt("status");


                            if (status == 1) {
                                joinedMeetingId = results.optString("id");

                                if (role.equals("host")) {

                                    if (listener != null) {

                                        listener.startHostMeeting(meetingInfo,meetingId, meetingKey, meetingNumber,joinedMeetingId, connectHost, connectPort);

                                    }
                                } else {
                                    meetingId = results.optString("meeting");
                                    meetingKey = results.optString("key");
                                    String meetingName = results.optString("meetingname");
                                    if (listener != null) {
                                        listener.logDebug("(objApiCallLogicInterface != null) objApiCallLogicInterface.openMeetingForNonHost");
                                        listener.openGuestMeeting(deviceInfo,meetingId, meetingKey, meetingName, joinedMeetingId);
                                    }

                                }

                            } else {
                                // Only non-host callers see the wrong-credentials toast, but both
                                // kinds of caller get showError with the meeting number.
                                if (!role.equals("host")) {
                                    Toast.makeText(context, "Meeting Id or Password is not correct.", Toast.LENGTH_SHORT).show();
                                }
                                if (listener != null) {
                                    listener.showError(meetingNumber);
                                }
                            }


                        } else {
                            Toast.makeText(context, "No Internet. Need Internet to continue", Toast.LENGTH_SHORT).show();

                            if (listener != null) {
                                listener.showError(meetingNumber);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (listener != null) {
                            listener.showProgress(false);
                        }
                    }


                }

                @Override
                protected void onPreExecute() {

                    try {
                        if (listener != null) {
                            listener.showProgress(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };


            //Converting IDs to Get Parameter Type
            String url = new MeetingUrl(DataUtils.BASE_URL,"",endPoint).buildUrl();
            // The fourth body value is always empty, and role is sent without encoding, unlike the
            // three values before it.
            String data = new RequestBody(endPoint).buildBody(encodeParam(meetingNumber), encodeParam(firstName), encodeParam(lastName), "", role);
            meetingTask.execute(new String[]{url,data});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * URL-encodes with UTF-8, so "a b&c" becomes "a+b%26c". If encoding throws, as it does for a
     * null input, the input is returned unchanged.
     */
    public String encodeParam(String params)
    {
        String encParams = params;
        try
        {
            encParams = URLEncoder.encode(params, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return encParams;
    }


    /**
     * Callbacks driven by both requests. Each one is skipped when the launcher was built with a
     * null listener.
     */
    public interface LauncherListener
    {
        void startHostMeeting(MeetingInfo meetingInfo,String meetingId, String meetingKey, String meetingNumber,String joinedMeetingId,String connectHost,String connectPort);

        void showProgress(boolean showing);

        void showError(String s);

        void onMeetingFailed();

        void logDebug(String s);
        void openGuestMeeting(DeviceInfo deviceInfo,String attendeeid, String attendeekey, String meeting, String joinid);
    }
}
