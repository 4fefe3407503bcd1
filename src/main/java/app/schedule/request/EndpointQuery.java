/*
 * Turns positional string parameters into a query string whose layout depends on the endpoint
 * chosen at construction.
 */
package app.schedule.request;

public class EndpointQuery {
    /**
     * Every buildQuery call overwrites this because each endpoint has a case, so it keeps the last
     * result.
     */
    String query = "";
    Endpoint endpoint;

    public EndpointQuery(Endpoint in) {
        this.endpoint = in;
    }

    /**
     * Parameters are inserted as given, by position: schedule needs five, activity one and the
     * rest four, and too few throws ArrayIndexOutOfBoundsException.
     */
    public String buildQuery(String... params) {
        switch (this.endpoint) {
            case schedule:
                query = "my=" + params[0] + "&ref=" + params[1] + "&type=" + params[2] + "&group=" + params[3] + "&status=" + params[4];
                break;
            case activity:
                query = "ref=" + params[0];
                break;
            // The five endpoints from here on share one layout, so 1, 2, 3, 4 gives
            // ref=1&item=2&type=3&verify=4.
            case completeactivity:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
            case deleteactivity:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
            case cancelactivity:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
            case approveactivity:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
            case draftactivity:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
        }

        return query;
    }
}
