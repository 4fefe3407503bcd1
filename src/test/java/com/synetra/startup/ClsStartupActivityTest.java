package com.synetra.startup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.profile.images.ImageUtils;

import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ClsStartupActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend.Backend.start();
    }

    @After
    public void tearDown() {
        backend.Backend.stop();
    }

    @Test
    public void sharedTextAndFileReachTheAppAfterTheCopy() throws Exception {
        File shared = new File(context.getCacheDir(), "notes.txt");
        Files.write(shared.toPath(), "from another app".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/*")
                .putExtra(Intent.EXTRA_STREAM, launch.SharedFiles.share(shared))
                .putExtra(Intent.EXTRA_TEXT, "shared words");

        Robolectric.buildActivity(ClsStartupActivity.class, intent).setup();
        // The start's "importing" dialog closes once the copy is made.
        launch.AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(1, ImageUtils.inputSelectedPaths.size());
        File copy = new File(ImageUtils.inputSelectedPaths.get(0).getName());
        assertEquals("SharedMediaData", copy.getParentFile().getName());
        assertEquals("from another app", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals("shared words", ImageUtils.getSavedMimeText(context));
    }

    /**
     * Signed in, then an update and the session ended elsewhere: the start signs in with the stored password and opens
     * home; so it does for an account made afterwards with the sign-in screen's "Create an account".
     */
    @Test
    public void afterAnUpdateWithTheSessionEndedTheStartSignsInAgainWithTheStoredPassword() throws Exception {
        launch.AppStart.home("ann@example.org", "Ann", "secret1");
        ClsLoginActivity login = launch.AppStart.signOut(startAfterAnUpdateWithTheSessionEnded());
        login.findViewById(R.id.createAccountButton).performClick();
        launch.AppStart.next(login, ClsHomeScreenActivity.class);
        startAfterAnUpdateWithTheSessionEnded();
    }

    /** An update: the stored version is an older one. The session ends, as another device's sign-out ends it. Home opens. */
    private ClsHomeScreenActivity startAfterAnUpdateWithTheSessionEnded() throws Exception {
        app.session2.FileStore store = new app.session2.FileStore();
        launch.AppStart.post("/logout/" + store.load(context, "AppDataFile").getSession(), "");
        store.writeFile(context, "versionfile", "1.0");

        Activity home = launch.AppStart.start();
        assertEquals(ClsHomeScreenActivity.class, home.getClass());
        // The session that home now holds is a new one that the stand-in knows.
        assertEquals(1, launch.AppStart.post("/session/" + store.load(context, "AppDataFile").getSession(), "").getInt("status"));
        return (ClsHomeScreenActivity) home;
    }
}
