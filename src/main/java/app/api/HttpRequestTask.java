package app.api;

/** The avatar screen's name for api.request.ApiTask. */
public class HttpRequestTask extends api.request.ApiTask {
}
