package app.api3;

/** The chat screens' name for api.request.ApiTask. */
public class JsonPostTask extends api.request.ApiTask {
}
