/*
 * Turns time-account actions into queued upload submissions and pending local items, and fetches
 * the account list from the server. fetchTimeAccounts runs an ApiRequestTask, and
 * handleListResponse parses its result into TimeAccount objects for the listener. A save goes from
 * queueSaveAccount to addPendingAccount, which builds a pending account and passes it to
 * onItemQueued. queueSingleRequest and queueBatchAction build Submission objects and put them on a
 * supplied UploadQueue. All results go out through the one SyncListener, and every callback is
 * skipped while no listener is set.
 */
package com.synetra.community.time.sync;

import android.content.Context;

import app.file.UploadQueue;
import app.model3.Submission;

import com.synetra.community.StringIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeAccountSync
{
    /**
     * Callbacks to the owner for list results, a failed load, a newly pending item, and the start
     * and end of a fetch when progress is requested.
     */
    public interface SyncListener
    {
        void onListLoaded(ArrayList<TimeAccount> items, String tag, boolean showSnackbar);

        void onLoadFailed();

        void onItemQueued(String url, TimeAccount item, int position);

        void onQueueChanged(boolean running);
    }

    private SyncListener listener;

    /**
     * Parameters for batch actions: ref, the item id and verify. A null item gives an empty map.
     */
    private HashMap<String, String> buildBaseParams(TimeAccount item, String token)
    {
        HashMap<String, String> params = new HashMap<>();
        if (item != null)
        {
            params.put("ref", token);
            params.put("item", item.getId());
            params.put("verify", item.getVerify());
        }
        return params;
    }

    /**
     * An add sends ref without an item id, and an edit sends ref plus the id; both then add name,
     * description, group and verify. Any other action code gives an empty map, and so does a null
     * item.
     */
    private HashMap<String, String> buildEditParams(TimeAccount item, String token)
    {
        HashMap<String, String> params = new HashMap<>();
        if (item != null)
        {
            if (item.getAction() == ItemAction.add.getCode())
            {
                params.put("ref", token);
            }
            else if (item.getAction() == ItemAction.edit.getCode())
            {
                params.put("ref", token);
                params.put("item", item.getId());
            }
            else
            {
                return params;
            }
            params.put("name", item.getName());
            params.put("description", item.getDescription());
            params.put("group", item.getType());
            params.put("verify", item.getVerify());
        }
        return params;
    }

    /**
     * Maps the action code to the description stored on a submission. Codes other than add and
     * edit give an empty string.
     */
    private String operationName(int action)
    {
        if (action == ItemAction.add.getCode())
        {
            return "add";
        }
        else if (action == ItemAction.edit.getCode())
        {
            return "edit";
        }
        return "";
    }

    /**
     * Synchronized on this instance, like fetchTimeAccounts. A null result calls onLoadFailed,
     * while a JSON parse error is caught and calls no callback at all.
     */
    private synchronized void handleListResponse(String result, String tag, boolean showSnackbar)
    {
        try
        {
            if (result != null)
            {
                JSONObject object = new JSONObject(result);
                String status = object.optString("status");
                ArrayList<TimeAccount> items = new ArrayList<>();
                // Any status other than "1", or a missing list, still sends an empty list to
                // onListLoaded rather than a failure.
                if (status.contentEquals("1"))
                {
                    JSONArray array = object.optJSONArray("list");
                    if (array != null)
                    {
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject iObject = array.optJSONObject(i);
                            if (iObject != null)
                            {
                                TimeAccount account = new TimeAccount();
                                account.setId(iObject.optString("id"));
                                account.setName(iObject.optString("name"));
                                account.setDescription(iObject.optString("description"));
                                account.setType(iObject.optString("group"));
                                account.setDate(iObject.optString("date"));
                                account.setCreated(iObject.optString("created"));
                                account.setUpdated(iObject.optString("updated"));
                                account.setOwner(iObject.optString("author"));
                                account.setStatus(iObject.optString("datastatus"));
                                // Verify comes from AppUtils.timestamp() and the loop index. Each
                                // parsed item is marked sent because it came from the server.
                                account.setVerify(AppUtils.timestamp() + i);
                                account.setStatusCode(MessageStatus.sent.getCode());
                                items.add(account);
                            }
                        }
                    }
                }
                if (getListener() != null)
                {
                    getListener().onListLoaded(items, tag, showSnackbar);
                }
            }
            else
            {
                if (getListener() != null)
                {
                    getListener().onLoadFailed();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void queueSaveAccount(String dataUrl, String id, String name, String description, String group, String author,
                                 int operation, long timestamp, String verify, String created, String updated, int position)
    {
        try
        {
            // Anything other than an edit is sent as a new account
            String url = "newtimeaccount";
            // Only the edit code selects the edit endpoint. The add code or any other value keeps
            // "newtimeaccount"; for example, an unknown code of 9 still posts as a new account.
            if (operation != ItemAction.add.getCode() && operation == ItemAction.edit.getCode())
            {
                url = "edittimeaccount";
            }

            // The account is always marked "Active". No network call happens here; the listener
            // decides what to do with the pending item.
            addPendingAccount(dataUrl, url, id, name, description, group, author, operation, timestamp, verify, created, updated, position, "Active");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when queue is null. A null account throws inside the try and is only logged.
     */
    public void queueSingleRequest(UploadQueue queue, String session, TimeAccount account, String url)
    {
        try
        {
            if (queue != null)
            {
                Submission submission = new Submission();
                submission.setUrl("timeaccount");
                submission.setSuccess(false);
                submission.setSession("");
                // The name field carries the account id and the content type field carries its
                // verify value.
                submission.setName(account.getId());
                submission.setContentType(account.getVerify());
                submission.setResponse(session);
                submission.setDescription(operationName(account.getAction()));
                submission.setLabel("queue");
                submission.setAttempts(0);
                // The url argument goes into the params as ref. The params come from
                // buildEditParams, so an action that is neither add nor edit queues a submission
                // with empty params.
                submission.setParams(buildEditParams(account, url));
                queue.enqueue(submission);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void queueBatchAction(UploadQueue queue, String action, ArrayList<TimeAccount> items, String url)
    {
        try
        {
            String serviceAction = null;
            // An unknown action leaves serviceAction null, so nothing is queued. For example,
            // "approve" maps to "approvetimeaccount".
            switch (action)
            {
                case "draft":
                    serviceAction = "drafttimeaccount";
                    break;
                case "approve":
                    serviceAction = "approvetimeaccount";
                    break;
                case "complete":
                    serviceAction = "completetimeaccount";
                    break;
                case "delete":
                    serviceAction = "deletetimeaccount";
                    break;
                default:
                    break;
            }
            if (serviceAction != null && queue != null)
            {
                // Queues one submission per item, each with base params in which the url argument
                // becomes ref.
                for (TimeAccount item : items)
                {
                    Submission submission = new Submission();
                    submission.setUrl(serviceAction);
                    submission.setSuccess(false);
                    submission.setSession("");
                    submission.setName(item.getId());
                    submission.setContentType(item.getVerify());
                    // Batch submissions post to the service action, also kept in the response field,
                    // while queueSingleRequest keeps the session there.
                    submission.setResponse(serviceAction);
                    submission.setDescription(action);
                    submission.setLabel("queue");
                    submission.setAttempts(0);
                    submission.setParams(buildBaseParams(item, url));
                    queue.enqueue(submission);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the account in pending state from the given fields, with the date set to the
     * timestamp as a decimal string, so 1700 becomes "1700".
     */
    public void addPendingAccount(String dataUrl, String apiUrl, String id, String name, String description, String group, String author,
                                  int operation, long timestamp, String verify, String created, String updated, int position, String status)
    {
        try
        {
            TimeAccount account = new TimeAccount();
            account.setId(id);
            account.setName(name);
            account.setDescription(description);
            account.setType(group);
            account.setOperation(operation);
            account.setTimestamp(timestamp);
            account.setOwner(author);
            account.setCreated(created);
            account.setUpdated(updated);
            account.setStatusCode(MessageStatus.pending.getCode());
            account.setVerify(verify);
            account.setStatus(status);
            account.setDate(String.valueOf(timestamp));
            if (getListener() != null)
            {
                getListener().onItemQueued(apiUrl, account, position);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When showProgress is set, the task's onPreExecute and onPostExecute surround the fetch with
     * onQueueChanged(true) and onQueueChanged(false). The parsed list arrives through
     * handleListResponse before the stop signal.
     */
    public synchronized void fetchTimeAccounts(Context context, String session, String fetchType, String timezone, String tag,
                                               boolean showSnackbar, boolean showProgress, String token)
    {
        ApiRequestTask request = new ApiRequestTask()
        {
            @Override
            protected void onPostExecute(String result)
            {
                TimeAccountSync.this.handleListResponse(result, tag, showSnackbar);
                if (TimeAccountSync.this.getListener() != null && showProgress)
                {
                    TimeAccountSync.this.getListener().onQueueChanged(false);
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                if (TimeAccountSync.this.getListener() != null && showProgress)
                {
                    TimeAccountSync.this.getListener().onQueueChanged(true);
                }
            }
        };
        String fetch = "Live";
        // A null or empty fetchType sends "Live". A match with the completed string sends
        // "complete", "Deleted" sends "inactive", and anything else is lower-cased, so "Draft"
        // sends "draft". The matches are case-sensitive.
        if (fetchType != null && fetchType.length() > 0)
        {
            if (fetchType.contentEquals(context.getResources().getString(StringIds.completed)))
            {
                fetch = "complete";
            }
            else if (fetchType.contentEquals("Deleted"))
            {
                fetch = "inactive";
            }
            else
            {
                fetch = fetchType.toLowerCase();
            }
        }
        ApiEndpoint timeaccounts = ApiEndpoint.timeaccounts;
        // The request body is built from the session, the mapped fetch value, the timezone and the
        // token; the URL is built for the timeaccounts endpoint.
        request.execute(new ApiUrl(timeaccounts, "timeaccounts", AppUtils.displayName).buildUrl(),
                        new ApiParams(timeaccounts).buildBody(session, fetch, timezone, token));
    }

    public SyncListener getListener()
    {
        return listener;
    }

    /**
     * The listener may be set to null, since each callback site checks for null before calling.
     */
    public void setListener(SyncListener listener)
    {
        this.listener = listener;
    }
}
