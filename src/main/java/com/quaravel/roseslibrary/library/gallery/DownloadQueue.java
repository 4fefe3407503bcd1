/*
 * Downloads queued items one at a time and reports each outcome to a DownloadListener. enqueue
 * appends an item and calls startNext, which runs processQueue only when no request is in flight
 * and the queue is not paused. processQueue takes the head item, bumps its attempt count and
 * starts an asynchronous Retrofit GET of the URL BackendSetting gives for the item's category.
 * Every callback clears the downloading flag and calls startNext, which keeps the queue moving.
 * showImage is a separate Glide helper.
 */
package com.quaravel.roseslibrary.library.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.quaravel.roseslibrary.library.ItemData;

import api.request.BackendSetting;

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

public class DownloadQueue {
    /**
     * The head item is the one being fetched; after a failure it stays at the head, so the next
     * pass retries it.
     */
    private ArrayList<ItemData> queue;
    private DownloadListener listener;
    private boolean downloading;
    private boolean paused;

    public DownloadQueue(DownloadListener listener) {
        this.setListener(listener);
        this.queue = new ArrayList<>();
    }

    private synchronized void processQueue() {
        try {
            if (this.getQueue() != null && !this.getQueue().isEmpty()) {
                final ItemData item = this.getQueue().get(0);
                // Items that failed too many times are dropped from the queue
                if (item.getCount() > 5) {
                    // enqueue sets count to 0 and each attempt adds one, so an item gets six
                    // attempts (count 1 to 6) and is dropped on the seventh pass without any
                    // listener call.
                    this.getQueue().remove(item);
                    this.startNext();
                } else {
                    // This is set before the request starts, so enqueue calls made while it runs
                    // only append and do not start a second download.
                    setDownloading(true);
                    item.setCount(item.getCount() + 1);
                    String origin;
                    Retrofit.Builder retrofitBuilder;

                    origin = BackendSetting.url(item.getCategory());
                    retrofitBuilder = new Retrofit.Builder();
                    String finalBase = getOrigin(origin);
                    retrofitBuilder.baseUrl(finalBase.length() > 0 ? finalBase + "/" : BackendSetting.url("https://files.example/"));
                    retrofitBuilder.build().create(DownloadService.class)
                            .download(origin)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        if (response.body() != null) {
                                            // The item's author field serves as the local
                                            // destination path; any existing file there is
                                            // overwritten.
                                            File destPath = new File(item.getAuthor());
                                            if (!destPath.exists())
                                                destPath.createNewFile();
                                            // If writing fails, the item stays at the head with no
                                            // listener call, and startNext below retries it.
                                            if (writeResponseToFile(response.body(), destPath)) {
                                                if (!getQueue().isEmpty())
                                                    getQueue().remove(item);
                                                if (getListener() != null)
                                                    getListener().onDownloaded(item);
                                            }
                                        } else {
                                            // Retrofit gives a null body for unsuccessful HTTP
                                            // responses; the item is kept and retried without
                                            // notifying the listener.
                                            call.cancel();
                                        }
                                        setDownloading(false);
                                        startNext();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        if (getListener() != null)
                                            getListener().onDownloadFailed(item);
                                        setDownloading(false);
                                        startNext();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                    // Because the item stays queued, the listener can get
                                    // onDownloadFailed several times for one item, once per failed
                                    // attempt.
                                    if (getListener() != null)
                                        getListener().onDownloadFailed(item);
                                    call.cancel();
                                    setDownloading(false);
                                    startNext();
                                }
                            });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getOrigin(String baseUrl) {
        String returnPart = "";

        try {
            URL aURL = new URL(baseUrl);
            returnPart = aURL.getProtocol() + "://" + aURL.getHost();
            // outputs "https://www.google.com" from  https://www.google.com/abc
        } catch (MalformedURLException e) {
            returnPart = "";
        }
        return returnPart;
    }

    private ArrayList<ItemData> getQueue() {
        return queue;
    }

    private DownloadListener getListener() {
        return listener;
    }

    private boolean isDownloading() {
        return downloading;
    }

    private void startNext() {
        if (!isDownloading() && !paused) {
            this.processQueue();
        }
    }

    private void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    private void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the body in 4 KB chunks and returns true only after a full copy and flush; if closing
     * a stream throws, the return in finally overrides that and yields false.
     */
    private boolean writeResponseToFile(ResponseBody body, File destinationFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] fileReader = new byte[4096];

            body.contentLength();
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(destinationFile);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) break;
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Resetting count gives a re-enqueued item a fresh set of attempts; a null item throws here
     * and is only printed.
     */
    public void enqueue(ItemData item) {
        try {
            if(this.getQueue() != null) {
                item.setCount(0);
                this.getQueue().add(item);
                startNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is loaded for a null or empty path; otherwise both Glide caches are skipped, so the
     * image is read from its source on every call.
     */
    public void showImage(final Context context, String thumbPath, ImageView container, int placeHolder) {
        try {
            if (thumbPath != null && thumbPath.length() > 0)
                Glide.with(context)
                        .load(thumbPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(placeHolder)
                        .into(container);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface DownloadListener {
        void onDownloaded(ItemData item);
        void onDownloadFailed(ItemData item);
    }
}
