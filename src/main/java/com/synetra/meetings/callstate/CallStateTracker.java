/*
 * Reacts to phone call state changes reported through TelephonyCallback and turns the meeting
 * audio on or off to match. onCallStateChanged drops a repeated state, picks one of the on...
 * hooks from the new state, the previous state held in lastState and the wasRinging flag, and then
 * records the new state. Answered and outgoing calls enable audio through MeetingManager, and
 * calls that end after being answered or dialled disable it. The ringing and missed hooks do
 * nothing.
 */
package com.synetra.meetings.callstate;

import android.os.Build;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.synetra.meetings.MeetingManager;

public class CallStateTracker extends TelephonyCallback implements TelephonyCallback.CallStateListener
{
    private  TelephonyCallbackAdapter legacyListener ;

    /**
     * Joins TelephonyCallback with its CallStateListener interface in one type, so the anonymous
     * subclass in the constructor is both a callback and a call state listener.
     */
    private abstract static class TelephonyCallbackAdapter extends TelephonyCallback implements TelephonyCallback.CallStateListener
    {
    }

    /**
     * Starts at 0, the value of TelephonyManager.CALL_STATE_IDLE, so an IDLE report that arrives
     * before any other state is treated as a repeat and ignored.
     */
    private int lastState = 0;
    /**
     * Set when ringing is seen or a rung call is answered, and cleared only when an outgoing call
     * goes off hook; the IDLE branch reads it to tell the end of an answered call from the end of
     * an outgoing call.
     */
    private boolean wasRinging;

    private boolean started = false;

    public CallStateTracker()
    {
        int version = Build.VERSION.SDK_INT;
        // TelephonyCallback only exists from Android 12 on; older versions keep this null
        if (version >= Build.VERSION_CODES.S )
        {
            legacyListener = new TelephonyCallbackAdapter()
            {
                @Override
                public void onCallStateChanged(int state)
                {
                }
            };
        }
    }

    public void onCallAnsweredAfterRing()
    {
        try
        {
            MeetingManager.getInstance().setAudioEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onCallEndedAfterRing()
    {
        try
        {
            MeetingManager.getInstance().setAudioEnabled(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onRingingStarted()
    {
    }

    public void onRingingMissed()
    {
    }

    public void onCallEndedIdle()
    {
        try
        {
            MeetingManager.getInstance().setAudioEnabled(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onCallStartedOutgoing()
    {
        try
        {

            MeetingManager.getInstance().setAudioEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallStateChanged(int state)
    {
        try
        {
            if (lastState == state)
            {
                return;
            }

            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:
                    wasRinging = true;
                    onRingingStarted();
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // Trace: RINGING then IDLE is a missed call and leaves audio unchanged, while
                    // RINGING, OFFHOOK, IDLE ends with wasRinging true and disables audio through
                    // onCallEndedAfterRing.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING)
                    {
                        onRingingMissed();
                    }
                    else if (wasRinging)
                    {
                        onCallEndedAfterRing();
                    }
                    else
                    {
                        onCallEndedIdle();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    if (lastState == TelephonyManager.CALL_STATE_RINGING)
                    {
                        wasRinging = true;
                        onCallAnsweredAfterRing();
                    }
                    else
                    {
                        wasRinging = false;
                        onCallStartedOutgoing();
                    }
                    break;
            }
            // Recorded only after the handlers run, so each branch above still sees the previous
            // state; an exception jumps to the catch and skips this update.
            lastState = state;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
