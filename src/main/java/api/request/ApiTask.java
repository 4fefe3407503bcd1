package api.request;

import app.meeting.net.PostRequestTask;

/**
 * Posts the query given second to the URL given first and yields the JSON reply, or null: the
 * same work as PostRequestTask, under the name the account screens use.
 */
public class ApiTask extends PostRequestTask {

    public ApiTask() {
        super(60000);
    }
}
