/*
 * Downloads one file in the background from serverUrl + "/viewfile/<fileId>?ref=<refId>" into
 * saveDir and reports to a DownloadListener. onPreExecute signals loading. doInBackground picks a
 * free file name, copies the response in 1 KB chunks while reporting percentages based on
 * sizeText, and returns the last percentage, 0 when cancelled or null on error. onPostExecute
 * turns that result and the downloaded flag into one onDownloadResult call. After the copy, image
 * files are passed to BitmapLoadTask.saveAsJpeg.
 */
package com.sollaRa.filesBase.fileViewing;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class FileDownloadTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Values given by the caller; fileName may be replaced by a unique name, and sizeText holds
     * the expected byte count as decimal text.
     */
    String fileId,refId,fileName,saveDir,sizeText,fileType,serverUrl;
    private Activity activity;
    /**
     * Parsed from sizeText; stays 0 when no size was given.
     */
    private int totalBytes;
    private int progressPercent = 0;
    /**
     * Set once the copy ends without cancellation, however many bytes arrived.
     */
    private boolean downloaded;
    public String filePath = null;
    private DownloadListener listener;
    private int itemPosition;

    /**
     * Callbacks arrive on two threads: onProgress, and onCancel when the task is cancelled
     * mid-copy, run on the worker thread, while the rest come from the AsyncTask hooks on the UI
     * thread.
     */
    public interface DownloadListener {
        void onProgress(int percentage);
        void onDownloadResult(boolean isSuccess,String fileType,String filePath,int itemPosition);
        void onLoadingChanged(boolean loading);
        void onCancel();
    }


    public FileDownloadTask(Activity activity, String fileId, String refId, String fileName, String saveDir, String sizeText, String fileType, String serverUrl, DownloadListener listener, int position) {

        this.activity = activity;
        this.fileId = fileId;
        this.refId = refId;
        this.fileName = fileName;
        this.saveDir = saveDir;
        this.sizeText = sizeText;
        this.fileType = fileType;
        this.serverUrl = serverUrl;
        this.listener = listener;
        this.itemPosition = position;
    }

    private String buildUrl(String host, String fileId, String refId) {
        String url = host;
        try {
            url = url + "/viewfile/" + fileId + "?ref=" + refId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Accepts only a single path element: not empty, not "." or "..", without a slash, and
     * unchanged by File.getName, so the write stays inside saveDir.
     */
    private boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * If "report.pdf" exists, this tries report_1.pdf through report_99.pdf. After that it uses
     * the base name plus a dd-MMM-yyyy date, with no extension. A name without a dot throws, and
     * the original name is returned.
     */
    private String uniqueFileName(String dirPath, String fileName) {

        String resultFilName = fileName;

        try{

            File file = new File(dirPath, fileName);

            // exists
            if (file.exists()) {

                String[] parts = fileName.split(Pattern.quote("."));
                // The number goes before the last dot, so earlier dots stay in the base name.
                int dot = fileName.lastIndexOf('.');
                String baseName = fileName.substring(0, dot), extension = fileName.substring(dot);
                // x is declared outside the loop so that its final value shows whether a free name
                // was found: a break leaves it below 100.
                int x = 1;

                // file_1.ext, file_2.ext, etc
                for (x = 1; x < 100; x++) {
                    String test = baseName + "_" + x + extension;

                    file = new File(dirPath, test);
                    if (!file.exists()) {
                        resultFilName = test;
                        break;
                    }
                }

                // All numbered names up to 99 are taken; fall back to a date suffix.
                if (x >= 100) {
                    long timeInMillis = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    Date date = calendar.getTime();
                    String timeStamp = new SimpleDateFormat("dd-MMM-yyyy").format(date);
                    resultFilName = parts[0] + "_" + timeStamp;
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        return resultFilName;
    }

    @Override
    protected Integer doInBackground(String... params) {

        // One minute each for connecting and for every read.
        final int CONNECT_TIMEOUT = 1 * 60 * 1000;
        final int READ_TIMEOUT = 1 * 60 * 1000;

        int loadSize = 0;


        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {

            String fileURL = buildUrl(serverUrl, fileId, refId);
            URL url = null;
            String tempName = "";


            try {

                tempName = uniqueFileName(saveDir, fileName);

                if (!tempName.equals(fileName)) {
                    fileName = tempName;
                }
                // Set before the name is checked, so even a rejected name leaves filePath
                // non-null, and onPostExecute still reports on it.
                filePath = saveDir + "/" + fileName;

                if (!isPlainFileName(fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                url = new URL(fileURL);
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoOutput(false);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.connect();


                if (sizeText != null && sizeText.length() > 0) {
                    // A sizeText that is not a number throws here; the handler below catches it,
                    // and the task returns null.
                    totalBytes = Integer.parseInt(sizeText);
                }

                input = connection.getInputStream();

                try {
                    output = new FileOutputStream(filePath);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                byte[] buffer = new byte[1024];
                long total = 0;
                int count;

                // A read or write failure ends the copy; the result is still evaluated below.
                try {
                    // Chunks are written in the order read until the stream ends, the task is
                    // cancelled, or an IOException stops the loop.
                    while ((count = input.read(buffer)) != -1) {

                        if (isCancelled()){
                            break;
                        }
                        total += count;

                        if (sizeText != null && sizeText.length() > 0) {
                            // Percent of the expected bytes read so far: 512000 of 1024000 gives
                            // 50. total is a long, so total * 100 is computed without int
                            // overflow.
                            loadSize = (int) (total * 100 / totalBytes);
                        }

                        // This class does not override onProgressUpdate, so progress reaches the
                        // listener only through the direct onProgress call below, on the worker
                        // thread.
                        publishProgress(loadSize);

                        if(listener != null){
                            listener.onProgress(loadSize);
                        }

                        output.write(buffer, 0, count);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // On cancellation, the task closes the input and connection, notifies onCancel and
                // returns 0; the output file keeps whatever was written.
                if (isCancelled()) {

                    input.close();
                    connection.disconnect();

                    if(listener != null){
                        listener.onCancel();
                    }

                    return 0;


                } else {

                    // Both branches do the same work, so any copy that was not cancelled is marked
                    // downloaded and images are re-saved as JPEG; onPostExecute judges the
                    // percentage later.
                    if (loadSize != 0 && loadSize > 99 && !isCancelled()) {

                        if (fileType.equals("Image")) {
                            File filePathF = new File(filePath);
                            new BitmapLoadTask(activity).saveAsJpeg(filePath, filePathF);
                        }

                        downloaded = true;

                    } else if (!isCancelled()) {

                        if (fileType.equals("Image")) {
                            File filePathF = new File(filePath);
                            new BitmapLoadTask(activity).saveAsJpeg(filePath, filePathF);
                        }

                        downloaded = true;

                    }
                }

                // Cancellation is checked again because it can happen during the JPEG step.
                if (isCancelled()) {

                    input.close();
                    connection.disconnect();

                    if(listener != null){
                        listener.onCancel();
                    }

                    return 0;


                } else {

                    // The last percentage: 100 for a complete download with a known size, 0 when
                    // no size was given.
                    return loadSize;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // The finally block closes both streams and disconnects on every exit, including
                // the early returns above.
                try {

                    if (output != null)
                        output.close();

                    if (input != null)
                        input.close();


                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }

                if (connection != null)
                    connection.disconnect();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception was caught, which gives a null result.
        return null;

    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // With a size given, any non-null result other than 100 is reported as failure. Without
        // one the progress stays 0, so that result, like a null one, falls back to the downloaded
        // flag. Nothing is reported when filePath was never set.
        if (filePath != null){

            // With sizeText "1000" and 800 bytes read, the result is 80, which is reported as a
            // failure even though downloaded is true.
            if (result != null && result != 100 && totalBytes > 0){

                if(listener != null){
                    listener.onDownloadResult(false, fileType, filePath,itemPosition);
                }

                if(listener != null){
                    listener.onLoadingChanged(false);
                }

            }else {

                if (downloaded){
                    if(listener != null){
                        listener.onDownloadResult(true, fileType, filePath,itemPosition);
                    }
                }else {

                    if(listener != null){
                        listener.onDownloadResult(false, fileType, filePath,itemPosition);
                    }

                }

                if(listener != null){
                    listener.onLoadingChanged(false);
                }

            }

        }


    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread after cancel; doInBackground may also have called onCancel on the
        // worker thread.
        super.onCancelled();
        if(listener != null){
            listener.onCancel();
        }
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(listener != null){
            // Matches the onLoadingChanged(false) sent in onPostExecute, which AsyncTask does not
            // run after cancellation.
            listener.onLoadingChanged(true);
        }
    }

}
