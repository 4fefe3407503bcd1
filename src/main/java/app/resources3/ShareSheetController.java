/*
 * Sits between a message list presenter, a message composer and a ChatManager data source. It
 * registers itself as the data source's message listener when constructed and passes most
 * callbacks on to an optional SheetHost or to the composer. To choose a recipient picker it reads
 * "person", "group" and "everyone" flags from the selected topic's audio URL. It then builds a
 * SelectionPanel of persons and groups (status list plus topic states, sorted together) or of
 * communities, and shows it in one reusable, non-cancelable bottom sheet. Each outgoing send makes
 * one call per attached file, and each call builds one MenuNode per recipient through buildMessage
 * and createMessage and hands the batch to the data source. attachMessageView and
 * attachMessagePanel create the presenter and composer, and showRecipientPicker stores person,
 * group and community state that the switch and confirm callbacks reuse later.
 */
package app.resources3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.bubble.model.BubbleConfig;
import app.chat.feed.ChatManager;
import app.chat.feed.ListCallbacks;
import app.chat.messages.MessageListPresenter;
import app.itemlist.SelectionPanel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaravel.dialoguelib.MessageModule.MessageComposer;
import com.quaravel.dialoguelib.webview.ClsWebViewFullscreenActivity;
import com.quaravel.dialoguelogiclib.lib.ChoiceItem;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.ListItemComparator;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.StreamType;

import java.util.ArrayList;
import java.util.Collections;

