/*
 * Binds category options into RecyclerView rows, each showing the label, the icon looked up from
 * that label, and a radio button that marks the selected option. The options list is used as given
 * and read at each bind, so selection changes appear only after the rows are bound again.
 */
package com.synetra.community.communities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;

import java.util.ArrayList;

public class CommunityOptionAdapter extends RecyclerView.Adapter<CommunityOptionAdapter.CommunityOptionHolder> {
    private Context context;
    private OptionSelectionListener listener;
    private ArrayList<CommunityOption> options;

    /**
     * Holds the label, icon and radio views, looked up once for each created row.
     */
    class CommunityOptionHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView iconView;
        private RadioButton radioButton;

        private CommunityOptionHolder(View view) {
            super(view);
            try {
                this.labelView = (TextView) view.findViewById(ViewIds.category_name);
                this.iconView = (ImageView) view.findViewById(ViewIds.category_icon);
                this.radioButton = (RadioButton) view.findViewById(ViewIds.option_radio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OptionSelectionListener {
    }

    public CommunityOptionAdapter(Context context2, ArrayList<CommunityOption> arrayList, OptionSelectionListener optionSelectionListener) {
        this.context = context2;
        this.options = arrayList;
        this.listener = optionSelectionListener;
    }

    @Override
    public CommunityOptionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CommunityOptionHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds2.item_category_option, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CommunityOptionHolder communityOptionHolder, int i) {
        try {
            CommunityOption communityOption = this.options.get(i);
            if (communityOption != null) {
                communityOptionHolder.labelView.setText(communityOption.getLabel());
                // The icon comes from the label, not the key; a label outside CommunityUtils'
                // mapping gets the default icon, and a null label throws after the text is set,
                // which the catch below absorbs.
                communityOptionHolder.iconView.setImageResource(CommunityUtils.getCategoryIconRes(communityOption.getLabel()));
                // Unselected rows hide the radio with INVISIBLE, which keeps its layout space;
                // both branches set checked explicitly because rows are recycled.
                if (communityOption.isSelected()) {
                    communityOptionHolder.radioButton.setVisibility(View.VISIBLE);
                    communityOptionHolder.radioButton.setChecked(true);
                    return;
                }
                communityOptionHolder.radioButton.setVisibility(View.INVISIBLE);
                communityOptionHolder.radioButton.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts every option, including null entries, which still take a row but bind nothing.
     */
    @Override
    public int getItemCount() {
        return this.options.size();
    }
}
