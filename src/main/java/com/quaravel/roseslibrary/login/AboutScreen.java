/*
 * Builds a titled screen for an activity and fills its container with an AboutFragment. setupView
 * must run first: it sets the layout, looks up the back button, title and container views, and
 * wires the back button to the listener. On a fresh start it adds the fragment through
 * showAboutFragment. After a restore it instead points each restored AboutFragment at the new
 * container's id. The lifecycle methods only swap in the activity instance they receive, so later
 * calls use the current one.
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
import app.about.AboutFragment;

import java.util.List;

public class AboutScreen {
    TextView titleView;
    /**
     * Set by setupView. showAboutFragment reads its id, so calling that method before setupView
     * throws inside its try and only prints the stack trace.
     */
    FrameLayout container;
    ImageView backButton;
    FragmentActivity activity;
    /**
     * May stay null, in which case a tap on the back button does nothing.
     */
    AboutClickListener listener;

    public AboutScreen(FragmentActivity act) {
        activity = act;
    }

    public void showAboutFragment() {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            AboutFragment af = new AboutFragment();
            // The fragment is given the id of the very container it is being placed into.
            af.setContainerId(container.getId());
            // replace removes whatever fragment currently sits in the container, so repeated calls
            // leave a single AboutFragment there rather than stacking them.
            ft.replace(container.getId(), af, "AboutFragTag");
            // commit schedules the transaction instead of running it at once, so the fragment
            // appears on a later pass of the main thread.
            ft.commit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(AboutClickListener l) {
        listener = l;
    }

    public void onConfigurationChanged(FragmentActivity act, Configuration config) {
        try {
            // Only the activity reference changes here; the configuration is not read.
            activity = act;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setupView(Bundle savedInstanceState) {
        try {
            // This must come before the findViewById calls, because the ids are looked up in this
            // layout.
            activity.setContentView(AppLayouts.titledScreen);

            backButton = (ImageView) activity.findViewById(AppIds.backButton);
            titleView = (TextView) activity.findViewById(AppIds.titleText);
            container = (FrameLayout) activity.findViewById(AppIds.container);
            titleView.setText("About");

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

            // A non-null bundle means the fragment manager brings back the earlier fragments
            // itself, so no new one is added. The views are new, though, which is why the ids are
            // refreshed.
            if (savedInstanceState != null) {
                // Point restored about fragments at the current container
                FragmentManager fm = activity.getSupportFragmentManager();
                List<Fragment> fragList = fm.getFragments();
                for (int i = 0; i < fragList.size(); i++) {
                    Fragment frag = fragList.get(i);
                    if (frag != null) {
                        if (frag instanceof AboutFragment) {
                            AboutFragment af = (AboutFragment) frag;
                            af.setContainerId(container.getId());
                        }
                    }
                }
            }
            else {
                // Fresh start: nothing was restored, so the fragment is created here.
                showAboutFragment();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {

    }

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
     * Implemented by the host to react to the back button; onBackClicked is called on each tap
     * while a listener is set.
     */
    public interface AboutClickListener {
        void onBackClicked();
    }
}
