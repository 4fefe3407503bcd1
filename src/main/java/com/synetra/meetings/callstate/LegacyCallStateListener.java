/*
 * Applies the same call state logic as CallStateTracker through the older PhoneStateListener
 * callback, which also passes the incoming number; the number is not used. A repeated state is
 * ignored, and lastState together with wasRinging tells the cases apart. Answered or outgoing
 * calls enable meeting audio through MeetingManager, and the end of an answered or outgoing call
 * disables it.
 */
package com.synetra.meetings.callstate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.synetra.meetings.MeetingManager;

public class LegacyCallStateListener extends PhoneStateListener {

    /**
     * 0 equals CALL_STATE_IDLE, so an initial IDLE report falls into the repeat check and is
     * dropped.
     */
    private int lastState = 0;
    private boolean wasRinging;

    public void onCallAnsweredAfterRing() {
        try {
            MeetingManager.getInstance().setAudioEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCallEndedAfterRing() {
        try {
            MeetingManager.getInstance().setAudioEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRingingStarted() {
    }

    public void onRingingMissed() {
    }

    public void onCallEndedIdle() {
        try {
            MeetingManager.getInstance().setAudioEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCallStartedOutgoing() {
        try {
            MeetingManager.getInstance().setAudioEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            if (lastState == state) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    wasRinging = true;
                    onRingingStarted();
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        onRingingMissed();
                    } else if (wasRinging) {
                        onCallEndedAfterRing();
                    } else {
                        onCallEndedIdle();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // OFFHOOK straight after RINGING means an incoming call was answered; from any
                    // other state it counts as an outgoing call and clears wasRinging, so the
                    // following IDLE takes the onCallEndedIdle path.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        wasRinging = true;
                        onCallAnsweredAfterRing();
                    } else {
                        wasRinging = false;
                        onCallStartedOutgoing();
                    }
                    break;
            }
            lastState = state;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
