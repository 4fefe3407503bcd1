/*
 * Loads member requests from the server, sends an action on a single request, and reports the
 * results to an attached MemberRequestView. Each public call runs an ApiRequestTask whose
 * onPreExecute and onPostExecute bracket the request with onQueueChanged(true) and
 * onQueueChanged(false). The reply string goes to a synchronized handler that parses it as JSON. A
 * null reply counts as failure and calls showError. The view may be null, and every callback
 * checks for that first.
 */
package com.synetra.community.listing;

import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberRequestPresenter {
    public interface MemberRequestView {
        void showRequests(ArrayList<Item> items, boolean append);
        void onQueueChanged(boolean queued);
        void showError();
        void onRequestUpdated(boolean success, Item item);
        void showEvent(String msg, String company, String title, String data, String position, String event);
    }
    /**
     * Set through setView; while it is null, replies are still parsed but their results go
     * nowhere.
     */
    private MemberRequestView view;

    /**
     * A reply counts as success only when status is "1" and its list field equals the item's date,
     * which serves as its key. Then the item takes datastatus as its status, the view gets
     * onRequestUpdated(true), and an event is raised with the request id as its data. Any other
     * parsed reply gives onRequestUpdated(false); invalid JSON is only printed, with no view call.
     */
    private synchronized void handleProcessResponse(String item, final Item response, final String action, final String result) {
        try {
            if (result != null) {
                String status="0";
                JSONObject json=new JSONObject(result);
                status = json.optString("status");
                if (status.contentEquals("1")) {
                    String date = json.optString("list");
                    String dataStatus = json.optString("datastatus");
                    if (response.getDate().contentEquals(date)) {
                        response.setStatus(dataStatus);
                        if (getView() != null) {
                            getView().onRequestUpdated(true, response);
                        }
                        sendEvent("","","New Community Member",item,"Everyone","memberevent");
                    } else {
                        if (getView() != null) {
                            getView().onRequestUpdated(false, response);
                        }
                    }
                }
                else {
                    if (getView() != null) {
                        getView().onRequestUpdated(false, response);
                    }
                }
            }
            else
            {
                if(getView()!=null)
                    getView().showError();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds one Item per object in the list array and skips entries that are not objects. A
     * status other than "1" still calls showRequests, with an empty list.
     */
    private synchronized void handleListResponse(final String s, final boolean append) {
        try {
            if (s != null) {
                String success="0";
                JSONObject json=new JSONObject(s);
                success = json.optString("status");
                final ArrayList<Item> list = new ArrayList<Item>();
                if (success.contentEquals("1")) {
                    JSONArray array = json.optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject data = array.optJSONObject(i);
                            if (data != null) {
                                Item entry = new Item();
                                // The server id becomes the item's date field, which the fragment
                                // uses as its row key, and the server date becomes the subtitle.
                                entry.setDate(data.optString("id"));
                                entry.setTitle(data.optString("name"));
                                entry.setSubtitle(data.optString("date"));
                                entry.setStatus(data.optString("datastatus"));
                                // The reference is built from AppUtils.timestamp() and the array
                                // index i.
                                entry.setReference(AppUtils.timestamp() + i);
                                entry.setId(MessageStatus.sent.getCode());
                                list.add(entry);
                            }
                        }
                    }
                }
                if (getView() != null) {
                    getView().showRequests(list, append);
                }
            }
            else
            {
                if(getView()!=null)
                    getView().showError();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void processRequest(String requestId, Item item, String action) {
        final String requestCode = "processnewmemberrequest";
        ApiRequestTask taskApprove = new ApiRequestTask() {
            @Override
            protected void onPostExecute(String s) {
                handleProcessResponse(requestId, item, action, s);
                if (MemberRequestPresenter.this.getView() != null) {
                    MemberRequestPresenter.this.getView().onQueueChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (MemberRequestPresenter.this.getView() != null)
                    MemberRequestPresenter.this.getView().onQueueChanged(true);
            }
        };
        // The body carries the request id, the item's date key and the action string.
        taskApprove.execute(new ApiUrl(ApiEndpoint.processnewmemberrequest, requestCode, AppUtils.displayName).buildUrl(), new ApiParams(ApiEndpoint.processnewmemberrequest).buildBody(requestId, item.getDate(), action
                ));

    }

    public synchronized void loadRequests(String query, String status, final boolean append,String tabindex) {
        String requestCode = "newmemberrequests";
        ApiRequestTask taskList =new ApiRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                handleListResponse(result, append);
                if (MemberRequestPresenter.this.getView() != null) {
                    MemberRequestPresenter.this.getView().onQueueChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (MemberRequestPresenter.this.getView() != null)
                    MemberRequestPresenter.this.getView().onQueueChanged(true);
            }
        };

        // Maps tab names to server values: "Completed" becomes "complete", "Deleted" becomes
        // "inactive", and others are lower-cased. A null or empty status sends "Live" as it is,
        // without lower-casing.
        String status1="Live";
        if(status!=null && status.length()>0){
            if(status.contentEquals("Completed"))
                status1="complete";
            else
            if(status.contentEquals("Deleted"))
                status1="inactive";
            else
                status1 = status.toLowerCase();
        }
        taskList.execute(new ApiUrl(ApiEndpoint.newmemberrequests, requestCode,AppUtils.displayName).buildUrl(), new ApiParams(ApiEndpoint.newmemberrequests).buildBody(query,status1,tabindex));
    }
    public MemberRequestView getView() {
        return view;
    }

    public void sendEvent(String msg, String company, String title, String data, String position, String event) {
        if(getView()!=null)
            getView().showEvent(msg,company,title,data,position,event);
    }
    public void setView(MemberRequestView view) {
        this.view = view;
    }
}
