package app.meeting;

public class MeetingUrl {

    String baseUrl = "http://meetings.example";
    String param;
    Endpoint endpoint;

    public MeetingUrl(String baseUrl, String param, Endpoint endpoint){
        this.baseUrl = baseUrl;
        this.param = param;
        this.endpoint = endpoint;
    }

    /**
     * The path is appended to the stored base URL, never a copy.
     */
    public String buildUrl(){

        switch (endpoint){
            case login:
                baseUrl += "/login";
                break;
            case check:
                // check and memberevents always add "/" plus param, so an empty param leaves a
                // trailing slash and null adds "null".
                baseUrl += "/check/" + param;
                break;
            case memberevents:
                baseUrl += "/memberevents/" + param;
                break;
            case newmeeting:
                baseUrl += "/newmeeting";
                // param must not be null here. An empty param gives no trailing segment, e.g.
                // "/meeting" instead of "/meeting/42".
                if(param.length() > 0){
                    baseUrl += "/" + param;
                }
                break;
            case newmeetingmember:
                baseUrl += "/newmeetingmember";
                if(param.length() > 0){
                    baseUrl += "/" + param;
                }
                break;
            case newmeetinginvitation:
                baseUrl += "/newmeetinginvitation";
                if(param.length() > 0){
                    baseUrl += "/" + param;
                }
                break;
            case meeting:
                baseUrl += "/meeting";
                if(param.length() > 0){
                    baseUrl += "/" + param;
                }
                break;
            case completemeeting:
                baseUrl += "/completemeeting";
                if(param.length() > 0){
                    baseUrl += "/" + param;
                }
                break;
            // login and text take no path parameter.
            case text:
                baseUrl += "/text";
                break;
        }

        return baseUrl;
    }


}
