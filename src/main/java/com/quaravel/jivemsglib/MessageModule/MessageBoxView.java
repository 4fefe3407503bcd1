/*
 * Builds and drives a chat input panel: a rich text box with bold and italic toggles, an emoji
 * popup, a send button that also starts voice recording, an attachment popup, and bottom sheets
 * for links, attachments, recording and a participant list. createRootView inflates the layout and
 * wires the shared click, focus and text listeners, so it has to run before any method that
 * touches those views. User actions leave through MessageBoxListener. Text is turned into HTML and
 * split when it is long, and picked, captured or recorded files are size-checked and wrapped as
 * FileItem lists. Several send paths call onSendReply while replyTarget is set and a plain send
 * call otherwise. The host must forward activity results, permission results, configuration
 * changes and keyboard heights to the matching public methods, and participant state kept in the
 * messages list is mirrored into the ParticipantListView while the list sheet exists.
 */
package com.quaravel.jivemsglib.MessageModule;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.resource.ColorIds;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResDrawables;
import app.resource.ResourceIds;
import app.recorder2.AudioFocusCallback;
import app.recorder2.AudioFocusHelper;
import app.recorder2.RecordPanel;
import emoji.picker.EmojiHelper;
import app.design.widgets.resources.BottomSheetIds;

import app.picker.PickerController;
import app.picker.PickerHost;
import app.picker.PickerItem;

import com.lanranex.main.CameraLauncher;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.teldelin.richedittextlib.base.Cls_RichEditText;
import com.teldelin.richedittextlib.base.Cls_RichTextView;
import com.teldelin.richedittextlib.base.EmoticonHelper;
import com.teldelin.richedittextlib.base.RichTextUtils;
import com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer;
import com.quaravel.jivemsglib.MessageModule.linkinput.LinkDialog;
import com.quaravel.jivemsglib.MessageModule.participants.Participant;
import com.quaravel.jivemsglib.MessageModule.participants.ParticipantListView;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.quaravel.jivemsglib.lib.ScreenLayoutChecker;

import java.util.ArrayList;

/**
 * Implements the callback interfaces of the emoji helper, the record panel, the edit text's IME
 * back key, the link dialog and the picker, so each of those components reports straight back to
 * this instance.
 */
public class MessageBoxView implements EmoticonHelper.EditTextCallbacks, RecordPanel.PanelListener, Cls_RichEditText.OnImeBackListener, LinkDialog.LinkListener, PickerController.ItemActionListener {
    /**
     * Minimum gap, in milliseconds, between two clicks that isClickAllowed accepts; this constant
     * is the one it compares against.
     */
    private static final long  CLICK_DELAY_MS = 1000;

    /**
     * Created anew by showRecordingSheet for each recording; getRecordSheet exposes it and
     * onDismiss closes it.
     */
    private BottomSheetDialog recordSheet;
    private PopupWindow attachPopup;
    /**
     * Set true once the attachment popup is shown and reset by the popup's dismiss listener.
     */
    private boolean attachPopupShowing;
    private View anchorView;
    /**
     * While non-null, sends are routed as replies to this message; clearReply sets it back to
     * null.
     */
    private FileMessage replyTarget;
    private TabLayout tabLayout;
    private TabItem tabFirst, tabSecond;
    private RelativeLayout attachBar;
    private ImageView filterIcon, filterArrow;
    private TextView filterLabel;
    /**
     * Non-null only while the participant sheet exists; its dismiss listener nulls it, which is
     * what lets showMessageSheet build a fresh sheet next time.
     */
    private BottomSheetDialog listSheet;
    /**
     * Created by showMessageList and nulled by dismissListSheet; the call-state methods update it
     * only while it exists.
     */
    private ParticipantListView messageList;
    private RecordPanel recordView;
    private View rootView;
    private ImageView cameraButton;
    private ImageView attachButton;
    private ImageView linkButton;
    private ImageView sendButton;
    private ImageView emojiButton;
    private ImageView attachmentsButton;
    private ImageView replyCloseButton;
    /**
     * Replaced on each startRecording call; audio focus is abandoned through it when the recording
     * sheet closes.
     */
    private AudioFocusHelper audioRecorder;
    private Cls_RichEditText messageEdit;
    private ToggleButton boldToggle;
    private ToggleButton italicToggle;
    private RelativeLayout inputRow;
    /**
     * Holds the link sheet from showLinkSheet; onCancel dismisses it and its dismiss listener
     * clears the field.
     */
    private BottomSheetDialog stickerSheet;
    private RelativeLayout replyBar;
    private LinearLayout toolsLayout;
    /**
     * Built once per root view by getEmojiPanel and reused as the content of every emoji popup,
     * which is why the popup's dismiss listener detaches it from its parent.
     */
    private View emojiPanel;
    private Cls_RichTextView replyText;
    /**
     * Picker view shown in the attachment sheet; detached from its parent when the sheet closes
     * and rebuilt by restoreDialogs.
     */
    private View attachmentPanel;
    BottomSheetDialog attachmentSheet;
    /**
     * Last positive height passed to updateKeyboardHeight; the emoji popup takes this height. It
     * stays 0 until a positive height arrives.
     */
    private int keyboardHeight;
    public PopupWindow emojiPopup;
    /**
     * Tracks whether the emoji popup is showing; every dismiss path resets it, including the
     * popup's own dismiss listener.
     */
    boolean emojiPopupShowing;
    /**
     * Set by updateKeyboardHeight and cleared by hideKeyboard; toggleEmojiPopup reads it to decide
     * whether to raise the keyboard first.
     */
    private boolean keyboardVisible;
    private EmoticonHelper richTextHelper;
    private View parentView;
    /**
     * Set when a single 11-character insert is processed; the next change of more than 11
     * characters clears it instead of running the span pass.
     */
    private boolean skipNextTextChange;
    /**
     * Tracks whether the box holds non-blank text, so the watcher acts only when that state flips.
     */
    private boolean hasText = false;
    private boolean hasAttachment = false;
    /**
     * Guards onTypingStarted so the listener hears it once per burst of typing; onTypingStopped
     * clears it.
     */
    boolean typingNotified = false;
    /**
     * Idle time after the last edit before onTypingStopped fires, because afterTextChanged reposts
     * typingStopRunnable with this delay on every edit.
     */
    long typingDelayMs = 750;
    long lastTypingTime = 0L;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     */
    Handler handler = new Handler();
    /**
     * Participants shown by the list sheet and searched by the call-state and selection methods;
     * setMessages replaces the reference.
     */
    ArrayList<Participant> messages = new ArrayList<>();
    /**
     * Visibility flags for the input box, media, formatting toggles, emoji button, link button and
     * attachments button; applyInputConfig sets all six together.
     */
    boolean inputVisible = true, mediaVisible = true, formatVisible = true, extraVisible = true, attachVisible = true, stickerVisible = true;
    boolean showSenderNames = true;
    boolean showDetails = true;
    boolean groupMode = false;
    boolean voiceEnabled = true;
    /**
     * Copied into FileUtils.pickerDirectory before each picker or camera launch.
     */
    String pickerDirectory = "";
    /**
     * Length, in HTML characters, above which sendTextMessage splits a message into parts.
     */
    private int maxMessageLength = 500;
    /**
     * Blocks a second recording start while one is being set up; see the note in the send
     * listener.
     */
    boolean recordingBusy = false;
    /**
     * Starts at construction time, so clicks in the first second after construction are rejected
     * by isClickAllowed.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDelayMs = 1000;
    /**
     * True in landscape; the emoji button stays hidden while it is set.
     */
    private boolean landscape = false;
    ArrayList<PickerItem> fileItems = new ArrayList<>();
    private Context context;
    private MessageBoxListener listener;
    private AppCompatActivity activity;
    boolean showTimestamps;
    /**
     * A value of 0 or less means no fixed line cap; in that case the attachment popup caps the box
     * at 8 lines while it opens and lifts the cap to 500 when it closes.
     */
    private int maxInputLines;

