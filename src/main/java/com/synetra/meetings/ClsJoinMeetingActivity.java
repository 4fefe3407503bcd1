/*
 * Screen where a user types a meeting id, a password and optionally a name, and picks four
 * transfer options before joining. submitJoin checks the input, builds a DeviceInfo with
 * TransferFlags and hands it to MeetingLauncher, which reports back through the LauncherListener
 * methods. openGuestMeeting registers the meeting with MeetingManager and starts it through
 * joinLauncher, and when that returns this activity finishes. The submit icon is disabled while a
 * join is running, and each listener outcome enables it again.
 */
package com.synetra.meetings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.transfer.TransferFlags;

import com.synetra.R;
import com.synetra.meetings.info.DeviceInfo;
import com.synetra.meetings.info.MeetingInfo;
import com.synetra.meetings.join.MeetingLauncher;

public class ClsJoinMeetingActivity extends AppCompatActivity implements MeetingLauncher.LauncherListener {


    /**
     * Taken from the launching intent and passed to launchMemberMeeting. It is not the meeting id
     * the user types.
     */
    String deviceId = "";
    String viewType = "grid";
    MeetingLauncher joiner;
    LinearLayout socketOptionsLayout;
    ImageView submitIcon;
    ImageView cancelIcon;
    EditText meetingIdEdit;
    EditText passwordEdit;
    EditText nameEdit;
    TextView errorMessage;
    CheckBox dataSocketCheckBox;
    CheckBox resendDataSocketCheckBox;
    CheckBox screenSocketCheckBox;
    CheckBox audioSocketCheckBox;
    private Dialog dialog;
    private ProgressBar progressBar;
    DeviceInfo meetingInfo;
    /**
     * Starts at creation time, so taps in the first second are ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDelay = 1000;
    /**
     * When false, the name field is hidden and memberName from the intent is used as the name.
     */
    boolean showNameUi = true;
    String memberName = "";
    boolean showSocketOptions = true;


    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started.
     */
    public ActivityResultLauncher<Intent> joinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    result.getData();
                }
                // The activity finishes whatever the result code, so leaving the meeting also
                // closes this screen.
                finishActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    private void setupClickListeners() {
        try {
            submitIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Debounced so a double tap cannot start two joins.
                        if (canClick()) {
                            submitJoin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finishActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable and has no dim or background. Back and outside taps cannot
     * close it; only dismissDialog does.
     */
    private void createDialog() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a tap 400 ms after the last accepted one is rejected without updating
     * lastClickTime. A tap at 1200 ms is accepted and becomes the new reference.
     */
    private boolean canClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickDelay) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    private void bindViews() {
        try {
            submitIcon = (ImageView) findViewById(R.id.submitIv);
            cancelIcon = (ImageView) findViewById(R.id.cancelIv);
            meetingIdEdit = (EditText) findViewById(R.id.meetingIdEdtTxt);
            passwordEdit = (EditText) findViewById(R.id.pswdEdtTxt);
            nameEdit = (EditText) findViewById(R.id.nameEdtTxt);
            errorMessage = (TextView) findViewById(R.id.errorMsgTV);
            // Must run after the intent extras are read, or the default true is used.
            nameEdit.setVisibility(showNameUi ? View.VISIBLE : View.GONE);
            socketOptionsLayout = (LinearLayout) findViewById(R.id.socketOptionsLL);
            dataSocketCheckBox = (CheckBox) findViewById(R.id.dataSktCheckBox);
            resendDataSocketCheckBox = (CheckBox) findViewById(R.id.resendDataSktCheckBox);
            screenSocketCheckBox = (CheckBox) findViewById(R.id.screenSktCheckBox);
            audioSocketCheckBox = (CheckBox) findViewById(R.id.audioSktCheckBox);
            socketOptionsLayout.setVisibility(showSocketOptions ? View.VISIBLE : View.GONE);
            // All four options start checked. When the options layout is hidden, submitJoin
            // therefore sends all four flags as true.
            dataSocketCheckBox.setChecked(true);
            resendDataSocketCheckBox.setChecked(true);
            screenSocketCheckBox.setChecked(true);
            audioSocketCheckBox.setChecked(true);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            progressBar.setIndeterminate(true);
            // Tints the spinner white with SRC_IN so it shows on the dark overlay.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window flags must be set for setStatusBarColor to take effect. The activity argument is
     * used only to resolve the color.
     */
    public void setStatusBarColor(Activity activity) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.jiveResLib_app_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        try {
            if (dialog != null) dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is launched here; the submit icon is enabled again so the user can retry.
     */
    @Override
    public void startHostMeeting(MeetingInfo meetingInfo, String mediaDeviceId, String name, String label,
                                   String normalizedName, String memberType, String extra) {
        try {
            submitIcon.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logDebug(String text) {

    }

    /**
     * The blocking dialog and the spinner are shown together and hidden in reverse order.
     */
    @Override
    public void showProgress(boolean isShow) {
        try {
            if (isShow) {
                showDialog();
                showProgress();
            } else {
                hideProgress();
                dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The meetingInfo parameter hides the field of the same name; the object from the launcher is
     * the one that gets stored and launched.
     */
    @Override
    public void openGuestMeeting(DeviceInfo meetingInfo, String mediaDeviceId, String name, String label, String normalizedName) {
        try {
            meetingInfo.setSubtitle(mediaDeviceId);
            meetingInfo.setStatus(label);
            MeetingManager.getInstance().addMeeting(meetingInfo);
            // Launching through joinLauncher sends the meeting screen's result back here, which
            // then finishes this activity.
            MeetingManager.getInstance().launchMemberMeeting(ClsJoinMeetingActivity.this, joinLauncher, meetingInfo,
                    mediaDeviceId, name, label, normalizedName, deviceId, false, null, false);
            submitIcon.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The error text is not displayed; the submit icon is only enabled again.
     */
    @Override
    public void showError(String error) {
        try {
            submitIcon.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarColor(this);
            // Runs before setContentView, so it only hides a keyboard that another focused view
            // left open.
            hideKeyboard(this);
            setContentView(R.layout.activity_join_jive_meeting);
            joiner = new MeetingLauncher(this, this);
            // Extras must be read before bindViews and prefillName, which depend on showNameUi,
            // showSocketOptions and memberName.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                deviceId = extras.getString("strDeviceId", "");
                viewType = extras.getString("strViewType", "grid");
                showNameUi = extras.getBoolean("blShowMemberNameUI", true);
                memberName = extras.getString("strMemberName", "");
                showSocketOptions = extras.getBoolean("blShowSocketOptions", true);
            }
            bindViews();
            setupClickListeners();
            createDialog();
            prefillName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow follows the same path as Back and finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void finishActivity() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE));
            // Hiding needs a focused view's window token; without one the call is skipped.
            if (inputManager.isAcceptingText()) {
                View view = activity.getCurrentFocus();
                if (view != null)
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitJoin() {
        try {
            // This local deviceId is the typed meeting id and hides the field of the same name.
            String deviceId = meetingIdEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            String name = showNameUi ? nameEdit.getText().toString().trim() : memberName;
            // Example: with the name field hidden, an id of "123" passes even if memberName is
            // empty; with it shown, an empty name fails.
            if (deviceId.length() > 0 && (!showNameUi || name.length() > 0)) {
                errorMessage.setText("");
                // The limit applies only when a controller is set. When it blocks, submit stays
                // enabled and no join starts.
                if (MeetingManager.getInstance().meetingController != null && !MeetingManager.getInstance().meetingController.canJoinMeeting()) {
                    Toast.makeText(this, MeetingManager.getInstance().maxMeetingsMessage, Toast.LENGTH_SHORT).show();
                } else {
                    boolean dataSocket = dataSocketCheckBox.isChecked();
                    boolean resendSocket = resendDataSocketCheckBox.isChecked();
                    boolean screenSocket = screenSocketCheckBox.isChecked();
                    boolean audioSocket = audioSocketCheckBox.isChecked();
                    // Argument order matters: data, resend data, screen, then audio.
                    TransferFlags transferFlags = new TransferFlags(dataSocket, resendSocket, screenSocket, audioSocket);
                    meetingInfo = new DeviceInfo(deviceId, password, name);
                    meetingInfo.setAvatar(transferFlags);
                    if (joiner != null) {
                        // Re-enabled by startHostMeeting, openGuestMeeting, showError or
                        // onMeetingFailed. If joiner is null, nothing is sent and submit stays
                        // enabled.
                        submitIcon.setEnabled(false);
                        joiner.joinMeeting(meetingInfo.getName(), meetingInfo.getLabel(), meetingInfo.getKind(), "member", null, meetingInfo);
                    }
                }
            } else {
                // Only the first missing field is reported, meeting id before name.
                if (deviceId.length() == 0) errorMessage.setText("Enter Meeting Id.");
                else if (showNameUi) errorMessage.setText("Enter your name.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With the name field shown it is cleared, so the user types a name. With it hidden it holds
     * memberName, and the cursor goes to the end.
     */
    public void prefillName() {
        try {

            String memberName = "";
            if (!showNameUi) {
                memberName = this.memberName;
            }
            nameEdit.setText(memberName);
            nameEdit.setSelection(memberName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The join failed, so the submit icon is enabled again for another attempt.
     */
    @Override
    public void onMeetingFailed() {
        try {
            submitIcon.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
