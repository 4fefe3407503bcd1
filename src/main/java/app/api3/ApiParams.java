package app.api3;

/** Builds the form body of an ApiEndpoint from positional values; "ref" carries the community or item. */
public class ApiParams {

    private final ApiEndpoint endpoint;

    public ApiParams(ApiEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public String build(String... values) {
        switch (endpoint) {
            case deletemessage:
                return "ref=" + values[0] + "&message=" + values[1];
            case conversations:
            case archivecommunities:
            case messagepeoplegroups:
                return "ref=" + values[0];
            default:
                return "";
        }
    }

    public String buildQuery(String... values) {
        return build(values);
    }
}
