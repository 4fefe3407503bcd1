/*
 * Holds one process-wide upload queue client, created by init and then used for registering a
 * listener. Until init succeeds, client stays null and setListener does nothing.
 */
package app.session;

import android.content.Context;

import app.file.UploadQueue;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    /**
     * Public and mutable; it is null until init runs, and it stays null if the constructor throws.
     */
    public UploadQueue client;


    private SessionManager() {
    }


    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setListener(UploadQueue.QueueListener listener) {
        try {
            if (client != null) {
                client.setListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setActive is called before the queue is built, and the URL and key are set again after
     * client.init. Any exception is printed, not thrown.
     */
    public void init(Context context, String channelId, String channelName, String serverUrl, String serverKey, int debugLevel) {
        try {
            UploadQueue.setActive(debugLevel);
            this.client = new UploadQueue(context, channelName);
            client.init(context, null, channelName, channelId, serverUrl, serverKey);
            client.setServerUrl(serverUrl);
            client.setServerKey(serverKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
