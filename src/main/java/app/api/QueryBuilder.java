package app.api;

import api.request.ApiRequest;
import api.request.Endpoint;

/** The avatar screen's name for api.request.ApiRequest. */
public class QueryBuilder extends ApiRequest {

    public QueryBuilder(Endpoint endpoint) {
        super(endpoint);
    }
}
