/*
 * Builds a request URL for one Endpoint, either by appending that endpoint's path segment to
 * baseUrl or, for the languages, textgroups and texts endpoints, by replacing baseUrl with
 * rootUrl. The constructors fix the endpoint and, optionally, baseUrl and suffix, and build then
 * reads them and returns the finished string. rootUrl is computed in both constructors from
 * BackendSetting.url with the same default string, so every builder carries it even when its
 * endpoint never uses it.
 */
package api.request;

public class ApiUrlBuilder
{
    /**
     * Chooses the branch in build, and a null endpoint makes the switch throw a
     * NullPointerException.
     */
    Endpoint endpoint;
    public String rootUrl;
    /**
     * Both default to the empty string, so a builder made with the one-argument constructor yields
     * paths with no host, for example "/login", or "/account/" for the account endpoint.
     */
    public String baseUrl = "";
    public String suffix = "";

    /**
     * Leaves baseUrl and suffix empty, which fits the endpoints that switch to rootUrl, since they
     * discard baseUrl anyway.
     */
    public ApiUrlBuilder(Endpoint endpoint)
    {
        rootUrl = BackendSetting.url("https://api.app-backend.example/?");
        this.endpoint = endpoint;
    }

    /**
     * Stores the caller's strings as given; a null baseUrl or suffix is concatenated as the text
     * "null" by Java string concatenation.
     */
    public ApiUrlBuilder(String baseUrl, String suffix, Endpoint endpoint)
    {
        rootUrl = BackendSetting.url("https://api.app-backend.example/?");
        this.baseUrl = baseUrl;
        this.suffix = suffix;
        this.endpoint = endpoint;
    }

    // Only the paths ending in "/" get the suffix appended
    public String build()
    {
        switch (endpoint)
        {
            case splashimage:
                baseUrl = baseUrl + "/splashimage";
                break;

            case loginimage:
                baseUrl = baseUrl + "/loginimage";
                break;

            case countries:
                baseUrl = baseUrl + "/countries/" + suffix;
                break;

            case languages:
                // Ignores baseUrl and suffix entirely, so the result is rootUrl as set by the
                // constructor.
                baseUrl = rootUrl;
                break;

            case accountlanguages:
                baseUrl = baseUrl + "/languages/" + suffix;
                break;

            case textgroups:
                baseUrl = rootUrl;
                break;

            case texts:
                baseUrl = rootUrl;
                break;

            case newaccount:
                baseUrl = baseUrl + "/newaccount";
                break;

            case invitefriend:
                baseUrl = baseUrl + "/invitefriend";
                break;

            case newaccountcode:
                baseUrl = baseUrl + "/newaccountcode";
                break;

            case newaccountactivate:
                baseUrl = baseUrl + "/newaccountactivate";
                break;

            case newpassword:
                baseUrl = baseUrl + "/newpassword";
                break;

            case newpasswordset:
                baseUrl = baseUrl + "/newpasswordset";
                break;

            case login:
                baseUrl = baseUrl + "/login";
                break;

            case appdata:
                baseUrl = baseUrl + "/appdata/" + suffix;
                break;

            case session:
                baseUrl = baseUrl + "/session/" + suffix;
                break;

            case account:
                baseUrl = baseUrl + "/account/" + suffix;
                break;

            case editavailability:
                baseUrl = baseUrl + "/editavailability/" + suffix;
                break;

            case editaccount:
                baseUrl = baseUrl + "/editaccount/" + suffix;
                break;

            case editpassword:
                baseUrl = baseUrl + "/editpassword/" + suffix;
                break;

            case editpin:
                baseUrl = baseUrl + "/editpin/" + suffix;
                break;

            case setaccount:
                baseUrl = baseUrl + "/setaccount/" + suffix;
                break;

            case closeaccount:
                baseUrl = baseUrl + "/closeaccount/" + suffix;
                break;

            case logout:
                baseUrl = baseUrl + "/logout/" + suffix;
                break;

            case accountavatars:
                baseUrl = baseUrl + "/accountavatars/" + suffix;
                break;

            case times:
                baseUrl = baseUrl + "/times";
                break;

            case time:
                baseUrl = baseUrl + "/time";
                break;

            case newtime:
                baseUrl = baseUrl + "/newtime";
                break;

            case verify:
                baseUrl = baseUrl + "/verify";
                break;

            case verifyaccount:
                baseUrl = baseUrl + "/verifyaccount";
                break;

            case edittime:
                baseUrl = baseUrl + "/edittime";
                break;

            case deletetime:
                baseUrl = baseUrl + "/deletetime";
                break;

            case approvetime:
                baseUrl = baseUrl + "/approvetime";
                break;

            case timeaccounts:
                baseUrl = baseUrl + "/timeaccounts";
                break;

            case newtimeaccount:
                baseUrl = baseUrl + "/newtimeaccount";
                break;

            case timeaccount:
                baseUrl = baseUrl + "/timeaccount";
                break;

            case edittimeaccount:
                baseUrl = baseUrl + "/edittimeaccount";
                break;

            case approvetimeaccount:
                baseUrl = baseUrl + "/approvetimeaccount";
                break;

            case completetimeaccount:
                baseUrl = baseUrl + "/completetimeaccount";
                break;

            case deletetimeaccount:
                baseUrl = baseUrl + "/deletetimeaccount";
                break;

            // An endpoint with no case here returns baseUrl unchanged, with neither a path nor the
            // suffix added.
            default:
                break;
        }

        return baseUrl;
    }
}
