/*
 * Builds the POST body for one endpoint as key=value pairs joined by "&". The values come by
 * position from the arguments passed to buildBody. The endpoint is fixed when the object is built,
 * and each buildBody call overwrites and returns lastBody. Callers pair it with an ApiUrl for the
 * same endpoint and pass both to ApiRequestTask, as GroupRequester.fetchGroups does for groups.
 */
package com.synetra.community.api;

public class ApiParams {

    /**
     * Set once by the constructor and read by the switch in buildBody. A null endpoint makes that
     * switch throw NullPointerException before any body is built.
     */
    ApiEndpoint endpoint;
    /**
     * Keeps the most recent body built by this instance. It is null only until the first call:
     * every ApiEndpoint constant has a case that assigns it, so a completed call always leaves it
     * set.
     */
    String lastBody = null;
    /**
     * Empty body returned for the endpoints that send no fields (communitycategories and
     * invitations). Those cases ignore any arguments.
     */
    String placeholder = "";

    public ApiParams(ApiEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Each case reads info by fixed index, so the caller must pass at least as many values as that
     * case reads, or an ArrayIndexOutOfBoundsException is thrown; extra values are ignored. Values
     * are appended exactly as passed, with no encoding step here, and a null element appears as
     * the text "null". For example, buildBody("a", "live", "x") for communityprofiles gives
     * "text=a&status=live&category=x".
     */
    public String buildBody(String...info) {
        switch (endpoint) {
            // Filtered listing: search text, status, then category as the third value.
            case communityprofiles: {
                lastBody = new StringBuilder()
                        .append("text=")
                        .append(info[0])
                        .append("&status=")
                        .append(info[1])
                        .append("&category=")
                        .append(info[2])
                        .toString();
            }
                break;
            // Takes no values, so an empty info array is fine here.
            case communitycategories: {
                lastBody = placeholder;
            }
            break;
            // Single-value layout, also used by joincommunity, acceptinvitation and
            // declineinvitation. For example, ("42") gives "ref=42".
            case community: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .toString();
            }
            break;
            case invitations: {
                lastBody = placeholder;
            }
            break;
            // Same one-field ref layout as community, so info[0] is the only value read.
            case joincommunity: {
                lastBody = new StringBuilder()
                    .append("ref=")
                    .append(info[0])
                    .toString();
            }
            break;
            case acceptinvitation: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .toString();
            }
            break;
            case declineinvitation: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .toString();
            }
            break;
            // Two values: ref then item. deleteconversation, completeconversation, member, group
            // and timeaccount use the same layout, so ("7", "15") gives "ref=7&item=15" for all of
            // them.
            case conversation: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .toString();
            }
            break;
            case deleteconversation: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .toString();
            }
            break;
            case completeconversation: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .toString();
            }
            break;
            // Three values, with the conversation in second place and the person in third.
            // newconversationmember uses the identical layout.
            case deleteconversationmember: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&conversation=")
                        .append(info[1])
                        .append("&person=")
                        .append(info[2])
                        .toString();
            }
            break;
            // Five values in a fixed order: ref, name, description, date, duration. date and
            // duration are taken as already-formatted strings; nothing here converts or checks
            // them.
            case newconversation: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&name=")
                        .append(info[1])
                        .append("&description=")
                        .append(info[2])
                        .append("&date=")
                        .append(info[3])
                        .append("&duration=")
                        .append(info[4])
                        .toString();
            }
            break;
            case newconversationmember: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&conversation=")
                        .append(info[1])
                        .append("&person=")
                        .append(info[2])
                        .toString();
            }
            break;
            // Unlike most cases, ref comes last here, as the third value after text and status.
            // newmemberrequests uses the same three-field layout.
            case memberinvitations: {
                lastBody = new StringBuilder()
                        .append("text=")
                        .append(info[0])
                        .append("&status=")
                        .append(info[1])
                        .append("&ref=")
                        .append(info[2])
                        .toString();
            }
            break;
            // The order is the reverse of the usual one: info[0] is the person and info[1] is the
            // ref.
            case newmember: {
                lastBody = new StringBuilder()
                        .append("person=")
                        .append(info[0])
                        .append("&ref=")
                        .append(info[1])
                        .toString();
            }
            break;
            case newmemberrequests: {
                lastBody = new StringBuilder()
                        .append("text=")
                        .append(info[0])
                        .append("&status=")
                        .append(info[1])
                        .append("&ref=")
                        .append(info[2])
                        .toString();
            }
            break;
            // Three values, with the request kind passed as the third value under "type".
            case processnewmemberrequest: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .append("&type=")
                        .append(info[2])
                        .toString();
            }
            break;
            // Four-value listing layout shared with groups. An empty search text still emits
            // "text=" with an empty value. For example, fetchGroups passing ("", "live", "2",
            // "p9") gives "text=&status=live&type=2&ref=p9".
            case members: {
                lastBody = new StringBuilder()
                        .append("text=")
                        .append(info[0])
                        .append("&status=")
                        .append(info[1])
                        .append("&type=")
                        .append(info[2])
                        .append("&ref=")
                        .append(info[3])
                        .toString();
            }
            break;
            case groups: {
                lastBody = new StringBuilder()
                        .append("text=")
                        .append(info[0])
                        .append("&status=")
                        .append(info[1])
                        .append("&type=")
                        .append(info[2])
                        .append("&ref=")
                        .append(info[3])
                        .toString();
            }
            break;
            case member: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .toString();
            }
            break;
            case group: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .toString();
            }
            break;
            // Three values: ref, item, then a type filter. newgroupmember uses the same positions
            // but sends the third value as "person".
            case groupmembers: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .append("&type=")
                        .append(info[2])
                        .toString();
            }
            break;
            case newgroupmember: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .append("&person=")
                        .append(info[2])
                        .toString();
            }
            break;
            // Four values, with a group filter third and ref fourth, after text and status.
            case timeaccounts: {
                lastBody = new StringBuilder()
                        .append("text=")
                        .append(info[0])
                        .append("&status=")
                        .append(info[1])
                        .append("&group=")
                        .append(info[2])
                        .append("&ref=")
                        .append(info[3])
                        .toString();
            }
            break;
            case timeaccount: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&item=")
                        .append(info[1])
                        .toString();
            }
            break;
            // Five values: ref, the from/to range, then person and account filters.
            case timereport: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&from=")
                        .append(info[1])
                        .append("&to=")
                        .append(info[2])
                        .append("&person=")
                        .append(info[3])
                        .append("&account=")
                        .append(info[4])
                        .toString();
            }
            break;
            // Four values. Here the type comes second, before the from/to range, which is a
            // different order from timereport.
            case timesummary: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&type=")
                        .append(info[1])
                        .append("&from=")
                        .append(info[2])
                        .append("&to=")
                        .append(info[3])
                        .toString();
            }
            break;
            // The only layout that does not start with ref; info[0] is sent as "device". It is
            // otherwise field-for-field the same as editdevice.
            case newdevice: {
                lastBody = new StringBuilder()
                        .append("device=")
                        .append(info[0])
                        .append("&number=")
                        .append(info[1])
                        .append("&messaging=")
                        .append(info[2])
                        .append("&verify=")
                        .append(info[3])
                        .toString();
            }
            break;
            // Same as newdevice, except that the first value is sent as ref to point at an
            // existing entry.
            case editdevice: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&number=")
                        .append(info[1])
                        .append("&messaging=")
                        .append(info[2])
                        .append("&verify=")
                        .append(info[3])
                        .toString();
            }
            break;
            // Two values: the ref and the verify value.
            case deletedevice: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&verify=")
                        .append(info[1])
                        .toString();
            }
            break;
            // Three values: ref, person, then name.
            case newmeeting: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&person=")
                        .append(info[1])
                        .append("&name=")
                        .append(info[2])
                        .toString();
            }
            break;
            // Two values: ref, then the meeting under "meeting".
            case newmeetingmember: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&meeting=")
                        .append(info[1])
                        .toString();
            }
            break;
            // The last case has no break. It ends the switch, so nothing falls through after it.
            case completemeeting: {
                lastBody = new StringBuilder()
                        .append("ref=")
                        .append(info[0])
                        .append("&meeting=")
                        .append(info[1])
                        .append("&person=")
                        .append(info[2])
                        .toString();
            }
        }
        // Returns the freshly built string, which is also kept in lastBody.
        return lastBody;
    }

}
