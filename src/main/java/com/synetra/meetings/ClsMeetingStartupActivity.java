package com.synetra.meetings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.synetra.R;

/**
 * The meetings screen: start a meeting, join one by its id, and go back to the meetings in
 * progress (the live card, badged when messages came while away). MeetingManager opens meeting
 * screens through its launcher.
 */
public class ClsMeetingStartupActivity extends AppCompatActivity {

    View liveCard, liveBadge;
    boolean paused = false;

    ActivityResultLauncher<Intent> liveMeetingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> refreshLiveCard());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_startup);
        liveCard = findViewById(R.id.liveMeetingCard);
        liveBadge = findViewById(R.id.liveMeetingBadge);
        MeetingManager manager = MeetingManager.getInstance();
        manager.setStartupActivity(this);
        if (manager.getMeetingStore() == null) manager.initServices(getApplicationContext(), getFilesDir().getAbsolutePath());
        findViewById(R.id.startMeetingButton).setOnClickListener(v -> startActivity(meetingForm(ClsStartMeetingActivity.class)));
        findViewById(R.id.joinMeetingButton).setOnClickListener(v -> startActivity(meetingForm(ClsJoinMeetingActivity.class)));
        liveCard.setOnClickListener(v -> {
            setLiveBadgeVisible(false);
            manager.setPendingCount(0);
            manager.launchNewMeeting(this, liveMeetingLauncher);
        });
        refreshLiveCard();
    }

    Intent meetingForm(Class<?> form) {
        Intent intent = new Intent(this, form);
        intent.putExtra("strDeviceId", MeetingManager.getInstance().getAndroidId(this));
        return intent;
    }

    public ActivityResultLauncher<Intent> getLiveMeetingActivityLauncher() {
        return liveMeetingLauncher;
    }

    /** The live card shows while meetings are open. */
    public void refreshLiveCard() {
        boolean live = MeetingManager.getInstance().hasActiveMeetings();
        liveCard.setVisibility(live ? View.VISIBLE : View.GONE);
        if (!live) setLiveBadgeVisible(false);
    }

    public void setLiveBadgeVisible(boolean visible) {
        runOnUiThread(() -> liveBadge.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    public boolean isInMeeting() {
        return paused;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        refreshLiveCard();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MeetingManager.getInstance().setStartupActivity(null);
        super.onDestroy();
    }
}
