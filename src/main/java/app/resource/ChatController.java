package app.resource;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.quaravel.jivemsglib.MessageModule.MessageBoxView;
import com.quaravel.jivemsglib.MessageModule.participants.Participant;
import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.quaravel.dialoguelib.webview.ClsWebViewFullscreenActivity;

import app.chat.adapter.MessageListController;
import app.chat.resource.emoji.EmojiPanel;
import app.download2.DownloadManager;
import app.picker.PickerItem;

import java.util.ArrayList;

/**
 * Connects the message box view, the message list controller, the download manager and the emoji
 * panel, and relays their callbacks to one optional Listener. Every listener call is skipped when
 * no listener is set. Most methods catch and print exceptions instead of passing them on, so a
 * failure leaves state as it was when the exception occurred.
 */
public class ChatController implements MessageBoxView.MessageBoxListener, MessageListController.MessageListListener, DownloadManager.DownloadListener, EmojiPanel.Listener {

    /**
     * Callbacks to the hosting screen. The listener is set through setListener and may be absent.
     */
    public interface Listener {
        void onEmojiSelected(PickerItem item);
        void onAttachmentsChanged(ArrayList<FileItem> files);
        void onSuggestionsChanged(ArrayList<String> suggestions);
        void onPanelShown();
        void updateMenuState(boolean enabled, boolean showDelete, boolean showReply, boolean showSelect, boolean showForward, boolean showSave, boolean showUse);
        void onPanelClosed();
        void onBackPressed();
        boolean isPanelOpen();
        void setInputEnabled(boolean enabled);
        void setHasItems(boolean hasItems);
        void onScrollToggle(boolean toggled);
        void onTypingChanged(boolean typing);
        void onSaveState(Bundle outState);
        void onMessageAction(FileMessage item);
        void onReactionAdded(Participant item);
        void onMessageDeleted(Participant item);
        void onMessagePinned(Participant item);
        void onMessageForwarded(Participant item);
        void onRestoreState(Bundle extras);
        void onFocusLost();
        void onMessageRead(Participant item);
        void onMessageRetry(Participant item);
        void onStickerSelected(Participant item);
        void onMessageEdited(Participant item);
        void onTextChanged(String text);
        void onInputCleared();
        void onItemAction(int position, Participant item);
    }
    private MessageBoxView messageModule;
    private AppCompatActivity activity;
    private Context context;
    private DownloadManager attachmentHandler;
    private ArrayList<FileMessage> messages;
    private String senderName;
    private String sessionToken;
    private MessageListController messageAdapter;
    private EmojiPanel emojiPanel;
    private Listener listener;
    private FileMessage selectedMessage;
    private int pageSize;
    private boolean showDividers = true;
    boolean showHeader;
    private boolean allowSelection = false;
    String sessionKey = "";
    boolean allowAttachments = true;

    boolean showEmojiPanel = true;
    boolean showStickers = false;
    boolean showTimestamps = true;
    boolean autoDownload = false;
    String title = "";

    ArrayList<PickerItem> emojiItems = new ArrayList<PickerItem>();

    /**
     * Stores the flags used later, when the message module, list and emoji panel are created. Only
     * the download manager is built here, with this controller as its listener. The given message
     * list is kept by reference, not copied.
     */
    public ChatController(
            Context mContext,
            AppCompatActivity mActivity,
            String normalizedSelf,
            String ownerUserId,
            String pathPrimary,
            String pathSecondary,
            String fileKey,
            int maxConcurrent,
            ArrayList<String> downloadWhitelist,
            ArrayList<FileMessage> messageList,
            String downloadBaseUrl,
            boolean encryptionEnabled,
            String encryptionKey,
            boolean attachmentsEnabled,
            boolean showHeader,
            boolean showTimestamps,
            String title,
            int pageSize,
            boolean showSelection,
            boolean showDividers,

            boolean showEmojiPanel,
            boolean showStickers,
            boolean autoDownload,
            ArrayList<PickerItem> emojiItems) {
        this.context = mContext;
        this.activity = mActivity;
        this.messages = messageList;
        this.senderName = normalizedSelf;
        this.sessionToken = ownerUserId;

        this.sessionKey = fileKey;
        // This writes a static field shared by every instance. getSessionKey reads it back, so
        // when two controllers exist, the one constructed last decides the key that both hand to
        // their message module.
        FileUtils.lastFileName = fileKey;
        this.attachmentHandler =
                new DownloadManager(mContext, pathPrimary, pathSecondary, maxConcurrent, fileKey, this,
                        downloadWhitelist,
                        downloadBaseUrl,
                        encryptionEnabled,
                        encryptionKey);
        this.allowAttachments = attachmentsEnabled;

        this.showHeader = showHeader;
        this.showTimestamps = showTimestamps;
        this.title = title;

        this.pageSize = pageSize;
        this.allowSelection = showSelection;
        this.showDividers = showDividers;

        this.showEmojiPanel = showEmojiPanel;
        this.showStickers = showStickers;
        this.autoDownload = autoDownload;

        this.emojiItems = emojiItems;
    }

