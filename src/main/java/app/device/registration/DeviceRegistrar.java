/*
 * Registers or edits this device with a remote service through PostRequestTask and keeps the
 * results in SharedPreferences. newDevice and editDevice build a URL and a query from one Endpoint
 * constant and run the task. On completion they store the token, then parse the JSON reply. A
 * reply with status "1" stores the returned id. A failed registration falls back to editDevice
 * with that stored id, the Android ID and a fresh timestamp, so the stored id links the two flows.
 */
package app.device.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.meeting.net.Endpoint;
import app.meeting.net.EndpointUrl;
import app.meeting.net.PostRequestTask;
import app.meeting.net.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DeviceRegistrar {

    /** Stores the device id from a successful edit response. */
    private synchronized void saveDeviceId(Context context, String result) {
        // Synchronized on this registrar, like the other reply and request methods, so they do not
        // interleave on one instance; a non-JSON result throws and is only printed.
        try{
            if(result!=null){
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.optString("status");
                // Only the status "1" counts as success; any other value, or a missing field
                // (optString then gives ""), leaves the stored id unchanged.
                if(status.contentEquals("1")){
                    String id = jsonObj.optString("id");
                    String number = jsonObj.optString("number");

                    // handleNewDeviceResponse reads this same file and key back as the device ref
                    // for its edit fallback.
                    writePreference(context, "com.synetra.utility.NEWDEVICE_REF_FILENAME",
                            "com.synetra.utility.NEWDEVICE_REF_VALUE", id);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /** Stores the new device id, or edits the previously stored device when registration did not succeed */
    private synchronized void handleNewDeviceResponse(Context context, String result, String token, String type, int timeoutDuration){
        try{
            if(result!=null){
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.optString("status");
                if(status.contentEquals("1")){
                    String id = jsonObj.optString("id");
                    String number = jsonObj.optString("number");

                    writePreference(context, "com.synetra.utility.NEWDEVICE_REF_FILENAME",
                            "com.synetra.utility.NEWDEVICE_REF_VALUE", id);
                }

                else{
                    // Any status other than "1" reaches this branch; the "" default combined with
                    // the blank check means a device that never stored an id gets no edit.
                    String deviceRef = readPreference(context, "com.synetra.utility.NEWDEVICE_REF_FILENAME", "com.synetra.utility.NEWDEVICE_REF_VALUE", "");
                    if(deviceRef!=null&&deviceRef.trim().length()>0){
                        // The edit reuses the token and type but sends the current Android ID and
                        // a new timestamp; its reply goes to saveDeviceId, which never calls back
                        // here, so one reply triggers at most one fallback.
                        this.editDevice(context, deviceRef, getAndroidId(context), token, getTimestamp(), type, timeoutDuration);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /** Posts an edit request and stores the token once it completes */
    public synchronized void editDevice(final Context context, String ref, String id, final String token, String timestamp, String type, int timeoutDuration) {
        Endpoint action = Endpoint.editdevice;

        PostRequestTask task = new PostRequestTask(timeoutDuration) {

            @Override
            protected void onPostExecute(String result) {
                // The token is written before the reply is parsed, even if the result is null or
                // reports a failure.
                writePreference(context, "com.synetra.utility.TOKEN_FILENAME", "com.synetra.utility.TOKEN_KEY", token);
                saveDeviceId(context, result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };

        // The URL and the query both come from the same Endpoint constant, so changing the action
        // changes both.
        String url = new EndpointUrl(action, "editdevice","",type).buildUrl();

        String query = new QueryBuilder(action).buildQuery(ref, id, token, timestamp);
        // execute receives the URL first and the query second; the reply arrives in onPostExecute.
        task.execute(url, query);
    }

    /** Posts a registration request and stores the token once it completes */
    public synchronized void newDevice(final Context context, String ref, String id, final String token, String timestamp, String type, int timeoutDuration) {
        Endpoint action = Endpoint.newdevice;

        PostRequestTask task = new PostRequestTask(timeoutDuration) {

            @Override
            protected void onPostExecute(String result) {
                writePreference(context, "com.synetra.utility.TOKEN_FILENAME", "com.synetra.utility.TOKEN_KEY", token);
                // After the token is stored, the reply decides between saving the new id and the
                // edit fallback, which reuses this call's type and timeout.
                handleNewDeviceResponse(context, result, token, type, timeoutDuration);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        };

        String url = new EndpointUrl(action, "newdevice","",type).buildUrl();

        String query = new QueryBuilder(action).buildQuery(ref, id, token, timestamp);
        task.execute(url, query);
    }

    /** Gets the device's Android ID */
    public String getAndroidId(Context ctx) {
        // Reads Settings.Secure.ANDROID_ID through the context's content resolver; the edit
        // fallback sends it as the device id.
        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getTimestamp() {
        String timestamp = "";

        try{
            // The pattern yields 14 digits, from the four-digit year down to seconds in 24-hour
            // time, in the default time zone; if formatting throws, "" is returned.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            timestamp = format.format(new Date());
        }catch(Exception ex){
            ex.printStackTrace();
        }


        return timestamp;
    }

    /** Get preference value from phone storage */
    public String readPreference(Context context, String filename, String key, String defValue){
        String value = defValue;
        try{
            // MODE_PRIVATE limits the file to this app; any exception leaves the default as the
            // result.
            SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            value = prefs.getString(key, defValue);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return value;
    }

    /** Writes preference value to phone storage */
    public void writePreference(Context context, String filename, String key, String value){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            // apply updates the in-memory values at once and writes them to disk in the background
            // without reporting failure, unlike commit, which blocks and returns a result.
            editor.apply();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
}
