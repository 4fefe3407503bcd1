/*
 * Inflates the grid layout once, styles its container and GridView from the shared MenuStyle, and
 * attaches a GridItemAdapter over the items. The adapter reports cell clicks to this object, which
 * forwards them to the OnSelectListener that GridMenu sets. A click therefore travels from the
 * adapter to this view to GridMenu. Calling createGridView again reuses the inflated root and
 * restyles it with a fresh adapter.
 */
package app.gridmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class GridMenuView implements GridItemAdapter.OnItemClickListener {
    public OnSelectListener onSelectListener;
    private Context context;
    Activity activity;
    public ArrayList<GridMenuItem> items;
    private View rootView = null;
    MenuStyle style;

    public interface OnSelectListener {
        void onItemClick(GridMenuItem item);
    }

    public GridMenuView(Context context, Activity activity, ArrayList<GridMenuItem> items, MenuStyle style) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.style = style;
    }

    /**
     * Gives the container a rectangle with 15 px corners, filled with the style's background
     * colour and stroked with its stroke colour and width. A zero colour value skips that fill or
     * stroke.
     */
    private void applyBorder(RelativeLayout container) {
        try {
            GradientDrawable border = new GradientDrawable();
            border.setShape(GradientDrawable.RECTANGLE);   //default is rectangle
            int borderBg = style.getBackgroundColor();
            if (borderBg != 0) {
                border.setColor(resolveColor(context, borderBg));
            }
            int borderColor = style.strokeColor;
            if (borderColor != 0) {
                int resolvedBorderColor = resolveColor(context, borderColor);
                border.setStroke(style.strokeWidth, resolvedBorderColor);
            }

            border.setCornerRadius(15);
            container.setBackground(border);
        }
        catch (Resources.NotFoundException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onItemClick(GridMenuItem item) {
        // Clicks are dropped while no listener is set, and exceptions thrown by the listener are
        // printed instead of reaching the adapter.
        try {
            if (onSelectListener != null) {
                onSelectListener.onItemClick(item);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Same lookup as GridItemAdapter.resolveColor: Resources.getColor before API 23, ContextCompat
     * from then on.
     */
    public final int resolveColor(Context context, int resId) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT < Build.VERSION_CODES.M) {
            return context.getResources().getColor(resId);
        }
        return androidx.core.content.ContextCompat.getColor(context, resId);
    }

    public View createGridView(String title) {
        try {
            if (rootView == null) {
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout attributes on the root element are
                // not turned into layout params here.
                rootView = (View) inflater.inflate(LayoutResources.GRID_LAYOUT, null);
            }

            RelativeLayout container = (RelativeLayout) rootView.findViewById(BitmapFlipper.GRID_CONTAINER);
            applyBorder(container);

            GridView v = (GridView) rootView.findViewById(BitmapFlipper.GRID_VIEW);
            RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams) v.getLayoutParams();
            int padding = style.getPadding();
            // The style's padding becomes an equal margin around the GridView inside the bordered
            // container; GridMenu counts it twice per axis when sizing the popup.
            prms.setMargins(padding, padding, padding, padding);
            v.setLayoutParams(prms);
            v.setColumnWidth(style.getColumnWidth());
            v.setHorizontalSpacing(style.getHorizontalSpacing());
            v.setVerticalSpacing(style.getVerticalSpacing());
            // The column count comes from the style, which GridMenu may already have shrunk to the
            // item count.
            v.setNumColumns(style.getColumnCount());

            // The title is passed on as the subtitle value that marks a cell as selected.
            GridItemAdapter adapter = new GridItemAdapter(context, items, this, style, title);
            v.setAdapter(adapter);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return rootView;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

}
