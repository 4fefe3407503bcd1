/*
 * Bridges group screens and the network. fetchGroups posts a filtered query and turns the JSON
 * reply into GroupData objects for the listener. createGroup and addPendingGroup build a locally
 * pending GroupData and hand it to the listener to save. submitGroup and submitGroupActions turn
 * groups into Submission records and place them on an UploadQueue for later sending. Results go
 * only through the single GroupListener, and when no listener is set they are dropped.
 */
package com.synetra.community.groups.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.synetra.community.StringIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.groups.GroupData;
import com.synetra.community.util.AppUtils;

import app.file.UploadQueue;
import app.model3.Submission;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRequester {

    /**
     * Single receiver for every callback. Each use checks it for null, so results are discarded
     * while it is unset.
     */
    private GroupListener listener;

    /**
     * Parameters for the per-item actions: ref gets verifiable_id, and item and verify come from
     * the group. A null item gives an empty map.
     */
    private HashMap<String, String> buildBasicParams(GroupData item, String verifiable_id) {
        HashMap<String, String> params = new HashMap<>();
        if (item != null) {
            params.put("ref", verifiable_id);
            params.put("item", item.getId());
            params.put("verify", item.getVerifyCode());
        }
        return params;
    }

    /**
     * Form fields for add or edit. An add sends ref without item, because the server has no id
     * yet; an edit also sends item. Any other operation code returns an empty map even for a
     * non-null item, so nothing is described for it.
     */
    private HashMap<String, String> buildFormParams(GroupData item, String verifiable_id) {
        HashMap<String, String> params = new HashMap<>();
        if (item != null) {
            if (item.getOperation() == ItemAction.add.getCode()) {
                // add
                params.put("ref", verifiable_id);
            } else if (item.getOperation() == ItemAction.edit.getCode()) {
                // edit
                params.put("ref", verifiable_id);
                params.put("item", item.getId());
            } else {
                return params;
            }
            params.put("name", item.getName());
            params.put("description", item.getDescription());
            params.put("type", item.getCategoryId());
            params.put("verify", item.getVerifyCode());
        }
        return params;
    }

    /**
     * Text label stored as the submission description. Codes other than add and edit give an empty
     * string.
     */
    private String actionName(int code) {
        if (code == ItemAction.add.getCode()) {
            return "add";
        } else if (code == ItemAction.edit.getCode()) {
            return "edit";
        }
        return "";
    }

    /**
     * Synchronized on this requester, so two replies arriving together are parsed one at a time. A
     * null json, which is ApiRequestTask's failure value, leads to onFailure. Any reply that
     * parses, even one with a status other than "1" or with no list, still calls onGroupsLoaded,
     * with an empty list.
     */
    private synchronized void parseGroupList(String json, String cacheItem, boolean erase) {
        try {
            if (json != null) {
                JSONObject obj = new JSONObject(json);
                String status = obj.optString("status");
                final ArrayList<GroupData> list = new ArrayList<>();
                // The server's success flag is compared as the string "1". The number 1 read
                // through optString also becomes "1", so either form works.
                if (status.contentEquals("1")) {
                    JSONArray results = obj.optJSONArray("list");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.optJSONObject(i);
                            if (item != null) {
                                GroupData data = new GroupData();
                                data.setId(item.optString("id"));
                                data.setName(item.optString("name"));
                                data.setDescription(item.optString("description"));
                                data.setCategoryId(item.optString("type"));
                                // JSON keys are stored into the setters in exactly the pairing
                                // shown: date goes to ownerId, updated to categoryKey, author to
                                // categoryName and datastatus to updatedDate. addPendingGroup
                                // fills the same fields for pending items, so changes must stay
                                // aligned in both places.
                                data.setOwnerId(item.optString("date"));
                                data.setCreatedDate(item.optString("created"));
                                data.setCategoryKey(item.optString("updated"));
                                data.setCategoryName(item.optString("author"));
                                data.setUpdatedDate(item.optString("datastatus"));
                                // Adds the row index to one timestamp read, so each group from the
                                // same reply gets a different verify code.
                                data.setVerifyCode(AppUtils.timestamp() + i);
                                // Rows from the server are marked sent, unlike addPendingGroup,
                                // which marks new items pending.
                                data.setPosition(MessageStatus.sent.getCode());
                                list.add(data);
                            }
                        }
                    }
                }

                if (getListener() != null) {
                    getListener().onGroupsLoaded(list, cacheItem, erase);
                }
            } else {
                if (getListener() != null) {
                    getListener().onFailure();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only records the group as pending through the listener, with dataStatus "Active". It does
     * not enqueue anything; uploading is left to a later submitGroup call.
     */
    public void createGroup(String authorName,
                             String itemId, String itemName,
                             String itemDescription, String itemCategoryId,
                             String itemCategoryKey, int operation,
                             long timestamp, String verifyCode,
                             String date, String updated, int position) {

        String response = "";
        // Any operation code other than add or edit is treated as a new group.
        if (operation == ItemAction.add.getCode()) {
            response = "newgroup";
        } else if (operation == ItemAction.edit.getCode()) {
            response = "editgroup";
        } else {
            response = "newgroup";
        }

        try {
            addPendingGroup(
                    authorName, response, itemId, itemName, itemDescription,
                    itemCategoryId, itemCategoryKey, operation, timestamp,
                    verifyCode, date, updated, position, "Active"
            );

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues one add or edit as a Submission. The group's id becomes the name, and its verify code
     * goes into contentType. A null queue does nothing. A null item makes the getters throw, which
     * the catch block only logs.
     */
    public void submitGroup(UploadQueue queue, String response, GroupData item, String itemId) {
        if (queue != null) {
            try {
                Submission submission = new Submission();

                submission.setUrl("group");
                submission.setSuccess(false);
                submission.setSession("");
                submission.setName(item.getId());
                submission.setContentType(item.getVerifyCode());
                submission.setResponse(response);
                submission.setDescription(actionName(item.getOperation()));
                submission.setLabel("queue");
                submission.setAttempts(0);
                submission.setParams(buildFormParams(item, itemId));

                queue.enqueue(submission);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps actionType through an int code to a response name. For example, "approve" becomes 1 and
     * then "approvegroup". An unknown actionType leaves response null, so nothing is queued. A
     * null actionType throws inside the switch and is caught.
     */
    public void submitGroupActions(UploadQueue queue,
                                    String actionType,
                                    ArrayList<GroupData> itemsList,
                                    String itemId) {

        String response = null;
        try {
            int action = -1;
            switch (actionType) {
                case "draft":
                    action = 0;
                    break;
                case "approve":
                    action = 1;
                    break;
                case "complete":
                    action = 2;
                    break;
                case "delete":
                    action = 3;
                    break;
                case "leave":
                    action = 4;
                    break;
            }

            switch (action) {
                case 0:
                    response = "draftgroup";
                    break;
                case 1:
                    response = "approvegroup";
                    break;
                case 2:
                    response = "completegroup";
                    break;
                case 3:
                    // used to delete group
                    response = "deletegroup";
                    break;
                case 4:
                    response = "leavegroup";
                    break;
            }

            if (response != null && queue != null) {
            // One submission per group, each with its own id and verify code. If an exception
            // stops the loop partway, the groups already enqueued stay in the queue.
            for (GroupData item : itemsList) {
                Submission submission = new Submission();

                submission.setUrl("group");
                submission.setSuccess(false);
                submission.setSession("");
                submission.setName(item.getId());
                submission.setContentType(item.getVerifyCode());
                submission.setResponse(response);
                submission.setDescription(actionType);
                submission.setLabel("queue");
                submission.setAttempts(0);
                submission.setParams(buildBasicParams(item, itemId));

                    queue.enqueue(submission);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the local copy of a group marked pending and passes it, with the caller's response
     * and position, to onGroupSaved. Saving is the listener's job.
     */
    public void addPendingGroup(
            String authorName, String response,
            String itemId, String itemName, String itemDescription,
            String itemCategoryId, String itemCategoryKey, int operation,
            long timestamp, String verifyCode, String date,
            String updated, int position, String dataStatus) {

        try {
            GroupData item = new GroupData();
            item.setId(itemId);
            item.setName(itemName);
            item.setDescription(itemDescription);
            item.setCategoryId(itemCategoryId);
            item.setOperation(operation);
            item.setTimestamp(timestamp);
            item.setCategoryName(authorName);
            item.setCreatedDate(date);
            item.setCategoryKey(updated);
            item.setPosition(MessageStatus.pending.getCode());
            item.setVerifyCode(verifyCode);
            item.setUpdatedDate(dataStatus);
            // ownerId is filled with the timestamp as text. For example, 1700 becomes "1700".
            item.setOwnerId(timestamp + "");

            // save group as pending
            if (getListener() != null) {
                getListener().onGroupSaved(response, item, position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the task, maps the status filter, then starts the request. Both callbacks run on the
     * main thread: onPreExecute before the request and onPostExecute after it. The synchronized
     * modifier covers only this setup, not the request itself.
     */
    public synchronized void fetchGroups(final Context context, final String query,
                             String status, String category,
                             final String cacheItem, final boolean erase,
                             final boolean showLoading, String person_id) {

        AsyncTask<String, Void, String> apiRequest = new ApiRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                // The result is parsed before the loading indicator is turned off. Listeners
                // therefore receive onGroupsLoaded or onFailure while loading is still reported as
                // running.
                parseGroupList(result, cacheItem, erase);
                if (getListener() != null) {
                    if (showLoading) getListener().onQueueChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (getListener() != null) {
                    if (showLoading)  getListener().onQueueChanged(true);
                }
            }
        };

        // Status filter mapping: empty or null becomes "Live", the completed label from resources
        // becomes "complete", and "Deleted" becomes "inactive". Anything else is lowercased, so
        // "Draft" becomes "draft". A non-empty status needs a non-null context to read the
        // resource string.
        String status_type = "Live";
        if (status != null && status.length() > 0) {
            if (status.contentEquals(context.getResources().getString(StringIds.completedStatus))) {
                status_type = "complete";
            } else if (status.contentEquals("Deleted")) {
                status_type = "inactive";
            } else {
                status_type = status.toLowerCase();
            }
        }

        // The URL becomes baseUrl/groups/displayName. The body takes the four values in the order
        // text, status, type, ref, so query, status_type, category and person_id must be passed in
        // that order.
        apiRequest.execute(
                new ApiUrl(
                        ApiEndpoint.groups, "groups", AppUtils.displayName
                ).buildUrl(),
                new ApiParams(
                        ApiEndpoint.groups
                ).buildBody(query, status_type, category, person_id)
        );
    }

    // Getters and setters
    public GroupListener getListener() {
        return listener;
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for loading state, a failed fetch, a locally saved group and a loaded list.
     * cacheItem and erase are passed through unchanged from fetchGroups.
     */
    public interface GroupListener {
        void onQueueChanged(boolean running);
        void onFailure();
        void onGroupSaved(String response, GroupData item, int position);
        void onGroupsLoaded(final ArrayList<GroupData> list, String cacheItem, boolean erase);
    }

}
