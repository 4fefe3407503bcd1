package com.quaravel.roseslibrary.library.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClsFileChooserTest {

    private static List<String> names(ClsFileChooser chooser) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = chooser.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FileItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static void open(ClsFileChooser chooser, String name) {
        chooser.getListView().performItemClick(null, names(chooser).indexOf(name), 0);
    }

    private ClsFileChooser start(String... extensions) {
        Intent intent = new Intent();
        if (extensions.length > 0) {
            intent.putStringArrayListExtra("filterFileExtension", new ArrayList<>(List.of(extensions)));
        }
        return Robolectric.buildActivity(ClsFileChooser.class, intent).setup().get();
    }

    @Test
    public void browseFoldersAndChooseAFile() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        assertTrue(docs.mkdirs());
        File report = new File(docs, "report.pdf");
        assertTrue(report.createNewFile());
        assertTrue(new File(docs, "notes.txt").createNewFile());
        assertTrue(new File(docs, "Archive").mkdir());
        ClsFileChooser chooser = start(".pdf");

        open(chooser, "docs");
        assertEquals(List.of("..", "Archive", "report.pdf"), names(chooser));
        open(chooser, "report.pdf");

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(report.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("fileSelected"));
    }

    @Test
    public void backGoesUpOneFolderAndClosesAtTheRoot() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "docs").mkdirs());
        ClsFileChooser chooser = start();
        open(chooser, "docs");

        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(names(chooser).contains("docs"));
        while (names(chooser).contains("..")) {
            chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(!chooser.isFinishing());
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chooser.isFinishing());
    }
}
