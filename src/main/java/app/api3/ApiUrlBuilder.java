package app.api3;

import com.quaravel.dialoguelogiclib.lib.FileUtil;

/** The URL of a chat or community request: the chat server's address, the path, then the session token. */
public class ApiUrlBuilder {

    private final String path;
    private final String token;

    public ApiUrlBuilder(ApiEndpoint endpoint, String path, String token) {
        this.path = path;
        this.token = token;
    }

    public String build() {
        return FileUtil.baseUrl + "/" + path + "/" + token;
    }

    public String buildUrl() {
        return build();
    }
}
