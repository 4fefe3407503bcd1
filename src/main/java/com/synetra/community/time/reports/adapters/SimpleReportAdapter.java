/*
 * Binds report rows to a list of category label and description value. It reads straight from the
 * list it was given, so notifyDataSetChanged after a change in place shows the new contents.
 */
package com.synetra.community.time.reports.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.time.reports.ReportItem;

import java.util.ArrayList;

public class SimpleReportAdapter extends RecyclerView.Adapter<SimpleReportAdapter.SimpleReportHolder> {

    private Context context;
    private ArrayList<ReportItem> rows;
    /**
     * Caches the two text views of one inflated simple row, so binding does not look them up
     * again.
     */
    public class SimpleReportHolder extends RecyclerView.ViewHolder
    {
        TextView labelView;
        TextView valueView;
        public SimpleReportHolder(View itemView)
        {
            super(itemView);
            try
            {
                labelView = itemView.findViewById(ViewIds.reportName);
                valueView = itemView.findViewById(ViewIds.reportValue);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public SimpleReportAdapter(Context context, ArrayList<ReportItem> items)
    {
        this.context = context;
        rows = items;
    }

    @Override
    public SimpleReportHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {

        View view = LayoutInflater.from(context).inflate(LayoutIds2.timeReportSimpleRow, viewGroup, false);

        return new SimpleReportHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleReportHolder holder, int position)
    {
        try
        {
            // The first row is bold only when its style is exactly "none". Every other bind resets
            // both views to normal weight, which matters because recycled holders keep their last
            // typeface.
            if(position == 0 && rows.get(position).getStyle() != null && rows.get(position).getStyle().contentEquals("none"))
            {
                holder.labelView.setTypeface(null, Typeface.BOLD);
                holder.valueView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                holder.labelView.setTypeface(null, Typeface.NORMAL);
                holder.valueView.setTypeface(null, Typeface.NORMAL);
            }

            // A null category or description leaves that view's text as it was.
            if(rows.get(position).getCategory() != null)
                holder.labelView.setText(rows.get(position).getCategory());
            if(rows.get(position).getDescription() != null)
                holder.valueView.setText(rows.get(position).getDescription());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The row count comes straight from the shared list, so it follows setRows once the adapter is
     * notified.
     */
    @Override
    public int getItemCount()
    {
        return rows.size();
    }
}
