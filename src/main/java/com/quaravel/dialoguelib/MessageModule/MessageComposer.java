/*
 * Runs a chat message input bar. createInputView inflates the layout, stores its views and wires
 * the buttons and text watcher, so it has to run before the methods that use those views. Typed
 * text, the quote and reply state, the banner and the chat store's selected topic are turned into
 * HTML content and targets and handed to the MessageActions callbacks, which do the sending.
 * Picker and camera results come back through handleActivityResult, where files are checked for
 * size and name length and then sent or passed on in a Bundle. Voice notes need the record-audio
 * permission and then audio focus before a bottom-sheet recorder opens, and recordingPending
 * blocks repeat taps meanwhile.
 */
package com.quaravel.dialoguelib.MessageModule;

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
import android.content.res.Resources;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;
import app.banner.BannerCard;
import app.recorder2.AudioFocusCallback;
import app.recorder2.AudioFocusHelper;
import app.recorder2.RecordPanel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import app.typetoken.TypeToken;
import com.teldelin.richedittextlib.base.Cls_RichEditText;
import com.teldelin.richedittextlib.base.Cls_RichTextView;
import com.teldelin.richedittextlib.base.EmoticonHelper;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.ScreenSizeHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the emoticon helper's callbacks, so key events, cursor moves and triggers from the
 * emoji panel reach the message input. It also implements the rich edit text's IME back listener,
 * so the back key can close the attach menu.
 */
public class MessageComposer implements EmoticonHelper.EditTextCallbacks, Cls_RichEditText.OnImeBackListener {


    /**
     * The composer layout that createInputView inflates and returns; it is null until that call.
     */
    public View rootView;
    /**
     * Replaced by a new PopupWindow each time toggleEmojiPopup opens the panel; its dismiss
     * listener resets emojiPopupShowing and detaches the emoji view.
     */
    public PopupWindow emojiPopup;
    /**
     * Tracks whether the emoji panel is up. toggleEmojiPopup sets it, and every dismissal path
     * clears it so that the next emoji tap opens the panel again instead of closing it.
     */
    boolean emojiPopupShowing;

    private final Context context;
    private final MessageActions callbacks;
    private final Activity activity;

    /**
     * Last known non-blank state of the input. afterTextChanged swaps the send/record icon and
     * toolbar only when this flips, and resetInputCursor sets it false so the next text change
     * checks again.
     */
    private boolean hasText;
    /**
     * Recorder panel of the current voice-note sheet; set to null when the bottom sheet dialog is
     * dismissed.
     */
    public RecordPanel fileSheet;
    /**
     * Dialog that hosts the recorder panel; a new one is made by each showFileSheet call.
     */
    public com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    private ImageView attachButton;
    private CircleImageView emojiButton;
    private ImageView sendButton;
    private ImageView actionButton;
    private Cls_RichEditText messageInput;
    private RelativeLayout replyBar;
    private RelativeLayout quoteBar;
    private ImageView dismissReplyButton;
    private ImageView quoteCloseButton;
    private Cls_RichTextView replyText;
    private TabLayout recipientTabs;
    private TabItem tabFirst;
    private TabItem tabSecond;
    private LinearLayout attachmentContainer;
    private ToggleButton boldButton;
    private ToggleButton italicButton;
    private PopupWindow attachPopup;
    /**
     * View that the attach menu is placed above. It holds the attachmentView argument of
     * createInputView, not the attachmentView field.
     */
    private View anchorView;
    /**
     * Created on demand by applyTextSpan or createFormatPanel. Both share this one instance, which
     * also builds the emoji view and inserts emojis on cursor moves.
     */
    private EmoticonHelper spanFormatter;
    /**
     * Message being replied to through the reply bar. While it is set, file sends go through
     * sendFilesWithReply, and sendMessage sends with type reply and this message's id as topic.
     */
    private MenuNode replyTarget;
    /**
     * Message whose text was loaded into the input as a quote by showReplyPreview. The action
     * button sends it as a reply, and clearReply drops it.
     */
    private MenuNode quotedMessage;
    private LinearLayout formatToolbar;
    /**
     * Banner shown in attachmentContainer. Its default title becomes the value field of outgoing
     * messages while the container is visible and has a child.
     */
    private BannerCard attachmentPreview;
    /**
     * Chat store that supplies the selected topic, topic filters, topic items and message list
     * used to fill in targets and to check ids.
     */
    private final app.chat.feed.ChatManager store;
    /**
     * Root view passed to createInputView; the emoji panel is shown at the bottom of its window.
     */
    private View popupAnchor;
    /**
     * Emoji view from createFormatPanel, used as the content of each emoji popup.
     */
    private View attachmentView;
    /**
     * Set after an 11-character insertion is converted, so that the next longer insertion is
     * skipped once instead of being converted again.
     */
    private boolean ignoreNextEdit;
    /**
     * Last positive keyboard height from onKeyboardHeightChanged, used as the emoji panel height;
     * it stays zero until a height is reported.
     */
    private int emojiPopupHeight;
    /**
     * True while the last reported keyboard height was positive.
     */
    private boolean keyboardOpen;
    private boolean attachPopupShowing;
    /**
     * Configured line limit. Zero or less means no limit: showAttachMenu then caps the input at 8
     * lines while the menu is up, and the menu's dismiss listener sets 5000 again.
     */
    private int inputMaxLines;

    private final boolean audioLocked = false;
    /**
     * Blocks a second recording start. It is set on the record tap and cleared when permission is
     * refused, when focus fails or is delayed, or 800 ms after the recorder sheet opens.
     */
    private boolean recordingPending = false;
    private AudioFocusHelper audioRecorder;
    /**
     * Starts at construction time, so attach-menu taps made within the first second after the
     * composer is created are ignored.
     */
    private long lastActionTime = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between two attach-menu taps that canTriggerAction accepts.
     */
    private final long actionDebounceMillis = 1000;
    /**
     * Orientation flag set in createInputView and handleConfigurationChange; the emoji button
     * stays hidden while it is true.
     */
    private boolean landscape = false;

    /**
     * Stores the collaborators and assigns sDirect to FileUtil.appDirectory, a static that every
     * FileUtil caller shares; the record directory and camera output are built under it.
     */
    public MessageComposer(@NonNull Context context, @NonNull Activity activity,
                           @NonNull MessageActions callbacks,
                           String sDirect,
                           app.chat.feed.ChatManager store) {
        this.context = context;
        this.callbacks = callbacks;
        this.activity = activity;
        this.store = store;
        FileUtil.appDirectory = sDirect;
    }


