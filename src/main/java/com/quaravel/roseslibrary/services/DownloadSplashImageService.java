package com.quaravel.roseslibrary.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;

import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.ItemData;
import com.quaravel.roseslibrary.library.gallery.DownloadQueue;

import java.io.File;

import org.json.JSONObject;

/**
 * Fetches the splash images for the screen size given in the "Size" extra, one per screen shape
 * (4:3 or wider, landscape or portrait), into the files that AppUtils.loadSplashImage reads. It
 * stops once every download has ended.
 */
public class DownloadSplashImageService extends Service implements DownloadQueue.DownloadListener {

    private static final String[] SHAPES = {"43l", "169l", "43p", "169p"};

    private DownloadQueue queue;
    private int pending;

    protected Endpoint endpoint() {
        return Endpoint.splashimage;
    }

    protected String folder() {
        return "Splash";
    }

    protected String prefix() {
        return "splash";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int size = intent != null ? intent.getIntExtra("Size", 1) : 1;
        new AppUtils().createSplashAndLoginDirs(this);
        queue = new DownloadQueue(this);
        pending = SHAPES.length;
        for (final String shape : SHAPES) {
            final File target = new File(new File(getFilesDir(), folder()), prefix() + shape + ".jpg");
            new ApiTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status") == 1 && json.optString("image").length() > 0) {
                            ItemData item = new ItemData();
                            item.setCategory(json.optString("image"));
                            item.setAuthor(target.getAbsolutePath());
                            queue.enqueue(item);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finished();
                }
            }.execute(new ApiUrlBuilder(AppUtils.baseUrl, "", endpoint()).build(),
                    new ApiRequest(endpoint()).buildQuery(String.valueOf(size), shape));
        }
        return START_NOT_STICKY;
    }

    private synchronized void finished() {
        if (--pending == 0) {
            stopSelf();
        }
    }

    @Override
    public void onDownloaded(ItemData item) {
        finished();
    }

    @Override
    public void onDownloadFailed(ItemData item) {
        // The queue retries a failed item itself and drops it after its sixth attempt.
        if (item.getCount() > 5) {
            finished();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
