package app.http.async;

import android.os.AsyncTask;

import app.net.PostTask;
import app.net.util.FileJsonUtils;

import java.util.HashMap;

/**
 * Posts the given fields as a form to the URL given to execute and yields the JSON reply as a
 * map, or null when nothing came back.
 */
public class HttpRequestTask extends AsyncTask<String, Void, HashMap<String, Object>> {

    private final HashMap<String, String> fields;

    public HttpRequestTask(HashMap<String, String> fields) {
        this.fields = fields;
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... urls) {
        String reply = new PostTask(fields, 60000) {
            String post(String url) {
                return doInBackground(url);
            }
        }.post(urls[0]);
        return new FileJsonUtils().parseToMap(reply);
    }
}
