package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.synetra.startup.ClsStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the backend stand-in, then ClsStartupActivity with the launcher
 * intent, or with a share of the text in -Dshare.text or the file in -Dshare.file. It runs the main
 * looper, brings each activity that the app starts to the front, prints it and saves its window
 * under target/screens/. -Dlaunch.seconds sets how long it runs (default 20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        backend.Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String text = System.getProperty("share.text");
        String file = System.getProperty("share.file");
        if (file != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent = new Intent(Intent.ACTION_SEND).setType(type == null ? "*/*" : type)
                    .putExtra(Intent.EXTRA_STREAM, SharedFiles.share(new File(file)));
        } else if (text != null) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        File screens = new File("target/screens");
        screens.mkdirs();
        Activity front = Robolectric.buildActivity(ClsStartupActivity.class, intent).setup().get();
        int shown = 1;
        System.out.println("front: " + front.getClass().getName());
        long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                save(front, new File(screens, shown + "-" + front.getClass().getSimpleName() + ".png"));
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
                shown++;
                System.out.println("front: " + front.getClass().getName());
            }
        }
        save(front, new File(screens, shown + "-" + front.getClass().getSimpleName() + ".png"));
        backend.Backend.stop();
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
