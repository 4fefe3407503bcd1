package app.model3;

import app.http.model.ApiResponse;

/**
 * One queued change of app.file.UploadQueue: an app.http.model.ApiResponse under the names the
 * list screens use. The url is the endpoint path the params go to, the name the item's id, the
 * content type its verify value, the description (or method, or server id) the action, the label
 * its status, success whether a file goes with it, the token that file's uri. The session is the
 * file's stored name.
 */
public class Submission extends ApiResponse {

    private String session;

    public String getUrl() {
        return getEndpoint();
    }

    public void setUrl(String url) {
        setAction(url);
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
        setCategory(message);
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
