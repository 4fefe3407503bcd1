/*
 * Builds an endpoint URL by appending the endpoint's path segment and the item id to a base string
 * from LibraryUtils.
 */
package app.schedule.request;

import com.pelvitec.schedule.library.LibraryUtils;

public class EndpointUrl {
    /**
     * build appends to this field itself, so a second call on one instance adds the path again.
     */
    public String url = LibraryUtils.defaultDescription;
    public String itemId = "";

    Endpoint endpoint;

    public EndpointUrl(String param, Endpoint out) {
        itemId = param;
        endpoint = out;
    }

    /**
     * Item id 7 with activity yields the base followed by /activity/7, and every endpoint has a
     * case.
     */
    public String build() {
        switch (endpoint) {
            case schedule:
                url += "/schedule/" + itemId;
                break;
            case activity:
                url += "/activity/" + itemId;
                break;
            case deleteactivity:
                url += "/deleteactivity/" + itemId;
                break;
            case completeactivity:
                url += "/completeactivity/" + itemId;
                break;
            case cancelactivity:
                url += "/cancelactivity/" + itemId;
                break;
            case approveactivity:
                url += "/approveactivity/" + itemId;
                break;
            case draftactivity:
                url += "/draftactivity/" + itemId;
                break;
        }

        return url;
    }
}
