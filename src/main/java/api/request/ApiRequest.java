/*
 * Builds the query-string part of a request for one Endpoint fixed at construction. buildQuery
 * first URL-encodes a private copy of its arguments, then joins them under the parameter names the
 * endpoint's case lists, reading arguments by position. The joined text is stored in the result
 * field and returned, and each call overwrites it. Several endpoints read no arguments and give an
 * empty string, while loginimage and splashimage give text that starts with "&".
 */
package api.request;

import app.meeting.RequestBody;

public class ApiRequest {

    /**
     * Holds the text from the latest buildQuery call and is never reset between calls; it stays
     * null until the first call.
     */
    String result = null;

    /**
     * Chooses the switch case in buildQuery. The field is package-private, so code in this package
     * can change it between calls.
     */
    Endpoint endpoint;

    public ApiRequest(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Values are URL-encoded (UTF-8) and a null argument becomes the text "null". Too few arguments
     * throws ArrayIndexOutOfBoundsException; extra ones are ignored. A null endpoint throws
     * NullPointerException at the switch.
     */
    public String buildQuery(String... params) {
        // Encoding works on a copy, so an array passed straight into the varargs keeps the
        // caller's raw values.
        params = params.clone();
        for (int i = 0; i < params.length; i++) {
            // Every argument is encoded, including ones the chosen case never reads. An "&" or "="
            // inside a value is escaped, so it cannot start a new parameter.
            params[i] = RequestBody.enc(params[i]);
        }
        // Every Endpoint constant has a case here. A constant without one would skip the switch
        // and return the previous result, or null on a first call.
        switch (endpoint) {
            case loginimage :
                // Begins with "&", unlike most cases. For example, buildQuery("a b", "2") gives
                // "&d=a+b&o=2".
                result = "&d=" + params[0] + "&o=" + params[1];
                break;
            case newaccount :
                // Reads nine arguments, indexes 0 to 8, so fewer than nine throws before result
                // changes.
                result = "app=" + params[0] + "&type=" + params[1] + "&ref=" + params[2] + "&name=" + params[3] + "&password=" + params[4]
                        + "&deal=" + params[5] + "&to=" + params[6] + "&la=" + params[7] + "&de=" + params[8];
                break;
            case appdata :
                result = "ref=" + params[0];
                break;
            case setaccount :
                result = "name=" + params[0] + "&email=" + params[1] + "&mobile=" + params[2] + "&password=" + params[3];
                break;
            case invitefriend :
                result = "email=" + params[0];
                break;
            case newaccountcode :
                result = "email=" + params[0];
                break;
            case newaccountactivate :
                // The two password arguments are sent as separate fields; this method does not
                // compare them.
                result = "ref=" + params[0] + "&firstname=" + params[1] + "&lastname=" + params[2] + "&password1=" + params[3]
                        + "&password2=" + params[4];
                break;
            case newpassword :
                result = "ref=" + params[0];
                break;
            case newpasswordset :
                result = "ref=" + params[0] + "&password1=" + params[1] + "&password2=" + params[2];
                break;
            case login :
                // Seven arguments, for example ("1", "r", "p", "t", "5", "en", "x") gives
                // "i=1&ref=r&password=p&to=t&ver=5&la=en&de=x".
                result = "i=" + params[0] + "&ref=" + params[1] + "&password=" + params[2] + "&to=" + params[3] + "&ver=" + params[4]
                        + "&la=" + params[5] + "&de=" + params[6];
                break;
            case session :
                // Any arguments are encoded and then ignored, and the result is the empty string.
                result = "";
                break;
            case editavailability :
                result = "status=" + params[0];
                break;
            case account :
                result = "f=" + params[0];
                break;
            case editaccount :
                result = "name=" + params[0] + "&born=" + params[1] + "&country=" + params[2] + "&language=" + params[3] + "&description=" + params[4] + "&email=" + params[5] + "&mobile=" + params[6];
                break;
            case editpassword :
                result = "password=" + params[0] + "&password1=" + params[1] + "&password2=" + params[2] + "&signout=" + params[3];
                break;
            case editpin :
                result = "password=" + params[0] + "&pin1=" + params[1] + "&pin2=" + params[2];
                break;
            case closeaccount :
                result = "password=" + params[0] + "&note=" + params[1];
                break;
            case logout :
                result = "";
                break;
            case textgroups:
                result = "a=" + params[0] + "&m=" + params[1];
                break;
            case texts :
                result = "a=" + params[0] + "&m=" + params[1] + "&ref=" + params[2] + "&la=" + params[3];
                break;
            case languages :
                result = "a=" + params[0] + "&m=" + params[1];
                break;
            case countries:
                result = "";
                break;
            case accountlanguages:
                result = "";
                break;
            case registrationtoken:
                result = "";
                break;
            case splashimage :
                // Same form as loginimage: two arguments under d and o, with a leading "&".
                result = "&d=" + params[0] + "&o=" + params[1];
                break;
            case verifyaccount :
                result = "ref=" + params[0];
                break;
            case accountavatars :
                result = "";
                break;
            case times :
                result = "";
                break;
            case time :
                result = "ref=" + params[0];
                break;
            case newtime :
                // Six arguments are read, from date through verify, in that order.
                result = "date=" + params[0] + "&from=" + params[1] + "&to=" + params[2] + "&account=" + params[3] + "&description=" + params[4] + "&verify=" + params[5];
                break;
            case verify :
                result = "type=" + params[0] + "&action=" + params[1] + "&ref=" + params[2] + "&verify=" + params[3];
                break;
            case edittime :
                // Same fields as newtime, with ref placed first, so each later argument shifts up
                // one index.
                result = "ref=" + params[0] + "&date=" + params[1] + "&from=" + params[2] + "&to=" + params[3] + "&account=" + params[4] + "&description=" + params[5] + "&verify=" + params[6];
                break;
            case deletetime :
                result = "ref=" + params[0] + "&verify=" + params[1];
                break;
            case approvetime :
                result = "ref=" + params[0] + "&verify=" + params[1];
                break;
            case timeaccounts :
                result = "";
                break;
            case newtimeaccount :
                result = "name=" + params[0] + "&description=" + params[1] + "&verify=" + params[2];
                break;
            case timeaccount :
                result = "ref=" + params[0];
                break;
            case edittimeaccount :
                result = "ref=" + params[0] + "&name=" + params[1] + "&description=" + params[2] + "&verify=" + params[3];
                break;
            case approvetimeaccount :
                result = "ref=" + params[0] + "&verify=" + params[1];
                break;
            case completetimeaccount :
                result = "ref=" + params[0] + "&verify=" + params[1];
                break;
            case deletetimeaccount :
                result = "ref=" + params[0] + "&verify=" + params[1];
                break;
        }
        // Returns the same string that is now stored in result.
        return result;
    }

}
