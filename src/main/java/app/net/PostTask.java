package app.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts params as a form-encoded body to the URL passed first to execute, and yields the response
 * text or null on any failure.
 */
public class PostTask extends AsyncTask<String, Void, String> {

    private HashMap<String, String> params;
    private int timeout;

    public PostTask(HashMap<String, String> params, int timeout) {
        this.params = params;
        this.timeout = timeout;
    }

    // Joins the params as key=value pairs with URL-encoded values
    private String encodeParams() {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Only values are encoded, not keys. A null value throws inside the loop, so the body
            // keeps only the pairs before it. HashMap order decides the pair order.
            if (params != null) {
                for (Map.Entry<String, String> item : this.params.entrySet()) {
                    if (encodedParams.length() > 0) {
                        encodedParams.append("&");
                    }
                    String tempValue = item.getValue();
                    encodedParams.append(item.getKey() + "=" + URLEncoder.encode(tempValue, "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedParams.toString();
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        try {
            URL url = new URL(params[0]);
            //open the connection and set the timeouts
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds, and 0 waits without limit.
            conn.setConnectTimeout(this.timeout);
            conn.setReadTimeout(this.timeout);
            //Now add the params to the request
            String pars = encodeParams();
            //send as a POST with a body
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A failed write is only logged, and the read below then decides the result.
            try {
                //set the outputstream to write
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                //write the params string converted to bytes
                os.writeBytes(pars);
                //flush and close the stream
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This throws for HTTP error statuses, so the task returns null.
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            //StringBuilder will hold the incoming data
            StringBuilder response = new StringBuilder();
            String inputLine;
            //While we have new lines, keep adding them to the response
            while ((inputLine = input.readLine()) != null) {
                response.append(inputLine);
            }
            //close the reader
            input.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = null;
        return result;
    }
}
