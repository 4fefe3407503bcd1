package com.synetra.meetings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.call.CallManager;
import app.call.model.CallGroup;
import app.call.model.CallRecord;
import app.call.model.Contact;
import app.call.model.DeviceInfo;
import app.dialogue.message.MeetingData;
import app.dialogue.message.MeetingRequest;
import app.network.DataUtils;

import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.R;
import com.synetra.dialoguelogic.meetings.callnotification.CallNotificationController;
import com.synetra.meetings.devices.DeviceListView;
import com.synetra.meetings.notify.CallNotificationHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The meetings screen: start a meeting, join one by its id, and go back to the meetings in
 * progress (the live card, badged when messages came while away). MeetingManager opens meeting
 * screens through its launcher. It also starts the call engine (the dialogue connection) for the
 * signed-in user and answers its events: an incoming call rings, a call that connects opens its
 * meeting, a member with several devices offers them, a scheduled meeting is kept.
 */
public class ClsMeetingStartupActivity extends AppCompatActivity implements CallManager.CallListener {

    View liveCard, liveBadge;
    boolean paused = false;

    ActivityResultLauncher<Intent> liveMeetingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    refreshLiveCard();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_startup);
        try {
            liveCard = findViewById(R.id.liveMeetingCard);
            liveBadge = findViewById(R.id.liveMeetingBadge);
            final MeetingManager manager = MeetingManager.getInstance();
            manager.setStartupActivity(this);
            if (manager.getMeetingStore() == null) {
                manager.initServices(getApplicationContext(), getFilesDir().getAbsolutePath());
            }
            CallManager calls = CallManager.getInstance();
            if (calls.getEngine() == null) {
                calls.initialize(getApplicationContext(), this, AppUtils.userId, manager.getStoredUserName(this), AppUtils.userId,
                        DataUtils.BASE_URL, AppUtils.deviceToken, manager.getAndroidId(this), Build.MODEL, "jive", AppUtils.appName,
                        "android", AppUtils.baseUrl, "dialoguephonemember", AppUtils.requestTimeout, this);
            } else {
                calls.setListener(this);
            }
            manager.connection = calls.getEngine().service;
            findViewById(R.id.startMeetingButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(meetingForm(ClsStartMeetingActivity.class));
                }
            });
            findViewById(R.id.joinMeetingButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(meetingForm(ClsJoinMeetingActivity.class));
                }
            });
            liveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLiveBadgeVisible(false);
                    manager.setPendingCount(0);
                    manager.launchNewMeeting(ClsMeetingStartupActivity.this, liveMeetingLauncher);
                }
            });
            refreshLiveCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        try {
            boolean live = MeetingManager.getInstance().hasActiveMeetings();
            liveCard.setVisibility(live ? View.VISIBLE : View.GONE);
            if (!live) {
                setLiveBadgeVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLiveBadgeVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liveBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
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
        if (CallManager.getInstance().getListener() == this) {
            CallManager.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    // ---- CallManager.CallListener ----

    /** A dialogue status about a scheduled meeting (started, deleted). */
    @Override
    public void onCallConnected(MeetingRequest request) {
        MeetingManager.getInstance().handleMeetingStatus(request);
    }

    @Override
    public void onCallMessage(String message, MeetingRequest request) {
        MeetingManager.getInstance().openValidatedMeeting(message, request);
    }

    /** A scheduled meeting that the dialogue server confirmed is kept. */
    @Override
    public void onCallStatus(MeetingData data) {
        MeetingManager.getInstance().getMeetingStore().addMeeting(data);
    }

    /** Someone calls: the call rings with its notification. */
    @Override
    public void onContactsLoaded(ArrayList<Contact> events) {
        try {
            if (events.isEmpty()) {
                return;
            }
            CallNotificationHelper helper = new CallNotificationHelper();
            helper.scheduleAlarm(this, helper.createIncomingCallIntent(this, events.get(events.size() - 1)), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A call connected: the caller opens its meeting as host, the one called joins it. */
    @Override
    public void onCallStatusChanged(final boolean added, final JSONObject json, final String token, int connectionType, int bandType,
                                    String message, String callId, String callName, String source) {
        final MeetingManager manager = MeetingManager.getInstance();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClsMeetingStartupActivity activity = ClsMeetingStartupActivity.this;
                    if (added) {
                        manager.launchHostMeeting(activity, liveMeetingLauncher, null, json.optString("id"), json.optString("key"), token, "",
                                manager.getAndroidId(activity), false, null, json.optString("connect"), json.optString("connectport"));
                    } else {
                        manager.launchMemberMeeting(activity, liveMeetingLauncher, null, json.optString("meeting"), json.optString("key"),
                                json.optString("meetingname"), json.optString("id"), manager.getAndroidId(activity), false, null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The member called is online on several devices: one is picked to call. */
    @Override
    public void onCallRecordSaved(final CallRecord record, String fromId, final String toId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DeviceListView devices = new DeviceListView(ClsMeetingStartupActivity.this, new DeviceListView.DeviceSelectionListener() {
                        @Override
                        public void onDeviceSelected(DeviceInfo device, String tag) {
                            CallManager.getInstance().sendCallRecord(toId, device);
                        }
                    });
                    new AlertDialog.Builder(ClsMeetingStartupActivity.this).setView(devices.createView(record.getEntries()))
                            .setPositiveButton(R.string.meeting_private_call, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    devices.completeSelection("");
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The callee declined or didn't answer (the engine shows why): the call's meeting stops its audio and video. */
    @Override
    public void onCallError(String meetingId) {
        MeetingManager.getInstance().showError(meetingId);
    }

    /** The caller stopped calling: the ringing stops. */
    @Override
    public void onMessage(String requestId) {
        CallNotificationController.stopForegroundService(this);
    }

    /**
     * A member asks to join a meeting scheduled here (the engine has acknowledged it): the meeting
     * opens from its record as host, as MeetingManager relaunches a kept meeting, unless it is open.
     */
    @Override
    public void onCallUpdated(final MeetingRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MeetingManager manager = MeetingManager.getInstance();
                    MeetingData item = manager.getMeetingStore().findMeeting(request.getCommunity());
                    if (item == null || manager.getMeetingController() != null && manager.getMeetingController().findMeeting(item.getMeetingId()) != null) {
                        return;
                    }
                    manager.launchHostMeeting(ClsMeetingStartupActivity.this, liveMeetingLauncher, null, item.getMeetingId(), item.getKey(), item.getNumber(),
                            item.getConnectionId(), item.getDeviceId(), true, item, item.getConnectIp(), item.getConnectPort());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCallRequested(String message, String callId, String callName, String source) {
    }

    @Override
    public void onCallToggled(boolean enabled, String message) {
    }

    @Override
    public void onMuteChanged(boolean enabled) {
    }

    @Override
    public void onCallDetails(JSONObject json) {
    }

    @Override
    public void onCallResult(JSONObject json) {
    }

    @Override
    public void onCallEnded() {
    }

    @Override
    public void onCallGroupLoaded(CallGroup group) {
    }

    @Override
    public void onCallIdAssigned(String callId) {
    }

    @Override
    public boolean isInCall() {
        return MeetingManager.getInstance().hasActiveMeetings();
    }
}
