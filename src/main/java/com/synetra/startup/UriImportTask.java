/*
 * Background task that copies each shared content URI into the app's SharedMediaData directory
 * under its display name, and returns the absolute paths of the copies. The caller's subclass
 * receives the list in onPostExecute on the main thread.
 */
package com.synetra.startup;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.quaravel.dialoguelogiclib.lib.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UriImportTask extends AsyncTask<String, Long, ArrayList<String>> {
    private Context context;
    private ArrayList<Uri> uris;
    public UriImportTask(Context context, final ArrayList<Uri> uris) {
        this.context = context;
        this.uris = uris;
    }
    @Override
    protected ArrayList<String> doInBackground(String... params) {
        ArrayList<String> filePaths = null;
        try {
            if (uris != null && uris.size() > 0) {
                filePaths = new ArrayList<>();
                for (int k = 0; k < uris.size(); k++) {
                    Uri uri = uris.get(k);
                    if (uri != null) {
                        // getName drops any directory part of the display name, so "a/b.jpg"
                        // becomes "b.jpg".
                        String fileName = new File(String.valueOf(FileUtil.getDisplayName(context, uri))).getName();
                        File sharedMediaDir = FileUtil.getOrCreateFilesDir(context.getApplicationContext(), "SharedMediaData");
                        String filePath = sharedMediaDir.getAbsolutePath() + File.separatorChar + fileName;
                        // A name that still resolves outside the directory is skipped. For
                        // example, ".." yields SharedMediaData/.., whose canonical parent is not
                        // SharedMediaData.
                        File targetParent = new File(filePath).getCanonicalFile().getParentFile();
                        if (targetParent == null || !targetParent.equals(sharedMediaDir.getCanonicalFile())) {
                            continue;
                        }
                        File exportedFile = FileUtil.copyUriToFile(context, uri, filePath);
                        filePaths.add(exportedFile.getAbsolutePath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePaths;
    }
}
