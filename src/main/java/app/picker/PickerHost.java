/*
 * Sizes a picker and embeds its view in a LinearLayout. showPicker measures the screen in dp
 * through getPickerSize, builds fixed grid, item, size and option settings, and hands them to
 * embed. embed creates a PickerController, asks it for a view with the host's column and row
 * counts, and makes that view the container's only child. Failures are printed rather than thrown.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.ids5.DrawableIds;
import app.ids5.ResIds;

import java.util.ArrayList;

public class PickerHost {

    Listener listener = null;

    LinearLayout container;
    /**
     * showPicker passes this value as GridConfig's highlightColor argument.
     */
    int margin;
    /**
     * columns and rows are handed to createView in embed.
     */
    int columns;
    int rows;

    public PickerHost(LinearLayout container, int margin, int numColumns, int rows) {
        this.container = container;
        this.margin = margin;
        this.columns = numColumns;
        this.rows = rows;
    }

    /**
     * Divides by density and truncates. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    /**
     * Returns the screen width in dp and a picker height of 40% of the screen height in dp, raised
     * to at least 220 dp in portrait only. Example: 1920 px at density 3 is 640 dp, and 40% gives
     * 256, which is kept. At 480 dp, 192 becomes 220 in portrait but stays 192 in landscape. If
     * reading the display throws, the zero defaults come back.
     */
    private Point getPickerSize(FragmentActivity activity) {

        int imgWidthInDP=0, imgHeightInDP = 0;
        int defPickerHeightInDP = 220;
        int newPickerHeight = 0;
        int orientation = 1;

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // Maps orientation to 0 for landscape and 1 for anything else, so every non-landscape
            // orientation gets the minimum height.
            orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = 0;
            } else {
                orientation = 1;
            }

            //Convert screen sizes to DP sizes
            imgWidthInDP = this.pxToDp(activity, width);
            imgHeightInDP = this.pxToDp(activity, height);

            // (40%) of the screen..
            newPickerHeight = (int) (imgHeightInDP * 0.4);
            if (orientation == 1 && newPickerHeight < defPickerHeightInDP) {
                newPickerHeight = defPickerHeightInDP;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new Point(imgWidthInDP, newPickerHeight);
    }


    /**
     * Replaces whatever the container held with the new picker view and makes the container
     * visible. A null container still yields a controller, just without an attached view. If the
     * constructor throws, null is returned; if createView throws, the controller comes back
     * without a view.
     */
    public PickerController embed(Context context, Activity activity, ArrayList<PickerItem> items, GridConfig gridConfig, ItemPadding style, ItemSize itemSize, PickerOptions options, boolean allowDeselection) {
        PickerController pickerController = null;
        try {
            pickerController = new PickerController(context, activity, items, gridConfig, style, itemSize, options, allowDeselection);
            View pickerView = pickerController.createView(columns, rows);

            if (this.container != null) {
                this.container.setVisibility(View.VISIBLE);
                this.container.removeAllViews();
                this.container.addView(pickerView);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pickerController;
    }


    public PickerController showPicker(ArrayList<PickerItem> items, Context context, FragmentActivity activity, boolean allowDeselection, int selectionMode) {
        PickerController pickerController = null;
        try {
            //Picker sizing and padding
            Point size = getPickerSize(activity);

            // The grid gets the measured dp size, 5 columns, spacing 3, inset 0, the selected
            // background id, and the host's margin in the highlightColor slot.
            GridConfig gridConfig = new GridConfig(size.x, size.y, 5, 3, 0, DrawableIds.selectedBackgroundId, margin);
            ItemPadding itemStyle = new ItemPadding(2, DrawableIds.checkedDrawableId, ResIds.borderId, ResIds.accentId, 0, 80, 100, false, 0, 8, 50, false, 10);
            // Items are 80 wide and 15 high, with padding 10 and the placeholder id.
            ItemSize itemSize = new ItemSize(80, 15, 10, ResIds.placeholderId);
            // selectionMode comes from the caller, and maxSelection is 1. Checkbox, title and
            // details are off, and the last argument turns compactLayout on.
            PickerOptions options = new PickerOptions(selectionMode, 1, false, false, false, true);

            try {
                pickerController = embed(context, activity, items, gridConfig, itemStyle, itemSize, options, allowDeselection);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pickerController;
    }

    public interface Listener {

    }
}
