package app.http.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * One operation of app.net.util.UploadQueue, kept in its saved queue. The queue reads each value
 * under one name (getTitle, getEndpoint...) while the screens that build operations set it under
 * another (setItemId, setAction...); each pair below shares one field:
 * itemId is the title, action the endpoint path, verify the type (until a screen sets it, a token
 * of the operation's own, by which the queue finds, names and verifies it), operation (or
 * description) the label, category the message, hasFile the success flag, filePath the session
 * (the file to upload), fileUri the body, retryCount the attempts. Params are the form fields, and
 * headers, when set, add to them; files maps form names to file paths for an upload of several
 * files.
 */
public class ApiResponse implements Serializable {

    private String title;
    private String endpoint;
    private String type = UUID.randomUUID().toString();
    private String label;
    private String message;
    private boolean success;
    private String response;
    private String body;
    private String session;
    private HashMap<String, String> params;
    private HashMap<String, String> headers;
    private HashMap<String, String> files;
    private int attempts;
    private String status;
    private int priority;
    private String caption;
    private String remarks;

    public String getTitle() {
        return title;
    }

    public String getItemId() {
        return title;
    }

    public void setItemId(String itemId) {
        this.title = itemId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setAction(String action) {
        this.endpoint = action;
    }

    public String getType() {
        return type;
    }

    public void setVerify(String verify) {
        this.type = verify;
    }

    public String getLabel() {
        return label;
    }

    public void setOperation(String operation) {
        this.label = operation;
    }

    public void setDescription(String description) {
        this.label = description;
    }

    public String getMessage() {
        return message;
    }

    public void setCategory(String category) {
        this.message = category;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean hasFile() {
        return success;
    }

    public void setHasFile(boolean hasFile) {
        this.success = hasFile;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setFilePath(String filePath) {
        this.session = filePath;
    }

    public String getBody() {
        return body;
    }

    public void setFileUri(String fileUri) {
        this.body = fileUri;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, String> getHeaders() {
        HashMap<String, String> form = params != null ? new HashMap<>(params) : new HashMap<>();
        if (headers != null) {
            form.putAll(headers);
        }
        return form;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getFiles() {
        return files;
    }

    public void setFiles(HashMap<String, String> files) {
        this.files = files;
    }

    public int getAttempts() {
        return attempts;
    }

    public void incrementAttempts() {
        attempts++;
    }

    public void setRetryCount(int retryCount) {
        this.attempts = retryCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProcessMode(String processMode) {
        this.status = processMode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
