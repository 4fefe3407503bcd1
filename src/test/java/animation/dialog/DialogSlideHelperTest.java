package animation.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.synetra.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogSlideHelperTest {

    @Test
    public void anImageSlidesFromTheBottomEdgeOverTheTopAndIsRemoved() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout layer = new FrameLayout(activity);
        activity.setContentView(layer);

        new DialogSlideHelper().show(activity, layer, R.drawable.startup_logo);

        assertEquals(1, layer.getChildCount());
        ImageView image = (ImageView) layer.getChildAt(0);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertTrue(image.getY() >= height);
        assertTrue(image.getAnimation().getDuration() >= 3500 && image.getAnimation().getDuration() < 12500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(0, layer.getChildCount());
    }
}
