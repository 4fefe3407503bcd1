/*
 * POST task that, when the reply reports success, archives the given items on a background thread.
 * In notify or both mode it also pushes the items to the chat view under the community and topic
 * ids. The chat listener's loading indicator is switched on before the request and off as soon as
 * any reply, including null, arrives.
 */
package app.chat.feed;

import android.os.AsyncTask;

import app.api3.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class JsonTask extends JsonPostTask {
    final ArrayList items;
    final String communityId;
    final String topicId;
    final ChatManager chatManager;

    JsonTask(ChatManager chatManager, ArrayList items, String communityId, String topicId) {
        this.chatManager = chatManager;
        this.items = items;
        this.communityId = communityId;
        this.topicId = topicId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (chatManager.getChatListener() != null)
            chatManager.getChatListener().setLoading(true);
    }

    @Override
    protected void onPostExecute(String data) {
        if (chatManager.getChatListener() != null)
            chatManager.getChatListener().setLoading(false);
        try {
            if (data != null) {
                JSONObject json = new JSONObject(data);
                String status = json.optString("status");
                // Only a reply whose status field is the string "1" counts as success; a missing
                // field or any other value fails this check, and nothing further happens.
                if (status.contentEquals("1")) {
                    AsyncTask.execute(new RefreshRunnable(this));
                    // The view update runs right after the archive job is queued, so it does not
                    // wait for archiving to finish.
                    if ((chatManager.isNotifyMode() || chatManager.isBothMode()) && chatManager.getChatView() != null)
                        chatManager.getChatView().onItemsLoaded(communityId, topicId, items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