    /**
     * Allows access to the activity reference.
     * @return The current AppCompatActivity instance.
     */
    private AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * Allows access to the context reference.
     * @return The current context.
     */
    private Context getContext() {
        return context;
    }

    /**
     * Allows access to the attachment handler.
     * @return The DownloadManager instance handling file operations.
     */
    public DownloadManager getAttachmentHandler() {
        return attachmentHandler;
    }

    /**
     * Returns the adapter's messages, or the stored list when there is no adapter yet.
     * @return  The current file message list.
     */
    public ArrayList<FileMessage> getMessages() {
        // Once initMessageList has run, the adapter's list is returned instead of the stored one.
        // The two can differ after updateMessages or setMessages.
        ArrayList<FileMessage> msgs = messages;
        if (messageAdapter != null) {
            msgs = messageAdapter.getMessages();
        }
        return msgs;
    }

    /**
     * Allows access to the stored file message list.
     * @return  The stored file message list.
     */
    public ArrayList<FileMessage> getMessageList() {
        return messages;
    }

    /**
     * Allows access to the session key.
     * @return The session key held by FileUtils.
     */
    private String getSessionKey() {
        return FileUtils.lastFileName;
    }

    /**
     * Gets the currently selected file message.
     * @return The selected FileMessage.
     */
    public FileMessage getSelectedMessage2() {
        return selectedMessage;
    }

    /**
     * Allows access to the message adapter for controlling message display.
     * @return The MessageListController instance.
     */
    public MessageListController getMessageAdapter() {
        return messageAdapter;
    }

    /**
     * Allows access to the message module.
     * @return The MessageBoxView instance.
     */
    public MessageBoxView getMessageModule() {
        return messageModule;
    }

