/*
 * Binds report rows to a detail list with several columns, where each row is either a date header
 * or a line of category, hours, amount, rate, note and total values. The adapter keeps the list it
 * is given, so changes made by ReportTabsView.setRows show after notifyDataSetChanged. Each bind
 * first sets the typeface, then picks which of the holder's two sub-layouts is visible based on
 * the item's type.
 */
package com.synetra.community.time.reports.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.time.reports.ReportItem;

import java.util.List;

public class DetailedReportAdapter extends RecyclerView.Adapter<DetailedReportAdapter.DetailedReportHolder>
{

    private Context context;
    private List<ReportItem> rows;
    /**
     * Caches the child views of one inflated detail row; dateRow and detailRow are alternative
     * sub-layouts, and only one is shown at a time.
     */
    public class DetailedReportHolder extends RecyclerView.ViewHolder
    {
        private TextView categoryView;
        private TextView hoursView;
        private TextView amountView;
        private TextView rateView;
        private TextView noteView;
        private TextView totalView;
        private TextView dateView;
        private LinearLayout dateRow;
        private LinearLayout detailRow;

        public DetailedReportHolder(View itemView)
        {
            super(itemView);
            try
            {
                categoryView = itemView.findViewById(ViewIds.detailName);
                hoursView = itemView.findViewById(ViewIds.detailFrom);
                amountView = itemView.findViewById(ViewIds.detailTo);
                rateView = itemView.findViewById(ViewIds.detailDuration);
                noteView = itemView.findViewById(ViewIds.detailAccount);
                totalView = itemView.findViewById(ViewIds.detailMember);
                dateView = itemView.findViewById(ViewIds.detailDate);

                dateRow = itemView.findViewById(ViewIds.detailDateRow);
                detailRow = itemView.findViewById(ViewIds.detailRow);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps items by reference; getItemCount reads its size on every call.
     */
    public DetailedReportAdapter(Context context, List<ReportItem> items)
    {
        this.context = context;
        rows = items;
    }

    @Override
    public DetailedReportHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(LayoutIds2.timeReportDetailRow, parent, false);
        return new DetailedReportHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailedReportHolder holder, int position)
    {
        // Holders are recycled, so both branches set every typeface; otherwise a bold header row
        // would leave bold text on a later row that reuses its views.
        try
        {
            // Only the first row with a style of exactly "none" is bold; "none" at any other
            // position, or a null style, gets normal weight.
            if(position == 0 && rows.get(position).getStyle() != null && rows.get(position).getStyle().contentEquals("none"))
            {
                holder.categoryView.setTypeface(null, Typeface.BOLD);
                holder.hoursView.setTypeface(null, Typeface.BOLD);
                holder.amountView.setTypeface(null, Typeface.BOLD);
                holder.rateView.setTypeface(null, Typeface.BOLD);
                holder.noteView.setTypeface(null, Typeface.BOLD);
                holder.totalView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                holder.categoryView.setTypeface(null, Typeface.NORMAL);
                holder.hoursView.setTypeface(null, Typeface.NORMAL);
                holder.amountView.setTypeface(null, Typeface.NORMAL);
                holder.rateView.setTypeface(null, Typeface.NORMAL);
                holder.noteView.setTypeface(null, Typeface.NORMAL);
                holder.totalView.setTypeface(null, Typeface.NORMAL);
            }

            // A type of "date" turns the row into a header that shows only dateText; any other
            // type, null included, shows the detail columns.
            if(rows.get(position).getType() != null && rows.get(position).getType().contentEquals("date"))
            {
                holder.detailRow.setVisibility(View.GONE);
                holder.dateRow.setVisibility(View.VISIBLE);

                holder.dateView.setText(rows.get(position).getDateText());
            }
            else
            {
                holder.dateRow.setVisibility(View.GONE);
                holder.detailRow.setVisibility(View.VISIBLE);

                // Each column is written only when its value is not null; a null value does not
                // change that view's text.
                if(rows.get(position).getCategory() != null)
                    holder.categoryView.setText(rows.get(position).getCategory());
                if(rows.get(position).getHours()!=null)
                    holder.hoursView.setText(rows.get(position).getHours());
                if(rows.get(position).getAmount()!= null)
                    holder.amountView.setText(rows.get(position).getAmount());
                if(rows.get(position).getRate()!= null)
                    holder.rateView.setText(rows.get(position).getRate());
                if(rows.get(position).getNote() != null)
                    holder.noteView.setText(rows.get(position).getNote());
                if(rows.get(position).getTotal() != null)
                    holder.totalView.setText(rows.get(position).getTotal());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }
}
