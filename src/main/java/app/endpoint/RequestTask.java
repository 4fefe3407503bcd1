package app.endpoint;

/** The task screens' name for api.request.ApiTask. */
public class RequestTask extends api.request.ApiTask {
}
