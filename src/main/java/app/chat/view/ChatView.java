package app.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.chat.MeetingSession;
import app.transfer.MeetingItem;
import app.transfer.PeerInfo;

import audio.voice.AudioPlayer;
import audio.voice.AudioRoutePopup;

import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.synetra.R;
import com.synetra.jivelibrary.screenshare.ui.ClsFullScreenViewActivity;
import com.teldelin.richedittextlib.base.Cls_RichEditText;

import java.util.ArrayList;

/**
 * The live meeting panel of one meeting: its members (with their microphone state and a private
 * call button), its messages and files, the shared screen, the text input, and the tools that the
 * meeting's features allow (microphone, audio device, screen share, file, end).
 */
public class ChatView implements AudioRoutePopup.RouteListener {

    /** What the panel's controls ask of the meeting view. */
    public interface ChatViewCallback {
        void onBackClick();

        void onQuestionSent();

        void onTextSent(String text);

        void onMicChanged(boolean muted);

        void onCloseClick();

        void onOptionSelected(String text);

        void onSpeakerToggle(boolean enabled, View view);

        void onStatusUpdate(boolean sharing);

        void onMicToggle();

        void onLeaveClick();

        void onRecordingChanged(boolean recording);

        void onDismissed();

        void onMuteClick();

        ArrayList<MeetingItem> filterFiles(ArrayList<MeetingItem> items);
    }

    public static final int PICK_FILE = 7301;

    AppCompatActivity activity;
    Context context;
    ChatViewCallback callback;
    MeetingSession session;
    AttachmentInfo messageHelper;
    boolean cameraOn, muted = false, inputEnabled = true;
    View rootView;
    TextView titleText, statusText;
    LinearLayout membersLayout, messagesLayout, toolsLayout;
    ImageView sharedScreen;
    Cls_RichEditText editText;
    Button muteButton, shareButton;
    AudioPlayer player;
    AudioRoutePopup routePopup;
    Bitmap lastScreen;

