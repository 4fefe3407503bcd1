/*
 * Sends an HTTP POST as an Android AsyncTask and returns the response text. execute takes the URL
 * first and the body second; the body goes out as UTF-8, and connect and read each wait up to the
 * given milliseconds, where 0 means no limit. Any exception, including an error status that makes
 * getInputStream throw, yields null, as does text that fails isJson.
 */
package app.meeting.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostRequestTask extends AsyncTask<String, Void, String> {

    private int timeoutMillis;

    public PostRequestTask(int timeout) {
        this.timeoutMillis = timeout;
    }

    /**
     * Checks only matching outer brackets after trimming: " [1] " passes, while "{x]" and an empty
     * response fail.
     */
    private boolean isJson(String jsonStr) {
        String json = jsonStr.trim();
        return (json.startsWith("{") && json.endsWith("}")) ||
                (json.startsWith("[") && json.endsWith("]"));
    }

    @Override
    protected String doInBackground(String... paramStr) {
        try {
            String result = null;
            URL url = new URL(paramStr[0]);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.setReadTimeout(timeoutMillis);

            String body = paramStr[1];
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            // A failed write is only logged; reading the response still goes ahead.
            try {
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.write(body.getBytes("UTF-8"));
                printout.flush();
                printout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            urlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so a multi-line response is joined into one line.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            result = builder.toString();
            if (!isJson(result)) {
                result = null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
