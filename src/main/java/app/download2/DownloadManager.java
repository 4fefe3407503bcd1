/*
 * Downloads file messages one at a time, saves each in a folder named for the day, optionally
 * decrypts it in place and reports the outcome to a listener. addDownload decides whether a
 * message still needs fetching. enqueueIfAllowed filters by current network, file remark and size,
 * and enqueue appends to a first-in, first-out list and calls processQueue. The busy flag makes
 * the work run one item at a time: startNextDownload reads the head without removing it, Retrofit
 * fetches it and DecryptTask writes it on a pool thread. onFailure or onPostExecute then removes
 * the head, clears busy and starts the next item.
 */
package app.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadManager {
    /**
     * Pending items in arrival order; while busy is true, index 0 is the item being downloaded,
     * and it stays in the list until its download ends.
     */
    private ArrayList<FileMessage> queue;
    /**
     * Set in startNextDownload and cleared in onFailure or DecryptTask.onPostExecute; while it is
     * set, processQueue starts nothing, so only one download runs at a time.
     */
    private boolean busy;
    private String baseUrl, subfolder;
    private int maxParallel;

    private Context context;
    /**
     * When true, processQueue starts nothing and new items just accumulate in the queue.
     */
    private boolean paused;

    private DownloadListener listener;
    /**
     * Tokens checked by exact, case-sensitive contains: "WiFi", "MobileData", "LargeFile" and file
     * remarks; a null or empty list blocks every filtered download.
     */
    private ArrayList<String> allowedNetworks;

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes; larger items need "LargeFile" in allowedNetworks.
     */
    private final long largeFileThreshold = 3 * 1024 * 1024;
    /*
    * 1 - mobile
    * 2 - Wi-Fi
    * 3 - Wi-Fi & Mobile
    * 0 - none
    * */
    private final int networkMobile = 1, networkWifi = 2, networkBoth = 3, networkNone = 0;
    /**
     * Sent as the ref query parameter of every download URL.
     */
    String referrer = "";

    /**
     * When true, each saved file is decrypted in place with decryptKey before the listener hears
     * of it.
     */
    boolean decryptFiles = false;
    String decryptKey = "";


    /**
     * setRootDirectory writes FileUtils.baseDir, a static field read by every DecryptTask, so a
     * second manager built with another root moves where both managers save files.
     */
    public DownloadManager(Context context, String subfolder, String baseUrl, int maxParallel, String rootdirectory , DownloadListener listener, ArrayList<String> allowedNetworks, String referrer, boolean decryptFiles, String decryptKey){

        this.context = context;
        setAllowedNetworks(allowedNetworks);
        setSubfolder(subfolder);
        setBaseUrl(baseUrl);
        setParallelism(maxParallel);
        setRootDirectory(rootdirectory, "Downloads");
        setListener(listener);

        this.referrer = referrer;
        this.decryptFiles = decryptFiles;
        this.decryptKey = decryptKey;

        queue = new ArrayList<>();
    }

    /**
     * Uses path/foldername as the download root, creating the subfolder if only path exists. If
     * path is not a directory or creation fails, FileUtils.baseDir keeps its previous value;
     * exceptions are printed, not thrown.
     */
    private void setRootDirectory(String path, String foldername){
        try{
            if(FileUtils.isExistingDirectory(path)){
                File rootDir = null;
                if(!FileUtils.isExistingDirectory(path+"/"+foldername)){
                    rootDir = FileUtils.ensureDirectory(path+"/"+foldername);
                }else {
                    rootDir = new File(path+"/"+foldername);
                }

                if(rootDir != null && rootDir.exists() && rootDir.isDirectory()){
                    FileUtils.baseDir = rootDir.getAbsolutePath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends to the tail and tries to start work; if a download is running, the item waits until
     * the ones ahead of it finish.
     */
    private void enqueue(FileMessage fileMessage){
        try{
            if(getQueue() != null) {

                getQueue().add(fileMessage);

                processQueue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the item was enqueued. Three gates run in order: allowedNetworks must
     * be non-empty, the active network type must be permitted, and the item must pass the remark
     * and size filters. Example: filters ["WiFi","pdf"], on Wi-Fi only, remark "pdf", tag
     * "5000000"; 5,000,000 exceeds 3,145,728 and "LargeFile" is absent, so it returns false.
     */
    private boolean enqueueIfAllowed(FileMessage fileMessage){
        try{
            boolean allowed = false;

            // check if download is allowed based on the current network conditions
            if(allowedNetworks != null && allowedNetworks.size() > 0) {
                allowed = true;
            }

            // see what is the current connected network type
            if(allowed) {
                int networkType = getNetworkType(context);

                /*
                 * allowed networks
                 * 1 - mobile
                 * 2 - Wi-Fi
                 * 3 - Wi-Fi & Mobile
                 * 0 - none
                 * */

                // 3 - Wi-Fi & Mobile
                if (networkType == networkBoth) {
                    // With both transports up, either token is enough.
                    if (isAllowed(allowedNetworks, "MobileData") || isAllowed(allowedNetworks, "WiFi")) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }
                // 1 - mobile
                else if (networkType == networkMobile) {
                    allowed = isAllowed(allowedNetworks, "MobileData");
                }
                // 2 - Wi-Fi
                else if (networkType == networkWifi) {
                    allowed = isAllowed(allowedNetworks, "WiFi");
                }
                // 0 - none
                else if (networkType == networkNone) {
                    allowed = false;
                }
            }

            // check if large files are allowed to download
            if(allowed) {
                boolean allowedLargeFiles = isAllowed(allowedNetworks, "LargeFile");
                boolean allowedFileRemarks = false;
                boolean allowedByFileSize = false;

                // A null remark leaves allowedFileRemarks false, so an item without a remark is
                // never queued through this path.
                String downloadItemRemark = fileMessage.getRemark();

                // check if specific file filters are set
                if (downloadItemRemark != null) {
                    allowedFileRemarks = isAllowed(allowedNetworks, downloadItemRemark);
                }

                // The tag holds the size in bytes as a decimal string. A missing tag counts as 0,
                // and a non-numeric tag throws NumberFormatException, which is caught below and
                // yields false.
                long downloadItemSize = 0;
                if (fileMessage.getTag() != null) {
                    downloadItemSize = Long.parseLong(fileMessage.getTag());
                }

                // check if this item's size matches size criteria
                if (allowedLargeFiles || (downloadItemSize <= getthresholdSizeForLargeItems())) {
                    // this item size is fine for download filters
                    allowedByFileSize = true;
                }

                // for the item to be downloads, it should match both criteria - file size and file type
                if (allowedFileRemarks && allowedByFileSize) {
                    enqueue(fileMessage);
                    return true;
                }
            }
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;

    }

    private ArrayList<FileMessage> getQueue() {
        return queue;
    }

    public long getthresholdSizeForLargeItems(){
        return largeFileThreshold;
    }

    private boolean isBusy() {
        return busy;
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
    }

    private void setSubfolder(String subfolder){
        this.subfolder = subfolder;
    }

    private String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAllowedNetworks(ArrayList<String> allowedNetworks){
        this.allowedNetworks = allowedNetworks;
    }

    public void setMaxParallel(int max) {
        setParallelism(max);
    }

    private void setParallelism(int maxParallel) {
        this.maxParallel = maxParallel;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadListener getListener() {
        return listener;
    }

    /**
     * Returns 0 for none, 1 for mobile, 2 for Wi-Fi and 3 for both. On API 23 and later only the
     * active network's transports are read; older versions OR together the connected state of
     * every Wi-Fi and mobile network. Any exception leaves 0, which blocks downloads.
     */
    private int getNetworkType(Context context) {
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: both

        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean networkWiFi=false;
                boolean networkMobile=false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (cm != null) {
                        Network net = cm.getActiveNetwork();
                        NetworkCapabilities nc = cm.getNetworkCapabilities(net);
                        if (nc != null) {
                            networkWiFi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                            networkMobile = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

                            // Wi-Fi Aware and VPN count as Wi-Fi
                            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                                networkWiFi = true;
                            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                                networkWiFi = true;
                        }
                    }

                } else {
                    if (cm != null) {
                        Network[] netInfoList = cm.getAllNetworks();

                        for (Network net : netInfoList) {
                            NetworkInfo nInfo = cm.getNetworkInfo(net);

                            // The OR keeps the flag true once any Wi-Fi network has reported
                            // connected.
                            if (nInfo.getType() == ConnectivityManager.TYPE_WIFI)
                                networkWiFi = networkWiFi | nInfo.isConnected();

                            if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                                networkMobile = networkMobile |  nInfo.isConnected();
                        }
                    }
                }

                if(networkWiFi && networkMobile)
                    result = networkBoth;
                else if(networkMobile)
                    result = this.networkMobile;
                else if(networkWiFi)
                    result = networkWifi;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Only null or blank tokens are rejected up front. The lookup uses the untrimmed token, so "
     * WiFi" would not match "WiFi".
     */
    private boolean isAllowed(ArrayList<String> filters, String filter){
        if(filters != null && filter != null && filter.trim().length() > 0) {
            return (filters.contains(filter));
        }

        return false;
    }

    /**
     * Single entry point for starting work; every completion path calls it again so the queue
     * drains.
     */
    private void processQueue(){
        if(!isBusy() && !paused){
            startNextDownload();
        }
    }

    private void startNextDownload(){
        if(getQueue() != null && !getQueue().isEmpty()) {

            // Set before the asynchronous call so that processQueue calls made by enqueue
            // meanwhile do not start a second download.
            setBusy(true);

            // Read, not removed: the item stays at index 0 until onFailure or onPostExecute takes
            // it out.
            final FileMessage fileMessage = getQueue().get(0);
            // Example: base B with subfolder "docs" gives
            // B/file/docs/?meeting=<name>&ref=<referrer>&item=<copy>; an empty or null subfolder
            // drops the /docs segment. Values are concatenated as they are.
            String url = getBaseUrl().concat("/file")
                    .concat((subfolder != null && subfolder.length() > 0) ? "/"+subfolder : "")
                    .concat("/?")
                    .concat("meeting=")
                    .concat(fileMessage.getName())
                    .concat("&ref="+referrer)
                    .concat("&item="+ fileMessage.getMessageCopy());

            // A new Retrofit instance per download; the builder needs a base URL, but the @Url
            // argument supplies the full address.
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(getBaseUrl());
            Retrofit networkService = builder.build();

            DownloadApi downloadApi = networkService.create(DownloadApi.class);
            Call<ResponseBody> request = downloadApi.downloadFile(url);

            request.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        new DecryptTask(response, fileMessage)
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        "");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    fileMessage.setEncrypted(false);
                    fileMessage.setFile(null);
                    fileMessage.setPinned(true);

                    if(getListener() != null){
                        getListener().onDownloadFailed(fileMessage);
                    }

                    getQueue().remove(fileMessage);
                    setBusy(false);
                    processQueue();
                }
            });
        }


    }

    /**
     * Saves one response body and, when enabled, decrypts it. doInBackground runs on a pool thread
     * and calls onDownloadComplete there; onPostExecute runs on the main thread, frees the queue
     * and reports failure if the result is null.
     */
    public class DecryptTask extends AsyncTask<String, Void, String> {
        Response<ResponseBody> response;
        FileMessage item;

        public DecryptTask(Response<ResponseBody> response, FileMessage item){
            this.response = response;
            this.item = item;
        }
        @Override
        protected String doInBackground(String... strings) {

            try {
                boolean writtenToDisk = false;
                if (response.body() != null) {
                    // Save file locally - Started
                    String extension = FileUtils.getFileExtension(item.getNote());
                    // The name is the message value plus the note's extension, so the same message
                    // downloaded twice on one day overwrites the earlier file.
                    String filename = item.getMessage() + extension;

                    Date date = new Date();
                    // Files go into a subfolder of FileUtils.baseDir named with the current date
                    // in yyyyMMdd form.
                    String datestamp = new SimpleDateFormat("yyyyMMdd").format(date);

                    String directory = FileUtils.getSubdirectory(FileUtils.baseDir, datestamp);
                    File destinationFile = new File(directory, filename);

                    writtenToDisk = writeResponseToFile(response.body(), destinationFile);

                    if(writtenToDisk){

                        // If encryption is ON, decrypt file
                        if(decryptFiles){
                            // Opening the destination for output would truncate it, so the
                            // ciphertext is copied to a _temp sibling first and decrypted back
                            // over the original path.
                            String tempFileName = item.getMessage()+"_temp"+extension;
                            File tempFile = new File(directory, tempFileName);

                            // Copy downloaded encrypted file to temporary location
                            FileUtils.copyFile(destinationFile, tempFile);

                            // Decrypt the temporary copy back into the original location
                            new FileDecrypter().decryptFile(tempFile.getAbsolutePath(), destinationFile.getAbsolutePath(), decryptKey);

                            // Once decrypt is done delete the temp file
                            FileUtils.deleteFile(tempFile);
                        }

                        // Set returned item data
                        item.setEncrypted(true);

                        // With setEncrypted(true) above, a filepath FileItem is what lets
                        // addDownload skip this item later while the file still exists.
                        FileItem fileItem = new FileItem();
                        fileItem.setType(FileSourceType.filepath);
                        fileItem.setPath(destinationFile.getAbsolutePath());

                        item.setFile(fileItem);
                        item.setPinned(false);


                        if (getListener() != null) {
                            getListener().onDownloadComplete(item);
                        }
                        // A non-null path tells onPostExecute the download succeeded; an exception
                        // or failed write falls through to null.
                        return destinationFile.getAbsolutePath();
                    }

                    // Save the file locally - Completed
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                // busy is cleared before processQueue runs at the end; ArrayList.remove(Object)
                // takes out the first entry equal to item.
                setBusy(false);
                if (!getQueue().isEmpty()) {
                    getQueue().remove(item);
                }
                // Null means nothing usable was produced: the item is reset and pinned, the same
                // as the network-failure path.
                if (s == null) {
                    item.setEncrypted(false);
                    item.setFile(null);
                    item.setPinned(true);

                    if (getListener() != null) {
                        getListener().onDownloadFailed(item);
                    }
                }
                processQueue();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether the item was queued. With fromProcessQueue true it is queued
     * unconditionally, skipping both the already-downloaded check and the network filters.
     * Otherwise a message flagged encrypted is skipped while its file is still usable; anything
     * else is reset and passed to enqueueIfAllowed.
     */
    public boolean addDownload(FileMessage fileMessage, boolean fromProcessQueue){

        boolean result = false;

        try{
            if(fromProcessQueue){
                enqueue(fileMessage);
                return true;
            }else{
                boolean downloadRequired = true;

                // When the message is flagged: no FileItem means skip; filepath with a non-empty
                // path downloads only if the file is gone; filepath with an empty path downloads;
                // fileUri skips only if the URI is non-empty and can be opened; any other type
                // skips.
                if(fileMessage.isEncrypted()){
                    FileItem msgFile = fileMessage.getFile();
                    if(msgFile != null){
                        if (msgFile.getType() == FileSourceType.filepath) {
                            if (msgFile.getPath() != null && msgFile.getPath().length() > 0)
                                downloadRequired = !new File(msgFile.getPath()).exists();

                        }else if(msgFile.getType() != FileSourceType.fileUri
                                || msgFile.getUri() != null && msgFile.getUri().length() > 0 && FileUtils.canOpenUri(context, msgFile.getUri())) {
                            downloadRequired = false;
                        }
                    }else{
                        downloadRequired = false;
                    }
                }

                if(downloadRequired){
                    // Cleared before filtering so that a rejected item carries no stale file
                    // reference.
                    fileMessage.setEncrypted(false);
                    fileMessage.setFile(null);
                    fileMessage.setPinned(false);

                    result = enqueueIfAllowed(fileMessage);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Copies the body stream to the file in 4 KiB chunks. Any IOException returns false, including
     * one raised while closing the streams, because the return in finally replaces the earlier
     * true.
     */
    private boolean writeResponseToFile(ResponseBody body, File destinationFile) {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] fileReader = new byte[4096];

            body.contentLength();

            is = body.byteStream();
            os = new FileOutputStream(destinationFile);

            while (true) {
                int read = is.read(fileReader);

                if (read == -1) {
                    break;
                }

                os.write(fileReader, 0, read);
            }

            os.flush();

            return true;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        }
    }

    /**
     * onDownloadComplete is called on DecryptTask's worker thread; onDownloadFailed comes from
     * onPostExecute or from the Retrofit failure callback.
     */
    public interface DownloadListener{
        void onDownloadComplete(FileMessage downloadItem);
        void onDownloadFailed(FileMessage downloadItem);
    }
}
