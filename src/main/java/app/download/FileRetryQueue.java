/*
 * Downloads ListItems to local files one at a time and retries those that fail. enqueue resets the
 * attempt counter, which is kept in priority, and appends the item. processNextItem takes the
 * head, increments the counter, resolves the item's tag to a URL through BackendSetting and writes
 * the response to the path held in its label. A success removes the item. A failure leaves it at
 * the head, so the following startNextIfIdle call retries it straight away. busy marks a request
 * in flight, and finished pauses new starts until resume.
 */
package app.download;

import api.request.BackendSetting;

import com.quaravel.dialoguelogiclib.lib.ListItem;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FileRetryQueue {
    public interface ItemListener {
        void onItemDone(ListItem item);
        void onItemFailed(ListItem item);
    }
    /**
     * The head is either the item in flight or the next one to retry. Items leave only on success
     * or when they are dropped.
     */
    private final ArrayList<ListItem> queue;
    private ItemListener listener;
    private boolean busy;
    private boolean finished;

    public FileRetryQueue(ItemListener itemListener) {
        setListener(itemListener);
        queue = new ArrayList<ListItem>();
    }

    private ArrayList<ListItem> getQueue() { return queue; }

    private ItemListener getListener() { return listener; }

    private void setListener(ItemListener listener) { this.listener = listener; }

    private boolean isBusy() { return busy; }

    private void setBusy(boolean status) { this.busy = status; }

    private void startNextIfIdle() { if (!isBusy() && !finished) { processNextItem();  } }

    /**
     * Copies the body into destination in 4 KB chunks. It returns false when reading, writing or
     * closing throws, and any partial file is left in place.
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

    /**
     * Holds the instance lock while choosing and starting a request. The request itself completes
     * asynchronously, and its callbacks re-enter through startNextIfIdle.
     */
    private synchronized void processNextItem() {
        try {
            if (getQueue() != null && !getQueue().isEmpty()) {
                ListItem item = getQueue().get(0);
                // an item is dropped after more than five attempts
                if (item.getPriority() <= 5) {
                    String downloadLink = BackendSetting.url(item.getTag());
                    // A tag that resolves to no URL is dropped without any listener callback.
                    if (downloadLink != null && downloadLink.length() > 0) {
                        setBusy(true);
                        // The counter is raised before the request. An item enqueued at 0 is tried
                        // at counters 0 through 5, six attempts in all, and is removed once the
                        // counter reaches 6.
                        item.setPriority(item.getPriority() + 1);
                        Retrofit.Builder builder = new Retrofit.Builder();
                        String basePath = extractOrigin(downloadLink);
                        if (basePath.length() > 0) { basePath += "/"; }
                        else { basePath = BackendSetting.url("https://api.example/"); }
                        builder.baseUrl(basePath);
                        ApiService service = builder.build().create(ApiService.class);
                        Call<ResponseBody> reqCall = service.getData(downloadLink);
                        reqCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    if (response.body() != null) {
                                        // The label is used as the destination path. An existing
                                        // file is overwritten by writeResponseToFile.
                                        File file = new File(item.getLabel());
                                        if (!file.exists()) { file.createNewFile(); }
                                        if (writeResponseToFile(response.body(), file)) {
                                            if (!getQueue().isEmpty()) { getQueue().remove(item); }
                                            if (getListener() != null) { getListener().onItemDone(item); }
                                        } else if (getListener() != null) { getListener().onItemFailed(item); }
                                    } else {
                                        // The item stays in the queue on this path and is retried
                                        // on the next call.
                                        call.cancel();
                                        if (getListener() != null) { getListener().onItemFailed(item); }
                                    }
                                    setBusy(false);
                                    startNextIfIdle();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (getListener() != null) { getListener().onItemFailed(item); }
                                    setBusy(false);
                                    startNextIfIdle();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (getListener() != null) { getListener().onItemFailed(item); }
                                call.cancel();
                                setBusy(false);
                                startNextIfIdle();
                            }
                        });
                    } else {
                        getQueue().remove(item);
                        startNextIfIdle();
                    }
                } else {
                    getQueue().remove(item);
                    startNextIfIdle();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string when URL cannot parse the link, which sends processNextItem to its
     * fallback base.
     */
    private String extractOrigin(String link) {
        String baseUrl = "";
        try {
            URL child = new URL(link);
            baseUrl = child.getProtocol() + "://" + child.getHost();
        } catch (MalformedURLException ex) { }
        return baseUrl;
    }

    /**
     * Resetting priority gives an item that was dropped earlier a full set of attempts when it is
     * queued again.
     */
    public void enqueue(ListItem item) {
        try {
            if (getQueue() != null) {
                item.setPriority(0);
                getQueue().add(item);
                startNextIfIdle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void markFinished() {
        this.finished = true;
    }

    public void resume() {
        this.finished = false;
        startNextIfIdle();
    }
}
