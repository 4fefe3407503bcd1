package com.sollaRa.filesBase.filesListing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaRa.filesBase.fileViewing.audio.AudioRecordView;
import com.synetra.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileAttachmentTest {

    /** FileProvider keeps the first files folder it saw, and each test has its own. */
    @Before
    public void forgetProviderPaths() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Uri uri(File file) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.synetra.gen.provider", file);
    }

    @Test
    public void filesArePickedRemovedAndHandedBack() throws Exception {
        FileItem first = new FileItem();
        first.setType(FileType.filepath);
        first.setPath(file("first.txt").getPath());
        ArrayList<FileItem> given = new ArrayList<>();
        given.add(first);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsFileAttachmentActivity.class);
        intent.putExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", given);
        ClsFileAttachmentActivity screen = Robolectric.buildActivity(ClsFileAttachmentActivity.class, intent).setup().get();

        Thread.sleep(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFiles).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2001, pick.requestCode);
        ClipData picked = ClipData.newRawUri("files", uri(file("second.pdf")));
        picked.addItem(new ClipData.Item(uri(file("third.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        screen.findViewById(R.id.doneButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<FileItem> chosen = (ArrayList<FileItem>) shadowOf(screen).getResultIntent()
                .getSerializableExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST");
        assertEquals(2, chosen.size());
        assertEquals(uri(new File(screen.getFilesDir(), "second.pdf")).toString(), chosen.get(0).getUri());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.doneButton).getVisibility());
    }

    @Test
    public void noMoreThanTenFilesAreAttached() throws Exception {
        ArrayList<FileItem> given = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            FileItem item = new FileItem();
            item.setType(FileType.fileUri);
            item.setUri(uri(file("given" + i + ".txt")).toString());
            given.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsFileAttachmentActivity.class);
        intent.putExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", given);
        ClsFileAttachmentActivity screen = Robolectric.buildActivity(ClsFileAttachmentActivity.class, intent).setup().get();

        Thread.sleep(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFiles).performClick();
        ClipData picked = ClipData.newRawUri("files", uri(file("more0.txt")));
        for (int i = 1; i < 5; i++) {
            picked.addItem(new ClipData.Item(uri(file("more" + i + ".txt"))));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);

        assertEquals(10, screen.getSelectedCount());
        assertEquals("Cannot select more than 10 files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingIsAttached() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ClsFileAttachmentActivity screen = Robolectric.buildActivity(ClsFileAttachmentActivity.class).setup().get();

        Thread.sleep(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAudio).performClick();
        AudioRecordView recorder = (AudioRecordView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.recordContainer)).getChildAt(0);
        // The microphone's part: what the recorder wrote to its file.
        Files.write(new File(recorder.getAudioRecordFileName()).toPath(), new byte[]{1, 2, 3});
        recorder.findViewById(R.id.recordStop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, screen.getSelectedCount());
        TextView name = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.fileName);
        assertEquals(new File(recorder.getAudioRecordFileName()).getName(), name.getText().toString());
    }
}
