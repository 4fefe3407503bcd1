/*
 * Builds a request URL by appending a type-specific path segment and the resource id to a base
 * taken from AppUtils.draftText. The request type given at construction picks the segment.
 */
package app.request2;

import app.util2.AppUtils;

public class PathBuilder {


    public String baseUrl= AppUtils.draftText;
    public String resourceId ="";

    RequestType requestType;

    public PathBuilder(String resourceId, RequestType requestType) {
        this.resourceId = resourceId;
        this.requestType = requestType;

    }

    /**
     * Appends to the baseUrl field itself and returns it; with type note and id "5" the result is
     * the base followed by "/note/5". A null requestType makes the switch throw
     * NullPointerException.
     */
    public String buildPath() {

        switch (requestType) {
            case note:  baseUrl += ("/note/" + resourceId);
            break;
            case notes: baseUrl += ("/notes/" + resourceId);
            break;
            case approvenote: baseUrl += ("/approvenote/" + resourceId);
            break;
            case draftnote: baseUrl += ("/draftnote/" + resourceId);
            break;
            case completenote: baseUrl += ("/completenote/" + resourceId);
            break;
            case deletenote: baseUrl += ("/deletenote/" + resourceId);
            break;
            default:
                break;

        }
        return baseUrl;
    }
}
