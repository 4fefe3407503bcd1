package com.synetra.home.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.quaravel.jivemsglib.lib.FileMessage;
import com.synetra.meetings.MeetingManager;

/**
 * The home screen, as far as the meetings need it (the start part writes the screen itself): it
 * hears of meeting messages and ends while no meeting screen is open.
 */
public class ClsHomeScreenActivity extends AppCompatActivity implements MeetingManager.HomeScreenListener {

    @Override
    public void onParticipantEvent(FileMessage message, boolean state, String meetingId) {
    }

    @Override
    public void onMeetingEnded() {
    }

    @Override
    public boolean isInMeeting() {
        return false;
    }
}
