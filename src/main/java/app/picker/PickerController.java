/*
 * Builds the picker view with a search bar and a paged item grid, and relays item events from the
 * grid to registered listeners. createView inflates the layout once, applies sizes, visibility
 * flags and background, then installs a GridPagerAdapter over the full list. Each edit to the
 * search field, and each tap on the search icon, builds a new adapter over a case-insensitive
 * prefix filter of the names. Clearing the text brings back the full list. Selection and
 * deselection events from the grid go to the ItemActionListener given to setActionListener.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.ids5.IdRes;
import app.ids5.LayoutRes;

public class PickerController implements MediaGridAdapter.ItemListener {

    private final Context context;
    /**
     * The view.
     */

    private View rootView = null;

    private LinearLayout contentLayout;
    private RelativeLayout searchBar;
    private PickerOptions settings;
    private final ItemPadding itemPadding;
    private final ItemSize gridStyle;
    private final GridConfig pickerStyle;

    EditText searchField;

    private ViewPager pager;

    /**
     * Replaced with a new instance on every filter or reset rather than updated in place.
     */
    private GridPagerAdapter adapter;

    ImageView searchIcon, clearButton;

    public ItemActionListener actionListener;
    ItemTouchListener itemTouchListener;
    /**
     * Both are handed to every GridPagerAdapter. multiSelect also decides whether filtered copies
     * carry the size or the path.
     */
    boolean multiSelect, searchMode = false;
    Activity activity;


    public PickerController(Context context, Activity activity, ArrayList<PickerItem> itemNames, GridConfig pickerStyle, ItemPadding itemPadding, ItemSize gridStyle, PickerOptions settings, boolean multiSelect) {

        this.context = context;
        this.activity = activity;
        this.settings = settings;
        this.itemPadding = itemPadding;
        this.gridStyle = gridStyle;
        this.pickerStyle = pickerStyle;
        this.multiSelect = multiSelect;
        this.settings = settings;
        this.items = itemNames;
    }

    public interface ItemTouchListener {
        void onItemTouch(View view, Point point, PickerItem item);
    }

    public interface ItemActionListener {
        void onSelect(PickerItem item);

        void onDeselect(PickerItem item);

        void onSearchCleared(EditText searchDefault);
    }

    /**
     * The full, unfiltered list. The empty-query filter returns this same instance.
     */
    public ArrayList<PickerItem> items;

    /**
     * Matches names whose first length characters equal text, ignoring case. With text "ca", "Cat"
     * and "cab" match, while "C" is skipped as too short. Matches are new PickerItem objects with
     * name, label, selected and uri copied, plus size or path depending on multiSelect. Nothing
     * here copies a later change to their selected flag back into items.
     */
    private ArrayList<PickerItem> filterItems(int length, String text) {
        ArrayList<PickerItem> files = new ArrayList<>();

        if (length > 0) {
            PickerItem item;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getName().length() >= length && items.get(i).getName().substring(0, length).equalsIgnoreCase(text)) {
                    item = new PickerItem();
                    item.setName(items.get(i).getName());
                    item.setLabel(items.get(i).getLabel());
                    if (multiSelect)
                        item.setSize(items.get(i).getSize());
                    else item.setPath(items.get(i).getPath());
                    item.setSelected(items.get(i).isSelected());
                    item.setUri(items.get(i).getUri());

                    files.add(item);

                }
            }


        } else {
            // A length of 0 skips filtering and hands back the original list rather than a copy.
            return items;
        }

        return files;
    }

    private void applyFilter(String text) {
        try {

            int length = text.length();

            // The pager is looked up in createView, so before that this call fails and is only
            // logged.
            adapter = new GridPagerAdapter(context, activity, this, pager, filterItems(length, text), pickerStyle, gridStyle, itemPadding, settings, multiSelect, searchMode);
            pager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable sequence) {
            // Runs on every edit, so each keystroke rebuilds the pages. Because of the trim, a
            // query of only spaces shows the full list.
            applyFilter(sequence.toString().trim());

        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Hides the keyboard, then applies the filter again with the current trimmed text.
                hideKeyboard(searchField);
                applyFilter(searchField.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With showDetails on, each clear tap flips the search icon between visible and gone,
            // whatever the text holds.
            if (settings.showDetails) {
                if (searchIcon.getVisibility() == View.VISIBLE) {
                    searchIcon.setVisibility(View.GONE);

                } else {
                    searchIcon.setVisibility(View.VISIBLE);

                }

            }

            // The listener is told before the text is emptied, so it still sees the old query.
            // actionListener must already be set, since no null check or catch guards this call.
            // Setting the empty text then fires the watcher, which brings back the full list.
            actionListener.onSearchCleared(searchField);
            searchField.setText("");
        }
    };

    private void hideKeyboard(EditText searchDefault) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(searchDefault.getWindowToken(), 0);

        } catch (Exception e) {
            // Failures are shown to the user as a long toast with the message followed by
            // hideKeyboard.
            Toast.makeText(context, e.getMessage()+"hideKeyboard", Toast.LENGTH_LONG).show();
        }
    }


    private void resetAdapter() {

        adapter = new GridPagerAdapter(context, activity, this, pager, items, pickerStyle, gridStyle, itemPadding, settings, multiSelect, searchMode);
        pager.setAdapter(adapter);

    }


    private void applyBackground() {
        try {

            // A value of -1 means no background. The loaded drawable is cast to GradientDrawable
            // for the stroke, so the resource must be a shape drawable.
            int resourceId = pickerStyle.backgroundId;
            if (resourceId != -1) {
                Resources resources = context.getResources();
                Drawable d = ResourcesCompat.getDrawable(resources, resourceId, null);
                if (Build.VERSION.SDK_INT >= 16) {
                    searchBar.setBackground(d);
                } else {
                    //noinspection deprecation
                    searchBar.setBackgroundResource(resourceId);
                }
                GradientDrawable shape = (GradientDrawable) d;
                int colorId = pickerStyle.highlightColor;
                if (colorId != -1) {
                    int color = resolveColor(context, colorId);
                    // Stroke width is pickerStyle.spacing in raw pixels, with no dp conversion.
                    shape.setStroke(pickerStyle.spacing, color);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(PickerItem item) {
        try {
            // Exceptions from the listener, including a missing one, are logged rather than passed
            // back to the grid.
            actionListener.onSelect(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemTouched(View view, Point point, PickerItem item) {
        // Handling touches is optional, so with no listener set they are dropped.
        if (itemTouchListener != null)
            itemTouchListener.onItemTouch(view, point, item);
    }

    @Override
    public void onItemDeselected(PickerItem item) {
        try {
            actionListener.onDeselect(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

       public final int resolveColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(context, resId);
        } else {
            return context.getResources().getColor(resId);
        }
    }


    /**
     * Get the view.
     *
     * @return View
     */

    public View getRootView() {

        return rootView;
    }


    /**
     * Set up the view
     *
     * @return View
     */


    public View createView(int searchResourceId, int clearResourceId) {
        try {

            // Only the first call inflates. Later calls reuse rootView but still look up the
            // children and rebuild the adapter.
            if (rootView == null) {
                String infService = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater)
                        context.getSystemService(infService);
                ViewGroup parent = null;
                rootView = li.inflate(LayoutRes.pickerView, parent);


            }
            searchBar = (RelativeLayout) rootView.findViewById(IdRes.searchBar);
            RelativeLayout searchBox = (RelativeLayout) rootView.findViewById(IdRes.searchBox);

            searchField = rootView.findViewById(IdRes.searchField);
            searchField.addTextChangedListener(searchWatcher);
            searchIcon = rootView.findViewById(IdRes.searchIcon);

            clearButton = rootView.findViewById(IdRes.clearButton);

            clearButton.setImageResource(clearResourceId);

            searchIcon.setImageResource(searchResourceId);


            // showCheckbox shows the whole search box. Inside it, showTitle controls the clear
            // button and showDetails the search icon, and each gets its click handler only when
            // shown.
            if (settings.showCheckbox) {
                searchBox.setVisibility(View.VISIBLE);
                if (settings.showTitle) {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setOnClickListener(clearClickListener);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                if (settings.showDetails) {
                    searchIcon.setVisibility(View.VISIBLE);
                    searchIcon.setOnClickListener(searchClickListener);
                } else {
                    searchIcon.setVisibility(View.GONE);
                }


                if (!settings.showDetails && settings.showTitle) {

                }

            } else {
                searchBox.setVisibility(View.GONE);
            }


            contentLayout = (LinearLayout) rootView.findViewById(IdRes.contentLayout);
            // pickerStyle.columns is used as padding on all four sides in raw pixels, while the
            // width and height below are converted from dp.
            int paddingAll = pickerStyle.columns;
            contentLayout.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
            ViewGroup.LayoutParams mParam = contentLayout.getLayoutParams();
            mParam.height = dpToPx(context, pickerStyle.height);
            mParam.width = dpToPx(context, pickerStyle.width);
            contentLayout.setLayoutParams(mParam);
            ViewGroup.LayoutParams mParam2 = searchBox.getLayoutParams();
            mParam2.width = dpToPx(context, pickerStyle.width);
            searchBox.setLayoutParams(mParam2);

            // Runs after searchBar is looked up above, because it sets that view's background.
            applyBackground();

            pager = (ViewPager) rootView.findViewById(IdRes.pager);

            // Needs the pager found on the line above. It installs the first adapter over the full
            // list.
            resetAdapter();


        } catch (Exception e) {
            e.printStackTrace();
        }


        // If anything above fails, the error is logged and whatever rootView holds is returned,
        // which may be null or only partly set up.
        return rootView;
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
