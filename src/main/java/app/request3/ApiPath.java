/*
 * Builds a request URL by appending a segment named after the TaskAction, followed by the id, to a
 * base URL. The base is copied from Utils.baseUrl when the object is built, so Utils.baseUrl must
 * be set before construction. Later changes to Utils.baseUrl do not reach an existing instance.
 */
package app.request3;

import app.util3.Utils;

public class ApiPath {
    TaskAction action;
    public String baseUrl = Utils.baseUrl;
    public String id = "";

    public ApiPath(String item, TaskAction action) {
        id = item;
        this.action = action;
    }

    /**
     * Example: base "B", action time and id "42" give "B/time/42". The result is also stored back
     * into the baseUrl field before it is returned.
     */
    public String buildPath() {
        switch (action) {
            case times:
                baseUrl += "/times/" + id;
                break;
            case time:
                baseUrl += "/time/" + id;
                break;
            case approvetask:
                baseUrl += "/approvetask/" + id;
                break;
            case drafttask:
                baseUrl += "/drafttask/" + id;
                break;
            case completetask:
                baseUrl += "/completetask/" + id;
                break;
            case deletetask:
                baseUrl += "/deletetask/" + id;
                break;
            case timeaccounts:
                baseUrl += "/timeaccounts/" + id;
                break;
            default:
                break;
        }
        return baseUrl;
    }
}
