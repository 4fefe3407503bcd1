/*
 * Sends one request for a community's people and groups and passes the response to a
 * FetchCallback. The URL is built from groupId and the query from the community title. Loading is
 * turned on before the request. On completion, every argument is forwarded unchanged except that
 * the two files swap places.
 */
package app.contacts.store;

import android.os.AsyncTask;

import app.api3.ApiEndpoint;
import app.api3.ApiParams;
import app.api3.ApiUrlBuilder;
import app.api3.JsonPostTask;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.util.ArrayList;

public class GroupFetcher {

    private FetchCallback listener;

    public GroupFetcher(FetchCallback callback) {

        listener = callback;
    }

    public void fetchMessages(final DialogueItem item, final boolean notifyUser, final ArrayList<FileEntry> rootMembers, final boolean keepLocalText, final boolean skipLoadText, final MenuNode callNode, final File cacheFile, final File outFile, String groupId) {

        JsonPostTask groupsTask = new JsonPostTask() {
            @Override
            protected void onPostExecute(String result) {
                // outFile goes in the cacheFile slot and cacheFile in the outFile slot. Because
                // ContactStore passed them the other way round, they line up again there.
                listener.fetchFromServer(result, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, item, outFile, cacheFile);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.setLoading(true);
            }
        };
        ApiEndpoint endPoint = ApiEndpoint.messagepeoplegroups;
        String communityUrl = new ApiUrlBuilder(endPoint, "messagepeoplegroups", groupId).buildUrl();
        String query = new ApiParams(endPoint).buildQuery(item.getTitle());
        // The task runs on the thread pool with the URL and the query as its two inputs.
        groupsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{communityUrl, query});
    }
}
