/*
 * Builds the endpoint URL for one request type by appending a path or action query. Session and
 * login add path segments to the constructor url, and the device types append an action query to
 * it. Texts, textgroups and languages ignore that url and extend baseUrl instead.
 */
package app.api2;

public class RequestUrl {
    RequestType type;
    private String url;

    public String sessionId = "";
    /**
     * Texts, textgroups and languages start from this instead of the url given to the constructor.
     */
    public String baseUrl = api.request.BackendSetting.url("https://api.example/?");

    public RequestUrl(RequestType type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Only the session type reads sessionId; with the two-argument constructor it stays empty, so
     * session yields url + "/session/".
     */
    public RequestUrl(RequestType type, String url, String session) {
        this.sessionId = session;
        this.type = type;
        this.url = url;
    }

    // Appends the path or query for the request type to the stored url and returns it
    public String build() {
        // Each call rewrites url (and baseUrl for three types) in place, so a second build on one
        // instance appends the suffix again.
        switch (this.type) {
            case session:
                this.url = url + "/session/" + sessionId;
                break;

            case login:
                this.url = url + "/login";
                break;

            case texts:
                this.baseUrl = this.baseUrl + "a=texts&m=2";
                this.url = this.baseUrl;
                break;

            case textgroups:
                this.baseUrl = this.baseUrl + "a=textgroups&m=2";
                this.url = this.baseUrl;
                break;

            case languages:
                this.baseUrl = this.baseUrl + "a=languages&m=2";
                this.url = this.baseUrl;
                break;

            case newdevice:
                this.url = this.url + "a=newdevice&m=2";
                break;

            case editdevice:
                this.url = this.url + "a=editdevice&m=2";
                break;

            case deletedevice:
                this.url = this.url + "a=deletedevice&m=2";
                break;

        }
        return this.url;
    }
}
