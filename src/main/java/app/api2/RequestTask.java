package app.api2;

import app.meeting.net.PostRequestTask;

/** Posts the body given second to the URL given first, with the given timeout in milliseconds. */
public class RequestTask extends PostRequestTask {

    public RequestTask(int timeout) {
        super(timeout);
    }
}
