/*
 * Helpers that save content URIs or streams to files and turn JSON objects into nested HashMap and
 * ArrayList trees. The stream and URI helpers are static. The JSON conversions are instance
 * methods that recurse through jsonObjectToMap and jsonArrayToList. The stream, URI and parse
 * helpers log and swallow their errors, while the conversion methods declare JSONException to
 * their callers.
 */
package app.net.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileJsonUtils {
    public static void saveStream(InputStream inputStream, File file) {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte [4096];
            // The loop stops on any read that returns 0 or -1. The caller keeps ownership of
            // inputStream.
            while ((read = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }
            outputStream.flush();
        } catch (Exception ex) {
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The File is returned whether or not the copy succeeded. Any exception while opening or
     * copying is only logged.
     */
    public static File saveUriToFile(Context context, Uri uri, String filename) {
        File file = new File(filename);
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            saveStream(inputStream, file);
        } catch (Exception ex) {
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
        }
        return file;
    }

    /**
     * Reads DISPLAY_NAME from the first row of the query. It returns an empty string when the
     * query or the read throws.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = "";
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            result = cursor.getString(nameIndex);
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> parseToMap(Object input) {
        HashMap<String, Object> resultMap = null;
        if (input == null) {
            return null;
        }
        try {
            if (input instanceof String) {
                String jsonInput = ((String)input);
                if (jsonInput.length() > 0) {
                    JSONObject json = new JSONObject(jsonInput);
                    resultMap = convertToMap(json);
                } else {
                    resultMap = new HashMap<String, Object>();
                }
            } else if (input instanceof JSONObject) {
                resultMap = convertToMap(((JSONObject)input));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultMap;
    }

    public HashMap<String, Object> convertToMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // This is a reference comparison with the JSONObject.NULL sentinel, and it leaves the map
        // empty.
        if (jsonObject != JSONObject.NULL) {
            map = jsonObjectToMap(jsonObject);
        }
        return map;
    }

    /**
     * Nested arrays and objects become lists and maps at every depth. Other values, including
     * JSONObject.NULL, are kept as JSONArray.get returns them.
     */
    public ArrayList<Object> jsonArrayToList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public HashMap<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