    /**
     * Registered only on messageEdit, so the cast to EditText holds. On focus gain it shows the
     * toggles and emoji button that the flags allow and always enables the toggles at full
     * opacity; on focus loss it disables, dims and hides them. Each branch reschedules the layout
     * because the tools row changes width.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            try{
                EditText editText = (EditText)view;
                if(b){
                    if(editText.getId()==ResourceIds.messageEdit){
                        Log.v("JiveGridTest2","viewOnFocusChanged messageEdt gained focus");
                        if(inputVisible){
                            if(formatVisible) {
                                boldToggle.setVisibility(View.VISIBLE);
                                italicToggle.setVisibility(View.VISIBLE);
                            }
                            if(extraVisible&&!landscape){
                                emojiButton.setVisibility(View.VISIBLE);
                            }
                            scheduleLayoutUpdate(0);
                         }
                        boldToggle.setEnabled(true);
                        italicToggle.setEnabled(true);
                        boldToggle.setAlpha(1.0f);
                        italicToggle.setAlpha(1.0f);
                    }
                    // The listener hears of every focus gain, whichever view it came from.
                    if(listener != null){
                        listener.onInputInteraction();
                    }
                }else{
                    if(editText.getId()==ResourceIds.messageEdit){
                        Log.v("JiveGridTest2","viewOnFocusChanged messageEdt lost focus");
                        boldToggle.setEnabled(false);
                        italicToggle.setEnabled(false);
                        boldToggle.setAlpha(0.4f);
                        italicToggle.setAlpha(0.4f);
                        boldToggle.setVisibility(View.GONE);
                        italicToggle.setVisibility(View.GONE);
                        emojiButton.setVisibility(View.GONE);
                        scheduleLayoutUpdate(0);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    };

    /**
     * Posted after each edit and removed on the next one, so it runs only once typing has paused
     * for typingDelayMs.
     */
    private Runnable typingStopRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                onTypingStopped();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Watches messageEdit: it closes the attachment popup on any edit, reports typing start and
     * stop, applies emoji spans to inserted text, and updates the send and link buttons when the
     * box changes between blank and non-blank.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                if(attachPopup!=null &&attachPopup.isShowing()){
                    attachPopup.dismiss();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                // Fires onTypingStarted once per typing burst; the flag stays set until
                // onTypingStopped clears it.
                if(!typingNotified){
                    onTypingStarted();
                    typingNotified = true;
                }
                // Restart the typing-stopped timer
                handler.removeCallbacks(typingStopRunnable);
                // Inserts of fewer than two characters skip span processing; typing "a" gives i2 =
                // 1 and returns here. The timer was already removed above and is reposted in
                // afterTextChanged, so typing stop still works.
                if(i2 < 2) return;
                if (i2 == 11) { // Single emoji selection
                    // An insert of exactly 11 characters matches the emoji length set on the edit
                    // box; the flag makes the next change longer than 11 skip its span pass.
                    skipNextTextChange = true;
                    applyEmojiSpans(charSequence, i, i2, 0);
                } else if(i2 > 11){ // Multiple changes, ignore applySpans if skipping
                    if (skipNextTextChange) {
                        skipNextTextChange = false;
                    } else {
                        applyEmojiSpans(charSequence, i, i2, 1);
                    }
                } else { // < 11,  just RichText not Emoji
                    applyEmojiSpans(charSequence, i, i2, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable charSequence) {
            try {
                // Whitespace-only text counts as blank: "  " trims to length 0. Inside each
                // branch, work happens only when hasText flips, so the icon swap and the layout
                // pass run once per transition.
                if(charSequence.toString().trim().length()>0){
                    if(!hasText) {
                        hasText = true;
                        updateSendIcon();
                        updateToolbarButtons();
                        scheduleLayoutUpdate(0);
                    }
                }else{
                    if(hasText) {
                        hasText = false;
                        updateSendIcon();
                        updateToolbarButtons();
                        scheduleLayoutUpdate(0);
                    }
                }
                // Marks the last edit; the post below sets onTypingStopped 750 ms after it. For
                // edits at 0 ms and 500 ms, the first post is removed by the second edit and the
                // stop fires at 1250 ms.
                lastTypingTime = System.currentTimeMillis();
                handler.postDelayed(typingStopRunnable, typingDelayMs);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens or closes the emoji popup with no click throttle.
     */
    View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleEmojiPopup();
        }
    };

    /**
     * Throttled by isClickAllowed so that double taps do not open two attachment sheets.
     */
    View.OnClickListener attachmentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isClickAllowed()){
                showAttachmentSheet();
            }
        }
    };

    /**
     * Shared by the attach bar and its icon, arrow and label. It hides the keyboard and emoji
     * popup, then opens the participant sheet with target "none". showMessageSheet does nothing
     * while a sheet already exists.
     */
    View.OnClickListener sendOptionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                if(!isClickAllowed()){
                    return;
                }
                hideInputPanels();
                showMessageSheet(activity,"none",messages);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the camera permission check; this click has no throttle.
     */
    View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestCameraPermission();
        }
    };

    /**
     * A second tap while the popup is showing closes it instead of opening another. Both taps have
     * to be at least CLICK_DELAY_MS apart, or the second one is ignored.
     */
    View.OnClickListener attachToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!isClickAllowed()){
                return;
            }
            if (attachPopup != null && attachPopup.isShowing()) {
                attachPopup.dismiss();
                return;
            }
            if(listener != null){
                listener.onInputInteraction();
            }
            showAttachmentPopup(view);
        }
    };

    View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if(isClickAllowed()){
                    hideInputPanels();
                    showLinkSheet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With non-blank text it sends a reply or a text message; with blank text it starts a voice
     * recording if voice is enabled. With no listener nothing is sent for text, while recording
     * can still start.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!isClickAllowed()){
                return;
            }
            if(messageEdit == null || messageEdit.getText() == null) return;
            if(listener != null){
                listener.onInputInteraction();
            }
            if(messageEdit.getText().toString().trim().length() > 0){
                if (listener != null) {
                    if (isReplying()) {
                        listener.onSendReply(false,null,replyTarget, isSecondTabSelected());
                    } else {
                        sendTextMessage();
                    }
                }
            }else {
                // With voice disabled and blank text the click only reports onInputInteraction.
                if (voiceEnabled) {
                    if(!FileUtils.isRecording()) {
                        // recordingBusy blocks a second start while one is in progress. It is
                        // cleared 800 ms after the recording sheet shows, when audio focus fails
                        // or is delayed, or when the audio permission or its rationale is refused.
                        if (!recordingBusy) {
                            recordingBusy=true;
                            hideInputPanels();
                            startAudioRecording();
                        }
                    }else{
                        // FileUtils.isRecording being true blocks a new recording and shows
                        // FileUtils.muteMessage instead.
                        Toast.makeText(activity,FileUtils.muteMessage , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Stores the configuration only; no views exist until createRootView runs. baseFolder goes
     * into the static FileUtils.lastFileName, which both the recording directory and the camera
     * launcher read, so a second instance overwrites it for the first.
     */
    public MessageBoxView(Context context, AppCompatActivity activity, MessageBoxListener listener, String baseFolder,
            boolean showSenderNames, boolean showTimestamps, boolean voiceEnabled, String pickerDirectory,
            int maxInputLines, boolean showDetails, boolean groupMode, ArrayList<PickerItem> fileItems) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
        FileUtils.lastFileName = baseFolder;
        this.showSenderNames = showSenderNames;
        this.showTimestamps = showTimestamps;
        this.voiceEnabled = voiceEnabled;
        this.pickerDirectory = pickerDirectory;
        this.maxInputLines = maxInputLines;
        this.showDetails = showDetails;
        this.groupMode = groupMode;
        // Keeps the caller's list reference; createAttachmentPanel hands this list to the picker
        // each time it builds a panel.
        this.fileItems = fileItems;
    }

    /**
     * Shows the emoji button only when input and extras are enabled, the box has focus and the
     * screen is not landscape, the same rule the focus listener uses.
     */
    private void updateEmojiButton(){
        try {
            emojiButton.setVisibility(inputVisible&&extraVisible&&messageEdit.hasFocus()&&!landscape ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void updateAttachmentsButton(){
        try {
            attachmentsButton.setVisibility(stickerVisible  ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Level 0 only replaces emoji codes, level 1 applies spans and replaces codes, and level 2
     * only applies spans, all over start to start+count. For example, inserting 3 characters at
     * offset 10 gives level 2 and spans over 10..13. The helper is created on first use.
     */
    private void applyEmojiSpans(CharSequence s, int start, int count,int level) {
        try {
            if (richTextHelper == null) {
                richTextHelper = new EmoticonHelper(context, this);
            }
            if(level==2) {
                richTextHelper.applyEmojiSpans(context, messageEdit.getText(), (int) messageEdit.getTextSize(), start, start + count);
            }else if(level==0) {
                // 11 and 96 are the same emoji length and size in pixels that createRootView sets
                // on the edit box.
                richTextHelper.replaceEmojiCodes(s, start, start + count, 11, 96);
            }else if(level==1) {
                richTextHelper.applyEmojiSpans(context, messageEdit.getText(), (int) messageEdit.getTextSize(), start, start + count);
                richTextHelper.replaceEmojiCodes(s, start, start + count, 11, 96);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posted on rootView so the check reads toolsLayout's position after the pending layout pass.
     * While the tools row is visible and its left edge is under screenWidth plus a 5 dp gap, the
     * attach bar fills the space left of it with that gap as end margin; otherwise the bar takes a
     * fixed screenWidth from the start edge.
     */
    public void scheduleLayoutUpdate(long delayMs) {
        try {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int screenWidth = FileUtils.getScreenDimension(activity);
                        int gap = FileUtils.dpToPx(activity, 5.0f);
                        if (toolsLayout.getVisibility() == View.VISIBLE) {
                            // Worked case: screenWidth 1080 and a gap of 15 px (5 dp at density
                            // 3); a tools left of 900 is under 1095, so the bar sits left of the
                            // tools.
                            if (toolsLayout.getLeft() < screenWidth + gap) {
                                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                leftParams.addRule(RelativeLayout.LEFT_OF, toolsLayout.getId());
                                leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                leftParams.setMarginEnd(gap);
                                attachBar.setLayoutParams(leftParams);
                            } else {
                                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                                        screenWidth,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                leftParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                attachBar.setLayoutParams(leftParams);
                            }
                        } else {
                            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                                    screenWidth,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            leftParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                            leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            attachBar.setLayoutParams(leftParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delayMs);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the "strFilePath" and "strMode" extras that the camera activity returns. "capture"
     * marks a photo sent as an image, "video" a video, and any other non-empty mode still goes
     * ahead with an empty source type and isImage false.
     */
    private void handlePickedMedia(Activity activity,Intent data) {
        try {
            if (data != null) {
                String  attachedfileString = data.getStringExtra("strFilePath");
                String mode = data.getStringExtra("strMode");
                if (mode != null && mode.length() > 0) {
                    String fileSource = "";
                    boolean isImage = false;
                    if (mode.contentEquals("capture")) {
                        fileSource = "photo";
                        isImage = true;
                    } else if (mode.contentEquals("video")) {
                        fileSource = "video";
                    }
                    if (attachedfileString != null && attachedfileString.length() > 0) {
                        // Files that fail the size check for their type are dropped without
                        // sending.
                        if (FileUtils.validateFileSizeByType(fileSource, attachedfileString, activity)) {
                            ArrayList<FileItem> files = new ArrayList<FileItem>();
                            FileItem fileItem = new FileItem();
                            fileItem.setType(FileSourceType.filepath);
                            fileItem.setPath(attachedfileString);
                            files.add(fileItem);

                            if (listener != null) {
                                if (isReplying()) {
                                    listener.onSendReply(isImage,files, replyTarget, isSecondTabSelected());
                                } else {
                                    listener.onSendFiles(isImage,files);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The button shows when input is enabled, or when media and voice are both enabled. With all
     * three, it shows send while there is text and mic while the box is blank; with input only it
     * shows send, and with voice only it shows mic. Example: inputVisible false, mediaVisible
     * true, voiceEnabled true gives a visible mic button.
     */
    private void updateSendIcon() {
        try {
            sendButton.setVisibility(inputVisible || (mediaVisible && voiceEnabled) ? View.VISIBLE : View.GONE);
            if (inputVisible && mediaVisible && voiceEnabled) {
                sendButton.setImageResource(messageEdit.getText().toString().trim().length() > 0 ?
                        ResDrawables.sendIcon : ResDrawables.micIcon);
            } else if (inputVisible) {
                sendButton.setImageResource(ResDrawables.sendIcon);
            } else if (mediaVisible && voiceEnabled) {
                sendButton.setImageResource(ResDrawables.micIcon);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Path items are size-checked by the type their extension implies, and URI items by their
     * queried size. The category comes from the extension of the path or display name; items of
     * any other source type are dropped.
     */
    private void handleFileItem(Activity activity, FileItem fileItem) {
        try {
            if (fileItem != null) {
                String mimeType;
                if (fileItem.getType() == FileSourceType.filepath) {
                    String filePath = fileItem.getPath();
                    if (!FileUtils.validateFileSizeByType(FileUtils.classifyFileExtension(filePath), filePath, activity)) {
                        return;
                    }
                    mimeType = FileUtils.getFileCategory(FileUtils.getFileExtension(filePath));
                } else if (fileItem.getType() == FileSourceType.fileUri) {
                    Uri fileUri = Uri.parse(fileItem.getUri());
                    String baseName = FileUtils.getDisplayName(activity, fileUri);
                    if (!FileUtils.validateFileSize(activity, FileUtils.getUriFileSize(activity, fileUri))) {
                        return;
                    }
                    mimeType = FileUtils.getFileCategory(FileUtils.getFileExtension(baseName));
                } else {
                    return;
                }
                sendFileItem(mimeType, fileItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the categories "Image" and "Animage" count as images; any other category, including
     * null or empty, sends with isImage false.
     */
    private void sendFileItem(String mimeType, FileItem fileItem){
        try {
            ArrayList<FileItem> files = new ArrayList<FileItem>();
            files.add(fileItem);
            boolean isImage = (mimeType != null) && (mimeType.length() > 0) && (mimeType.contentEquals("Image") || mimeType.contentEquals("Animage"));
            if (listener != null) {
                if (isReplying()) {
                    listener.onSendReply(isImage,files, replyTarget, isSecondTabSelected());
                } else {
                    listener.onSendFiles(isImage, files);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The link button shows only when links are allowed and the box is blank, so it disappears as
     * soon as text is typed.
     */
    private void updateToolbarButtons() {
        try {
            linkButton.setVisibility(attachVisible && messageEdit.getText().toString().trim().length() == 0 ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tab position 1 means the second tab; a missing tab layout or any error reads as false.
     */
    private boolean isSecondTabSelected() {
        try {
            if (tabLayout != null) {
                if (tabLayout.getSelectedTabPosition() == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepted clicks move lastClickTime; rejected ones leave it alone. With lastClickTime 5000, a
     * click at 5600 is rejected (600 < 1000) and a click at 6100 is accepted and sets it to 6100.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < CLICK_DELAY_MS) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * The only test of reply mode: a non-null replyTarget.
     */
    private boolean isReplying() {
        return replyTarget !=null;
    }

    /**
     * Above API 22 the audio permission is checked at runtime. When granted, recording starts in
     * the "RecordDir" folder under FileUtils.lastFileName; otherwise a rationale dialog (type 1)
     * or a request with code 766 follows, and handlePermissionResult finishes the flow.
     * recordingBusy stays set until one of those paths clears it.
     */
    private void startAudioRecording(){
        try {
            String targetDirectory;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                        showPermissionRationale("Permission required", "App needs permission to record Audio", 1);
                    } else {
                        activity.requestPermissions(new String[]{
                                Manifest.permission.RECORD_AUDIO},
                                766);
                    }
                } else {
                    targetDirectory= FileUtils.getOrCreateDirectory(FileUtils.lastFileName, "RecordDir");
                    startRecording(targetDirectory);
                }
            } else {
                targetDirectory= FileUtils.getOrCreateDirectory(FileUtils.lastFileName, "RecordDir");
                startRecording(targetDirectory);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pauses any audio playback, notifies the listener, then launches capture with request codes
     * 301 and 302, which handleActivityResult passes to handlePickedMedia.
     */
    private void startCamera() {
        try {
            stopMediaPlayback();
            if (listener != null) {
                listener.onInputInteraction();
            }
            FileUtils.pickerDirectory = pickerDirectory;
            new CameraLauncher(context, activity, FileUtils.lastFileName, true, 301, 302).launchCaptureAndVideo("CaptureMode", true, true, true, true, true, true, true, 1, false,false, 0,false,1,100,3,false,true,true,false,false,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 or with storage granted, the document picker opens at once; otherwise a
     * rationale dialog (type 0) or a request with code 746 follows, completed in
     * handlePermissionResult.
     */
    private void requestStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openDocumentPicker();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionRationale("Permission required",
                            "App needs permission to access device storage", 0);
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            746);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pauses the shared AudioPlayer so camera capture does not play over it.
     */
    private void stopMediaPlayback(){
        try {
            AudioPlayer.getInstance().pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single item goes through handleFileItem and is sent right away. Several items are filtered
     * and handed to the listener as one Bundle. An empty list does nothing.
     */
    private void handlePickedFiles(Activity activity, ArrayList<FileItem> fileItems) {
        try {
            if (fileItems != null) {
                if (fileItems.size() == 1) {
                    handleFileItem(activity, fileItems.get(0));
                } else if (fileItems.size() > 1) {
                    // The loop runs backwards so that removing an item does not shift items not
                    // yet checked. With 3 items and index 1 invalid: i=2 is kept, i=1 is removed,
                    // i=0 is kept, leaving 2.
                    for (int i = fileItems.size() - 1; i >= 0; i--) {
                        boolean valid = false;
                        // An item is kept only with a non-empty file name, a size within limits
                        // and a name that isTextTooLong accepts. Any type other than filepath is
                        // read as a URI here.
                        if (fileItems.get(i).getType() == FileSourceType.filepath) {
                            String filePath = fileItems.get(i).getPath();
                            if (filePath != null) {
                                // "/a/b.txt" gives "b.txt"; a path ending in "/" gives "" and
                                // fails the check.
                                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                valid = fileName.length() > 0
                                        && FileUtils.validateFileSizeByType(FileUtils.classifyFileExtension(filePath), filePath, activity)
                                        && !FileUtils.isTextTooLong(fileName);
                            }
                        } else {
                            Uri fileUri = Uri.parse(fileItems.get(i).getUri());
                            String baseName = FileUtils.getDisplayName(activity, fileUri);
                            valid = baseName.length() > 0
                                    && FileUtils.validateFileSize(activity, FileUtils.getUriFileSize(activity, fileUri))
                                    && !FileUtils.isTextTooLong(baseName);
                        }
                        if (!valid) {
                            fileItems.remove(i);
                        }
                    }
                    // The bundle is sent even when every item was filtered out, so the listener
                    // can receive an empty list.
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("com.quaravel.jivemsglib.MessageModule.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", fileItems);
                        listener.onMultipleFilesPicked(bundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the first two children of the tab strip's first child and clears the text of tabs 0
     * and 1. A layout with fewer tabs throws, and the catch leaves the rest undone.
     */
    private void resetTabLabels(TabLayout tabs) {
        if (tabs != null) {
            try {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                tabs.getTabAt(0).setText("");
                tabs.getTabAt(1).setText("");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Width -1 is ViewGroup.LayoutParams.MATCH_PARENT. The popup is not focusable, so the keyboard
     * and edit box keep input. Its dismiss listener detaches the shared panel so the next popup
     * can take the same view.
     */
    private void createEmojiPopup(int contentHeight,View emojiPanel) {
        try {
            int widthLandscape = -1;
            emojiPopup = new PopupWindow(emojiPanel, widthLandscape, contentHeight, false);
            Drawable drawable = context.getResources().getDrawable(ResDrawables.emojiPopupBackground, context.getTheme());
            emojiPopup.setBackgroundDrawable(drawable);
            emojiPopup.setOutsideTouchable(false);
            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    emojiPopupShowing = false;
                    // Remove view from parent when dismissed
                    if ((ViewGroup) emojiPanel.getParent() != null) {
                        ((ViewGroup) emojiPanel.getParent()).removeView(emojiPanel);
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns "yes" only for a reply whose target's file name is not "Personal" while the second
     * tab is selected. Every other case, including no reply or an error, returns "no".
     */
    private String resolveAudience(FileMessage replyTarget) {
        try{
            if (replyTarget != null) {
                if ("Personal".equals(replyTarget.getFileName())) {
                    return "no";
                } else {
                    if (isSecondTabSelected()) {
                        return "yes";
                    } else {
                        return "no";
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "no";
    }

    /**
     * Below API 23 or with the camera granted, capture starts at once; otherwise a rationale
     * dialog (type 2) or a request with code 756 follows.
     */
    private void requestCameraPermission() {
        try {
            if (Build.VERSION.SDK_INT < 23 ||  ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    showPermissionRationale("Camera Permission needed", "Permission needed for accessing camera to Capture Images", 2);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},756);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tapping the edit box closes the emoji popup so the keyboard can take its place, and reports
     * the interaction.
     */
    private void setupEditClick() {
        try {
            if (messageEdit != null) {
                messageEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (emojiPopup != null && emojiPopup.isShowing()) {
                                emojiPopup.dismiss();
                                emojiPopupShowing = false;
                            }
                            if (listener != null) {
                                listener.onInputInteraction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Maximum number of characters of a quoted message, by screen size
    private int getPanelHeight() {
        // Screen size classes are checked in order and the first match wins; small, normal and
        // unmatched sizes all give 80.
        ScreenLayoutChecker screenLayoutChecker=new ScreenLayoutChecker();
        if (screenLayoutChecker.isSmallScreen(this.context)) {
            return 80;

        } else if (screenLayoutChecker.isNormalScreen(context)) {
            return 80;
        } else if (screenLayoutChecker.isLargeScreen(context)) {
            return 130;

        } else if (screenLayoutChecker.isXLargeScreen(context)) {
            return 160;
        }else
            return 80;
    }

    /**
     * Builds a new popup on each call, with four buttons that each throttle clicks and hide the
     * keyboard and emoji popup. The popup is placed just above anchorView. Its content starts
     * invisible, and a circular reveal shows it 100 ms after the popup appears.
     */
    private void showAttachmentPopup(View anchor) {
        try {
            boolean justShowing=false;
            // With no line limit configured, the box is capped at 8 lines and the show is delayed
            // by 100 ms, so the cap applies before the anchor is measured.
            if(maxInputLines<=0){
                messageEdit.setMaxLines(8);
                justShowing=true;
            }
            View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.attachPopup, null, false);
            contentView.setVisibility(View.INVISIBLE);
            ImageView photoButton = contentView.findViewById(ResourceIds.photoButton);
            photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isClickAllowed()) {
                            return;
                        }
                        hideInputPanels();
                        FileUtils.pickerDirectory=pickerDirectory;
                        // Photo and video picks both use request code 303, allow several items,
                        // and are read back in handleActivityResult.
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        activity.startActivityForResult(i, 303);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageView videoButton = contentView.findViewById(ResourceIds.videoButton);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isClickAllowed()) {
                            return;
                        }
                        hideInputPanels();
                        FileUtils.pickerDirectory=pickerDirectory;
                        Intent intentVid = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intentVid.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                        intentVid.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        activity.startActivityForResult(intentVid, 303);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Files go through the storage permission check, which opens the document picker with
            // code 304.
            ImageView fileButton = contentView.findViewById(ResourceIds.fileButton);
            fileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isClickAllowed()) {
                            return;
                        }
                        hideInputPanels();
                        requestStoragePermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ImageView cameraButton2 = contentView.findViewById(ResourceIds.cameraButton);
            cameraButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickAllowed()) {
                        return;
                    }
                    hideInputPanels();
                    requestCameraPermission();
                }
            });
            // Not focusable but outside-touchable. An outside touch reaches the interceptor as
            // ACTION_OUTSIDE, which runs the hide animation, and that animation dismisses the
            // popup when it ends.
            attachPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            attachPopup.setOutsideTouchable(true);
            attachPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    attachPopupShowing = false;
                    if (messageEdit != null) {
                        // Lifts the temporary 8-line cap only when no fixed line limit was
                        // configured.
                        if (maxInputLines <= 0) {
                            messageEdit.setMaxLines(500);
                        }
                    }
                }
            });
            attachPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        animateEmojiPopup(false);
                        return true;
                    }
                    return false;
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Measure popup view size first
                    contentView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // Measuring with UNSPECIFIED specs gives the popup's natural height before it
                    // is shown, so it can be placed above the anchor.
                    int popupHeight = contentView.getMeasuredHeight();

                    // Get anchor view location
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);

                    int x = 0; // Start at screen left
                    // Example: with the anchor's top at y 1600 and a popup height of 300, the
                    // popup's top lands at 1300.
                    int y = location[1] - popupHeight;   // Move popup up above the anchor

                    attachPopup.showAtLocation(anchorView, Gravity.TOP, x, y);
                    attachPopup.showAsDropDown(anchorView);
                    attachPopupShowing = true;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateEmojiPopup(true);
                        }
                    }, 100);
                }
            }, justShowing ? 100:0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Round-trips the text through RichTextUtils, strips trailing whitespace, and appends a dashed
     * separator wrapped in \r. Text longer than the getPanelHeight limit is cut to limit-1
     * characters plus "...". On a normal screen (limit 80), a 100-character quote keeps 79
     * characters. Returns null if an exception is thrown.
     */
    private String buildQuote(String content){
        String quote=null;
        try {
            content.replace("\n", " ").replace("\r", " ");
            quote = RichTextUtils.toHtml(RichTextUtils.fromHtml(content));
            quote = quote.replaceAll("\\s+$", "");
            // The length test uses the trimmed text, but the cut applies to the untrimmed string.
            if (quote.trim().length() > getPanelHeight()) {
                quote=quote.substring(0, getPanelHeight()-1) + "..." + "\r-------------------\r";
            }else{
                quote=quote + "\r-------------------\r";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return quote;
    }

    /**
     * Acts only while the edit box is focused with a visible cursor. When closed, it builds a
     * fresh popup sized to keyboardHeight and shows it at the bottom of the host's root view; when
     * open, it dismisses it.
     */
    private void toggleEmojiPopup() {
        try {
            if (messageEdit.isCursorVisible() && messageEdit.isFocused()) {
                if (!emojiPopupShowing) {
                    createEmojiPopup(keyboardHeight,emojiPanel);
                    // In portrait with the keyboard hidden, focus is requested and the keyboard
                    // toggled, so the popup sits where the keyboard appears.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if(!keyboardVisible) {
                            messageEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInputFromWindow(messageEdit.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                    if (!emojiPopup.isShowing()) {
                        emojiPopup.setHeight(keyboardHeight);
                        emojiPopup.showAtLocation(parentView.getRootView(), Gravity.BOTTOM, 0, 0);
                        emojiPopupShowing = true;
                    } else {
                        emojiPopup.dismiss();
                        emojiPopupShowing = false;
                    }
                } else {
                    emojiPopup.dismiss();
                    emojiPopupShowing = false;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new sheet on each call around the shared attachmentPanel. Outside taps do not close
     * it. Its dismiss listener detaches the panel so it can be added again, and clears the field.
     */
    public void showAttachmentSheet(){
        try {
            attachmentSheet = new BottomSheetDialog(activity);
            attachmentSheet.setContentView(attachmentPanel);
            attachmentSheet.setCanceledOnTouchOutside(false);
            attachmentSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    if ((ViewGroup) attachmentPanel.getParent() != null) {
                        ((ViewGroup) attachmentPanel.getParent()).removeView(attachmentPanel);
                    }
                    attachmentSheet = null;
                }
            });
            attachmentSheet.show();
            // BottomSheetIds.designBottomSheet must name the sheet's frame. A null result throws and
            // is caught, and the sheet then stays open with its default background and state.
            FrameLayout bottomSheet = (FrameLayout) attachmentSheet.findViewById(BottomSheetIds.designBottomSheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request types: 0 is storage (code 746), 1 is audio (code 766), 2 is camera (code 756). On OK
     * the permission is checked again; when it is already granted, the action runs directly.
     */
    private void showPermissionRationale(String title, String message, final int requestType) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                switch (requestType) {
                                    case 0:
                                        if (ContextCompat.checkSelfPermission(activity,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            activity.requestPermissions(
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    746);
                                        } else {
                                            openDocumentPicker();
                                        }
                                        break;
                                    case 1:
                                        if (ContextCompat.checkSelfPermission(activity,
                                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                            activity.requestPermissions(new String[]{
                                                    Manifest.permission.RECORD_AUDIO},
                                                    766);
                                        } else {
                                            startRecording(FileUtils.getOrCreateDirectory(FileUtils.lastFileName, "RecordDir"));
                                        }
                                        break;
                                    case 2:
                                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},756);
                                        } else {
                                            startCamera();
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Only the audio flow clears recordingBusy when the dialog is
                            // cancelled, so a new recording can be started.
                            if (requestType == 1) {
                                recordingBusy = false;
                            }
                        }
                    })
                    .show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the system document picker for any MIME type with multi-select; results come back
     * under request code 304.
     */
    private void openDocumentPicker() {
        try {
            FileUtils.pickerDirectory=pickerDirectory;
            Intent filepicker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            filepicker.addCategory(Intent.CATEGORY_OPENABLE);
            filepicker.setType("*/*");
            filepicker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(filepicker, 304);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the attachment popup and reopens it anchored at the attach button 1 s later, on the
     * main looper.
     */
    private void showAttachmentPopupDelayed() {
        try {
            hideAttachmentPopup();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAttachmentPopup(attachButton);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Highlights the attach bar while at least one file is selected; 0 or a negative count removes
     * the background.
     */
    public void setAttachBarHighlight(int totalSelectedFiles){
        try {
            if (totalSelectedFiles > 0) {
                attachBar.setBackgroundResource(ResDrawables.attachBarHighlight);
            } else {
                attachBar.setBackgroundResource(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records whether the attachment sheet was open, then dismisses it; its dismiss listener
     * detaches the panel and nulls the field. 500 ms later a new panel is built from the current
     * context, and the sheet reopens only if it had been open.
     */
    public void restoreDialogs() {
        try {
            boolean isAttachmentSheetShowing =  false;
            if (attachmentSheet != null) {
                if (attachmentSheet.isShowing()) {
                    isAttachmentSheetShowing = true;
                }
            }
            dismissAttachmentSheet();
            final boolean reopen=isAttachmentSheetShowing;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        attachmentPanel = createAttachmentPanel();
                        if(reopen) {
                            showAttachmentSheet();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks the first participant whose user id equals userId as pending, then mirrors the change
     * into the list view if one exists. Participants with a null id are skipped.
     */
    public void setCallInProgress(boolean status,String userId){
        try {
            for( int i=0;i< messages.size();i++) {
                Participant participant = messages.get(i);
                String userId2 = participant.getUserId();
                if (userId2 != null) {
                    if (userId2.equals(userId)) {
                        participant.setPending(status);
                        break;
                    }
                }
            }
            if (messageList != null) {
                messageList.setPendingFor(status, userId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores all six flags, then recomputes every dependent control: edit box visibility, send
     * icon, attach button, format toggles (shown only while focused), emoji, link and attachments
     * buttons, and finally the layout.
     */
    public void applyInputConfig(boolean inputVisible, boolean mediaVisible, boolean formatVisible, boolean extraVisible, boolean attachVisible, boolean stickerVisible){
        try{
            this.inputVisible = inputVisible;
            this.mediaVisible = mediaVisible;
            this.formatVisible = formatVisible;
            this.extraVisible = extraVisible;
            this.attachVisible = attachVisible;
            this.stickerVisible = stickerVisible;
            messageEdit.setVisibility(inputVisible ? View.VISIBLE : View.GONE);
            updateSendIcon();
            attachButton.setVisibility(mediaVisible ? View.VISIBLE : View.GONE);
            if(inputVisible&&formatVisible&&messageEdit.hasFocus()) {
                boldToggle.setVisibility(View.VISIBLE);
                italicToggle.setVisibility(View.VISIBLE);
            }else{
                boldToggle.setVisibility(View.GONE);
                italicToggle.setVisibility(View.GONE);
            }
            updateEmojiButton();
            updateToolbarButtons();
            updateAttachmentsButton();
            scheduleLayoutUpdate(0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setAttachBarVisible(boolean yesNo) {
        try {
            attachBar.setVisibility(yesNo ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the private-call state on the first participant whose user id matches, and mirrors it
     * into the list view when one exists.
     */
    public void setCallStateFor(boolean status, String userId) {
        try{
            for(int i=0;i< messages.size();i++){
                Participant participant=messages.get(i);
                String userId2 = participant.getUserId();

                if (userId2 != null) {
                    if(userId2.equals(userId)){
                        participant.setPrivateCall(status);
                        break;
                    }
                }
            }
            if(messageList!=null) {
                messageList.setPrivateCallFor(status,userId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Updates the landscape flag and emoji button, closes the emoji popup, and passes the change
     * to an open participant list. It then re-lays out after 500 ms, reopens the attachment popup
     * after 1 s if it was showing, and rebuilds the attachment sheet.
     */
    public void onConfigurationChanged(Configuration configuration) {
        try{
            landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            updateEmojiButton();
            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
            if(listSheet!=null && listSheet.isShowing()){
                if(messageList!=null){
                    messageList.onConfigurationChanged(configuration);
                }
            }
            scheduleLayoutUpdate(500);
            // isEmojiPopupShowing reports the attachment popup, so this reopens that popup for the
            // new orientation.
            if(isEmojiPopupShowing()){
                showAttachmentPopupDelayed();
            }
            restoreDialogs();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the last extension and plays the name from "raw/": "tone.mp3" plays "raw/tone". The
     * progress listener and listener are cleared so no earlier screen receives callbacks, then
     * audio focus is requested.
     */
    public void openRawFile(PickerItem p1){
        try {
            String pictureName = p1.getName();
            int index;
            String URL = "";
            index = pictureName.lastIndexOf(".");
            if (index != -1) {
                pictureName = pictureName.substring(0, index);
            }
            URL = "raw/" + pictureName;
            AudioPlayer.getInstance().attachProgressListener(null);
            AudioPlayer.getInstance().play(context, URL, false, true,null);
            AudioPlayer.getInstance().setListener(null);
            AudioPlayer.getInstance().requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Circular reveal of the attachment popup, centred on the attach button
    public void animateEmojiPopup(boolean show) {
        try {
            if (attachPopup != null) {
                View contentView = attachPopup.getContentView();

                // The end radius is the diagonal, so the circle covers the whole content: 1080×300
                // gives about 1120.
                int width = contentView.getWidth();
                int height = contentView.getHeight();

                // Calculate the maximum possible radius
                int finalRadius = (int) Math.hypot(width, height);

                // Get button's center position
                int[] buttonLocation = new int[2];
                getAttachButton().getLocationOnScreen(buttonLocation);
                int centerX = buttonLocation[0] + getAttachButton().getWidth() / 2;
                // The circle's centre sits on the bottom edge of the content, under the attach
                // button's horizontal centre.
                int centerY = height;

                Animator animator;

                if (show) {
                    animator = ViewAnimationUtils.createCircularReveal(contentView, centerX, centerY, 0, finalRadius);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    // The hide animation shrinks the circle to 0, then hides the content and
                    // dismisses the popup when it ends.
                    animator = ViewAnimationUtils.createCircularReveal(contentView, centerX, centerY, finalRadius, 0);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            contentView.setVisibility(View.INVISIBLE);
                            hideAttachmentPopup();
                        }
                    });
                }

                animator.setDuration(800); // Animation duration in ms
                animator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the files to sendFiles, which hands them to the listener's onForwardFiles.
     */
    public void forwardFiles(ArrayList<FileItem> files, FileMessage targetMessage) {
        try{
            sendFiles(files);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the emoji popup before the keyboard; many actions call this before opening another
     * sheet or picker.
     */
    public void hideInputPanels(){
        Log.v("JiveGridTest2","ClsMessageBoxView hideEmojiPanelAndKeyboard()");
        hideEmojiPopup();
        hideKeyboard();
    }

    public void hideKeyboard(){
        try {
            Log.v("JiveGridTest2","ClsMessageBoxView hideKeyboard()");
            // keyboardVisible is cleared without waiting for a height report from
            // updateKeyboardHeight.
            FileUtils.hideKeyboard(context, messageEdit.getWindowToken());
            keyboardVisible=false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swaps in a new context and activity, passes them to the edit box and an open list, and
     * rebuilds the emoji helper so it is bound to the new context. The emoji and attachment panels
     * are not rebuilt here; restoreDialogs rebuilds the attachment one.
     */
    public void updateContext(Context context,AppCompatActivity parent){
        try {
            this.context = context;
            this.activity = parent;
            if (messageEdit != null) {
                 messageEdit.setContext(context);
            }
            if (messageList != null) {
                messageList.updateContext(context,parent);
            }
            richTextHelper = new EmoticonHelper(context, this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only while the attachment popup is showing.
     */
    public boolean isEmojiPopupShowing(){
        try{
            if (attachPopup!=null &&attachPopup.isShowing()) {
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Dispatches on request code: 301 and 302 come from the camera, 303 and 304 from the media and
     * document pickers, 305 carries one selected file, and 573 carries a list of files. Each
     * branch closes the attachment popup afterwards.
     */
    public void handleActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data){
        try{
            if(requestCode==301 || requestCode==302 ){
                if(resultCode==Activity.RESULT_OK ) {
                    handlePickedMedia(activity,data);
                }
                hideAttachmentPopup();
            }else if(requestCode==303 || requestCode==304 ) {
                // Picker results are read whenever data is present, without checking resultCode.
                // Multi-select results arrive as ClipData, and a single pick arrives in getData.
                if(data!=null){
                    ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            final FileItem fileItem = new FileItem();
                            fileItem.setType(FileSourceType.fileUri);
                            fileItem.setUri(String.valueOf(uri));
                            fileItems.add(fileItem);
                        }
                    } else if (data.getData() != null) {
                        final FileItem fileItem = new FileItem();
                        fileItem.setType(FileSourceType.fileUri);
                        fileItem.setUri(String.valueOf(data.getData()));
                        fileItems.add(fileItem);
                    }
                    handlePickedFiles(activity, fileItems);
                }
                hideAttachmentPopup();
            }else if(requestCode==305) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final FileItem fileItem = (FileItem) data.getSerializableExtra("com.quaravel.jivemsglib.MessageModule.EXTRA_SEL_FILE_DATA");
                    data.getBooleanExtra("everyoneAvailable", false);
                    if(fileItem!=null) {
                        // Path files are size-checked as "photo"; URI files need a non-empty
                        // display name and a valid size. Both kinds are sent through
                        // sendMessageWithFiles, which carries reply details when a reply is
                        // active.
                        if (fileItem.getType() == FileSourceType.filepath) {
                            String fileSource = "photo";
                            if (fileItem.getPath().length() > 0
                                    && FileUtils.validateFileSizeByType(fileSource, fileItem.getPath(), activity)) {
                                ArrayList<FileItem> files = new ArrayList<FileItem>();
                                files.add(fileItem);
                                sendMessageWithFiles(files);
                            }
                        } else if (fileItem.getType() == FileSourceType.fileUri) {
                            Uri fileUri=Uri.parse(fileItem.getUri());
                            if (FileUtils.getDisplayName(activity, fileUri).length() > 0
                                    && FileUtils.validateFileSize(activity, FileUtils.getUriFileSize(activity, fileUri))) {
                                ArrayList<FileItem> files = new ArrayList<FileItem>();
                                files.add(fileItem);
                                sendMessageWithFiles(files);
                            }
                        }
                    }
                }
                hideAttachmentPopup();
            }else if(requestCode==573 ){
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The list arrives under the same extra key that handlePickedFiles uses, and
                    // it is sent without further validation.
                    ArrayList<FileItem> fileItems=(ArrayList<FileItem>)data.getSerializableExtra("com.quaravel.jivemsglib.MessageModule.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST");
                    if(fileItems!=null && fileItems.size()>0 && listener != null){
                        if (isReplying()) {
                            listener.onSendReply(false,fileItems, replyTarget, isSecondTabSelected());
                        } else {
                            listener.onSendFiles(false,fileItems);
                        }
                    }
                }
                hideAttachmentPopup();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps the recorded file's path as a single FileItem and sends it as a reply or as a plain
     * file, never flagged as an image.
     */
    @Override
    public void onRecordingFinished(String recordingFilePath) {
        try {
            ArrayList<FileItem> files = new ArrayList<FileItem>();
            FileItem fileItem = new FileItem();
            fileItem.setType(FileSourceType.filepath);
            fileItem.setPath(recordingFilePath);
            files.add(fileItem);

            if (listener != null) {
                if (isReplying()) {
                    listener.onSendReply(false,files, replyTarget, isSecondTabSelected());
                } else {
                    listener.onSendFiles(false,files);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Searches from index 1, so the first participant is skipped. The matching participant's
     * "endingprivatecall" tag is removed and "endprivatecall" is put at the front if missing, then
     * the list view is told.
     */
    public void finishPrivateCall(String userId) {
        try{
            for(int i=1;i< messages.size();i++){
                Participant participant=messages.get(i);
                String userId2=participant.getUserId();
                if(userId2!=null){
                    if(userId2.equals(userId)){
                        ArrayList<String>caps=participant.getTags();
                        int index=caps.indexOf("endingprivatecall");
                        if(index!=-1) {
                            caps.remove(index);
                        }
                        if(!caps.contains("endprivatecall")) {
                            caps.add(0, "endprivatecall");
                        }
                        break;
                    }
                }

            }
            if(messageList!=null){
                messageList.finishEndingCallFor(userId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by the record panel. It closes the sheet and repeats the sheet listener's steps:
     * abandon focus, unmute, and re-enable recording.
     */
    @Override
    public void onDismiss() {
        try {
            if(recordSheet!=null &&recordSheet.isShowing()){
                recordSheet.dismiss();
            }
            if(audioRecorder!=null) {
                audioRecorder.abandonFocus();
            }
            FileUtils.setMuted(false);
            setRecordingEnabled(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes "privatecall" from every participant, starting at index 0. Each participant matching
     * userId also gets "endprivatecall" at the front; the loop does not stop at the first match.
     */
    public void endPrivateCallForAll(String userId){
        try{
            for(int i=0;i< messages.size();i++){
                Participant participant=messages.get(i);
                ArrayList<String>caps=participant.getTags();
                int index=caps.indexOf("privatecall");
                if(index!=-1) {
                    caps.remove(index);
                }
                String userId2=participant.getUserId();
                if(userId2!=null){
                    if(userId2.equals(userId)){
                        if(!caps.contains("endprivatecall")) {
                            caps.add(0,"endprivatecall");
                        }
                    }
                }

            }
            if(messageList!=null){
                messageList.endPrivateCallFor(userId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the last positive height for the emoji popup. A height of 0 marks the keyboard hidden
     * and closes the emoji popup, whose dismiss listener resets its flag.
     */
    public void updateKeyboardHeight(int height,int previousHeight) {
        try {
            Log.v("DialoguePhoneTest1Keybd","onKeyboardHeightChanged height="+height);
            if(height>0){
                keyboardHeight=height;
            }
            keyboardVisible=height>0;
            if (!keyboardVisible) {
                if (emojiPopup != null) {
                    emojiPopup.dismiss();

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replays a key event from the emoji helper into the edit box; this call has no catch, so it
     * throws before createRootView has run.
     */
    @Override
    public void forwardKeyEvent(KeyEvent event) {
        messageEdit.dispatchKeyEvent(event);
    }

    /**
     * Mirrors finishPrivateCall, also starting at index 1: "endprivatecall" is removed and
     * "endingprivatecall" is put at the front for the first match.
     */
    public void endingPrivateCall(String userId){
        try{
            for(int i=1;i< messages.size();i++){
                Participant participant=messages.get(i);
                String userId2=participant.getUserId();
                if(userId2!=null){
                    if(userId2.equals(userId)){
                        ArrayList<String>caps=participant.getTags();
                        int index=caps.indexOf("endprivatecall");
                        if(index!=-1) {
                            caps.remove(index);
                        }
                        if(!caps.contains("endingprivatecall")) {
                            caps.add(0, "endingprivatecall");
                        }
                        break;
                    }
                }

            }
            if(messageList!=null){
                messageList.startEndingCallFor(userId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Codes match the request sites: 746 storage, 756 camera, 766 audio. Only the first grant
     * result is read. A refused audio request clears recordingBusy so the user can try again, and
     * code 776 is accepted and ignored.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try{
            switch (requestCode) {
                case 746:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openDocumentPicker();
                    } else {
                        Toast.makeText(context, "Need Storage permission to continue", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 756:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startCamera();
                    } else {
                        Toast.makeText(context, "Need Camera permission to continue", Toast.LENGTH_LONG).show();
                    }
                    break;
				case 766:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startRecording(FileUtils.getOrCreateDirectory(FileUtils.lastFileName, "RecordDir"));
                    } else {
                        Toast.makeText(context, "Audio permission needed for Recording", Toast.LENGTH_LONG).show();
                        recordingBusy=false;
                    }
					break;
				case 776:
                    break;
            }
        } catch (Exception e) {
            // An exception here is shown to the user as a toast rather than printed.
            Toast.makeText(context, e.getMessage() + "onRequestPermission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A picker selection plays the item's sound through openRawFile.
     */
    @Override
    public void onSelect(PickerItem p1) {
        openRawFile(p1);
    }

    /**
     * Builds the list view over the members passed in, which can differ from this.messages, and
     * appends it to listLayout. Most callbacks forward straight to the listener. Only
     * IndexOutOfBoundsException is caught here; other exceptions reach the caller's catch.
     */
    public void showMessageList(LinearLayout listLayout, ArrayList<Participant> messages, String targetId) {
        try{
            this.messageList=new ParticipantListView(context, activity, new ParticipantListView.Listener() {
                @Override
                public void onStartCall(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onStartCall(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndCall(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onEndCall(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMakeMember(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onMakeMember(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMakeCohost(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onMakeCohost(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndPrivateCall(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onEndPrivateCall(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPrivateCall(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onPrivateCall(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRemove(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onRemove(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMakeHost(Participant p1) {
                    try {
                        if (listener != null) {
                            listener.onMakeHost(p1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemMenu(View root, int selAction, Participant m) {
                    try {

                        // The item is selected locally before the listener hears of the menu
                        // action, and the sheet is closed after it.
                        selectMessageItem(m);

                        if (listener != null) {

                            listener.onItemMenu(selAction,m);
                        }
                        if(listSheet!=null) {
                            if (listSheet.isShowing()) {
                                listSheet.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            },messages,showSenderNames,showTimestamps,showDetails,groupMode);

            View listView= messageList.createView();
            listLayout.addView(listView);


        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once per typing burst by the text watcher.
     */
    public void onTypingStarted() {
        try {
            if (listener != null) {
                listener.onTypingStarted();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Emoji helper callback that closes the emoji popup.
     */
    @Override
    public void onTrigger() {
        hideEmojiPopup();
    }

    public void hideEmojiPopup() {
        try {
            if (emojiPopup != null) {
                emojiPopup.dismiss();
                emojiPopupShowing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at index 1, so the first participant keeps its tags. Every other participant loses
     * the two ending tags and gains "privatecall" at the front once.
     */
    public void startPrivateCallForAll(){
        try{
            for(int i=1;i< messages.size();i++){
                Participant participant=messages.get(i);
                ArrayList<String>caps=participant.getTags();
                int index=caps.indexOf("endprivatecall");
                if(index!=-1) {
                    caps.remove(index);
                }
                index=caps.indexOf("endingprivatecall");
                if(index!=-1) {
                    caps.remove(index);
                }
                if(!caps.contains("privatecall")) {
                    caps.add(0,"privatecall");
                }
            }
            if(messageList!=null){
                messageList.startPrivateCallForAll();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears typingNotified first, so the next edit reports typing start again.
     */
    public void onTypingStopped() {
        try {
            typingNotified=false;
            if(listener!=null){
                listener.onTypingStopped();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts the pending emoji at selEnd only while the box is focused with a visible cursor and
     * the helper exists.
     */
    @Override
    public void onCursorMoved(int selEnd) {
        try{
            if (messageEdit.isCursorVisible() && messageEdit.isFocused()) {
                if (richTextHelper != null) {
                    richTextHelper.insertEmoji(messageEdit, selEnd);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the attachment sheet before the listener hears of the deselection.
     */
    @Override
    public void onDeselect(PickerItem p12) {
        try {
            dismissAttachmentSheet();
            if (listener != null) {
                listener.onPickerItemDeselected(p12);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * State restoration is left entirely to the listener.
     */
    public void restoreState(Bundle savedInstanceState) {
        try{
            if(listener!=null) {
                listener.onRestoreState(savedInstanceState);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Link dialog callback; closes the link sheet, whose listener then clears stickerSheet.
     */
    @Override
    public void onCancel() {
        try{
            if(stickerSheet!=null) {
                stickerSheet.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void hideAttachmentPopup(){
        try{
            if(attachPopup!=null&&attachPopup.isShowing()){
                attachPopup.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the link sheet before passing the URL on.
     */
    @Override
    public void onLinkSubmitted(String url) {
        try{
            onCancel();
            if(listener != null){
                listener.onLinkComment(url);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void dismissAttachmentSheet() {
        try{
            if(attachmentSheet!=null) {
                attachmentSheet.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchCleared(EditText editText) {

    }

    /**
     * messageList is nulled even when no sheet exists, so later call-state updates only touch the
     * messages list.
     */
    public void dismissListSheet(){
        try {
            if (listSheet != null) {
                listSheet.dismiss();
            }
            messageList = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The IME back key runs the hide animation on the attachment popup when it is showing.
     */
    @Override
    public void onImeBack(Cls_RichEditText editText, String text) {
        if (isEmojiPopupShowing()) {
            animateEmojiPopup(false);
        }
    }

    /**
     * Does nothing while listSheet is non-null, so repeated taps do not stack sheets. The sheet is
     * shown expanded with a transparent frame before its list is filled.
     */
    public void showMessageSheet(Activity activity, String targetId, ArrayList<Participant> members) {
        try {
            if (listSheet == null) {
                listSheet = new BottomSheetDialog(activity);
                View view = activity.getLayoutInflater().inflate(LayoutIds.participantSheet, null);
                listSheet.setContentView(view);
                listSheet.show();
                FrameLayout bottomSheet = (FrameLayout) listSheet.findViewById(ResourceIds.bottomSheetFrame);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundResource(android.R.color.transparent);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                listSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        listSheet = null;
                    }
                });
                LinearLayout listLayout = (LinearLayout) view.findViewById(ResourceIds.listLayout);
                ImageView closeBtn = (ImageView) view.findViewById(ResourceIds.closeButton);
                // The OK button is looked up but no listener is attached here.
                view.findViewById(ResourceIds.okButton);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            dismissListSheet();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                showMessageList(listLayout, members, targetId);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Selects the first participant when the list is not empty; an empty list changes nothing.
     */
    public void selectFirstMessage() {
        try {
            Participant selectedMessage = null;
            if (messages.size() > 0) {
                selectedMessage = messages.get(0);
            }
            if (selectedMessage != null) {
                selectMessageItem(selectedMessage);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An index out of range throws and is caught, leaving the selection as it was.
     */
    public void selectMessage(int selected) {
        try {
            Participant selectedMessage = messages.get(selected);
            selectMessageItem(selectedMessage);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public ImageView getAttachButton() {
        return attachButton;
    }

    /**
     * Marks exactly the participants whose user id equals the selected one and clears all the
     * others. A participant with the empty user id and the display name "All" gets the tick icon;
     * anyone else gets the person icon. A null user id in the list throws, is caught, and leaves
     * later items unchanged.
     */
    public void selectMessageItem(Participant selectedMessage) {
        try {
            for (Participant message: messages) {
                if (message.getUserId().equals(selectedMessage.getUserId())) {
                    message.setSelected(true);
                } else {
                    message.setSelected(false);
                }
            }
            if (messageList != null) {
                messageList.selectItem(selectedMessage.getUserId());
            }
            if (selectedMessage.getUserId().equals("")&&selectedMessage.getDisplayName().equals("All")) {
                filterIcon.setImageResource(DrawableIds.tickIcon);
            } else {
                filterIcon.setImageResource(DrawableIds.personIcon);
            }
            filterLabel.setText(selectedMessage.getDisplayName());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Recording is disabled through the listener before audio focus is asked for. It is enabled
     * again on focus failure, on delay, or when the sheet is dismissed.
     */
    public void startRecording(String targetFilePath) {
        try {
            // Recording is disabled before focus is requested, so the host cannot start another
            // one while the request is pending.
            setRecordingEnabled(false);
            audioRecorder = new AudioFocusHelper(activity, new AudioFocusCallback() {
                @Override
                public void onFocusGranted() {
                    try {
                        showRecordingSheet(targetFilePath);
                        // recordingBusy stays set for 800 ms after the sheet appears, which
                        // absorbs taps that arrive right after it opens.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordingBusy=false;
                            }
                        }, 800);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFocusFailed() {
                    try {
                        Toast.makeText(activity, "Please retry recording audio", Toast.LENGTH_SHORT).show();
                        recordingBusy=false;
                        setRecordingEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFocusDelayed() {
                    try {
                        Toast.makeText(activity, "Please retry recording audio", Toast.LENGTH_SHORT).show();
                        recordingBusy=false;
                        setRecordingEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            audioRecorder.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendTextMessage(){
        try {
            // Spans are normalised before conversion to HTML, and trailing whitespace is stripped.
            // A blank box yields "" and still sends a single empty part.
            Spanned messageSpanned = messageEdit.getSpannedText();
            messageSpanned = RichTextUtils.normalizeSpans(messageSpanned);
            String messageText = "";
            if (messageSpanned != null && messageSpanned.length() > 0) {
                messageText = RichTextUtils.toHtml(messageSpanned);
                messageText = messageText.replaceAll("\\s+$", "");
            }
            ArrayList<String> parts = new ArrayList<String>();
            // With maxMessageLength 500, an HTML string of 620 characters is split into parts,
            // while one of 400 is sent as a single part.
            if(messageText.length() > maxMessageLength){
                // Emoji HTML entities must not be split across message parts
                ArrayList<String> splitters=new ArrayList<String>();
                // Ends as the length of the last emoji entity built, or stays 9 when
                // EmojiHelper.emojiResources is empty. Each splitter has the form "&#" + code + ";".
                int maxEntityLength=9;
                for(int i=0;i<EmojiHelper.emojiResources.size();i++){
                    splitters.add("&#"+EmojiHelper.emojiResources.keyAt(i)+";");
                    maxEntityLength=splitters.get(splitters.size()-1).length();
                }
                // The splitter receives the limit, the entity length worked out above, and every
                // emoji entity, so that it can avoid cutting inside an entity.
                parts = FileUtils.splitHtmlText(messageText, maxMessageLength, maxEntityLength, splitters);
            }else{
                parts.add(messageText);
            }
            if (listener != null) {
                listener.onSendText(parts);
            }
            // Clearing the box fires the text watcher, which swaps the send icon back and restarts
            // the typing timer.
            messageEdit.setText("");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public BottomSheetDialog getRecordSheet(){
        return recordSheet;
    }

    /**
     * Hands the files to the listener's onForwardFiles without any validation.
     */
    public void sendFiles(ArrayList<FileItem> files) {
        try {
            if (listener != null) {
                listener.onForwardFiles(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a reply or new-message send. In reply mode the target's sender, quoted caption,
     * subject and message id go along, and the quote is placed before the typed HTML. The box and
     * reply are cleared only when a listener is present.
     */
    public void sendMessageWithFiles(ArrayList<FileItem> files) {
        try {
            String targetId = "none";
            String replyMode;
            String contextString;
            String messageId;
            String quotedText = null;
            String audience="";
            if (replyTarget != null) {
                targetId = replyTarget.getSender();
                // buildQuote can return null, in which case the typed text is sent without a
                // quote.
                quotedText = buildQuote(replyTarget.getCaption());
                contextString = replyTarget.getSubject();
                messageId = replyTarget.getMessage();
                replyMode = "reply";
            } else {
                replyMode = "new";
                contextString = null;
                messageId = null;
            }
            Spanned messageSpanned = messageEdit.getSpannedText();
            messageSpanned = RichTextUtils.normalizeSpans(messageSpanned);
            String messageText="";
            if (messageSpanned != null && messageSpanned.length() > 0) {
                messageText = RichTextUtils.toHtml(messageSpanned);
                messageText = messageText.replaceAll("\\s+$", "");
            }
            try {
                if (listener != null) {
                    String finalMessageText="";
                    if(quotedText!=null&&quotedText.length()>0){
                        finalMessageText=quotedText+messageText;
                    }else{
                        finalMessageText=messageText;
                    }
                    audience=resolveAudience(replyTarget);
                    listener.onSendMessageWithFiles(targetId, replyMode, finalMessageText, files,audience,contextString,messageId);
                    messageEdit.setText("");
                    clearReply();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the caller's list and refreshes an open participant list with it.
     */
    public void setMessages(ArrayList<Participant> messages) {
        try {

            this.messages = messages;
            if (messageList != null) {
                messageList.updateItems(messages);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public RecordPanel getRecordPanel(){
        return recordView;
    }

    /**
     * Does nothing unless a reply is active; it then clears the target, the tab labels and the
     * quoted text, and hides the reply bar.
     */
    public void clearReply() {
        if (isReplying()) {
            try {
                replyTarget = null;
                resetTabLabels(tabLayout);
                if (replyText != null) {
                    replyText.setText("");
                }
                if (replyBar != null) {
                    replyBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the emoji helper if needed and returns its emoji view; it returns null on failure.
     */
    public View getEmojiPanel(){
        try {
            if(richTextHelper==null) {
                richTextHelper = new EmoticonHelper(context, this);
            }
            return richTextHelper.createEmojiView(activity,context);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new picker over fileItems each time, with this instance as its action listener;
     * returns null when no picker is produced.
     */
    public View createAttachmentPanel() {
        PickerController picker = new PickerHost(null,ColorIds.pickerBackground,0,0).showPicker(fileItems, context, activity, true, 0);
        if(picker!=null){
            picker.setActionListener(this);
            return picker.getRootView();
        }
        return null;
    }

    /**
     * Mutes through FileUtils for as long as the sheet is up. The dismiss listener unmutes,
     * abandons focus and drops recordView, so getRecordPanel returns null after the sheet closes.
     */
    public void showRecordingSheet(String targetFilePath){
        try {
            // Muted before the sheet is built, so a failure after this line leaves the mute on
            // until a dismiss path clears it.
            FileUtils.setMuted(true);
            recordSheet = new BottomSheetDialog(activity);
            // The record panel gets this instance as its listener, so onRecordingFinished and
            // onDismiss come back here.
            recordView=new RecordPanel(activity,context,this);
            recordView.setOutputDir(targetFilePath);
            View panel = recordView.createView(context);
            recordSheet.setContentView(panel);
            recordSheet.setCanceledOnTouchOutside(false);
            recordSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    recordView=null;
                    if(audioRecorder!=null) {
                        audioRecorder.abandonFocus();
                    }
                    FileUtils.setMuted(false);
                    setRecordingEnabled(true);
                }
            });
            recordSheet.show();
            // The cast and the behavior lookup need the sheet frame id; a null result throws, is
            // caught, and leaves the sheet open in its default state.
            FrameLayout bottomSheet = (FrameLayout) recordSheet.findViewById(BottomSheetIds.designBottomSheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Cls_RichEditText getEditText(){return messageEdit;}

    /**
     * Closes the popups that an earlier root view left open, before createRootView builds a new one.
     */
    public void prepareView() {
        if (rootView != null) {
            hideInputPanels();
            hideAttachmentPopup();
        }
    }

    /**
     * The header of the input panel is the attach bar's label.
     */
    public void setHeaderText(String text) {
        try {
            filterLabel.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A typing or status note shows in the header while it holds; "" clears it.
     */
    public void setTypingStatus(boolean typing, String text) {
        setHeaderText(typing ? text : "");
    }

    /**
     * Shares the header label with setTypingStatus, so whichever is called last decides the text.
     */
    public void setStatusText(boolean shown, String text) {
        setHeaderText(shown ? text : "");
    }

    public void setPlaceholder(String text) {
        try {
            messageEdit.setHint(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting a draft fires the text watcher, which updates the icons and reports typing to the
     * listener.
     */
    public void setDraftText(String text) {
        try {
            messageEdit.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the text, then any active reply.
     */
    public void clearInput() {
        try {
            messageEdit.setText("");
            clearReply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables only the edit box and the send button; the other buttons keep working.
     */
    public void setInputEnabled(boolean enabled) {
        try {
            messageEdit.setEnabled(enabled);
            sendButton.setEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once createRootView has inflated the layout, even if its wiring then failed partway.
     */
    public boolean isReady() {
        return rootView != null;
    }

    /**
     * Inflates the layout, looks up every control, sets the initial hidden and disabled states,
     * and wires the shared listeners. The emoji and attachment panels are then built once for this
     * root. host becomes the parent for the emoji popup, and anchor becomes the view the
     * attachment popup is placed above. Returns null if the inflate throws.
     */
    public View createRootView(View host,View anchor) {
        try {
            parentView = host;
            anchorView = anchor;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.messageBox, null);
            cameraButton = (ImageView) rootView.findViewById(ResourceIds.cameraButton);
            cameraButton.setVisibility(View.GONE);
            attachButton = (ImageView) rootView.findViewById(ResourceIds.attachButton);
            linkButton = (ImageView) rootView.findViewById(ResourceIds.linkButton);
            emojiButton = (ImageView) rootView.findViewById(ResourceIds.emojiButton);
            attachmentsButton = (ImageView) rootView.findViewById(ResourceIds.attachmentsButton);
            sendButton = (ImageView) rootView.findViewById(ResourceIds.sendButton);
            messageEdit = (Cls_RichEditText) rootView.findViewById(ResourceIds.messageEdit);
            // IME_ACTION_DONE on a multi-line box; the back key is routed to onImeBack.
            messageEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            messageEdit.setOnEditTextImeBackListener(this);
            inputRow=(RelativeLayout)rootView.findViewById(ResourceIds.inputRow);
            toolsLayout=(LinearLayout) rootView.findViewById(ResourceIds.toolsLayout);
            boldToggle= (ToggleButton)rootView.findViewById(ResourceIds.boldToggle);
            italicToggle= (ToggleButton)rootView.findViewById(ResourceIds.italicToggle);
            // Starts in the same state as focus loss: the toggles and emoji button are hidden, and
            // the toggles are disabled and dimmed until the box gains focus.
            boldToggle.setVisibility(View.GONE);
            italicToggle.setVisibility(View.GONE);
            emojiButton.setVisibility(View.GONE);
            attachmentsButton.setVisibility(View.GONE);

            boldToggle.setEnabled(false);
            italicToggle.setEnabled(false);
            boldToggle.setAlpha(0.4f);
            italicToggle.setAlpha(0.4f);
            attachBar  = (RelativeLayout)rootView.findViewById(ResourceIds.attachBar);
            filterIcon=(ImageView)rootView.findViewById(ResourceIds.filterIcon);
            filterArrow=(ImageView) rootView.findViewById(ResourceIds.filterArrow);
            filterLabel=(TextView)rootView.findViewById(ResourceIds.filterLabel);
            replyBar  = (RelativeLayout)rootView.findViewById(ResourceIds.replyBar);
            replyCloseButton=(ImageView)rootView.findViewById(ResourceIds.replyCloseButton);
            replyText = (Cls_RichTextView)rootView.findViewById(ResourceIds.replyText);

            replyBar.setVisibility(View.GONE);
            tabLayout=(TabLayout) rootView.findViewById(ResourceIds.tabLayout);
            tabFirst= (TabItem) rootView.findViewById(ResourceIds.tabFirst);
            tabSecond= (TabItem) rootView.findViewById(ResourceIds.tabSecond);

            cameraButton.setOnClickListener(cameraClickListener);
            attachButton.setOnClickListener(attachToggleListener);
            linkButton.setOnClickListener(linkClickListener);
            sendButton.setOnClickListener(sendClickListener);
            emojiButton.setOnClickListener(emojiClickListener);
            attachmentsButton.setOnClickListener(attachmentsClickListener);
            // The attach bar and its three parts all open the participant sheet.
            attachBar.setOnClickListener(sendOptionsListener);
            filterIcon.setOnClickListener(sendOptionsListener);
            filterArrow.setOnClickListener(sendOptionsListener);
            filterLabel.setOnClickListener(sendOptionsListener);
            messageEdit.setOnFocusChangeListener(focusChangeListener);
            messageEdit.addTextChangedListener(textWatcher);
            // Checking a toggle informs the listener; unchecking only resets the toggle's text
            // colour.
            boldToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if(listener != null){
                            listener.onFormatToggled(boldToggle);
                        }
                    }else {
                        boldToggle.setTextColor(ContextCompat.getColor(context, ColorIds.toggleOffText));
                    }
                }
            });
            italicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if(listener != null){
                            listener.onFormatToggled(italicToggle);
                        }
                    }else {
                        italicToggle.setTextColor(ContextCompat.getColor(context, ColorIds.toggleOffText));
                    }
                }
            });
            // The emoji length and pixel size match the 11 and 96 used by the text watcher and
            // applyEmojiSpans.
            messageEdit.setEmojiUnicodeLength(11);
            messageEdit.setEmojiSizeInPx(96);
            messageEdit.setSingleLine(false);
            // Without a positive limit the box has no line cap here; the attachment popup sets one
            // temporarily.
            if(maxInputLines>0) {
                messageEdit.setMaxLines(maxInputLines);
            }
            messageEdit.setMinLines(1);
            messageEdit.setBoldToggleButton(boldToggle);
            messageEdit.setItalicsToggleButton(italicToggle);


            final int orientation = context.getResources().getConfiguration().orientation;
            landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
            setupEditClick();
            emojiPanel = getEmojiPanel();
            attachmentPanel= createAttachmentPanel();
            // Starts with the mic icon when voice is enabled, because the box starts empty;
            // updateSendIcon takes over from the first change.
            sendButton.setImageResource(voiceEnabled ? ResDrawables.micIcon : ResDrawables.sendIcon);
            scheduleLayoutUpdate(0);

        }catch (Exception e) {
            e.printStackTrace();
        }
    return rootView;
    }

    /**
     * Builds a new link sheet each call. LinkDialog reports through onLinkSubmitted and onCancel,
     * outside taps do not close the sheet, and dismissing it clears stickerSheet.
     */
    public void showLinkSheet(){
        try {
            stickerSheet = new BottomSheetDialog(activity);
            View panel = new LinkDialog(activity,context,this).getView();
            stickerSheet.setContentView(panel);
            stickerSheet.setCanceledOnTouchOutside(false);
            stickerSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    stickerSheet = null;
                }
            });
            stickerSheet.show();
            FrameLayout bottomSheet = (FrameLayout) stickerSheet.findViewById(BottomSheetIds.designBottomSheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tells the host whether recording may start; the host decides what the flag affects.
     */
    public void setRecordingEnabled(boolean yesNo) {
        try {
            if (listener != null) {
                listener.onRecordingEnabled(yesNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call this class makes to its host goes through this interface, and the calls are
     * skipped whenever the listener is null.
     */
    public interface MessageBoxListener {
        void onSendMessageWithFiles(String targetId, String replyMode, String messageText,
                            ArrayList<FileItem> files,String audience,String contextString,String messageId);
        void onSendReply(boolean isImage, ArrayList<FileItem> files, FileMessage replyTarget, boolean selected);

        void onSendFiles(boolean isImage,ArrayList<FileItem> files);

        void onPickerItemDeselected(PickerItem updatedMember);
        void onFormatToggled(ToggleButton button);
        void onForwardFiles(ArrayList<FileItem> files);
        void onSendText(ArrayList<String> messages);
        void onTypingStarted();
        void onRecordingEnabled(boolean yesNoAction);
        void onMultipleFilesPicked(Bundle bundle);
        void onEndPrivateCall(Participant target);
        void onRemove(Participant target);
        void onMakeMember(Participant target);
        void onMakeCohost(Participant target);
        void onRestoreState(Bundle savedInstanceState);
        void onInputInteraction();

        void onStartCall(Participant target);
        void onEndCall(Participant target);
        void onMakeHost(Participant target);
        void onPrivateCall(Participant target);
        void onLinkComment(String url);
        void onTypingStopped();
        void onItemMenu(int selectedAction,Participant target);
    }
}