    /**
     * Replaces the adapter's messages and refreshes it.
     * @param messageList The new file message list.
     * @param forceRefresh  Whether to force refresh the view.
     */
    public void updateMessages(ArrayList<FileMessage> messageList, boolean forceRefresh) {
        // Only IndexOutOfBoundsException is caught here; any other exception from the adapter
        // reaches the caller. Nothing happens until initMessageList has created the adapter.
        try {
            if (messageAdapter != null) {
                messageAdapter.replaceMessages(messageList);
                messageAdapter.refreshList(forceRefresh);
            }
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies provided message/flag lists to the adapter and starts downloads of
     * attached files that are not downloaded yet when auto download is off.
     * @param messages - The list of processed messages.
     * @param usernames - The list of matching flags.
     */
    public void applyRecipientFlags(ArrayList<FileMessage> messages, ArrayList<Boolean> usernames) {
        try {
            if(messageAdapter!=null)
                messageAdapter.insertSelected(messages, usernames);

            // With autoDownload off, this class starts downloads itself. A message qualifies only
            // when its attachment flag is exactly "Yes" and isEncrypted(), which a completed
            // download sets, is false. Force is false, so the list is not refreshed once per
            // message.
            if (!autoDownload) {
                for (int i = 0; i < messages.size(); i++) {
                    FileMessage message = messages.get(i);
                    String downloaded = message.getStatus();
                    boolean encrypted = message.isEncrypted();
                    if (downloaded != null && downloaded.equals("Yes")) {
                        if (!encrypted) {
                            downloadIfNeeded(message, false);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the selected message. Resets the playback state of the previously
     * selected message when a different message is selected.
     * @param message The selected FileMessage to update.
     */
    public void handleSelectedMessage(FileMessage message) {
        try {
            // The previous selection's playback state goes from -1 back to 0 only when a different
            // message, compared by id, is selected. Reselecting the same id keeps it. Passing null
            // skips the reset and clears the selection. A null id on the new message makes equals
            // throw, and the catch then leaves the selection unchanged.
            if (selectedMessage != null && message != null && !message.getMessage().equals(selectedMessage.getMessage())) {
                if (selectedMessage.getTypeCode() == -1) {
                    selectedMessage.setTypeCode(0);
                }
            }
            setSelectedMessage(message);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the latest "emotune" message if its playback state is -1 and updates the adapter's message list.
     * @param messages  The list of updated file messages.
     */
    public void handleMessageList(ArrayList<FileMessage> messages) {
        try {
            // The scan starts at the newest end and stops at the first "emotune" it finds, whether
            // or not that one gets selected. An older emotune with state -1 is therefore never
            // picked when a newer one exists.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getFolder() != null && messages.get(i).getFolder().equals("emotune")) {
                    if (messages.get(i).getTypeCode() == -1) {
                        handleSelectedMessage(messages.get(i));
                    }
                    break;
                }
            }
            if (messageAdapter != null) {
                messageAdapter.updateMessages(messages);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the file message object associated with the current selection.
     * @param message The FileMessage to set as selected.
     */
    public void setSelectedMessage(FileMessage message) {
        selectedMessage = message;
    }

    /**
     * Updates the header text displayed in the input panel.
     * @param text  The text to display in the header.
     */
    public void setHeaderText(String text) {
        try {
            if (messageModule != null) {
                messageModule.setHeaderText(text);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a message for each attached file, or a single message when there is none.
     * @param type          - Message type
     * @param uniqueId      - Id of the related message
     * @param textMessage   - Message text
     * @param fileItems     - Attachments
     * @param templateId    - Template id
     * @param templateKey   - Template key
     * @param templateData  - Template data
     */
    @Override
    public void onSendMessageWithFiles(String type, String uniqueId, String textMessage, ArrayList<FileItem> fileItems, String templateId, String templateKey, String templateData) {
        try {
            // A null or empty list still builds one message with no file and index 0. Otherwise
            // each file gets its own message, with its position in the list as the index.
            if (fileItems != null && fileItems.size() > 0) {
                for (int i = 0; i < fileItems.size(); i++) {
                    sendMessage(type, uniqueId, textMessage, fileItems.get(i), templateId, templateKey, templateData, i);
                }
            }
            else {
                sendMessage(type, uniqueId, textMessage, null, templateId, templateKey, templateData, 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the file message object and returns it. With a file item, the snippet is the
     * text (first item only, when not blank) or a description of the attached file type.
     * @return The new file message object.
     */
    private FileMessage buildFileMessage(String textMessage, String snippet, String subject, String templateKey,
                                         String templateData, String mediaInfo, String uniqueId, String type,
                                         String extraData, String extraInfo, String templateId, FileItem fileItem,
                                         String senderName, String groupId, String language, String timestamp,
                                         String ownerId, int count) {
        if (fileItem != null) {
            // File
            String fileName = "";
            String filePath = null, fileUri = null;

            String attachments = "No";
            // The file name and the "Yes" flag come only from the source the item declares. An
            // empty or null path or URI leaves the name "" and the flag "No".
            if (fileItem.getType() == FileSourceType.filepath) {
                filePath = fileItem.getPath();
                if (filePath != null && filePath.length() > 0) {
                    fileName = FileUtils.getFileName(filePath);
                    attachments = "Yes";
                }
            }
            else if (fileItem.getType() == FileSourceType.fileUri) {
                fileUri = fileItem.getUri();
                if (fileUri != null && fileUri.length() > 0) {
                    fileName = FileUtils.getDisplayName(context, Uri.parse(fileUri));
                    attachments = "Yes";
                }
            }

            // Only the first file (index 0) may use the typed text as its snippet, so the text
            // appears once per send. Later files always get a category label. Blank or
            // whitespace-only text also falls back to the label.
            if (count == 0) {
                if (textMessage.trim().length() > 0) {
                    snippet = textMessage;
                }
                else {
                    String fileExtension = FileUtils.getFileExtension(fileName);
                    String description = FileUtils.getFileCategory(fileExtension);
                    // A null, empty or "Others" category gives the generic "File Attached". Any
                    // other category X gives "X Attached".
                    if (description != null && description.length() > 0 && !description.contentEquals("Others")) {
                        snippet = description + " Attached";
                    }
                    else {
                        snippet = "File Attached";
                    }
                }
            }
            else {
                String fileExtension = FileUtils.getFileExtension(fileName);
                String description = FileUtils.getFileCategory(fileExtension);
                if (description != null && description.length() > 0 && !description.contentEquals("Others")) {
                    snippet = description + " Attached";
                }
                else {
                    snippet = "File Attached";
                }
            }

            // Each attachment message gets an id made of the timestamp string with the attachment
            // index appended, so every file in one send has its own id. Because this is string
            // concatenation, a timestamp of "1000" gives "10000" for the first file and "10001"
            // for the second, while a message with no file keeps plain "1000". Recipient, receiver
            // and chat type are passed as "none", so buildMessage sets the recipient to
            // "Everyone".
            return buildMessage(
                    timestamp + count,
                    snippet,
                    subject,
                    templateKey,
                    templateData,
                    "none",
                    mediaInfo,
                    "none",
                    "none",
                    "",
                    "none",
                    "",
                    "no",
                    extraData,
                    extraInfo,
                    templateId,
                    attachments,
                    fileName,
                    filePath,
                    fileUri,
                    senderName,
                    timestamp + count,
                    ownerId);
        }
        return buildMessage(timestamp, textMessage, subject, templateKey, templateData, "none", mediaInfo, "none",
                "none", "", "none", "", "no", extraData, extraInfo, templateId, "No", "", "", "", senderName,
                timestamp, ownerId);
    }

    /**
     * Builds a file message for a single (optional) attachment.
     * @param type          - Message type
     * @param uniqueId      - Id of the related message
     * @param textMessage   - Message text
     * @param fileItem      - Attachment, or null
     * @param templateId    - Template id
     * @param templateKey   - Template key
     * @param templateData  - Template data
     * @param count         - The index of the attachment
     */
    private synchronized void sendMessage(String type, String uniqueId, String textMessage, FileItem fileItem, String templateId, String templateKey,
                                          String templateData, int count) {
        try {
            // The timestamp and owner id are read on every call, so each attachment of one send
            // reads the clock again. The method is synchronized, so calls from different threads
            // do not interleave.
            String timestamp = FileUtils.getCurrentTimestamp();
            String ownerId = FileUtils.normalizeUserId(sessionToken);

            buildFileMessage(
                    textMessage,
                    "",
                    "",
                    templateKey,
                    templateData,
                    "",
                    uniqueId,
                    type,
                    "",
                    "",
                    templateId,
                    fileItem,
                    senderName,
                    "",
                    "en",
                    timestamp,
                    ownerId,
                    count);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the message module once, then attaches its view to the given layout.
     * @param container         The view passed to the message module.
     * @param topBar            The layout that receives the module view.
     */
    public void attachMessageModule(View container, LinearLayout topBar) {
        try {
            // The module is built once and reused on later calls, so flag fields changed after the
            // first call do not reach it. prepareView and createRootView still run on every call.
            if (getMessageModule() == null) {
                messageModule = new MessageBoxView(
                        getContext(),
                        getActivity(),
                        this,
                        getSessionKey(),
                        allowAttachments,
                        showHeader,
                        showTimestamps,
                        title,
                        pageSize,

                        showEmojiPanel,
                        showStickers,
                        emojiItems);
            }
            messageModule.prepareView();
            // Clearing the layout first leaves exactly one module view in it after repeated calls.
            topBar.removeAllViews();
            topBar.addView(messageModule.createRootView(container, topBar));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the message adapter and attaches the message list to the container.
     *
     * @param container         The container to receive the list
     * @param textReceiver      The recipient passed to the adapter
     * @param backgroundColor   Passed to the adapter's view
     * @param emotuneId         Passed to the adapter's view
     * @param attachmentInfo    Passed to the adapter
     */
    public void initMessageList(LinearLayout container, String textReceiver, int backgroundColor, boolean showRootId, boolean autoQueue, boolean autoDownload,
                                boolean botsEnabled, boolean showDividers, boolean showOptionsEnabled, String emotuneId,
                                AttachmentInfo attachmentInfo) {
        try {
            // The adapter receives the stored list as it is now; a later setMessages replaces only
            // this controller's field. Selection and divider flags for the adapter come from the
            // constructor. The showDividers and autoDownload parameters reach only createView, and
            // the autoDownload field used for downloads here is not changed by this call.
            this.messageAdapter = new MessageListController(getActivity(), getContext(), messages, this, attachmentInfo, this.allowSelection, this.showDividers);
            this.messageAdapter.setFilter(textReceiver);

            View listItem = messageAdapter.createView(backgroundColor, showRootId, autoQueue, autoDownload, botsEnabled, showDividers, showOptionsEnabled, emotuneId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(listItem, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the download of an attached file and marks the message accordingly.
     * @param message The message with the attachment.
     * @param force   Passed to the download handler; when true the message list is refreshed afterwards.
     */
    public void downloadIfNeeded(FileMessage message, boolean force) {
        try {
            // Messages whose attachment flag is not "Yes" are ignored entirely, refresh included.
            // The download result sets the active flag either way, so a refused download clears an
            // earlier true.
            if (getAttachmentHandler() != null && message.getStatus() != null && message.getStatus().contentEquals("Yes")) {
                if (getAttachmentHandler().addDownload(message, force)) {
                    message.setPinned(true);
                }
                else {
                    message.setPinned(false);
                }
                // A forced download refreshes from the stored list, not the adapter's, so the
                // adapter's messages are replaced with the stored ones.
                if (force) {
                    updateMessages(getMessageList(), false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the emoji panel and attaches its view to the container.
     * @param container The layout that receives the panel view.
     */
    public void initEmojiPanel(RelativeLayout container) {
        try {
            // The panel starts with an empty item list every time this runs. The emojiItems given
            // to the constructor go to the message module instead.
            this.emojiPanel = new EmojiPanel(getContext(), getActivity(), this, new ArrayList<>(), showEmojiPanel, showStickers);
            View panelView = emojiPanel.createView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(panelView, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the input of the message module.
     */
    public void clearInput() {
        try {
            if (messageModule != null) {
                messageModule.clearInput();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an outgoing, queued message object from the given values.
     * A recipient of null or "none" becomes "Everyone".
     *
     * @return The new message object, or null if building failed.
     */
    public FileMessage buildMessage(String messageId, String text, String subject, String templateKey,
                                    String templateData, String mediaType, String mediaInfo, String recipient,
                                    String receiver, String receiverInfo, String chatType, String groupId,
                                    String readFlag, String extraData, String extraInfo, String templateId,
                                    String fileAttached, String fileName, String filePath, String fileUri,
                                    String senderName, String timestamp, String ownerId) {

        FileMessage messageItem;
        try {
            messageItem = new FileMessage();
            messageItem.setMessage(messageId);
            messageItem.setOwner(ownerId);
            messageItem.setStatus(fileAttached);
            messageItem.setNote(fileName);

            FileItem fileItem = new FileItem();
            fileItem.setPath(filePath);
            fileItem.setUri(fileUri);
            // The source type depends only on whether filePath is null, not on whether it is
            // empty. The no-file branch of buildFileMessage passes "", so those messages get the
            // filepath type.
            fileItem.setType(filePath != null ? FileSourceType.filepath : FileSourceType.fileUri);
            messageItem.setFile(fileItem);

            messageItem.setCaption(text);
            messageItem.setSenderName(senderName);
            messageItem.setSubject(subject);
            if (fileAttached != null && fileAttached.contentEquals("Yes")) {
                String fileExtension = FileUtils.getFileExtension(fileName == null ? "" : fileName);
                String description = FileUtils.getFileCategory(fileExtension);
                messageItem.setRemark(description);
                // The size comes from the path when that is non-empty, otherwise from the URI,
                // otherwise it is "0". It is stored as text.
                if (filePath != null && filePath.length() > 0) {
                    messageItem.setTag(String.valueOf(FileUtils.getFileSize(filePath)));
                }
                else if (fileUri != null && fileUri.length() > 0) {
                    messageItem.setTag(String.valueOf(FileUtils.getUriFileSize(context, Uri.parse(fileUri))));
                }
                else {
                    messageItem.setTag("0");
                }
                messageItem.setPinned(true);
                messageItem.setContentCategory("file");
            }
            else {
                messageItem.setRemark("");
                messageItem.setTag("0");
                messageItem.setPinned(false);
            }
            // Both null and "none" become "Everyone". Any other value, including "", is kept as
            // given.
            messageItem.setRecipient(recipient == null || recipient.contentEquals("none") ? "Everyone" : recipient);
            messageItem.setState(readFlag);
            messageItem.setReceiver(receiver);
            messageItem.setReceiverInfo(receiverInfo);
            messageItem.setFileName(chatType);
            messageItem.setGroupId(groupId);
            messageItem.setExtraInfo(extraInfo);
            messageItem.setExtraData(extraData);
            messageItem.setTemplateKey(templateKey);
            messageItem.setTemplateData(templateData);
            messageItem.setMimeType("out");
            messageItem.setDate("queue");
            messageItem.setTitle(timestamp);
            messageItem.setMediaType(mediaType);
            messageItem.setMediaInfo(mediaInfo);
            return messageItem;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards resume to the message module.
     */
    public void resumeModule() {
        try {
            if (getMessageModule() != null) {
                getMessageModule().restoreDialogs();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards pause to the message module.
     */
    public void pauseModule() {
        try {
            if (getMessageModule() != null) {
                getMessageModule().hideAttachmentPopup();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards destroy to the message module.
     */
    public void destroyModule() {
        try {
            if (getMessageModule() != null) {
                getMessageModule().dismissAttachmentSheet();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes of the message module.
     */
    public void disposeModule() {
        try {
            if (getMessageModule() != null) {
                getMessageModule().dismissListSheet();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the typing status shown by the message module.
     */
    public void setTypingStatus(boolean typedWord, String limit) {
        try {
            if (messageModule != null) {
                messageModule.setTypingStatus(typedWord, limit);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the panel configuration flags to the message module.
     */
    public void configureModule(boolean themeEnabled, boolean rtlEnabled, boolean hideTop, boolean hideMiddle, boolean showKeyboard, boolean hideSelection) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().applyInputConfig(themeEnabled, rtlEnabled, hideTop, hideMiddle, showKeyboard, hideSelection);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the chat mode globally and on the download handler.
     * @param modeId - The id of the mode to set.
     */
    public void setChatMode(int modeId) {
        try {
            // Like the session key, the mode goes into a static field shared by all instances, so
            // the last call wins for every controller.
            FileUtils.counter = modeId;
            if (attachmentHandler != null) {
                attachmentHandler.setMaxParallel(modeId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a list of items to the emoji panel or to the message module.
     *
     * @param forEmoji      True to pass the list to the emoji panel; false to the message module.
     * @param list      List of objects to display.
     */
    public void setSelectionList(boolean forEmoji, ArrayList<Participant> list) {
        try {
            if (forEmoji) {
                if (emojiPanel != null) {
                    emojiPanel.setSelectionList(list);
                }
            }
            else {
                if (messageModule != null) {
                    messageModule.setMessages(list);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag to the emoji panel.
     */
    public void setAutoScroll(boolean forEmoji) {
        try {
            if (emojiPanel != null) {
                emojiPanel.setAutoScroll(forEmoji);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the given page in the emoji panel or in the message module.
     *
     * @param page  The selected page.
     * @param forEmoji      True to use the emoji panel
     */
    public void setEmojiPage(int page, boolean forEmoji) {
        try {
            if (forEmoji) {
                if (emojiPanel != null) {
                    emojiPanel.selectPage(page);
                }
            }
            else {
                if (messageModule != null) {
                    messageModule.selectMessage(page);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first page of the emoji panel, or shows the message module's emoji panel.
     */
    public void setEmojiPanelVisible(boolean hidden) {
        try {
            if (hidden) {
                if (emojiPanel != null) {
                    emojiPanel.selectPage(0);
                }
            }
            else {
                if (messageModule != null) {
                    messageModule.selectFirstMessage();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the input of the message module.
     */
    public void setInputEnabled(boolean hide) {
        try {
            if (messageModule != null) {
                messageModule.setInputEnabled(hide);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setScrollIdle(boolean showToast) {
        try {
            if (listener != null) {
                listener.onScrollToggle(showToast);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setScrolledFromTop(boolean hideScrollButtons) {
        if (listener != null) {
            listener.onTypingChanged(hideScrollButtons);
        }
    }

    /**
     * Sets the placeholder of the message module.
     */
    public void setPlaceholder(String type) {
        try {
            if (messageModule != null) {
                messageModule.setPlaceholder(type);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the unread count to the message module.
     */
    public void setUnreadCount(int attachmentItems) {
        try {
            if (messageModule != null) {
                messageModule.setAttachBarHighlight(attachmentItems);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new file message to the adapter and starts its download when auto download is off.
     *
     * @param fileMessage       The file message to add
     * @param autoScroll        Passed to the adapter; also notifies the listener and allows the download.
     * @param updateHeader      True to add the message to the adapter
     */
    public void onMessageReceived(FileMessage fileMessage, boolean autoScroll, boolean updateHeader) {
        try {
            // Without updateHeader the message is neither selected nor added to the adapter, yet
            // the download below can still start.
            if (updateHeader) {
                if (fileMessage.getFolder() != null && fileMessage.getFolder().equals("emotune")) {
                    handleSelectedMessage(fileMessage);
                }
                if (messageAdapter != null) {
                    messageAdapter.addMessage(fileMessage, autoScroll);
                }
                if(autoScroll) {
                    if (listener != null) {
                        listener.onPanelClosed();
                    }
                }

            }
            // Downloads start only for messages received with autoScroll set while autoDownload is
            // off.
            if (autoScroll && !autoDownload) {
                downloadIfNeeded(fileMessage, false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the draft text in the message module.
     */
    public void setDraftText(String draftText) {
        try {
            if (messageModule != null) {
                messageModule.setDraftText(draftText);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFilterText(String tappedWord) {
        try {
            if (messageAdapter != null) {
                messageAdapter.setFilter(tappedWord);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the search text to the adapter.
     */
    public void setSearchText(String updatedSelectedMessage) {
        try {
            if (messageAdapter != null) {
                messageAdapter.refreshItemById(updatedSelectedMessage);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStatusText(boolean online, String groupId) {
        try {
            if (messageModule != null) {
                messageModule.setStatusText(online, groupId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the message module exists and reports itself ready.
     */
    public boolean isModuleReady() {
        // False until attachMessageModule has created the module.
        return (getMessageModule() != null && getMessageModule().isReady());
    }


    /**
     * Passes the selected message to the adapter as the pending message.
     */
    public void refreshPendingMessage() {
        try {
            if (messageAdapter != null) {
                messageAdapter.onAttachmentTapped(getSelectedMessage2());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the saved state to the listener; a null bundle is replaced by an empty one.
     *
     * @param extras The {@link Bundle} containing saved state information, or {@code null}.
     */
    @Override
    public void onRestoreState(Bundle extras) {
        try {
            if (listener != null) {
                // The listener never receives null; a missing bundle becomes an empty one. Nothing
                // happens when no listener is set.
                if (extras == null) {
                    extras = new Bundle();
                }
                listener.onRestoreState(extras);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards an activity result to the message module.
     */
    public void onActivityResult(FragmentActivity fragment, int requestCode, int resultCode, Intent data) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().handleActivityResult(fragment, requestCode, resultCode, data);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a permission request result to the message module.
     *
     * @param requestCode  The request code passed in during the original permission request.
     * @param permissions  The array of requested permissions.
     * @param grantResults The array of grant results for the corresponding permissions.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().handlePermissionResult(requestCode, permissions, grantResults);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the message module, the adapter and the emoji panel of a configuration change.
     *
     * @param newConfig The new {@link Configuration}.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().onConfigurationChanged(newConfig);
            }
            if (getMessageAdapter() != null) {
                getMessageAdapter().onConfigChanged(newConfig);
            }
            if (emojiPanel != null) {
                emojiPanel.onConfigurationChanged();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a panel resize to the message module.
     */
    public void onPanelResized(int screenHeight, int keyboardHeight) {
        if (getMessageModule() != null) {
            getMessageModule().updateKeyboardHeight(screenHeight, keyboardHeight);
        }
    }

    /**
     * Hides the keyboard of the message module.
     */
    public void hideKeyboard() {
        try {
            Log.v("JiveGridTest2", "ClsJiveMsgLibEntry hideKeyboard()");
            if (getMessageModule() != null) {
                getMessageModule().hideKeyboard();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the emoji panel and the keyboard from the user.
     */
    public void hideEmojiPanelAndKeyboard() {
        try {
            Log.v("JiveGridTest2", "ClsJiveMsgLibEntry hideEmojiPanelAndKeyboard()");
            if (getMessageModule() != null) {
                getMessageModule().hideInputPanels();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the context and activity here and in each child already created. Children created
     * later pick up the new values through getContext and getActivity.
     */
    public void updateContext(Context context, AppCompatActivity activity) {
        this.context = context;
        this.activity=activity;
        if (messageModule != null) {
            messageModule.updateContext(context, activity);
        }
        if (messageAdapter != null) {
            messageAdapter.updateHostContext(context, activity);
        }
        if (emojiPanel != null) {
            emojiPanel.updateContext(context, activity);
        }
    }

    @Override
    public void onItemMenu(View view, int pos, Participant data) {
        try {
            if(emojiPanel!=null) {
                // The emoji page is selected before the listener hears of the item. Each step is
                // skipped on its own when its target is missing.
                emojiPanel.selectPage(pos);
            }
            if(listener!=null)
                listener.onItemAction(pos, data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemPressed(View view, int pos, FileMessage data) {
    }

    @Override
    public void onItemMenu(int pos, Participant data) {
        try {
            if (listener != null) {
                listener.onItemAction(pos, data);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndPrivateCall(Participant participant) {
        try {
            if (listener != null) {
                listener.onReactionAdded(participant);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemove(Participant participant) {
        try {
            if (listener != null) {
                listener.onMessageDeleted(participant);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMakeMember(Participant participant) {
        try {
            if (listener != null) {
                listener.onMessagePinned(participant);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMakeCohost(Participant participant) {
        try {
            if (listener != null) {
                listener.onMessageForwarded(participant);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartCall(Participant participant) {
        try {
            if(listener!=null)
                listener.onMessageRead(participant);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndCall(Participant participant) {
        try {
            if (listener != null) {
                listener.onMessageRetry(participant);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMakeHost(Participant participant) {
        try {
            if(listener!=null)
                listener.onStickerSelected(participant);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrivateCall(Participant participant) {
        try {
            if (listener != null) {
                listener.onMessageEdited(participant);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionEmpty() {
        if (listener != null) {
            listener.onBackPressed();
        }
    }

    @Override
    public void onAction(String action) {
        try {
            // The action string is passed unchanged as the "URL" extra of the fullscreen web view
            // activity.
            Intent intent = new Intent(getActivity(), ClsWebViewFullscreenActivity.class);
            intent.putExtra("URL", action);
            getActivity().startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInputInteraction() {
        if(listener!=null)
            listener.onFocusLost();
    }

    @Override
    public boolean isBusy() {
        // Reports not busy when no listener is set.
        return listener != null && listener.isPanelOpen();
    }

    @Override
    public void onTypingStarted() {
        try {
            if(listener!=null)
                listener.onPanelShown();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTypingStopped() {
        try {
            if(listener!=null)
                listener.onInputCleared();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLinkComment(String item) {
        try {
            if(listener!=null)
                listener.onTextChanged(item);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadComplete(FileMessage message) {
        try {
            // Refresh UI on main thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pending flag is cleared here, so the single-message update runs only
                        // for a message that was still pending. The full refresh below runs in
                        // every case.
                        if (message != null && message.isDownloadPending()) {
                            message.setDownloadPending(false);
                            if (messageAdapter != null) {
                                messageAdapter.refreshItemById(message.getMessage());
                            }
                        }
                        if (messageAdapter != null) {
                            messageAdapter.refreshList(false);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed(FileMessage message) {
        try {
            if (messageAdapter != null) {
                messageAdapter.refreshList(false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageRetry(FileMessage message) {
        try {
            downloadIfNeeded(message, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFiles(boolean forEmoji, ArrayList<FileItem> fileItems) {
        if (getMessageModule() != null) {
            getMessageModule().forwardFiles(fileItems, null);
        }
    }

    @Override
    public void onSendReply(boolean forEmoji, ArrayList<FileItem> fileItems, FileMessage item, boolean model) {
        try {
            if (forEmoji) {
                if (getMessageModule() != null) {
                    Bundle extras = new Bundle();
                    // Only a single file is put into the preview extras. With no files or with
                    // several, the preview opens with an empty bundle.
                    if (fileItems!=null && fileItems.size()==1) {
                        extras.putSerializable("com.quaravel.jivemsglib.MessageModule.EXTRA_SEL_FILE_DATA", fileItems.get(0));
                    }
                    getMessageModule().restoreState(extras);
                }
            }
            else {
                if (getMessageModule() != null) {
                    getMessageModule().forwardFiles(fileItems, null);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onForwardFiles(ArrayList<FileItem> fileItems) {
        try {
            if (listener != null) {
                listener.onAttachmentsChanged(fileItems);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendText(ArrayList<String> textItems) {
        try {
            if (listener != null) {
                listener.onSuggestionsChanged(textItems);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultipleFilesPicked(Bundle extras) {
        try {
            if (listener != null) {
                listener.onSaveState(extras);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageChanged(FileMessage item) {
        try {
            if (listener != null) {
                listener.onMessageAction(item);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPickerItemDeselected(PickerItem item) {
        if(listener!=null)
            listener.onEmojiSelected(item);
    }

    @Override
    public FileMessage getSelectedMessage() {
        return getSelectedMessage2();
    }

    /**
     * Replaces only the stored list. An adapter that already exists keeps its own list until
     * updateMessages is called.
     */
    public void setMessages(ArrayList<FileMessage> messages) {
        this.messages = messages;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFormatToggled(ToggleButton toggle) {
        FileUtils.setToggleTextColor(getContext(), toggle, ColorIds.toggleOnText);
    }

    public void disableTick() {
        if (messageAdapter != null) {
            messageAdapter.dismissPopup();
        }
    }

    @Override
    public void onRecordingEnabled(boolean forEmoji) {
        if (listener != null) {
            listener.setInputEnabled(forEmoji);
        }
    }

    @Override
    public void setHasItems(boolean hasItems) {
        if (listener != null) {
            listener.setHasItems(hasItems);
        }
    }

    @Override
    public void updateMenuState(boolean enabled, boolean showDelete, boolean showReply, boolean showSelect, boolean showForward, boolean showSave, boolean showUse) {
        if (listener != null) {
            listener.updateMenuState(enabled, showDelete, showReply, showSelect, showForward, showSave, showUse);
        }
    }
}
