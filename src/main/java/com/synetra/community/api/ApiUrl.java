/*
 * Builds the request URL for an endpoint by appending segments to baseUrl, which starts from
 * AppUtils.userId. Most endpoints become baseUrl/path/meetingId, and the device endpoints become
 * baseUrl/path. The meeting endpoints use a fixed segment and append the id only when it is
 * non-empty. buildUrl changes baseUrl in place, so the returned string is also left in the field.
 */
package com.synetra.community.api;

import com.synetra.community.util.AppUtils;

public class ApiUrl {

    private ApiEndpoint endpoint;
    private String meetingId;
    /**
     * Read when the object is created, not when buildUrl runs. Because the field is public, a
     * caller can replace it before calling buildUrl.
     */
    public String baseUrl = AppUtils.userId;
    private String path;

    public ApiUrl(ApiEndpoint endpoint, String path, String meetingId) {
        this.endpoint = endpoint;
        this.path = path;
        this.meetingId = meetingId;
    }

    /**
     * Each call appends to the current baseUrl, so calling it twice on one instance adds the
     * suffix twice. With baseUrl "B", path "groups" and meetingId "m", the first call returns
     * "B/groups/m". In this group a null path or meetingId is appended as the text "null".
     */
    public String buildUrl() {
        switch (endpoint) {
            case communityprofiles:
            case communitycategories:
            case invitations:
            case joincommunity:
            case acceptinvitation:
            case declineinvitation:
            case conversation:
            case deleteconversation:
            case completeconversation:
            case deleteconversationmember:
            case newconversation:
            case newconversationmember:
            case memberinvitations:
            case newmember:
            case newmemberrequests:
            case processnewmemberrequest:
            case members:
            case groups:
            case community:
            case member:
            case group:
            case groupmembers:
            case newgroupmember:
            case timeaccounts:
            case timeaccount:
            case timereport:
            case timesummary:
                {
                baseUrl = new StringBuilder()
                        .append(baseUrl)
                        .append("/")
                        .append(path)
                        .append("/")
                        .append(meetingId)
                        .toString();
                }
                break;
            // The device endpoints leave meetingId out, so it may be null or empty here.
            case newdevice:
            case editdevice:
            case deletedevice: {
                baseUrl = new StringBuilder()
                        .append(baseUrl)
                        .append("/")
                        .append(path)
                        .toString();
                }
                break;
            // The path argument is ignored for the three meeting endpoints; the segment is fixed
            // in the code. meetingId must not be null here, because length() is called on it.
            case newmeeting: {
                baseUrl = new StringBuilder()
                        .append(baseUrl)
                        .append("/newmeeting")
                        .toString();
                // An empty id gives "B/newmeeting" with no trailing slash, while "5" gives
                // "B/newmeeting/5". newmeetingmember and completemeeting below follow the same
                // rule.
                if (meetingId.length() > 0) {
                    baseUrl = new StringBuilder()
                            .append(baseUrl)
                            .append("/")
                            .append(meetingId)
                            .toString();
                }
            }
            break;
            case newmeetingmember: {
                baseUrl = new StringBuilder()
                        .append(baseUrl)
                        .append("/newmeetingmember")
                        .toString();
                if (meetingId.length() > 0) {
                    baseUrl = new StringBuilder()
                            .append(baseUrl)
                            .append("/")
                            .append(meetingId)
                            .toString();
                }
            }
            break;
            case completemeeting: {
                baseUrl = new StringBuilder()
                        .append(baseUrl)
                        .append("/completemeeting")
                        .toString();
                if (meetingId.length() > 0) {
                    baseUrl = new StringBuilder()
                            .append(baseUrl)
                            .append("/")
                            .append(meetingId)
                            .toString();
                }
            }
        }
        // Every constant has a case, so this is always the extended value.
        return baseUrl;
    }

}
