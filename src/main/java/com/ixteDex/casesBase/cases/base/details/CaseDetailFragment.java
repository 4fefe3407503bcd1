/*
 * Hosts one CaseDetailView inside an inflated layout and passes back-press, menu-reposition and
 * filter requests on to it. setCaseData has to be called before the view is created, because
 * onViewCreated hands the stored presenter, mode and record to showCase. showCase builds a new
 * CaseDetailView and puts its root into contentHolder in place of whatever was there. The fragment
 * keeps references to the detail view and its root so later calls can check its popup window,
 * detail container and embedded form. Each public method catches and logs exceptions, and the
 * boolean ones return false when that happens.
 */
package com.ixteDex.casesBase.cases.base.details;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import app.res2.LayoutIds;
import app.res2.ViewIds;
import app.cases.list.CasePresenter;
import app.cases.model.EventRecord;

public class CaseDetailFragment extends Fragment implements CaseDetailView.CaseActionListener
{

    /**
     * Given to every CaseDetailView as its callback for list refresh, content display, case
     * creation and repository access.
     */
    private CasePresenter actionListener;

    private LinearLayout contentHolder;
    private EventRecord caseItem;
    /**
     * Passed to CaseDetailView's constructor as its caseId argument.
     */
    private int caseMode;
    private View rootView;
    private CaseDetailView detailView;
    private CaseDetailHost hostListener;

    public interface CaseDetailHost {}

    /**
     * These values are only stored here; showCase uses them from onViewCreated, so calling this
     * after the view exists has no effect until showCase runs again.
     */
    public void setCaseData(CasePresenter actionListener, int caseMode, EventRecord caseItem)
    {
        this.actionListener = actionListener;
        this.caseMode = caseMode;
        this.caseItem = caseItem;
    }

    public void setHostListener(CaseDetailHost listener)
    {
        this.hostListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragmentLayout, container, false);
        try
        {
            // A failed lookup or cast is caught and logged, so the inflated view is still
            // returned.
            contentHolder = (LinearLayout) view.findViewById(ViewIds.contentHolder);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        showCase(caseMode, caseItem);
    }

    /**
     * Each call builds a new CaseDetailView, so popup and editor state from the previous one is
     * lost; removeAllViews keeps exactly one detail root in the holder.
     */
    public void showCase(int caseMode, EventRecord caseItem)
    {
        try
        {
            detailView = new CaseDetailView(getActivity(), getContext(), caseItem, caseMode, this, actionListener);
            rootView = detailView.createView(getContext());
            contentHolder.removeAllViews();
            contentHolder.addView(rootView);
        }
        catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }

    public CaseDetailView getDetailView()
    {
        return detailView;
    }

    /**
     * Returns true when the back press was consumed, either by dismissing an open action popup or
     * by cancelling the embedded edit form while the detail container is visible; false lets the
     * host handle back normally.
     */
    public boolean handleBackPress()
    {
        try
        {
            if(detailView != null)
            {
                ListPopupWindow popupWindow = detailView.popupWindow;
                if(popupWindow != null)
                {
                    if(popupWindow.isShowing())
                    {
                        detailView.popupWindow.dismiss();
                        return true;
                    }
                }
            }
            // Checked only after the popup, so a single back press closes one layer at a time.
            if(detailView != null && detailView.detailContainer.isShown())
            {
                if(detailView.embeddedCaseView != null)
                {
                    detailView.embeddedCaseView.cancel();
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Acts only when the detail root and holder are on screen and the popup is open: it dismisses
     * the popup and reopens it 300 ms later at the detail view's stored anchor, so openActionMenu
     * recomputes the anchor coordinates.
     */
    public void repositionMenu(View anchor)
    {
        try
        {
            if(rootView != null && rootView.isShown())
            {
                if(contentHolder != null && contentHolder.isShown())
                {
                    if(detailView != null)
                    {
                        if(detailView.popupWindow != null)
                        {
                            if(detailView.popupWindow.isShowing())
                            {
                                detailView.popupWindow.dismiss();
                                if(detailView.anchorView != null)
                                {
                                    // The no-argument Handler binds to the calling thread's
                                    // looper, so this must run on a thread that has one, normally
                                    // the main thread.
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            detailView.openActionMenu(detailView.anchorView);
                                        }
                                    }, 300);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the query to the embedded form's submit only when the root, holder and detail
     * container are all visible and a form exists; otherwise returns false.
     */
    public boolean applyFilter(String query)
    {
        try
        {
            if(rootView != null && rootView.isShown())
            {
                if(contentHolder != null && contentHolder.isShown())
                {
                    if(detailView != null && detailView.detailContainer.isShown())
                    {
                        if(detailView.embeddedCaseView != null)
                        {
                            return detailView.embeddedCaseView.submit(query);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