    /**
     * True only when the recipient tabs exist and position 1 is selected. It is passed as the last
     * argument of sendFilesWithReply, and it decides whether getSharingFlag returns yes.
     */
    private boolean isSecondTabSelected() {
        try {
            if (recipientTabs != null) {
                if (recipientTabs.getSelectedTabPosition() == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Debounces the attach-menu buttons. With the last accepted tap at 10000 ms, a tap at 10600 is
     * rejected because 600 < 1000, and a tap at 11000 is accepted and becomes the new reference.
     */
    private boolean canTriggerAction() {
        long now = System.currentTimeMillis();
        if (now - lastActionTime < actionDebounceMillis) {
            return false;
        }
        // Only accepted taps move the timestamp, so rejected taps do not extend the wait.
        lastActionTime = now;
        return true;
    }

    private boolean hasQuote() {
        return quotedMessage != null;
    }

    private boolean hasReply() {
        return replyTarget != null;
    }


    /**
     * Opening half of animatePopup. It is posted from showPopupAbove after 100 ms, and
     * animatePopup reads the content's laid-out width and height for the reveal radius.
     */
    private void revealPopup() {
        animatePopup(true);
    }


    /**
     * Measures the menu content with no constraints to get its natural height, then places the
     * menu so that its top sits that many pixels above the anchor's top on screen.
     */
    private void showPopupAbove(View popupView) {
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = popupView.getMeasuredHeight();

        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        // For example, an anchor at screen y 1500 with content 400 px tall gives y 1100.
        int y = loc[1] - height;

        attachPopup.showAtLocation(anchorView, Gravity.TOP, 0, y);
        attachPopup.showAsDropDown(anchorView);
        // Only the menu's dismiss listener clears this flag again.
        attachPopupShowing = true;

        // The content was inflated invisible; the delayed reveal makes it visible with the
        // circular animation.
        new android.os.Handler().postDelayed(this::revealPopup, 100);
    }


    /**
     * Pauses audio playback and reports an input interaction before launching the capture screen.
     * Its result comes back with request code 301 or 302, and handleActivityResult passes it to
     * handleCameraResult.
     */
    private void openCamera() {
        try {
            releaseFileViewer();
            if (callbacks != null) {
                callbacks.onInputInteraction();
            }
            new com.lanranex.main.CameraLauncher(context, activity, FileUtil.appDirectory, true, 301, 302).launchCaptureAndVideo("CaptureMode",
                    true, true,
                    true, true,
                    true, true,
                    true, 1,
                    false,
                    false, 0,
                    false,
                    1, 100,
                    3, false,
                    true,
                    true, false,
                    false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the shared audio player instance; called before the camera opens.
     */
    private void releaseFileViewer() {
        com.quaravel.dialoguelogiclib.messageModule.fileViewing.audio.AudioPlayer.getInstance().pausePlayback();
    }


    /**
     * Handles picker results. A single file goes straight to processSingleFile; several files are
     * filtered in place, and the remaining list is passed to onFilesSelected in a Bundle. A null
     * or empty list does nothing.
     */
    private void filterValidFiles(@NonNull Activity context,
                                  ArrayList<FileEntry> fileList) {
        if (fileList != null) {
            try {
                if (fileList.size() == 1) {
                    processSingleFile(context, fileList.get(0), false);
                } else if (fileList.size() > 1) {
                    // Walks from the end, so remove(i) does not shift entries that are still to be
                    // visited.
                    for (int i = fileList.size() - 1; i >= 0; i--) {
                        // Path entries keep their path in name; other entries keep their URI
                        // string in the mimeType field, where handleActivityResult stores it.
                        if (fileList.get(i).getSource() == FileSourceType.filepath) {
                            String path = fileList.get(i).getName();
                            if (path != null) {
                                // Takes the part after the last slash. A path that ends in a slash
                                // gives an empty name and the entry is dropped.
                                String fileName = path.substring(path.lastIndexOf("/") + 1);
                                if (!(fileName.length() > 0 && FileUtil.validateFileSize(FileUtil.getMediaType(path), path, context))) {
                                    fileList.remove(i);
                                    // continue is needed: without it the name-length check would
                                    // test, and might remove, the entry that has just moved into
                                    // index i.
                                    continue;
                                }
                                if (FileUtil.isNameTooLong(fileName)) {
                                    fileList.remove(i);
                                }
                            } else {
                                fileList.remove(i);
                            }
                        } else {
                            // Every entry that is not a path is treated as a URI here, read back
                            // from the mimeType field.
                            Uri uri = Uri.parse(fileList.get(i).getMimeType());
                            String fileName = FileUtil.getDisplayName(context, uri);
                            // Entries with an empty display name or a size that validateSize
                            // rejects are removed.
                            if (!(fileName.length() > 0 && FileUtil.validateSize(context, FileUtil.getUriSize(context, uri)))) {
                                fileList.remove(i);
                                continue;
                            }
                            if (FileUtil.isNameTooLong(fileName)) {
                                fileList.remove(i);
                            }
                        }
                    }
                    // The list may be empty here if every file was filtered out; it is still
                    // passed to the host.
                    if (callbacks != null) {
                        Bundle result = new Bundle();
                        // This key matches the extra that handleActivityResult reads for request
                        // code 573.
                        result.putSerializable("com.quaravel.dialoguelib.MessageModule.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", fileList);
                        callbacks.onFilesSelected(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a voice note. On API 23 and above it needs RECORD_AUDIO: if granted, it creates the
     * record directory and requests audio focus; otherwise it clears recordingPending and asks for
     * the permission with request code 766, which handlePermissionResult answers.
     */
    private void startRecording() {
        try {
            String dir = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    dir = FileUtil.getOrCreateStorageDir(FileUtil.appDirectory, "RecordDir");
                } else {
                    recordingPending = false;
                    // When the system says a rationale should be shown, a dialog explains first
                    // and its OK button sends the permission request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                        new AlertDialog.Builder(context)
                                .setTitle("Permission required")
                                .setMessage("App needs permission to record Audio")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 766);
                                    }
                                }).show();
                    } else {
                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 766);
                    }
                    // Returns without recording; handlePermissionResult starts the recording once
                    // the permission is granted.
                    return;
                }

            } else {
                // Below API 23 the permission is granted at install time, so the directory is
                // created straight away.
                dir = FileUtil.getOrCreateStorageDir(FileUtil.appDirectory, "RecordDir");
            }
            // Requests audio focus; the recorder sheet opens only from the focus-granted callback.
            startAudioRecording(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the bold and italic toggles at full opacity while the message input has focus and
     * dims them to 40% when it loses focus. Gaining focus also reports an input interaction to the
     * host.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean b) {
            try {
                // The cast assumes the listener is attached to an EditText, as createInputView
                // does with the message input.
                EditText editText = (EditText) v;
                if (!b) {
                    if (editText.getId() == ViewIds.messageInput) {
                        boldButton.setEnabled(false);
                        italicButton.setEnabled(false);
                        boldButton.setAlpha(0.4f);
                        italicButton.setAlpha(0.4f);
                    }
                } else {
                    if (editText.getId() == ViewIds.messageInput) {
                        boldButton.setVisibility(View.VISIBLE);
                        italicButton.setVisibility(View.VISIBLE);
                        boldButton.setEnabled(true);
                        italicButton.setEnabled(true);
                        boldButton.setAlpha(1f);
                        italicButton.setAlpha(1f);
                    }
                    if (callbacks != null) {
                        callbacks.onInputInteraction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides both tab views inside the tab strip, child 0 of the TabLayout, and blanks both labels.
     * This is the state clearInput restores when a reply ends.
     */
    private void resetTabs(TabLayout recipientTabs) {
        if (recipientTabs != null) {
            try {
                ((ViewGroup) recipientTabs.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                ((ViewGroup) recipientTabs.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                recipientTabs.getTabAt(0).setText("");
                recipientTabs.getTabAt(1).setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the attach menu if it is up; its dismiss listener then clears attachPopupShowing
     * and restores the line cap.
     */
    private void dismissPopup() {
        try {
            if (attachPopup != null) {
                if (attachPopup.isShowing()) {
                    attachPopup.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the emoji view in a popup as wide as the parent and keyboardHeight tall. The dismiss
     * listener removes the view from its parent, because a view can have only one parent and the
     * same view goes into the next popup.
     */
    private void createEmojiPopup(int keyboardHeight, View mainView) {
        try {
            // The last argument false makes the popup non-focusable, so the message input keeps
            // focus and the keyboard stays attached to it.
            emojiPopup = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
            Drawable drawable = context.getResources().getDrawable(DrawableIds.emojiPopupBackground, context.getTheme());
            emojiPopup.setBackgroundDrawable(drawable);
            // Touches outside do not close it. It closes through toggleEmojiPopup, a tap on the
            // input, onTrigger, the keyboard hiding, or a configuration change.
            emojiPopup.setOutsideTouchable(false);
            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    emojiPopupShowing = false;
                    if ((ViewGroup) mainView.getParent() != null) {
                        ((ViewGroup) mainView.getParent()).removeView(mainView);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles emoji conversion and switches the input between its empty and non-empty states.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                if (attachPopup != null) {
                    if (attachPopup.isShowing()) {
                        attachPopup.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted at start; single-character edits
            // from normal typing need no conversion.
            if (count < 2)
                return;

            // 11 characters is the emoji code length set on the input
            try {
                // An insertion of exactly one code length has its codes replaced (type 0), and the
                // next longer insertion is skipped once.
                if (count == 11) {
                    ignoreNextEdit = true;
                    applyTextSpan(s, start, count, 0);
                } else if (count > 11) {
                    if (ignoreNextEdit) {
                        ignoreNextEdit = false;
                    } else {
                        applyTextSpan(s, start, count, 1);
                    }
                } else if (count > 1) {
                    applyTextSpan(s, start, count, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Non-blank text shows the send icon, the format toolbar, the emoji button outside
                // landscape, and possibly the action button. The hasText check makes this run once
                // per change from blank to non-blank.
                if (s.toString().trim().length() > 0) {
                    if (!hasText) {
                        hasText = true;
                        sendButton.setImageResource(DrawableIds.send);
                        formatToolbar.setVisibility(View.VISIBLE);
                        emojiButton.setVisibility((!landscape ? View.VISIBLE : View.GONE));
                        updateActionButtonVisibility(true);
                    }
                } else {
                    if (s.toString().trim().length() == 0) {
                        if (hasText) {
                            hasText = false;
                            // Blank input turns the send button back into the record button.
                            // sendClickListener uses the same trimmed-blank test to choose between
                            // sending and recording.
                            sendButton.setImageResource(DrawableIds.record);
                            formatToolbar.setVisibility(View.GONE);
                            actionButton.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Returns yes only for a reply target whose type is not Personal while the second recipient
     * tab is selected. A null target or a Personal target gives no.
     */
    private String getSharingFlag(MenuNode replyMenuItem) {
        if (replyMenuItem != null) {
            try {
                if ("Personal".equals(replyMenuItem.getType())) {
                    return "no";
                }
                if (isSecondTabSelected()) {
                    return "yes";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "no";
    }

    /**
     * Character limit for quote and reply previews by screen size: 80 for small, normal or an
     * unmatched size, 130 for large, 160 for extra large.
     */
    private int getMaxPreviewLength() {
        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();
        if (screenSizeHelper.isSmallScreen(context) || screenSizeHelper.isNormalScreen(context)) {
            return 80;
        } else if (screenSizeHelper.isLargeScreen(context)) {
            return 130;
        } else if (screenSizeHelper.isXLargeScreen(context)) {
            return 160;
        } else {
            return 80;
        }
    }

    /**
     * Returns the subtitle of the first topic item whose title equals the given id. It returns the
     * empty string when nothing matches, when the id or store is null, or when a lookup throws.
     */
    private String findDisplayName(String sSelectedId) {
        try {
            if (store != null) {
                if (store.getTopicItems() != null) {
                    if (sSelectedId != null) {
                        for (int i = 0; i < store.getTopicItems().size(); i++) {
                            if (store.getTopicItems().get(i).getTitle() != null) {
                                if (store.getTopicItems().get(i).getTitle().contentEquals(sSelectedId)) {
                                    return store.getTopicItems().get(i).getSubtitle();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Child 0 of the TabLayout is its tab strip, whose children are the tab views. Personal hides
     * the first tab and selects the second. Group, Conversation and Everyone show the first tab,
     * label it with status, placeholder or the type, and select it. The second tab is always shown
     * with the sender's name (code), unknown types included.
     */
    private void updateTabs(TabLayout recipients, MenuNode replyMenuItem) {
        if (recipients != null) {
            try {
                // A null reply item or type throws here, and the catch leaves the tabs as they
                // were.
                switch (replyMenuItem.getType()) {
                    case "Personal":
                        ((ViewGroup) recipients.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                        recipients.getTabAt(1).select();
                        break;
                    case "Group":
                        ((ViewGroup) recipients.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
                        recipients.getTabAt(0).setText(replyMenuItem.getStatus());
                        recipients.getTabAt(0).select();
                        break;
                    case "Conversation":
                        ((ViewGroup) recipients.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
                        recipients.getTabAt(0).setText(replyMenuItem.getPlaceholder());
                        recipients.getTabAt(0).select();
                        break;
                    case "Everyone":
                        ((ViewGroup) recipients.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
                        recipients.getTabAt(0).setText(replyMenuItem.getType());
                        recipients.getTabAt(0).select();
                        break;
                }
                ((ViewGroup) recipients.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                recipients.getTabAt(1).setText(replyMenuItem.getCode());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the quote header that is put in front of a reply. Line breaks become spaces, bold and
     * italic tags are stripped, and the text goes through Spanned and back to HTML with trailing
     * whitespace removed. It returns null if any step throws.
     */
    private String buildQuotePreview(String selectedTitle) {
        String quoteHtml;
        quoteHtml = null;
        try {
            String plainTitle = selectedTitle.replace("\n", " ").replace("\r", " ");
            // Removes opening and closing b and i tags such as <b> and </i>, so the quote carries
            // no bold or italic formatting.
            plainTitle = plainTitle.replaceAll("<\\/?[bi]>", "");
            Spanned spanned = FileUtil.htmlToSpanned(plainTitle);
            quoteHtml = FileUtil.spannedToHtml(spanned);
            quoteHtml = quoteHtml.replaceAll("\\s+$", "");
            // With a limit of 80, a 100-character result keeps its first 79 characters plus ...; a
            // 50-character one stays whole. Either way a dashed separator line is added between
            // carriage returns.
            quoteHtml = quoteHtml.trim().length() > getMaxPreviewLength() ? (quoteHtml.substring(0, getMaxPreviewLength() - 1) + "..." + "\r" + "-------------------" + "\r") : (quoteHtml + "\r" + "-------------------" + "\r");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return quoteHtml;
    }

    /**
     * A tap on the input closes the emoji panel and reports an input interaction.
     */
    private void attachEditClickListener() {
        try {
            if (messageInput != null) {
                messageInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (emojiPopup != null) {
                                if (emojiPopup.isShowing()) {
                                    emojiPopup.dismiss();
                                    emojiPopupShowing = false;
                                }
                            }
                            if (callbacks != null) {
                                callbacks.onInputInteraction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The emoji button opens or closes the emoji panel.
     */
    View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleEmojiPopup();
        }
    };

    /**
     * Returns the chat store's selected topic, or null when there is no store or no selection. Its
     * title and subtitle become selectedId and selectedValue in outgoing messages.
     */
    private com.quaravel.dialoguelogiclib.lib.DialogueItem getCurrentTarget() {
        try {
            if (store != null) {
                if (store.getSelectedTopic() != null) {
                    return store.getSelectedTopic();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the topic filter whose id equals the store's selected conversation id. It returns
     * null for a missing or empty id, a missing filter list, or no match.
     */
    private com.quaravel.dialoguelogiclib.lib.ChoiceItem findCurrentChannel() {
        com.quaravel.dialoguelogiclib.lib.ChoiceItem channelItem = null;
        try {
            if (store != null) {
                String sSelectedId = store.getSelectedConversationId();
                if (sSelectedId != null) {
                    if (sSelectedId.length() > 0) {
                        if (store.getTopicFilters() != null) {
                            for (int i = 0; i < store.getTopicFilters().size(); i++) {
                                if (sSelectedId.contentEquals(store.getTopicFilters().get(i).getId())) {
                                    channelItem = store.getTopicFilters().get(i);
                                    return channelItem;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelItem;
    }

    /**
     * The attach button toggles. A tap while the menu is up dismisses it at once without
     * animation; otherwise a freshly built menu opens.
     */
    View.OnClickListener attachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (attachPopup != null && attachPopup.isShowing()) {
                attachPopup.dismiss();
            } else {
                if (callbacks != null) {
                    callbacks.onInputInteraction();
                }
                showAttachMenu(v);
            }
        }
    };

    /**
     * Returns the banner's default title only while the banner exists and its container is visible
     * and has a child; otherwise it returns the empty string. hideAttachmentPreview resets all
     * three of these together.
     */
    private String getAttachmentValue() {
        String value = "";
        if (attachmentPreview != null) {
            if (attachmentPreview.getDefaultTitle() != null) {
                if (attachmentContainer != null) {
                    if (attachmentContainer.getVisibility() == View.VISIBLE) {
                        if (attachmentContainer.getChildCount() > 0) {
                            value = attachmentPreview.getDefaultTitle();
                            return value;
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Closes the attach menu and builds it again one second later on the main looper.
     * handleConfigurationChange calls it when the menu was up.
     */
    private void reshowPopupDelayed() {
        try {
            dismissPopup();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAttachMenu(attachButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new menu on each call, wires the image, video, file and camera buttons, and shows
     * it. The parameter shadows the field, and showPopupAbove uses the field, so the menu is
     * placed against the createInputView anchor, not against the view passed here.
     */
    private void showAttachMenu(View anchorView) {
        try {
            int delayMs = 0;
            // With no configured line limit, the input is capped at 8 lines while the menu is up,
            // and the menu waits 100 ms before showing instead of 0.
            if (inputMaxLines <= 0) {
                delayMs = 1;
                messageInput.setMaxLines(8);
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(LayoutIds.attachMenu, null, false);

            // Starts invisible; revealPopup makes it visible with the circular reveal.
            v.setVisibility(View.INVISIBLE);

            ImageView btnImages = v.findViewById(ViewIds.pickImages);
            ImageView btnVideos = v.findViewById(ViewIds.pickVideos);
            ImageView btnFiles = v.findViewById(ViewIds.pickFiles);

            btnImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounced by canTriggerAction; onTrigger closes the emoji panel before the
                    // picker opens.
                    if (canTriggerAction()) {
                        try {
                            onTrigger();
                            // Gallery pick from the shared images collection with multiple
                            // selection allowed; the result arrives with request code 303.
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            activity.startActivityForResult(i, 303);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            btnVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canTriggerAction()) {
                        try {
                            onTrigger();
                            // Same flow for videos; it shares request code 303 with images, so
                            // both results are handled the same way.
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            i.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            activity.startActivityForResult(i, 303);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            btnFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canTriggerAction()) {
                        try {
                            onTrigger();
                            // The document picker returns content URIs under request code 304,
                            // which goes through the same ClipData handling as 303.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            activity.startActivityForResult(intent, 304);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The camera option row is made visible in every menu.
            RelativeLayout mainLayout = v.findViewById(ViewIds.cameraOptionLayout);
            mainLayout.setVisibility(View.VISIBLE);

            ImageView btnLivePhoto = v.findViewById(ViewIds.cameraButton);
            if (btnLivePhoto != null) {
                btnLivePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canTriggerAction()) {
                            // Closes the emoji panel, then opens the capture screen.
                            onTrigger();
                            openCamera();
                        }
                    }
                });
            }
            // The last argument false keeps the menu non-focusable, so input focus stays with the
            // message input.
            attachPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);

            // With outside touches enabled, the interceptor below receives ACTION_OUTSIDE events.
            attachPopup.setOutsideTouchable(true);
            attachPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    attachPopupShowing = false;
                    if (messageInput != null) {
                        if (inputMaxLines <= 0) {
                            // Sets the 5000-line cap again, the same value setInputMaxLines uses
                            // for a non-positive limit, replacing the temporary 8-line cap.
                            messageInput.setMaxLines(5000);
                        }
                    }
                }
            });

            attachPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An outside touch plays the closing reveal, which dismisses the menu when it
                    // ends; returning true consumes the touch.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        animatePopup(false);
                        return true;
                    }
                    return false;
                }
            });
            // Shows after 100 ms when the 8-line cap was just applied; otherwise it is posted with
            // no delay.
            new Handler().postDelayed(() -> {
                showPopupAbove(v);
            }, delayMs != 0 ? 100 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the input is focused and its cursor is visible. When the panel is closed it
     * builds a new popup around the emoji view at the last keyboard height and shows it at the
     * bottom of the root view's window; when it is open it dismisses it.
     */
    private void toggleEmojiPopup() {
        try {
            if (messageInput.isCursorVisible()) {
                if (messageInput.isFocused()) {
                    if (!emojiPopupShowing) {
                        // A new popup replaces the field each time the panel opens.
                        createEmojiPopup(emojiPopupHeight, attachmentView);

                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // In portrait, a hidden keyboard is forced open before the panel
                            // appears.
                            if (!keyboardOpen) {
                                messageInput.requestFocus();
                                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                        // A newly made popup is not showing, so this branch shows it at the last
                        // reported keyboard height.
                        if (!emojiPopup.isShowing()) {
                            emojiPopup.setHeight(emojiPopupHeight);
                            emojiPopup.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of the store's messages for an exact id match. It returns false when there is no
     * store or no list, and also when a comparison throws, for example on a null id.
     */
    public boolean containsMessageId(String sMessageId) {
        try {
            if (store != null) {
                if (store.getMessages() != null) {
                    for (int i = 0; i < store.getMessages().size(); i++) {
                        if (store.getMessages().get(i).getId().contentEquals(sMessageId)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Click handler of the action button. It does nothing when both the selected topic's title and
     * the current channel id are none. Otherwise, with text in the input, it sends a quoted reply
     * if the quoted message is still in the store, and otherwise asks the host to send.
     */
    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String channelId = "";
                com.quaravel.dialoguelogiclib.lib.ChoiceItem channelItem = findCurrentChannel();
                if (channelItem != null) {
                    channelId = channelItem.getId();
                }
                if (getCurrentTarget() != null) {
                    if (getCurrentTarget().getTitle().contentEquals("none")) {
                        if (channelId != null) {
                            if (channelId.contentEquals("none")) {
                                return;
                            }
                        }
                    }
                }
                if (messageInput != null) {
                    if (messageInput.getText() != null) {
                        if (callbacks != null) {
                            callbacks.onInputInteraction();
                        }
                        // Unlike the send button, any length counts here, whitespace included.
                        if (messageInput.getText().length() > 0) {
                            if (callbacks != null) {
                                // A quote whose message is no longer in the store's list falls
                                // back to a plain send request.
                                if (hasQuote() && containsMessageId(quotedMessage.getId())) {
                                    sendReply(quotedMessage);
                                } else {
                                    callbacks.onSendRequested();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The send button doubles as the record button. Non-blank text is sent with no files, through
     * sendFilesWithReply when a reply target is set. Blank text starts a voice note unless one is
     * already pending.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (messageInput != null) {
                if (messageInput.getText() != null) {
                    if (callbacks != null) {
                        callbacks.onInputInteraction();
                    }
                    if (messageInput.getText().toString().trim().length() > 0) {
                        if (callbacks != null) {
                            if(hasReply()) {
                                callbacks.sendFilesWithReply(false, null, replyTarget, isSecondTabSelected());
                            }else{
                                callbacks.sendFileMessage(false, null, false);
                            }
                        }
                    } else {
                        // recordingPending stays set until permission handling or audio focus
                        // resolves, so repeat taps in between are ignored.
                        if (!recordingPending) {
                            recordingPending = true;
                            startRecording();
                        }
                    }
                }
            }
        }
    };

    /**
     * Grants this app read and write access to the URI and takes a persistable grant, so access
     * lasts across device restarts. The exception thrown for a URI that offers no persistable
     * grant is caught and printed.
     */
    private void persistUriPermission(@NonNull Activity context, Uri uri) {
        try {
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the input as the text of a reply to the quoted message. The spanned text becomes HTML
     * with trailing whitespace removed; afterwards the input and the quote are cleared.
     */
    private void sendReply(MenuNode selectedTargetList) {
        try {
            if ((callbacks != null)) {
                String content;
                Spanned spannedMessage = null;
                content = "";
                spannedMessage = messageInput.getSpannedText();
                if ((spannedMessage != null) && (spannedMessage.length() > 0)) {
                    content = FileUtil.spannedToHtml(spannedMessage);
                    content = content.replaceAll("\\s+$", "");
                }
                // Overwrites the subtitle of the passed message with the banner value, or with the
                // empty string when no banner is shown.
                selectedTargetList.setSubtitle(getAttachmentValue());
                callbacks.replyWithText(selectedTargetList, content);
                messageInput.setText("");
                clearReply(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file path and mode from the camera result: capture means a photo and sets
     * isCapture, video means a video, and any other mode passes an empty type to the size check. A
     * file that passes the check is sent alone, through sendFilesWithReply when a reply target is
     * set.
     */
    private void handleCameraResult(Activity activity, @Nullable Intent data) {
        if (data != null) {
            try {
                String sFilePath = data.getStringExtra("strFilePath");
                String sCaptureMode = data.getStringExtra("strMode");
                String fileType = "";
                boolean isCapture = false;
                if (sCaptureMode != null) {
                    if (sCaptureMode.length() > 0) {
                        if (sCaptureMode.contentEquals("capture")) {
                            isCapture = true;
                            fileType = "photo";
                        } else if (sCaptureMode.contentEquals("video")) {
                            isCapture = false;
                            fileType = "video";
                        }
                        if (sFilePath != null) {
                            if (sFilePath.length() > 0) {
                                if (FileUtil.validateFileSize(fileType, sFilePath, activity)) {
                                    ArrayList<FileEntry> list = new ArrayList<FileEntry>();
                                    FileEntry selectedFile = new FileEntry();
                                    selectedFile.setSource(FileSourceType.filepath);
                                    selectedFile.setName(sFilePath);
                                    list.add(selectedFile);
                                    if (callbacks != null) {
                                        if(hasReply()) {
                                            callbacks.sendFilesWithReply(isCapture, list, replyTarget, isSecondTabSelected());
                                        }else{
                                            callbacks.sendFileMessage(isCapture, list, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 2 applies emoji spans to the editable over start to start + count. Type 0 replaces
     * emoji codes in s over that range using code length 11 and size 96 px, the same values
     * createInputView sets on the input. Type 1 does both; other types do nothing.
     */
    private void applyTextSpan(CharSequence s, int start, int count, int type) {
        try {
            if (spanFormatter == null) {
                spanFormatter = new EmoticonHelper(context, this);
            }
            if (type == 2) {
                spanFormatter.applyEmojiSpans(this.context,messageInput.getText(), (int) messageInput.getTextSize(), start, start + count);
            } else {
                if (type == 0) {
                    spanFormatter.replaceEmojiCodes(s, start, start + count, 11, 96);
                } else {
                    if (type == 1) {
                        spanFormatter.applyEmojiSpans(this.context,messageInput.getText(), (int) messageInput.getTextSize(), start, start + count);
                        spanFormatter.replaceEmojiCodes(s, start, start + count, 11, 96);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the action button only when called for the editor, with no reply set, and with the
     * dialog manager's selected topic title not none. Both target and channel being none always
     * hides it, as does a call for a non-editor state or while a reply is set.
     */
    private void updateActionButtonVisibility(boolean isEditor) {
        try {
            String channelId = "";
            com.quaravel.dialoguelogiclib.lib.ChoiceItem channelItem = findCurrentChannel();
            if (channelItem != null) {
                channelId = channelItem.getId();
            }
            if (getCurrentTarget() != null) {
                if (getCurrentTarget().getTitle().contentEquals("none")) {
                    if (channelId != null) {
                        if (channelId.contentEquals("none")) {
                            if (actionButton == null) {
                                return;
                            } else {
                                actionButton.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                }
            }
            if (isEditor && !hasReply()) {
                // Reads the selected topic from the DialogManager singleton, not from the store
                // field used in getCurrentTarget.
                if (app.chat.feed.DialogManager.getInstance().dialog.getSelectedTopic().getTitle() != null) {
                    if (!app.chat.feed.DialogManager.getInstance().dialog.getSelectedTopic().getTitle().contentEquals("none")) {
                        if (actionButton != null) {
                            actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (actionButton != null) {
                    actionButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks one picked file and sends it. A path entry needs a size accepted for its media type.
     * A URI entry gets a persisted grant, a size filled in when missing, its display name stored
     * as path, and a size check. Entries from any other source are ignored.
     */
    private void processSingleFile(@NonNull Activity activity, FileEntry selectedFile, boolean isMultiple) {
        if (selectedFile != null) {
            try {
                String fileCategory = null;
                if (selectedFile.getSource() == FileSourceType.filepath) {
                    String path = selectedFile.getName();
                    if (!FileUtil.validateFileSize(FileUtil.getMediaType(path), path, activity)) {
                        return;
                    }
                    String extension = FileUtil.getFileExtension(path);
                    fileCategory = FileUtil.getFileCategory(extension);
                } else {
                    if (selectedFile.getSource() != FileSourceType.fileUri) {
                        return;
                    }
                    Uri uri = Uri.parse(selectedFile.getMimeType());
                    persistUriPermission(activity, uri);
                    String displayName = FileUtil.getDisplayName(activity, uri);
                    // A size of zero or less counts as unknown, so it is read from the URI.
                    if (selectedFile.getSize() <= 0) {
                        selectedFile.setSize(FileUtil.getUriSize(activity, uri));
                    }
                    if (displayName != null) {
                        if (displayName.length() > 0) {
                            selectedFile.setPath(displayName);
                        }
                    }

                    if (!FileUtil.validateSize(activity, selectedFile.getSize())) {
                        return;
                    }
                    // The category comes from the extension of the display name that was just
                    // stored as path.
                    fileCategory = FileUtil.getFileCategory(FileUtil.getFileExtension(selectedFile.getPath()));
                }
                sendSingleFile(fileCategory, selectedFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the file in a one-element list and sends it with true as the first argument, through
     * sendFilesWithReply when a reply target is set.
     */
    private void sendSingleFile(String fileCategory, FileEntry selectedFile) {
        try {
            ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
            fileList.add(selectedFile);
            if (callbacks != null) {
                if(hasReply()) {
                    callbacks.sendFilesWithReply(true, fileList, replyTarget, isSecondTabSelected());
                }else{
                    callbacks.sendFileMessage(true, fileList, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes results by request code: 573 carries an already chosen file list, 301 and 302 are
     * camera results, 303 and 304 come from the pickers, and 305 carries a text, one file and
     * optional recipients. Each handled code dismisses the attach menu at the end unless its
     * branch returns early.
     */
    public void handleActivityResult(AppCompatActivity activity, int requestCode, int resultCode, @Nullable Intent data) {
        try {
            if (requestCode == 573) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // Uses the same Bundle key that filterValidFiles and
                            // processFileSelection use when they pass a list to the host.
                            ArrayList<FileEntry> fileList = (ArrayList<FileEntry>) data.getSerializableExtra("com.quaravel.dialoguelib.MessageModule.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST");
                            if ((fileList != null) && (fileList.size() > 0)) {
                                if (callbacks != null) {
                                    if(hasReply()) {
                                        callbacks.sendFilesWithReply(false, fileList, replyTarget, isSecondTabSelected());
                                    }else{
                                        callbacks.sendFileMessage(false, fileList, false);
                                    }
                                }
                            }
                        }
                    }
                    dismissPopup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ((requestCode == 301) || (requestCode == 302)) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        handleCameraResult(activity, data);
                    }
                    dismissPopup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // These codes act on any result that has data, reading either the multi-select
                // ClipData or the single data URI.
                if ((requestCode == 303) || (requestCode == 304)) {
                    try {
                        if (data != null) {
                            ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                            if (data.getClipData() != null) {
                                ClipData clip = data.getClipData();
                                for (int i = 0; i < clip.getItemCount(); i++) {
                                    FileEntry selectedFile = new FileEntry();
                                    selectedFile.setSource(FileSourceType.fileUri);
                                    // Each URI is stored as a string in the mimeType field, where
                                    // the later checks read it back.
                                    selectedFile.setMimeType(String.valueOf(clip.getItemAt(i).getUri()));
                                    fileList.add(selectedFile);
                                }
                            } else if (data.getData() != null) {
                                FileEntry selectedFile = new FileEntry();
                                selectedFile.setSource(FileSourceType.fileUri);
                                selectedFile.setMimeType(String.valueOf(data.getData()));
                                fileList.add(selectedFile);
                            }
                            // One URI goes to processSingleFile; several are filtered and handed
                            // to the host in a Bundle.
                            filterValidFiles(activity, fileList);
                        }
                        dismissPopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 305) {
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                String textMessage = data.getStringExtra("om.quaravel.dialoguelib.MessageModule.EXTRA_TEXT_MESSAGE");
                                if (textMessage != null) {
                                    // Returned text replaces the input, so sendMessage below sends
                                    // it with the file.
                                    messageInput.setText(textMessage);
                                }

                                FileEntry selectedFile = (FileEntry) data.getSerializableExtra("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA");
                                String selectedPersonGroupsJson = data.getStringExtra("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_PERSONGRP_ARRAY");
                                ArrayList<ListItem> selectedPersonGroups = null;

                                // Recipients arrive as JSON and are parsed with Gson into a list
                                // of ListItem.
                                if (selectedPersonGroupsJson != null) {
                                    Gson gson = new Gson();
                                    java.lang.reflect.Type type = new TypeToken<List<ListItem>>() {
                                    }.getType();
                                    selectedPersonGroups = gson.fromJson(selectedPersonGroupsJson, type);
                                }
                                // The channel flag is used only when no recipients came back; the
                                // recipient path always sends with isChannel false.
                                boolean bChannelFlag = data.getBooleanExtra("everyoneAvailable", false);
                                if (selectedFile != null) {
                                    // Without recipients, the file is sent to the current
                                    // conversation through sendMessage.
                                    if (selectedPersonGroups == null) {
                                        if (selectedFile.getSource() == FileSourceType.filepath) {
                                            if (selectedFile.getName().length() > 0) {
                                                // Path files are size-checked as photo whatever
                                                // their actual type.
                                                if (FileUtil.validateFileSize("photo", selectedFile.getName(), activity)) {
                                                    ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                                                    fileList.add(selectedFile);
                                                    sendMessage(false, fileList, null, bChannelFlag);
                                                }
                                            }
                                        } else if (selectedFile.getSource() == FileSourceType.fileUri) {
                                            Uri uri = Uri.parse(selectedFile.getMimeType());
                                            persistUriPermission(activity, uri);
                                            if (FileUtil.getDisplayName(activity, uri).length() > 0) {
                                                if (FileUtil.validateSize(activity, FileUtil.getUriSize(activity, uri))) {
                                                    ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                                                    fileList.add(selectedFile);
                                                    sendMessage(false, fileList, null, bChannelFlag);
                                                }
                                            }
                                        }
                                    } else {
                                        if (selectedFile != null) {
                                            // Every returned recipient is marked disabled before
                                            // sending.
                                            int iCount = selectedPersonGroups.size();
                                            for (int i = 0; i < iCount; i++) {
                                                selectedPersonGroups.get(i).setEnabled(false);
                                            }
                                            // A single Community recipient gets the file through
                                            // sendToCommunity and the method returns without
                                            // dismissing the menu. A single Personal or Group
                                            // recipient is opened first, and then the normal send
                                            // below runs.
                                            if (iCount == 1) {
                                                ListItem selectedTargetList = selectedPersonGroups.get(0);
                                                if (selectedTargetList.getKind().contentEquals("Community")) {
                                                    if (callbacks != null) {
                                                        ArrayList<FileEntry> selectedFiles = new ArrayList<FileEntry>();
                                                        selectedFiles.add(selectedFile);
                                                        callbacks.sendToCommunity(selectedTargetList.getName(), true, selectedFiles, true);
                                                    }
                                                    return;
                                                } else {
                                                    if ((selectedTargetList.getKind().contentEquals("Personal")) || (selectedTargetList.getKind().contentEquals("Group"))) {
                                                        if (callbacks != null) {
                                                            callbacks.openPersonal(selectedTargetList.getName());
                                                        }
                                                    }
                                                }
                                            }
                                            // Files for the chosen recipients go through
                                            // sendMessage with the parsed list, after the same
                                            // checks as the path without recipients.
                                            if (selectedFile.getSource() == FileSourceType.filepath) {
                                                if (selectedFile.getName().length() > 0) {
                                                    if (FileUtil.validateFileSize("photo", selectedFile.getName(), activity)) {
                                                        ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                                                        fileList.add(selectedFile);
                                                        sendMessage(false, fileList, selectedPersonGroups, false);
                                                    }
                                                }
                                            } else if (selectedFile.getSource() == FileSourceType.fileUri) {
                                                Uri uri = Uri.parse(selectedFile.getMimeType());
                                                persistUriPermission(activity, uri);
                                                if (FileUtil.getDisplayName(activity, uri).length() > 0) {
                                                    if (FileUtil.validateSize(activity, FileUtil.getUriSize(activity, uri))) {
                                                        ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                                                        fileList.add(selectedFile);
                                                        sendMessage(false, fileList, selectedPersonGroups, false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        dismissPopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host reports the keyboard height here. A positive height is kept for the emoji panel;
     * zero or less counts as keyboard closed and dismisses the panel. For example, 850 then 0
     * leaves the stored height at 850 with keyboardOpen false.
     */
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (height > 0) {
            emojiPopupHeight = height;
        }
        keyboardOpen = height > 0 ? true : false;
        if (!keyboardOpen) {
            if (emojiPopup != null) {
                emojiPopup.dismiss();
            }
        }
    }

    /**
     * Request code 766 answers the record-audio request sent by startRecording. An exception in
     * any branch is shown as a toast.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            if (requestCode == 776) {
                if (grantResults.length > 0) {
                } else {
                }
            } else if (requestCode == 756) {
                try {

                    if (grantResults.length > 0) {

                        int resultUpdate = grantResults[0];
                        if (resultUpdate == PackageManager.PERMISSION_GRANTED) {
                        } else {
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage() + "onRequestPermission", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 766) {
                try {

                    // An empty result array, as when the request is interrupted, counts as denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        String recordDir = FileUtil.getOrCreateStorageDir(FileUtil.appDirectory, "RecordDir");
                        startAudioRecording(recordDir);
                    } else {
                        recordingPending = false;
                        Toast.makeText(context, "Audio permission needed for Recording", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage() + "onRequestPermission", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage() + "onRequestPermission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the plain input text, not HTML, to the host; the last argument is the opposite of
     * isOnStop.
     */
    public void saveDraft(Bundle savedInstanceState, boolean isOnStop) {
        try {
            if (callbacks != null) {
                callbacks.saveMessageDraft(savedInstanceState, messageInput.getText().toString(), !isOnStop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the input to its own text, which fires the text watcher, then moves the cursor to the
     * end. hasText is cleared first, so the watcher shows the non-empty controls again if text
     * remains.
     */
    public void resetInputCursor() {
        try {
            hasText = false;
            if (getMessageInput() != null) {
                getMessageInput().setText(getMessageInput().getText());
                getMessageInput().setSelection(getMessageInput().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message to one person built from the receiver name and key with kind Personal. The
     * sharing flag is no because getSharingFlag gets null, and the topic's display name is looked
     * up in the store.
     */
    public void sendDirectMessage(String sReceiver, String sGender, String sMessage, String sTopic) {
        try {
            ListItem item = null;
            ArrayList<ListItem> selectedPersons = new ArrayList<ListItem>();
            item = new ListItem();
            item.setName(sReceiver);
            item.setKey(sGender);
            item.setKind("Personal");
            selectedPersons.add(item);
            if (callbacks != null) {
                callbacks.sendMessage(false, null, "none", "new", selectedPersons, false, sMessage, "", null, getSharingFlag(null), sTopic, findDisplayName(sTopic));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getAttachButton() {
        return this.attachButton;
    }

    /**
     * Sends an attachment-type message. Input text is used only when there is neither a quote nor
     * a reply. Afterwards the input, reply, quote and banner are cleared, and nothing is sent
     * without a target item.
     */
    public void sendAttachment(ArrayList<ListItem> selectedTargetList, boolean isChannel, MenuNode selectedTargetItem) {
        try {
            String selectedId = null;
            String selectedValue = null;
            if (getCurrentTarget() != null) {
                selectedId = getCurrentTarget().getTitle();
                selectedValue = getCurrentTarget().getSubtitle();
            }
            String content = "";
            Spanned spannedMessage = messageInput.getSpannedText();
            if (!hasQuote() && !hasReply()) {
                if ((spannedMessage != null) && (spannedMessage.length() > 0)) {
                    content = FileUtil.spannedToHtml(spannedMessage);
                    content = content.replaceAll("\\s+$", "");
                }
            }
            if ((callbacks != null) && (selectedTargetItem != null)) {
                // If the target's name is Yes and the text is blank, the content comes from the
                // target's url: for example, Photo gives "Photo Attached", while an empty url or
                // Others gives "File Attached".
                if ((selectedTargetItem.getName() != null) && (selectedTargetItem.getName().contentEquals("Yes")) && (content.trim().length() <= 0)) {
                    content = selectedTargetItem.getUrl();
                    if ((content != null) && (content.length() > 0)) {
                        if (!content.contentEquals("Others")) {
                            content += " Attached";
                        } else {
                            content = "File Attached";
                        }
                    } else {
                        content = "File Attached";
                    }
                }
                // getAttachmentValue is read as an argument here, before hideAttachmentPreview
                // below clears the banner.
                callbacks.sendAttachmentMessage(selectedTargetItem, "usefile", selectedTargetList,
                        isChannel, content, getAttachmentValue(),
                        null, "no", selectedId, selectedValue);
                messageInput.setText("");
                clearInput();
                clearReply(true);
                hideAttachmentPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new focus manager and replaces the old reference. The recorder sheet opens
     * once focus is granted. A failed or delayed request only clears the pending flag and asks the
     * user to retry.
     */
    public void startAudioRecording(String recordDir) {
        audioRecorder = new AudioFocusHelper(context, new AudioFocusCallback() {
            @Override
            public void onFocusFailed() {
                recordingPending = false;
                Toast.makeText(context, "Please retry recording audio", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFocusGranted() {
                showFileSheet(recordDir);
                // recordingPending stays set for 800 ms after the sheet opens, so a second record
                // tap within that time is ignored.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordingPending = false;
                    }
                }, 800);
            }

            @Override
            public void onFocusDelayed() {
                recordingPending = false;
                Toast.makeText(context, "Please retry recording audio", Toast.LENGTH_SHORT).show();
            }
        });
        // The outcome arrives through one of the three callbacks above.
        audioRecorder.requestFocus();
    }

    /**
     * Resends with type resend, the target's title as content, and the current topic's title and
     * subtitle. Unlike the other send paths, it leaves the input, reply and banner in place.
     */
    public void resendMessage(ArrayList<ListItem> selectedTargetList, boolean isChannel, MenuNode selectedTargetItem) {
        try {
            String selectedId = null;
            String selectedValue = null;
            if (getCurrentTarget() != null) {
                selectedId = getCurrentTarget().getTitle();
                selectedValue = getCurrentTarget().getSubtitle();
            }
            if ((callbacks != null) && (selectedTargetItem != null)) {
                callbacks.sendResend(selectedTargetItem, "resend",
                        selectedTargetList, isChannel, selectedTargetItem.getTitle(), getAttachmentValue(),
                        null, "no", selectedId, selectedValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Main send path. It starts as a new message with topic none and the selected topic's title
     * and subtitle as id and value. A reply target changes the type to reply, the topic to the
     * target's id, and the id and value to its value and text, and it adds buildQuotePreview's
     * header.
     */
    public void sendMessage(boolean isDirect, ArrayList<FileEntry> fileList, ArrayList<ListItem> selectedTargetList, boolean isChannel) {
        try {
            String content;
            String type = "new";
            String topic = "none";
            String extra = null;
            String selectedId = null;
            String selectedValue = null;
            if (getCurrentTarget() != null) {
                selectedId = getCurrentTarget().getTitle();
                selectedValue = getCurrentTarget().getSubtitle();
            }
            if (replyTarget != null) {
                type = "reply";
                topic = replyTarget.getId();
                extra = buildQuotePreview(replyTarget.getTitle());
                selectedId = replyTarget.getValue();
                selectedValue = replyTarget.getText();
            }
            Spanned spannedMessage;
            content = "";
            spannedMessage = messageInput.getSpannedText();

            if ((spannedMessage != null) && (spannedMessage.length() > 0)) {
                content = FileUtil.spannedToHtml(spannedMessage);
                content = content.replaceAll("\\s+$", "");
            }
            try {
                if (callbacks != null) {
                    if ((extra != null) && (extra.trim().length() > 0)) {
                        // The header goes in front of the content; for example, a header
                        // "Hi\r-------------------\r" and content "ok" give
                        // "Hi\r-------------------\rok".
                        content = extra + content;
                    }
                    // quotedMessage may be null and is passed as the selected item.
                    // getAttachmentValue and getSharingFlag are evaluated before the clearing
                    // calls below.
                    callbacks.sendMessage(isDirect, quotedMessage,
                            topic, type,
                            selectedTargetList, isChannel,
                            content, getAttachmentValue(),
                            fileList, getSharingFlag(replyTarget),
                            selectedId, selectedValue);
                    // Emptying the input fires the watcher, which turns the button back to record
                    // and hides the toolbar if text was present.
                    messageInput.setText("");
                    // clearInput also runs resetInputCursor; clearReply(true) empties the input
                    // again only when a quote was set.
                    clearInput();
                    clearReply(true);
                    hideAttachmentPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends files with the current input as text, always as a new message with no recipient list;
     * the sharing flag is still taken from the reply target.
     */
    public void sendFiles(ArrayList<FileEntry> fileList) {
        try {
            String selectedId = null;
            String selectedValue = null;
            if (getCurrentTarget() != null) {
                selectedId = getCurrentTarget().getTitle();
                selectedValue = getCurrentTarget().getSubtitle();
            }
            String content = "";
            Spanned spannedMessage = null;
            spannedMessage = messageInput.getSpannedText();
            if ((spannedMessage != null) && (spannedMessage.length() > 0)) {
                content = FileUtil.spannedToHtml(spannedMessage);
                content = content.replaceAll("\\s+$", "");
            }
            try {
                if (callbacks != null) {
                    callbacks.sendMessage(false, null,
                            "none", "new",
                            null, false, content,
                            getAttachmentValue(), fileList,
                            getSharingFlag(replyTarget),
                            selectedId, selectedValue);
                    messageInput.setText("");
                    clearInput();
                    clearReply(true);
                    hideAttachmentPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the message's file only if it is still reachable: a path must point to an existing
     * file, and a URI must be openable. A message with no file is forwarded with a null list, and
     * a file that fails the checks is not forwarded.
     */
    public void forwardFile(MenuNode selectedTargetList) {
        try {
            if (callbacks != null) {
                if (selectedTargetList.getEntry() != null) {
                    if (selectedTargetList.getEntry().getSource() == FileSourceType.filepath) {
                        if (selectedTargetList.getEntry().getName() != null) {
                            if (selectedTargetList.getEntry().getName().length() > 0) {
                                if (FileUtil.fileExists(selectedTargetList.getEntry().getName())) {
                                    ArrayList<FileEntry> files = new ArrayList<FileEntry>();
                                    files.add(selectedTargetList.getEntry());
                                    callbacks.forwardFileMessage(files, true, selectedTargetList);
                                }
                            }
                        }
                    } else {
                        if (selectedTargetList.getEntry().getSource() == FileSourceType.fileUri) {
                            if (selectedTargetList.getEntry().getMimeType() != null) {
                                if (selectedTargetList.getEntry().getMimeType().length() > 0) {
                                    if (FileUtil.canOpenUri(context, selectedTargetList.getEntry().getMimeType())) {
                                        ArrayList<FileEntry> files = new ArrayList<FileEntry>();
                                        files.add(selectedTargetList.getEntry());
                                        callbacks.forwardFileMessage(files, true, selectedTargetList);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    callbacks.forwardFileMessage(null, true, selectedTargetList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSelfId() {
        return this.store != null ? this.store.getDateFormat() : "";
    }

    /**
     * Sends the chosen item's title, followed by CRLF and its subtitle when the subtitle is not
     * blank, to the given recipients under the given topic. For example, title Meeting with
     * subtitle Room 4 gives "Meeting\r\nRoom 4". A null topic or item throws into the catch.
     */
    public void sendToTarget(ArrayList<FileEntry> fileList, ArrayList<ListItem> selectedTargetList, boolean isChannel, MenuNode selectedTargetItem, com.quaravel.dialoguelogiclib.lib.DialogueItem selectedTopic) {
        try {
            String selectedId = selectedTopic.getTitle();
            String selectedValue = selectedTopic.getSubtitle();
            String content = selectedTargetItem.getTitle();
            String extra = selectedTargetItem.getSubtitle();
            if ((extra != null) && (extra.trim().length() > 0)) {
                content = content.concat("\r\n" + extra);
            }
            if (callbacks != null) {
                callbacks.sendMessage(false, null, "none", "new",
                        selectedTargetList, isChannel, content, getAttachmentValue(),
                        fileList, "no", selectedId, selectedValue);
                messageInput.setText("");
                clearInput();
                clearReply(true);
                hideAttachmentPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the emoji view from the shared helper, or null if creating it throws;
     * createInputView keeps it as the content for emoji popups.
     */
    public View createFormatPanel() {
        try {
            if (spanFormatter == null) {
                spanFormatter = new EmoticonHelper(context, this);
            }
            return spanFormatter.createEmojiView(activity, context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the quote state (quotedMessage), not replyTarget, which clearInput handles. It
     * empties the input when isClear, hides the quote bar and the banner, and does nothing when no
     * quote is set.
     */
    public void clearReply(boolean isClear) {
        try {
            if (hasQuote()) {
                quotedMessage = null;
                if (messageInput != null && isClear) {
                    messageInput.setText("");
                }
                if (quoteBar != null) {
                    quoteBar.setVisibility(View.GONE);
                }
                hideAttachmentPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Cls_RichEditText getMessageInput() {
        return messageInput;
    }

    /**
     * Starts a quote: stores the message, shows the quote bar, and loads the message's HTML title
     * into the input with the cursor at the end. The close button clears the quote together with
     * the input text.
     */
    public void showReplyPreview(MenuNode replyMenuItem) {
        try {
            quotedMessage = replyMenuItem;
            quoteBar.setVisibility(View.VISIBLE);
            quoteCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearReply(true);
                }
            });
            String title = replyMenuItem.getTitle();
            String selectedValue = replyMenuItem.getSubtitle();
            Spanned spanned = FileUtil.htmlToSpanned(title);
            spanned = (Spanned) FileUtil.trimTrailingWhitespace(spanned);
            messageInput.setText(spanned);
            messageInput.setSelection(messageInput.getText().length());
            if ((selectedValue != null) && (selectedValue.trim().length() > 0)) {
                // A non-blank subtitle is shown as a banner; false means the banner never fills
                // the input from its title.
                showSuggestions(selectedValue, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void forwardKeyEvent(KeyEvent event) {
        messageInput.dispatchKeyEvent(event);
    }

    /**
     * Inflates the composer, stores its views, wires the listeners, and applies the emoji and line
     * settings. It returns the root view, or null if inflating throws; the other UI methods depend
     * on the fields set here.
     */
    public View createInputView(@NonNull View rootView, @NonNull View attachmentView, int messageInputMaxLine) {
        try {
            // The rootView argument anchors the emoji panel; the attachmentView argument becomes
            // anchorView, which the attach menu is placed above.
            this.popupAnchor = rootView;
            this.inputMaxLines = messageInputMaxLine;
            this.anchorView = attachmentView;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rootView = inflater.inflate(LayoutIds.messageComposer, null);
            this.attachButton = this.rootView.findViewById(ViewIds.attachButton);
            this.emojiButton = this.rootView.findViewById(ViewIds.emojiButton);
            this.sendButton = this.rootView.findViewById(ViewIds.sendButton);
            this.actionButton = this.rootView.findViewById(ViewIds.actionButton);
            this.messageInput = this.rootView.findViewById(ViewIds.messageInput);
            this.messageInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.messageInput.setOnEditTextImeBackListener(this);
            this.formatToolbar = this.rootView.findViewById(ViewIds.formatToolbar);
            this.formatToolbar.setVisibility(View.GONE);
            this.attachmentContainer = this.rootView.findViewById(ViewIds.attachmentContainer);
            this.boldButton = this.rootView.findViewById(ViewIds.boldButton);
            // Removing the state list animator stops the toggles' pressed-state elevation
            // animation.
            this.boldButton.setStateListAnimator(null);
            this.italicButton = this.rootView.findViewById(ViewIds.italicButton);
            this.italicButton.setStateListAnimator(null);
            // Formatting stays disabled and dimmed until focusListener sees the input gain focus.
            this.boldButton.setEnabled(false);
            this.italicButton.setEnabled(false);
            this.boldButton.setAlpha(0.4f);
            this.italicButton.setAlpha(0.4f);
            this.replyBar = this.rootView.findViewById(ViewIds.replyBar);
            this.dismissReplyButton = this.rootView.findViewById(ViewIds.dismissReplyButton);
            this.replyText = this.rootView.findViewById(ViewIds.replyText);
            this.replyBar.setVisibility(View.GONE);
            this.recipientTabs = this.rootView.findViewById(ViewIds.recipientTabs);
            this.tabFirst = this.rootView.findViewById(ViewIds.tabFirst);
            this.tabSecond = this.rootView.findViewById(ViewIds.tabSecond);
            this.quoteBar = this.rootView.findViewById(ViewIds.quoteBar);
            this.quoteCloseButton = this.rootView.findViewById(ViewIds.quoteCloseButton);
            this.attachButton.setOnClickListener(attachClickListener);
            this.sendButton.setOnClickListener(sendClickListener);
            this.actionButton.setOnClickListener(recordClickListener);
            this.emojiButton.setOnClickListener(emojiClickListener);
            this.messageInput.setOnFocusChangeListener(focusListener);
            this.messageInput.addTextChangedListener(textWatcher);
            this.boldButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking hands the button to the host; unchecking only resets its text
                    // colour.
                    if (isChecked) {
                        if (callbacks != null) {
                            callbacks.onFormatButtonChecked(boldButton);
                        }
                    } else {
                        boldButton.setTextColor(ContextCompat.getColor(context, app.resources3.ColorIds.formatButtonText));
                    }
                }
            });
            this.italicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (callbacks != null) {
                            callbacks.onFormatButtonChecked(italicButton);
                        }
                    } else {
                        italicButton.setTextColor(ContextCompat.getColor(context, app.resources3.ColorIds.formatButtonText));
                    }
                }
            });
            // These values match the code length and pixel size that the text watcher and
            // applyTextSpan use.
            this.messageInput.setEmojiUnicodeLength(11);
            this.messageInput.setEmojiSizeInPx(96);
            this.messageInput.setSingleLine(false);
            if (this.inputMaxLines > 0) {
                this.messageInput.setMaxLines(inputMaxLines);
            }
            this.messageInput.setMinLines(1);
            this.messageInput.setBoldToggleButton(boldButton);
            this.messageInput.setItalicsToggleButton(italicButton);
            // Reads the starting orientation, which afterTextChanged uses to decide whether to
            // show the emoji button.
            landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
            attachEditClickListener();
            // Built last, after the input is set up, and kept as the content of later emoji
            // popups.
            this.attachmentView = createFormatPanel();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.rootView;
    }

    /**
     * When a reply is set, it hides the action button, drops replyTarget, resets the tabs, and
     * empties and hides the reply bar; it then always sets the input text again.
     * updateActionButtonVisibility runs before replyTarget is cleared.
     */
    public void clearInput() {
        try {
            if (hasReply()) {
                updateActionButtonVisibility(false);
                replyTarget = null;
                if (recipientTabs != null) {
                    resetTabs(recipientTabs);
                }
                if (replyText != null) {
                    replyText.setText("");
                }
                if (replyBar != null) {
                    replyBar.setVisibility(View.GONE);
                }
            }
            resetInputCursor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrigger() {
        try {
            if (emojiPopup != null) {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                    emojiPopupShowing = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the reply target and shows its header: the action button is hidden, the tabs are set by
     * type, and the title is flattened to one line. With a limit of 80, a 100-character title
     * becomes its first 79 characters plus ...; a shorter one gets the subtitle on a new line, cut
     * in the same way if the total is too long.
     */
    public void showReplyHeader(MenuNode replyMenuItem) {
        try {
            actionButton.setVisibility(View.GONE);
            replyTarget = replyMenuItem;
            replyBar.setVisibility(View.VISIBLE);
            updateTabs(recipientTabs, replyMenuItem);
            String content = replyMenuItem.getTitle().replace("\n", " ").replace("\r", " ");
            int maxChars = getMaxPreviewLength();
            if (content.trim().length() > maxChars) {
                content = content.substring(0, maxChars - 1) + "...";
            } else {
                if ((replyMenuItem.getSubtitle() != null) && (replyMenuItem.getSubtitle().length() > 0)) {
                    content = content + "\n" + replyMenuItem.getSubtitle();
                    if (content.trim().length() > maxChars) {
                        content = content + "\n" + replyMenuItem.getSubtitle();
                        content = content.substring(0, maxChars - 1) + "...";
                    }
                }
            }
            Spanned spanned = FileUtil.htmlToSpanned(content);
            spanned = (Spanned) FileUtil.trimTrailingWhitespace(spanned);
            replyText.setText(spanned);
            dismissReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the reply header clears the reply but keeps the typed text.
                    clearInput();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCursorMoved(int position) {
        try {
            if (messageInput.isCursorVisible() && (messageInput.isFocused())) {
                if (spanFormatter != null) {
                    spanFormatter.insertEmoji(messageInput, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the container is visible: it removes the banner view and drops the banner, so
     * getAttachmentValue returns empty from then on.
     */
    public void hideAttachmentPreview() {
        try {
            if (attachmentContainer.getVisibility() == View.VISIBLE) {
                attachmentContainer.setVisibility(View.GONE);
                attachmentContainer.removeAllViews();
                attachmentPreview = null;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a message's HTML title into the input with trailing whitespace trimmed and the cursor
     * at the end.
     */
    public void setDraftText(MenuNode item) {
        try {
            Spanned spanned = FileUtil.htmlToSpanned(item.getTitle());
            spanned = (Spanned) FileUtil.trimTrailingWhitespace(spanned);
            messageInput.setText(spanned);
            messageInput.setSelection(messageInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches from a reply to a quote: any reply target and the banner are cleared first, then
     * the quote preview is shown.
     */
    public void startReply(MenuNode message) {
        if (hasReply()) {
            clearInput();
        }
        hideAttachmentPreview();
        showReplyPreview(message);
    }

    /**
     * Asks the host to open message options with isReply true and isSelect false.
     */
    public void notifyMessageTapped(MenuNode msg) {
        if (callbacks != null) {
            callbacks.openMessageOptions(true, false, null, msg, false);
        }
    }

    /**
     * Opens a bottom sheet whose recorder panel writes to recordDir. A finished recording is sent
     * as one path file, through sendFilesWithReply when a reply target is set. Closing the panel
     * dismisses the sheet and gives up audio focus, and dismissing the sheet sets fileSheet to
     * null.
     */
    public void showFileSheet(String recordDir) {
        try {
            bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
            fileSheet = new RecordPanel(activity, context, new RecordPanel.PanelListener() {
                @Override
                public void onRecordingFinished(String path) {
                    try {
                        ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                        FileEntry selectedFile = new FileEntry();
                        selectedFile.setSource(FileSourceType.filepath);
                        selectedFile.setName(path);
                        fileList.add(selectedFile);
                        if (callbacks != null) {
                            if (hasReply()) {
                                callbacks.sendFilesWithReply(false, fileList, replyTarget, isSecondTabSelected());
                            } else {
                                callbacks.sendFileMessage(false, fileList, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDismiss() {
                    try {
                        if (bottomSheetDialog != null) {
                            if (bottomSheetDialog.isShowing()) {
                                bottomSheetDialog.dismiss();
                            }
                        }
                        if (audioRecorder != null) {
                            audioRecorder.abandonFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            fileSheet.setOutputDir(recordDir);
            View contentView = fileSheet.createView(context);
            bottomSheetDialog.setContentView(contentView);
            // A touch outside the sheet does not dismiss it.
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fileSheet = null;
                }
            });
            bottomSheetDialog.show();
            // The sheet's container is looked up after show(); its background is made transparent
            // and the sheet is fully expanded.
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public counterpart of filterValidFiles. One file goes to processSingleFile; several are
     * filtered from the end, and URI files also get a persisted grant and a size from
     * getUriSizeOrDefault, with no name checks. In every case that does not throw, the caller's
     * list is emptied before returning.
     */
    public void processFileSelection(@NonNull AppCompatActivity activity, ArrayList<FileEntry> fileList, boolean isMultiple) {
        try {
            if (fileList.size() == 1) {
                processSingleFile(activity, fileList.get(0), isMultiple);
            } else if (fileList.size() > 1) {
                for (int i = fileList.size() - 1; i >= 0; i--) {
                    if (fileList.get(i).getSource() == FileSourceType.filepath) {
                        String path = fileList.get(i).getName();
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        if (!(fileName.length() > 0 && FileUtil.validateFileSize(FileUtil.getMediaType(path), path, activity))) {
                            fileList.remove(i);
                            continue;
                        }
                        if (FileUtil.isNameTooLong(fileName)) {
                            fileList.remove(i);
                        }
                    } else {
                        if (fileList.get(i).getSource() == FileSourceType.fileUri) {
                            Uri uri = Uri.parse(fileList.get(i).getMimeType());
                            persistUriPermission(activity, uri);
                            // A URI file whose size validateSize rejects is removed; the other URI
                            // entries stay in the list.
                            if (!FileUtil.validateSize(activity, FileUtil.getUriSizeOrDefault(activity, uri, isMultiple))) {
                                fileList.remove(i);
                                continue;
                            }
                        }
                    }
                }
                if (callbacks != null) {
                    Bundle result = new Bundle();
                    result.putSerializable("com.quaravel.dialoguelib.MessageModule.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", fileList);
                    callbacks.onFilesSelected(result);
                }
            }
            fileList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key from the input closes an open attach menu with its animation.
     */
    @Override
    public void onImeBack(Cls_RichEditText ctl, String event) {
        if (isPopupShowing()) {
            animatePopup(false);
        }
    }

    /**
     * Updates the landscape flag, hides the emoji button in landscape while the toolbar is up,
     * closes the emoji panel, and builds an open attach menu again one second later.
     */
    public void handleConfigurationChange(@NonNull Configuration newConfig) {
        try {
            landscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
            if (formatToolbar.getVisibility() == View.VISIBLE) {
                emojiButton.setVisibility((landscape ? View.GONE : View.VISIBLE));
            }
            if (emojiPopup != null) {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
            if (isPopupShowing()) {
                reshowPopupDelayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Circular reveal of the attach menu. Its centre is horizontally on the attach button and at
     * the content's bottom edge, and its radius is the content's diagonal: 1080 by 600 gives 1235.
     * Hiding shrinks to zero over the same 800 ms, then makes the content invisible and dismisses
     * the menu.
     */
    public void animatePopup(boolean revealIn) {
        try {
            if (attachPopup != null) {
                View contentView = attachPopup.getContentView();
                int width = contentView.getWidth();
                int height = contentView.getHeight();
                int radius = (int) Math.hypot(width, height);
                int cx;
                int cy;
                Animator anim;
                int[] location = new int[2];
                getAttachButton().getLocationOnScreen(location);
                cx = location[0] + getAttachButton().getWidth() / 2;
                // cy is the content height, so the circle grows from, and shrinks back to, the
                // bottom edge.
                cy = height;
                if (revealIn) {
                    anim = ViewAnimationUtils.createCircularReveal(
                            contentView, cx, cy, 0f, radius
                    );
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    anim = ViewAnimationUtils.createCircularReveal(
                            contentView, cx, cy, radius, 0f
                    );

                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            contentView.setVisibility(View.INVISIBLE);
                            dismissPopup();
                        }
                    });
                }

                anim.setDuration(800);
                anim.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive value caps the input at that many lines. Zero or less sets the 5000-line cap and
     * also makes showAttachMenu apply its temporary 8-line cap.
     */
    public void setInputMaxLines(int inputMaxLines) {
        try {
            this.inputMaxLines = inputMaxLines;

            if (messageInput != null) {
                if (inputMaxLines > 0) {
                    messageInput.setMaxLines(inputMaxLines);
                } else {
                    messageInput.setMaxLines(5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns typing, sending and attaching on or off together.
     */
    public void setInputEnabled(boolean enabled) {
        try {
            messageInput.setEnabled(enabled);
            sendButton.setEnabled(enabled);
            attachButton.setEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches from a quote to a reply: the quote is cleared without emptying the input, the
     * banner is hidden, and the reply header is shown.
     */
    public void setReplyTarget(MenuNode replyMenuItem) {
        if (hasQuote()) {
            clearReply(false);
        }
        hideAttachmentPreview();
        showReplyHeader(replyMenuItem);
    }

    /**
     * Sends the input as a direct message to one person, or with no recipient list when null, then
     * closes the emoji panel.
     */
    public void sendToPerson(ListItem selectedTargetList) {
        try {
            if (selectedTargetList != null) {
                ArrayList<ListItem> selectedPersons = new ArrayList<ListItem>();
                selectedPersons.add(selectedTargetList);
                sendMessage(true, null, selectedPersons, false);
            } else {
                sendMessage(true, null, null, false);
            }
            onTrigger();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendToTarget.
     */
    public void sendWithTarget(ArrayList<FileEntry> fileList, ArrayList<ListItem> selectedTargetList, boolean isChannel, MenuNode selectedTargetItem, com.quaravel.dialoguelogiclib.lib.DialogueItem selectedTopic) {
        sendToTarget(fileList, selectedTargetList, isChannel, selectedTargetItem, selectedTopic);
    }

    public void notifyMessageSelected(MenuNode msg) {
        if (callbacks != null) {
            callbacks.openMessageOptions(false, true, null, msg, false);
        }
    }

    /**
     * Chooses the send path: resend wins over attachment, and both need a target item; otherwise
     * it falls back to sendMessage with the files.
     */
    public void dispatchSend(ArrayList<FileEntry> fileList, ArrayList<ListItem> selectedTargetList, boolean isChannel, boolean isResend, boolean isAttachment, MenuNode selectedTargetItem) {
        try {

            if (isResend && selectedTargetItem != null) {
                resendMessage(selectedTargetList, isChannel, selectedTargetItem);
            } else if (isAttachment && selectedTargetItem != null) {
                sendAttachment(selectedTargetList, isChannel, selectedTargetItem);
            } else {
                sendMessage(false, fileList, selectedTargetList, isChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendFiles, with its own catch.
     */
    public void sendFilesOnly(ArrayList<FileEntry> fileList) {
        try {
            sendFiles(fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a banner for the title and makes it the only child of the attachment container; its
     * close click hides it again. With isDefaultSet, the banner's title callback fills the input
     * only when the input is blank.
     */
    public void showSuggestions(String title, boolean isDefaultSet) {
        try {
            attachmentPreview = new BannerCard(activity, title, new BannerCard.BannerListener() {
                @Override
                public void onTitle(String selectedTitle) {
                    if (isDefaultSet) {
                        if (messageInput != null) {
                            if (messageInput.getText().toString().trim().length() == 0) {
                                messageInput.setText(selectedTitle);
                            }
                        }
                    }
                }

                @Override
                public void onClick() {
                    hideAttachmentPreview();
                }
            });
            View createdView = attachmentPreview.createView();
            if (createdView != null) {
                attachmentContainer.setVisibility(View.VISIBLE);
                attachmentContainer.removeAllViews();
                attachmentContainer.addView(createdView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDraftFromMessage(MenuNode item) {
        setDraftText(item);
    }

    /**
     * Hides the soft keyboard using the input's window token.
     */
    public void hideKeyboard() {
        FileUtil.hideKeyboardFromWindow(context, messageInput.getWindowToken());
    }

    /**
     * True only while the attach menu exists and is showing.
     */
    public boolean isPopupShowing() {
        try {
            return attachPopup != null && attachPopup.isShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Host callbacks. The composer builds the content, targets and flags, and these callbacks do
     * the sending, navigation and draft saving.
     */
    public interface MessageActions {

        void openMessageOptions(boolean isReply, boolean isSelect, ArrayList<FileEntry> fileList, MenuNode selectedTargetList, boolean isDraft);

        void onFilesSelected(Bundle data);

        void onInputInteraction();

        void onSendRequested();

        /**
         * saveDraft passes the opposite of its own isOnStop in this isOnStop parameter.
         */
        void saveMessageDraft(Bundle outState, String text, boolean isOnStop);

        void onFormatButtonChecked(ToggleButton button);

        void openPersonal(String userName);

        void sendToCommunity(String sTitle, boolean isChannel, ArrayList<FileEntry> fileList, boolean isCapture);

        void replyWithText(MenuNode selectedTargetItem, String sValue);

        void forwardFileMessage(ArrayList<FileEntry> fileList, boolean isDraft, MenuNode selectedTargetItem);

        void sendResend(MenuNode selectedTargetItem, String type, ArrayList<ListItem> selectedTargetList, boolean isChannel, String content, String value, ArrayList<FileEntry> fileList, String flag, String selectedId, String selectedValue);

        void sendAttachmentMessage(MenuNode selectedTargetItem, String type, ArrayList<ListItem> selectedTargetList, boolean isChannel, String content, String value, ArrayList<FileEntry> fileList, String flag, String selectedId, String selectedValue);

        void sendFileMessage(boolean isDraft, ArrayList<FileEntry> fileList, boolean isCapture);

        void sendMessage(boolean isDirect, MenuNode selectedTargetItem, String extra, String type, ArrayList<ListItem> selectedTargetList, boolean isChannel, String content, String value, ArrayList<FileEntry> fileList, String flag, String selectedId, String selectedValue);

        /**
         * The last argument is whether the second recipient tab is selected.
         */
        void sendFilesWithReply(boolean isDraft, ArrayList<FileEntry> fileList, MenuNode selectedTargetItem, boolean b);
    }
}
