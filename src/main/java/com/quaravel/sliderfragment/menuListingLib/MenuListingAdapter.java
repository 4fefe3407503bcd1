/*
 * Turns a list of menu entries into RecyclerView rows that all share one inflated layout.
 * onCreateViewHolder inflates a row and builds a MenuViewHolder. The holder looks up its child
 * views, wires click handling and applies the adapter's MenuStyle once. onBindViewHolder then
 * calls bindItem for each position to set the text, images, action control, badge, divider, custom
 * view and color bar, with loadImage reading local image files through Glide. The holder reads the
 * adapter's context, style and displayMode fields directly, and the constructor sets all three
 * before any holder exists. Clicks go back through ItemActionListener with the row's adapter
 * position, and errors in any step are printed and swallowed rather than thrown.
 */
package com.quaravel.sliderfragment.menuListingLib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ids2.ResourceIds;
import com.quaravel.roseslibrary.library.CircularTextView;
import res.menu.item.ViewIds;

/**
 * Binds MenuListingItem rows into one inflated layout. displayMode 0 uses the square left image and any
 * other value uses the circular avatar. Several item getters carry other meanings here; see
 * bindItem.
 */
public class MenuListingAdapter extends RecyclerView.Adapter<MenuListingAdapter.MenuViewHolder> {
    /**
     * Row source, kept by reference; null is allowed and gives zero rows.
     */
    private ArrayList<MenuListingItem> items = null;
    private Context context;
    /**
     * Handed to each holder, which keeps only a weak reference to it, so something else must hold
     * the listener for clicks to reach it.
     */
    private ItemActionListener listener;
    /**
     * Applied once per holder at creation, and read again on every bind for the divider and title
     * colors.
     */
    private MenuStyle style = null;
    /**
     * 0 selects the square leftImage and anything else the circular avatarImage, both when binding
     * and when applyStyle sizes the image.
     */
    private int displayMode = 0;

    /**
     * The display mode is fixed for the adapter's life: holders read it when created, and bindItem
     * reads it on every bind.
     */
    public MenuListingAdapter(Context ctx, ArrayList<MenuListingItem> menuItems, MenuStyle menuStyle, ItemActionListener itemListener, int menuDisplayMode) {
        this.context = ctx;
        this.items = menuItems;
        this.listener = itemListener;
        this.style = menuStyle;
        this.displayMode = menuDisplayMode;
    }

