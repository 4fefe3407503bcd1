package app.api;

import api.request.ApiUrlBuilder;
import api.request.Endpoint;

/** The avatar screen's name for api.request.ApiUrlBuilder. */
public class UrlBuilder extends ApiUrlBuilder {

    public UrlBuilder(String baseUrl, String suffix, Endpoint endpoint) {
        super(baseUrl, suffix, endpoint);
    }
}
