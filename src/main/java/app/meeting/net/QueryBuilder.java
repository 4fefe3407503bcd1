/*
 * Turns positional string arguments into a key=value string joined by &, with keys and their order
 * fixed by the Endpoint chosen at construction. buildQuery switches on that endpoint, reads params
 * by index in the order noted beside each case, and stores the result in the query field before
 * returning it. Only the communityprofiles values and the newmeeting name pass through encode,
 * which URL-encodes them as UTF-8; all other values are appended exactly as given. One instance
 * can serve repeated calls, each overwriting query.
 */
package app.meeting.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryBuilder {

    /**
     * Chosen once in the constructor; every buildQuery call on this instance formats for the same
     * endpoint.
     */
    Endpoint endpoint;
    /**
     * Overwritten by each call, since every current Endpoint constant has a case below; a constant
     * added without a case would make buildQuery return null or the previous result.
     */
    String query = null;
    String prefix = "";

    public QueryBuilder(Endpoint endPoint) {
        endpoint = endPoint;
    }

    /**
     * Params are positional and must be in the order noted at each case; passing fewer than the
     * case reads throws ArrayIndexOutOfBoundsException, while extra ones are ignored. A null value
     * is written as the text null, both raw and through encode.
     */
    public String buildQuery(String... params) {
        switch (endpoint) {
            // The only case whose every value is encoded: text "a b&c", status "1" and category
            // "x" give text=a+b%26c&status=1&category=x.
            case communityprofiles:
                //params[0]: text, params[1]: status, params[2]: category
                query = new StringBuilder().append("text=").append(encode(params[0]))
                        .append("&status=").append(encode(params[1]))
                        .append("&category=").append(encode(params[2])).toString();
                break;
            // Takes no params and yields an empty string, not null, so any arguments passed are
            // ignored; invitations below behaves the same.
            case communitycategories:
                //params: none
                query = "";
                break;
            case invitations:
                //params: none
                query = "";
                break;
            // The ref is appended raw, so the caller must pass a value that is already URL-safe;
            // ref "r1" gives ref=r1.
            case joincommunity:
                //params[0]: ref
                query = new StringBuilder().append("ref=").append(params[0]).toString();
                break;
            case acceptinvitation:
                //params[0]: ref
                query = new StringBuilder().append("ref=").append(params[0]).toString();
                break;
            case declineinvitation:
                //params[0]: ref
                query = new StringBuilder().append("ref=").append(params[0]).toString();
                break;
            // Shares the ref then item layout with deleteconversation, completeconversation,
            // member, group and timeaccount.
            case conversation:
                //params[0]: ref, params[1]: item
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&item=").append(params[1]).toString();
                break;
            case deleteconversation:
                // params[0]: ref, params[1]: item
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&item=").append(params[1]).toString();
                break;
            case completeconversation:
                // params[0]: ref, params[1]: item
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&item=").append(params[1]).toString();
                break;
            // Three raw values in the order ref, conversation, person; newconversationmember below
            // takes the same three.
            case deleteconversationmember:
                // params[0]: ref, params[1]: conversation, params[2]: person
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&conversation=").append(params[1])
                        .append("&person=").append(params[2]).toString();
                break;
            // All five values are appended raw in this order; ref r, name n, description d, date t
            // and duration 30 give ref=r&name=n&description=d&date=t&duration=30.
            case newconversation:
                // params[0]: ref, params[1]: name, params[2]: description, params[3]: date, params[4]: duration
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&name=").append(params[1])
                        .append("&description=").append(params[2])
                        .append("&date=").append(params[3])
                        .append("&duration=").append(params[4]).toString();
                break;
            case newconversationmember:
                // params[0]: ref, params[1]: conversation, params[2]: person
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&conversation=").append(params[1])
                        .append("&person=").append(params[2]).toString();
                break;
            // Unlike most cases, ref comes last here as params[2]; the same holds for
            // newmemberrequests below.
            case memberinvitations:
                // params[0]: text params[1]: status params[2]: ref,
                query = new StringBuilder().append("text=").append(params[0]).append("&status=").append(params[1]).append("&ref=").append(params[2]).toString();
                break;
            // Person is params[0] and ref params[1], the reverse of the ref-first cases.
            case newmember:
                // params[0]: person params[1]: ref
                query = new StringBuilder().append("person=").append(params[0]).append("&ref=").append(params[1]).toString();
                break;
            case newmemberrequests:
                // params[0]: text params[1]: status params[2]: ref,
                query = new StringBuilder().append("text=").append(params[0]).append("&status=").append(params[1]).append("&ref=").append(params[2]).toString();
                break;
            case processnewmemberrequest:
                // params[0]: ref params[1]: item params[2]: type
                query = new StringBuilder().append("ref=").append(params[0]).append("&item=").append(params[1]).append("&type=").append(params[2]).toString();
                break;
            case members:
                // params[0]: text params[1]: status params[2]: type params[3]: ref
                query = new StringBuilder().append("text=").append(params[0]).append("&status=").append(params[1]).append("&type=").append(params[2]).append("&ref=").append(params[3]).toString();
                break;
            // Same four keys, order and param positions as members above.
            case groups:
                query = new StringBuilder().append("text=").append(params[0]).append("&status=").append(params[1]).append("&type=").append(params[2]).append("&ref=").append(params[3]).toString();
                break;
            case community:
                // params[0]: ref
                query = new StringBuilder().append("ref=").append(params[0]).toString();
                break;
            case member:
                // params[0]: ref params[1]: item
                query = new StringBuilder().append("ref=").append(params[0]).append("&item=").append(params[1]).toString();
                break;
            case group:
                // params[0]: ref params[1]: item
                query = new StringBuilder().append("ref=").append(params[0]).append("&item=").append(params[1]).toString();
                break;
            case groupmembers:
                // params[0]: ref, params[1]: item, params[2]: type
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&item=").append(params[1])
                        .append("&type=").append(params[2]).toString();
                break;
            case newgroupmember:
                // params[0]: ref, params[1]: item, params[2]: person
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&item=").append(params[1])
                        .append("&person=").append(params[2]).toString();
                break;
            // Group sits at params[2], where members and groups put type.
            case timeaccounts:
                // params[0]: text, params[1]: status, params[2]: group, params[3]: ref
                query = new StringBuilder().append("text=").append(params[0])
                        .append("&status=").append(params[1])
                        .append("&group=").append(params[2])
                        .append("&ref=").append(params[3]).toString();
                break;
            case timeaccount:
                // params[0]: ref params[1]: item
                query = new StringBuilder().append("ref=").append(params[0]).append("&item=").append(params[1]).toString();
                break;
            // Five params with ref first; from and to are appended raw, so whatever date format
            // the caller uses passes through unchanged.
            case timereport:
                // params[0]: ref params[1]: from params[2]: to params[3]: person params[4]: account
                query =  new StringBuilder().append("ref=").append(params[0])
                        .append("&from=").append(params[1])
                        .append("&to=").append(params[2])
                        .append("&person=").append(params[3])
                        .append("&account=").append(params[4]).toString();
                break;
            // Type comes before from and to here, while timereport puts person and account after
            // them.
            case timesummary:
                // params[0]: ref params[1]: type params[2]: from params[3]: to
                query =  new StringBuilder().append("ref=").append(params[0])
                        .append("&type=").append(params[1])
                        .append("&from=").append(params[2])
                        .append("&to=").append(params[3]).toString();
                break;
            // Starts with device, not ref; editdevice below has the same keys with ref in place of
            // device.
            case newdevice:
                // params[0]: device params[1]: number params[2]: messaging params[3]: verify
                query = new StringBuilder().append("device=").append(params[0])
                        .append("&number=").append(params[1])
                        .append("&messaging=").append(params[2])
                        .append("&verify=").append(params[3]).toString();
                break;
            case editdevice:
                // params[0]: ref params[1]: number params[2]: messaging params[3]: verify
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&number=").append(params[1])
                        .append("&messaging=").append(params[2])
                        .append("&verify=").append(params[3]).toString();
                break;
            case deletedevice:
                // params[0]: ref params[1]: verify
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&verify=").append(params[1]).toString();
                break;
            // Only the name is encoded: ref 7, person 3 and name "Team sync" give
            // ref=7&person=3&name=Team+sync.
            case newmeeting:
                // params[0]: ref, params[1]: person, params[2]: name
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&person=").append(params[1])
                        .append("&name=").append(encode(params[2])).toString();
                break;
            case newmeetingmember:
                // params[0]: ref, params[1]: meeting
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&meeting=").append(params[1]).toString();
                break;
            case completemeeting:
                // params[0]: ref, params[1]: meeting, params[2]: person
                query = new StringBuilder().append("ref=").append(params[0])
                        .append("&meeting=").append(params[1])
                        .append("&person=").append(params[2]).toString();
                break;
        }
        return query;
    }

    /**
     * Wraps URLEncoder with UTF-8: spaces become +, reserved characters such as & and = become
     * percent escapes, and String.valueOf turns a null argument into the text null before
     * encoding.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to run;
            // rethrowing unchecked spares callers a checked exception.
            throw new IllegalStateException(e);
        }
    }

}
