package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.synetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerHostTest {

    private final List<String> picked = new ArrayList<>();
    private AppCompatActivity activity;
    private LinearLayout container;

    private PickerController show(int selectionMode, String... names) throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new LinearLayout(activity);
        activity.setContentView(container);
        ArrayList<PickerItem> items = new ArrayList<>();
        for (String name : names) {
            File file = new File(activity.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PickerItem item = new PickerItem();
            item.setName(name);
            item.setLabel(name);
            item.setPath(file.getAbsolutePath());
            item.setUri(file.toURI().toString());
            items.add(item);
        }
        PickerController controller = new PickerHost(container, R.color.borderId, 0, 0)
                .showPicker(items, activity, activity, true, selectionMode);
        controller.setActionListener(new PickerController.ItemActionListener() {
            public void onSelect(PickerItem item) { picked.add("select " + item.getName()); }
            public void onDeselect(PickerItem item) { picked.add(item.getName()); }
            public void onSearchCleared(EditText searchDefault) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private View item(PickerController controller, int index) {
        ViewPager pager = controller.getRootView().findViewById(R.id.pager);
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridView);
        return grid.getChildAt(index);
    }

    @Test
    public void tappingAnImagePicksIt() throws Exception {
        PickerController controller = show(0, "beach.png", "city.png", "forest.png");
        item(controller, 1).performClick();
        assertEquals(List.of("city.png"), picked);
    }

    @Test
    public void longPressStartsSelectingSeveralAndTapsToggle() throws Exception {
        PickerController controller = show(1, "a.png", "b.png", "c.png");
        item(controller, 0).findViewById(R.id.image).performLongClick();
        item(controller, 2).performClick();
        item(controller, 1).findViewById(R.id.image).performLongClick();
        assertEquals(2, MediaGridAdapter.selectedItems.size());
        assertEquals("c.png", MediaGridAdapter.selectedItems.get(0).getName());
        item(controller, 0).performClick();
        assertEquals(1, MediaGridAdapter.selectedItems.size());
        item(controller, 2).performClick();
        assertTrue(!MediaGridAdapter.selectionActive);
        assertTrue(picked.isEmpty());
    }

    @Test
    public void searchKeepsOnlyNamesStartingWithTheText() throws Exception {
        PickerController controller = show(0, "Camera.png", "card.png", "scan.png");
        ((EditText) controller.getRootView().findViewById(R.id.searchField)).setText("ca");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.getRootView().findViewById(R.id.pager);
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
    }
}
