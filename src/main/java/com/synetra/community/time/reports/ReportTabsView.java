/*
 * Builds the content view for one report tab and keeps its list adapter in step with a shared row
 * list. createTab inflates the tab layout and, for index 0 or 1, wires a RecyclerView to a
 * SimpleReportAdapter or a DetailedReportAdapter. Both adapters hold the same reportRows instance
 * that this class keeps. setRows replaces that list's contents in place, and refresh then notifies
 * the current adapter and tells the listener whether the list is empty.
 */
package com.synetra.community.time.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.time.reports.adapters.DetailedReportAdapter;
import com.synetra.community.time.reports.adapters.SimpleReportAdapter;

import java.util.ArrayList;

public class ReportTabsView
{
    private int tabIndex;
    private Context context;
    private View tabView;
    private SimpleReportAdapter simpleAdapter;
    private DetailedReportAdapter detailedAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HorizontalScrollView scrollView;


    private ReportTabsListener listener;

    public interface ReportTabsListener
    {
        void onEmptyChanged(boolean isEmpty);
    }
    /**
     * Shared by reference with whichever adapter createTab built, which is why setRows changes its
     * contents instead of replacing it.
     */
    private ArrayList<ReportItem> reportRows;

    public ReportTabsView(Context context, ReportTabsListener listener, ArrayList<ReportItem> reportRows)
    {
        this.context = context;
        this.reportRows = reportRows;
        this.listener = listener;
    }

    /**
     * Inflates a new tab view on every call and replaces the stored adapter for that index. Index
     * 0 hides the scroll view and uses recyclerView; index 1 shows the scroll view and uses
     * reportDetailList. Any other index returns the layout with no adapter. With a null context,
     * the tabView left by an earlier call is returned, which is null on the first call.
     */
    public View createTab(int index)
    {
        try
        {
            tabIndex = index;

            if(context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                tabView = inflater.inflate(LayoutIds2.timeReportTab, null);
                scrollView = tabView.findViewById(ViewIds.reportScroll);

                if (index == 0) {
                    scrollView.setVisibility(View.GONE);
                    recyclerView = tabView.findViewById(ViewIds.recyclerView);
                    recyclerView.setVisibility(View.VISIBLE);
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
                    recyclerView.setLayoutManager(layoutManager);
                    simpleAdapter = new SimpleReportAdapter(context, reportRows);
                    recyclerView.setAdapter(simpleAdapter);
                } else if (index == 1) {
                    scrollView.setVisibility(View.VISIBLE);
                    recyclerView = tabView.findViewById(ViewIds.reportDetailList);
                    recyclerView.setVisibility(View.VISIBLE);
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
                    recyclerView.setLayoutManager(layoutManager);
                    detailedAdapter = new DetailedReportAdapter(context, reportRows);
                    recyclerView.setAdapter(detailedAdapter);
                }
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return tabView;
    }

    public void refresh(boolean shouldScrollToTop)
    {
        try
        {
            if (tabIndex == 0) {
                if (simpleAdapter != null)
                    simpleAdapter.notifyDataSetChanged();
            } else if (tabIndex == 1) {
                if (detailedAdapter != null)
                    detailedAdapter.notifyDataSetChanged();
            }

            if (shouldScrollToTop && layoutManager != null)
                layoutManager.scrollToPositionWithOffset(0, 0);

            if (listener != null)
            {
                // Empty means size zero, so after setRows with an empty list the listener receives
                // true.
                boolean is_empty = true;

                if (reportRows.size() > 0)
                    is_empty = false;
                listener.onEmptyChanged(is_empty);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setRows(ArrayList<ReportItem> rows)
    {
        // If the caller passes the list already held, clearing it would wipe the new rows, so the
        // copy is skipped and only the refresh runs.
        if (rows != reportRows) {
            //clear original entries
            reportRows.clear();
            reportRows.addAll(rows);
        }
        refresh(true);
    }
}