    /**
     * Loads a local image file into imageView. It does nothing when the path is null or empty or
     * names no existing file, so the view keeps whatever bindItem already put there. Both the
     * memory cache and the disk cache are skipped, so each call reads the file again.
     */
    private void loadImage(String imagePath,ImageView imageView,int defaultImage){

        try {

            if (imagePath != null && imagePath.length() > 0) {
                File path = new File(imagePath);
                if (path.exists()) {
                    Glide.with(this.context)
                            .load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    try {
                                        // On a failed load, defaultImage is shown unless it is 0
                                        // or -1, which mean no fallback; in that case the view is
                                        // hidden.
                                        if (defaultImage != 0 && defaultImage != -1) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageResource(defaultImage);
                                        } else {
                                            imageView.setVisibility(View.GONE);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Returning false leaves Glide's own failure handling for the
                                    // target in place.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // False lets Glide put the loaded drawable on the target as
                                    // usual.
                                    return false;
                                }

                            }).into(imageView);

                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets every part of a recycled row from item. Each branch also resets the opposite state,
     * because the holder may still show a previous item's values. Item getters are read under
     * other meanings: index is the title line limit, subtitle an image file path, textColor the
     * button type, backgroundColor the button drawable, description the badge text, priority the
     * divider color, expanded the divider visibility, selected the switch state and summary a hex
     * color for the color bar. An exception stops binding at that point and is only printed.
     */
    private void bindItem(MenuListingItem item, MenuViewHolder holder, MenuStyle style){

        try{
            String title = item.getTitle();
            // getIndex is the title's line limit: 3 allows three lines, while 0 or a negative
            // value falls back to one.
            int  maxLines = item.getIndex();

            if(maxLines<=0){
                holder.titleView.setMaxLines(1);
            }else{
                holder.titleView.setMaxLines(maxLines);
            }

            setTextOrHide(title,holder.titleView);
            setTextOrHide(item.getLabel(),holder.subtitleView);



            boolean showImage = false;
            // 0 and -1 both mean the item has no icon resource.
            if(item.getIconRes() != 0 && item.getIconRes() != -1){
                if(displayMode == 0){
                    holder.leftImage.setVisibility(View.VISIBLE);
                    // Clearing first cancels any Glide load still pending for this recycled view,
                    // which could otherwise finish later and replace the icon.
                    Glide.with(context).clear(holder.leftImage);
                    holder.leftImage.setImageResource(item.getIconRes());
                }else{
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    Glide.with(context).clear(holder.avatarImage);
                    holder.avatarImage.setImageResource(item.getIconRes());
                }

                showImage = true;
            }

            // The subtitle is read as an image file path. When an icon is also set, the icon shows
            // first and the file replaces it once loaded; the icon stays if the file is missing,
            // and comes back through the fallback if the load fails.
            if (item.getSubtitle() !=null && item.getSubtitle().length() > 0){
                if(displayMode == 0){
                    holder.leftImage.setVisibility(View.VISIBLE);
                    loadImage(item.getSubtitle(),holder.leftImage,item.getIconRes());
                }else{
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    loadImage(item.getSubtitle(),holder.avatarImage,item.getIconRes());
                }
                showImage = true;
            }

            RelativeLayout.LayoutParams params = null;
            // With an image, the content sits after the image container with a 20dp start margin;
            // without one it drops the END_OF rule and gets 10dp. Both cases build fresh params,
            // so no rule from an earlier bind carries over.
            if(showImage){
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.END_OF, ViewIds.imageContainer);
                params.addRule(RelativeLayout.START_OF, ViewIds.actionContainer);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMarginStart(ViewUtils.dpToPx(context,20));
                holder.contentLayout.setLayoutParams(params);
            }else{
                // Only the view for the current displayMode is hidden; the other image view is
                // left untouched.
                if(displayMode == 0){
                    holder.leftImage.setVisibility(View.GONE);
                }else{
                    holder.avatarImage.setVisibility(View.GONE);
                }

                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.START_OF, ViewIds.actionContainer);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMarginStart(ViewUtils.dpToPx(context,10));
                holder.contentLayout.setLayoutParams(params);
            }

            int backgroundColor = item.getBackgroundColor();
            // The text color value selects the action control: 1 (btnIcon) shows iconButton with
            // backgroundColor as its drawable resource, 2 (btnSwitch) shows the switch, and any
            // other value hides both.
            int textType =  item.getTextColor();
            if(textType == ItemButtonType.btnIcon.getValue()){
                holder.iconButton.setVisibility(View.VISIBLE);
                holder.toggleSwitch.setVisibility(View.GONE);
                holder.iconButton.setImageResource(backgroundColor);
            }else if(textType == ItemButtonType.btnSwitch.getValue()){
                holder.iconButton.setVisibility(View.GONE);
                holder.toggleSwitch.setVisibility(View.VISIBLE);
            }else{
                holder.iconButton.setVisibility(View.GONE);
                holder.toggleSwitch.setVisibility(View.GONE);
            }

            String badgeNotation = item.getDescription();
            if(badgeNotation != null && badgeNotation.length() > 0){
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(badgeNotation);
            }else{
                holder.badgeView.setText("");
                holder.badgeView.setVisibility(View.GONE);
            }

            if(item.isExpanded()){
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.GONE);
            }

            // A priority of 0 falls back to the style's divider color. Either way, this replaces
            // on every bind the color applyStyle set, including its gray fallback.
            int dividerColor = item.getPriority();
            if(dividerColor != 0){
                holder.divider.setBackgroundColor(dividerColor);
            }else{
                holder.divider.setBackgroundColor(style.dividerColor);
            }

            // The checked state is set on every bind, even when the switch is hidden, so a
            // recycled switch never keeps another row's state.
            if(item.isSelected()){
                holder.toggleSwitch.setChecked(true);
            }else{
                holder.toggleSwitch.setChecked(false);
            }

            View customView = item.getView();
            if(customView != null){
                holder.customContainer.setVisibility(View.VISIBLE);
                // Old children are removed first, so the container holds only this item's view.
                // addView throws if customView still has another parent, such as another holder's
                // container, and the catch then ends binding for this row.
                holder.customContainer.removeAllViews();
                holder.customContainer.addView(customView);
            }else{
                holder.customContainer.removeAllViews();
                holder.customContainer.setVisibility(View.GONE);
            }

            // setting item colors
            if(item.isEnabled()){
                int color = style.enabledTextColor;
                if(color ==0 || color ==-1){
                    holder.titleView.setTextColor(Color.BLACK);
                }else {
                    holder.titleView.setTextColor(color);
                }
            }else{
                int color = style.titleColor;
                if(color ==0 || color ==-1){
                    holder.titleView.setTextColor(Color.BLACK);
                }else {
                    holder.titleView.setTextColor(color);
                }
            }

            // summary is a hex color without the leading '#', so "FF5722" becomes "#FF5722".
            // Color.parseColor throws IllegalArgumentException on a malformed value, which the
            // catch absorbs. INVISIBLE keeps the card's space, so the row layout does not shift.
            String colorCode = item.getSummary();
            if(colorCode != null && colorCode.length() > 0){
                holder.cardView.setVisibility(View.VISIBLE);
                holder.colorBar.setBackgroundColor(Color.parseColor("#"+colorCode));
            }else{
                holder.cardView.setVisibility(View.INVISIBLE);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows text in textView, or hides the view when the text is null or empty; a null textView is
     * ignored.
     */
    private void setTextOrHide(String text,TextView textView){
        try {
            if (text != null && text.length() > 0 && textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //interface for handling events on menu list items
    public interface ItemActionListener{
        /**
         * Each callback gets the clicked view and the holder's adapter position at click time.
         */
        void onItemClick(View v,int position);
        void onSwitchChanged(View v,boolean newState,int position);
        void onIconClick(View v,int position);
        void onImageClick(View v,int position);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show only after the
     * caller notifies the adapter.
     */
    public ArrayList<MenuListingItem> getItems(){
        return this.items;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no bind is requested.
        try {
            if (items != null)
                return items.size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {

        try {
            if (items != null) {
                MenuListingItem menuItem = items.get(position);
                // Logs each bound title at verbose level under a fixed tag.
                Log.v("NOTIFYMEMBER_UPDATED","RECYLER ITEM NAME "+menuItem.getTitle());
                bindItem(menuItem, holder,style);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's root params are kept.
        View itemView = inflater.inflate(ResourceIds.layoutPrimary, parent, false);
        MenuViewHolder viewHolder = new MenuViewHolder(itemView,listener);
        return viewHolder;
    }

    /**
     * An inner, not static, class so it can read the adapter's context, style and displayMode. All
     * view lookups and styling happen once here, while bindItem handles the per-row changes.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private CircularTextView badgeView = null;
        private TextView subtitleView = null;
        private TextView titleView = null;
        Switch toggleSwitch = null;
        ImageView leftImage = null;
        CircleImageView avatarImage = null;
        ImageView iconButton = null;
        ImageView colorBar = null;
        View divider = null;
        private CardView cardView = null;
        FrameLayout customContainer = null;
        RelativeLayout rootLayout = null;
        RelativeLayout clickLayout = null;
        LinearLayout contentLayout = null;
        /**
         * A weak reference, so the holder does not keep the listener alive; once it is collected,
         * get() returns null and the resulting exception in onClick is caught, dropping the click.
         */
        private WeakReference<ItemActionListener> listenerRef;


        public MenuViewHolder(View itemView, ItemActionListener clickListener) {
            super(itemView);

            try {
                listenerRef = new WeakReference<>(clickListener);

                rootLayout = itemView.findViewById(ViewIds.rootLayout);
                clickLayout = itemView.findViewById(ViewIds.clickLayout);
                titleView = itemView.findViewById(ViewIds.titleText);
                subtitleView = itemView.findViewById(ViewIds.subtitleText);
                badgeView = (CircularTextView) itemView.findViewById(ViewIds.badgeText);
                badgeView.setStrokeWidth(2);
                badgeView.setStrokeColor("#FFFFFF");
                leftImage = itemView.findViewById(ViewIds.leftImage);
                toggleSwitch = itemView.findViewById(ViewIds.toggleSwitch);
                iconButton = itemView.findViewById(ViewIds.iconButton);
                divider = itemView.findViewById(ViewIds.divider);
                customContainer = itemView.findViewById(ViewIds.customContainer);
                contentLayout = itemView.findViewById(ViewIds.contentLayout);
                colorBar = (ImageView) itemView.findViewById(ViewIds.colorBar);
                cardView = (CardView) itemView.findViewById(ViewIds.colorCard);
                avatarImage = (CircleImageView) itemView.findViewById(ViewIds.avatarImage);

                // The click area, switch, icon button and both image views all share onClick,
                // which tells them apart by id.
                clickLayout.setOnClickListener(this);
                toggleSwitch.setOnClickListener(this);
                iconButton.setOnClickListener(this);
                leftImage.setOnClickListener(this);
                avatarImage.setOnClickListener(this);
                // Passes the adapter's style field. If any lookup above throws, the listeners and
                // styling after it are skipped.
                applyStyle(style);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }


        /**
         * Styles this holder's views once at creation; a null style leaves the layout's defaults.
         * bindItem replaces the title and divider colors set here on each bind.
         */
        private void applyStyle(MenuStyle style){
            if(style != null){
                try {

                    int titleTextColor = style.titleColor;
                    int titleTextStyle = style.titleStyle;
                    int titleTextSize = style.titleSize;
                    int subTitleTextColor = style.subtitleColor;
                    int subTitleTextStyle = style.subtitleStyle;
                    int subTitleTextSize = style.subtitleSize;
                    int imageSize = style.imageSize;
                    int baseSize = style.baseSize;
                    int badgeTextColor = style.badgeTextColor;
                    int badgeColor = style.badgeSolidColor;
                    int badgeTextSize = style.badgeTextSize;
                    int dividerColor = style.dividerColor;
                    int rootLayoutBackground = style.rootColor;
                    Drawable badgeDrawableBg = style.badgeBackground;


                    rootLayout.setBackgroundColor(rootLayoutBackground);

                    // Text sizes are taken as sp. Typeface styles are applied to the default
                    // family, because the typeface argument is null.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
                    titleView.setTypeface(null, titleTextStyle);
                    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTitleTextSize);
                    subtitleView.setTypeface(null, subTitleTextStyle);
                    badgeView.setTextColor(badgeTextColor);
                    badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, badgeTextSize);
                    // A nonzero badge color gets a solid fill and 10px padding; zero removes the
                    // background and the padding.
                    if(badgeColor != 0){
                        badgeView.setIntSolidColor(badgeColor);
                        badgeView.setPadding(10,10,10,10);
                    }else{
                        badgeView.setBackground(null);
                        badgeView.setPadding(0,0,0,0);
                    }

                    // This runs after the solid-color step, so whatever that step left as the view
                    // background is replaced or cleared here.
                    if(badgeDrawableBg != null){
                        badgeView.setBackground(badgeDrawableBg);
                    }else{
                        badgeView.setBackground(null);
                    }

                    badgeView.setTypeface(null, Typeface.BOLD);

                    // A zero title or subtitle color falls back to black.
                    if(titleTextColor != 0){
                        titleView.setTextColor(titleTextColor);
                    }else{
                        titleView.setTextColor(Color.BLACK);
                    }

                    if(subTitleTextColor!=0){
                        subtitleView.setTextColor(subTitleTextColor);
                    }else{
                        subtitleView.setTextColor(Color.BLACK);
                    }

                    // Only the image view used by displayMode is resized, to a square of imageSize
                    // dp.
                    if(displayMode == 0){
                        ViewGroup.LayoutParams lparam = leftImage.getLayoutParams();
                        lparam.height = ViewUtils.dpToPx(context, imageSize);
                        lparam.width = ViewUtils.dpToPx(context, imageSize);
                        leftImage.setLayoutParams(lparam);
                    }else{
                        ViewGroup.LayoutParams lparam = avatarImage.getLayoutParams();
                        lparam.height = ViewUtils.dpToPx(context, imageSize);
                        lparam.width = ViewUtils.dpToPx(context, imageSize);
                        avatarImage.setLayoutParams(lparam);

                    }


                    // The icon button is 80% of baseSize in dp, and its padding is 30% of baseSize
                    // in raw pixels, since setPadding takes px. Integer division truncates:
                    // baseSize 50 gives 40dp and 15px, and baseSize 7 gives 5dp and 2px.
                    int newBaseSize = (80 * baseSize) / 100;
                    int padding = (30 * baseSize) / 100;
                    ViewGroup.LayoutParams lparam = iconButton.getLayoutParams();
                    lparam.height = ViewUtils.dpToPx(context, newBaseSize);
                    lparam.width = ViewUtils.dpToPx(context, newBaseSize);
                    iconButton.setLayoutParams(lparam);
                    iconButton.setPadding(padding,padding,padding,padding);

                    if (dividerColor != 0) {
                        divider.setBackgroundColor(dividerColor);
                    } else {
                        divider.setBackgroundColor(Color.GRAY);
                    }
                    rootLayout.setBackgroundColor(rootLayoutBackground);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Checks run in order: icon button, switch, either image. Anything else, which here is the
         * click layout, counts as a row click.
         */
        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == iconButton.getId()) {
                    // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and it is passed on as is.
                    listenerRef.get().onIconClick(v, getAdapterPosition());
                } else if (v.getId() == toggleSwitch.getId()) {
                    // The click has already toggled the switch, so isChecked is the new state
                    // reported to the listener.
                    if (((Switch) v).isChecked()) {
                        listenerRef.get().onSwitchChanged(v, true, getAdapterPosition());
                    } else {
                        listenerRef.get().onSwitchChanged(v, false, getAdapterPosition());
                    }
                } else if (v.getId() == leftImage.getId() || v.getId() == avatarImage.getId()) {
                    listenerRef.get().onImageClick(v, getAdapterPosition());
                } else {
                    listenerRef.get().onItemClick(v, getAdapterPosition());
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * Returning true marks a long press on this holder as consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
