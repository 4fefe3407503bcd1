package com.quaravel.roseslibrary.library.gallery;

import static app.task.list.TaskJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.quaravel.roseslibrary.library.ItemData;
import com.synetra.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

    private final List<String> events = new ArrayList<>();

    @After
    public void stopBackend() {
        Backend.stop();
    }

    private DownloadQueue queue() {
        return new DownloadQueue(new DownloadQueue.DownloadListener() {
            public void onDownloaded(ItemData item) { events.add("downloaded " + item.getTitle()); }
            public void onDownloadFailed(ItemData item) { events.add("failed " + item.getCount()); }
        });
    }

    private static ItemData item(String title, String url, File target) {
        ItemData item = new ItemData();
        item.setTitle(title);
        item.setCategory(url);
        item.setAuthor(target.getAbsolutePath());
        return item;
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 400 && events.size() < count; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void downloadedAvatarsShowInTheStripAndATapPicksOne() throws Exception {
        Backend.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<ItemData> items = new ArrayList<>();
        DownloadQueue queue = queue();
        for (int i = 1; i <= 2; i++) {
            items.add(item("avatar" + i, "https://images.example/images/avatar" + i + ".png",
                    new File(activity.getFilesDir(), "avatar" + i + ".png")));
            queue.enqueue(items.get(i - 1));
        }
        waitFor(2);
        assertEquals(List.of("downloaded avatar1", "downloaded avatar2"), events);
        assertNotNull(BitmapFactory.decodeFile(items.get(1).getAuthor()));

        List<ItemData> picked = new ArrayList<>();
        View strip = new GalleryView(activity, items, picked::add).createView();
        activity.setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = strip.findViewById(R.id.gallery_recycler);
        touch(recycler.getChildAt(1), false);
        assertEquals(List.of(items.get(1)), picked);
    }

    @Test
    public void anUnreachableDownloadIsTriedSixTimesThenDropped() throws Exception {
        System.clearProperty(api.request.BackendSetting.PROPERTY);
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lost.png");
        queue().enqueue(item("lost", "http://127.0.0.1:1/images/lost.png", target));
        waitFor(6);
        Thread.sleep(200);
        assertEquals(List.of("failed 1", "failed 2", "failed 3", "failed 4", "failed 5", "failed 6"), events);
    }
}
