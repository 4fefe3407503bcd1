/*
 * Binds a list of GridMenuItem entries to grid cells inflated from the item layout. Each cell and
 * icon is sized from the shared MenuStyle, and cell clicks are forwarded to a listener. getView
 * inflates and styles a cell once, then caches its child views and original background in a holder
 * stored as the view tag. On every call it rebinds the icon, the label and the selection border
 * for the item at that index. A cell gets the stroked border when its item's subtitle equals the
 * title passed in, or when the item is highlighted. Otherwise the cached background is restored,
 * so a recycled cell drops a stale border.
 */
package app.gridmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GridItemAdapter extends ArrayAdapter<String> {

    private Context context;
    private OnItemClickListener listener;
    public ArrayList<GridMenuItem> items;
    MenuStyle style;
    /**
     * Subtitle value that marks a cell as selected; null turns off subtitle matching.
     */
    String selectedTitle;

    class ItemViewHolder {
        ImageView icon;
        TextView label;
        RelativeLayout container;
        /**
         * Background the layout gave the container before any border was applied, kept so a
         * recycled cell can be reset to it.
         */
        Drawable defaultBackground;
    }

    public interface OnItemClickListener {
        void onItemClick(GridMenuItem item);
    }

    public GridItemAdapter(Context ctx, ArrayList<GridMenuItem> source, OnItemClickListener listener, MenuStyle style, String title) {
        // The superclass is given no list; getCount reads the items field instead, so that list
        // decides how many cells appear.
        super(ctx, LayoutResources.ITEM_LAYOUT);
        this.context = ctx;
        this.listener = listener;
        this.items = source;
        this.style = style;
        this.selectedTitle = title;
    }

    /**
     * Replaces the cell background with a plain rectangle stroked 2 px in the style's item border
     * colour when that colour is non-zero. With a zero colour the cell gets an unstroked, unfilled
     * rectangle.
     */
    private void applySelectedBorder(RelativeLayout container) {
        try {
            GradientDrawable border = new GradientDrawable();
            border.setShape(GradientDrawable.RECTANGLE);   //default is rectangle
            int borderColor = style.itemBorderColor;
            if (borderColor != 0) {
                border.setStroke(2, resolveColor(context, borderColor));
            }
            container.setBackground(border);
        }
        catch (Resources.NotFoundException exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Looks up a colour resource id through ContextCompat from API 23 (M) on, and through the
     * older Resources.getColor below that.
     */
    public final int resolveColor(Context context, int colorId) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.M) {
            return androidx.core.content.ContextCompat.getColor(context, colorId);
        }
        else {
            return context.getResources().getColor(colorId);
        }
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int index) {
        return 0;
    }


    public View getView(final int index, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Styling happens only when a new cell is inflated. Recycled views keep the size, text
        // colour, typeface and text size set here, so a changed MenuStyle reaches only newly
        // inflated cells.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutResources.ITEM_LAYOUT, parent, false);
            holder = new ItemViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(app.gridmenu.BitmapFlipper.ITEM_CONTAINER);
            holder.defaultBackground = holder.container.getBackground();
            ViewGroup.LayoutParams containerLayoutPrms = holder.container.getLayoutParams();

            // A zero container height falls back to the column width, giving square cells; e.g.
            // width 120 and height 0 yield a 120 by 120 cell.
            int containerHeight = style.getContainerHeight();
            if (containerHeight != 0) {
                containerLayoutPrms.height = containerHeight;
            } else {
                //default is column width
                containerLayoutPrms.height = style.getColumnWidth();
            }
            containerLayoutPrms.width = style.getColumnWidth();
            holder.container.setLayoutParams(containerLayoutPrms);
            holder.icon = (ImageView) convertView.findViewById(app.gridmenu.BitmapFlipper.ITEM_ICON);
            holder.label = (TextView) convertView.findViewById(BitmapFlipper.ITEM_LABEL);

            ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
            iconParams.height = style.getImageSize();
            iconParams.width = style.getImageSize();
            holder.icon.setLayoutParams(iconParams);

            int textColor = style.getTextColor();
            holder.label.setTextColor(resolveColor(context, textColor));
            holder.label.setTypeface(null, style.getTextStyle());
            // Text size is applied in raw pixels, so the style's textSize is not scaled by display
            // density.
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    style.getTextSize());

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        final GridMenuItem item = items.get(index);
        if (item != null) {
            try {
                int iconRes = item.getIconRes();
                // An id of -1 skips setting the icon; any exception from the lookup is printed and
                // binding continues.
                if (iconRes != -1) {
                    holder.icon.setImageResource(iconRes);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Items titled "Menu" (the overflow entry GridMenu builds) get no label text, and a
            // null title also leaves the label unchanged.
            if (item.getTitle() != null && !item.getTitle().contentEquals("Menu"))
                holder.label.setText(item.getTitle());

            String itemSubtitle = item.getSubtitle();
            // Example: with selectedTitle "Home", an item whose subtitle is "Home" gets the border
            // even if it is not highlighted, and a highlighted item gets it whatever its subtitle.
            if ((selectedTitle != null && itemSubtitle != null && itemSubtitle.contentEquals(selectedTitle)) || item.isHighlighted()) {
                applySelectedBorder(holder.container);
            } else {
                holder.container.setBackground(holder.defaultBackground);
            }
        }
        // A new listener is set on each bind, so a click reports the item at the current index
        // rather than the one the recycled view first showed.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onItemClick(item);
            }
        });
        return convertView;
    }

}