public class ShareSheetController implements MessageComposer.MessageActions, MessageListPresenter.Listener, ListCallbacks,
        SelectionPanel.SelectionListener {

    /**
     * Used for toasts, for new bottom sheet dialogs and selection panels, and for the URI name and
     * size lookups in buildMessage and createMessage.
     */
    private final Context context;
    /**
     * Used to hide the keyboard before a sheet opens, to supply the screen height used as the
     * sheet's peek height, and to launch the web view activity in onText.
     */
    private final Activity activity;
    /**
     * Passed as the session to every message this controller builds; createMessage falls back to
     * it as the verify value when a resent reference has none.
     */
    private final String sessionKey;
    /**
     * Supplies the contact, group, topic and selection state behind every routing decision and
     * receives the finished messages; it is final and set once, though several methods still
     * null-check it.
     */
    private final ChatManager dataSource;
    /**
     * Created in attachMessageView and replaced on each call; it is null before the first call, so
     * every list refresh in this class is guarded.
     */
    private MessageListPresenter messageLists;
    /**
     * Replaced by attachMessagePanel. The send helpers call getMessageModule().getSelfId() with no
     * null check, so the panel must be attached first; otherwise their catch block prints the
     * exception and nothing reaches the data source.
     */
    private MessageComposer messageModule;
    /**
     * personList, groupList and selectedCommunity are stored by showRecipientPicker and read later
     * by onSwitchToMembers, onSwitchToGroups, onSelectAll and onConfirmSelection, so they describe
     * the last picker opened that way.
     */
    private ArrayList<ListItem> personList;
    private ArrayList<ListItem> groupList;
    private DialogueItem selectedCommunity;
    /**
     * The one bottom sheet this controller shows; showBottomSheet reuses it while it is showing
     * and builds a new one otherwise, and dismissSheet hides it without clearing the field.
     */
    private BottomSheetDialog dialog;
    /**
     * The SelectionPanel from the most recent sheet build; the sheet's dismiss listener,
     * refreshComposer and sendFileMessage act on whichever panel is stored here at that moment.
     */
    private SelectionPanel composer;
    /**
     * Optional; every call into the host is guarded by a null check, so events that arrive before
     * setHost are dropped.
     */
    private SheetHost host;
    /**
     * Read by sendMessage when the selected conversation is "new" and by openPersonal; both skip
     * it when it is null.
     */
    private NewMessageListener newMessageListener;

    public ShareSheetController(Context context, Activity activity, String sessionKey, ChatManager dataSource) {
        this.context = context;
        this.activity = activity;
        this.sessionKey = sessionKey;
        this.dataSource = dataSource;
        // From here on the data source can call back into this controller, even before any view is
        // attached, which is why the callbacks that touch the presenter or composer check for
        // null.
        dataSource.setMessageListener(this);
    }

    public void setHost(SheetHost host) {
        this.host = host;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Any exception from the composer is printed and reported as false, the same answer given when
     * no composer exists or its popup is closed.
     */
    public boolean hasActiveConversation() {
        try {
            if (getMessageModule() != null && getMessageModule().isPopupShowing()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a fresh MessageListPresenter for the given stream type and query and installs its
     * view as the only child of parentView. Only IndexOutOfBoundsException is caught here; any
     * other failure reaches the caller.
     */
    public void attachMessageView(StreamType streamType, LinearLayout parentView, String query,
                                  ChatManager chatManager, int panelPosition, boolean openLastChat, boolean isCommunityPanelAvailable, boolean isDeletePanelAvailable, BubbleConfig bubbleConfig) {

        try {
            // The previous presenter is dropped, so later data updates reach only this one.
            messageLists = new MessageListPresenter(getActivity(), getContext(), this, chatManager, bubbleConfig);
            messageLists.setQuery(query);
            messageLists.setMode(streamType);

            View layout = messageLists.createView(panelPosition, openLastChat, isCommunityPanelAvailable, isDeletePanelAvailable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parentView.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several list views in the same
            // parent.
            parentView.removeAllViews();
            parentView.addView(layout, params);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces the composer: the old composer's root view is detached, parentView is emptied, and
     * the new MessageComposer's input view becomes its content.
     */
    public void attachMessagePanel(View rootView, LinearLayout parentView, int panelPosition) {
        try {
            // The old root may sit in a parent other than parentView, which removeAllViews below
            // would not reach, so it is detached from its own parent first.
            if (getMessageModule() != null && getMessageModule().rootView != null) {
                ((ViewGroup) getMessageModule().rootView.getParent()).removeView(getMessageModule().rootView);
            }

            parentView.removeAllViews();
            // The new composer gets the app directory name from FileUtil, the shared data source,
            // and this controller as its callback target.
            messageModule = new MessageComposer(getContext(), getActivity(), this, getAppName(), getDataSource());
            View layout = getMessageModule().createInputView(rootView, parentView, panelPosition);
            parentView.addView(layout);

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the search in the current selection panel, and only while the sheet is showing;
     * otherwise nothing happens.
     */
    public void refreshComposer() {
        if (dialog != null && dialog.isShowing()) {
            if (composer != null) {
                composer.closeSearch();
            }
        }
    }

    public MessageListPresenter getListController() {
        return messageLists;
    }

    public MessageComposer getMessageModule() {
        return messageModule;
    }

    public ChatManager getDataSource() {
        return dataSource;
    }

    /**
     * Builds and shows a selection panel. Types 0 and 1 list persons and groups from the data
     * source, filtered against dataObj; type 2 lists communities; any other type does nothing. The
     * flags decide which lists are gathered, while the type itself is passed to the filter and the
     * panel.
     */
    private void showSelectionSheet(int type, boolean messageAvailable, boolean groupAvailable, boolean everyoneAvailable, ArrayList<FileEntry> selectedFilesData, boolean deletePanelAvailable, boolean communityPanelAvailable, boolean replyPanelAvailable, MenuNode dataObj) {
        try {
            View layout = null;

            // For types 0 and 1 the lists that are included depend on messageAvailable and
            // groupAvailable, not on the type: with both flags true, either type gathers persons
            // plus groups.
            if (type == 0 || type == 1) {
                ArrayList<ListItem> items = new ArrayList<ListItem>();
                ArrayList<ListItem> menuListPersonal = null;
                if (messageAvailable) {
                    if (dataSource.getStatusList() != null && dataSource.getStatusList().size() > 0) {
                        menuListPersonal = dataSource.getStatusList();
                        // Drops the entry that matches dataObj's counterpart. With a null dataObj
                        // the data source's own list is returned as is, and it is only read, since
                        // its entries are copied into items.
                        menuListPersonal = filterByRecipient(type, menuListPersonal, dataObj);
                    }
                }

                ArrayList<ListItem> menuListGroup = null;
                if (groupAvailable) {
                    if (dataSource.getTopicStates() != null && dataSource.getTopicStates().size() > 0) {
                        menuListGroup = dataSource.getTopicStates();
                        menuListGroup = filterByRecipient(type, menuListGroup, dataObj);
                    }
                }

                if (menuListPersonal != null && menuListPersonal.size() > 0) {
                    items.addAll(menuListPersonal);
                }

                if (menuListGroup != null && menuListGroup.size() > 0) {
                    items.addAll(menuListGroup);
                }

                // Persons and groups are merged and sorted together by ListItemComparator, so they
                // reach the panel as a single ordered list.
                if (items.size() > 0) {
                    Collections.sort(items, new ListItemComparator());
                    composer = new SelectionPanel(getContext(), items, this, type, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, false, deletePanelAvailable, communityPanelAvailable, replyPanelAvailable, dataObj);
                    // The subtitle comes from the data source's selected topic, which must be set.
                    // Only IndexOutOfBoundsException is caught in this method, so a missing topic
                    // surfaces to the caller.
                    layout = composer.createView(1, dataSource.getSelectedTopic().getSubtitle(), 0, 1);
                    showBottomSheet(getContext(), layout);
                } else {
                    // Shown when both lists are missing, empty, switched off by their flags or
                    // emptied by the filter.
                    Toast toast = Toast.makeText(getContext(), "No Contacts available for selection", Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (type == 2) {
                ArrayList<DialogueItem> items = dataSource.getTopicItems();
                // More than one topic item is required because toCommunityItems skips index 0. The
                // panel can still be empty past this check: with items [A, B, C] where none has
                // extra "people", the menu has no entries.
                if (items != null && items.size() > 1) {
                    ArrayList<ListItem> menuItems = toCommunityItems(dataSource.getTopicItems());
                    composer = new SelectionPanel(getContext(), menuItems, this, type, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, false, deletePanelAvailable, communityPanelAvailable, replyPanelAvailable, dataObj);
                    // The community sheet gets an empty subtitle, unlike the contact sheets that
                    // use the selected topic's subtitle.
                    layout = composer.createView(1, "", 1, 0);
                    showBottomSheet(getContext(), layout);
                } else {
                    Toast toast = Toast.makeText(getContext(), "No Communities to select", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Contact variant that shows the caller's person and group lists as given: nothing is filtered
     * by dataObj and no flag decides inclusion. Types other than 0 and 1 do nothing, and the
     * subtitle still comes from the data source's selected topic.
     */
    private void showContactsWithLists(int type, boolean messageAvailable, boolean groupAvailable, boolean everyoneAvailable, ArrayList<FileEntry> selectedFilesData, boolean deletePanelAvailable, boolean communityPanelAvailable, boolean replyPanelAvailable, MenuNode dataObj, ArrayList<ListItem> personList, ArrayList<ListItem> groupList) {

        if (type == 0 || type == 1) {
            try {
                View layout = null;
                ArrayList<ListItem> items = new ArrayList<ListItem>();
                // A null or empty list is skipped; if both are skipped, a toast is shown in place
                // of the sheet.
                if (personList != null && personList.size() > 0) {
                    items.addAll(personList);
                }

                if (groupList != null && groupList.size() > 0) {
                    items.addAll(groupList);
                }

                if (items.size() > 0) {
                    Collections.sort(items, new ListItemComparator());
                    composer = new SelectionPanel(getContext(), items, this, type, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, false, deletePanelAvailable, communityPanelAvailable, replyPanelAvailable, dataObj);
                    layout = composer.createView(1, dataSource.getSelectedTopic().getSubtitle(), 0, 1);
                    showBottomSheet(getContext(), layout);
                } else {
                    Toast toast = Toast.makeText(getContext(), "No Contacts available for selection", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Fills the recipient, conversation and attachment fields for the given action and hands them to createMessage.
    private MenuNode buildMessage(boolean saveAsDraft, MenuNode draftObj, boolean forwardMessage, boolean resendMessage,
                                  MenuNode refObject, ListItem item, boolean sendToEveryone, String messageText,
                                  String audioPath, String title, String communityId, String communityName,
                                  String conversationName, String action, String referenceId, String userId,
                                  String userImage, String pathKey, FileEntry fileEntry, String session, String tag,
                                  String language, String id, String timeStamp, int position) {
        // Recipient fields start at the "none", "" and "no" placeholders. createMessage later
        // turns a "none" recipient type into "Everyone", so an action that sets nothing still
        // produces an Everyone-typed message.
        String targetCommunityId = communityId;
        String filePath = "";
        String conversationId = "none";
        String targetCommunityName = communityName;
        String targetConversationName = conversationName;
        String recipientType = "none";
        String personId = "none";
        String personName = "";
        String groupId = "none";
        String groupName = "";
        String everyone = "no";

        // The action string picks how the recipient is resolved; any value other than "resend",
        // "usefile", "new" and "reply" keeps every placeholder.
        switch (action) {
            case "resend":
            case "usefile":
                // For a list item, getName goes to the person or group id field and getKey to the
                // name field. A kind other than Personal or Group still becomes the recipient type
                // but leaves the id fields at their placeholders.
                if (item != null) {
                    recipientType = item.getKind();
                    if (recipientType.contentEquals("Personal")) {
                        personId = item.getName();
                        personName = item.getKey();
                    } else if (recipientType.contentEquals("Group")) {
                        groupId = item.getName();
                        groupName = item.getKey();
                    }
                } else if (sendToEveryone) {
                    everyone = "yes";
                    recipientType = "Everyone";
                }
                break;
            case "new":
                // A selected conversation other than "none" takes priority over the item: the
                // message is addressed to that conversation and named after the data source's
                // selected filter.
                if (dataSource.getSelectedConversationId() != null && !dataSource.getSelectedConversationId().contentEquals("none")) {
                    conversationId = dataSource.getSelectedConversationId();
                    targetConversationName = dataSource.getSelectedFilter();
                    recipientType = "Conversation";
                }

                // Three cases follow. No conversation ("none") resolves the item or everyone as
                // the resend case does; "new" puts the item into the person fields under type
                // Conversation; any other id keeps the conversation and may correct the community.
                if (!conversationId.contentEquals("new")) {
                    if (conversationId.contentEquals("none")) {
                        if (item != null) {
                            recipientType = item.getKind();
                            if (recipientType.contentEquals("Personal")) {
                                personId = item.getName();
                                personName = item.getKey();
                            } else if (recipientType.contentEquals("Group")) {
                                groupId = item.getName();
                                groupName = item.getKey();
                            }
                        } else if (sendToEveryone) {
                            everyone = "yes";
                            recipientType = "Everyone";
                        }
                    } else if (!conversationId.contentEquals("new") && communityId != null && communityId.contentEquals("none")) {
                        ChoiceItem choice = findGroupByName(conversationId);
                        if (choice != null) {
                            DialogueItem community = findCommunityByName(choice.getCommunity());
                            targetCommunityId = community != null ? community.getTitle() : targetCommunityId;
                            targetCommunityName = community != null ? community.getSubtitle() : targetCommunityName;
                        }
                    }
                } else {
                    // A new conversation addresses the picked item as its person and is typed
                    // Conversation, even when no item was given.
                    if (item != null) {
                        personId = item.getName();
                        personName = item.getKey();
                    }
                    recipientType = "Conversation";
                }
                break;
            case "reply":
                // A reply to a Conversation item goes to that conversation, taking its id from
                // getName and its name from getKey.
                if (item != null) {
                    recipientType = item.getKind();
                    if (recipientType.contentEquals("Conversation")) {
                        conversationId = item.getName();
                        targetConversationName = item.getKey();
                    }
                }

                // When the item was not a conversation, the same Personal or Group resolution as
                // resend applies. Unlike the other actions, the everyone field stays "no" here;
                // only the type becomes Everyone.
                if (conversationId.contentEquals("none")) {
                    if (item != null) {
                        recipientType = item.getKind();
                        if (recipientType.contentEquals("Personal")) {
                            personId = item.getName();
                            personName = item.getKey();
                        } else if (recipientType.contentEquals("Group")) {
                            groupId = item.getName();
                            groupName = item.getKey();
                        }
                    } else if (sendToEveryone) {
                        recipientType = "Everyone";
                    }
                }
                break;
            default:
                break;
        }

        String hasFile;
        String fileName;
        String fileUri;
        String text;
        String messageId;
        String localId;
        // Each call describes at most one file; callers loop over the files and pass each file's
        // index as position.
        if (fileEntry != null) {
            // A path source keeps the path and clears the URI; an empty path counts as no file.
            if (fileEntry.getSource() == FileSourceType.filepath) {
                filePath = fileEntry.getPath();
                fileUri = null;
                if (filePath != null && filePath.length() > 0) {
                    fileName = FileUtil.getFileName(filePath);
                    hasFile = "Yes";
                } else {
                    hasFile = "No";
                    fileName = "";
                }
            } else if (fileEntry.getSource() == FileSourceType.fileUri) {
                // A URI source keeps the URI and clears the path; the file name shown comes from
                // FileUtil.getDisplayName for the parsed URI.
                fileUri = fileEntry.getUri();
                filePath = null;
                if (fileUri != null && fileUri.length() > 0) {
                    fileName = FileUtil.getDisplayName(context, Uri.parse(fileUri));
                    hasFile = "Yes";
                } else {
                    hasFile = "No";
                    fileName = "";
                }
            } else {
                // A source type that is neither path nor URI sends no file.
                hasFile = "No";
                filePath = null;
                fileUri = null;
                fileName = "";
            }

            // Only the first file keeps the typed text; the others get an attachment label.
            if (position == 0 && messageText.trim().length() > 0) {
                text = messageText;
            } else {
                // A category that is null, empty or "Others" gives "File Attached"; any other
                // category C gives "C Attached". With no usable file the name is "", and the
                // extension lookup runs on that.
                String category = FileUtil.getFileCategory(FileUtil.getFileExtension(fileName));
                if (category == null || category.length() <= 0 || category.contentEquals("Others")) {
                    text = "File Attached";
                } else {
                    text = category + " Attached";
                }
            }
            // Ids are built by string concatenation. A member id "T1" (timestamp "T", index 1) at
            // position 2 becomes "T12"; a group id "T11" at position 0 becomes "T110". The local
            // id is the same value.
            messageId = id + position;
            localId = id + position;
        } else {
            // Without a new file, a plain send gets empty file fields, while a forward or resend
            // copies them from refObject, which must then be non-null.
            if (!forwardMessage && !resendMessage) {
                hasFile = "No";
                fileName = "";
                filePath = "";
                fileUri = "";
            } else {
                // If the reference has no entry, filePath keeps its initial "", and createMessage
                // will still mark the entry as a path source.
                FileEntry refEntry = refObject.getEntry();
                if (refEntry != null) {
                    filePath = refEntry.getPath();
                    fileUri = refEntry.getUri();
                } else {
                    fileUri = "";
                }
                // refObject's name and icon hold the has-file flag and the file name, the same
                // fields createMessage fills from hasFile and fileName, so a forwarded message
                // carries them over unchanged.
                hasFile = refObject.getName();
                fileName = refObject.getIcon();
            }
            // With no new file the id gets no position suffix, and the typed text is kept even
            // when it is empty.
            messageId = id;
            text = messageText;
            localId = id;
        }

        // createMessage returns null if it fails, and that null is passed back to the caller as
        // the message.
        return createMessage(saveAsDraft, forwardMessage, resendMessage, refObject, messageId, text, title, targetCommunityId,
                targetCommunityName, conversationId, targetConversationName, recipientType, personId, personName, groupId,
                groupName, everyone, userId, userImage, pathKey, hasFile, fileName, filePath, fileUri, session, localId,
                timeStamp);
    }

    /**
     * Forward path used by sendAttachmentMessage. It builds messages with forwardMessage set, so
     * title, verify and subtitle are copied from refObject. Recipients are split into Personal and
     * Group and any other kind is dropped; an item with a null kind throws, and the catch below
     * then sends nothing for this file.
     */
    private void queueMessages(MenuNode refObject, String action, ArrayList<ListItem> selectedRecipientList, boolean sendToEveryone, String messageText, String title, FileEntry fileData, String pathKey, String communityId, String communityName, int position) {
        try {
            // A non-null but empty list still takes this branch and sends two empty lists, unlike
            // sendMessages, which treats an empty list as having no recipients.
            if (selectedRecipientList != null) {
                ArrayList<ListItem> allMembers = new ArrayList<>();
                ArrayList<ListItem> allGroups = new ArrayList<>();

                for (ListItem item : selectedRecipientList) {
                    if (item.getKind().contentEquals("Personal")) {
                        allMembers.add(item);
                    } else if (item.getKind().contentEquals("Group")) {
                        allGroups.add(item);
                    }
                }

                ArrayList<MenuNode> members = new ArrayList<>();
                ArrayList<MenuNode> topics = new ArrayList<>();
                String id = null;
                String extra = null;
                for (int i = 0; i < allMembers.size(); i++) {
                    ListItem item = allMembers.get(i);
                    // currentTimestamp returns a String, so + i appends the index: a timestamp "T"
                    // gives "T0", "T1" and so on for the members.
                    id = FileUtil.currentTimestamp() + i;
                    // The value FileUtil.formatTimestamp returns for the composer's self id
                    // becomes the timeStamp argument, which createMessage stores as the
                    // description; this needs an attached composer.
                    extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                    MenuNode data = buildMessage(false, null, true, false, refObject, item, sendToEveryone, messageText, "", title, communityId, communityName, "", action, refObject.getId(), dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                    members.add(data);
                }

                for (int i = 0; i < allGroups.size(); i++) {
                    ListItem item = allGroups.get(i);
                    // Groups append the index twice, so group 1 gets "T11" and group 2 gets "T22".
                    id = FileUtil.currentTimestamp() + i + i;
                    extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                    MenuNode data = buildMessage(false, null, true, false, refObject, item, sendToEveryone, messageText, "", title, communityId, communityName, "", action, refObject.getId(), dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                    topics.add(data);
                }

                // All members and groups for this one file go to the data source in a single call,
                // with the single-message argument null.
                dataSource.sendMessages(false, null, "", action, refObject.getId(), pathKey, "", "en", members, topics, null);
            } else {
                // With no recipient list, one message is built with no item. Its recipient is
                // everyone if sendToEveryone is set; otherwise it keeps the "none" type, which
                // createMessage turns into Everyone.
                String id = FileUtil.currentTimestamp();
                String extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                MenuNode data = buildMessage(false, null, true, false, refObject, null, sendToEveryone, messageText, "", title, communityId, communityName, "", action, refObject.getId(), dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                dataSource.sendMessages(false, null, "", action, refObject.getId(), pathKey, "", "en", null, null, data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plain send path for sendMessage, synchronized on this controller so that calls from several
     * threads build and hand over their batches one at a time. Conversation items join the
     * members, null items and null kinds are skipped, and a null or empty list sends one message
     * with no recipient.
     */
    private synchronized void sendMessages(boolean saveAsDraft, MenuNode draftObj, String referenceId, String action, ArrayList<ListItem> selectedRecipientList, boolean sendToEveryone, String messageText, String title, FileEntry fileData, String pathKey, String communityId, String communityName, int position) {
        try {
            if (selectedRecipientList != null && selectedRecipientList.size() > 0) {
                String id = null;
                String extra = null;

                ArrayList<ListItem> allMembers = new ArrayList<>();
                ArrayList<ListItem> allGroups = new ArrayList<>();

                for (ListItem item : selectedRecipientList) {
                    if (item != null && item.getKind() != null) {
                        if (item.getKind().contentEquals("Personal") || item.getKind().contentEquals("Conversation")) {
                            allMembers.add(item);
                        } else if (item.getKind().contentEquals("Group")) {
                            allGroups.add(item);
                        }
                    }
                }

                ArrayList<MenuNode> members = new ArrayList<>();
                ArrayList<MenuNode> topics = new ArrayList<>();
                for (int i = 0; i < allMembers.size(); i++) {
                    ListItem item = allMembers.get(i);

                    id = FileUtil.currentTimestamp() + i;
                    extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                    // refObject is null and both forward and resend are off, so createMessage
                    // verifies each message by its own id and locks a newly attached file.
                    MenuNode data = buildMessage(saveAsDraft, draftObj, false, false, null, item, sendToEveryone, messageText, "", title, communityId, communityName, "", action, referenceId, dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                    members.add(data);
                }

                for (int i = 0; i < allGroups.size(); i++) {
                    ListItem item = allGroups.get(i);

                    // Same id scheme as queueMessages: members append the index once, groups
                    // twice.
                    id = FileUtil.currentTimestamp() + i + i;
                    extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                    MenuNode data = buildMessage(saveAsDraft, draftObj, false, false, null, item, sendToEveryone, messageText, "", title, communityId, communityName, "", action, referenceId, dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                    topics.add(data);
                }

                // saveAsDraft and draftObj go into every built message and to the data source; a
                // draft message gets the version "draft".
                dataSource.sendMessages(saveAsDraft, draftObj, "", action, referenceId, pathKey, "", "en", members, topics, null);
            } else {
                String id = FileUtil.currentTimestamp();
                String extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());

                MenuNode data = buildMessage(saveAsDraft, draftObj, false, false, null, null, sendToEveryone, messageText, "", title, communityId, communityName, "", action, referenceId, dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                dataSource.sendMessages(saveAsDraft, draftObj, "", action, referenceId, pathKey, "", "en", null, null, data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resend path used by sendResend. It matches queueMessages except that resendMessage is set in
     * place of forwardMessage, so the new text is kept, verify comes from refObject or the session
     * key, and an attached file reuses refObject's url and path and stays unlocked.
     */
    private void queueMessagesSecondary(MenuNode refObject, String action, ArrayList<ListItem> selectedRecipientList, boolean sendToEveryone, String messageText, String title, FileEntry fileData, String pathKey, String communityId, String communityName, int position) {
        try {
            if (selectedRecipientList != null) {
                ArrayList<ListItem> allMembers = new ArrayList<>();
                ArrayList<ListItem> allGroups = new ArrayList<>();

                for (ListItem item : selectedRecipientList) {
                    if (item.getKind().contentEquals("Personal")) {
                        allMembers.add(item);
                    } else if (item.getKind().contentEquals("Group")) {
                        allGroups.add(item);
                    }
                }

                ArrayList<MenuNode> members = new ArrayList<>();
                ArrayList<MenuNode> topics = new ArrayList<>();
                String id = null;
                String extra = null;
                for (int i = 0; i < allMembers.size(); i++) {
                    ListItem item = allMembers.get(i);
                    id = FileUtil.currentTimestamp() + i;
                    extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());

                    MenuNode data = buildMessage(false, null, false, true, refObject, item, sendToEveryone, messageText, "", title, communityId, communityName, "", action, refObject.getId(), dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                    members.add(data);
                }

                for (int i = 0; i < allGroups.size(); i++) {
                    ListItem item = allGroups.get(i);
                    id = FileUtil.currentTimestamp() + i + i;
                    extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                    MenuNode data = buildMessage(false, null, false, true, refObject, item, sendToEveryone, messageText, "", title, communityId, communityName, "", action, refObject.getId(), dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                    topics.add(data);
                }

                dataSource.sendMessages(false, null, "", action, refObject.getId(), pathKey, "", "en", members, topics, null);
            } else {
                String id = FileUtil.currentTimestamp();
                String extra = FileUtil.formatTimestamp(getMessageModule().getSelfId());
                MenuNode data = buildMessage(false, null, false, true, refObject, null, sendToEveryone, messageText, "", title, communityId, communityName, "", action, refObject.getId(), dataSource.getUserId(), "", pathKey, fileData, sessionKey, "", "en", id, extra, position);
                dataSource.sendMessages(false, null, "", action, refObject.getId(), pathKey, "", "en", null, null, data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Linear search of the data source's topic items for the first one whose title equals the
     * given value; null, empty or unmatched values give null.
     */
    private DialogueItem findCommunityByName(String communityName) {
        if (communityName != null && communityName.length() > 0) {
            if (dataSource != null && dataSource.getTopicItems() != null) {
                for (int i = 0; i < dataSource.getTopicItems().size(); i++) {
                    if (communityName.contentEquals(dataSource.getTopicItems().get(i).getTitle())) {
                        return dataSource.getTopicItems().get(i);
                    }
                }
            }
        }
        return null;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Read from the data source on every call, so it reflects the current topic states rather than
     * the list stored by showRecipientPicker; getPersonList does the same with the status list.
     */
    private ArrayList<ListItem> getGroupList() {
        if (getDataSource() != null) {
            return getDataSource().getTopicStates();
        }
        return null;
    }

    /**
     * Returns a new list without the entries whose name equals a key taken from dataObj, and
     * leaves the input untouched; with a null dataObj or list, the input itself is returned.
     */
    private ArrayList<ListItem> filterByRecipient(int type, ArrayList<ListItem> items, MenuNode dataObj) {
        ArrayList<ListItem> filtered = new ArrayList<>();
        if (dataObj == null || items == null) {
            return items;
        }

        // If no rule below matches, the key stays "" and only entries named "" are removed.
        String key = "";
        String objType = dataObj.getType();
        String status = dataObj.getKey();

        // dataObj's type must be non-null. For a Group message, "in" uses the label for type 0 and
        // extra for type 1, and "out" uses extra; for Personal, "in" uses the label and "out" the
        // parentId. createMessage puts the group id in extra and the person id in parentId, so an
        // outgoing message excludes its own recipient: an outgoing Group message with extra "g7"
        // hides the item named "g7".
        if (objType.equals("Group")) {
            if (status != null) {
                if (status.contentEquals("in")) {
                    if (type == 0) {
                        key = dataObj.getLabel();
                    } else if (type == 1) {
                        key = dataObj.getExtra();
                    }
                } else if (status.contentEquals("out")) {
                    key = dataObj.getExtra();
                }
            }
        } else if (objType.equals("Personal") && status != null) {
            if (status.contentEquals("in")) {
                key = dataObj.getLabel();
            } else if (status.contentEquals("out")) {
                key = dataObj.getParentId();
            }
        }

        for (int i = 0; i < items.size(); i++) {
            // Each entry's name and the chosen key must be non-null, because contentEquals throws
            // on null.
            if (!key.contentEquals(items.get(i).getName())) {
                filtered.add(items.get(i));
            }
        }

        return filtered;
    }

    /**
     * Starts at index 1, so the first topic item is never offered, and keeps only items whose
     * extra is "people". Each becomes a Community ListItem: title to name, subtitle to key, image
     * URL to tag. A null input throws inside the try and yields an empty list.
     */
    private ArrayList<ListItem> toCommunityItems(ArrayList<DialogueItem> cases) {
        ArrayList<ListItem> items = new ArrayList<>();
        try {
            for (int i = 1; i < cases.size(); i++) {
                if (cases.get(i).getExtra() != null && cases.get(i).getExtra().contentEquals("people")) {
                    ListItem item = new ListItem();
                    String name = cases.get(i).getTitle();
                    item.setName(name);
                    String key = cases.get(i).getSubtitle();
                    item.setKey(key);
                    item.setKind("Community");
                    String path = cases.get(i).getImageUrl();
                    item.setTag(path);
                    items.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    private ArrayList<ListItem> getPersonList() {
        if (getDataSource() != null) {
            return getDataSource().getStatusList();
        }
        return null;
    }

    /**
     * Works like findCommunityByName but over the topic filters, matching the given value against
     * each filter's id.
     */
    private ChoiceItem findGroupByName(String groupName) {
        if (groupName != null && groupName.length() > 0) {
            if (dataSource != null && dataSource.getTopicFilters() != null) {
                for (int i = 0; i < dataSource.getTopicFilters().size(); i++) {
                    if (groupName.contentEquals(dataSource.getTopicFilters().get(i).getId())) {
                        return dataSource.getTopicFilters().get(i);
                    }
                }
            }
        }
        return null;
    }

    private String getAppName() {
        String appName = FileUtil.appDirectory;
        return appName;
    }

    /**
     * Returns the data source's getSelectedType value, which the routing code compares with list
     * entry names and with "none" and "Everyone".
     */
    private String getSelectedId() {

        if (getDataSource() != null) {
            return getDataSource().getSelectedType();
        }
        return null;
    }

    /**
     * Returns the data source's filter state, which the routing code uses as the recipient kind,
     * "Personal" or "Group".
     */
    private String getSelectedType() {
        if (getDataSource() != null) {
            return getDataSource().getFilterState();
        }
        return null;
    }

    @Override
    public void onTertiaryAction(MenuNode contextMenuItem) {
        if (host != null) {
            host.notifyItemRemoved(contextMenuItem);
        }
    }

    /**
     * Passes the draft to the composer's forwardFile; nothing happens before attachMessagePanel.
     */
    public void queueDraft(MenuNode draftObj) {
        if (getMessageModule() != null) {
            getMessageModule().forwardFile(draftObj);
        }
    }

    /**
     * Items from the saved-data stream go to the host; items from any other stream go to the
     * composer.
     */
    @Override
    public void onForward(MenuNode b, StreamType viewType) {
        if (StreamType.saveddata == viewType) {
            if (host != null) {
                host.onItemMoved(b);
            }
        } else {
            if (getMessageModule() != null) {
                getMessageModule().notifyMessageTapped(b);
            }
        }
    }

    /**
     * Opens a picker from caller-supplied lists. The arguments are stored before anything else, so
     * later switch and confirm callbacks see them even if this call returns early or fails.
     */
    public void showRecipientPicker(ArrayList<FileEntry> selectedFilesData, MenuNode dataObj, ArrayList<ListItem> personList, ArrayList<ListItem> groupList, DialogueItem selectedCommunity, boolean showReplyPanel) {
        this.personList = personList;
        this.groupList = groupList;
        this.selectedCommunity = selectedCommunity;
        try {
            boolean membersAvailable = false;
            boolean groupsAvailable = false;
            boolean everyoneAvailable = false;

            // The flags are substrings of the community's audio URL: "person,group" enables
            // members and groups but not everyone. A null selectedCommunity throws and is caught
            // below.
            if ((selectedCommunity.getAudioUrl() != null) && (selectedCommunity.getAudioUrl().length() > 0)) {
                membersAvailable = selectedCommunity.getAudioUrl().contains("person");
                groupsAvailable = selectedCommunity.getAudioUrl().contains("group");
                everyoneAvailable = selectedCommunity.getAudioUrl().contains("everyone");
            }

            boolean memberFound = (membersAvailable) && (personList != null) && (personList.size() > 0);
            boolean groupFound = (groupsAvailable) && (groupList != null) && (groupList.size() > 0);


            if ((membersAvailable || groupsAvailable || everyoneAvailable)) {

                // The toast appears only when both kinds are enabled and both lists are empty;
                // with just one kind enabled and empty, the flow continues.
                if (membersAvailable && !memberFound && groupsAvailable && !groupFound) {

                    Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // With members enabled the type 0 sheet opens with the reply panel flag set;
                // otherwise, once a group or everyone flag is set, the type 1 sheet opens after
                // this block.
                if (membersAvailable) {
                    showContactsWithLists(0, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, false, false, true, dataObj, personList, groupList);
                    return;
                }

            } else {

                // With no flags, the data source's selected topic decides: a title of "none"
                // returns silently and anything else shows a toast. The community argument is not
                // consulted here.
                if (getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                    return;
                } else {
                    Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

            }
            showContactsWithLists(1, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, false, false, true, dataObj, personList, groupList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the flag to the host as its busy state.
     */
    @Override
    public void resetScroll(boolean b) {
        try {
            if (host != null) {
                host.setBusy(b);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With the reference panel, the lists stored by showRecipientPicker are shown unfiltered;
     * otherwise the data source's lists are read again and filtered. onSwitchToMembers follows the
     * same rule for type 0.
     */
    @Override
    public void onSwitchToGroups(boolean messageAvailable, boolean groupAvailable, boolean everyoneAvailable, ArrayList<FileEntry> selectedFilesData, boolean deletePanelAvailable, boolean communityPanelAvailable, boolean refPanelAvailable, MenuNode dataObj) {
        if (refPanelAvailable) {
            showContactsWithLists(1, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, refPanelAvailable, dataObj, personList, groupList);
        } else {
            showSelectionSheet(1, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, refPanelAvailable, dataObj);
        }
    }

    @Override
    public void onInvitationsChanged(int positionStart, int itemCount) {

    }

    @Override
    public void onReceivedChanged(int positionStart, int itemCount) {

    }

    /**
     * Turns on the host's loading state before asking the data source to resend; onMessageDeleted
     * and onMessageSaved are the places in this class that turn it off.
     */
    @Override
    public void onItemClick(MenuNode item) {
        try {
            if (host != null) {
                host.setLoading(true);
            }

            if (getDataSource() != null) {
                getDataSource().resendMessage(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Colours the toggle's text with ColorIds.toggleText through FileUtil.
     */
    @Override
    public void onFormatButtonChecked(ToggleButton button) {
        FileUtil.setToggleTextColor(getContext(), button, ColorIds.toggleText);
    }

    @Override
    public void onAddNote(MenuNode item) {
        if (host != null) {
            host.onAddNote(item);
        }
    }

    /**
     * Passes both keyboard values to the composer unchanged; ignored before attachMessagePanel.
     */
    public void resizeMessagePanel(int arg1, int arg2) {
        if (getMessageModule() != null) {
            getMessageModule().onKeyboardHeightChanged(arg1, arg2);
        }
    }

    @Override
    public void showProgress(boolean b) {
        if (host != null) {
            host.setRefreshing(b);
        }
    }

    /**
     * Hands permission results to the composer; nothing happens before attachMessagePanel, and
     * failures are printed rather than rethrown.
     */
    public void forwardPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().handlePermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAddCase(MenuNode contextMenuItem) {
        if (host != null) {
            host.onAddCase(contextMenuItem);
        }
    }

    @Override
    public void onAddTask(MenuNode b) {
        if (host != null) {
            host.onAddTask(b);
        }
    }

    /**
     * Shows the view in the shared bottom sheet. While the sheet is showing only its content is
     * swapped, so the dismiss listener, peek height and drag callback are set up once per dialog
     * instance; the context argument is used only when a new dialog is built.
     */
    public void showBottomSheet(Context context, View view) {
        try {
            // The keyboard is hidden before the sheet opens over the input.
            FileUtil.hideKeyboard(activity);
            if (dialog != null && dialog.isShowing()) {
                dialog.setContentView(view);
                return;
            }

            dialog = new BottomSheetDialog(context);
            dialog.setContentView(view);
            dialog.setDismissWithAnimation(true);
            // Neither back nor an outside touch closes the sheet. It closes through dismissSheet,
            // which is called from onClose, onSelectAll and the confirmations that do not open a
            // community.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // On dismissal, the selection of whichever panel is stored at that moment is cleared,
            // which may be a panel built after this dialog was created.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (composer != null) {
                        composer.clearSelection();
                    }
                }
            });
            dialog.show();

            // The container is found by the Material bottom sheet id; if it is missing,
            // BottomSheetBehavior.from throws and the catch below ends the setup after show.
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(3);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // The peek height is the full display height in pixels, so even the collapsed sheet is
            // as tall as the screen.
            behavior.setPeekHeight(getActivity().getResources().getDisplayMetrics().heightPixels);
            // Keeps the sheet expanded whenever the user starts dragging it.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheetView, float slideOffset) {

                }

                @Override
                public void onStateChanged(View bottomSheetView, int newState) {
                    if (newState == 1) {
                        try {
                            behavior.setState(3);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plain send entry point from the composer. When the selected conversation is "new", the text
     * and files go to newMessageListener and nothing is sent.
     */
    @Override
    public void sendMessage(boolean saveAsDraft, MenuNode draftObj, String referenceId, String action, ArrayList<ListItem> selectedRecipientList, boolean sendToEveryone, String messageText, String title, ArrayList<FileEntry> filesData, String pathKey, String communityId, String communityName) {
        try {
            if (dataSource != null) {
                if ("new".equals(dataSource.getSelectedConversationId())) {
                    if (newMessageListener != null) {
                        newMessageListener.onRecipientsChanged(messageText, filesData);
                    }
                } else {
                    // Missing community fields fall back to the data source's selected topic,
                    // using its title as the id and its subtitle as the name.
                    if (communityId == null) {
                        communityId = dataSource.getSelectedTopic().getTitle();
                    }

                    if (communityName == null) {
                        communityName = dataSource.getSelectedTopic().getSubtitle();
                    }

                    // One sendMessages call per file, with the file's index as position: three
                    // files to two recipients make three batches of two messages, and only
                    // position 0 can keep the typed text. With no files a single call goes out
                    // with position 0.
                    if (filesData != null && filesData.size() > 0) {
                        for (int i = 0; i < filesData.size(); i++) {
                            sendMessages(saveAsDraft, draftObj, referenceId, action, selectedRecipientList, sendToEveryone, messageText, title, filesData.get(i), pathKey, communityId, communityName, i);
                        }
                    } else {
                        sendMessages(saveAsDraft, draftObj, referenceId, action, selectedRecipientList, sendToEveryone, messageText, title, null, pathKey, communityId, communityName, 0);
                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSwitchToMembers(boolean messageAvailable, boolean groupAvailable, boolean everyoneAvailable, ArrayList<FileEntry> selectedFilesData, boolean deletePanelAvailable, boolean communityPanelAvailable, boolean refPanelAvailable, MenuNode dataObj) {
        if (refPanelAvailable) {
            showContactsWithLists(0, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, refPanelAvailable, dataObj, personList, groupList);
        } else {
            showSelectionSheet(0, messageAvailable, groupAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, refPanelAvailable, dataObj);
        }
    }

    /**
     * Routes a file send. Member, group and everyone flags come from the selected topic's audio
     * URL, and memberFound and groupFound record whether the matching lists are non-empty. The
     * rest of the method picks one outcome: send directly, save a draft for the contact panel,
     * show a picker sheet, or show a toast.
     */
    @Override
    public void sendFileMessage(boolean showContactPanel, ArrayList<FileEntry> selectedFilesData, boolean showReplyPanel) {
        try {

            boolean membersAvailable = false;
            boolean groupsAvailable = false;
            boolean everyoneAvailable = false;

            if (getDataSource().getSelectedTopic().getAudioUrl() != null && getDataSource().getSelectedTopic().getAudioUrl().length() > 0) {
                membersAvailable = getDataSource().getSelectedTopic().getAudioUrl().contains("person");
                groupsAvailable = getDataSource().getSelectedTopic().getAudioUrl().contains("group");
                everyoneAvailable = getDataSource().getSelectedTopic().getAudioUrl().contains("everyone");
            }

            boolean memberFound = false;
            boolean groupFound = false;
            if (membersAvailable) {
                if (getPersonList() != null && getPersonList().size() > 0) {
                    memberFound = true;
                }
            }

            if (groupsAvailable) {
                if (getGroupList() != null && getGroupList().size() > 0) {
                    groupFound = true;
                }
            }

            // A selected conversation of "new" sends the files through the composer and stops. Any
            // other value except "none" marks a conversation as selected and clears every flag, so
            // the checks below treat it as having no contact kinds.
            boolean conversationSelected = false;
            if (getDataSource().getSelectedConversationId() != null && getDataSource().getSelectedConversationId().length() > 0) {
                if (getDataSource().getSelectedConversationId().contentEquals("new")) {
                    if (getMessageModule() != null) {
                        getMessageModule().sendFilesOnly(selectedFilesData);
                    }
                    return;
                }

                if (!getDataSource().getSelectedConversationId().contentEquals("none")) {
                    conversationSelected = true;
                    membersAvailable = false;
                    groupsAvailable = false;
                    everyoneAvailable = false;
                }
            }

            // A null selected id ends the method with no outcome at all.
            if (getSelectedId() != null) {
                // This branch handles one specific recipient, anything other than "none" and
                // "Everyone"; the selected kind must be known or the method returns.
                if (!getSelectedId().contentEquals("none") && !getSelectedId().contentEquals("Everyone")) {
                    if (getSelectedType() == null) {
                        return;
                    }

                    String contactKey = "";
                    boolean found = false;
                    // The recipient is looked up by name in the current person or group list, and
                    // that entry's key becomes the contact name.
                    if (getSelectedType().contentEquals("Personal")) {
                        if (getPersonList() != null && getPersonList().size() > 0) {
                            for (int i = 0; i < getPersonList().size(); i++) {
                                if (getSelectedId().contentEquals(getPersonList().get(i).getName())) {
                                    contactKey = getPersonList().get(i).getKey();
                                    found = true;
                                    break;
                                }
                            }
                        }
                    } else if (getSelectedType().contentEquals("Group") && getGroupList() != null && getGroupList().size() > 0) {
                        for (int i = 0; i < getGroupList().size(); i++) {
                            if (getSelectedId().contentEquals(getGroupList().get(i).getName())) {
                                contactKey = getGroupList().get(i).getKey();
                                found = true;
                                break;
                            }
                        }
                    }

                    // A recipient that is found takes priority over every flag: with the contact
                    // panel the composer saves a draft naming it, otherwise the files go straight
                    // to it.
                    if (found) {
                        ListItem selectedListItem = new ListItem();
                        selectedListItem.setKind(getSelectedType());
                        selectedListItem.setKey(contactKey);
                        selectedListItem.setName(getSelectedId());

                        if (showContactPanel && getMessageModule() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("strMemGroupID", selectedListItem.getName());
                            bundle.putString("strMemName", selectedListItem.getKey());
                            bundle.putString("strType", selectedListItem.getKind());
                            // Only a single file travels in the bundle; with two or more, none is
                            // put in it.
                            if (selectedFilesData != null && selectedFilesData.size() == 1) {
                                bundle.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", selectedFilesData.get(0));
                            }
                            bundle.putBoolean("membersAvailable", membersAvailable);
                            bundle.putBoolean("groupsAvailable", groupsAvailable);
                            bundle.putBoolean("everyoneAvailable", everyoneAvailable);
                            getMessageModule().saveDraft(bundle, showReplyPanel);
                            return;
                        }

                        if (getMessageModule() != null) {
                            ArrayList<ListItem> items = new ArrayList<ListItem>();
                            items.add(selectedListItem);
                            getMessageModule().dispatchSend(selectedFilesData, items, false, false, false, null);
                        }
                        return;
                    }

                    // Recipient not found: the checks run in order and the first match returns.
                    // With the contact panel and no member or group kind, the community panel
                    // opens if the selected topic is "none" and topic items exist; otherwise a
                    // toast says why nothing opened.
                    if (showContactPanel && !membersAvailable && !groupsAvailable) {
                        Toast toast;
                        if (getDataSource().getSelectedTopic() != null && getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                            if (getDataSource().getTopicItems() != null && getDataSource().getTopicItems().size() > 0) {
                                if (getMessageModule() == null) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                if (selectedFilesData != null && selectedFilesData.size() == 1) {
                                    bundle.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", selectedFilesData.get(0));
                                }
                                bundle.putBoolean("isCommunityPanel", true);
                                getMessageModule().saveDraft(bundle, showReplyPanel);
                                return;
                            }
                            toast = Toast.makeText(getContext(), "No Communities to select", Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        }
                        toast.show();
                        return;
                    }

                    // Both kinds enabled but both lists empty gives a toast.
                    if (showContactPanel && membersAvailable && !memberFound && groupsAvailable && !groupFound) {
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // Otherwise the contact panel gets a draft that holds only the flags and no
                    // recipient.
                    if (showContactPanel) {
                        if (getMessageModule() == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        if (selectedFilesData != null && selectedFilesData.size() == 1) {
                            bundle.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", selectedFilesData.get(0));
                        }
                        bundle.putBoolean("membersAvailable", membersAvailable);
                        bundle.putBoolean("groupsAvailable", groupsAvailable);
                        bundle.putBoolean("everyoneAvailable", everyoneAvailable);
                        getMessageModule().saveDraft(bundle, showReplyPanel);
                        return;
                    }

                    if (membersAvailable && !memberFound && groupsAvailable && !groupFound) {
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // Without the contact panel, no member or group kind opens the community sheet
                    // when the topic is "none", members open the type 0 sheet, and groups alone
                    // fall through to the type 1 sheet at the end.
                    if (!membersAvailable && !groupsAvailable) {
                        if (getDataSource().getSelectedTopic() != null && getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                            showSelectionSheet(2, false, false, false, selectedFilesData, false, false, false, null);
                            return;
                        }
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (membersAvailable) {
                        showSelectionSheet(0, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, false, false, false, null);
                        return;
                    }
                } else {
                    // No specific recipient ("none" or "Everyone"). The order matches the branch
                    // above, but everyone and a selected conversation also count as something to
                    // send to, so they suppress the no-contacts handling.
                    if (showContactPanel && !membersAvailable && !groupsAvailable && !everyoneAvailable && !conversationSelected) {
                        Toast toast;
                        if (getDataSource().getSelectedTopic() == null || !getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                            toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_SHORT);
                        } else {
                            if (getDataSource().getTopicItems() != null && getDataSource().getTopicItems().size() > 0) {
                                if (getMessageModule() == null) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                if (selectedFilesData != null && selectedFilesData.size() == 1) {
                                    bundle.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", selectedFilesData.get(0));
                                }
                                bundle.putBoolean("isCommunityPanel", true);
                                getMessageModule().saveDraft(bundle, showReplyPanel);
                                return;
                            }
                            toast = Toast.makeText(getContext(), "No Communities to select", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        return;
                    }

                    if (showContactPanel && membersAvailable && !memberFound && groupsAvailable && !groupFound) {
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    if (showContactPanel) {
                        if (getMessageModule() == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        if (selectedFilesData != null && selectedFilesData.size() == 1) {
                            bundle.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", selectedFilesData.get(0));
                        }
                        bundle.putBoolean("membersAvailable", membersAvailable);
                        bundle.putBoolean("groupsAvailable", groupsAvailable);
                        bundle.putBoolean("everyoneAvailable", everyoneAvailable);
                        getMessageModule().saveDraft(bundle, showReplyPanel);
                        return;
                    }

                    if (!membersAvailable && !groupsAvailable && !everyoneAvailable && !conversationSelected) {
                        if (getDataSource().getSelectedTopic() != null && getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                            showSelectionSheet(2, false, false, false, selectedFilesData, false, false, false, null);
                            return;
                        }
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // Both kinds enabled but empty, without the panel, also resets the panel's
                    // selection and asks the data source to load contacts for the selected topic
                    // again.
                    if (membersAvailable && !memberFound && groupsAvailable && !groupFound) {
                        Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG).show();
                        if (composer != null) {
                            composer.resetSelection();
                        }
                        dataSource.loadContacts(dataSource.getSelectedTopic(), false, null, false, false, null, true);
                        return;
                    }

                    // Everyone alone, or a selected conversation with its flags cleared, sends
                    // straight through the composer: a selected conversation "c1" without the
                    // contact panel arrives here and calls dispatchSend with no recipients and
                    // everyone false.
                    if (!membersAvailable && !groupsAvailable) {
                        if (getMessageModule() != null) {
                            getMessageModule().dispatchSend(selectedFilesData, null, everyoneAvailable, false, false, null);
                        }
                        return;
                    }

                    if (membersAvailable) {
                        showSelectionSheet(0, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, false, false, false, null);
                        return;
                    }
                }

                // Reached only when groups are enabled and members are not, and opens the type 1
                // sheet.
                showSelectionSheet(1, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, false, false, false, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forward counterpart of sendMessage: it fills missing community fields the same way and runs
     * queueMessages once per file, but has no check for a "new" conversation.
     */
    @Override
    public void sendAttachmentMessage(MenuNode refObject, String action, ArrayList<ListItem> selectedRecipientList, boolean sendToEveryone, String messageText, String title, ArrayList<FileEntry> filesData, String pathKey, String communityId, String communityName) {
        try {
            if (dataSource != null) {
                if (communityId == null) {
                    communityId = dataSource.getSelectedTopic().getTitle();
                }

                if (communityName == null) {
                    communityName = dataSource.getSelectedTopic().getSubtitle();
                }

                if (filesData != null && filesData.size() > 0) {
                    for (int i = 0; i < filesData.size(); i++) {
                        queueMessages(refObject, action, selectedRecipientList, sendToEveryone, messageText, title, filesData.get(i), pathKey, communityId, communityName, i);
                    }
                } else {
                    queueMessages(refObject, action, selectedRecipientList, sendToEveryone, messageText, title, null, pathKey, communityId, communityName, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the data source's selected id and kind to a list entry and passes a fresh ListItem
     * for it to the composer's sendToPerson, or null when no entry matches. Both selected values
     * must be non-null or nothing happens; "none" and "Everyone" get no special handling and
     * simply find no entry.
     */
    @Override
    public void onSendRequested() {
        try {
            String mContactPerson = "";
            ListItem listItem = null;
            boolean found = false;

            if (getSelectedId() != null) {
                if (getSelectedType() != null) {

                    if (getSelectedType().contentEquals("Personal")) {
                        if (getPersonList() != null && getPersonList().size() > 0) {
                            for (int i = 0; i < getPersonList().size(); i++) {
                                if (getSelectedId().contentEquals(getPersonList().get(i).getName())) {
                                    listItem = getPersonList().get(i);
                                    mContactPerson = listItem.getKey();
                                    found = true;
                                    break;
                                }
                            }
                        }
                    } else if (getSelectedType().contentEquals("Group")) {
                        if (getGroupList() != null && getGroupList().size() > 0) {
                            for (int i = 0; i < getGroupList().size(); i++) {
                                if (getSelectedId().contentEquals(getGroupList().get(i).getName())) {
                                    listItem = getGroupList().get(i);
                                    mContactPerson = listItem.getKey();
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    ListItem selectedListItem = null;
                    if (found) {
                        selectedListItem = new ListItem();
                        selectedListItem.setKind(getSelectedType());
                        selectedListItem.setKey(mContactPerson);
                        selectedListItem.setName(getSelectedId());
                    }

                    if (getMessageModule() != null) {
                        getMessageModule().sendToPerson(selectedListItem);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwarding always starts from the community sheet, with every contact flag off.
     */
    @Override
    public void forwardFileMessage(ArrayList<FileEntry> selectedFilesData, boolean replyPanelAvailable, MenuNode dataObj) {
        showSelectionSheet(2, false, false, false, selectedFilesData, false, false, replyPanelAvailable, dataObj);
    }

    /**
     * Builds the reply target from the selected message. With replyToSender, the sender, read from
     * label and code, becomes a Personal target.
     */
    @Override
    public void sendFilesWithReply(boolean forwardMessage, ArrayList<FileEntry> selectedFilesData, MenuNode selectedObject, boolean replyToSender) {
        try {
            ListItem selectedListItem = null;

            // selectedObject and its type must be non-null; a failure is printed and nothing is
            // sent.
            if (selectedObject.getType().contentEquals("Personal")) {
                selectedListItem = new ListItem();
                selectedListItem.setName(selectedObject.getLabel());
                selectedListItem.setKey(selectedObject.getCode());
                selectedListItem.setKind(selectedObject.getType());
            } else if (selectedObject.getType().contentEquals("Group")) {
                selectedListItem = new ListItem();
                if (replyToSender) {
                    selectedListItem.setName(selectedObject.getLabel());
                    selectedListItem.setKey(selectedObject.getCode());
                    selectedListItem.setKind("Personal");
                } else {
                    // For a Group target the group id and name come from extra and status, the
                    // fields that createMessage fills with groupId and groupName.
                    selectedListItem.setName(selectedObject.getExtra());
                    selectedListItem.setKey(selectedObject.getStatus());
                    selectedListItem.setKind(selectedObject.getType());
                }
            } else if (selectedObject.getType().contentEquals("Conversation")) {
                selectedListItem = new ListItem();
                if (replyToSender) {
                    selectedListItem.setName(selectedObject.getLabel());
                    selectedListItem.setKey(selectedObject.getCode());
                    selectedListItem.setKind("Personal");
                } else {
                    // For a Conversation target the id and name come from hint and placeholder,
                    // where createMessage stores the conversation id and name.
                    selectedListItem.setName(selectedObject.getHint());
                    selectedListItem.setKey(selectedObject.getPlaceholder());
                    selectedListItem.setKind(selectedObject.getType());
                }
            } else if (selectedObject.getType().contentEquals("Everyone")) {
                // An Everyone message has a target only when replying to its sender; any type not
                // listed here leaves the target null.
                if (replyToSender) {
                    selectedListItem = new ListItem();
                    selectedListItem.setName(selectedObject.getLabel());
                    selectedListItem.setKey(selectedObject.getCode());
                    selectedListItem.setKind("Personal");
                }
            }

            // Forwarding saves a draft for the composer with the target, if any, and a single
            // file, with the reply panel off; otherwise the files are dispatched to the target, or
            // with a null list when there is none.
            if (forwardMessage) {
                if (getMessageModule() != null) {
                    Bundle savedData = new Bundle();

                    if (selectedListItem != null) {
                        savedData.putString("strMemGroupID", selectedListItem.getName());
                        savedData.putString("strMemName", selectedListItem.getKey());
                        savedData.putString("strType", selectedListItem.getKind());
                    }

                    if (selectedFilesData != null && selectedFilesData.size() == 1) {
                        savedData.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", selectedFilesData.get(0));
                    }

                    getMessageModule().saveDraft(savedData, false);
                }

            } else {
                if (getMessageModule() != null) {
                    ArrayList<ListItem> items = null;
                    if (selectedListItem != null) {
                        items = new ArrayList<ListItem>();
                        items.add(selectedListItem);
                    }
                    getMessageModule().dispatchSend(selectedFilesData, items, false, false, false, null);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the presenter's items and refreshes it; ignored until attachMessageView has run.
     */
    @Override
    public void updateMessages(ArrayList<MenuNode> mList, boolean setSelection) {
        try {
            if (messageLists != null) {
                messageLists.setItems(mList);
                messageLists.refreshList(setSelection);
            }

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void replyWithText(MenuNode item, String updatedText) {
        if (dataSource != null) {
            dataSource.updateMessageText(item, updatedText);
        }
    }

    /**
     * Same flag reading and routing as sendFileMessage, without the composer shortcuts, drafts or
     * conversation handling. Every sheet it opens gets the delete and community panel flags and
     * dataObj, so type 0 and 1 lists exclude dataObj's counterpart, and the reference panel flag
     * is always false.
     */
    @Override
    public void openMessageOptions(boolean deletePanelAvailable, boolean communityPanelAvailable, ArrayList<FileEntry> selectedFilesData, MenuNode dataObj, boolean refPanelAvailable) {
        try {

            boolean membersAvailable = false;
            boolean groupsAvailable = false;
            boolean everyoneAvailable = false;

            if (getDataSource().getSelectedTopic().getAudioUrl() != null && getDataSource().getSelectedTopic().getAudioUrl().length() > 0) {
                membersAvailable = getDataSource().getSelectedTopic().getAudioUrl().contains("person");
                groupsAvailable = getDataSource().getSelectedTopic().getAudioUrl().contains("group");
                everyoneAvailable = getDataSource().getSelectedTopic().getAudioUrl().contains("everyone");
            }

            boolean memberFound = false;
            boolean groupFound = false;
            if (membersAvailable) {
                if (getPersonList() != null && getPersonList().size() > 0) {
                    memberFound = true;
                }
            }

            if (groupsAvailable) {
                if (getGroupList() != null && getGroupList().size() > 0) {
                    groupFound = true;
                }
            }

            if (getSelectedId() != null) {
                if (!getSelectedId().contentEquals("none") && !getSelectedId().contentEquals("Everyone")) {
                    if (membersAvailable && !memberFound && groupsAvailable && !groupFound) {
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (!membersAvailable && !groupsAvailable) {
                        if (getDataSource().getSelectedTopic() != null && getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                            showSelectionSheet(2, false, false, false, selectedFilesData, deletePanelAvailable, communityPanelAvailable, false, dataObj);
                            return;
                        }
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (membersAvailable) {
                        showSelectionSheet(0, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, false, dataObj);
                        return;
                    }
                } else {
                    if (!membersAvailable && !groupsAvailable && !everyoneAvailable) {
                        if (getDataSource().getSelectedTopic() != null && getDataSource().getSelectedTopic().getTitle().contentEquals("none")) {
                            showSelectionSheet(2, false, false, false, selectedFilesData, deletePanelAvailable, communityPanelAvailable, false, dataObj);
                            return;
                        }
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (membersAvailable && !memberFound && groupsAvailable && !groupFound) {
                        Toast toast = Toast.makeText(getContext(), "No Contacts Available", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (membersAvailable) {
                        showSelectionSheet(0, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, false, dataObj);
                        return;
                    }
                }

                // Groups enabled without members lands here and opens the type 1 sheet.
                showSelectionSheet(1, membersAvailable, groupsAvailable, everyoneAvailable, selectedFilesData, deletePanelAvailable, communityPanelAvailable, false, dataObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUseText(MenuNode pendingItem) {
        if (getMessageModule() != null) {
            // Loads the pending item into the composer as its draft; ignored before
            // attachMessagePanel.
            getMessageModule().setDraftFromMessage(pendingItem);
        }
    }

    @Override
    public void onClose() {
        // Dismissing fires the sheet's listener, which clears the panel's selection.
        dismissSheet();
    }

    @Override
    public void onItemClicked(View view, int position, MenuNode item) {

    }

    /**
     * Resend counterpart of sendAttachmentMessage, running queueMessagesSecondary once per file.
     */
    @Override
    public void sendResend(MenuNode refObject, String action, ArrayList<ListItem> selectedRecipientList, boolean sendToEveryone, String messageText, String title, ArrayList<FileEntry> filesData, String pathKey, String communityId, String communityName) {
        try {
            if (dataSource != null) {
                if (communityId == null) {
                    communityId = dataSource.getSelectedTopic().getTitle();
                }

                if (communityName == null) {
                    communityName = dataSource.getSelectedTopic().getSubtitle();
                }

                if (filesData != null && filesData.size() > 0) {
                    for (int i = 0; i < filesData.size(); i++) {
                        queueMessagesSecondary(refObject, action, selectedRecipientList, sendToEveryone, messageText, title, filesData.get(i), pathKey, communityId, communityName, i);
                    }
                } else {
                    queueMessagesSecondary(refObject, action, selectedRecipientList, sendToEveryone, messageText, title, null, pathKey, communityId, communityName, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects what the host's recipient screen needs. The bundle passed in is written to
     * directly, or a new one is made when it is null, and it receives the entered text, the
     * preview flag, the person and group lists and the community items. Nothing happens without a
     * host.
     */
    @Override
    public void saveMessageDraft(Bundle bundle, String enteredText, boolean isPreviewPanelAvailable) {
        try {
            if (host != null) {
                Bundle savedData = bundle != null ? bundle : new Bundle();
                savedData.putString("om.quaravel.dialoguelib.MessageModule.EXTRA_TEXT_MESSAGE", enteredText);
                savedData.putBoolean("om.quaravel.dialoguelib.MessageModule.EXTRA_PREVIEW_PANEL_AVAILABLE", isPreviewPanelAvailable);
                savedData.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_MEMBER_ARRAY", dataSource.getStatusList());
                savedData.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_GROUP_ARRAY", dataSource.getTopicStates());
                // Community entries go through toCommunityItems, so the first topic item and items
                // not marked "people" are left out.
                savedData.putSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_COMMUNITY_ARRAY", toCommunityItems(getDataSource().getTopicItems()));
                host.showRecipientScreen(savedData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends to everyone after the sheet closes. With everyoneAvailable the composer targets the
     * community stored by showRecipientPicker; otherwise dispatchSend gets the availability flags.
     */
    @Override
    public void onSelectAll(final ArrayList<FileEntry> selectedFilesData, boolean messageAvailable, boolean groupAvailable, boolean everyoneAvailable, MenuNode replyObj) {

        dismissSheet();
        if (getMessageModule() != null) {
            if (everyoneAvailable) {
                getMessageModule().sendWithTarget(selectedFilesData, null, true, replyObj, selectedCommunity);
            } else {
                getMessageModule().dispatchSend(selectedFilesData, null, true, messageAvailable, groupAvailable, replyObj);
            }
        }

    }

    /**
     * Opens the URL in the full-screen web view activity under the "URL" extra; a failure to start
     * it is printed.
     */
    @Override
    public void onText(String url) {
        try {
            Intent myIntent = new Intent(getActivity(), ClsWebViewFullscreenActivity.class);
            myIntent.putExtra("URL", url);
            getActivity().startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCleared() {
        if (host != null) {
            host.clearSelection();
        }
    }

    @Override
    public void onMessageRead(MenuNode contextMenuItem) {
        try {
            if (messageLists != null) {
                messageLists.refreshList(false);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(boolean isEnabled) {
        if (host != null) {
            host.setEnabledState(isEnabled);
        }
    }

    @Override
    public void onScrolledToTop(boolean isVisible) {
        if (host != null) {
            host.setVisibilityState(isVisible);
        }
    }

    /**
     * Assembles the outgoing MenuNode, using its fields as carriers: description holds timeStamp,
     * name the "Yes"/"No" file flag, icon the file name, url the file category for a new file,
     * path the file size, version "draft" or "queue", and setId the local id. It returns null if
     * anything throws.
     */
    public MenuNode createMessage(boolean saveAsDraft, boolean forwardMessage, boolean resendMessage, MenuNode refObject, String id, String messageText, String title, String communityId, String communityName, String conversationId, String conversationName, String recipientType, String personId, String personName, String groupId, String groupName, String everyone, String userId, String userImage, String pathKey, String hasFile, String fileName, String filePath, String fileUri, String session, String localId, String timeStamp) {
        try {
            MenuNode data = new MenuNode();
            data.setId(id);
            data.setDescription(timeStamp);
            data.setName(hasFile);
            data.setIcon(fileName);
            FileEntry entry = new FileEntry();
            // The entry stores the path in its name and the URI in its mime type. The source is
            // filepath whenever the path is non-null, even "", so a text-only message built from
            // buildMessage's "" default is marked as a path source.
            entry.setName(filePath);
            entry.setMimeType(fileUri);
            entry.setSource(filePath != null ? FileSourceType.filepath : FileSourceType.fileUri);
            data.setEntry(entry);

            // Forwarding copies title, note and subtitle from the reference. A resend keeps the
            // new text but the reference's verify value; a received message has none, and is
            // resent under this session. A plain send is verified by its own id.
            if (forwardMessage && refObject != null) {
                data.setTitle(refObject.getTitle());
                data.setVerify(refObject.getVerify());
                data.setSubtitle(refObject.getSubtitle());
            } else {
                if (resendMessage && refObject != null) {
                    data.setTitle(messageText);
                    data.setVerify(refObject.getVerify() != null ? refObject.getVerify() : session);
                } else {
                    data.setTitle(messageText);
                    data.setVerify(id);
                }
                data.setSubtitle(title);
            }

            // The size stays "0" unless a URI provides one.
            String size = "0";
            if (hasFile != null && hasFile.contentEquals("Yes")) {
                // Forwarded and resent files reuse the reference's category and size and stay
                // unlocked. Only a freshly attached file is locked.
                if (forwardMessage && refObject != null) {
                    data.setUrl(refObject.getUrl());
                    data.setPath(refObject.getPath());
                    data.setLocked(false);
                } else if (!resendMessage || refObject == null) {
                    // For a new file, url holds the category derived from the file name's
                    // extension, not a location. A null name is passed on as "".
                    data.setUrl(FileUtil.getFileCategory(FileUtil.getFileExtension(fileName == null ? "" : fileName)));

                    // For a path the size comes from FileUtil.getFileSize; otherwise it comes from
                    // the URI, or stays "0" when neither is set.
                    if (filePath != null && filePath.length() > 0) {
                        data.setPath(String.valueOf(FileUtil.getFileSize(filePath)));
                    } else {
                        if (fileUri != null && fileUri.length() > 0) {
                            size = String.valueOf(FileUtil.getUriSize(context, Uri.parse(fileUri)));
                        }
                        data.setPath(size);
                    }
                    data.setLocked(true);
                } else {
                    data.setUrl(refObject.getUrl());
                    data.setPath(refObject.getPath());
                    data.setLocked(false);
                }
                // fe is set to "file" for every message that carries a file, whichever branch
                // above filled it.
                data.setFe("file");
            } else {
                // Without a file, url is empty, path is "0" and the message is unlocked.
                data.setUrl("");
                data.setPath("0");
                data.setLocked(false);
            }

            // A null or "none" recipient type becomes "Everyone".
            if (recipientType != null && !recipientType.contentEquals("none")) {
                data.setType(recipientType);
            } else {
                data.setType("Everyone");
            }

            // This field layout is what filterByRecipient and onReplyToMessage read back: parentId
            // holds the person id, extra the group id, value the community id, hint the
            // conversation id and placeholder its name.
            data.setEveryone(everyone);
            data.setParentId(personId);
            data.setSummary(personName);
            data.setExtra(groupId);
            data.setStatus(groupName);
            data.setLabel(userImage);
            data.setCode(userId);
            data.setValue(communityId);
            data.setText(communityName);
            // Every built message is marked "out", so when one is later passed as dataObj,
            // filterByRecipient takes its outgoing branch.
            data.setKey("out");
            // saveAsDraft selects "draft"; every other send is "queue".
            data.setVersion(saveAsDraft ? "draft" : "queue");
            data.setSetId(localId);
            data.setHint(conversationId);
            data.setPlaceholder(conversationName);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onProfileClick(MenuNode contextMenuItem) {
        try {
            if (host != null) {
                host.onItemClicked(contextMenuItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEmptyChanged(boolean b) {
        if (host != null) {
            host.setMuted(b);
        }
    }

    /**
     * Hides the sheet only while it is showing; the dialog stays referenced, and showBottomSheet
     * builds a fresh one next time because this one is no longer showing.
     */
    public void dismissSheet() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFilesSelected(Bundle bundle) {
        try {
            if (host != null) {
                host.showDetails(bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the list and ends the host's loading state started in onItemClick.
     */
    @Override
    public void onMessageDeleted(MenuNode contextMenuItem) {
        try {
            if (messageLists != null) {
                messageLists.refreshList(false);
            }

            if (host != null) {
                host.setLoading(false);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDownloadFile(MenuNode b) {
        try {
            if (getDataSource() != null) {
                // Asks the data source to queue the attachment download, passing true as its flag.
                getDataSource().queueAttachmentDownload(b, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the community through the host with reply unavailable and no data object.
     */
    @Override
    public void sendToCommunity(String communityKey, boolean messageAvailable, ArrayList<FileEntry> filesData, boolean isForwardMessage) {
        if (host != null) {
            host.openCommunity(communityKey, messageAvailable, filesData, isForwardMessage, false, null);
        }
    }

    @Override
    public void openConversation(String key) {
        if (host != null) {
            host.openConversation(key);
        }
    }

    @Override
    public void openPersonal(String text) {
        // Passes the text to newMessageListener as its tag, when a listener is set.
        if (newMessageListener != null) {
            newMessageListener.onTagChanged(text);
        }
    }

    /**
     * Refreshes the list, ends loading, then hands the saved item to the host's retryMessage.
     */
    @Override
    public void onMessageSaved(MenuNode contextMenuItem) {
        try {
            if (messageLists != null) {
                messageLists.refreshList(false);
            }

            if (host != null) {
                host.setLoading(false);
                host.retryMessage(contextMenuItem);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a confirmed pick. Type 0 looks only at the first item: a Community item opens that
     * community through the host and returns with the sheet still open. An empty list throws at
     * get(0) and is caught below.
     */
    @Override
    public void onConfirmSelection(int type, ArrayList<ListItem> items, ArrayList<FileEntry> selectedFilesData, boolean messageAvailable, boolean groupAvailable, boolean everyoneAvailable, boolean forwardMessage, MenuNode replyObj) {
        try {

            if (type == 0) {

                if (items.get(0).getKind().contentEquals("Community")) {
                    if (host != null) {
                        host.openCommunity(items.get(0).getName(), true, selectedFilesData, forwardMessage, messageAvailable, replyObj);
                    }
                    return;
                }

                if (items.get(0).getKind().contentEquals("Personal") ||
                        items.get(0).getKind().contentEquals("Group")) {
                    // A Personal or Group pick opens its conversation only when groups, forwarding
                    // and everyone are all off; the send below happens in either case.
                    if (!groupAvailable && !forwardMessage && !everyoneAvailable) {
                        if (host != null) {
                            host.openConversation(items.get(0).getName());
                        }
                    }

                }
                // The sheet closes before sending. Forwarding targets the community stored by
                // showRecipientPicker; a plain send passes the group and everyone flags.
                dismissSheet();
                if (getMessageModule() != null) {
                    if (forwardMessage) {
                        getMessageModule().sendWithTarget(selectedFilesData, items, false, replyObj, selectedCommunity);
                    } else {
                        getMessageModule().dispatchSend(selectedFilesData, items, false, groupAvailable, everyoneAvailable, replyObj);
                    }
                }


            } else if (type == 1) {
                // Type 1 opens a conversation only for a single pick, so two Personal items skip
                // it and go straight to sending. Types other than 0 and 1 do nothing and leave the
                // sheet open.
                if (items.size() == 1) {
                    if (items.get(0).getKind().contentEquals("Personal") ||
                            items.get(0).getKind().contentEquals("Group")) {
                        if (!groupAvailable && !forwardMessage && !everyoneAvailable) {
                            if (host != null) {
                                host.openConversation(items.get(0).getName());
                            }
                        }

                    }
                }

                dismissSheet();
                if (getMessageModule() != null) {
                    if (forwardMessage) {
                        getMessageModule().sendWithTarget(selectedFilesData, items, false, replyObj, selectedCommunity);
                    } else {
                        getMessageModule().dispatchSend(selectedFilesData, items, false, groupAvailable, everyoneAvailable, replyObj);
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageChanged(MenuNode b) {
        try {
            // A checked item is unchecked and handed to the presenter in live mode before the
            // refresh below.
            if (b != null && b.isChecked()) {
                b.setChecked(false);
                if (messageLists != null) {
                    messageLists.viewOrSaveItem(b, StreamType.live);
                }
            }

            if (messageLists != null) {
                messageLists.refreshList(false);
            }

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onInputInteraction() {
        if (host != null) {
            host.onBackPressed();
        }
    }

    @Override
    public void onReply(MenuNode source) {
        if (getMessageModule() != null) {
            getMessageModule().setReplyTarget(source);
        }
    }

    @Override
    public void onSenaryAction(MenuNode item) {
        if (getMessageModule() != null) {
            getMessageModule().notifyMessageSelected(item);
        }
    }

    @Override
    public void onShare(MenuNode b) {
        if (host != null) {
            host.onItemShared(b);
        }
    }

    @Override
    public void onItemsList(ArrayList<MenuNode> items) {
        try {
            if (dataSource != null) {
                // Hands the presenter's item list to the data source to sync.
                dataSource.syncMessages(items);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDenaryAction(MenuNode b) {
        if (getMessageModule() != null) {
            getMessageModule().startReply(b);
        }
    }

    @Override
    public void onMessageRemoved(String query) {
        try {
            if (messageLists != null) {
                // Asks the presenter to close any viewer tied to the given query.
                messageLists.dismissViewerFor(query);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActionsChanged(boolean membersAvailable, boolean groupsAvailable, boolean everyoneAvailable, boolean isMute, boolean isBackupAvailable, boolean isPrivateChatAvailable, boolean isBlockAvailable, boolean isUnblockAvailable, boolean isDeleteGroupAvailable, boolean isResetGroupAvailable, boolean isRefreshGroupAvailable, boolean isSharedCommunityAvailable, boolean isRemoveCommunityAvailable, boolean isDeleteCommunityAvailable, boolean isPrivateCommunityAvailable) {
        if (host != null) {
            host.applyOptions(membersAvailable, groupsAvailable, everyoneAvailable, isMute, isBackupAvailable, isPrivateChatAvailable, isBlockAvailable, isUnblockAvailable, isDeleteGroupAvailable, isResetGroupAvailable, isRefreshGroupAvailable, isSharedCommunityAvailable, isRemoveCommunityAvailable, isDeleteCommunityAvailable, isPrivateCommunityAvailable);
        }
    }

    /**
     * Passes activity results to the composer; nothing happens before attachMessagePanel.
     */
    public void forwardActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().handleActivityResult(activity, requestCode, resultCode, data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onOpenFile(MenuNode contextMenuItem) {
        if (host != null) {
            host.retryMessage(contextMenuItem);
        }
    }

    /**
     * Configuration changes go to the composer first and then to the list presenter; each is
     * skipped when it has not been created yet.
     */
    public void onConfigChanged(Configuration newConfig) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().handleConfigurationChange(newConfig);
            }

            if (getListController() != null) {
                getListController().onConfigurationChanged(newConfig);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewMessage(MenuNode b, int pos) {
        try {
            if (host != null) {
                // Passes the item and its position to the host's progress callback.
                host.onItemProgress(b, pos);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    public void refreshListController() {
        try {
            if (getListController() != null) {
                // Scrolls the list presenter back to the top when one exists.
                getListController().scrollToTop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onForwardFile(MenuNode b) {
        if (host != null) {
            // The host receives the data source along with the item, so it can act on it without
            // its own reference.
            host.onForwardFile(b, dataSource);
        }
    }

    public void setComposerEnabled(boolean enabled) {
        try {
            if (getMessageModule() != null) {
                getMessageModule().setInputEnabled(enabled);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callbacks for a message addressed to a new conversation: sendMessage hands over the text and
     * files, and openPersonal the tag text.
     */
    public interface NewMessageListener {
        void onTagChanged(String tag);

        void onRecipientsChanged(String messageText, ArrayList<FileEntry> filesData);
    }

    /**
     * Everything the controller delegates outward. Each call site guards against a null host, so
     * no host method is ever required to be reachable.
     */
    public interface SheetHost {
        void notifyItemRemoved(MenuNode item);

        void setBusy(boolean busy);

        void setLoading(boolean loading);

        void retryMessage(MenuNode item);

        void onAddNote(MenuNode item);

        void setRefreshing(boolean refreshing);

        void onAddCase(MenuNode item);

        void onAddTask(MenuNode item);

        void onItemProgress(MenuNode item, int position);

        void clearSelection();

        void openCommunity(String communityKey, boolean messageAvailable, ArrayList<FileEntry> filesData, boolean isForwardMessage, boolean isReplyAvailable, MenuNode dataObj);

        void setEnabledState(boolean isEnabled);

        void setVisibilityState(boolean isVisible);

        void onItemClicked(MenuNode item);

        void setMuted(boolean muted);

        void showDetails(Bundle bundle);

        void openConversation(String key);

        void showRecipientScreen(Bundle recipientData);

        void onBackPressed();

        void onItemShared(MenuNode item);

        void applyOptions(boolean membersAvailable, boolean groupsAvailable, boolean everyoneAvailable, boolean isMute, boolean isBackupAvailable, boolean isPrivateChatAvailable, boolean isBlockAvailable, boolean isUnblockAvailable, boolean isDeleteGroupAvailable, boolean isResetGroupAvailable, boolean isRefreshGroupAvailable, boolean isSharedCommunityAvailable, boolean isRemoveCommunityAvailable, boolean isDeleteCommunityAvailable, boolean isPrivateCommunityAvailable);

        void onItemMoved(MenuNode item);

        void onForwardFile(MenuNode item, ChatManager chatManager);
    }

}
