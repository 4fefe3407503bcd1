package app.request2;

/** This package's name for api.request.ApiTask. */
public class ApiTask extends api.request.ApiTask {
}
