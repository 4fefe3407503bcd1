/*
 * Builds a request URL from a base URL, an Endpoint and two path values, ref and meetingId, all
 * set at construction. buildUrl picks one of three shapes by endpoint: base/ref/meetingId for
 * every endpoint except the device and meeting ones, base/ref for the three device endpoints, and
 * base plus the literal endpoint name with an optional /meetingId for the three meeting endpoints.
 * The built URL is also written back into the public baseUrl field, so each later call on the same
 * object starts from the previous result rather than the base given at construction.
 */
package app.meeting.net;

public class EndpointUrl {

    /**
     * Selects the URL shape in buildUrl and is never changed after construction.
     */
    private Endpoint endpoint;
    private String ref;
    /**
     * Used as the last path segment in most shapes, ignored by the device endpoints, and optional
     * for the meeting endpoints, where an empty string drops the segment.
     */
    private String meetingId;
    /**
     * Public and overwritten by buildUrl, so after a call it holds the built URL, not the base
     * passed in.
     */
    public String baseUrl;

    public EndpointUrl(Endpoint endpoint, String ref, String meetingId, String baseUrl) {
        this.endpoint = endpoint;
        this.ref = ref;
        this.meetingId = meetingId;
        this.baseUrl = baseUrl;
    }

    /**
     * Returns the URL and stores it in baseUrl. A null ref or meetingId is appended as the text
     * null in the slash-joined shapes, but a null meetingId throws NullPointerException in the
     * meeting shapes because length() is called on it.
     */
    public String buildUrl() {
        String url = "";
        switch (endpoint) {
            case communityprofiles:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case communitycategories:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case invitations:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case joincommunity:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case acceptinvitation:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case declineinvitation:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case conversation:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case deleteconversation:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case completeconversation:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case deleteconversationmember:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case newconversation:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case newconversationmember:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case memberinvitations:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case newmember:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case newmemberrequests:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case processnewmemberrequest:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case members:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case groups:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case community:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case member:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case group:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case groupmembers:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case newgroupmember:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case timeaccounts:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case timeaccount:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case timesummary:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case timereport:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).append("/").append(meetingId).toString();
                break;
            case newdevice:
                url =  new StringBuilder().append(baseUrl).append("/").append(ref).toString();
                break;
            case editdevice:
                url =  new StringBuilder().append(baseUrl).append("/").append(ref).toString();
                break;
            case deletedevice:
                url = new StringBuilder().append(baseUrl).append("/").append(ref).toString();
                break;
            case newmeeting:
                url = new StringBuilder().append(baseUrl).append("/").append("newmeeting")
                        .append(meetingId.length() > 0 ? new StringBuilder().append("/").append(meetingId).toString() : "")
                        .toString();
                break;
            case newmeetingmember:
                url = new StringBuilder().append(baseUrl).append("/").append("newmeetingmember")
                        .append(meetingId.length() > 0 ? new StringBuilder().append("/").append(meetingId).toString() : "")
                        .toString();
                break;
            case completemeeting:
                url = new StringBuilder().append(baseUrl).append("/").append("completemeeting")
                        .append(meetingId.length() > 0 ? new StringBuilder().append("/").append(meetingId).toString() : "")
                        .toString();
                break;
            // Every current Endpoint constant has its own case, so this runs only for a constant
            // added without one and returns baseUrl unchanged; a null endpoint throws
            // NullPointerException at the switch instead.
            default:
                url = baseUrl;
                break;
        }
        // the built url replaces the stored base url
        baseUrl = url;
        return url;
    }
}
