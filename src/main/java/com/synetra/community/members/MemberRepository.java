/*
 * Loads member and group-member lists from the API and requests new group members, using
 * ApiRequestTask, and reports every outcome through one MemberListener. Each load method sends
 * onQueueChanged(true) before the request, parses the response in onPostExecute, and then sends
 * onQueueChanged(false). The queue methods turn a list of members and a mode into one Submission
 * per member, with request parameters from the two param builders, for an UploadQueue to send. The
 * single listener field is shared by every call, so it should be set before any request starts.
 */
package com.synetra.community.members;

import android.content.Context;
import android.os.AsyncTask;

import app.model3.Submission;
import app.file.UploadQueue;

import com.synetra.community.StringIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberRepository {

    /**
     * The only listener. setListener replaces it, and while it is null, parsed results and
     * failures are discarded.
     */
    private MemberListener listener;

    /**
     * Builds the body for one member change. All three modes send ref = group and item = member
     * id. member adds type = member and administrator adds type = manager, and each recognized
     * mode ends with verify = the member's token. Example: administrator for member 7 in group 3
     * gives ref=3, item=7, type=manager, verify=token. An unknown mode or a null member yields an
     * empty map.
     */
    private HashMap<String, String> buildMemberParams(Member member, String group, String mode) {
        HashMap<String, String> params = new HashMap<>();

        if (member != null) {
            switch (mode) {
                case "delete":
                    params.put("ref", group);
                    params.put("item", member.getId());
                    break;
                case "member":
                    params.put("ref", group);
                    params.put("item", member.getId());
                    params.put("type", mode);
                    break;
                case "administrator":
                    params.put("ref", group);
                    params.put("item", member.getId());
                    params.put("type", "manager");
                    break;
                default:
                    return params;
            }

            params.put("verify", member.getVerifyToken());
        }

        return params;
    }

    /**
     * Only delete is handled, producing ref = meeting, item = group, person = member id and verify
     * = token. Any other mode or a null member yields an empty map.
     */
    private HashMap<String, String> buildGroupMemberParams(Member member, String meeting, String mode, String group) {
        HashMap<String, String> params = new HashMap<>();

        if (member != null) {
            switch (mode) {
                case "delete":
                    params.put("ref", meeting);
                    params.put("item", group);
                    params.put("person", member.getId());
                    params.put("verify", member.getVerifyToken());
                    break;
            }
        }

        return params;
    }

    /**
     * A null result reports onFailure. A status other than 1, or a missing list, still reports
     * onGroupMembersLoaded with an empty list. Malformed JSON is caught and printed without any
     * callback. optString turns missing keys into empty strings, so rows never carry null fields,
     * and these rows fill created but not memberType.
     */
    private synchronized void parseGroupMembers(String result, boolean reload, String mode) {

        try {

            if (result != null) {
                JSONObject mainObject = new JSONObject(result);
                String status = mainObject.optString("status");

                ArrayList<Member> list = new ArrayList<>();

                if (status.contentEquals("1")) {

                    JSONArray array = mainObject.optJSONArray("list");

                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);

                            if (object != null) {

                                Member member = new Member();
                                member.setId(object.optString("id"));
                                member.setName(object.optString("name"));
                                member.setCreated(object.optString("created"));
                                member.setOnlineStatus(object.optString("onlinestatus"));
                                member.setDataStatus(object.optString("datastatus"));
                                // setVerifyToken takes a String, so this appends the row index to
                                // the timestamp string. Rows built in one pass therefore get
                                // different suffixes.
                                member.setVerifyToken(AppUtils.timestamp() + i);
                                // Every parsed member is marked with the sent code, and the detail
                                // view passes it with dataStatus to CommunityUtils.setStatusIcon.
                                member.setSentState(MessageStatus.sent.getCode());

                                list.add(member);
                            }
                        }
                    }
                }

                if (getListener() != null) {
                    getListener().onGroupMembersLoaded(list, reload, mode);
                }

            } else {
                if (getListener() != null) {
                    getListener().onFailure();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as parseGroupMembers, but it fills memberType instead of created and
     * reports through onMembersLoaded along with the caller's listType.
     */
    private synchronized void parseMembers(String result, String listType, boolean reload) {

        try {

            if (result != null) {
                JSONObject mainObject = new JSONObject(result);
                String status = mainObject.optString("status");

                ArrayList<Member> list = new ArrayList<>();

                if (status.contentEquals("1")) {

                    JSONArray array = mainObject.optJSONArray("list");

                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);

                            if (object != null) {

                                Member member = new Member();
                                member.setId(object.optString("id"));
                                member.setName(object.optString("name"));
                                member.setMemberType(object.optString("membertype"));
                                member.setOnlineStatus(object.optString("onlinestatus"));
                                member.setDataStatus(object.optString("datastatus"));
                                member.setVerifyToken(AppUtils.timestamp() + i);
                                member.setSentState(MessageStatus.sent.getCode());

                                list.add(member);
                            }
                        }
                    }
                }

                if (getListener() != null) {
                    getListener().onMembersLoaded(list, listType, reload);
                }

            } else {
                if (getListener() != null) {
                    getListener().onFailure();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1 the listener hears onNewMemberResult(true) and then an onMemberEvent. Any other
     * status gives false, and a null result gives onFailure.
     */
    private synchronized void parseNewMemberResult(String meeting, String sender, String group, String result) {

        try {

            if (result != null) {
                JSONObject mainObject = new JSONObject(result);
                String status = mainObject.optString("status");

                if (status.contentEquals("1")) {

                    if (getListener() != null) {
                        getListener().onNewMemberResult(true);
                    }

                    // Argument order matters: group is passed as the meeting argument and meeting
                    // as the type argument of notifyRequestQueued, with an empty message, category
                    // Personal and data memberevent.
                    notifyRequestQueued(group, "", "New Group Member", meeting, "Personal", "memberevent");

                } else {

                    if (getListener() != null) {
                        getListener().onNewMemberResult(false);
                    }
                }
            } else {
                if (getListener() != null) {
                    getListener().onFailure();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps delete to deletemember, and member or administrator to editmember. Any other mode, or a
     * null queue, enqueues nothing. Example: three members with mode member give three
     * submissions, each with response editmember, zero attempts, the member id as name and params
     * carrying type member.
     */
    public void queueMemberRequests(UploadQueue queue, String mode, ArrayList<Member> members, String contextId) {
        try {

            String responseType = null;

            switch (mode) {
                case "delete":
                    responseType = "deletemember";
                    break;
                case "administrator":
                case "member":
                    responseType = "editmember";
                    break;
            }

            if (responseType != null && queue != null) {
                for (Member member : members) {
                    Submission submission = new Submission();
                    submission.setUrl("member");
                    submission.setSuccess(false);
                    submission.setSession("");
                    submission.setName(member.getId());
                    submission.setContentType(member.getVerifyToken());
                    submission.setResponse(responseType);
                    submission.setDescription(mode);
                    submission.setLabel("queue");
                    submission.setAttempts(0);
                    submission.setParams(buildMemberParams(member, contextId, mode));
                    queue.enqueue(submission);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delete is accepted, and it uses the group-member param builder, so groupId becomes the
     * item and contextId the ref.
     */
    public void queueGroupMemberDeletes(UploadQueue queue, String mode, ArrayList<Member> members, String contextId, String groupId) {
        try {

            String responseType = null;

            switch (mode) {
                case "delete":
                    responseType = "deletegroupmember";
                    break;
            }

            if (responseType != null && queue != null) {
                for (Member member : members) {
                    Submission submission = new Submission();
                    submission.setUrl("member");
                    submission.setSuccess(false);
                    submission.setSession("");
                    submission.setName(member.getId());
                    submission.setContentType(member.getVerifyToken());
                    submission.setResponse(responseType);
                    submission.setDescription(mode);
                    submission.setLabel("queue");
                    submission.setAttempts(0);
                    submission.setParams(buildGroupMemberParams(member, contextId, mode, groupId));
                    queue.enqueue(submission);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes the status before sending. The localized complete label becomes complete, Deleted
     * becomes inactive, other values are lower-cased, and null or empty becomes Live, which the
     * later toLowerCase turns into live. filter must not be null because it is lower-cased. The
     * synchronized lock covers only building and starting the task, not the network call.
     */
    public synchronized void loadMembers(final Context context, String contextId, String status, String filter, final String listType, final boolean reload, String word) {

        AsyncTask<String, Void, String> task = new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (getListener() != null) {
                    getListener().onQueueChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                // Parsing runs before onQueueChanged(false), so the listener receives the list
                // while its processing flag is still true.
                parseMembers(s, listType, reload);

                if (getListener() != null) {
                    getListener().onQueueChanged(false);
                }
            }
        };

        if (status != null && status.length() > 0) {
            if (status.contentEquals(context.getResources().getString(StringIds.statusComplete))) {
                status = "complete";
            } else if (status.contentEquals("Deleted")) {
                status = "inactive";
            } else {
                status = status.toLowerCase();
            }
        } else {
            status = "Live";
        }

        String url = new ApiUrl(ApiEndpoint.members, "members", AppUtils.displayName).buildUrl();
        String params = new ApiParams(ApiEndpoint.members).buildBody(contextId, status.toLowerCase(), filter.toLowerCase(), word);

        // The URL is the first argument and the request body the second. Both are built after the
        // status mapping above.
        task.execute(url, params);
    }

    /**
     * Unlike loadMembers, the status and mode are passed through without any mapping or
     * lower-casing.
     */
    public synchronized void loadGroupMembers(final Context context, String contextId, String status, String mode, final boolean reload) {

        AsyncTask<String, Void, String> task = new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (getListener() != null) {
                    getListener().onQueueChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                parseGroupMembers(s, reload, mode);

                if (getListener() != null) {
                    getListener().onQueueChanged(false);
                }
            }
        };

        String url = new ApiUrl(ApiEndpoint.groupmembers, "groupmembers", AppUtils.displayName).buildUrl();
        String params = new ApiParams(ApiEndpoint.groupmembers).buildBody(contextId, status, mode);

        task.execute(url, params);
    }


    public synchronized void addGroupMember(final String meeting, final String sender, final String group) {
        AsyncTask<String, Void, String> task = new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (getListener() != null) {
                    getListener().onQueueChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                parseNewMemberResult(meeting, sender, group, s);

                if (getListener() != null) {
                    getListener().onQueueChanged(false);
                }
            }
        };

        // The request body is built from meeting, sender and group in that order.
        String url = new ApiUrl(ApiEndpoint.newgroupmember, "newgroupmember", AppUtils.displayName).buildUrl();
        String params = new ApiParams(ApiEndpoint.newgroupmember).buildBody(meeting, sender, group);

        task.execute(url, params);
    }

    public void setListener(MemberListener listener) {
        this.listener = listener;
    }

    public MemberListener getListener() {
        return listener;
    }

    /**
     * Forwards straight to onMemberEvent, with the arguments in the order received.
     */
    public void notifyRequestQueued(String meeting, String message, String alert, String type, String category, String data) {
        if (getListener() != null) {
            getListener().onMemberEvent(meeting, message, alert, type, category, data);
        }
    }

    /**
     * Every callback from the request paths arrives from AsyncTask's onPostExecute or
     * onPreExecute, which run on the main thread.
     */
    public interface MemberListener {
        void onMembersLoaded(ArrayList<Member> list, String listType, boolean reload);

        void onGroupMembersLoaded(ArrayList<Member> list, boolean reload, String mode);

        void onQueueChanged(boolean processing);

        void onFailure();

        void onNewMemberResult(boolean success);

        void onMemberEvent(String meeting, String message, String alert, String type, String category, String data);
    }
}
