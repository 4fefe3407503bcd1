/*
 * Builds a titled screen whose container shows a WebViewFragment loading the URL given at
 * construction. setupView sets the layout, finds the back button, title and container, and wires
 * the back button to the listener. On a fresh start it calls showLearnFragment, which hands the
 * URL to the fragment through its arguments bundle. When saved state is present no fragment is
 * added, because the fragment manager restores the earlier one together with its arguments. The
 * lifecycle methods only replace the held activity with the one they receive.
 */
package com.quaravel.roseslibrary.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.theme.AppIds;
import app.theme.AppLayouts;
import app.web.WebViewFragment;

import java.util.List;

public class LearnScreen {
    FragmentActivity activity;
    TextView titleView;
    ImageView backButton;
    FrameLayout container;
    LearnClickListener listener;
    /**
     * Fixed at construction, so each call to showLearnFragment sends this same value; a null URL
     * is passed on as is.
     */
    String url;

    public LearnScreen(FragmentActivity act, String webUrl) {
        activity = act;
        url = webUrl;
    }

    public void showLearnFragment() {
        try {
            // Send Url to Fragment
            Bundle args = new Bundle();
            args.putString("Url",url);
            // Both values travel only in this bundle, which stays attached to the fragment when it
            // is recreated.
            args.putBoolean("noClosebtn",true);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment lf = new WebViewFragment();
            // Arguments are attached before the transaction commits, while the fragment is still
            // new and setArguments is allowed.
            lf.setArguments(args);
            // replace removes any fragment already in the container, so calling this again swaps
            // in a fresh web view for the same URL.
            ft.replace(container.getId(), lf, "AboutFragTag");
            ft.commit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(LearnClickListener l) {
        listener = l;
    }

    public void onConfigurationChanged(FragmentActivity act, Configuration config) {
        try {
            activity = act;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setupView(Bundle savedInstanceState) {
        try {
            activity.setContentView(AppLayouts.titledScreen);

            backButton = (ImageView) activity.findViewById(AppIds.backButton);
            titleView = (TextView) activity.findViewById(AppIds.titleText);
            // showLearnFragment reads this container's id, so the lookup must happen before that
            // call below.
            container = (FrameLayout) activity.findViewById(AppIds.container);
            // The same shared layout serves several screens; only this title tells them apart.
            titleView.setText("Learn");

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (listener != null)
                            listener.onBackClicked();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // With saved state the restored WebViewFragment keeps its bundle, so the URL does not
            // need to be sent again.
            if (savedInstanceState != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                List<Fragment> fragList = fm.getFragments();
                for (int i = 0; i < fragList.size(); i++) {
                    Fragment frag = fragList.get(i);
                    if (frag != null) {
                        if (frag instanceof WebViewFragment) {
                            WebViewFragment wf = (WebViewFragment) frag;
                        }
                    }
                }
            }
            else {
                // Fresh start: the fragment is created and given the URL here.
                showLearnFragment();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {

    }

    /**
     * The lifecycle hooks only refresh the activity reference so later fragment work uses the live
     * instance.
     */
    public void onStart(FragmentActivity act) {
        try {
            activity = act;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(FragmentActivity act) {
        try {
            activity = act;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause(FragmentActivity act) {
        try {
            activity = act;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onSaveState(Bundle outState) {
    }

    /**
     * Implemented by the host to react to the back button; onBackClicked fires on each tap while a
     * listener is set.
     */
    public interface LearnClickListener {
        void onBackClicked();
    }
}
