/*
 * Saves a UserSession to app-private storage with Java serialization and reads it back, and also
 * reads and writes plain-text files and offers a few small string helpers. read and load both call
 * loadObject, and save calls saveObject, so every pair uses the same file format. Most methods
 * catch failures and print them instead of throwing, so callers get null, an empty string or no
 * write rather than an exception.
 */
package app.session2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.TimeZone;

public class FileStore {

    /**
     * Returns null when context is null, the file is absent, or reading or casting fails; checking
     * existence first keeps openFileInput from throwing for a missing file.
     */
    public UserSession loadObject(Context context,
            String filename) {

        UserSession sobject = null;

        if( context!=null ) {

            try {

                if (context.getFileStreamPath(filename).exists()) {
                    FileInputStream fis = context.openFileInput(filename);
                    ObjectInputStream istr = new ObjectInputStream(fis);
                    // If the file holds another type, the ClassCastException is caught below and
                    // null is returned.
                    sobject = (UserSession) istr.readObject();
                    istr.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        return sobject;
    }

    /**
     * Each of these two accessors returns null for a null session.
     */
    public String getSummary(UserSession session){

        return (session != null) ? session.getNumber():null ;
    }

    public String getDetail(UserSession session){

        return (session != null) ? session.getSession():null ;
    }

    /**
     * Gets the current default-zone offset from UTC in whole minutes, including any daylight
     * saving now in effect; for example 19800000 ms gives 330 and then "+330".
     */
    public String getTimezoneOffset(Context context){

        String out = "";
        try {
            TimeZone tz= TimeZone.getDefault();
            Date now = new Date();
            int offsetInMillis = tz.getOffset(now.getTime());
            int offsetInMinutes = offsetInMillis / 1000/ 60;

            String offset = String.valueOf( offsetInMinutes);
            // Only positive offsets get an explicit plus; negative ones already carry a minus and
            // zero gives "0".
            out = (offsetInMinutes>0)? "+" + offset: offset;
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return out;

    }

    /**
     * Removes every "." from digits, so "1.234.5" becomes "12345"; a null digits throws
     * NullPointerException, which is caught, leaving "".
     */
    public String stripDots(Context context,String digits){

        String out = "";
        try {
            out=digits.replace(".","");
        }
        catch(Exception e){

            e.printStackTrace();
        }
        return out;
    }

    /**
     * Requires a non-null context.
     */
    public boolean fileExists(Context context,String filename) {

        return context.getFileStreamPath(filename).exists();
    }
    /**
     * Line breaks are dropped when lines are joined, so a file holding "a\nb" reads back as "ab";
     * returns null if the file is missing or unreadable.
     */
    public String readFile(Context context,String filename){

        String ret=null;

        try {
            InputStream inputStream = context.openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();
                String string;

                while ( (string = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(string);
                }

                inputStream.close();
                ret = stringBuilder.toString();

            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /** The names other screens use for loadObject and saveObject. */
    public UserSession read(Context context, String filename) {
        return loadObject(context, filename);
    }

    public UserSession load(Context context, String filename) {
        return loadObject(context, filename);
    }

    public void save(Context context, String filename, UserSession sobject) {
        saveObject(context, filename, sobject);
    }

    public void saveObject(Context context,String filename, UserSession sobject) {

        try {
            // MODE_PRIVATE without append replaces any existing file, so each save overwrites the
            // previous session.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream ostr = new ObjectOutputStream(fos);
            ostr.writeObject(sobject);
            fos.close();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Uses the platform default charset and replaces the file's contents; readFile reads it back
     * with its line breaks removed.
     */
    public void writeFile(Context context,String filename, String content) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            e.printStackTrace();
        }
    }

}
