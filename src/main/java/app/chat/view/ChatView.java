package app.chat.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.chat.MeetingSession;
import app.picker.PickerItem;
import app.resource.ChatController;
import app.transfer.MeetingItem;
import app.transfer.PeerInfo;

import audio.voice.AudioPlayer;
import audio.voice.AudioRoutePopup;

import com.quaravel.jivemsglib.MessageModule.participants.Participant;
import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.synetra.R;
import com.synetra.jivelibrary.screenshare.ui.ClsFullScreenViewActivity;
import com.teldelin.richedittextlib.base.Cls_RichEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The live meeting panel of one meeting. Its chat, participants and attachments are the chat
 * controller's: the message list, and the message box with its participant list (private calls),
 * attachment popup and gallery grid. The panel itself keeps the meeting's title and status, the
 * shared screen (full screen on a tap) and the AV tools: microphone, audio device, screen share
 * and end. The arguments that MeetingView passes decide what shows: the chat (showChat), the
 * participants (showUsers), voice messages (canRecord), the gallery (showGallery), the AV tools
 * (showControls), the welcome text, the metadata of which messages (statusText) and the colours.
 */
public class ChatView implements AudioRoutePopup.RouteListener, ChatController.Listener {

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

    AppCompatActivity activity;
    Context context;
    ChatViewCallback callback;
    MeetingSession session;
    ChatController controller;
    AttachmentInfo messageHelper;
    String appDirPath, baseUrl, welcomeText, statusFilter;
    int surfaceColor, textColor, hintColor, accentColor;
    boolean cameraOn, showControls, showChat, showUsers, canRecord, showGallery, muted = false;
    View rootView;
    TextView titleText, statusText;
    LinearLayout membersLayout, messagesLayout, boxLayout, toolsLayout;
    ImageView sharedScreen;
    Button muteButton, shareButton;
    AudioPlayer player;
    AudioRoutePopup routePopup;
    String memberList = "";

