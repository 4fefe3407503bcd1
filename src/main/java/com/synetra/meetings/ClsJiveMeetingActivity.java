package com.synetra.meetings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.call.CallManager;
import app.call.model.Contact;
import app.meeting.view.MeetingContainerView;
import app.profile.images.ImageUtils;
import app.transfer.TransferRequest;

import com.google.gson.Gson;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.R;
import com.synetra.dialoguelogic.meetings.callnotification.CallNotificationController;
import com.synetra.dialoguelogic.meetings.callnotification.ClsJiveBroadcastReceiver;
import com.synetra.meetings.callstate.CallStateTracker;
import com.synetra.meetings.info.MeetingInitData;

/**
 * The meeting screen. It opens the meeting that MeetingManager's launch methods hand it
 * ("clsInitiateMeetingData"), or shows the meetings already open; it also answers an incoming call
 * from its notification ("incomingcall", "acceptedcall"). It closes when no meeting is left.
 */
public class ClsJiveMeetingActivity extends AppCompatActivity implements MeetingManager.MeetingListener {

    FrameLayout container;
    boolean paused = false;
    CallStateTracker callState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jive_meeting_screen);
        container = findViewById(R.id.meetingScreenContainer);
        try {
            callState = new CallStateTracker();
            getSystemService(TelephonyManager.class).registerTelephonyCallback(getMainExecutor(), callState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    void handleIntent(Intent intent) {
        try {
            MeetingManager manager = MeetingManager.getInstance();
            MeetingInitData data = (MeetingInitData) intent.getSerializableExtra("clsInitiateMeetingData");
            String action = intent.getAction();
            if (data != null) {
                if (manager.getMeetingController() == null) {
                    manager.createMeetingController(this, this, "tabs");
                } else {
                    manager.attachMeetingController(this, this, manager);
                }
                // Only a call's launch leaves the member's name (kind) empty; a stored or validated one is scheduled.
                boolean call = data.kind.isEmpty() && !data.fromRecord && !data.helper;
                manager.startMeeting(this, this, false, data.meetingId, data.connectionId, data.meetingKey, data.role,
                        data.password, data.title, data.kind, data.description, data.startTime, data.endTime, "",
                        data.timeZone, data.meetingNumber, data.deviceId, data.features, true, data.host, data.port, true,
                        false, AppUtils.userDirPath, AppUtils.baseUrl, "", "no", true, data.callerName, data.hostTimeout,
                        data.memberTimeout, call, "member", false, "All", "yes", "", false, data.messages, null,
                        data.topicId, data.fromRecord || data.helper, false, false);
                // The meeting keeps running in the background; MeetingManager stops this when the last one ends.
                ImageUtils.startChatService(getApplicationContext());
            } else if ("incomingcall".equals(action) || "acceptedcall".equals(action)) {
                Contact contact = new Gson().fromJson(intent.getStringExtra(ClsJiveBroadcastReceiver.meetingDataExtra), Contact.class);
                if ("acceptedcall".equals(action)) {
                    answerCall(contact, true);
                } else {
                    askCall(contact);
                }
            } else if (manager.getMeetingController() != null) {
                manager.attachMeetingController(this, this, manager);
            }
            showMeetings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts the open meetings on the screen, or closes it when there are none. */
    void showMeetings() {
        try {
            MeetingContainerView controller = MeetingManager.getInstance().getMeetingController();
            if (controller == null) {
                if (getIntent().getAction() == null) {
                    finish();
                }
                return;
            }
            View view = controller.getView();
            if (view.getParent() != container) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void askCall(Contact contact) {
        try {
            String caller = contact != null && contact.getEvent() != null ? contact.getEvent().getOtherData().get("callername") : "";
            new AlertDialog.Builder(this).setMessage("Incoming call from " + caller)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            answerCall(contact, true);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            answerCall(contact, false);
                        }
                    })
                    .setCancelable(false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void answerCall(Contact contact, boolean accepted) {
        try {
            CallNotificationController.stopForegroundService(this);
            CallManager.getInstance().setAudioMode(this);
            if (accepted) {
                CallManager.getInstance().notifyContact(contact);
            } else {
                CallManager.getInstance().notifyContactStatus(contact, true, "decline");
            }
            if (MeetingManager.getInstance().getMeetingController() == null) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        if (MeetingManager.getInstance().getMeetingController() != null) {
            MeetingManager.getInstance().getMeetingController().applyViewFlags(true, true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (MeetingManager.getInstance().getMeetingController() != null) {
            MeetingManager.getInstance().getMeetingController().applyViewFlags(false, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MeetingManager.getInstance().getMeetingController() != null) {
            MeetingManager.getInstance().getMeetingController().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MeetingManager.getInstance().getMeetingController() != null) {
            MeetingManager.getInstance().getMeetingController().onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MeetingManager.getInstance().getMeetingController() != null) {
            MeetingManager.getInstance().getMeetingController().onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        container.removeAllViews();
        if (MeetingManager.getInstance().getMeetingListener() == this) {
            MeetingManager.getInstance().setMeetingListener(null);
        }
        try {
            getSystemService(TelephonyManager.class).unregisterTelephonyCallback(callState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // ---- MeetingManager.MeetingListener ----

    @Override
    public void onUserEvent(String message, String userId) {
    }

    @Override
    public void onCallEvent(TransferRequest item, String eventType) {
    }

    @Override
    public void onParticipantEvent(FileMessage message, boolean state, String meetingId) {
    }

    @Override
    public void onChatMessage(String message, String meetingId) {
    }

    @Override
    public void onMeetingClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onMeetingActiveChanged(boolean active) {
        if (!active) {
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        }
    }

    @Override
    public boolean isInMeeting() {
        return paused;
    }
}
