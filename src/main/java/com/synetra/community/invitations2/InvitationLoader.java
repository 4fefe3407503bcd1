/*
 * Loads a member's invitations from the API and queues invitation deletions. fetchInvitations maps
 * the UI category to a request value and starts an ApiRequestTask. When the request completes,
 * parseResponse turns the JSON into InvitationItem objects and hands them to the LoadListener,
 * with onQueueChanged true before the request and false after it. deleteInvitations wraps each
 * item in a Submission carrying the parameters from buildItemParams and places it on an
 * UploadQueue instead of calling the API directly. The listener is read at callback time, so
 * replacing it mid-request redirects the results.
 */
package com.synetra.community.invitations2;

import android.os.AsyncTask;

import app.file.UploadQueue;
import app.model3.Submission;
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

public class InvitationLoader {

    private LoadListener
            listener;


    public LoadListener getListener() {
        return listener;
    }


    public void setListener(LoadListener listener) {
        this.listener = listener;
    }


    public interface

    LoadListener {

        void onQueueChanged(
                boolean toggle
        );

        /**
         * replace carries the mention flag given to fetchInvitations, unchanged.
         */
        void onInvitationsLoaded(
                ArrayList<InvitationItem> invitations,
                boolean replace
        );


        /**
         * Called only for a null response body; a non-success status still reports an empty list
         * through onInvitationsLoaded.
         */
        void onFailure();
    }


    /**
     * synchronized covers only building and starting the task; execute returns at once and the
     * response is handled later in onPostExecute.
     */
    public synchronized void fetchInvitations(
            String query,
            String category,
            boolean mention,
            String invitationMessageKey
    ) {

        AsyncTask<String, Void, String> clientTask =
                new ApiRequestTask() {


                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        if (listener != null) {

                            listener.onQueueChanged(true);
                        }
                    }


                    @Override
                    protected void onPostExecute(
                            String responseContent
                    ) {

                        // Parsing runs before the busy flag is cleared, so the listener gets the
                        // new items before onQueueChanged(false).
                        parseResponse(
                                responseContent,
                                mention
                        );

                        if (listener != null) {

                            listener.onQueueChanged(false);
                        }
                    }
                };

        // Completed becomes complete, Deleted becomes inactive, any other non-empty value is
        // lower-cased (Pending becomes pending), and null or empty falls back to Live, which is
        // sent as written.
        if (category != null && category.length() > 0) {

            if (category.contentEquals(
                    "Completed")) {

                category = "complete";


            } else if (category.contentEquals(
                    "Deleted")) {

                category = "inactive";

            } else {

                category = category.toLowerCase();
            }

        } else {

            category =
                    "Live";
        }


        ApiEndpoint endpoint =
                ApiEndpoint.memberinvitations;

        // The task receives two strings: the built request URL and a body carrying query, category
        // and message key.
        clientTask.execute(
                new ApiUrl(

                        endpoint,
                        "memberinvitations",
                        AppUtils.displayName

                ).buildUrl(),

                new ApiParams(endpoint).buildBody(
                        query,
                        category,
                        invitationMessageKey
                )
        );
    }


    /**
     * Only the operation delete maps to an endpoint; any other operation, or a null queue, returns
     * without queuing anything. Each item becomes one Submission, so three items enqueue three.
     */
    public void deleteInvitations(
            UploadQueue queue,
            String operation,
            ArrayList<InvitationItem> items,
            String key
    ) {

        try {

            String endpoint = null;

            if (operation.contentEquals(
                    "delete")) {

                endpoint =
                        "deleteinvitation";
            }

            if (endpoint == null) return;

            if (queue == null) return;


            for (InvitationItem item : items) {

                Submission submission =
                        new Submission();

                submission.setUrl(
                        "memberinvitation"
                );

                // Each submission starts as not yet successful, with zero attempts.
                submission.setSuccess(false);
                submission.setSession("");

                submission.setName(
                        item.getKey()
                );

                // The item's detail value is stored as content type and also sent as verify by
                // buildItemParams.
                submission.setContentType(
                        item.getDetail()
                );

                submission.setResponse(endpoint);
                submission.setDescription(operation);
                submission.setLabel("queue");
                submission.setAttempts(0);


                submission.setParams(
                        buildItemParams(
                                item,
                                key
                        )
                );

                queue.enqueue(submission);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    /**
     * Parameters for one item: ref is the shared key, item is the invitation id and verify is its
     * detail value; a null item gives an empty map.
     */
    private HashMap<String, String> buildItemParams(
            InvitationItem item,
            String key
    ) {

        HashMap<String, String> params =
                new HashMap<String, String>();

        if (item != null) {

            params.put(
                    "ref",
                    key
            );

            params.put(
                    "item",
                    item.getKey()
            );

            params.put(
                    "verify",
                    item.getDetail()
            );
        }

        return params;
    }


    /**
     * A null body triggers onFailure. Otherwise status 1 yields one item per JSON object in list,
     * while any other status or a missing list yields an empty list. Malformed JSON throws, is
     * logged, and no callback fires.
     */
    private synchronized void parseResponse(
            String responseContent,
            boolean mention
    ) {

        try {

            if (responseContent != null) {

                JSONObject root =
                        new JSONObject(
                                responseContent
                        );


                String status = root.optString("status");

                ArrayList<InvitationItem> invitations =
                        new ArrayList<InvitationItem>();


                if (status.contentEquals("1")) {

                    JSONArray jsonArray =
                            root.optJSONArray("list");

                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject messageObject =
                                    jsonArray.optJSONObject(i);

                            if (messageObject != null) {

                                InvitationItem invitationItem =
                                        new InvitationItem();

                                // optString gives an empty string for a missing key, so absent
                                // fields become empty rather than null.
                                invitationItem.setKey(
                                        messageObject.optString("id")
                                );

                                invitationItem.setTitle(
                                        messageObject.optString("name")
                                );

                                invitationItem.setNote(
                                        messageObject.optString("date")
                                );

                                // The status value is stored in the image URL field;
                                // InvitationListController reads it from there as the item's
                                // status.
                                invitationItem.setImageUrl(
                                        messageObject.optString("datastatus")
                                );

                                // Adding index i gives items parsed from one response distinct
                                // detail values.
                                invitationItem.setDetail(
                                        AppUtils.timestamp() + i
                                );

                                // Every parsed item starts with the sent status code.
                                invitationItem.setPlaceholder(
                                        MessageStatus.sent.getCode()
                                );

                                invitations.add(
                                        invitationItem
                                );
                            }
                        }
                    }
                }


                if (getListener() != null) {

                    getListener().onInvitationsLoaded(
                            invitations,
                            mention
                    );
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
}
