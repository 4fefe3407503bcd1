package app.locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @Test
    public void textsComeFromTheBackend() throws Exception {
        Backend.start();
        final boolean[] loaded = new boolean[1];
        new LocaleManager(RuntimeEnvironment.getApplication(), "", 10000, "1", "versionfile", new LocaleManager.LocaleListener() {
            @Override
            public void onLoaded(boolean native_) {
                loaded[0] = true;
            }

            @Override
            public void onError() {
            }
        }).load(1, false, true);
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sign in", LocaleManager.texts.get("loginformtitle"));
    }
}