    public ChatView(AppCompatActivity activity, Context context, ChatViewCallback callback, MeetingSession session,
                    String appDirPath, String baseUrl, String sessionId, boolean cameraOn, boolean hideSubtitle,
                    int surfaceColor, int textColor, int hintColor, boolean darkTheme, int accentColor,
                    AttachmentInfo messageHelper, String welcomeText, boolean canSpeak, boolean showControls,
                    boolean canShare, boolean showChat, boolean showUsers, boolean canRecord,
                    String statusText, int layoutVariant, boolean sharing, boolean audioOn,
                    boolean showGallery) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
        this.session = session;
        this.appDirPath = appDirPath;
        this.baseUrl = baseUrl;
        this.cameraOn = cameraOn;
        this.surfaceColor = surfaceColor;
        this.textColor = textColor;
        this.hintColor = hintColor;
        this.accentColor = accentColor;
        this.messageHelper = messageHelper;
        this.welcomeText = welcomeText;
        this.showControls = showControls;
        this.showChat = showChat;
        this.showUsers = showUsers;
        this.canRecord = canRecord;
        this.statusFilter = statusText;
        this.showGallery = showGallery;
        if (session != null) {
            session.attachPanel(this);
        }
    }

    public View createView() {
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.meeting_chat_view, null);
            rootView.setBackgroundColor(surfaceColor);
            titleText = rootView.findViewById(R.id.meetingTitle);
            titleText.setTextColor(textColor);
            statusText = rootView.findViewById(R.id.meetingStatus);
            statusText.setTextColor(accentColor);
            membersLayout = rootView.findViewById(R.id.meetingMembers);
            messagesLayout = rootView.findViewById(R.id.meetingMessages);
            boxLayout = rootView.findViewById(R.id.meetingBox);
            toolsLayout = rootView.findViewById(R.id.meetingTools);
            sharedScreen = rootView.findViewById(R.id.sharedScreen);
            sharedScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, ClsFullScreenViewActivity.class));
                }
            });
            ArrayList<FileMessage> messages = new ArrayList<>();
            if (welcomeText != null && welcomeText.length() > 0) {
                FileMessage welcome = new FileMessage();
                welcome.setCaption(welcomeText);
                // The message list draws a message of position 4 as a title row.
                welcome.setPosition(4);
                welcome.setDate("live");
                messages.add(welcome);
            }
            // The list shows the names, times and files of the messages; it downloads nothing
            // itself (autoDownload), since files come over the meeting's socket.
            controller = new ChatController(context, activity, session.getLocalMember().getIp(), session.getLocalId(),
                    appDirPath, baseUrl, appDirPath, 1, new ArrayList<String>(), messages, baseUrl, false, "",
                    false, false, canRecord, appDirPath, 4, false, true, true, false, true,
                    showGallery ? loadGallery() : new ArrayList<PickerItem>());
            controller.setListener(this);
            controller.initMessageList(messagesLayout, "", textColor, false, true, false, true, false, false,
                    statusFilter, messageHelper);
            controller.attachMessageModule(rootView, boxLayout);
            controller.configureModule(showChat, true, true, true, true, showGallery);
            controller.getMessageModule().setAttachBarVisible(showUsers);
            controller.getMessageModule().getEditText().setHintTextColor(hintColor);
            messagesLayout.setVisibility(showChat ? View.VISIBLE : View.GONE);
            membersLayout.setVisibility(showUsers ? View.VISIBLE : View.GONE);
            toolsLayout.setVisibility(showControls ? View.VISIBLE : View.GONE);
            player = new AudioPlayer(context, activity, 0, 16000, 20, 1, true, null);
            routePopup = new AudioRoutePopup(this);
            buildTools();
            refresh();
            // The message box's recipient is everyone ("All", its first participant).
            controller.getMessageModule().selectFirstMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /** The pictures of the device, newest first: the message box's gallery grid. */
    ArrayList<PickerItem> loadGallery() {
        ArrayList<PickerItem> items = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                PickerItem item = new PickerItem();
                item.setName(cursor.getString(0));
                item.setLabel(cursor.getString(0));
                item.setPath(cursor.getString(1));
                item.setUri(Uri.fromFile(new File(cursor.getString(1))).toString());
                // The message box shows its grid in the picker's resource mode: the size is the drawable of the cell.
                item.setSize(R.drawable.thumbnail_placeholder);
                items.add(item);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /** The AV tools of the meeting's features, as the hosts let them through. */
    void buildTools() {
        ArrayList<MeetingItem> items = new ArrayList<>();
        for (String name : session.getFeatures().split(",")) {
            items.add(new MeetingItem(name));
        }
        for (MeetingItem item : callback.filterFiles(items)) {
            switch (item.getName()) {
                case "audio":
                    muteButton = addTool(R.string.meeting_mute, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMuted(!muted);
                        }
                    });
                    break;
                case "speaker":
                    addTool(R.string.meeting_audio_device, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            routePopup.showPopup(v, player.getAudioDevices(), player.getAudioRoute(), false);
                        }
                    });
                    break;
                case "screen":
                    shareButton = addTool(R.string.meeting_share_screen, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleScreenShare();
                        }
                    });
                    break;
                case "close":
                    addTool(R.string.meeting_end, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onCloseClick();
                        }
                    });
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

    void toggleScreenShare() {
        boolean sharing = !session.isSharingScreen();
        if (sharing) {
            session.startScreenShare();
        } else {
            session.stopScreenShare();
        }
        callback.onStatusUpdate(sharing);
    }

    /** Shows the meeting's name, members and messages as the session has them now. */
    public void refresh() {
        try {
            if (rootView == null) {
                return;
            }
            titleText.setText(session.getPeerMeetingName() + "  #" + session.getRoomId());
            if (muteButton != null) {
                muteButton.setText(muted ? R.string.meeting_unmute : R.string.meeting_mute);
            }
            if (shareButton != null) {
                shareButton.setText(session.isSharingScreen() ? R.string.meeting_stop_sharing : R.string.meeting_share_screen);
            }
            refreshMembers();
            for (FileMessage message : session.getMessages()) {
                if (!controller.getMessages().contains(message)) {
                    addToList(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The other members as the message box's participants, after "All" (the message box keeps
     * that one first): each offers a private call from its row's menu.
     */
    void refreshMembers() {
        ArrayList<Participant> participants = new ArrayList<>();
        Participant all = new Participant();
        all.setDisplayName("All");
        participants.add(all);
        String names = "";
        for (PeerInfo peer : session.getMembers()) {
            if (peer.getDeviceId().equals(session.getLocalMember().getDeviceId())) {
                continue;
            }
            Participant participant = new Participant();
            participant.setUserId(peer.getDeviceId());
            participant.setDisplayName(peer.getIp() + (peer.isMuted() ? " " + context.getString(R.string.meeting_muted) : ""));
            participant.setSubtitle(peer.getRole());
            participant.getTags().add("privatecall");
            // The row's menu button shows for a participant marked so that has actions.
            participant.setMuted(true);
            participant.setPrivateCall(false);
            participants.add(participant);
            names += participant.getUserId() + participant.getDisplayName() + "\n";
        }
        controller.setSelectionList(false, participants);
        if (showUsers && !names.equals(memberList)) {
            memberList = names;
            membersLayout.removeAllViews();
            controller.getMessageModule().showMessageList(membersLayout, participants, "none");
        }
    }

    /**
     * Gives a message of the session the fields that the message list shows, under the list's
     * names (mime type: the direction, date: the state, status "Yes" and note: the file and its
     * name), and adds it. The file transfer moves a file's message on under the same names.
     */
    void addToList(FileMessage message) {
        boolean file = message.getFileName() != null && message.getFileName().length() > 0;
        message.setMimeType(message.getSender().equals(session.getLocalMember().getIp()) ? "out" : "in");
        message.setSenderName(message.getSender());
        message.setTitle(FileUtils.formatDate(new Date(), "HH:mm"));
        if (file) {
            message.setStatus("Yes");
            message.setNote(message.getFileName());
            message.setRemark(FileUtils.getFileCategory(FileUtils.getFileExtension(message.getFileName())));
            if (message.getDate() == null) {
                message.setDate("queue");
                message.setPinned(true);
            }
        } else {
            message.setCaption(message.getMessage());
            message.setDate("live");
        }
        controller.onMessageReceived(message, true, true);
    }

    public void showStatus(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusText != null) {
                    statusText.setText(text);
                }
            }
        });
    }

    /** A frame of the screen another member shares; null when the share ends. */
    public void showSharedScreen(Bitmap bitmap) {
        if (sharedScreen == null) {
            return;
        }
        sharedScreen.setImageBitmap(bitmap);
        sharedScreen.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    /** A file's transfer moved on: its row is shown again. */
    public void onFileUpdated(final String fileId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.getMessageAdapter().refreshItemById(fileId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void sendFiles(ArrayList<FileItem> files) {
        for (FileItem file : files) {
            session.sendFile(file);
        }
    }

    public Cls_RichEditText getEditText() {
        return controller.getMessageModule().getEditText();
    }

    public void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /** Mutes (true) or unmutes the microphone; the other members see the state. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        session.setMemberSelected(true, muted ? "mute" : "unmute");
        callback.onMicChanged(muted);
        refresh();
    }

    public boolean isMicOn() {
        return !muted;
    }

    /** The meeting view's mic state, and the message box while it records a voice message (off). */
    @Override
    public void setInputEnabled(boolean enabled) {
        if (controller != null) {
            controller.setInputEnabled(enabled);
        }
    }

    public boolean isInputReady() {
        return controller != null && controller.isModuleReady();
    }

    public void setSpeakerState(boolean on) {
        onHeadsetChanged(on);
    }

    public boolean isSpeakerOn() {
        return player != null && player.getAudioRoute() == 1;
    }

    /** Results of the message box's camera, pickers and file listing. */
    public void handleActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            controller.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void setActivity(AppCompatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        if (controller != null) {
            controller.updateContext(context, activity);
        }
    }

    public void setCameraOn(boolean on) {
        cameraOn = on;
    }

    public void setMeetingId(String meetingId) {
        refresh();
    }

    public void clearDraft() {
        if (controller != null) {
            controller.clearInput();
        }
    }

    /** Plays the meeting's audio again after a pause. */
    public void stopMedia() {
        if (player != null) {
            player.resume();
        }
    }

    public void hideAllPanels() {
        showSharedScreen(null);
        routePopup.hidePopup();
        controller.hideEmojiPanelAndKeyboard();
    }

    /** The meeting ended: the popups close and the audio player is freed. */
    public void closePopups() {
        if (routePopup != null) {
            routePopup.hidePopup();
        }
        if (player != null) {
            player.pause();
            player.release();
        }
        if (controller != null) {
            controller.pauseModule();
        }
    }

    public void resetPopupState() {
        if (routePopup != null) {
            routePopup.hidePopup();
        }
    }

    public boolean isFullScreen() {
        return false;
    }

    public void onAudioData(byte[] frame, double maxAmplitude) {
        if (player != null) {
            player.playPacket(frame);
        }
    }

    public void onConfigChanged(Configuration config) {
        if (controller != null) {
            controller.onConfigurationChanged(config);
        }
        refresh();
    }

    public void setPanelHeight(int height) {
        if (rootView != null) {
            rootView.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setScrollPosition(int panelHeight, int offset) {
        if (rootView != null) {
            rootView.setPadding(0, 0, 0, panelHeight);
        }
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (controller != null) {
            controller.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ---- the chat controller's events: to the meeting session and the meeting view ----

    /** Texts typed in the message box go to every member. */
    @Override
    public void onSuggestionsChanged(ArrayList<String> parts) {
        for (String part : parts) {
            session.sendChatMessage(part);
            callback.onTextSent(part);
        }
    }

    /** Files picked with the message box's attach popup go to every member. */
    @Override
    public void onAttachmentsChanged(ArrayList<FileItem> files) {
        sendFiles(files);
    }

    /** Several files picked at once. */
    @Override
    public void onSaveState(Bundle bundle) {
        ArrayList<FileItem> files = (ArrayList<FileItem>) bundle.getSerializable("com.quaravel.jivemsglib.MessageModule.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST");
        if (files != null) {
            sendFiles(files);
        }
    }

    /** A picture picked from the gallery grid goes to every member. */
    @Override
    public void onEmojiSelected(PickerItem item) {
        FileItem file = new FileItem();
        file.setType(FileSourceType.filepath);
        file.setPath(item.getPath());
        session.sendFile(file);
    }

    /** A link entered in the message box goes as a text. */
    @Override
    public void onTextChanged(String url) {
        session.sendChatMessage(url);
    }

    /** A private call from the participant list's menu, or from a participant's call button. */
    @Override
    public void onMessageEdited(Participant participant) {
        PeerInfo peer = session.findMember(participant.getUserId());
        if (peer != null) {
            session.requestPrivateCall(peer);
            showStatus(context.getString(R.string.meeting_calling, peer.getIp()));
        }
    }

    @Override
    public void onMessageRead(Participant participant) {
        onMessageEdited(participant);
    }

    @Override public void onPanelShown() {}
    @Override public void updateMenuState(boolean enabled, boolean showDelete, boolean showReply, boolean showSelect, boolean showForward, boolean showSave, boolean showUse) {}
    @Override public void onPanelClosed() {}
    @Override public void onBackPressed() {}
    @Override public boolean isPanelOpen() { return false; }
    @Override public void setHasItems(boolean hasItems) {}
    @Override public void onScrollToggle(boolean toggled) {}
    @Override public void onTypingChanged(boolean typing) {}
    @Override public void onMessageAction(FileMessage item) {}
    @Override public void onReactionAdded(Participant item) {}
    @Override public void onMessageDeleted(Participant item) {}
    @Override public void onMessagePinned(Participant item) {}
    @Override public void onMessageForwarded(Participant item) {}
    @Override public void onRestoreState(Bundle extras) {}
    @Override public void onFocusLost() {}
    @Override public void onMessageRetry(Participant item) {}
    @Override public void onStickerSelected(Participant item) {}
    @Override public void onInputCleared() {}
    @Override public void onItemAction(int position, Participant item) {}

    // ---- audio devices ----
    // The route popup's rows stand for the earpiece (speaker row), the loudspeaker (headset row),
    // a wired headset (bluetooth row) and bluetooth (phone row).

    @Override
    public void onSpeakerChanged(boolean isOn) {
        if (player != null) {
            player.setEarpiece(isOn);
        }
    }

    @Override
    public void onBluetoothChanged(boolean isOn) {
        if (player != null) {
            player.setEarpiece(isOn);
        }
    }

    @Override
    public void onHeadsetChanged(boolean isOn) {
        if (player != null) {
            player.setSpeaker(isOn);
        }
    }

    @Override
    public void onPhoneChanged(boolean isOn) {
        if (player != null) {
            player.setBluetoothSco(isOn);
        }
    }

    @Override
    public void onSwitchChanged(boolean isChecked) {
    }
}