    public ChatView(AppCompatActivity activity, Context context, ChatViewCallback callback, MeetingSession session,
                    String appDirPath, String baseUrl, String sessionId, boolean cameraOn, boolean hideSubtitle,
                    int surfaceColor, int textColor, int hintColor, boolean darkTheme, int accentColor,
                    AttachmentInfo messageHelper, String welcomeText, boolean canSpeak, boolean showControls,
                    boolean canShare, boolean showChat, boolean showUsers, boolean showTimeInAMPM,
                    String msgTypeToShowMetaData, int layoutVariant, boolean sharing, boolean audioOn,
                    boolean showGallery) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
        this.session = session;
        this.cameraOn = cameraOn;
        this.messageHelper = messageHelper;
        if (session != null) session.attachPanel(this);
    }

    public View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.meeting_chat_view, null);
        titleText = rootView.findViewById(R.id.meetingTitle);
        statusText = rootView.findViewById(R.id.meetingStatus);
        membersLayout = rootView.findViewById(R.id.meetingMembers);
        messagesLayout = rootView.findViewById(R.id.meetingMessages);
        toolsLayout = rootView.findViewById(R.id.meetingTools);
        sharedScreen = rootView.findViewById(R.id.sharedScreen);
        editText = rootView.findViewById(R.id.meetingInput);
        rootView.findViewById(R.id.meetingSend).setOnClickListener(v -> sendText());
        sharedScreen.setOnClickListener(v -> activity.startActivity(new Intent(activity, ClsFullScreenViewActivity.class)));
        player = new AudioPlayer(context, activity, 0, 16000, 20, 1, true, null);
        routePopup = new AudioRoutePopup(this);
        buildTools();
        refresh();
        return rootView;
    }

    /** The tools of the meeting's features, as the hosts let them through. */
    void buildTools() {
        ArrayList<MeetingItem> items = new ArrayList<>();
        for (String name : session.getFeatures().split(",")) items.add(new MeetingItem(name));
        for (MeetingItem item : callback.filterFiles(items)) {
            switch (item.getName()) {
                case "audio":
                    muteButton = addTool(R.string.meeting_mute, v -> setMicInverted(!muted));
                    break;
                case "speaker":
                    addTool(R.string.meeting_audio_device, v -> routePopup.showPopup(v, player.getAudioDevices(), player.getAudioRoute(), false));
                    break;
                case "screen":
                    shareButton = addTool(R.string.meeting_share_screen, v -> toggleScreenShare());
                    break;
                case "file":
                    addTool(R.string.meeting_send_file, v -> pickFile());
                    break;
                case "close":
                    addTool(R.string.meeting_end, v -> callback.onCloseClick());
                    break;
            }
        }
    }

    Button addTool(int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        toolsLayout.addView(button);
        return button;
    }

    void sendText() {
        String text = editText.getText() != null ? editText.getText().toString().trim() : "";
        if (text.length() == 0 || !inputEnabled) return;
        session.sendChatMessage(text);
        editText.setText("");
        callback.onTextSent(text);
    }

    void toggleScreenShare() {
        boolean sharing = !session.isSharingScreen();
        if (sharing) session.startScreenShare();
        else session.stopScreenShare();
        callback.onStatusUpdate(sharing);
    }

    void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivityForResult(intent, PICK_FILE);
    }

    /** Shows the meeting's name, members and messages as the session has them now. */
    public void refresh() {
        if (rootView == null) return;
        titleText.setText(session.getPeerMeetingName() + "  #" + session.getRoomId());
        if (muteButton != null) muteButton.setText(muted ? R.string.meeting_unmute : R.string.meeting_mute);
        if (shareButton != null) shareButton.setText(session.isSharingScreen() ? R.string.meeting_stop_sharing : R.string.meeting_share_screen);
        membersLayout.removeAllViews();
        for (PeerInfo peer : session.getMembers()) {
            View row = LayoutInflater.from(context).inflate(R.layout.meeting_member_row, membersLayout, false);
            ((TextView) row.findViewById(R.id.memberName)).setText(peer.getIp()
                    + (peer.isMuted() ? " " + context.getString(R.string.meeting_muted) : ""));
            row.findViewById(R.id.memberCall).setOnClickListener(v -> {
                session.requestPrivateCall(peer);
                showStatus(context.getString(R.string.meeting_calling, peer.getIp()));
            });
            membersLayout.addView(row);
        }
        messagesLayout.removeAllViews();
        for (FileMessage message : session.getMessages()) {
            TextView line = new TextView(context);
            String body = message.getFileName() != null ? message.getFileName() : message.getMessage();
            line.setText(message.getSender() + ": " + body);
            messagesLayout.addView(line);
        }
    }

    public void showStatus(String text) {
        activity.runOnUiThread(() -> {
            if (statusText != null) statusText.setText(text);
        });
    }

    /** A frame of the screen another member shares; null when the share ends. */
    public void showSharedScreen(Bitmap bitmap) {
        lastScreen = bitmap;
        if (sharedScreen == null) return;
        sharedScreen.setImageBitmap(bitmap);
        sharedScreen.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    /** A file's transfer moved on: its row is shown again. */
    public void onFileUpdated(String fileId) {
        activity.runOnUiThread(this::refresh);
    }

    public Cls_RichEditText getEditText() {
        return editText;
    }

    public void setTitleText(String text) {
        if (titleText != null) titleText.setText(text);
    }

    /** Mutes (true) or unmutes the microphone; the other members see the state. */
    public void setMicInverted(boolean muted) {
        this.muted = muted;
        session.setMemberSelected(true, muted ? "mute" : "unmute");
        callback.onMicChanged(muted);
        refresh();
    }

    public boolean isMicOn2() {
        return !muted;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        if (editText != null) editText.setEnabled(enabled);
    }

    public boolean isInputReady() {
        return inputEnabled && rootView != null;
    }

    public void setSpeakerState(boolean on) {
        onHeadsetChanged(on);
    }

    public boolean isSpeakerOn() {
        return player != null && player.getAudioRoute() == 1;
    }

    public void handleActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            session.sendFile(data.getData());
        }
    }

    public void setActivity(AppCompatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void setCameraOn(boolean on) {
        cameraOn = on;
    }

    public void setMeetingId(String meetingId) {
        refresh();
    }

    public void clearDraft() {
        if (editText != null) editText.setText("");
    }

    /** Plays the meeting's audio again after a pause. */
    public void stopMedia() {
        if (player != null) player.resume();
    }

    public void hideAllPanels() {
        showSharedScreen(null);
        routePopup.hidePopup();
    }

    public void closePopups() {
        if (routePopup != null) routePopup.hidePopup();
        if (player != null) player.pause();
    }

    public void resetPopupState() {
        if (routePopup != null) routePopup.hidePopup();
    }

    public boolean isFullScreen() {
        return false;
    }

    public void onAudioData(byte[] frame, double maxAmplitude) {
        if (player != null) player.playPacket(frame);
    }

    public void onConfigChanged(Configuration config) {
        refresh();
    }

    public void setPanelHeight(int height) {
        if (rootView != null) rootView.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setScrollPosition(int panelHeight, int offset) {
        if (rootView != null) rootView.setPadding(0, 0, 0, panelHeight);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- audio devices ----
    // The route popup's rows stand for the earpiece (speaker row), the loudspeaker (headset row),
    // a wired headset (bluetooth row) and bluetooth (phone row).

    @Override
    public void onSpeakerChanged(boolean isOn) {
        if (player != null) player.setEarpiece(isOn);
    }

    @Override
    public void onBluetoothChanged(boolean isOn) {
        if (player != null) player.setEarpiece(isOn);
    }

    @Override
    public void onHeadsetChanged(boolean isOn) {
        if (player != null) player.setSpeaker(isOn);
    }

    @Override
    public void onPhoneChanged(boolean isOn) {
        if (player != null) player.setBluetoothSco(isOn);
    }

    @Override
    public void onSwitchChanged(boolean isChecked) {
    }
}
