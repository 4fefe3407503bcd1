/*
 * Sends two POST requests for the user's community data, and each one reports its raw reply to the
 * CommunityLoader given to the constructor. executeCommunities runs on the shared thread pool and
 * turns on loading only when asked. Its reply goes back with the caller's result code, flag,
 * folders and token. executeArchive runs on AsyncTask's default executor and passes back only the
 * reply.
 */
package app.community.sync;

import android.os.AsyncTask;

import app.api3.ApiEndpoint;
import app.api3.ApiParams;
import app.api3.ApiUrlBuilder;
import app.api3.JsonPostTask;

import java.io.File;

/**
 * Runs the community list requests and hands the results to the loader.
 */

public class TaskLauncher {

    private CommunityLoader listener;

    public TaskLauncher(CommunityLoader listener) {
        this.listener = listener;
    }

    public synchronized void executeCommunities(final int resultCode, final boolean showLoading, final File videoDir, final File imagesDir, final File filesDir, final File docDir, String username, final String token) {
        new JsonPostTask() {
            @Override
            protected void onPostExecute(String value) {
                // Runs on the UI thread after the request, and the captured result code, flag,
                // folders and token travel back unchanged with the reply.
                listener.onSyncResult(resultCode, value, showLoading, videoDir, imagesDir, filesDir, docDir, token);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showLoading)
                    listener.setLoading(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new ApiUrlBuilder(ApiEndpoint.communities, "communities", username).buildUrl(),
                new ApiParams(ApiEndpoint.communities).buildQuery());

    }

    /**
     * The token goes into the request query here, while executeCommunities only hands it back to
     * the loader.
     */
    public synchronized void executeArchive(final String token, String userName) {
        new JsonPostTask() {
            @Override
            protected void onPostExecute(String value) {
                listener.onCommunitiesReceived(value);
            }
        }.execute(new ApiUrlBuilder(ApiEndpoint.archivecommunities, "archivecommunities", userName).buildUrl(),
                new ApiParams(ApiEndpoint.archivecommunities).buildQuery(token));
    }
}
