/*
 * Shows a full-screen popup with three radio buttons for online, away and busy, checks the one
 * matching the current status, and reports the user's pick to a StatusListener before closing. The
 * radio-button and group fields are filled only inside show(), so selectStatus and onStatusChecked
 * depend on show() having inflated the layout first. Touching the popup's root view dismisses it
 * without reporting anything. Every method catches and prints exceptions instead of passing them
 * to the caller.
 */
package com.synetra.home.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.synetra.R;

public class UserStatusPopup {

    /**
     * These stay null until show() runs and are replaced with the newly inflated views on each
     * call.
     */
    private RadioButton onlineButton, busyButton, awayButton;
    private RadioGroup statusGroup;
    private PopupWindow popupWindow;
    private StatusListener listener;

    public UserStatusPopup(StatusListener listener) {
        this.listener = listener;
    }

    private void dismissPopup() {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = (radioGroup, i) -> onStatusChecked(radioGroup, i);

    /**
     * Any checked id that is neither the online nor the away button maps to "busy". For example,
     * checking the away button sends "away". The popup is dismissed even when no listener is set.
     */
    private void onStatusChecked(RadioGroup radioGroup, int ii) {
        try {

            if (listener != null) {
                String status = "online";
                if (ii == onlineButton.getId()) {
                    status = "online";
                } else if (ii == awayButton.getId()) {
                    status = "away";
                } else {
                    status = "busy";
                }
                listener.onStatusSelected(status);
            }

            dismissPopup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matching ignores case, so "Away" checks the away button. A null or unrecognised status
     * leaves the online button checked, because there is no default branch.
     */
    private void selectStatus(String status) {
        try {
            RadioButton btn = onlineButton;
            if (status != null) {
                switch (status.toLowerCase()) {
                    case "online":
                        btn = onlineButton;
                        break;
                    case "away":
                        btn = awayButton;
                        break;
                    case "busy":
                        btn = busyButton;
                        break;
                }
            }
            btn.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View anchorView, String status) {

        try {

            LayoutInflater inflater = (LayoutInflater) anchorView.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupView = inflater.inflate(R.layout.user_status_output_popup, null);

            onlineButton = popupView.findViewById(R.id.online);
            awayButton = popupView.findViewById(R.id.away);
            busyButton = popupView.findViewById(R.id.busy);
            statusGroup = popupView.findViewById(R.id.statusRadioGrp);

            // Preselection runs before the change listener is attached, so checking the current
            // status does not fire the callback or close the popup.
            selectStatus(status);


            // Set up the popup window
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true);

            // The window is created focusable and fills the screen, so closing it relies on a
            // selection or on the root-view touch handler below.
            popupWindow.setOutsideTouchable(false);

            // Show the popup window
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);


            // Returning true consumes the touch, and any touch that reaches the root view closes
            // the popup.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss();

                    return true;
                }
            });

            statusGroup.setOnCheckedChangeListener(checkedChangeListener);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface StatusListener {

        void onStatusSelected(String status);

    }
}
