/*
 * Binds PickerItem entries into fixed-size cells and reuses recycled rows through a view holder
 * stored in the row's tag. getView sizes a newly inflated row from the ItemPadding style. It then
 * fills the image, badge, caption, details and a truncated label, and attaches click, touch and
 * long-press handlers that either call ItemListener or toggle selection. Selection state lives on
 * each item and also in the static selectedItems list and selectionActive flag, which every
 * adapter instance shares. A long press on the image starts selection mode, and later clicks add
 * or remove items. The highlight is one Drawable prepared in the constructor.
 */
package app.picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.ids5.IdRes;
import app.ids5.LayoutRes;

import java.util.ArrayList;

/**
 * Extends ArrayAdapter but keeps its data in items. getCount is overridden so the list length
 * comes from items rather than from the superclass's own storage, which stays empty because no
 * objects are passed to super.
 */
public class MediaGridAdapter extends ArrayAdapter<String> {
    private Context context;
    private ItemListener listener;

    /**
     * Every bind and click handler reads this list by position. The constructor replaces it with
     * the caller's list, storing the reference rather than a copy.
     */
    public ArrayList<PickerItem> items = new ArrayList<>();
    private PickerOptions options;
    private ItemPadding style;

    /**
     * Static, so one selection is shared by every adapter instance. Newest selections sit at index
     * 0 because selectItem inserts at the front.
     */
    public static ArrayList<PickerItem> selectedItems = new ArrayList<>();
    /**
     * Static flag for multi-select mode. The image long press sets it, and deselectItem clears it
     * once selectedItems becomes empty.
     */
    public static boolean selectionActive = false;

    /**
     * When set, each item's getSize() value is used as an image resource id instead of decoding
     * its file path. With useColorBackground it is used as a color instead.
     */
    boolean useResourceImages;
    boolean useColorBackground = false;
    /**
     * Highlight prepared by initSelectedDrawable. It stays null when the style's strokeColor is -1
     * or the resource is not found, and on API 16 and above no highlight is then drawn.
     */
    private Drawable selectedDrawable = null;

    /**
     * Callbacks from the row handlers. onItemSelected fires on badge clicks, onItemDeselected on
     * plain clicks outside selection mode, and onItemTouched on long presses, together with the
     * last touch-down point.
     */
    public interface ItemListener {
        void onItemSelected(PickerItem item);

        void onItemDeselected(PickerItem item);

        void onItemTouched(View v, Point p, PickerItem item);
    }

    /**
     * resourceId goes only to the superclass; the layout actually inflated is chosen in getView.
     * initSelectedDrawable runs last because it reads the context and style assigned just above.
     */
    public MediaGridAdapter(Context context, ArrayList<PickerItem> items, ItemListener listener, ItemPadding itemPadding,
                            PickerOptions options, boolean useResourceImages, boolean useColorBackground, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.options = options;
        this.style = itemPadding;
        this.useResourceImages = useResourceImages;
        this.useColorBackground = useColorBackground;

        initSelectedDrawable();
    }

    /**
     * Caches the child views of a row so recycled rows skip findViewById. badgeView and detailView
     * can be null when the chosen layout lacks them, and the binding code checks for that.
     */
    class MediaViewHolder {
        RelativeLayout itemContainer;
        RelativeLayout selectionBackground;
        ImageView imageView;
        ImageView badgeView;
        TextView labelView;
        TextView captionView;
        TextView detailView;
    }


