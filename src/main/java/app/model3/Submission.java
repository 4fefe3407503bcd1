package app.model3;

import app.http.model.ApiResponse;

/**
 * One queued change of app.file.UploadQueue: an app.http.model.ApiResponse under the names the
 * list screens use. The url is the kind of item, by which each reply is routed back (the queue's
 * message); the response (or file path) the server action, the endpoint the params go to; the name
 * the item's id, the content type its verify value, the description (or method, or server id) the
 * add, edit or other action, the label its status, success whether a file goes with it, the
 * session that file's path and the token its uri, the message its shown name.
 */
public class Submission extends ApiResponse {

    public String getUrl() {
        return getMessage();
    }

    public void setUrl(String url) {
        setCategory(url);
    }

    @Override
    public String getEndpoint() {
        return getResponse();
    }

    @Override
    public void setFilePath(String filePath) {
        setResponse(filePath);
    }

    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setItemId(name);
    }

    public String getContentType() {
        return getType();
    }

    public void setContentType(String contentType) {
        setVerify(contentType);
    }

    public String getDescription() {
        return getLabel();
    }

    public String getServerId() {
        return getLabel();
    }

    public void setMethod(String method) {
        setOperation(method);
    }

    public void setLabel(String label) {
        setStatus(label);
    }

    public void setSuccess(boolean success) {
        setHasFile(success);
    }

    public void setUploaded(boolean uploaded) {
        setHasFile(uploaded);
    }

    public void setAttempts(int attempts) {
        setRetryCount(attempts);
    }

    public void setToken(String token) {
        setFileUri(token);
    }

    public void setMessage(String message) {
        setCaption(message);
    }
}
