/*
 * Sends one HTTP POST in the background and returns the response body only when it looks like
 * JSON. The task takes the URL as params[0] and the request body as params[1], typically built by
 * ApiUrl and ApiParams. Callers subclass it to handle the result in onPostExecute. A null result
 * covers every failure: a bad URL, a connection or read error, or a non-JSON reply.
 */
package com.synetra.community.api;

import android.os.AsyncTask;

import com.synetra.community.util.AppUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiRequestTask extends AsyncTask<String, Void, String> {

    /**
     * Captured once in the constructor and used as both the connect and read timeout. Changing
     * AppUtils.timeout later does not affect tasks that were already created.
     */
    private int timeout;

    public ApiRequestTask() {
        this.timeout = AppUtils.timeout;
    }

    /**
     * A shape check only: the trimmed text must open and close with matching braces or brackets.
     * "[1]" passes, while "{x" and an empty string fail; the content in between is not parsed.
     */
    private boolean isJson(String text) {
        text = text.trim();
        return (text.startsWith("{") && text.endsWith("}")
                || text.startsWith("[") && text.endsWith("]"));
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(this.timeout);
            connection.setReadTimeout(this.timeout);
            String data = params[1];
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A failed write is only logged. Execution still goes on to read the response, and any
            // error there is caught by the outer handler.
            try {
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                stream.write(data.getBytes("UTF-8"));
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For HTTP error statuses, getInputStream throws an IOException, so those replies end
            // in a null result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply is joined into a single line
                // before the JSON check.
                stringBuilder.append(line);
            }
            reader.close();
            String json = stringBuilder.toString();
            if (isJson(json)) {
                return json;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
