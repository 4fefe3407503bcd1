/*
 * Builds a request URL by appending "/<kind>/<reference>" to a base taken from FileUtils.lastPath
 * when the object is created. The kind name is used literally as the path segment, and the
 * reference is added without encoding.
 */
package app.request;

import app.util.FileUtils;

public class FileEndpoint {
    /**
     * Read once per instance at construction, so later changes to FileUtils.lastPath do not affect
     * existing endpoints.
     */
    public String baseUrl = FileUtils.lastPath;
    public String reference = "";
    RequestKind kind;

    public FileEndpoint(String reference, RequestKind kind) {
        this.reference = reference;
        this.kind = kind;
    }

    /**
     * Appends to the stored baseUrl, so call it once per instance: base "B", kind file and
     * reference "7" give "B/file/7", and a second call gives "B/file/7/file/7". kind must not be
     * null, or the switch throws.
     */
    public String buildUrl() {
        switch (kind) {
            case files:
                baseUrl = baseUrl + "/files/" + reference;
                break;
            case file:
                baseUrl = baseUrl + "/file/" + reference;
                break;
            case deletefile:
                baseUrl = baseUrl + "/deletefile/" + reference;
                break;
            case completefile:
                baseUrl = baseUrl + "/completefile/" + reference;
                break;
            case approvefile:
                baseUrl = baseUrl + "/approvefile/" + reference;
                break;
            case draftfile:
                baseUrl = baseUrl + "/draftfile/" + reference;
                break;
            case renamefile:
                baseUrl = baseUrl + "/renamefile/" + reference;
                break;
            default:
                break;
        }
        return baseUrl;
    }


}
