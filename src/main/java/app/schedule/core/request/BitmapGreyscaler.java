package app.schedule.core.request;

import app.meeting.net.PostRequestTask;

/**
 * The schedule's request task: execute(url, query) posts the query to the url off the main thread
 * and hands the JSON answer, or null, to onPostExecute.
 */
public class BitmapGreyscaler extends PostRequestTask {

    public BitmapGreyscaler() {
        super(30000);
    }
}
