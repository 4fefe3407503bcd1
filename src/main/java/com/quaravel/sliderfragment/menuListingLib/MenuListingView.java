package com.quaravel.sliderfragment.menuListingLib;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A vertical list of MenuListingItem rows (MenuListingAdapter), optionally under a search field and an
 * add button, that reports its events to one MenuEventListener.
 */
public class MenuListingView implements MenuListingAdapter.ItemActionListener {

    public interface MenuEventListener {
        void onSearchTextChanged(String text);

        void onItemCheckedChanged(View view, boolean isChecked, int position, MenuListingItem item);

        void onItemClick(View view, int position, MenuListingItem item);

        void onItemLongClick(View view, int position, MenuListingItem item);

        void onItemMenuClick(View view, int position, MenuListingItem item);

        void onAddClick();

        void onRefresh2();
    }

    private final Activity activity;
    private final MenuEventListener listener;
    private final ArrayList<MenuListingItem> items;
    private final MenuListingAdapter adapter;

    public MenuListingView(Activity activity, MenuEventListener listener, ArrayList<MenuListingItem> items, MenuStyle style, int displayMode) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        this.adapter = new MenuListingAdapter(activity, items, style, this, displayMode);
    }

    public View createView(boolean includeSearch, boolean includeAdd) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (includeSearch) {
            EditText search = new EditText(activity);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onSearchTextChanged(s.toString());
                }
            });
            layout.addView(search);
        }
        if (includeAdd) {
            Button add = new Button(activity);
            add.setText("+");
            add.setOnClickListener(v -> listener.onAddClick());
            layout.addView(add);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onItemClick(View v, int position) {
        listener.onItemClick(v, position, items.get(position));
    }

    @Override
    public void onSwitchChanged(View v, boolean newState, int position) {
        listener.onItemCheckedChanged(v, newState, position, items.get(position));
    }

    @Override
    public void onIconClick(View v, int position) {
        listener.onItemMenuClick(v, position, items.get(position));
    }

    @Override
    public void onImageClick(View v, int position) {
        listener.onItemClick(v, position, items.get(position));
    }
}
