/*
 * Downloads message files from a backend with Retrofit and records each saved file's path on its
 * MenuNode. queueDownload decides whether a node needs fetching, and enqueueIfAllowed checks the
 * current transport, the allowed-list entries and a size limit before adding accepted nodes to
 * pendingQueue. Queued nodes are fetched one after another: startNextIfIdle starts the head of the
 * queue unless busy or finished is set, and each response callback clears busy and calls it again,
 * so the queue drains in insertion order. downloadFile fetches a single node outside the queue.
 * Results reach the DownloadListener through a main-thread executor.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.executor.MainThreadExecutor;

import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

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
import java.util.ArrayList;

public class DownloadManager {
    /**
     * Queue downloads report onDownloadComplete or onDownloadError. downloadFile reports
     * onFileSaved or onDownloadFailed. All of them are invoked from Retrofit callbacks that run on
     * MainThreadExecutor.
     */
    public interface DownloadListener {
        void onDownloadComplete(MenuNode item);
        void onDownloadError(MenuNode item);
        void onFileSaved(MenuNode item);
        void onDownloadFailed(MenuNode item);
    }

    /**
     * Limit in bytes, compared with the size parsed from the node's path: 1024 * 1024 * 3 =
     * 3,145,728. Larger files are queued only when the allowed list contains LargeFile.
     */
    private final long maxFileSize = 1024 * 1024 * 3; // 3 MB

    /**
     * Codes returned by getNetworkType. bothType means Wi-Fi and cellular transports were both
     * seen.
     */
    private final int mobileType = 1, wifiType = 2, bothType = 3, noneType = 0;
    private final Context context;
    private DownloadListener listener;
    /**
     * Holds the nodes waiting to be fetched, in insertion order. Index 0 is the node in flight
     * while busy is set. Nodes are removed only in the callbacks or in removeQueued, so the
     * in-flight node stays at the head until its request ends.
     */
    private ArrayList<MenuNode> pendingQueue;
    private String userToken, baseUrl;
    /**
     * A mixed list that holds the permission strings MobileData, WiFi and LargeFile together with
     * node URLs that may be downloaded. When it is null or empty, enqueueIfAllowed refuses every
     * node.
     */
    private ArrayList<String> allowedNetworks;
    private int networkMode;
    /**
     * busy is true while a queued request is in flight. finished stops startNextIfIdle from
     * starting new requests until resume clears it.
     */
    private boolean busy, finished;


    /**
     * The setters run before pendingQueue exists, and none of them touch it. ensureDirectory
     * creates cachePath/Downloads when cachePath is an existing directory and stores that folder
     * in FileUtil.tempPath. The download paths built in the callbacks start from that value.
     */
    public DownloadManager(Context activityContext, String token, String base, int networkSetting, String cachePath, DownloadListener downloadListener, ArrayList<String> networkList) {
        this.context = activityContext;
        setAllowedNetworks(networkList);
        setUserToken(token);
        setBaseUrl(base);
        setNetworkMode(networkSetting);
        ensureDirectory(cachePath, "Downloads");
        setListener(downloadListener);
        this.pendingQueue = new ArrayList<>();
    }

    public void setBaseUrl(String newUrl) {this.baseUrl = newUrl;}
    public void setAllowedNetworks(ArrayList<String> networks) {applyAllowedNetworks(networks);}
    public void setNetworkMode(int mode) {applyNetworkMode(mode);}
    public void setUserToken(String token) {applyUserToken(token);}

    private void applyNetworkMode(int mode) {this.networkMode = mode;}
    private void applyUserToken(String token) {this.userToken = token;}

    /**
     * Copies the body stream into destination in 4 KB chunks. FileOutputStream truncates any
     * existing file first. Returns false if reading, writing or closing throws, and any partly
     * written bytes stay on disk.
     */
    private boolean writeResponseToFile(ResponseBody body, File destination) {
        boolean success = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] fileReader = new byte[4096];
            body.contentLength();
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(destination);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) { break; }
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            success = true;
        } catch (IOException ex){
            ex.printStackTrace();
            success = false;
        } finally {
            try {
                if (inputStream != null) { inputStream.close(); }
                if (outputStream != null) { outputStream.close(); }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                success = false;
            }
        }
        return success;
    }
    public void applyAllowedNetworks(ArrayList<String> networks) {
        this.allowedNetworks = networks;
    }

    /**
     * Returns whether the node was put in the queue. With restart_download the node is queued with
     * no checks and true is returned. Otherwise, a selected node whose entry still resolves to
     * content keeps its state and returns false. An unselected node, or one whose file is gone, is
     * reset and passed through enqueueIfAllowed.
     */
    public boolean queueDownload(MenuNode item, boolean restart_download) {
        boolean populate = false;
        try {
            if (restart_download) {
                addToQueue(item);
                populate = true;
            } else {
                // notFound starts true, so an unselected node is treated as needing a download.
                boolean notFound = true;
                if (item.isSelected()) {
                    FileEntry entry = item.getEntry();
                    if (entry != null) {
                        if (entry.getSource() == FileSourceType.filepath) {
                            if (entry.getName() != null && entry.getName().length() > 0) {
                                // For a filepath entry, the name is the absolute path that the
                                // download callbacks store after a successful write.
                                notFound = !(new File(entry.getName()).exists());
                            } else {
                                notFound = true;
                            }
                        } else {
                            if (entry.getSource() == FileSourceType.fileUri) {
                                // A uri entry counts as present when its mime type is non-empty
                                // and FileUtil.canOpenUri accepts the context and that mime type.
                                if (entry.getMimeType() != null && entry.getMimeType().length() > 0 && FileUtil.canOpenUri(this.context, entry.getMimeType())) {
                                    notFound = false;
                                } else {
                                    notFound = true;
                                }
                            } else {
                                // Any other source, and a selected node with no entry, is treated
                                // as present and left untouched.
                                notFound = false;
                            }
                        }
                    } else {
                        notFound = false;
                    }
                }
                if (!notFound) { populate = false; }
                else
                {
                    // Selection and entry are cleared before the checks, so a node that is then
                    // refused stays in this reset state.
                    item.setSelected(false);
                    item.setEntry(null);
                    item.setLocked(false);
                    populate = enqueueIfAllowed(item);
                }
            }
        } catch (Exception ex) {
            // Any exception here, for example from a null node, yields false.
            ex.printStackTrace();
            populate = false;
        }
        return populate;
    }

    /**
     * Appends the node and tries to start it at once. If a download is already running, the node
     * just waits, because startNextIfIdle does nothing while busy is set.
     */
    private void addToQueue(MenuNode item) {
        try {
            if (getPendingQueue() != null) {
                getPendingQueue().add(item);
                startNextIfIdle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues a node only when three conditions hold: the active transport is permitted by the
     * list, the node's URL is itself listed, and the size fits. Example: on Wi-Fi with the list
     * [WiFi, url] and path "5000000", the size 5,000,000 exceeds 3,145,728, so the node is refused
     * unless LargeFile is also listed.
     */
    private boolean enqueueIfAllowed(MenuNode item) {
        boolean connected = false;
        try {
            long fileSize = 0;
            boolean networkPresent = (this.allowedNetworks != null && this.allowedNetworks.size() > 0) ? true : false;
            if (networkPresent) {
                int activeNetworkType = getNetworkType(this.context);
                if (activeNetworkType == bothType) {
                    // When both transports are up, either permission is enough.
                    connected = isListed(this.allowedNetworks, "MobileData") || isListed(this.allowedNetworks, "WiFi");
                } else if (activeNetworkType == mobileType) {
                    connected = isListed(this.allowedNetworks, "MobileData");
                } else if (activeNetworkType == wifiType) {
                    connected = isListed(this.allowedNetworks, "WiFi");
                } else if (activeNetworkType == noneType) {
                    connected = false;
                }
            }

            if (connected) {
                boolean autoDownload = false, sized = false;
                // connected is reused from here on: it now means the node's URL appears in the
                // list.
                connected = false;
                autoDownload = isListed(this.allowedNetworks, "LargeFile");
                String url = item.getUrl();
                if (url != null) { connected = isListed(this.allowedNetworks, url); }

                // The path field is parsed as the size in bytes. A null path leaves the size at 0,
                // which is within the limit. A non-numeric path reaches the NumberFormatException
                // handler, and the method returns false.
                if (item.getPath() != null) { fileSize = Long.parseLong(item.getPath()); }
                // large files are allowed only when "LargeFile" is listed
                sized = autoDownload || fileSize <= getMaxFileSize() ? true : false;

                if (connected && sized) {
                    addToQueue(item);
                    connected = true;
                } else {
                    connected = false;
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            connected = false;
        }
        return connected;
    }

    /**
     * Matches with List.contains, so the comparison is exact and case-sensitive. A null or blank
     * key is never listed.
     */
    private boolean isListed(ArrayList<String> entries, String type) {
        if (entries == null || type == null || type.trim().length() <= 0) { return false; }
        return entries.contains(type);
    }

    /**
     * Works out whether a Wi-Fi and a cellular transport are present and maps that pair to a type
     * code. On API 23 and later it reads the active network's capabilities. Older releases scan
     * every network and OR together their isConnected flags. A null context or any exception gives
     * noneType.
     */
    private int getNetworkType(Context context) {
        boolean connectedWiFi = false;
        boolean connectedMobile = false;
        try {
            int activeNetworkType = noneType;
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (connectivityManager != null) {
                        // This branch looks only at the active network, so it yields bothType only
                        // when that single network reports both transports.
                        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if (nc != null) {
                            connectedWiFi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                            connectedMobile = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        }
                    }
                } else {
                    if (connectivityManager != null) {
                        for (Network network : connectivityManager.getAllNetworks()) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                connectedWiFi |= networkInfo.isConnected();
                            }
                            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                connectedMobile |= networkInfo.isConnected();
                            }
                        }
                    }
                }
                // Both flags give bothType. Otherwise mobile is tested before Wi-Fi, though with
                // only one flag set the order makes no difference.
                if (connectedWiFi && connectedMobile) {
                    activeNetworkType = bothType;
                } else if (connectedMobile) {
                    activeNetworkType = mobileType;
                } else if (connectedWiFi) {
                    activeNetworkType = wifiType;
                }
            }
            if (activeNetworkType != noneType) { return activeNetworkType; }
        } catch (Exception e) { e.printStackTrace(); }
        return noneType;
    }

    /**
     * FileUtil.tempPath is left unchanged when basePath is not an existing directory or the
     * subdirectory cannot be confirmed. Exceptions are swallowed, so the constructor still
     * completes.
     */
    private void ensureDirectory(String basePath, String dirNode) {
        try {
            File sub = null;
            if (FileUtil.isExistingDirectory(basePath)) {
                if (!(FileUtil.isExistingDirectory(basePath + "/" + dirNode))) {
                    sub = FileUtil.ensureDirectory((basePath + "/" + dirNode));
                } else { sub = new File(basePath + "/" + dirNode); }
                if (sub != null && sub.exists() && sub.isDirectory()) {
                    FileUtil.tempPath = sub.getAbsolutePath();
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Fetches the head of pendingQueue without removing it. The callbacks remove it on either
     * outcome, so the next call moves on to the following node. The file is named after the node
     * id plus the extension FileUtil takes from the icon, and it is placed in the folder
     * getOrCreateSubdirPath returns for tempPath and the date key parsed from the description.
     */
    private void startDownload() {
        if (getPendingQueue() != null && !getPendingQueue().isEmpty()) {
            setBusy(true);
            MenuNode item = getPendingQueue().get(0);
            String downloadLink = getBaseUrl().concat("/messagefile/").concat(getUserToken()).concat("/?").concat("ref=").concat(item.getId());
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(getBaseUrl());
            // The listener changes the message's views, so its answer comes on the main thread.
            builder.callbackExecutor(new MainThreadExecutor());
            ApiService service = builder.build().create(ApiService.class);
            Call<ResponseBody> reqCall = service.getData(downloadLink);
            reqCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body counts as a failure and goes through reportFailure, which
                        // removes the node from the queue.
                        if (response.body() != null) {
                            String ext = "";
                            String fileName = "", dPath = "";
                            File file = null;
                            ext = FileUtil.getFileExtension(item.getIcon());
                            fileName = item.getId() + ext;
                            dPath = FileUtil.getOrCreateSubdirPath(FileUtil.tempPath, FileUtil.parseToDateKey(item.getDescription()));
                            file = new File(dPath, fileName);
                            if (writeResponseToFile(response.body(), file)) {
                                // A successful write removes the item here. A failed one is
                                // removed and reported below.
                                if (!getPendingQueue().isEmpty()) { getPendingQueue().remove(item); }
                                // The node is marked selected with a filepath entry so that a
                                // later queueDownload finds the file and does not queue it again.
                                item.setSelected(true);
                                FileEntry entry = new FileEntry();
                                entry.setSource(FileSourceType.filepath);
                                entry.setName(file.getAbsolutePath());
                                item.setEntry(entry);
                                item.setLocked(false);
                                if (getListener() != null) { getListener().onDownloadComplete(item); }
                            } else { reportFailure(item, true); }
                        } else { reportFailure(item, true); }
                        // busy must be cleared before startNextIfIdle is called, or the next
                        // queued node would never start.
                        setBusy(false);
                        startNextIfIdle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The item is reset so it can be queued again, and it is removed from the
                    // pending queue here.
                    reportFailure(item, true);
                    setBusy(false);
                    startNextIfIdle();
                }
            });
        }
    }

    private ArrayList<MenuNode> getPendingQueue() {return pendingQueue;}

    private String getBaseUrl() { return baseUrl; }

    private String getUserToken() { return userToken; }

    private boolean isBusy() { return busy; }

    private void setBusy(boolean status) { this.busy = status; }

    /**
     * The single gate for starting queued work. addToQueue, resume and every completion callback
     * go through it.
     */
    private void startNextIfIdle() { if (!isBusy() && !finished) { startDownload();  } }

    /**
     * queued decides two things: whether the node leaves pendingQueue, and which callback fires.
     * It fires onDownloadError for queue downloads and onDownloadFailed for downloadFile.
     */
    private void reportFailure(MenuNode node, boolean queued) {
        if (queued && getPendingQueue() != null) { getPendingQueue().remove(node); }
        node.setSelected(false);
        node.setEntry(null);
        node.setLocked(false);
        if (getListener() != null) {
            if (queued) { getListener().onDownloadError(node); } else { getListener().onDownloadFailed(node); }
        }
    }

    /**
     * Fetches one node immediately. It bypasses pendingQueue, busy, finished and the network and
     * size checks, so it can run alongside a queued download. It uses the same link and file path
     * scheme as startDownload.
     */
    public void downloadFile(MenuNode node) {
        try {
            String downloadLink = getBaseUrl().concat("/messagefile/").concat(getUserToken()).concat("/?").concat("ref=").concat(node.getId());
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(getBaseUrl());
            // The listener changes the message's views, so its answer comes on the main thread.
            builder.callbackExecutor(new MainThreadExecutor());
            ApiService service = builder.build().create(ApiService.class);
            Call<ResponseBody> reqCall = service.getData(downloadLink);
            reqCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            String ext = "";
                            String fileName = "", dPath = "";
                            File file = null;
                            ext = FileUtil.getFileExtension(node.getIcon());
                            fileName = node.getId() + ext;
                            dPath = FileUtil.getOrCreateSubdirPath(FileUtil.tempPath, FileUtil.parseToDateKey(node.getDescription()));
                            file = new File(dPath, fileName);
                            if (writeResponseToFile(response.body(), file)) {
                                node.setSelected(true);
                                FileEntry entry = new FileEntry();
                                entry.setSource(FileSourceType.filepath);
                                entry.setName(file.getAbsolutePath());
                                node.setEntry(entry);
                                node.setLocked(false);
                                if (getListener() != null) { getListener().onFileSaved(node); }
                            } else { reportFailure(node, false); }
                        } else { reportFailure(node, false); }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This applies the same reset and callback as reportFailure(node, false),
                    // written out inline.
                    node.setSelected(false);
                    node.setEntry(null);
                    node.setLocked(false);
                    if (getListener() != null) { getListener().onDownloadFailed(node); }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getMaxFileSize() {return maxFileSize; }

    public DownloadListener getListener() { return listener; }

    public void setListener(DownloadListener listener) { this.listener = listener; }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * This only blocks new starts. A request already in flight still completes, but its callback
     * then finds finished set and does not start the next node.
     */
    public void markFinished() {
        this.finished = true;
    }

    /**
     * Removes from pendingQueue each node whose id matches an entry in download_queue, then calls
     * resume. resume clears finished and restarts the queue if nothing is in flight.
     */
    public void removeQueued(ArrayList<MenuNode> download_queue) {
        markFinished();
        if (download_queue != null && download_queue.size() > 0 && getPendingQueue() != null && getPendingQueue().size() > 0) {
            for (int index = 0; index < download_queue.size(); index++) {
                for (int idx = 0; idx < getPendingQueue().size(); idx++) {
                    if (download_queue.get(index).getId().contentEquals(getPendingQueue().get(idx).getId())) {
                        // break stops after the first match, so duplicate ids in pendingQueue lose
                        // only one copy per entry.
                        getPendingQueue().remove(idx);
                        break;
                    }
                }
            }
        }
        resume();
    }

    public void resume() {
        this.finished = false;
        startNextIfIdle();
    }
}
