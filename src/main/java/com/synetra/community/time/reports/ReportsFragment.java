/*
 * Shows time report rows in a fragment, swapping in the tab view built by ReportTabsView and
 * toggling an empty-state panel. The host calls showReports with a tab index and rows. The
 * fragment creates one ReportTabsView on the first call and acts as its listener, so each refresh
 * updates the empty state. setCompanyIds has to run before openFilter, which sends the company id
 * to the filter activity.
 */
package com.synetra.community.time.reports;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ReportsFragment extends Fragment implements ReportTabsView.ReportTabsListener
{
    private View rootView;
    private LinearLayout tabContainer;
    private RelativeLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ReportTabsView tabView;
    private String companyId;
    private String secondaryId;
    private ReportsHost host;

    private FloatingActionButton addButton;

    public interface ReportsHost
    {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in rootView, so when the fragment's view is created again the
        // same view tree and lookups are reused instead of inflating anew; the add button starts
        // hidden.
        if (rootView == null)
        {
            rootView = inflater.inflate(LayoutIds2.timeReports, container, false);

            tabContainer = rootView.findViewById(ViewIds.reportContainer);
            emptyLayout = rootView.findViewById(ViewIds.reportEmptyLayout);
            emptyLayout.setVisibility(View.GONE);
            emptyText = rootView.findViewById(ViewIds.reportEmptyText);
            emptyIcon = rootView.findViewById(ViewIds.reportEmptyIcon);

            addButton = rootView.findViewById(ViewIds.reportAddButton);

            if (addButton != null)
                addButton.hide();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    }

    /**
     * The first call hands reportRows to a new ReportTabsView, which keeps that exact list. Later
     * calls copy the new rows into it through setRows, so the list passed first is cleared and
     * refilled. A new tab view is built each time and replaces any earlier child of tabContainer.
     */
    public void showReports(int tabIndex, ArrayList<ReportItem> reportRows)
    {
        try
        {
            if(tabView == null)
                tabView = new ReportTabsView(getContext(), this, reportRows);
            else
                tabView.setRows(reportRows);

            View reportsView = tabView.createTab(tabIndex);

            LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            tabContainer.setVisibility(View.VISIBLE);
            tabContainer.removeAllViews();

            tabContainer.addView(reportsView, listLayoutParams);

            // A null list is treated like an empty one, so the no-reports message shows. When
            // setRows has already run, its refresh called onEmptyChanged, and this sets the same
            // state again.
            if(reportRows != null && reportRows.size() != 0)
                showEmptyState(false, "");
            else
                showEmptyState(true, getResources().getString(StringIds.noReports));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The text is written in both branches, so hiding the panel with an empty string also clears
     * any earlier message.
     */
    public void showEmptyState(boolean isEmpty, String emptyText_)
    {
        try
        {
            if (isEmpty)
            {
                this.emptyIcon.setImageResource(DrawableIds.emptyIcon);
                this.emptyText.setText(emptyText_);
                this.emptyLayout.setVisibility(View.VISIBLE);
            } else
            {
                this.emptyText.setText(emptyText_);
                emptyLayout.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the filter activity for a result, passing the company id from setCompanyIds as an
     * extra; the result goes to the activity passed in here, not to this fragment.
     */
    public void openFilter(Activity context)
    {
        try
        {
            Intent addFilterIntent = new Intent(context, ClsTimeReportFilterActivity.class);
            addFilterIntent.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_COM_ID", companyId);
            context.startActivityForResult(addFilterIntent, 475);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setCompanyIds(String companyId, String employeeId)
    {
        this.companyId = companyId;
        this.secondaryId = employeeId;
    }

    public void setHost(ReportsHost host)
    {
        this.host = host;
    }

    /**
     * Called from ReportTabsView.refresh. The no-reports string is looked up only when the list is
     * empty; otherwise an empty string is passed, which clears the text.
     */
    @Override
    public void onEmptyChanged(boolean isEmpty)
    {
        try
        {
            String emptyText = "";

            if (isEmpty)
                emptyText = getResources().getString(StringIds.noReports);

            showEmptyState(isEmpty, emptyText);

        } catch (Resources.NotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
}
