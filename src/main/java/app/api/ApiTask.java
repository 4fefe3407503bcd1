package app.api;

/** The case screens' name for api.request.ApiTask. */
public class ApiTask extends api.request.ApiTask {
}
