/*
 * Shows category options as rows, each with a label and a radio button that marks the selected
 * option. Rows are read directly from the passed list by position. This class never changes the
 * selection, so the owner sets each item's selected flag and notifies the adapter.
 */
package com.synetra.community.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.LayoutIds;
import com.synetra.community.ViewIds;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {


    public OptionAdapter(Context context, ArrayList<CategoryItem> items, OptionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public interface OptionListener {

    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView iconView;
        private RadioButton checkBox;
        /**
         * The icon is hidden once when the holder is created, and binding never shows it.
         */
        private OptionViewHolder(View itemView) {
            super(itemView);
            try {
                labelView = super.itemView.findViewById(ViewIds.OPTION_LABEL);
                iconView = itemView.findViewById(ViewIds.OPTION_ICON);
                iconView.setVisibility(View.GONE);
                checkBox = itemView.findViewById((ViewIds.OPTION_CHECK));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        try {
            CategoryItem item = items.get(position);

            if(item != null){
                holder.labelView.setText(item.getLabel());
                if(item.isSelected()){
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(true);
                }
                else{
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setChecked(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.OPTION_ITEM, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private ArrayList<CategoryItem> items;
    private OptionListener listener;
    private Context context;
}