    //Selecting an item
    private void selectItem(MediaViewHolder holder, int position) {
        // Marks the item and paints the highlight: the shared drawable on API 16 and above,
        // otherwise the style's resource id unless it is -1. It then pushes the item to the front
        // of selectedItems. It does not set selectionActive; callers do that. An exception is
        // printed and swallowed, so any steps that already ran stay applied.
        try {
            items.get(position).setSelected(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (selectedDrawable != null) {
                    holder.selectionBackground.setBackground(selectedDrawable);
                }
            } else {
                if (this.style.selectedBackgroundId != -1) {
                    holder.selectionBackground.setBackgroundResource(this.style.selectedBackgroundId);
                }
            }

            selectedItems.add(0, items.get(position));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //Deselecting an item
    private void deselectItem(MediaViewHolder holder, int position) {
        // Clears the item's flag and background, then removes selectedItems entries whose URI
        // equals this item's URI, matching by URI rather than by object. When the list empties,
        // selection mode turns off and the next plain click goes to the listener again.
        try {
            items.get(position).setSelected(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.selectionBackground.setBackground(null);
            } else {
                holder.selectionBackground.setBackgroundResource(0);
            }

            for (int i = 0; i < selectedItems.size(); i++) {
                if (items.get(position).getUri().equals(selectedItems.get(i).getUri())) {
                    selectedItems.remove(i);
                    if (selectedItems.size() <= 0) {
                        selectionActive = false;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales dp by the display density and truncates. For example, 80 dp at density 2.75 gives 220
     * px, and 15 dp at density 1.5 gives 22 px after dropping the 0.5.
     */
    public int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * API 23 and above go through ContextCompat; older versions use the plain Resources lookup.
     */
    public final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Only when the style has a stroke color other than -1 does this load the selected background
     * drawable and give it a stroke of strokeWidth pixels in strokeColor. That single instance is
     * then set on every selected row.
     */
    public void initSelectedDrawable() {
        try {
            if (this.style.strokeColor != -1) {
                Resources res = context.getResources();
                Drawable drawable = ResourcesCompat.getDrawable(res, style.selectedBackgroundId, null);
                this.selectedDrawable = drawable;
                if (drawable != null) {
                    ((GradientDrawable) drawable).setStroke(style.strokeWidth, style.strokeColor);
                }
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Builds or reuses a row in three stages. First it inflates and sizes a new row with its
     * holder, or takes the holder from a recycled row. Then it binds the item's data, and finally
     * it attaches handlers. An inflation failure returns null; a failure during holder setup or
     * binding is printed and the row is returned as it stands.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaViewHolder holder;
        View row = convertView;

        if (row == null) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Uses the color layout when useColorBackground is set; otherwise compactLayout
                // chooses between the compact and default item layouts. attachToRoot is false
                // because the list view adds the row itself.
                row = inflater.inflate(this.useColorBackground == false ?
                                this.options.compactLayout == true ? LayoutRes.compactItem : LayoutRes.defaultItem : LayoutRes.colorItem,
                        parent,
                        false);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

            try {
                holder = new MediaViewHolder();

                //Fixed item sizing
                holder.itemContainer = row.findViewById(IdRes.itemContainer);
                // Sizes are applied only when a row is first inflated, since recycled rows keep
                // their layout params. itemWidth and itemHeight are dp values.
                ViewGroup.LayoutParams params = holder.itemContainer.getLayoutParams();
                params.height = dpToPx(context, style.itemHeight);
                params.width = dpToPx(context, style.itemWidth);
                holder.itemContainer.setLayoutParams(params);

                /* Image container - image, badge */
                holder.imageView = row.findViewById(IdRes.image);
                holder.badgeView = row.findViewById(IdRes.badge);
                // Forces the image square, with style.imageSize dp on both sides.
                ViewGroup.LayoutParams imgParams = holder.imageView.getLayoutParams();
                imgParams.height = dpToPx(context, style.imageSize); //imageHeight
                imgParams.width = dpToPx(context, style.imageSize); //imageWidth
                holder.imageView.setLayoutParams(imgParams);

                /* Image caption and details */
                holder.captionView = row.findViewById(IdRes.caption);
                holder.detailView = row.findViewById(IdRes.details);

                /* Label area */
                holder.labelView = row.findViewById(IdRes.label);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Fixes the label at two text lines so cells line up whatever the name length.
                    // For example, a 40 px line height with multiplier 1.0 and extra 0 gives 80
                    // px. The line-spacing getters exist only from API 16, hence the version
                    // check.
                    float lineHeight = holder.labelView.getLineHeight() * holder.labelView.getLineSpacingMultiplier() + holder.labelView.getLineSpacingExtra();
                    int heightInPixels = (int) (lineHeight * 2);
                    holder.labelView.setHeight(heightInPixels);
                }

                // -1 means no override, so the layout's own label color is kept.
                if (style.labelColorId != -1) {
                    holder.labelView.setTextColor(this.getColor(context, style.labelColorId));
                }
                holder.labelView.setTypeface(null, style.labelTypeface);
                holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.labelTextSize);

                /* Selection background */
                holder.selectionBackground = row.findViewById(IdRes.selectionBackground);

                // Stores the holder on the row so the recycled-row branch below can fetch it
                // instead of finding the views again.
                row.setTag(holder);
            } catch (Exception ex) {
                ex.printStackTrace();
                return row;
            }
        } else {
            try {
                holder = (MediaViewHolder) row.getTag();
            } catch (Exception ex) {
                ex.printStackTrace();
                return row;
            }
        }

        try {
            //Set image from resource or bitmap
            if (useResourceImages) {
                // getSize() serves as a resource id here, and a value of 0 sets nothing. With a
                // color background, the same value is applied as a color through
                // setBackgroundColor instead of as an image.
                int resId = items.get(position).getSize();
                if (resId != 0) {
                    if (useColorBackground == false) {
                        holder.imageView.setImageResource(resId);
                    } else {
                        holder.imageView.setBackgroundColor(resId);
                    }
                }
            } else {
                // Decodes the whole file on the calling thread without downsampling. If decoding
                // fails, the null result clears the image.
                Bitmap bm = BitmapFactory.decodeFile(items.get(position).getPath());
                holder.imageView.setImageBitmap(bm);
            }

            //Show badge
            if (holder.badgeView != null) {
                // The badge is shown only for items whose isHidden() is true.
                holder.badgeView.setVisibility(items.get(position).isHidden() == true ? View.VISIBLE : View.GONE);
            }


            // The caption shows the item's label. It is hidden when captions are off or the label
            // is null or blank after trimming, and its text is emptied in those cases.
            if (this.style.showCaption == true) {
                holder.captionView.setVisibility(View.VISIBLE);
                holder.captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.captionTextSize);
                String caption = items.get(position).getLabel();
                if (caption != null && caption.trim().length() > 0) {
                    holder.captionView.setText(caption);
                } else {
                    holder.captionView.setText("");
                    holder.captionView.setVisibility(View.GONE);
                }
            } else {
                holder.captionView.setText("");
                holder.captionView.setVisibility(View.GONE);
            }


            // Follows the caption pattern using the MIME type, but is skipped entirely when the
            // layout has no details view.
            if (holder.detailView != null) {
                if (this.style.showDetails == true) {
                    holder.detailView.setVisibility(View.VISIBLE);
                    holder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.detailsTextSize);
                    String details = items.get(position).getMimeType();
                    if (details != null && details.trim().length() > 0) {
                        holder.detailView.setText(details);
                    } else {
                        holder.detailView.setText("");
                        holder.detailView.setVisibility(View.GONE);
                    }

                } else {
                    holder.detailView.setText("");
                    holder.detailView.setVisibility(View.GONE);
                }
            }


            //Label - truncate long label name
            String fileName = items.get(position).getName();
            if (fileName != null) {
                if (fileName.length() <= 20) {
                    holder.labelView.setText(fileName);

                } else {
                    fileName = fileName.substring(0, 17) + "...";
                    holder.labelView.setText(fileName);
                }

            }

            //On selection mode mark selected items
            if (selectionActive && this.options.selectionMode == 1) {
                if (items.get(position).isSelected() == true) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        if (selectedDrawable != null) {
                            holder.selectionBackground.setBackground(selectedDrawable);
                        }
                    } else {
                        if (this.style.selectedBackgroundId != -1) {
                            holder.selectionBackground.setBackgroundResource(this.style.selectedBackgroundId);
                        }
                    }

                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        holder.selectionBackground.setBackground(null);
                    } else {
                        holder.selectionBackground.setBackgroundResource(0);
                    }
                }


            }


            /* Click on the badge */
            if (holder.badgeView != null) {
                // Badge clicks go straight to onItemSelected without touching selection state.
                holder.badgeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            listener.onItemSelected(items.get(position));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }

            // Final copy so the anonymous listeners can use the holder. Handlers are reassigned on
            // every bind, so each one uses the position of the item the row now shows.
            final MediaViewHolder viewHolder = holder;

            /*==Selecting/deselecting an item on click==*/
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionActive) {
                        if (items.get(position).isSelected() == false) {
                            selectItem(viewHolder, position);
                        } else {
                            deselectItem(viewHolder, position);
                        }

                    } else {
                        listener.onItemDeselected(items.get(position));
                    }
                }
            });

            // With long press enabled, touchListener records where the finger went down, and the
            // long-click handler passes that point with the item to onItemTouched. The point is
            // null if no down event has been seen yet.
            if (this.options.longPressEnabled == true) {
                holder.itemContainer.setOnTouchListener(touchListener);
                holder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        if (listener != null) {
                            listener.onItemTouched(view, lastTouchPoint, items.get(position));
                        }
                        return true;
                    }
                });
            }

            // selectionMode 1 enables multi-select on the image. A long press starts it, and
            // clicks then toggle items the same way the container handler does.
            if (this.options.selectionMode == 1) {
                //Long-press for multiple image selection
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Starts selection mode with this item only if selection was not already
                        // active; the shared selection list is cleared only then.
                        if (selectionActive == false && items.get(position).isSelected() == false) {
                            selectedItems.clear();
                            selectionActive = true;
                            selectItem(viewHolder, position);
                        }
                        return true;
                    }
                });


                //Click - select or deselect an image item
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionActive) {
                            if (items.get(position).isSelected() == false) {
                                selectItem(viewHolder, position);
                            } else {
                                deselectItem(viewHolder, position);
                            }

                        } else {
                            listener.onItemDeselected(items.get(position));
                        }
                    }
                });

            }

        } catch (Exception ex) {
            // Binding errors are printed and the partly bound row is still returned.
            ex.printStackTrace();
        }

        return row;

    }

    /**
     * Written on each ACTION_DOWN by touchListener and read by the long-click handler.
     */
    Point lastTouchPoint;
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Only the down position is kept, truncated to whole pixels, so later moves do not
            // shift the point reported with a long press.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchPoint = new Point((int) event.getX(), (int) event.getY());
            }


            return false; // pass on to other listeners.
        }
    };
}
