package app.chat.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.api3.ApiEndpoint;
import app.api3.ApiParams;
import app.api3.ApiUrlBuilder;
import app.api3.JsonPostTask;
import app.community.sync.CommunityCallback;
import app.community.sync.CommunityCount;
import app.community.sync.CommunityManager;
import app.contacts.store.ContactStore;
import app.contacts.store.ContactStoreListener;
import app.download.DownloadManager;
import app.download.FileRetryQueue;
import app.http.model.ApiResponse;
import app.ids.StringIds;
import app.model2.QueueItem;
import app.model2.QueueResult;
import app.net.util.UploadQueue;
import app.queue.RequestQueue;

import com.quaravel.dialoguelogiclib.lib.ChoiceItem;
import com.quaravel.dialoguelogiclib.lib.ChoiceItemComparator;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.Marker;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.ShareInfo;
import com.quaravel.dialoguelogiclib.lib.StreamType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the chat feed state. messages is the full local list, visibleMessages is the part of it
 * that passes the current filters, and archivedMessages holds sent copies that are waiting for the
 * server's echo. It also owns the contact and topic filter choices. It receives the callbacks of
 * the upload, download, retry and request queues and of the community and contact stores, and
 * passes view updates on to whichever listeners are registered.
 */
public class ChatManager implements UploadQueue.UploadListener, DownloadManager.DownloadListener,
        FileRetryQueue.ItemListener, RequestQueue.ResultListener, CommunityCallback, ContactStoreListener {
    private boolean notifyEnabled;
    private ArrayList<Marker> conversationCounts;
    /**
     * Sent messages and their children are moved here by archiveMessage once the upload succeeds.
     * mergeMessage drops an entry when the server echoes its id.
     */
    private ArrayList<MenuNode> archivedMessages;
    /**
     * The full local list, newest first. Every insert goes to index 0, and it is persisted with
     * FileUtil.saveList under dataKey.
     */
    private ArrayList<MenuNode> messages;
    /**
     * The part of messages that passes isMessageVisible, in the same order. It is the list handed
     * to the message view.
     */
    private ArrayList<MenuNode> visibleMessages;
    public ArrayList<ShareInfo> presenceStates;
    private DialogView chatListener;
    private String[] searchTerms;
    private int archiveCount;
    private String profilesPath;
    private boolean conversationsPending;
    private boolean draftsLoaded;
    private StreamType dataMode;
    private int messagesAllCount;
    private int messagesReceivedCount;
    private int messagesSentCount;
    private int memberEventCount;
    private Timer pollTimer;
    private ListCallbacks messageView;
    private DialogCallbacks chatView;
    private ItemListener archiveListener;
    private TextCallbacks statusListener;
    private ActionListener memberListener;
    private UploadQueue syncClient;
    private int appId;
    private String apiUrl;
    private String userId;
    private boolean onlyMine;
    /**
     * Poll period in milliseconds. The check reply may replace it, which restarts the timer.
     */
    private int checkIntervalMs = 5000;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object; that thread must have one.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Set when a check, session or member-events request is sent and cleared when its reply is
     * handled. PollTimerTask skips a tick while it is set.
     */
    private boolean checkInProgress = false;
    /**
     * Id of the newest live message seen. It is sent as the ref of the next Messages request.
     */
    private String lastMessageId = "";
    private String filterType = "All";
    private ArrayList<ChoiceItem> topicFilters = new ArrayList<>();
    private ArrayList<ChoiceItem> contactFilters = new ArrayList<>();
    public ArrayList<ChoiceItem> conversations = new ArrayList<>();
    private boolean contactsEnabled = false;
    private boolean conversationsEnabled = false;
    private boolean showEmptyTopics = false;
    /**
     * "none" means no conversation is selected, so messages of every conversation pass the topic
     * filter.
     */
    private String selectedConversationId = "none";
    private String selectedFilter = "All";
    private String searchText = "";
    private String dateFormat = "d-M-y24";
    private final String[] apiUrls = {
            api.request.BackendSetting.url("https://api.service.example"),
            api.request.BackendSetting.url("https://api.service.example"),
            api.request.BackendSetting.url("https://api.service.example")};
    /**
     * Position in apiUrls of the address in use. switchApiUrl advances it and wraps to 0.
     */
    private int apiUrlIndex = 0;
    private boolean autoRefresh = false;
    private String presenceStatus = "online";
    /**
     * One of "check", "notify" or "both". It decides which request the poll timer sends and
     * whether sent messages produce notifications.
     */
    private String notifyMode = "both";
    private final Context context;
    private String cacheRoot;
    private final String memberNumber;
    private String sessionToken;
    private final String dataDir;
    private final String dataKey;
    private CommunityManager conversationStore;
    private ContactStore filterState;
    private final DownloadManager messageArchive;
    private final FileRetryQueue draftStore;
    private RequestQueue messageSender;

    /**
     * Order matters here. The profile and archive folders must exist before the stores are built.
     * FileUtil's static fields must be set before the DownloadManager reads FileUtil.archiveDir.
     * conversationStore must exist before setSelectedCommunity, which delegates to it. initialize
     * runs last because it uses messageSender.
     */
    public ChatManager(Context context, String cacheRoot, String memberNumber, String sessionToken, int timeout,
                       DialogueItem communityList, String userId, String dataDir, String dataKey, String apiBaseUrl,
                       int appId, boolean enableContacts, boolean enableConversations, boolean includeEmptyTopics,
                       boolean notifyEnabled, String dateFormat, StreamType dataMode, ArrayList<String> serverUris,
                       String notificationMode) {
        this.context = context;
        this.cacheRoot = cacheRoot;
        this.memberNumber = memberNumber;
        this.sessionToken = sessionToken;
        this.contactsEnabled = enableContacts;
        this.conversationsEnabled = enableConversations;
        this.showEmptyTopics = includeEmptyTopics;
        this.dateFormat = dateFormat;
        this.notifyMode = notificationMode != null ? notificationMode : "both";
        // Sets profilesPath, which the ContactStore built below receives. If the folder cannot be
        // created, the field stays null.
        this.ensureProfilesDir(dataDir);
        this.ensureSubDirectory(dataDir, "Archive");
        // These FileUtil fields are static, so they are shared by every user of FileUtil in the
        // process.
        FileUtil.appDirectory = dataDir;
        FileUtil.baseUrl = apiBaseUrl;
        FileUtil.appId = appId;
        this.dataDir = dataDir;
        this.dataKey = dataKey;
        this.conversationStore = new CommunityManager(dataDir, this);
        this.filterState = new ContactStore(dataDir, this.profilesPath, this);
        DialogueItem initialState;
        // In live mode the selection starts as an empty community item, and the passed list is not
        // used.
        if (dataMode == StreamType.live) {
            initialState = new DialogueItem();
            initialState.setTitle("");
            initialState.setSubtitle("");
        } else {
            initialState = communityList;
        }
        this.setSelectedCommunity(initialState);
        this.setUserId(userId);
        this.messageArchive = new DownloadManager(context, sessionToken, apiBaseUrl, appId, FileUtil.archiveDir, this, serverUris);
        this.draftStore = new FileRetryQueue(this);
        this.setApiUrl(apiBaseUrl);
        this.setAppId(appId);
        this.setNotifyEnabled(notifyEnabled);
        this.messageSender = new RequestQueue(FileUtil.baseUrl, sessionToken, timeout, appId, 5, this);
        this.initialize(context, dataDir, dataKey, dataMode);
    }

    /**
     * True when a server counter no longer equals the local copy. This is what triggers a fetch or
     * a notification.
     */
    private boolean differs(int value, int comparator) {
        return value != comparator;
    }

    private void clearVisibleMessages() {
        try {
            if (this.getVisibleMessages() != null) {
                this.getVisibleMessages().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearContacts() {
        try {
            if (this.contactFilters != null) {
                this.contactFilters.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCheckMode() {
        return this.notifyMode != null && this.notifyMode.contentEquals("check");
    }

    final boolean isNotifyMode() {
        return this.notifyMode != null && this.notifyMode.contentEquals("notify");
    }

    /**
     * Writes the count, on a background thread, over the first file that listFiles returns from
     * the Invitations folder. Nothing is written when the folder is empty, because no file is
     * created here.
     */
    private void saveInvitationCount(int count) {
        try {
            if (FileUtil.isExistingDirectory(this.dataDir)) {
                String dirPath = FileUtil.getOrCreateSubdirPath(this.dataDir, "Invitations");
                File[] files = new File(dirPath).listFiles();
                if (files != null && files.length > 0) {
                    File file = files[0];
                    if (file != null && file.exists()) {
                        new Thread(() -> FileUtil.writeObjectFile(count, file.getAbsolutePath())).start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearMessages() {
        try {
            if (this.messages != null) {
                this.messages.clear();
            }
            this.clearVisibleMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search terms form an OR: one blank term, or one term found in the text, file name or url, is
     * enough. A null or empty term array lets every message pass. An exception counts as no match.
     */
    private boolean matchesSearch(String[] searchTerms, MenuNode message) {
        if (searchTerms != null) {
            try {
                if (searchTerms.length > 0) {
                    for (String term : searchTerms) {
                        String pattern = term.trim();
                        if (pattern.length() <= 0
                                || message.getTitle() != null && message.getTitle().toLowerCase().contains(pattern)
                                || message.getIcon() != null && message.getIcon().toLowerCase().contains(pattern)
                                || message.getSubtitle() != null && message.getSubtitle().toLowerCase().contains(pattern)) {
                            return true;
                        }
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Badges are only cleared while no contact is selected ("none").
     */
    private void resetContactCounts() {
        try {
            if (this.filterState.getSelectedGroup().contentEquals("none") && this.getContactFilters() != null) {
                for (int m = 0; m < this.getContactFilters().size(); ++m) {
                    this.getContactFilters().get(m).setCount(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes count away from the set marker with id setId. When there are no markers at all, it
     * instead drops a selection of the removed conversation and asks the view to show every topic.
     */
    private void decrementTopicCount(int count, String setId, String conversationId) {
        try {
            if (this.getConversationCounts() != null && this.getConversationCounts().size() > 0) {
                for (int m = 0; m < this.getConversationCounts().size(); ++m) {
                    Marker marker = this.getConversationCounts().get(m);
                    if (setId.contentEquals(marker.getId())) {
                        // Clamped at zero; for example, a marker at 3 minus a count of 5 gives 0.
                        if (marker.getCount() >= count) {
                            marker.setCount(marker.getCount() - count);
                        } else {
                            marker.setCount(0);
                        }
                        if (this.getChatView() != null) {
                            this.getChatView().refreshTopics();
                        }
                        return;
                    }
                }
                return;
            }
            // Only reached when no markers exist. A selected conversation that is being removed
            // falls back to "none".
            if (conversationId.contentEquals(this.selectedConversationId)) {
                this.selectConversation("none", "All");
            }
            if (this.getChatView() != null) {
                this.getChatView().refreshTopics();
                this.getChatView().selectTopic("none", "All");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearConversations() {
        try {
            if (this.conversations != null) {
                this.conversations.clear();
            }
            if (this.topicFilters != null) {
                this.topicFilters.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last argument tells the store whether the change belongs to live data.
     */
    private void handleCommunityCreated(String communityId, String memberId, String itemId, String community, JSONObject data) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onCommunityCreated(communityId);
            }
            this.conversationStore.handleCommunityJson(communityId, memberId, itemId, community, data, this.dataMode == StreamType.live);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the server count for contactId from the community's counts onto the matching contact
     * choice and sends it to the view. If the community has no count for that id, the choice keeps
     * its old value, but the view is still updated.
     */
    private void updateContactBadge(String contactId, DialogueItem community) {
        try {
            if (this.getContactFilters() != null) {
                int n = 0;
                for (int m = 0; m < this.getContactFilters().size(); ++m) {
                    if (this.getContactFilters().get(m).getId().contentEquals(contactId)) {
                        if (community != null && community.getOptions() != null) {
                            for (; n < community.getOptions().size(); n++) {
                                CommunityCount count = (CommunityCount) community.getOptions().get(n);
                                if (contactId.contentEquals(count.getName())) {
                                    this.getContactFilters().get(m).setCount(count.getCount());
                                    break;
                                }
                            }
                        }
                        if (this.getChatView() != null) {
                            this.getChatView().updateContactCount(contactId, this.getContactFilters().get(m).getCount());
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyInvitationsChanged(int previousCount, int newCount) {
        try {
            if (this.getMessageView() != null) {
                this.getMessageView().onInvitationsChanged(previousCount, newCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the badge of the message's conversation. A message whose conversation is not
     * among the topics changes nothing.
     */
    private void incrementTopicCount(MenuNode message) {
        try {
            if (this.getTopicFilters() != null) {
                for (int m = 0; m < this.getTopicFilters().size(); ++m) {
                    ChoiceItem topic = this.getTopicFilters().get(m);
                    if (topic.getId().contentEquals(message.getHint())) {
                        topic.setCount(topic.getCount() + 1);
                        this.updateConversationCount(message, topic.getCount(), topic.getId());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only with no topic selected and empty topics hidden.
     */
    private void resetTopicCounts() {
        try {
            if (this.getSelectedConversationId().contentEquals("none") && !this.showEmptyTopics && this.getTopicFilters() != null) {
                for (int m = 0; m < this.getTopicFilters().size(); ++m) {
                    this.getTopicFilters().get(m).setCount(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyMessagesReceived(int previousCount, int newCount) {
        try {
            if (this.getMessageView() != null) {
                this.getMessageView().onReceivedChanged(previousCount, newCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With set markers and a message set id, the matching marker gains one and the set listener
     * gets the topic count; if no marker matches, nothing else happens. Without markers or set id,
     * the topic count goes straight to the view.
     */
    private void updateConversationCount(MenuNode message, int topicCount, String topicId) {
        try {
            if (this.getConversationCounts() != null && this.getConversationCounts().size() > 0
                    && message.getSetId() != null && message.getSetId().length() > 0) {
                for (int m = 0; m < this.getConversationCounts().size(); ++m) {
                    Marker marker = this.getConversationCounts().get(m);
                    if (message.getSetId().contentEquals(marker.getId())) {
                        marker.setCount(marker.getCount() + 1);
                        if (this.getArchiveListener() != null) {
                            this.getArchiveListener().onItemChanged(message.getHint(), topicCount);
                        }
                        if (this.getChatView() != null) {
                            this.getChatView().refreshTopics();
                        }
                        return;
                    }
                }
                return;
            }
            if (this.getChatView() != null) {
                this.getChatView().updateTopicCount(topicId, topicCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the sent message and each child into archivedMessages and caches each attachment. It
     * then empties the children, so the group is not processed again. null is ignored.
     */
    private void archiveMessage(MenuNode message, ApiResponse request) {
        if (message != null) {
            this.archivedMessages.add(message);
            this.cacheAttachment(request, message);
            if (message.getChildren() != null && message.getChildren().size() > 0) {
                for (int m = 0; m < message.getChildren().size(); ++m) {
                    this.archivedMessages.add((MenuNode) message.getChildren().get(m));
                    this.cacheAttachment(request, (MenuNode) message.getChildren().get(m));
                }
                message.getChildren().clear();
            }
        }
    }

    /**
     * Runs on the DraftLoadTask thread. draftsLoaded is set first, so a later response never
     * starts another load, even if this one fails.
     */
    private void loadDrafts(String dataDir, String draftFile) {
        try {
            this.draftsLoaded = true;
            ArrayList<MenuNode> draftList = FileUtil.loadSavedList(dataDir, draftFile);
            if (draftList != null && draftList.size() > 0) {
                for (int m = 0; m < draftList.size(); ++m) {
                    this.addDraftMessage(draftList.get(m));
                }
                // Saved before the draft file is deleted, so the drafts are never held only in
                // memory.
                FileUtil.saveList(dataDir, this.dataKey, this.messages);
                if (this.contactsEnabled) {
                    this.sortChoices(this.contactFilters);
                }
                // Only deleted when it held entries. An empty or missing file is left as it is.
                FileUtil.deleteFileInDir(dataDir, draftFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Copies a sent attachment into the local dated folder, or just clears the uploading flag.
    private void cacheAttachment(ApiResponse request, MenuNode message) {
        try {
            FileEntry fileEntry = message.getEntry();
            String fileExtension = FileUtil.getFileExtension(message.getIcon());
            String newFileName = message.getId() + fileExtension;
            // The target folder is named after the message's date key under FileUtil.tempPath. The
            // file is named after the message id plus the extension of the original name.
            String dirPath = FileUtil.getOrCreateSubdirPath(FileUtil.tempPath, FileUtil.parseToDateKey(message.getDescription()));
            if (fileEntry != null) {
                if (fileEntry.getSource() == FileSourceType.filepath) {
                    String sourceFilePath = fileEntry.getPath();
                    // The copy only runs when the request carried a file and the message is marked
                    // "Yes". Otherwise only the uploading flag is cleared below.
                    if (request.hasFile() && message.getName().contentEquals("Yes") && sourceFilePath != null && sourceFilePath.length() > 0) {
                        new AttachmentResolveTask(message).execute(new String[]{newFileName, "path", dirPath});
                        return;
                    }
                } else if (fileEntry.getSource() == FileSourceType.fileUri) {
                    String sourceFileUri = fileEntry.getUri();
                    if (request.hasFile() && message.getName().contentEquals("Yes") && sourceFileUri != null && sourceFileUri.length() > 0) {
                        new AttachmentResolveTask(message).execute(new String[]{newFileName, "uri", dirPath});
                        return;
                    }
                } else {
                    return;
                }
            }
            message.setLocked(false);
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), false);
            }
            FileUtil.saveList(this.dataDir, this.dataKey, this.getMessages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FileUtil.archiveDir is only set when the folder exists or could be created; otherwise the
     * previous value stays.
     */
    private void ensureSubDirectory(String parentPath, String subDirName) {
        try {
            if (parentPath != null && parentPath.length() > 0) {
                File subDir = new File(parentPath, subDirName);
                if (!subDir.exists() && !subDir.mkdirs()) {
                    return;
                }
                FileUtil.archiveDir = subDir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from the end and removes only the first match it finds.
     */
    private void removeConversation(String conversationId) {
        try {
            if (this.conversations != null) {
                for (int m = this.conversations.size() - 1; m >= 0; --m) {
                    if (conversationId.contentEquals(this.conversations.get(m).getId())) {
                        this.conversations.remove(m);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * profilesPath is only set when the folder exists or could be created.
     */
    private void ensureProfilesDir(String dataDir) {
        try {
            if (dataDir != null && dataDir.length() > 0) {
                File dir = new File(dataDir, "Profiles");
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                this.profilesPath = dir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with one archive day. Messages and contacts are cleared first, so a null
     * or failed reply leaves an empty list.
     */
    private synchronized void handleArchiveResponse(String response) {
        try {
            this.clearMessages();
            this.clearContacts();
            if (response != null) {
                JSONObject object = new JSONObject(response);
                boolean found = true;
                if (object.optString("status").contentEquals("1")) {
                    JSONArray array = object.optJSONArray("list");
                    if (array != null) {
                        // Read from last to first with each item inserted at index 0, so the final
                        // list has the server's order.
                        for (int m = array.length() - 1; m >= 0; --m) {
                            JSONObject item = array.optJSONObject(m);
                            if (item == null) continue;
                            MenuNode message = new MenuNode();
                            message.setId(item.optString("id"));
                            message.setDescription(item.optString("dt"));
                            message.setTitle(item.optString("tx"));
                            message.setSubtitle(item.optString("ul"));
                            message.setName(item.optString("fl"));
                            message.setIcon(item.optString("fn"));
                            message.setUrl(item.optString("ft"));
                            message.setPath(item.optString("fs"));
                            message.setType(item.optString("ty"));
                            message.setParentId(item.optString("ps"));
                            message.setSummary(item.optString("pn"));
                            message.setExtra(item.optString("gr"));
                            message.setStatus(item.optString("gn"));
                            message.setLabel(item.optString("au"));
                            message.setCode(item.optString("an"));
                            message.setValue(item.optString("co"));
                            message.setText(item.optString("cn"));
                            message.setKey(item.optString("io"));
                            message.setSetId(item.optString("st"));
                            message.setHint(item.optString("cv"));
                            message.setPlaceholder(item.optString("vn"));
                            // Server items are marked live; their files are not assumed to be
                            // present on the device.
                            message.setVersion("live");
                            message.setSelected(false);
                            message.setChecked(false);
                            this.addArchivedMessage(message);
                        }
                    }
                } else {
                    object.optString("messages").contentEquals("nosession");
                }
                if (this.contactsEnabled) {
                    this.sortChoices(this.contactFilters);
                }
                // After the contacts are rebuilt, the selection falls back to the "All" entry that
                // sortChoices put at index 0 if the selected contact no longer appears.
                if (this.contactFilters != null && this.contactFilters.size() > 0) {
                    found = false;
                    if (this.filterState.getSelectedGroup() != null && this.filterState.getSelectedGroup().length() > 0) {
                        for (int m = 0; m < this.contactFilters.size(); ++m) {
                            if (this.filterState.getSelectedGroup().contentEquals(this.contactFilters.get(m).getId())) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found && this.contactFilters.get(0).getId().contentEquals("none")) {
                        this.selectContact(this.contactFilters.get(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after a parse error too, so the view is redrawn and the loading indicator is
            // cleared.
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), false);
            }
            if (this.getChatListener() != null) {
                this.getChatListener().setLoading(false);
            }
        }
    }

    /**
     * Visibility is decided before the insert, in the same way as the other add paths. messages
     * must already exist.
     */
    private void addArchivedMessage(MenuNode message) {
        try {
            boolean showMessage = this.isMessageVisible(message);
            this.messages.add(0, message);
            if (showMessage) {
                this.insertMessage(0, message);
            }
            if (this.contactsEnabled) {
                this.addContactFilter(message, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored day file and removes each given message by id, one match per message. It
     * then writes the rest back. Nothing is written when the file is missing or empty.
     */
    private synchronized void removeFromArchive(String dateKey, ArrayList<MenuNode> archiveData) {
        try {
            ArrayList<MenuNode> existingArchiveData = FileUtil.loadSavedFile(dateKey);
            if (existingArchiveData != null && existingArchiveData.size() > 0) {
                for (int i = 0; i < archiveData.size(); ++i) {
                    for (int j = existingArchiveData.size() - 1; j >= 0; j--) {
                        if (archiveData.get(i).getId().contentEquals(existingArchiveData.get(j).getId())) {
                            existingArchiveData.remove(j);
                            break;
                        }
                    }
                }
                FileUtil.archiveList(this.dataDir, dateKey, existingArchiveData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the poll reply of both the check and the session endpoints. A null result means the
     * request failed. The feed is then shown offline, uploads are put on hold, the retry queue is
     * paused, and the next server address may be tried.
     */
    private synchronized void handleCheckResponse(String result) {
        try {
            if (result != null) {
                // A reply shows the server is reachable, so a queue left in state 0 by an earlier
                // failure goes back to 1 and is flushed.
                if (UploadQueue.sessionState == 0) {
                    UploadQueue.sessionState = 1;
                    if (this.getSyncClient() != null) {
                        this.getSyncClient().processNext();
                    }
                }
                // The retry queue is paused on failure further down and resumed here on the next
                // reply.
                if (this.draftStore != null && this.draftStore.isFinished()) {
                    this.draftStore.resume();
                }
                JSONObject jsonObject = new JSONObject(result);
                int currentInterval = this.checkIntervalMs;
                // The timer is only rebuilt when the server sends a different interval. For
                // example, a local 5000 with "check": 10000 stops the timer and starts one firing
                // at once and then every 10 s. A missing key keeps the current value.
                if (currentInterval != jsonObject.optInt("check", currentInterval)) {
                    this.stopPolling();
                    this.checkIntervalMs = jsonObject.optInt("check", this.checkIntervalMs);
                    this.startPolling();
                }
                // The shared timeout only grows: a smaller server value does not change FileUtil
                // or the request queue, but the chat listener still receives it.
                int timeoutMs = jsonObject.optInt("timeout", FileUtil.timeoutMs);
                if (FileUtil.timeoutMs < timeoutMs) {
                    FileUtil.timeoutMs = timeoutMs;
                    this.setTimeout(timeoutMs);
                }
                if (this.getChatListener() != null) {
                    this.getChatListener().setTimeout(timeoutMs);
                }
                if (jsonObject.optString("status").contentEquals("1")) {
                    // Only check and both modes compare the counters. In notify mode a successful
                    // reply just ends the check.
                    if (!this.isCheckMode() && !this.isBothMode()) {
                        this.setCheckInProgress(false);
                    } else {
                        // When the server total differs, a Messages request is queued carrying
                        // that total. checkInProgress stays set until handleMessagesResponse
                        // clears it, which keeps the timer from issuing another check meanwhile.
                        if (this.differs(this.getMessagesAllCount(), jsonObject.optInt("messagesall"))) {
                            if (this.messageSender != null) {
                                this.messageSender.enqueueItem(this.buildMessagesRequest("Messages", jsonObject.optInt("messagesall"), this.lastMessageId, this.dateFormat, "none"), false, true);
                            }
                        } else {
                            this.setCheckInProgress(false);
                            // A server total of zero means no fetch will follow to hide the
                            // progress indicator, so it is hidden here.
                            if (jsonObject.optInt("messagesall") == 0) {
                                this.getMessageView().showProgress(false);
                            }
                        }
                        // The sent counter is only stored. No listener is told about it.
                        if (this.differs(this.getMessagesSentCount(), jsonObject.optInt("messagessent"))) {
                            this.setMessagesSentCount(jsonObject.optInt("messagessent"));
                        }
                        // Listeners get the old and the new value before the stored counter is
                        // replaced.
                        if (this.differs(this.getMessagesReceivedCount(), jsonObject.optInt("messagesreceived"))) {
                            this.notifyMessagesReceived(this.getMessagesReceivedCount(), jsonObject.optInt("messagesreceived"));
                            this.setMessagesReceivedCount(jsonObject.optInt("messagesreceived"));
                        }
                        // Only notifies. The stored invitation count is changed by the invitation
                        // events themselves.
                        if (this.differs(this.conversationStore.getInvitationCount(), jsonObject.optInt("invitations"))) {
                            this.notifyInvitationsChanged(this.conversationStore.getInvitationCount(), jsonObject.optInt("invitations"));
                        }
                        // Member events are fetched from the last saved event id. memberEventCount
                        // is updated when that reply arrives, not here.
                        if (this.differs(this.getMemberEventCount(), jsonObject.optInt("memberevents"))) {
                            this.sendMemberEvents(jsonObject.optInt("memberevents"), this.loadLastEventId(this.context));
                        }
                    }
                } else {
                    this.setCheckInProgress(false);
                    // An expired session pauses attachment downloads; updateSessionToken resumes
                    // them.
                    if (jsonObject.optString("messages").contentEquals("nosession")) {
                        if (this.messageArchive != null && !this.messageArchive.isFinished()) {
                            this.messageArchive.markFinished();
                        }
                        this.notifySessionExpired(this.context);
                    }
                }
                if (this.getChatListener() != null) {
                    this.getChatListener().setOnline(true);
                }
                // If the conversation list never arrived (it is empty or holds only the "All"
                // entry) and the last load got no reply, it is retried after this successful
                // check.
                if ((this.conversations == null || this.conversations.size() == 0
                        || this.conversations.size() == 1 && this.conversations.get(0).getId().contentEquals("none"))
                        && this.conversationsPending) {
                    this.loadConversations("none", "none");
                }
            } else {
                this.setCheckInProgress(false);
                if (this.getChatListener() != null) {
                    this.getChatListener().setOnline(false);
                }
                // Marks the upload queue as offline. The next non-null reply sets it back to 1 and
                // flushes it.
                UploadQueue.sessionState = 0;
                this.checkNetworkAndRetry();
                if (this.draftStore != null && !this.draftStore.isFinished()) {
                    this.draftStore.markFinished();
                }
            }
        } catch (Exception e) {
            // The flag is cleared on a parse error too; otherwise the timer would skip every later
            // tick.
            this.setCheckInProgress(false);
            e.printStackTrace();
        }
    }

    /**
     * Removes without a notification, because onlyNotify is false.
     */
    private void removeMessage(MenuNode message) {
        try {
            this.removeMessageAndChildren(message, this.messages, this.getVisibleMessages(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for drafts read back from disk. The list is created if needed, because this can run
     * before the first server load.
     */
    private void addDraftMessage(MenuNode message) {
        try {
            if (this.messages == null) {
                this.messages = new ArrayList<>();
            }
            boolean showMessage = this.isMessageVisible(message);
            this.messages.add(0, message);
            if (showMessage) {
                this.insertMessage(0, message);
            }
            if (this.contactsEnabled) {
                this.addContactFilter(message, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the member who left is this member, the whole community is dropped. Otherwise only that
     * member leaves the stored groups.
     */
    private void handleCommunityMemberLeft(String communityId, String memberId, String itemId, String community, JSONObject data) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onCommunityMemberLeft(communityId);
            }
            if (memberId != null && itemId != null && memberId.contentEquals(itemId)) {
                this.handleCommunityRemoved(communityId, memberId, itemId, community, data);
            } else {
                this.filterState.removeMember(this.filterState.getGroupMembers(), communityId, itemId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops messages older than FileUtil's expiry key. Dates are parsed with the pattern that
     * matches dateFormat and compared as yyyyMMdd integers, so numeric order equals calendar
     * order.
     */
    private void removeExpiredMessages() {
        try {
            String expiryKey = FileUtil.twoDaysAgoKey();
            boolean is24Hour = this.getDateFormat().contentEquals("d-M-y24");
            String pattern = "dd-MMM-yy HH:mm";
            // "d-M-y12" uses the 12-hour pattern. Every other format uses the 24-hour one.
            if (!is24Hour && this.getDateFormat().contentEquals("d-M-y12")) {
                pattern = "dd-MMM-yy hh:mm aa";
            }
            boolean removedStored = false;
            if (this.messages != null && this.messages.size() > 0) {
                for (int m = this.messages.size() - 1; m >= 0; m--) {
                    String dateTime = this.messages.get(m).getDescription();
                    if (dateTime != null && dateTime.length() > 0 && Integer.parseInt(FileUtil.convertDate(pattern,
                            "yyyyMMdd", dateTime)) < Integer.parseInt(expiryKey)) {
                        this.messages.remove(m);
                        removedStored = true;
                    }
                }
            }
            boolean removedVisible = false;
            // The visible list is only scanned when the stored list lost something.
            if (this.getVisibleMessages() != null && this.getVisibleMessages().size() > 0 && removedStored) {
                for (int m = this.getVisibleMessages().size() - 1; m >= 0; m--) {
                    String dateTime = this.getVisibleMessages().get(m).getDescription();
                    if (dateTime != null && dateTime.length() > 0 && Integer.parseInt(FileUtil.convertDate(pattern,
                            "yyyyMMdd", dateTime)) < Integer.parseInt(expiryKey)) {
                        this.getVisibleMessages().remove(m);
                        removedVisible = true;
                    }
                }
            }
            if (this.getMessageView() != null && removedVisible) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), false);
            }
            // The file is rewritten only when something was removed.
            if (removedStored) {
                FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index -1 appends; any other index inserts at that position. The list is created on first
     * use.
     */
    private void insertMessage(int index, MenuNode message) {
        try {
            if (this.getVisibleMessages() == null) {
                this.visibleMessages = new ArrayList<>();
            }
            if (index != -1) {
                this.getVisibleMessages().add(index, message);
            } else {
                this.getVisibleMessages().add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds topicFilters from conversations for one community, and sets every conversation
     * count to zero. topicFilters holds the same ChoiceItem objects as conversations, so a count
     * changed through either list shows in both.
     */
    private void filterTopics(String communityId) {
        try {
            if (this.getTopicFilters() != null) {
                this.getTopicFilters().clear();
            } else {
                this.topicFilters = new ArrayList<>();
            }
            if (this.conversations != null && this.conversations.size() > 0) {
                // "none" shows every conversation, including the "All" entry.
                if (communityId.contentEquals("none")) {
                    for (int n = 0; n < this.conversations.size(); ++n) {
                        this.conversations.get(n).setCount(0);
                        this.getTopicFilters().add(this.conversations.get(n));
                    }
                    if (this.getChatView() != null) {
                        this.getChatView().refreshTopics();
                    }
                    return;
                }
                for (int n = 0; n < this.conversations.size(); ++n) {
                    this.conversations.get(n).setCount(0);
                    // For a single community, the "All" entry is kept only when it is at index 0.
                    if (n == 0 && this.conversations.get(n).getId().contentEquals("none")) {
                        this.getTopicFilters().add(this.conversations.get(n));
                        continue;
                    }
                    if (!this.conversations.get(n).getCommunity().contentEquals(communityId)) continue;
                    this.getTopicFilters().add(this.conversations.get(n));
                }
            } else {
                // With no conversations loaded, a load is started and this method runs again from
                // its reply.
                Log.v("ArrayTopics", "Api called from filter");
                this.loadConversations("none", communityId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the item and all of its children from both lists and empties the children. With
     * onlyNotify in notify or both mode, it joins the person or group ids of parent and children
     * with commas and raises one notification. For example, parent p1 with children p2 and p3
     * gives "p1,p2,p3".
     */
    private synchronized void removeMessageAndChildren(MenuNode removeItem, ArrayList<MenuNode> messageDataArrayList, ArrayList<MenuNode> filteredMessageDataArrayList, boolean onlyNotify) {
        try {
            // Types are compared in lowercase here, so "Personal" and "personal" both count. Other
            // types give an empty sender list.
            String type = removeItem.getType().toLowerCase();
            StringBuilder senders = new StringBuilder();
            if ((this.isNotifyMode() || this.isBothMode()) && onlyNotify) {
                if (type.contentEquals("personal")) {
                    senders.append(removeItem.getParentId());
                } else if (type.contentEquals("group")) {
                    senders.append(removeItem.getExtra());
                }
            }
            Log.v("QCHECKVERIFY", "messageDataArrayList removed " + messageDataArrayList.remove(removeItem));
            Log.v("QCHECKVERIFY", "eligibleMessageDataArrayList removed " + filteredMessageDataArrayList.remove(removeItem));
            if (removeItem.getChildren() != null && removeItem.getChildren().size() > 0) {
                for (int m = 0; m < removeItem.getChildren().size(); ++m) {
                    MenuNode childData = (MenuNode) removeItem.getChildren().get(m);
                    messageDataArrayList.remove(childData);
                    filteredMessageDataArrayList.remove(childData);
                    if (!this.isNotifyMode() && !this.isBothMode() || !onlyNotify) continue;
                    if (senders.toString().trim().length() == 0) {
                        if (type.contentEquals("personal")) {
                            senders.append(childData.getParentId());
                            continue;
                        }
                        if (!type.contentEquals("group")) continue;
                        senders.append(childData.getExtra());
                        continue;
                    }
                    if (type.contentEquals("personal")) {
                        senders.append(",");
                        senders.append(childData.getParentId());
                        continue;
                    }
                    if (!type.contentEquals("group")) continue;
                    senders.append(",");
                    senders.append(childData.getExtra());
                }
                removeItem.getChildren().clear();
            }
            if ((this.isNotifyMode() || this.isBothMode()) && onlyNotify) {
                this.notifyMessageDetail(removeItem, senders.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for new outgoing messages. The list is saved right away, so the message survives a
     * restart before it is uploaded.
     */
    private void addMessageToTop(MenuNode message) {
        try {
            boolean showMessage = this.isMessageVisible(message);
            if (this.messages != null) {
                this.messages.add(0, message);
            }
            if (showMessage) {
                this.insertMessage(0, message);
            }
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), false);
            }
            FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The topic's unread count and set id are read before it is removed, so they can be taken off
     * its set marker.
     */
    private void handleConversationRemoved(String conversationId) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onConversationRemoved(conversationId);
            }
            if (this.getTopicFilters() != null) {
                for (int m = this.getTopicFilters().size() - 1; m >= 0; --m) {
                    if (conversationId.contentEquals(this.getTopicFilters().get(m).getId())) {
                        int messageCount = this.getTopicFilters().get(m).getCount();
                        String setId = this.getTopicFilters().get(m).getSetId();
                        this.getTopicFilters().remove(m);
                        this.decrementTopicCount(messageCount, setId, conversationId);
                        break;
                    }
                }
            }
            this.removeConversation(conversationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns ASCII punctuation into spaces and splits on whitespace. For example, "hello, world!"
     * gives ["hello", "world"]. Blank or null input returns null, which matchesSearch treats as no
     * filter.
     */
    private String[] splitKeywords(String searchText) {
        try {
            String processedText = searchText.replaceAll("[!\"#$%&'()*+,-./:;<=>?@\\[\\]^_`{|}~]", " ").replaceAll(" {2}", " ").trim();
            if (!processedText.isEmpty()) {
                return processedText.split("\\s+");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private HashMap<String, String> buildRefMap(String ref) {
        HashMap<String, String> refMap = new HashMap<>();
        refMap.put("ref", ref);
        return refMap;
    }

    private void handleCommunityRemoved(String communityId, String memberId, String itemId, String community, JSONObject data) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onCommunityRemoved(communityId);
            }
            this.conversationStore.removeCommunity(communityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every filter to its neutral value: no search, no conversation, all directions, all
     * contacts, and onlyMine off.
     */
    private void resetFilters() {
        try {
            this.searchText = "";
            this.selectedConversationId = "none";
            this.selectedFilter = "All";
            this.filterType = "All";
            this.filterState.setTypeFilter("All");
            this.filterState.setSelectedGroup("none");
            this.onlyMine = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Incoming server message: updates a pending sent copy if present, otherwise adds it as new.
    private void mergeMessage(MenuNode message) {
        try {
            boolean found = false;
            // Only outgoing messages can match a pending copy. The match is by id, so the upload
            // result must already have replaced the local id with the server id.
            if (message.getKey().contentEquals("out") && this.archivedMessages != null && this.archivedMessages.size() > 0) {
                int matchIndex = -1;
                for (int n = 0; n < this.archivedMessages.size(); ++n) {
                    if (!message.getId().contentEquals(this.archivedMessages.get(n).getId())) continue;
                    // The pending object is the same one that is still held in messages, because
                    // archiveMessage took it from there. Copying the fields updates the shown
                    // entry without inserting a second one.
                    MenuNode pending = this.archivedMessages.get(n);
                    pending.setId(message.getId());
                    pending.setDescription(message.getDescription());
                    pending.setTitle(message.getTitle());
                    pending.setSubtitle(message.getSubtitle());
                    pending.setName(message.getName());
                    pending.setIcon(message.getIcon());
                    pending.setUrl(message.getUrl());
                    pending.setPath(message.getPath());
                    pending.setType(message.getType());
                    pending.setParentId(message.getParentId());
                    pending.setSummary(message.getSummary());
                    pending.setExtra(message.getExtra());
                    pending.setStatus(message.getStatus());
                    pending.setLabel(message.getLabel());
                    pending.setCode(message.getCode());
                    pending.setValue(message.getValue());
                    pending.setText(message.getText());
                    pending.setKey(message.getKey());
                    pending.setSetId(message.getSetId());
                    pending.setHint(message.getHint());
                    pending.setPlaceholder(message.getPlaceholder());
                    pending.setVersion(message.getVersion());
                    matchIndex = n;
                    found = true;
                    break;
                }
                // Once matched, the pending copy leaves archivedMessages, so a later echo of the
                // same id is treated as new.
                if (matchIndex != -1 && this.archivedMessages != null && this.archivedMessages.size() > matchIndex) {
                    this.archivedMessages.remove(matchIndex);
                }
            }
            // A matched message is neither inserted nor queued for download; only the read status
            // below applies to it.
            if (!found) {
                if (this.messages == null) {
                    this.messages = new ArrayList<>();
                }
                boolean showMessage = this.isMessageVisible(message);
                this.messages.add(0, message);
                if (showMessage) {
                    this.insertMessage(0, message);
                }
                this.queueAttachmentDownload(message, false);
                if (this.contactsEnabled) {
                    this.addContactFilter(message, false);
                }
            }
            // Runs for matched and new messages alike, so an incoming message always updates the
            // unread counters.
            this.updateReadStatus(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last processed member event id is kept in shared preferences so that event fetching
     * resumes from it after a restart. apply() writes it in the background.
     */
    private void saveLastEventId(Context context, String lastId) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(StringIds.secondId), 0).edit();
            editor.putString(context.getResources().getString(StringIds.firstId), lastId);
            editor.apply();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one upload request. Its file fields exclude each other: a path request clears the uri
     * and a uri request clears the path. hasFile is true only with a non-empty source. Nothing is
     * queued when the queue or its item list is null.
     */
    private void queueMessage(UploadQueue queue, String actionName, MenuNode message, String description, String everyone,
                              String action, String messageText, String author, String ge, String la) {
        try {
            if (queue != null && queue.getItems() != null) {
                ApiResponse request = new ApiResponse();
                request.setCategory("message");
                FileEntry fileEntry = message.getEntry();
                if (fileEntry != null) {
                    if (fileEntry.getSource() == FileSourceType.filepath) {
                        String filePath = fileEntry.getPath();
                        if (filePath != null && filePath.length() > 0) {
                            request.setHasFile(true);
                            request.setFilePath(filePath);
                        } else {
                            request.setHasFile(false);
                            request.setFilePath("");
                        }
                        request.setFileUri(null);
                    } else if (fileEntry.getSource() == FileSourceType.fileUri) {
                        String fileUri = fileEntry.getUri();
                        if (fileUri != null && fileUri.length() > 0) {
                            request.setHasFile(true);
                            request.setFileUri(fileUri);
                        } else {
                            request.setHasFile(false);
                            request.setFileUri(null);
                        }
                        request.setFilePath("");
                    } else {
                        request.setHasFile(false);
                        request.setFilePath("");
                        request.setFileUri(null);
                    }
                } else {
                    request.setHasFile(false);
                    request.setFilePath("");
                    request.setFileUri(null);
                }
                // The local message id becomes the request item id. The upload callbacks find the
                // message again by this id.
                request.setItemId(message.getId());
                request.setVerify(message.getVerify());
                request.setAction(actionName);
                request.setOperation("add");
                request.setStatus("queue");
                request.setRetryCount(0);
                request.setParams(this.buildMessageParams(message, description, everyone, action, messageText, author, ge, la));
                queue.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears the live messages of each date from the matching archive file.
    final void archiveLiveMessages(ArrayList<MenuNode> list) {
        try {
            String previousDate = null;
            ArrayList<MenuNode> sameDate = new ArrayList<>();
            // Live messages that follow each other with the same date key are collected into one
            // removeFromArchive call per date. Other messages are skipped without ending a batch.
            // For example, live messages dated A, A, B in that order give one call for A with two
            // messages and one for B with one.
            for (int m = 0; m < list.size(); ++m) {
                if (list.get(m).getVersion() != null && list.get(m).getVersion().contentEquals("live")) {
                    String recordDate = FileUtil.parseToDateKeySafe(list.get(m).getDescription());
                    if (previousDate == null) {
                        sameDate.add(list.get(m));
                        if (m == list.size() - 1) {
                            // The batch is written when the last element of the list is reached,
                            // because no later date change would trigger it.
                            this.removeFromArchive(recordDate, sameDate);
                            sameDate.clear();
                        }
                    } else {
                        if (previousDate.contentEquals(recordDate)) {
                            sameDate.add(list.get(m));
                            if (m == list.size() - 1) {
                                this.removeFromArchive(previousDate, sameDate);
                                sameDate.clear();
                            }
                            continue;
                        }
                        // A new date key closes the running batch before the current message
                        // starts the next one.
                        this.removeFromArchive(previousDate, sameDate);
                        sameDate.clear();
                        sameDate.add(list.get(m));
                        if (m == list.size() - 1) {
                            this.removeFromArchive(recordDate, sameDate);
                            sameDate.clear();
                        }
                    }
                    previousDate = recordDate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is flattened to one line and cut to 50 characters for the notification. A null text
     * is passed on as null.
     */
    private synchronized void notifyMessageDetail(MenuNode message, String senders) {
        try {
            if (this.getChatView() != null) {
                String messageText = message.getTitle();
                if (messageText != null) {
                    messageText = messageText.replace("\n", " ").replace("\r", " ");
                    if (messageText.trim().length() > 50) {
                        messageText = messageText.substring(0, 50);
                    }
                }
                this.getChatView().showNotification(message.getValue(), message.getId() != null ? message.getId() : "", messageText, senders.toString(), message.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass the last message id, the date format and the archive date in that order. The
     * keys "message", "dt" and "date" therefore carry those values, not a message text or a time.
     */
    private HashMap<String, String> buildMessageMap(String message, String dateTime, String dateFormat) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message", message);
        map.put("dt", dateTime);
        map.put("date", dateFormat);
        return map;
    }

    private void handleGroupRemoved(String groupId, String communityId) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onGroupRemoved(groupId);
            }
            this.filterState.removeMember(this.filterState.getPersonalMembers(), communityId, groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside replies, a message with children sends all recipient ids joined with commas. For
     * "Personal" these are person ids such as "p1,p2"; for "Group" they are group ids. The type
     * names must match exactly here. A reply forces everyone to "no", group to "none" and person
     * to "none". A null message gives an empty map.
     */
    private HashMap<String, String> buildMessageParams(MenuNode message, String description, String everyone, String action,
                                                       String messageText, String author, String ge, String la) {
        HashMap<String, String> msgParams = new HashMap<>();
        if (message != null) {
            String person = "none";
            String group;
            if (!action.contentEquals("reply")) {
                if (message.getChildren() != null && message.getChildren().size() > 0 && message.getType() != null) {
                    if (message.getType().contentEquals("Personal")) {
                        StringBuilder personData = new StringBuilder();
                        personData.append(message.getParentId());
                        for (int m = 0; m < message.getChildren().size(); ++m) {
                            personData.append(",");
                            personData.append(((MenuNode) message.getChildren().get(m)).getParentId());
                        }
                        person = personData.toString();
                        group = "none";
                    } else if (message.getType().contentEquals("Group")) {
                        StringBuilder groupData = new StringBuilder();
                        groupData.append(message.getExtra());
                        for (int m = 0; m < message.getChildren().size(); ++m) {
                            groupData.append(",");
                            groupData.append(((MenuNode) message.getChildren().get(m)).getExtra());
                        }
                        group = groupData.toString();
                    } else {
                        person = message.getParentId();
                        group = message.getExtra();
                    }
                } else {
                    person = message.getParentId();
                    group = message.getExtra();
                }
            } else {
                everyone = "no";
                group = "none";
            }
            msgParams.put("ref", message.getValue());
            msgParams.put("conversation", message.getHint());
            msgParams.put("name", message.getPlaceholder());
            msgParams.put("description", description);
            msgParams.put("text", message.getTitle());
            msgParams.put("url", message.getSubtitle());
            msgParams.put("person", person);
            msgParams.put("group", group);
            msgParams.put("everyone", everyone);
            msgParams.put("action", action);
            msgParams.put("message", messageText);
            msgParams.put("author", author);
            msgParams.put("set", message.getSetId());
            msgParams.put("verify", message.getVerify());
            // "fe" is only sent when it has a value.
            if (message.getFe() != null && message.getFe().length() > 0) {
                msgParams.put("fe", message.getFe());
            }
            msgParams.put("ge", ge);
            msgParams.put("la", la);
        }
        return msgParams;
    }

    /**
     * Only when the member who left is this member is the group removed locally.
     */
    private void handleGroupMemberLeft(String groupId, String memberId, String itemId, String communityId) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onGroupMemberLeft(groupId);
            }
            if (memberId != null && itemId != null && memberId.contentEquals(itemId)) {
                this.handleGroupRemoved(groupId, communityId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the visible list from the flag each message already carries. The filters are not
     * evaluated again. The same list object is returned.
     */
    private ArrayList<MenuNode> collectVisibleMessages() {
        if (this.getVisibleMessages() == null) {
            this.visibleMessages = new ArrayList<>();
        } else {
            this.getVisibleMessages().clear();
        }
        if (this.getMessages() != null && this.getMessages().size() > 0) {
            for (int m = 0; m < this.getMessages().size(); ++m) {
                if (!this.getMessages().get(m).isHidden()) {
                    this.getVisibleMessages().add(this.getMessages().get(m));
                }
            }
        }
        return this.getVisibleMessages();
    }

    /**
     * Maps server event types to handlers. ref is the id of the affected conversation, community,
     * group or message. memberNumber is passed as memberId so the handlers can tell whether item
     * refers to this member. Unknown types are ignored.
     */
    private synchronized void dispatchEvent(String dateTime, String eventType, String community, String ref, String item, JSONObject eventData) {
        if (eventType != null) {
            try {
                switch (eventType) {
                    case "conversationcomplete":
                    case "conversationdeleted":
                        this.handleConversationRemoved(ref);
                        break;
                    case "conversationmemberleft":
                        this.handleConversationMemberLeft(ref, this.memberNumber, item);
                        break;
                    case "newconversationmember":
                        this.handleConversationMemberAdded(ref, this.memberNumber, item, community, eventData);
                        break;
                    case "newconversation":
                        this.handleConversationCreated(ref, this.memberNumber, item, community, eventData);
                        break;
                    case "messagedeleted":
                        this.deleteLocalMessage(ref, community);
                        break;
                    case "newcommunitymember":
                        this.handleCommunityMemberAdded(ref, this.memberNumber, item, community, eventData);
                        break;
                    case "newcommunity":
                        this.handleCommunityCreated(ref, this.memberNumber, item, community, eventData);
                        break;
                    case "communitymemberleft":
                        this.handleCommunityMemberLeft(ref, this.memberNumber, item, community, eventData);
                        break;
                    case "completecommunity":
                    case "deletecommunity":
                        this.handleCommunityRemoved(ref, this.memberNumber, item, community, eventData);
                        break;
                    case "deletegroup":
                    case "leavegroup":
                    case "completegroup":
                        this.handleGroupRemoved(ref, community);
                        break;
                    case "groupmemberleft":
                        this.handleGroupMemberLeft(ref, this.memberNumber, item, community);
                        break;
                    case "newgroupmember":
                        this.handleGroupMemberAdded(ref, community, eventData);
                        break;
                    case "newinvitation":
                        this.handleNewInvitation(this.memberNumber, item, community, eventData);
                        break;
                    case "invitationdeleted":
                    case "invitationdeclined":
                    case "invitationaccepted":
                        this.handleInvitationRemoved(this.memberNumber, item, community, eventData);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event counter only advances when the reply is neither "notify" nor "overload"; after
     * those two, the next check asks for the same events again.
     */
    private void handleMemberEvents(int currentEventCount, String response) {
        try {
            if (response != null) {
                try {
                    JSONObject responseValues = new JSONObject(response);
                    if (!responseValues.optString("messages").contentEquals("notify") && !responseValues.optString("messages").contentEquals("overload")) {
                        this.setMemberEventCount(currentEventCount);
                    }
                    if (responseValues.optString("status").contentEquals("1")) {
                        JSONArray events = responseValues.optJSONArray("list");
                        if (events != null) {
                            // Events are handled from last to first. The id saved is that of
                            // element 0, the last one handled.
                            for (int i = events.length() - 1; i >= 0; i--) {
                                JSONObject event = events.optJSONObject(i);
                                if (event != null) {
                                    String eventId = event.optString("id");
                                    String dateTime = event.optString("date");
                                    String eventType = event.optString("type");
                                    String community = event.optString("community");
                                    String ref = event.optString("ref");
                                    String item = event.optString("item");
                                    JSONObject eventData = event.optJSONObject("data");
                                    if (i == 0) {
                                        this.saveLastEventId(this.context, eventId);
                                    }
                                    this.dispatchEvent(dateTime, eventType, community, ref, item, eventData);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Always cleared, so one failed or empty reply does not block later polling.
            this.setCheckInProgress(false);
        }
    }

    /**
     * Used when a saved day file is loaded on a background thread. The attachment path is checked
     * again, and the community, conversation and contact filters are rebuilt from the message.
     */
    private void addLocalMessage(MenuNode message) {
        try {
            this.checkAttachment(message);
            boolean showMessage = this.isMessageVisible(message);
            this.messages.add(0, message);
            if (showMessage) {
                this.insertMessage(0, message);
            }
            this.conversationStore.addCommunityIfMissing(this.conversationStore.buildCommunityFromInfo(message));
            if (this.conversationsEnabled) {
                this.addConversationFilter(this.conversations, this.topicFilters, message);
            }
            if (this.contactsEnabled) {
                this.addContactFilter(message, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when this member left does the conversation disappear, together with its topic and set
     * count.
     */
    private void handleConversationMemberLeft(String conversationId, String memberId, String itemId) {
        try {
            if (memberId != null && itemId != null && memberId.contentEquals(itemId)) {
                if (this.getStatusListener() != null) {
                    this.getStatusListener().onConversationMemberLeft(conversationId);
                }
                if (this.getTopicFilters() != null) {
                    for (int m = this.getTopicFilters().size() - 1; m >= 0; --m) {
                        if (conversationId.contentEquals(this.getTopicFilters().get(m).getId())) {
                            int messageCount = this.getTopicFilters().get(m).getCount();
                            String setId = this.getTopicFilters().get(m).getSetId();
                            this.getTopicFilters().remove(m);
                            this.decrementTopicCount(messageCount, setId, conversationId);
                            break;
                        }
                    }
                }
                this.removeConversation(conversationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * messageCount is -1 for the first load and for archive loads, and the server total otherwise.
     * Only the first load starts the follow-up work in finally: it loads conversations and
     * communities and starts the poll timer. Polling therefore begins only after the first
     * Messages reply, whether it succeeded or not.
     */
    private synchronized void handleMessagesResponse(String responseData, int messageCount) {
        try {
            if (responseData != null) {
                // The -1 marker must not overwrite the stored total, or the next check would
                // always see a difference.
                if (messageCount != -1) {
                    this.setMessagesAllCount(messageCount);
                }
                JSONObject responseValues = new JSONObject(responseData);
                if (responseValues.optString("status").contentEquals("1")) {
                    JSONArray list = responseValues.optJSONArray("list");
                    if (list != null) {
                        // Items are read from last to first and each is inserted at index 0, so
                        // the list keeps the server's order. Item 0 is merged last and becomes
                        // lastMessageId.
                        for (int i = list.length() - 1; i >= 0; --i) {
                            JSONObject messageValues = list.optJSONObject(i);
                            if (messageValues == null) continue;
                            MenuNode message = new MenuNode();
                            message.setId(messageValues.optString("id"));
                            message.setDescription(messageValues.optString("dt"));
                            message.setTitle(messageValues.optString("tx"));
                            message.setSubtitle(messageValues.optString("ul"));
                            message.setName(messageValues.optString("fl"));
                            message.setIcon(messageValues.optString("fn"));
                            message.setUrl(messageValues.optString("ft"));
                            message.setPath(messageValues.optString("fs"));
                            message.setType(messageValues.optString("ty"));
                            message.setParentId(messageValues.optString("ps"));
                            message.setSummary(messageValues.optString("pn"));
                            message.setExtra(messageValues.optString("gr"));
                            message.setStatus(messageValues.optString("gn"));
                            message.setLabel(messageValues.optString("au"));
                            message.setCode(messageValues.optString("an"));
                            message.setValue(messageValues.optString("co"));
                            message.setText(messageValues.optString("cn"));
                            message.setKey(messageValues.optString("io"));
                            message.setSetId(messageValues.optString("st"));
                            message.setHint(messageValues.optString("cv"));
                            message.setPlaceholder(messageValues.optString("vn"));
                            message.setVersion("live");
                            message.setSelected(false);
                            message.setChecked(false);
                            this.mergeMessage(message);
                            if (i == 0) {
                                this.lastMessageId = message.getId();
                            }
                            // New-message callbacks are only raised for incoming messages outside
                            // the first load. Restored history therefore does not fire one per
                            // message.
                            if (message.getKey().contentEquals("in") && messageCount != -1 && this.getMessageView() != null) {
                                this.getMessageView().onNewMessage(message, i);
                            }
                        }
                        if (this.getMessageView() != null) {
                            this.getMessageView().updateMessages(this.getVisibleMessages(), false);
                        }
                        // Saved once after the whole batch rather than per message.
                        FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
                        if (this.contactsEnabled) {
                            this.sortChoices(this.contactFilters);
                        }
                    }
                } else if (responseValues.optString("messages").contentEquals("nosession")) {
                    this.notifySessionExpired(this.context);
                }
                // Drafts are merged once, after the first response, whether it succeeded, failed
                // or was empty.
                if (!this.draftsLoaded) {
                    new DraftLoadTask().execute(new String[]{this.dataDir, "draft_messages.txt"});
                }
                if (this.getChatListener() != null) {
                    this.getChatListener().setOnline(true);
                }
            } else {
                if (!this.draftsLoaded) {
                    new DraftLoadTask().execute(new String[]{this.dataDir, "draft_messages.txt"});
                }
                if (this.getChatListener() != null) {
                    this.getChatListener().setOnline(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always cleared, even after a parse error, so the poll timer can issue the next
            // check.
            this.setCheckInProgress(false);
            if (messageCount == -1 && this.getChatListener() != null) {
                this.getChatListener().setLoading(false);
            }
            if (messageCount == -1) {
                this.loadConversations("none", "none");
                this.conversationStore.loadCommunities(0, true, this.getSessionToken());
                this.startPolling();
            }
            if (this.getMessageView() != null) {
                this.getMessageView().showProgress(false);
            }
        }
    }

    /**
     * Adds one contact choice per distinct id, for messages of the selected community or of every
     * community when "none" is selected. All drafts share the single "draft" choice. Sorting is
     * optional because bulk loads sort once at the end.
     */
    private void addContactFilter(MenuNode message, boolean sort) {
        try {
            if (message != null && (this.getSelectedTopic().getTitle().contentEquals("none") || this.getSelectedTopic().getTitle().contentEquals(message.getValue()))) {
                if (this.contactFilters == null) {
                    this.contactFilters = new ArrayList<>();
                }
                if (this.contactFilters.size() > 0) {
                    ChoiceItem choiceItem = this.buildContactChoice(message);
                    if (choiceItem != null) {
                        boolean addItem = true;
                        for (int n = 0; n < this.contactFilters.size(); ++n) {
                            if (choiceItem.getId().contentEquals(this.contactFilters.get(n).getId())) {
                                addItem = false;
                            }
                        }
                        if (addItem) {
                            this.contactFilters.add(choiceItem);
                        }
                    }
                } else {
                    ChoiceItem choiceItem = this.buildContactChoice(message);
                    if (choiceItem != null) {
                        this.contactFilters.add(choiceItem);
                    }
                }
                if (sort) {
                    this.sortChoices(this.contactFilters);
                }
                DialogCallbacks view = this.chatView;
                if (view != null) {
                    view.onRefresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only requests with a file change the list. The uploading flag is cleared on the message and
     * its children, and the children are detached.
     */
    private synchronized void handleUploadFailure(HashMap<String, Object> result, ApiResponse request, ArrayList<MenuNode> list) {
        try {
            if (request.hasFile() && list != null) {
                for (int m = 0; m < list.size(); ++m) {
                    MenuNode message = list.get(m);
                    if (message.getId().equals(request.getItemId())) {
                        message.setLocked(false);
                        if (message.getChildren() != null && message.getChildren().size() > 0) {
                            for (int n = 0; n < message.getChildren().size(); ++n) {
                                ((MenuNode) message.getChildren().get(n)).setLocked(false);
                            }
                            message.getChildren().clear();
                        }
                        break;
                    }
                }
            }
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "Conversation" messages are added. A conversation is added once by id. The topic list
     * also gets it when it belongs to the selected community or when all communities are shown.
     */
    private void addConversationFilter(ArrayList<ChoiceItem> conversations, ArrayList<ChoiceItem> topics, MenuNode message) {
        try {
            if (message != null && message.getType() != null && message.getType().contentEquals("Conversation")) {
                if (conversations == null) {
                    conversations = new ArrayList<>();
                }
                if (conversations.size() > 0) {
                    ChoiceItem choiceItem = this.buildConversationChoice(message);
                    boolean addItem = true;
                    for (int i = 0; i < conversations.size(); ++i) {
                        if (choiceItem.getId().contentEquals(conversations.get(i).getId())) {
                            addItem = false;
                            break;
                        }
                    }
                    if (addItem) {
                        conversations.add(choiceItem);
                    }
                } else {
                    conversations.add(this.buildConversationChoice(message));
                }
                if (this.getSelectedTopic().getTitle().contentEquals(message.getValue()) || this.getSelectedTopic().getTitle().contentEquals("none")) {
                    if (topics == null) {
                        topics = new ArrayList<>();
                    }
                    ChoiceItem topic;
                    if (topics.size() > 0) {
                        topic = this.buildConversationChoice(message);
                        for (int i = 0; i < topics.size(); ++i) {
                            if (topic.getId().contentEquals(topics.get(i).getId())) {
                                return;
                            }
                        }
                    } else {
                        topic = this.buildConversationChoice(message);
                    }
                    topics.add(topic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the sent message by the local item id that queueMessage stored in the request. With
     * removeOnly, the message and its children are dropped and a notification is raised. Otherwise
     * each entry of the server's "list" gives one recipient its own server id. Without a list, the
     * single "id" goes to the message. The matched message is then moved to archivedMessages so
     * that the next fetch merges with it instead of adding a duplicate.
     */
    private synchronized void handleUploadSuccess(HashMap<String, Object> result, ApiResponse request, boolean removeOnly, ArrayList<MenuNode> list) {
        if (list != null) {
            try {
                String itemId = request.getItemId();
                // Only used when the reply has no recipient list. A missing key becomes the text
                // "null".
                String serverId = String.valueOf(result.get("id"));
                MenuNode sentMessage = null;
                int m = 0;
                while (m < list.size()) {
                    MenuNode message = list.get(m);
                    if (!message.getId().equals(itemId)) {
                        m++;
                        continue;
                    }
                    // Used when the server asks for the local copy to be discarded. The list is
                    // saved at once and nothing is archived.
                    if (removeOnly) {
                        this.removeMessageAndChildren(message, list, this.getVisibleMessages(), true);
                        if (this.getMessageView() != null) {
                            this.getMessageView().updateMessages(this.getVisibleMessages(), false);
                        }
                        FileUtil.saveList(this.dataDir, this.dataKey, list);
                        return;
                    }
                    // Each recipient map carries "id", "type" and, for person or group types, the
                    // matching "person" or "group" id that is compared below.
                    ArrayList recipients = (ArrayList) result.get("list");
                    if (recipients != null && recipients.size() > 0) {
                        for (int r = 0; r < recipients.size(); ++r) {
                            HashMap recipientMap = (HashMap) recipients.get(r);
                            String recipientId = (String) recipientMap.get("id");
                            String recipientType = (String) recipientMap.get("type");
                            String target = "";
                            // target is a person id, a group id or the literal "everyone". Any
                            // other type leaves it empty, so it only matches an empty id.
                            if (recipientType.contentEquals("person")) {
                                target = (String) recipientMap.get("person");
                            } else if (!recipientType.contentEquals("group")) {
                                if (recipientType.contentEquals("everyone")) {
                                    target = "everyone";
                                }
                            } else {
                                target = (String) recipientMap.get("group");
                            }
                            StringBuilder senders = new StringBuilder();
                            String senderList;
                            if (message.getChildren() != null && message.getChildren().size() > 0) {
                                int c = 0;
                                // Only the first child or parent matching this recipient is updated.
                                while (c < message.getChildren().size()) {
                                    MenuNode child = (MenuNode) message.getChildren().get(c);
                                    String parentTarget = "";
                                    String childTarget = "";
                                    if (recipientType.contentEquals("person")) {
                                        parentTarget = message.getParentId();
                                        childTarget = child.getParentId();
                                    } else if (recipientType.contentEquals("group")) {
                                        parentTarget = message.getExtra();
                                        childTarget = child.getExtra();
                                    } else if (recipientType.contentEquals("everyone")) {
                                        // For "everyone" the parent is compared by its group id,
                                        // while a child matches the literal "everyone" target.
                                        parentTarget = message.getExtra();
                                        childTarget = "everyone";
                                    }
                                    String sender;
                                    // Children are checked first. The parent is updated only when
                                    // the child at the current position does not match but the
                                    // parent does. After one update the loop stops for this
                                    // recipient.
                                    if (target.contentEquals(childTarget)) {
                                        child.setId(recipientId);
                                        child.setVersion("live");
                                        child.setLocked(false);
                                        String dateTime = String.valueOf(result.get("datetime"));
                                        if (dateTime.length() > 0) {
                                            child.setDescription(dateTime);
                                        }
                                        if (!this.isNotifyMode() && !this.isBothMode()) {
                                            break;
                                        }
                                        if (senders.toString().trim().length() == 0) {
                                            if (recipientType.contentEquals("person")) {
                                                sender = child.getParentId();
                                            } else {
                                                if (!recipientType.contentEquals("group")) {
                                                    break;
                                                }
                                                sender = child.getExtra();
                                            }
                                        } else if (recipientType.contentEquals("person")) {
                                            senders.append(",");
                                            sender = child.getParentId();
                                        } else {
                                            if (!recipientType.contentEquals("group")) {
                                                break;
                                            }
                                            senders.append(",");
                                            sender = child.getExtra();
                                        }
                                    } else {
                                        // Neither the child nor the parent matches this recipient,
                                        // so the next child is tried.
                                        if (!target.contentEquals(parentTarget)) {
                                            c++;
                                            continue;
                                        }
                                        message.setId(recipientId);
                                        message.setVersion("live");
                                        message.setLocked(false);
                                        String dateTime = String.valueOf(result.get("datetime"));
                                        Log.v("DATEFORMAT", "Date :" + dateTime);
                                        if (dateTime.length() > 0) {
                                            message.setDescription(dateTime);
                                        }
                                        if (!this.isNotifyMode() && !this.isBothMode()) {
                                            break;
                                        }
                                        if (senders.toString().trim().length() == 0) {
                                            if (recipientType.contentEquals("person")) {
                                                sender = message.getParentId();
                                            } else {
                                                if (!recipientType.contentEquals("group")) {
                                                    break;
                                                }
                                                sender = message.getExtra();
                                            }
                                        } else if (recipientType.contentEquals("person")) {
                                            senders.append(",");
                                            sender = message.getParentId();
                                        } else {
                                            if (!recipientType.contentEquals("group")) {
                                                break;
                                            }
                                            senders.append(",");
                                            sender = message.getExtra();
                                        }
                                    }
                                    senders.append(sender);
                                    break;
                                }
                                // Outside notify and both modes the ids are updated but no
                                // notification is built for this recipient.
                                if (!this.isNotifyMode() && !this.isBothMode()) {
                                    continue;
                                }
                                senderList = senders.toString();
                            } else {
                                message.setId(recipientId);
                                message.setVersion("live");
                                message.setLocked(false);
                                String dateTime = String.valueOf(result.get("datetime"));
                                if (dateTime.length() > 0) {
                                    message.setDescription(dateTime);
                                }
                                // Same rule for a message without children: the id and status
                                // change, and the notification is only raised in notify or both
                                // mode.
                                if (!this.isNotifyMode() && !this.isBothMode()) {
                                    continue;
                                }
                                if (recipientType.contentEquals("person")) {
                                    senders.append(message.getParentId());
                                } else if (recipientType.contentEquals("group")) {
                                    senders.append(message.getExtra());
                                }
                                senderList = senders.toString();
                            }
                            this.notifyMessageDetail(message, senderList);
                        }
                    } else {
                        // No recipient list: the whole message takes the single server id. For
                        // type "everyone" the notification has an empty sender list.
                        message.setId(serverId);
                        message.setVersion("live");
                        message.setLocked(false);
                        String dateTime = String.valueOf(result.get("datetime"));
                        if (dateTime.length() > 0) {
                            message.setDescription(dateTime);
                        }
                        if (this.isNotifyMode() || this.isBothMode()) {
                            String type = message.getType().toLowerCase();
                            String markerSenders = "";
                            if (type.contentEquals("personal")) {
                                markerSenders = message.getParentId();
                            } else if (type.contentEquals("group")) {
                                markerSenders = message.getExtra();
                            } else if (type.contentEquals("everyone")) {
                                markerSenders = "";
                            }
                            this.notifyMessageDetail(message, markerSenders);
                        }
                    }
                    // Only the first message with the matching item id is handled. Later
                    // duplicates keep their local state.
                    sentMessage = message;
                    break;
                }
                // sentMessage stays null when no id matched. archiveMessage ignores null, and the
                // list is saved either way.
                this.archiveMessage(sentMessage, request);
                FileUtil.saveList(this.dataDir, this.dataKey, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as addConversationFilter, but built from event fields instead of a message: one
     * entry per id in each list.
     */
    private void addConversation(ArrayList<ChoiceItem> conversations, ArrayList<ChoiceItem> topics, String conversationId,
                                 String conversationName, String communityId, String type, String setId,
                                 String communityName, String author) {
        try {
            ArrayList<ChoiceItem> conversationList = conversations == null ? new ArrayList<>() : conversations;
            if (conversationList.size() > 0) {
                ChoiceItem choiceItem = this.buildConversationItem(conversationId, conversationName, communityId, type, setId, communityName, author);
                boolean addItem = true;
                for (int i = 0; i < conversationList.size(); ++i) {
                    if (choiceItem.getId().contentEquals(conversationList.get(i).getId())) {
                        addItem = false;
                        break;
                    }
                }
                if (addItem) {
                    conversationList.add(choiceItem);
                }
            } else {
                conversationList.add(this.buildConversationItem(conversationId, conversationName, communityId, type, setId, communityName, author));
            }
            ArrayList<ChoiceItem> topicList = topics == null ? new ArrayList<>() : topics;
            ChoiceItem topic;
            if (topicList.size() > 0) {
                topic = this.buildConversationItem(conversationId, conversationName, communityId, type, setId, communityName, author);
                for (int i = 0; i < topicList.size(); ++i) {
                    if (topic.getId().contentEquals(topicList.get(i).getId())) {
                        return;
                    }
                }
            } else {
                topic = this.buildConversationItem(conversationId, conversationName, communityId, type, setId, communityName, author);
            }
            topicList.add(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When this member is the new one, the community is added unless it is already known. When
     * someone else joined the selected community, that person is added to its contacts.
     */
    private void handleCommunityMemberAdded(String communityId, String memberId, String itemId, String community, JSONObject communityData) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onCommunityMemberAdded(communityId);
            }
            if (communityData != null) {
                String communityTitle = communityData.optString("communityname");
                String category = communityData.optString("type");
                String categoryName = communityData.optString("category");
                String categoryTitle = communityData.optString("categoryname");
                String listSettings = communityData.optString("listsettings");
                String messageSettings = communityData.optString("messagesettings");
                String memberName = communityData.optString("membername");
                String presence = communityData.optString("onlinestatus");
                String imageName = communityData.optString("image");
                String thumbnail = communityData.optString("thumbnail");
                String imageTime = communityData.optString("imagedatetime");
                if (memberId != null && itemId != null && memberId.contentEquals(itemId)) {
                    if (!this.conversationStore.hasCommunity(communityId)) {
                        this.conversationStore.addNewCommunity(communityId, communityTitle, "", categoryTitle, categoryName, "", "", messageSettings, listSettings, "", category, "", null, this.dataMode == StreamType.live);
                    }
                } else if (this.getSelectedTopic() != null && this.getSelectedTopic().getTitle() != null && this.getSelectedTopic().getTitle().contentEquals(communityId)) {
                    this.filterState.addPersonalMember(communityId, itemId, memberName, "Personal", imageName, thumbnail, imageTime, presence);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private QueueItem buildQueueItem(String title, String type, String action, HashMap<String, String> params, List<String> keys,
                                     String ref, HashMap<String, String> extras) {
        QueueItem queueItemData = new QueueItem();
        queueItemData.setGroup(title);
        queueItemData.setLabel(type);
        queueItemData.setItemId(action);
        queueItemData.setRetryCount(0);
        queueItemData.setSent(false);
        queueItemData.setActive(true);
        queueItemData.setExtraParams(params);
        queueItemData.setChildItems(keys);
        queueItemData.setParams(extras);
        queueItemData.setKey(ref);
        return queueItemData;
    }

    /**
     * Only acts when this member is the one added. Both lists are sorted again afterwards, so
     * "All" stays first.
     */
    private synchronized void handleConversationMemberAdded(String conversationId, String memberId, String itemId, String communityId, JSONObject eventData) {
        try {
            if (memberId != null && itemId != null && memberId.contentEquals(itemId)) {
                if (this.getStatusListener() != null) {
                    this.getStatusListener().onConversationAdded(conversationId);
                }
                if (eventData != null) {
                    String conversationName = eventData.optString("conversationname");
                    eventData.optString("conversationtype");
                    eventData.optString("membername");
                    eventData.optString("onlinestatus");
                    String setId = eventData.optString("set");
                    String communityName = eventData.optString("communityname");
                    String author = eventData.optString("author");
                    if (this.conversationsEnabled) {
                        this.addConversation(this.conversations, this.getTopicFilters(), conversationId, conversationName, communityId, "Conversation", setId, communityName, author);
                        this.sortChoices(this.conversations);
                        this.sortChoices(this.getTopicFilters());
                        if (this.getChatView() != null) {
                            this.getChatView().refreshTopics();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Incoming Personal messages map to the author and outgoing ones to the recipient person.
     * Group messages map to the group and Everyone to a fixed id. Any draft becomes the "draft"
     * choice. Conversation messages and a null type give null; an unknown type gives id "none".
     */
    private ChoiceItem buildContactChoice(MenuNode message) {
        try {
            String type = message.getType();
            if (type != null && !type.contentEquals("Conversation")) {
                String contactId = "none";
                String contactName = "None";
                if (message.getVersion() != null && message.getVersion().contentEquals("draft")) {
                    ChoiceItem draftItem = new ChoiceItem();
                    draftItem.setId("draft");
                    draftItem.setName("Draft");
                    draftItem.setType("Draft");
                    return draftItem;
                }
                switch (type) {
                    case "Personal": {
                        if (message.getKey() != null && message.getKey().contentEquals("in")) {
                            contactId = message.getLabel();
                            contactName = message.getCode();
                        } else if (message.getKey() != null && message.getKey().contentEquals("out")) {
                            contactId = message.getParentId();
                            contactName = message.getSummary();
                        }
                        break;
                    }
                    case "Group": {
                        contactId = message.getExtra();
                        contactName = message.getStatus();
                        break;
                    }
                    case "Everyone": {
                        contactId = "Everyone";
                        contactName = "Everyone";
                        break;
                    }
                    default:
                        break;
                }
                ChoiceItem contactItem = new ChoiceItem();
                contactItem.setId(contactId);
                contactItem.setName(contactName);
                contactItem.setType(type);
                return contactItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same handling as handleConversationMemberAdded. Only a conversation that includes this
     * member is added.
     */
    private synchronized void handleConversationCreated(String conversationId, String memberId, String itemId, String communityId, JSONObject eventData) {
        try {
            if (memberId != null && itemId != null && memberId.contentEquals(itemId)) {
                if (this.getStatusListener() != null) {
                    this.getStatusListener().onConversationAdded(conversationId);
                }
                if (eventData != null) {
                    String conversationName = eventData.optString("conversationname");
                    eventData.optString("conversationtype");
                    eventData.optString("membername");
                    eventData.optString("onlinestatus");
                    String setId = eventData.optString("set");
                    String communityName = eventData.optString("communityname");
                    String author = eventData.optString("author");
                    if (this.conversationsEnabled) {
                        this.addConversation(this.conversations, this.getTopicFilters(), conversationId, conversationName, communityId, "Conversation", setId, communityName, author);
                        this.sortChoices(this.conversations);
                        this.sortChoices(this.getTopicFilters());
                        if (this.getChatView() != null) {
                            this.getChatView().refreshTopics();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ChoiceItem buildConversationChoice(MenuNode message) {
        try {
            ChoiceItem conversationItem = new ChoiceItem();
            conversationItem.setId(message.getHint());
            conversationItem.setName(message.getPlaceholder());
            conversationItem.setCommunity(message.getValue());
            conversationItem.setType("Conversation");
            return conversationItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleGroupMemberAdded(String groupId, String communityId, JSONObject eventData) {
        try {
            if (this.getStatusListener() != null) {
                this.getStatusListener().onGroupMemberAdded(groupId);
            }
            this.filterState.addGroupFromJson(groupId, communityId, eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ChoiceItem buildConversationItem(String conversationId, String conversationName, String communityId, String type,
                                             String setId, String communityName, String author) {
        try {
            ChoiceItem conversationItem = new ChoiceItem();
            conversationItem.setId(conversationId);
            conversationItem.setName(conversationName);
            conversationItem.setCommunity(communityId);
            conversationItem.setSetId(setId);
            conversationItem.setAuthor(author);
            conversationItem.setType(type);
            return conversationItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only invitations addressed to this member change the count. It is incremented and written to
     * disk.
     */
    private void handleNewInvitation(String memberNumber, String item, String community, JSONObject inviteData) {
        if (inviteData != null) {
            try {
                String member = inviteData.optString("member");
                String author = inviteData.optString("author");
                String communityName = inviteData.optString("communityname");
                String dataStatus = inviteData.optString("datastatus");
                String date = inviteData.optString("date");
                String description = inviteData.optString("description");
                if (memberNumber != null && memberNumber.contentEquals(member)) {
                    ActionListener listener = this.memberListener;
                    if (listener != null) {
                        listener.onActionSelected(item, date, community, communityName, description, author, dataStatus);
                    }
                    this.conversationStore.setInvitationCount(this.conversationStore.getInvitationCount() + 1);
                    this.saveInvitationCount(this.conversationStore.getInvitationCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int getAppId() {
        return this.appId;
    }

    /**
     * Only for the "none" selection (all communities). Every community's counts are zeroed, saved
     * in live mode, and the list is redrawn without scrolling.
     */
    private void resetCommunityCounts(DialogueItem community) {
        try {
            if (community != null && community.getTitle() != null && community.getTitle().length() > 0 && community.getTitle().contentEquals("none")) {
                for (int m = 0; m < this.getTopicItems().size(); ++m) {
                    ArrayList<CommunityCount> counts = this.getTopicItems().get(m).getOptions();
                    if (counts != null) {
                        for (int n = 0; n < counts.size(); ++n) {
                            counts.get(n).setCount(0);
                        }
                    }
                    this.getTopicItems().get(m).setOptions(counts);
                }
                if (this.dataMode == StreamType.live) {
                    this.conversationStore.saveCommunities(this.getTopicItems());
                }
                this.refreshList(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "none" when nothing was saved or the resource is missing, so the first request
     * fetches from the start.
     */
    private String loadLastEventId(Context context) {
        try {
            return context.getSharedPreferences(context.getResources().getString(StringIds.secondId), 0)
                    .getString(context.getResources().getString(StringIds.firstId), "none");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return "none";
        }
    }

    /**
     * Clears unread badges for the chosen contact. "none" clears every contact badge, sets the
     * current community's counts to null and reports 0. A single contact clears only its own badge
     * and count, and reports the total counted again.
     */
    private void applySelection(ChoiceItem choice) {
        try {
            if (choice != null && choice.getId() != null && choice.getId().length() > 0) {
                int totalCount = 0;
                String communityId;
                if (choice.getId().contentEquals("none")) {
                    if (this.getContactFilters() != null) {
                        for (int m = 0; m < this.getContactFilters().size(); ++m) {
                            this.getContactFilters().get(m).setCount(0);
                            if (this.getChatView() != null) {
                                this.getChatView().updateContactCount(this.getContactFilters().get(m).getId(), this.getContactFilters().get(m).getCount());
                            }
                        }
                    }
                    for (int m = 0; m < this.getTopicItems().size(); ++m) {
                        if (this.getCurrentCommunity().getTitle().contentEquals(this.getTopicItems().get(m).getTitle())) {
                            this.getTopicItems().get(m).setOptions(null);
                        }
                    }
                    if (this.dataMode == StreamType.live) {
                        this.conversationStore.saveCommunities(this.getTopicItems());
                    }
                    communityId = this.getCurrentCommunity().getTitle();
                } else {
                    if (this.getContactFilters() != null) {
                        for (int m = 0; m < this.getContactFilters().size(); ++m) {
                            if (choice.getId().contentEquals(this.getContactFilters().get(m).getId())) {
                                this.getContactFilters().get(m).setCount(0);
                                if (this.getChatView() != null) {
                                    this.getChatView().updateContactCount(this.getContactFilters().get(m).getId(), this.getContactFilters().get(m).getCount());
                                }
                                break;
                            }
                        }
                    }
                    for (int m = 0; m < this.getTopicItems().size(); ++m) {
                        if (this.getCurrentCommunity().getTitle().contentEquals(this.getTopicItems().get(m).getTitle())) {
                            ArrayList<CommunityCount> counts = this.getTopicItems().get(m).getOptions();
                            if (counts != null) {
                                for (int n = 0; n < counts.size(); ++n) {
                                    if (choice.getId().contentEquals(counts.get(n).getName())) {
                                        counts.get(n).setCount(0);
                                        break;
                                    }
                                }
                            }
                            this.getTopicItems().get(m).setOptions(counts);
                        }
                    }
                    if (this.dataMode == StreamType.live) {
                        this.conversationStore.saveCommunities(this.getTopicItems());
                    }
                    communityId = this.getCurrentCommunity().getTitle();
                    totalCount = this.getCommunityUnreadCount(this.getCurrentCommunity());
                }
                this.updateCommunityCount(communityId, totalCount);
            }
            if (choice != null && choice.getId() != null && choice.getId().length() > 0 && choice.getId().contentEquals("none")) {
                this.resetTopicCounts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * "none" clears every topic badge unless empty topics are shown. Any other id clears only that
     * topic.
     */
    private void applyFilterTopic(String topicId) {
        try {
            if (topicId != null && topicId.length() > 0) {
                if (topicId.contentEquals("none")) {
                    if (!this.showEmptyTopics && this.getTopicFilters() != null) {
                        for (int m = 0; m < this.getTopicFilters().size(); ++m) {
                            this.getTopicFilters().get(m).setCount(0);
                        }
                    }
                } else if (this.getTopicFilters() != null) {
                    for (int m = 0; m < this.getTopicFilters().size(); ++m) {
                        if (topicId.contentEquals(this.getTopicFilters().get(m).getId())) {
                            this.getTopicFilters().get(m).setCount(0);
                            break;
                        }
                    }
                }
            }
            if (topicId != null && topicId.length() > 0 && topicId.contentEquals("none") && !this.showEmptyTopics) {
                this.resetContactCounts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only incoming messages count. With auto refresh, archiveCount grows by one per message.
     * Unread counts only change for messages that are hidden by the filters, or for every message
     * when empty topics are shown.
     */
    private void updateReadStatus(MenuNode message) {
        try {
            if (message != null && message.getKey() != null && message.getKey().contentEquals("in")) {
                if (this.isAutoRefresh()) {
                    this.setArchiveCount(this.getArchiveCount() + 1);
                    if (this.getChatView() != null) {
                        this.getChatView().onAutoRefreshMessage(this.getArchiveCount(), message);
                    }
                }
                if ((message.isHidden() || this.showEmptyTopics) && message.getValue() != null) {
                    DialogCallbacks view = this.chatView;
                    this.conversationStore.onMessageReceived(message, view != null && view.isVisible(), view != null && view.isTopicOpen());
                    if (this.getSelectedTopic().getTitle().contentEquals("none") || message.getValue().contentEquals(this.getSelectedTopic().getTitle())) {
                        if (!message.getType().contentEquals("Conversation")) {
                            boolean isVisible = view != null && view.isVisible();
                            switch (message.getType()) {
                                case "Personal": {
                                    // While the chat view is hidden, no badge is raised for the
                                    // contact that is currently selected.
                                    if (message.getLabel() == null || !isVisible && message.getLabel().contentEquals(this.filterState.getSelectedGroup())) break;
                                    this.updateContactBadge(message.getLabel(), this.getSelectedTopic());
                                    break;
                                }
                                case "Group": {
                                    if (message.getExtra() == null || !isVisible && message.getExtra().contentEquals(this.filterState.getSelectedGroup())) break;
                                    this.updateContactBadge(message.getExtra(), this.getSelectedTopic());
                                    break;
                                }
                                case "Everyone": {
                                    // The type is always "Everyone" here, so the badge is only
                                    // raised while the view is visible.
                                    if (message.getType() == null || !isVisible && message.getType().contentEquals("Everyone")) break;
                                    this.updateContactBadge("Everyone", this.getSelectedTopic());
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if (!message.getHint().contentEquals(this.getSelectedConversationId())) {
                            this.incrementTopicCount(message);
                        } else {
                            Log.v("NotificationTest", "Topics Same or All");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteRemoteMessages(String communityId, String ids, ArrayList<MenuNode> list) {
        ApiEndpoint endpoint = ApiEndpoint.deletemessage;
        new JsonTask(this, list, communityId, ids)
                .execute(new String[]{new ApiUrlBuilder(endpoint, "deletemessage", this.getSessionToken()).build(),
                        new ApiParams(endpoint).build(communityId, ids)});
    }

    /**
     * A blank last id is sent as "none" in the ref, while the extras carry the raw value.
     */
    private QueueItem buildMemberEventsRequest(String title, int count, String lastEventId) {
        String ref = lastEventId != null && lastEventId.trim().length() > 0 ? lastEventId : "none";
        HashMap<String, String> params = new HashMap<>();
        params.put("newCount", "" + count);
        List<String> keys = new ArrayList<>();
        keys.add("memberevents");
        return this.buildQueueItem(title, "memberevents", "memberevents", params, keys, ref, this.buildRefMap(lastEventId));
    }

    private void notifySessionExpired(Context context) {
        if (this.isNotifyEnabled() && this.getChatListener() != null) {
            this.getChatListener().onSessionExpired();
        }
    }

    private void sendMemberEvents(int count, String lastEventId) {
        RequestQueue sender = this.messageSender;
        if (sender != null) {
            sender.enqueueItem(this.buildMemberEventsRequest("MemberEvents", count, lastEventId), false, true);
        }
    }

    /**
     * Only invitations addressed to this member count. The count never drops below 0.
     */
    private void handleInvitationRemoved(String memberNumber, String item, String community, JSONObject inviteData) {
        if (inviteData != null) {
            try {
                String member = inviteData.optString("member");
                if (memberNumber != null && memberNumber.contentEquals(member)) {
                    ActionListener listener = this.memberListener;
                    if (listener != null) {
                        listener.onTextEntered(item);
                    }
                    this.conversationStore.setInvitationCount(this.conversationStore.getInvitationCount() > 0 ? this.conversationStore.getInvitationCount() - 1 : 0);
                    this.saveInvitationCount(this.conversationStore.getInvitationCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only "Messages" requests carry the ref. Archive requests send an empty ref and pass the date
     * in the extras. The count is echoed back in the params as totalMsgCountFromResult, so
     * handleQueueResult can recover it; -1 marks a first or archive load.
     */
    private QueueItem buildMessagesRequest(String title, int messageCount, String lastId, String dateFormat, String date) {
        String ref = lastId != null && lastId.trim().length() > 0 ? lastId : "none";
        HashMap<String, String> params = new HashMap<>();
        params.put("totalMsgCountFromResult", "" + messageCount);
        List<String> keys = new ArrayList<>();
        keys.add("messages");
        HashMap<String, String> extras = this.buildMessageMap(lastId, dateFormat, date);
        return this.buildQueueItem(title, "messages", "messages", params, keys, title.contentEquals("Messages") ? ref : "", extras);
    }

    /**
     * Runs after a day file was loaded. It sorts the filters and restores a valid contact
     * selection, and always clears the loading state in finally.
     */
    private synchronized void finishLocalLoad() {
        try {
            this.conversationStore.selectDefaultCommunity();
            if (this.conversationsEnabled) {
                this.sortChoices(this.conversations);
                this.sortChoices(this.getTopicFilters());
                if (this.getChatView() != null) {
                    this.getChatView().refreshTopics();
                }
            }
            if (this.contactsEnabled) {
                this.sortChoices(this.contactFilters);
            }
            if (this.contactFilters != null && this.contactFilters.size() > 0) {
                boolean found = false;
                if (this.filterState.getSelectedGroup() != null && this.filterState.getSelectedGroup().length() > 0) {
                    for (int m = 0; m < this.contactFilters.size(); ++m) {
                        if (this.filterState.getSelectedGroup().contentEquals(this.contactFilters.get(m).getId())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found && this.contactFilters.get(0).getId().contentEquals("none")) {
                    this.selectContact(this.contactFilters.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), false);
            }
            if (this.getChatListener() != null) {
                this.getChatListener().setLoading(false);
            }
        }
    }

    /**
     * A fixed list of presence states. getPresenceColor lowercases the status before comparing it
     * with these ids. color is hex without '#', and rgb is the same color in decimal; for example,
     * 05e305 is 5,227,5.
     */
    private void initPresenceStates() {
        try {
            this.presenceStates = new ArrayList<>();
            ShareInfo onlineState = new ShareInfo();
            onlineState.setId("online");
            onlineState.setName("Online");
            onlineState.setColor("05e305");
            onlineState.setRgb("5,227,5");
            this.presenceStates.add(onlineState);
            ShareInfo busyState = new ShareInfo();
            busyState.setId("busy");
            busyState.setName("Busy");
            busyState.setColor("e00909");
            busyState.setRgb("224,9,9");
            this.presenceStates.add(busyState);
            ShareInfo awayState = new ShareInfo();
            awayState.setId("away");
            awayState.setName("Away");
            awayState.setColor("e6e609");
            awayState.setRgb("230,230,9");
            this.presenceStates.add(awayState);
            ShareInfo offlineState = new ShareInfo();
            offlineState.setId("offline");
            offlineState.setName("Offline");
            offlineState.setColor("fafafa");
            offlineState.setRgb("250,250,250");
            this.presenceStates.add(offlineState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sorts the list and puts a single "All" entry first.
    private void sortChoices(ArrayList<ChoiceItem> choices) {
        // Called after every bulk change, so the single "All" entry stays at index 0 and never
        // takes part in the sort.
        if (choices != null) {
            try {
                // Only the first "none" entry found is removed; one call never adds more than one.
                for (int m = 0; m < choices.size(); ++m) {
                    if (choices.get(m).getId().contentEquals("none")) {
                        choices.remove(m);
                        break;
                    }
                }
                if (choices.size() > 0) {
                    Collections.sort(choices, new ChoiceItemComparator());
                }
                // The entry is re-added with type "All", also in the conversation lists, where the
                // initial entry had type "Conversation". An empty list still ends with this one
                // entry.
                ChoiceItem allChoice = new ChoiceItem();
                allChoice.setId("none");
                allChoice.setName("All");
                allChoice.setType("All");
                choices.add(0, allChoice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a reply of "messages":"sent" without status 1. The local message and its children
     * are removed from both lists instead of being marked live, and a notification is raised in
     * notify or both mode.
     */
    private synchronized void handleMessageSent(ApiResponse request, ArrayList<MenuNode> list, ArrayList<MenuNode> visibleList) {
        try {
            if (list != null) {
                for (int m = 0; m < list.size(); ++m) {
                    MenuNode message = list.get(m);
                    if (message.getId().equals(request.getItemId())) {
                        String type = message.getType().toLowerCase();
                        StringBuilder senders = new StringBuilder();
                        if (this.isNotifyMode() || this.isBothMode()) {
                            if (type.contentEquals("personal")) {
                                senders.append(message.getParentId());
                            } else if (type.contentEquals("group")) {
                                senders.append(message.getExtra());
                            }
                        }
                        if (message.getChildren() != null && message.getChildren().size() > 0) {
                            for (int n = 0; n < message.getChildren().size(); ++n) {
                                MenuNode child = (MenuNode) message.getChildren().get(n);
                                list.remove(child);
                                if (visibleList != null) {
                                    visibleList.remove(child);
                                }
                                if (!this.isNotifyMode() && !this.isBothMode()) continue;
                                if (senders.toString().trim().length() == 0) {
                                    if (type.contentEquals("personal")) {
                                        senders.append(child.getParentId());
                                        continue;
                                    }
                                    if (!type.contentEquals("group")) continue;
                                    senders.append(child.getExtra());
                                    continue;
                                }
                                if (type.contentEquals("personal")) {
                                    senders.append(",");
                                    senders.append(child.getParentId());
                                    continue;
                                }
                                if (!type.contentEquals("group")) continue;
                                senders.append(",");
                                senders.append(child.getExtra());
                            }
                            message.getChildren().clear();
                        }
                        if (this.isNotifyMode() || this.isBothMode()) {
                            this.notifyMessageDetail(message, senders.toString());
                        }
                        list.remove(message);
                        if (visibleList != null) {
                            visibleList.remove(message);
                        }
                        break;
                    }
                }
            }
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(visibleList, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first check fires at once (delay 0) and then every checkIntervalMs. Each call creates a
     * new Timer and forgets the old one, so stopPolling has to run first or two timers keep
     * polling.
     */
    private synchronized void startPolling() {
        try {
            this.pollTimer = new Timer();
            this.pollTimer.scheduleAtFixedRate(new PollTimerTask(), 0L, this.checkIntervalMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "All" entry is added even when the request fails. A null reply sets
     * conversationsPending, so the next successful check tries again.
     */
    private void handleConversationsResponse(String response, String filter) {
        try {
            if (this.conversations != null) {
                this.conversations.clear();
            } else {
                this.conversations = new ArrayList<>();
            }
            ChoiceItem allChoice = new ChoiceItem();
            allChoice.setId("none");
            allChoice.setName("All");
            allChoice.setType("Conversation");
            this.conversations.add(0, allChoice);
            if (response != null) {
                this.conversationsPending = false;
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").contentEquals("1")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            if (item == null) continue;
                            ChoiceItem conversation = new ChoiceItem();
                            conversation.setId(item.optString("id"));
                            conversation.setName(item.optString("name"));
                            conversation.setDescription(item.optString("description"));
                            conversation.setCreated(item.optString("created"));
                            conversation.setAuthor(item.optString("author"));
                            conversation.setCommunity(item.optString("community"));
                            conversation.setDataStatus(item.optString("datastatus"));
                            conversation.setSetId(item.optString("set"));
                            conversation.setType("Conversation");
                            this.conversations.add(conversation);
                        }
                    }
                }
            } else {
                this.conversationsPending = true;
            }
            if (filter != null && filter.length() > 0) {
                this.filterTopics(filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears a stored path or uri that no longer resolves. It then looks for a cached copy named
     * after the id plus extension in the date folder under tempPath, and points the entry at it
     * when found.
     */
    private void checkAttachment(MenuNode message) {
        try {
            if (message.getName() != null && message.getName().contentEquals("Yes")) {
                if (message.isSelected() && message.getEntry() != null) {
                    if (message.getEntry().getSource() == FileSourceType.filepath) {
                        if (message.getEntry().getPath() != null && message.getEntry().getPath().length() > 0) {
                            if (FileUtil.fileExists(message.getEntry().getPath())) {
                                return;
                            }
                            message.setSelected(false);
                            message.getEntry().setPath("");
                        } else {
                            message.setSelected(false);
                            message.getEntry().setPath("");
                        }
                        message.setLocked(false);
                    } else if (message.getEntry().getSource() == FileSourceType.fileUri) {
                        if (message.getEntry().getUri() != null && message.getEntry().getUri().length() > 0) {
                            if (FileUtil.canOpenUri(this.context, message.getEntry().getUri())) {
                                return;
                            }
                            message.setSelected(false);
                            message.getEntry().setUri("");
                        } else {
                            message.setSelected(false);
                            message.getEntry().setUri("");
                        }
                        message.setLocked(false);
                    }
                }
                if (FileUtil.isExistingDirectory(FileUtil.tempPath)) {
                    String fileExtension = FileUtil.getFileExtension(message.getIcon());
                    String fileName = message.getId() + fileExtension;
                    String dateKey = FileUtil.parseToDateKey(message.getDescription());
                    String dirPath = FileUtil.tempPath + "/" + dateKey;
                    if (FileUtil.isExistingDirectory(dirPath)) {
                        File file = new File(dirPath, fileName);
                        if (file.exists() && file.isFile()) {
                            message.setSelected(true);
                            message.getEntry().setPath(file.getAbsolutePath());
                            message.setLocked(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSession(Context context, String cacheRoot, String dataDir, String sessionToken) {
        try {
            this.syncClient = new UploadQueue(context, cacheRoot, dataDir);
            this.syncClient.setListener(context, this);
            this.syncClient.setCacheRoot(cacheRoot);
            this.syncClient.setBaseUrl(this.getApiUrl());
            this.syncClient.setSessionToken(sessionToken);
            // The UploadQueue app id is static, so it applies to every queue.
            UploadQueue.setAppId(this.getAppId());
            this.syncClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server address only changes while a network is connected or connecting, so a failure
     * while offline keeps the current address. A connection reported with type 7 does not switch
     * it either.
     */
    private void checkNetworkAndRetry() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
                && activeNetworkInfo.getType() != 7) {
            this.switchApiUrl();
        }
    }

    /**
     * Live mode restores the saved list and resets each message's transient UI state. It queues
     * downloads for live attachments and records the newest live id, then sends the first Messages
     * request with count -1. Archive and saved modes start with an empty list and wait for
     * loadArchive or requestArchiveMessages.
     */
    private void initialize(Context context, String dataDir, String dataKey, StreamType dataMode) {
        try {
            this.dataMode = dataMode;
            if (dataMode == StreamType.live) {
                if (this.collectVisibleMessages().size() > 0) {
                    this.getMessageView().showProgress(true);
                }
                this.archivedMessages = new ArrayList<>();
                this.visibleMessages = new ArrayList<>();
                this.initSession(context, this.cacheRoot, dataDir, this.sessionToken);
                // A missing or unreadable file gives an empty list, so later code can rely on
                // messages not being null.
                if ((this.messages = FileUtil.loadListByType(dataDir, dataKey, dataMode)) == null) {
                    this.messages = new ArrayList<>();
                }
                // With no saved messages, the upload queue is only flushed if it already holds
                // items.
                if (this.getMessages().size() == 0) {
                    this.refreshIfHasDrafts(this.getSyncClient());
                } else {
                    // Walks from the end to index 0, so lastMessageId ends as the id of the live
                    // message nearest the top, which is the newest.
                    for (int m = this.getMessages().size() - 1; m >= 0; --m) {
                        MenuNode message = this.getMessages().get(m);
                        if (message == null) continue;
                        message.setHidden(false);
                        message.setChecked(false);
                        message.setLocked(false);
                        message.setVisible(false);
                        message.setLevel(0);
                        // Only live messages have server ids. Drafts and queued messages are
                        // skipped so their local ids never become the fetch reference.
                        if (message.getVersion() != null && message.getVersion().contentEquals("live")) {
                            this.queueAttachmentDownload(message, false);
                            this.lastMessageId = message.getId();
                        }
                        if (this.contactsEnabled) {
                            this.addContactFilter(message, false);
                        }
                    }
                    if (this.contactsEnabled) {
                        this.sortChoices(this.contactFilters);
                    }
                    // Written back so that the reset flags are also on disk.
                    FileUtil.saveList(dataDir, dataKey, this.messages);
                    this.visibleMessages.addAll(this.getMessages());
                    if (this.getMessageView() != null) {
                        if (this.collectVisibleMessages().size() > 0) {
                            this.getMessageView().showProgress(false);
                        }
                        this.getMessageView().updateMessages(this.getVisibleMessages(), false);
                    }
                    if (this.getSyncClient() != null) {
                        this.getSyncClient().processNext();
                    }
                }
                this.conversationStore.loadCommunities(0, true, this.getSessionToken());
                if (this.messageSender != null) {
                    if (this.getChatListener() != null) {
                        this.getChatListener().setLoading(true);
                    }
                    // Count -1 marks the first load; handleMessagesResponse uses it to start
                    // polling and load conversations.
                    this.messageSender.enqueueItem(this.buildMessagesRequest("Messages", -1, this.lastMessageId, this.dateFormat, "none"), false, true);
                    if (this.isNotifyMode() || this.isBothMode()) {
                        this.sendMemberEvents(this.getMemberEventCount(), this.loadLastEventId(context));
                    }
                }
            } else if (dataMode == StreamType.onlinearchive || dataMode == StreamType.saveddata) {
                this.archivedMessages = new ArrayList<>();
                this.visibleMessages = new ArrayList<>();
                this.initSession(context, this.cacheRoot, dataDir, this.sessionToken);
                this.messages = new ArrayList<>();
                if (this.contactsEnabled) {
                    this.sortChoices(this.contactFilters);
                }
                this.visibleMessages.addAll(this.getMessages());
                if (this.getMessageView() != null) {
                    this.getMessageView().updateMessages(this.getVisibleMessages(), false);
                }
            }
            this.initPresenceStates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Moves to the next server address and hands it to every client.
    private void switchApiUrl() {
        try {
            String[] urls = this.apiUrls;
            if (urls != null && urls.length > 0) {
                // Wraps to 0 after the last address; with three addresses the index goes 0, 1, 2,
                // 0.
                if (++this.apiUrlIndex >= urls.length) {
                    this.apiUrlIndex = 0;
                }
                this.setApiUrl(urls[this.apiUrlIndex]);
                FileUtil.baseUrl = this.getApiUrl();
                UploadQueue queue = this.syncClient;
                if (queue != null) {
                    queue.setBaseUrl(this.getApiUrl());
                }
                if (this.messageArchive != null) {
                    this.messageArchive.setBaseUrl(this.getApiUrl());
                }
                if (this.getChatListener() != null) {
                    this.getChatListener().setApiUrl(this.getApiUrl());
                }
                RequestQueue sender = this.messageSender;
                if (sender != null) {
                    sender.updateBaseUrl(this.getApiUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A message is shown only when the community, contact, direction, file, topic and search
     * filters all pass. The result is also stored on the message, and collectVisibleMessages
     * relies on that stored flag.
     */
    private synchronized boolean isMessageVisible(MenuNode message) {
        try {
            boolean conversationMatch = this.getSelectedTopic().getTitle().contentEquals("none") || this.getSelectedTopic().getTitle().contentEquals(message.getValue());
            // With a conversation selected, only Conversation messages of that conversation pass.
            // With "none", every message passes this filter.
            boolean topicMatch = this.selectedConversationId.contentEquals("none")
                    || message.getType() != null && message.getType().contentEquals("Conversation") && this.selectedConversationId.contentEquals(message.getHint());
            boolean searchMatch = this.matchesSearch(this.searchTerms, message);
            String type = this.filterType;
            // filterType is compared with the message direction, so it is either "All" or a
            // direction value such as "in" or "out".
            boolean typeMatch = type != null && (type.contentEquals("All") || this.filterType.contentEquals(message.getKey()));
            // onlyMine keeps only messages marked as having a file ("Yes").
            boolean onlyMineMatch = !this.onlyMine || message != null && message.getName() != null && message.getName().contentEquals("Yes");
            boolean contactMatch = false;
            String selectedType = this.filterState.getTypeFilter();
            // An empty selected type counts as "All". An unknown type matches nothing, so every
            // message would be hidden.
            switch (selectedType) {
                case "All":
                case "": {
                    contactMatch = true;
                    break;
                }
                case "Personal": {
                    if (message == null || message.getType() == null || !message.getType().contentEquals("Personal")) break;
                    if (message.getKey() != null && message.getKey().contentEquals("in")) {
                        if (message.getLabel() != null && message.getLabel().contentEquals(this.filterState.getSelectedGroup())) {
                            contactMatch = true;
                        }
                        break;
                    }
                    if (message.getKey() == null || !message.getKey().contentEquals("out") || message.getParentId() == null || !message.getParentId().contentEquals(this.filterState.getSelectedGroup())) break;
                    contactMatch = true;
                    break;
                }
                case "Group": {
                    if (message == null || message.getType() == null || !message.getType().contentEquals("Group") || message.getExtra() == null || !message.getExtra().contentEquals(this.filterState.getSelectedGroup())) break;
                    contactMatch = true;
                    break;
                }
                case "Everyone": {
                    if (message == null || message.getType() == null || !message.getType().contentEquals("Everyone")) break;
                    contactMatch = true;
                    break;
                }
                case "Draft": {
                    if (message == null || message.getVersion() == null || !message.getVersion().contentEquals("draft")) break;
                    contactMatch = true;
                    break;
                }
                default:
                    break;
            }
            // Any exception in the checks hides the message, because the catch returns false
            // without changing the stored flag.
            if (conversationMatch && contactMatch && typeMatch && onlyMineMatch && topicMatch && searchMatch) {
                message.setHidden(false);
                return true;
            }
            if (message != null) {
                message.setHidden(true);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only flushes the upload queue when items are waiting.
     */
    private void refreshIfHasDrafts(UploadQueue queue) {
        if (queue != null) {
            ArrayList<ApiResponse> queuedItems = queue.getItems();
            if (queuedItems != null && queuedItems.size() > 0) {
                this.getSyncClient().processNext();
            }
        }
    }

    final boolean isBothMode() {
        return this.notifyMode != null && this.notifyMode.contentEquals("both");
    }

    public void saveProfile(ListItem profile) {
        this.filterState.attachPhoto(profile, this.profilesPath);
    }

    public int getContactCount(DialogueItem community, String contactId) {
        return this.filterState.countFor(community, contactId);
    }

    public void setTimeout(int timeoutMs) {
        RequestQueue sender = this.messageSender;
        if (sender != null) {
            sender.updateTimeout(timeoutMs);
        }
    }

    public int getContactTotal(DialogueItem community) {
        return this.filterState.totalCount(community);
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    /**
     * The text is changed and the list saved on a background thread. The view is redrawn
     * afterwards.
     */
    public void updateMessageText(MenuNode message, String text) {
        try {
            new TextUpdateTask(message, text).execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadArchive(String dateKey) {
        new ArchiveFetchTask().execute(new String[]{dateKey});
    }

    /**
     * Updates the entry in both lists, as each may hold the message. An empty id changes nothing.
     */
    public void setMessageText(MenuNode message, String text) {
        try {
            String messageId = message.getId();
            if (messageId != null && messageId.length() > 0) {
                for (int m = 0; m < this.messages.size(); ++m) {
                    if (this.messages.get(m).getId().contentEquals(messageId)) {
                        this.messages.get(m).setTitle(text);
                        break;
                    }
                }
                for (int m = 0; m < this.getVisibleMessages().size(); ++m) {
                    if (this.getVisibleMessages().get(m).getId().contentEquals(messageId)) {
                        this.getVisibleMessages().get(m).setTitle(text);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearInvitations() {
        try {
            this.conversationStore.setInvitationCount(0);
            this.saveInvitationCount(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the status is blank or not one of the known ids.
     */
    public String getPresenceColor(String status, ArrayList<ShareInfo> states) {
        try {
            if (states != null && states.size() > 0 && status != null && status.length() > 0) {
                for (int m = 0; m < states.size(); ++m) {
                    if (status.toLowerCase().contentEquals(states.get(m).getId())) {
                        return states.get(m).getColor();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getUserId() {
        return this.userId;
    }

    public void setCacheRoot(String cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public String getApiUrl() {
        return this.apiUrl;
    }

    public String getSelectedConversationId() {
        return this.selectedConversationId;
    }

    @Override
    public void onRemoteSynced(String fileName, String filePath, ArrayList<FileEntry> attachments, boolean hasMarkers,
                                MenuNode message, DialogueItem community, File baseFolder, File messageFolder,
                                boolean syncMode) {
        if (this.getChatListener() != null) {
            this.getChatListener().onFilesPrepared(fileName, filePath, attachments, hasMarkers, message, community, baseFolder, messageFolder, syncMode);
        }
    }

    public String getSelectedFilter() {
        return this.selectedFilter;
    }

    public String getDateFormat() {
        return this.dateFormat;
    }

    @Override
    public synchronized void onResult(HashMap<String, Object> result, ApiResponse request, boolean removeOnly) {
        if (request != null) {
            try {
                HashMap<String, String> requestParams = request.getParams();
                if (requestParams != null) {
                    String conversation = requestParams.get("conversation");
                    if (conversation != null && conversation.contentEquals("new")) {
                        Toast toast;
                        if (result != null) {
                            if (result.size() > 0 && ((Integer) result.get("status")).intValue() == 1) {
                                String conversationId = String.valueOf(result.get("conversation"));
                                this.selectConversation(conversationId, "");
                                if (this.getMessageView() != null) {
                                    this.getMessageView().openConversation(conversationId);
                                }
                                return;
                            }
                            if (this.context == null) {
                                return;
                            }
                            toast = Toast.makeText(this.context, "Processing error", Toast.LENGTH_SHORT);
                        } else {
                            if (this.context == null) {
                                return;
                            }
                            toast = Toast.makeText(this.context, "No internet connection", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Otherwise, status 1 confirms the upload, "messages" = "sent" removes the local copy, and
        // any other reply counts as a failure. A null or empty result changes nothing.
        try {
            if (result != null && result.size() > 0) {
                if (((Integer) result.get("status")).intValue() == 1) {
                    this.handleUploadSuccess(result, request, removeOnly, this.getMessages());
                    return;
                }
                Object messagesValue = result.get("messages");
                Objects.requireNonNull(messagesValue);
                if (messagesValue.toString().contentEquals("sent")) {
                    this.handleMessageSent(request, this.getMessages(), this.collectVisibleMessages());
                    Log.v("RemoveItemFromArraylist", "Removed");
                    return;
                }
                this.handleUploadFailure(result, request, this.getMessages());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters are reset and the community selected before counts are cleared and messages filtered
     * again. Contacts and topics are then loaded for the new community.
     */
    public void selectCommunity(DialogueItem community, boolean setFilter, ArrayList<FileEntry> attachments, boolean enableSync) {
        if (community != null) {
            this.resetFilters();
            this.setSelectedCommunity(community);
            this.resetCommunityCounts(community);
            this.reapplyFilters(true, true);
            if (this.getMessageView() != null) {
                this.getMessageView().resetScroll(true);
            }
            this.filterState.fetchCommunityFiles(community, setFilter, attachments, enableSync, false, null, false, this.getSessionToken());
            this.filterTopics(community.getTitle());
            if (this.getChatView() != null) {
                this.getChatView().onCommunityChanged(community);
            }
        }
    }

    public String getPresenceStatus() {
        return this.presenceStatus;
    }

    /**
     * The new token goes to every client before paused downloads resume. Expired messages are
     * dropped, and in notify mode the data is fetched again.
     */
    public void updateSessionToken(String sessionToken) {
        try {
            this.sessionToken = sessionToken;
            this.setRequestSessionToken(sessionToken);
            UploadQueue queue = this.syncClient;
            if (queue != null) {
                queue.setSessionToken(sessionToken);
            }
            if (this.messageArchive != null) {
                this.messageArchive.setUserToken(sessionToken);
            }
            if (this.messageArchive != null && this.messageArchive.isFinished()) {
                this.messageArchive.resume();
            }
            this.removeExpiredMessages();
            this.refreshForSession(sessionToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting a conversation resets the contact filter to "All", so the two filters never narrow
     * the list together.
     */
    public void selectConversation(String conversationId, String filter) {
        if (conversationId != null) {
            try {
                this.setSelectedConversationId(conversationId);
                this.setSelectedFilter(filter);
                this.filterState.setFilters("All", "none", "All");
                this.applyFilterTopic(conversationId);
                this.reapplyFilters(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getSelectedContactName() {
        return this.filterState.getSortOrder();
    }

    public void sendToContact(String text, boolean setFilter, ArrayList<FileEntry> attachments, boolean enableSync,
                              boolean checkUpdates, MenuNode message, DialogueItem community, File baseFolder,
                              File messageFolder) {
        this.filterState.fetchFromServer(text, setFilter, attachments, enableSync, checkUpdates, message, community, baseFolder, messageFolder);
    }

    @Override
    public void onLocalLoaded(ArrayList<FileEntry> attachments, boolean deleteOriginal, boolean syncMode) {
        if (this.getChatListener() != null) {
            this.getChatListener().onFilesSelected(attachments, deleteOriginal, syncMode);
        }
    }

    public String getFilterState() {
        return this.filterState.getTypeFilter();
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * Selecting a contact resets the conversation to "none", the counterpart of
     * selectConversation.
     */
    public void selectContact(ChoiceItem choice) {
        if (choice != null) {
            try {
                this.filterState.setFilters(choice.getType(), choice.getId(), choice.getName());
                this.setSelectedConversationId("none");
                this.setSelectedFilter("All");
                this.applySelection(choice);
                this.reapplyFilters(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ChoiceItem> getTopicFilters() {
        return this.topicFilters;
    }

    public void deleteMessage(MenuNode message) {
        try {
            new MessageDeleteTask(message).execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread pool, so it does not wait behind other serial AsyncTasks.
     */
    public void deleteLocalMessage(String messageId, String communityId) {
        new LocalDeleteTask(messageId, communityId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public void loadCommunities(int page, boolean refresh) {
        this.conversationStore.loadCommunities(page, refresh, this.getSessionToken());
    }

    public ArrayList<ShareInfo> getPresenceStates() {
        return this.presenceStates;
    }

    public DownloadManager getMessageArchive() {
        return this.messageArchive;
    }

    /**
     * Dispatches on the item title: "Messages", "ArchiveMessages" or "MemberEvents". The counts
     * come back through the params that were set when the item was built.
     */
    public void handleQueueResult(QueueResult result) {
        try {
            DialogView listener = this.getChatListener();
            int currentCount = 0;
            if (listener != null) {
                this.getChatListener().setLoading(false);
            }
            if (result != null && result.getItem() != null) {
                if (result.getItem().getGroup().contentEquals("Messages")) {
                    HashMap<String, String> params = result.getItem().getExtraParams();
                    int recordCount = -1;
                    if (params != null) {
                        String count = params.get("totalMsgCountFromResult");
                        if (count != null && count.length() > 0) {
                            recordCount = Integer.parseInt(count);
                        }
                    }
                    this.handleMessagesResponse(result.getResponse(), recordCount);
                } else if (result.getItem().getGroup().contentEquals("ArchiveMessages")) {
                    this.handleArchiveResponse(result.getResponse());
                } else if (result.getItem().getGroup().contentEquals("MemberEvents")) {
                    HashMap<String, String> params = result.getItem().getExtraParams();
                    if (params != null) {
                        String countValue = params.get("newCount");
                        if (countValue != null && countValue.length() > 0) {
                            currentCount = Integer.parseInt(countValue);
                        }
                    }
                    this.handleMemberEvents(currentCount, result.getResponse());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadContacts(DialogueItem community, boolean setFilter, ArrayList<FileEntry> attachments, boolean enableSync,
                               boolean checkUpdates, MenuNode message) {
        this.filterState.fetchData(community, setFilter, attachments, enableSync, checkUpdates, message, this.getSessionToken());
    }

    /**
     * Each list is grouped under its first message. Later items become children of item 0, every
     * item is shown, and only item 0 is queued, so the server gets one request per list carrying
     * the joined ids. skipQueue shows the messages without uploading them.
     */
    public void sendMessages(boolean skipQueue, MenuNode replacedMessage, String description, String action, String messageText,
                                String author, String ge, String la, ArrayList<MenuNode> personalMessages,
                                ArrayList<MenuNode> groupMessages, MenuNode singleMessage) {
        try {
            if (replacedMessage != null) {
                // The replaced message is deleted on a background task, while the new ones are
                // added right away.
                this.deleteMessage(replacedMessage);
            }
            if (singleMessage == null) {
                if (personalMessages != null) {
                    for (int m = 0; m < personalMessages.size(); ++m) {
                        if (m > 0) {
                            if (personalMessages.get(0).getChildren() == null) {
                                personalMessages.get(0).setChildren(new ArrayList<>());
                            }
                            personalMessages.get(0).getChildren().add(personalMessages.get(m));
                        }
                    }
                    for (int m = 0; m < personalMessages.size(); ++m) {
                        MenuNode message = personalMessages.get(m);
                        this.addMessageToTop(message);
                        if (this.contactsEnabled) {
                            this.addContactFilter(message, true);
                        }
                    }
                    if (personalMessages.size() > 0 && !skipQueue) {
                        this.queueMessage(this.getSyncClient(), "newmessage", personalMessages.get(0), description, personalMessages.get(0).getEveryone(), action, messageText, author, ge, la);
                    }
                }
                if (groupMessages != null) {
                    for (int m = 0; m < groupMessages.size(); ++m) {
                        if (m > 0) {
                            if (groupMessages.get(0).getChildren() == null) {
                                groupMessages.get(0).setChildren(new ArrayList<>());
                            }
                            groupMessages.get(0).getChildren().add(groupMessages.get(m));
                        }
                    }
                    for (int m = 0; m < groupMessages.size(); ++m) {
                        MenuNode message = groupMessages.get(m);
                        this.addMessageToTop(message);
                        if (this.contactsEnabled) {
                            this.addContactFilter(message, true);
                        }
                    }
                    if (groupMessages.size() > 0 && !skipQueue) {
                        this.queueMessage(this.getSyncClient(), "newmessage", groupMessages.get(0), description, groupMessages.get(0).getEveryone(), action, messageText, author, ge, la);
                    }
                }
            } else {
                this.addMessageToTop(singleMessage);
                if (!skipQueue) {
                    this.queueMessage(this.getSyncClient(), "newmessage", singleMessage, description, singleMessage.getEveryone(), action, messageText, author, ge, la);
                }
                if (this.contactsEnabled) {
                    this.addContactFilter(singleMessage, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Marker> getConversationCounts() {
        return this.conversationCounts;
    }

    public UploadQueue getSyncClient() {
        return this.syncClient;
    }

    // Leaves the draft view once the selected community has no drafts left.
    public void checkDrafts() {
        try {
            boolean hasDrafts = false;
            for (int m = 0; m < this.getMessages().size(); ++m) {
                if (this.getMessages().get(m).getValue().contentEquals(this.getSelectedTopic().getTitle())
                        && this.getMessages().get(m).getVersion().contentEquals("draft")) {
                    hasDrafts = true;
                    break;
                }
            }
            if (this.filterState.getTypeFilter().contentEquals("Draft") && !hasDrafts) {
                this.filterState.setFilters("All", "none", "All");
            }
            if (!hasDrafts) {
                if (this.contactFilters != null) {
                    for (int m = 0; m < this.contactFilters.size(); ++m) {
                        if (this.contactFilters.get(m).getId().contentEquals("draft")) {
                            this.contactFilters.remove(m);
                            break;
                        }
                    }
                }
                this.reapplyFilters(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotalUnreadCount() {
        return this.conversationStore.getTotalMemberCount();
    }

    public ArrayList<DialogueItem> getTopicItems() {
        return this.conversationStore.getCommunities();
    }

    /**
     * The flag is set before sending; handleCheckResponse clears it.
     */
    public synchronized void checkSession() {
        this.setCheckInProgress(true);
        ApiEndpoint endpoint = ApiEndpoint.session;
        new JsonPostTask() {
            @Override
            protected void onPostExecute(String result) {
                ChatManager.this.handleCheckResponse(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{new ApiUrlBuilder(endpoint, "session", this.getSessionToken()).build(),
                        new ApiParams(endpoint).build()});
    }

    @Override
    public void onLocalUpdated(ArrayList<ListItem> uploads, ArrayList<FileEntry> attachments, boolean hasMarkers,
                                 MenuNode message, DialogueItem community, boolean syncMode) {
        if (this.getChatListener() != null) {
            this.getChatListener().onProfilesLoaded(uploads, attachments, hasMarkers, message, community, syncMode);
        }
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * The spinner is shown as soon as the download is requested.
     */
    public void resendMessage(MenuNode message) {
        try {
            if (this.getMessageArchive() != null && message.getName() != null && message.getName().contentEquals("Yes")) {
                this.getMessageArchive().downloadFile(message);
                message.setLocked(true);
                if (this.getMessageView() != null) {
                    this.getMessageView().updateMessages(this.getVisibleMessages(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCommunityUnreadCount(DialogueItem community) {
        return this.conversationStore.countMembers(community);
    }

    /**
     * The app id goes to the static upload setting, the request queue and the downloader. In
     * notify mode the data is then fetched again.
     */
    public void updateAppId(int appId) {
        try {
            UploadQueue.setAppId(appId);
            this.setRequestAppId(appId);
            if (this.messageArchive != null) {
                this.messageArchive.setNetworkMode(appId);
            }
            this.refreshNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMemberEventCount(int memberEventCount) {
        this.memberEventCount = memberEventCount;
    }

    @Override
    public void setLoading(boolean loading) {
        if (this.getChatListener() != null) {
            this.getChatListener().setLoading(false);
        }
    }

    /**
     * The uploading flag takes whatever queueDownload returns, so it stays false when nothing was
     * queued.
     */
    public void queueAttachmentDownload(MenuNode message, boolean refresh) {
        try {
            if (this.getMessageArchive() != null && message.getName() != null && message.getName().contentEquals("Yes")) {
                message.setLocked(this.getMessageArchive().queueDownload(message, refresh));
                if (refresh && this.getMessageView() != null) {
                    this.getMessageView().updateMessages(this.getVisibleMessages(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessagesReceivedCount(int count) {
        this.messagesReceivedCount = count;
    }

    @Override
    public void showCommunity(DialogueItem community) {
        this.selectCommunity(community, false, null, false);
    }

    @Override
    public void updateCommunityCount(String communityId, int count) {
        if (this.getChatView() != null) {
            this.getChatView().onCommunityCountChanged(communityId, count);
        }
    }

    public StreamType getDataMode() {
        return this.dataMode;
    }

    public void setMessagesSentCount(int count) {
        this.messagesSentCount = count;
    }

    /**
     * The list is saved only while a message view is registered.
     */
    @Override
    public void onDownloadComplete(MenuNode message) {
        if (this.getMessageView() != null) {
            FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
            this.getMessageView().onMessageChanged(message);
        }
    }

    public ArrayList<ChoiceItem> getContactFilters() {
        return this.contactFilters;
    }

    public void setMessagesAllCount(int count) {
        this.messagesAllCount = count;
    }

    @Override
    public String getSelectedType() {
        return this.filterState.getSelectedGroup();
    }

    @Override
    public void showInvitationCount(int count) {
        if (this.getChatView() != null) {
            this.getChatView().onInvitationCountChanged(count);
        }
        if (this.getMemberListener() != null) {
            this.getMemberListener().onCountChanged(count);
        }
    }

    public ArrayList<ListItem> getStatusList() {
        return this.filterState.getPersonalMembers();
    }

    public void setArchiveCount(int count) {
        this.archiveCount = count;
    }

    @Override
    public void onItemDone(ListItem profile) {
        if (this.getChatView() != null) {
            this.getChatView().onProfileUpdated(profile);
        }
    }

    public int getInvitationCount() {
        return this.conversationStore.getInvitationCount();
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    @Override
    public void openCommunity(String path, HashMap<String, String> params) {
        if (this.getChatView() != null) {
            this.getChatView().onRequest(path, params);
        }
    }

    public int getMemberEventCount() {
        return this.memberEventCount;
    }

    public void setChatListener(DialogView listener) {
        this.chatListener = listener;
    }

    @Override
    public void showError(String text) {
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(boolean success, String status) {
    }

    public void setMemberListener(ActionListener listener) {
        this.memberListener = listener;
    }

    @Override
    public void onResult(QueueResult result) {
        this.handleQueueResult(result);
    }

    public int getMessagesReceivedCount() {
        return this.messagesReceivedCount;
    }

    public void setMessageListener(ListCallbacks listener) {
        this.messageView = listener;
    }

    @Override
    public void onDownloadError(MenuNode message) {
        if (this.getMessageView() != null) {
            FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
            this.getMessageView().onMessageRead(message);
        }
    }

    public int getMessagesSentCount() {
        return this.messagesSentCount;
    }

    public void setChatView(DialogCallbacks listener) {
        this.chatView = listener;
    }

    @Override
    public DialogueItem getCurrentCommunity() {
        return this.getSelectedTopic();
    }

    public int getMessagesAllCount() {
        return this.messagesAllCount;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * The image path is the given folder plus imageName with ".png" added, and the profile is
     * queued in the retry queue. A blank image name does nothing.
     */
    @Override
    public void storeMember(File file, ListItem profile) {
        try {
            String imageName = profile.getImageName();
            if (imageName != null && imageName.length() > 0) {
                profile.setImagePath(new File(file.getAbsolutePath(), imageName + ".png").getAbsolutePath());
                if (this.draftStore != null) {
                    this.draftStore.enqueue(profile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getArchiveCount() {
        return this.archiveCount;
    }

    public void setSelectedCommunity(DialogueItem community) {
        this.conversationStore.setSelectedCommunity(community);
    }

    @Override
    public void refreshList(boolean scrollToTop) {
        if (this.getChatView() != null) {
            this.getChatView().refreshCommunities();
            if (scrollToTop) {
                this.getChatView().scrollToTop();
            }
        }
    }

    /**
     * Only in notify mode; the other modes get new data from the poll timer.
     */
    public void refreshNotifications() {
        try {
            if (this.isNotifyMode()) {
                this.requestNewMessages();
                this.sendMemberEvents(this.getMemberEventCount(), this.loadLastEventId(this.context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setPersonalMembers(ArrayList<ListItem> contacts) {
        if (this.getChatView() != null) {
            this.getChatView().onContactsLoaded(contacts);
        }
    }

    /**
     * Only in notify mode: communities, messages, member events and contacts are loaded again with
     * the new token.
     */
    public void refreshForSession(String sessionToken) {
        try {
            if (this.isNotifyMode()) {
                this.conversationStore.loadCommunities(0, false, sessionToken);
                this.requestNewMessages();
                this.sendMemberEvents(this.getMemberEventCount(), this.loadLastEventId(this.context));
                this.filterState.fetchCommunityFiles(this.getSelectedTopic(), false, null, false, false, null, true, this.getSessionToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed(MenuNode message) {
        if (this.getMessageView() != null) {
            FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
            this.getMessageView().onMessageDeleted(message);
        }
    }

    /**
     * The archive date travels in the request extras, and -1 keeps the stored message total
     * unchanged.
     */
    public void requestArchiveMessages(String date) {
        if (this.messageSender != null) {
            if (this.getChatListener() != null) {
                this.getChatListener().setLoading(true);
            }
            this.messageSender.enqueueItem(this.buildMessagesRequest("ArchiveMessages", -1, "none", this.dateFormat, date), false, false);
        }
    }

    public String getProfilePath(String profileId) {
        return this.filterState.findLatestFile(profileId, this.profilesPath);
    }

    public void setSelectedConversationId(String conversationId) {
        this.selectedConversationId = conversationId;
    }

    @Override
    public void onFileSaved(MenuNode message) {
        if (this.getMessageView() != null) {
            FileUtil.saveList(this.dataDir, this.dataKey, this.messages);
            this.getMessageView().onMessageSaved(message);
        }
    }

    public void requestCommunityArchive(String communityId) {
        this.conversationStore.startCommunityFetch(communityId, this.getSessionToken());
    }

    public ArrayList<ListItem> getTopicStates() {
        return this.filterState.getGroupMembers();
    }

    public void setSelectedFilter(String filter) {
        this.selectedFilter = filter;
    }

    @Override
    public void onMemberRemoved(String communityId, String countId) {
        int n = 0;
        try {
            for (int m = 0; m < this.getTopicItems().size(); m++) {
                if (communityId.contentEquals(this.getTopicItems().get(m).getTitle())) {
                    ArrayList<CommunityCount> counts = this.getTopicItems().get(m).getOptions();
                    if (counts != null) {
                        for (; n < counts.size(); n++) {
                            if (counts.get(n).getName().contentEquals(countId)) {
                                counts.remove(n);
                                break;
                            }
                        }
                    }
                    this.getTopicItems().get(m).setOptions(counts);
                    if (this.dataMode == StreamType.live) {
                        this.conversationStore.saveCommunities(this.getTopicItems());
                    }
                    this.updateCommunityCount(communityId, this.getCommunityUnreadCount(this.getTopicItems().get(m)));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the terms. reapplyFilters must run before the list changes.
     */
    public void setSearchText(String search) {
        this.searchText = search;
        this.searchTerms = this.splitKeywords(search);
    }

    @Override
    public void onSelectedUpdated(DialogueItem community) {
    }

    public void requestMemberEvents() {
        this.sendMemberEvents(this.getMemberEventCount(), this.loadLastEventId(this.context));
    }

    public ArrayList<MenuNode> getMessages() {
        return this.messages;
    }

    public void loadContacts(DialogueItem community, boolean setFilter, ArrayList<FileEntry> attachments, boolean enableSync,
                             boolean checkUpdates, MenuNode message, boolean manualSelect) {
        this.filterState.fetchCommunityFiles(community, setFilter, attachments, enableSync, checkUpdates, message, manualSelect, this.getSessionToken());
    }

    public void setPresenceStatus(String presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    @Override
    public void onItemFailed(ListItem profile) {
    }

    public ArrayList<MenuNode> getVisibleMessages() {
        return this.visibleMessages;
    }

    public void setCheckInProgress(boolean checkInProgress) {
        this.checkInProgress = checkInProgress;
    }

    /**
     * Sends 1 as the count, and the reply stores it as messagesAllCount. A later check with
     * another server total therefore fetches again.
     */
    public void requestNewMessages() {
        RequestQueue sender = this.messageSender;
        if (sender != null) {
            sender.enqueueItem(this.buildMessagesRequest("Messages", 1, this.lastMessageId, this.dateFormat, "none"), false, true);
        }
    }

    /**
     * onPreExecute empties the list just before the request. With conversations disabled, the task
     * never runs and the list is left as it is.
     */
    public void loadConversations(String communityId, String filter) {
        AsyncTask<String, Void, String> task = new JsonPostTask() {
            @Override
            protected void onPostExecute(String result) {
                ChatManager.this.handleConversationsResponse(result, filter);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ArrayList<ChoiceItem> list = ChatManager.this.conversations;
                if (list != null) {
                    list.clear();
                }
            }
        };
        if (this.conversationsEnabled) {
            ApiEndpoint endpoint = ApiEndpoint.conversations;
            task.execute(new String[]{new ApiUrlBuilder(endpoint, "conversations", this.getSessionToken()).build(),
                    new ApiParams(endpoint).build(communityId)});
        }
    }

    public DialogView getChatListener() {
        return this.chatListener;
    }

    /**
     * In live mode messages are removed locally and on the server. In saved mode they are removed
     * and the day file is written again. Archive mode does nothing. The community of the first
     * message is used for the whole batch.
     */
    public void syncMessages(ArrayList<MenuNode> list) {
        try {
            if (list != null && list.size() > 0) {
                StreamType mode = this.dataMode;
                if (mode == StreamType.live) {
                    String communityId = list.get(0).getValue();
                    new SyncMessagesTask(communityId, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else if (mode == StreamType.saveddata) {
                    new SavedDeleteTask(list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshView() {
        if (this.getChatView() != null) {
            this.getChatView().onRefresh();
        }
    }

    public void stopPolling() {
        try {
            Timer timer = this.pollTimer;
            if (timer != null) {
                timer.cancel();
                this.pollTimer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActionListener getMemberListener() {
        return this.memberListener;
    }

    @Override
    public void setGroupMembers(ArrayList<ListItem> groups) {
        if (this.getChatView() != null) {
            this.getChatView().onGroupsLoaded(groups);
        }
    }

    /**
     * The flag is set before sending; handleCheckResponse clears it.
     */
    public synchronized void checkMessages() {
        this.setCheckInProgress(true);
        ApiEndpoint endpoint = ApiEndpoint.checkapi;
        new JsonPostTask() {
            @Override
            protected void onPostExecute(String result) {
                ChatManager.this.handleCheckResponse(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{new ApiUrlBuilder(endpoint, "check", this.getSessionToken()).build(),
                        new ApiParams(endpoint).build()});
    }

    public ListCallbacks getMessageView() {
        return this.messageView;
    }

    /**
     * Rebuilds visibleMessages in the order of messages and can rebuild the contact choices. The
     * view is updated in finally, even after an error.
     */
    public synchronized void reapplyFilters(boolean rebuildContacts, boolean fromActivate) {
        try {
            if (rebuildContacts && this.contactsEnabled && this.contactFilters != null) {
                this.contactFilters.clear();
            }
            this.clearVisibleMessages();
            if (this.getMessages() != null) {
                for (int n = 0; n < this.getMessages().size(); ++n) {
                    MenuNode message = this.getMessages().get(n);
                    if (this.isMessageVisible(message)) {
                        this.insertMessage(-1, message);
                    }
                    if (rebuildContacts && this.contactsEnabled) {
                        this.addContactFilter(message, false);
                    }
                }
                if (this.contactsEnabled) {
                    this.sortChoices(this.contactFilters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.getMessageView() != null) {
                this.getMessageView().updateMessages(this.getVisibleMessages(), true);
                this.getMessageView().onMessageRemoved(null);
            }
        }
    }

    public TextCallbacks getStatusListener() {
        return this.statusListener;
    }

    public void setServerUris(ArrayList<String> serverUris) {
        try {
            if (this.messageArchive != null) {
                this.messageArchive.setAllowedNetworks(serverUris);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ItemListener getArchiveListener() {
        return this.archiveListener;
    }

    public DialogCallbacks getChatView() {
        return this.chatView;
    }

    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    public void setRequestAppId(int appId) {
        RequestQueue sender = this.messageSender;
        if (sender != null) {
            sender.updateMaxParallel(appId);
        }
    }

    public DialogueItem getSelectedTopic() {
        return this.conversationStore.getSelectedCommunity();
    }

    public void setRequestSessionToken(String sessionToken) {
        RequestQueue sender = this.messageSender;
        if (sender != null) {
            sender.updateToken(sessionToken);
        }
    }

    /**
     * Expects exactly two params, the folder and the draft file name; anything else loads nothing.
     */
    public class DraftLoadTask extends AsyncTask<String, Long, String> {
        @Override
        protected String doInBackground(String... params) {
            if (params != null && params.length == 2) {
                String dataDir = params[0];
                String fileName = params[1];
                ChatManager.this.loadDrafts(dataDir, fileName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(false);
            }
            if (ChatManager.this.getMessageView() != null) {
                ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
            }
        }

        @Override
        protected void onPreExecute() {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(true);
            }
        }
    }

    public class TextUpdateTask extends AsyncTask<String, Long, String> {
        private final MenuNode message;
        private final String text;

        public TextUpdateTask(MenuNode message, String text) {
            this.message = message;
            this.text = text;
        }

        @Override
        protected String doInBackground(String... params) {
            ChatManager.this.setMessageText(this.message, this.text);
            FileUtil.saveList(ChatManager.this.dataDir, ChatManager.this.dataKey, ChatManager.this.messages);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ChatManager.this.getMessageView() != null) {
                ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * The message is removed from the visible list only when it belongs to the selected community
     * or all communities are shown. The result tells onPostExecute whether to redraw.
     */
    private class LocalDeleteTask extends AsyncTask<String, Long, Boolean> {
        private final String msgId;
        private final String communityId;

        public LocalDeleteTask(String msgId, String communityId) {
            this.msgId = msgId;
            this.communityId = communityId;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Reports whether the visible list changed.
            boolean removedVisible = false;
            try {
                if (ChatManager.this.messages == null) {
                    return false;
                }
                boolean found = false;
                for (int m = 0; m < ChatManager.this.messages.size(); ++m) {
                    if (!this.msgId.contentEquals(ChatManager.this.messages.get(m).getId())) continue;
                    if (ChatManager.this.getSelectedTopic() != null && (ChatManager.this.getSelectedTopic().getTitle().contentEquals(this.communityId)
                            || ChatManager.this.getSelectedTopic().getTitle().contentEquals("none"))) {
                        ChatManager.this.getVisibleMessages().remove(ChatManager.this.messages.get(m));
                        removedVisible = true;
                    }
                    ChatManager.this.messages.remove(m);
                    found = true;
                    break;
                }
                if (found) {
                    FileUtil.saveList(ChatManager.this.dataDir, ChatManager.this.dataKey, ChatManager.this.messages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return removedVisible;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean hasView = ChatManager.this.getMessageView() != null;
            // Both sides are booleans, so & gives the same result as &&; there is just no
            // short-circuit.
            if (result & hasView) {
                ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
                ChatManager.this.getMessageView().onMessageRemoved(this.msgId);
            }
        }
    }

    public class MessageDeleteTask extends AsyncTask<String, Long, String> {
        private final MenuNode message;

        public MessageDeleteTask(MenuNode message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(String... params) {
            ChatManager.this.removeMessage(this.message);
            ChatManager.this.checkDrafts();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(false);
            }
            if (ChatManager.this.getMessageView() != null) {
                ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
            }
        }

        @Override
        protected void onPreExecute() {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(true);
            }
        }
    }

    /**
     * Deletes messages of a saved day file and writes the file again without them.
     */
    public class SavedDeleteTask extends AsyncTask<String, Long, String> {
        private final ArrayList<MenuNode> messageList;

        public SavedDeleteTask(ArrayList<MenuNode> messageList) {
            this.messageList = messageList;
        }

        @Override
        protected String doInBackground(String... params) {
            for (int m = 0; m < this.messageList.size(); ++m) {
                ChatManager.this.removeMessage(this.messageList.get(m));
            }
            if (this.messageList.size() > 0) {
                // The date key comes from the first message, so every message passed in must
                // belong to the same day file.
                String dateKey = FileUtil.parseToDateKeySafe(this.messageList.get(0).getDescription());
                // messages holds the file entries in reverse, because addLocalMessage inserted
                // each one at index 0. The copy is reversed back before it is written.
                ArrayList<MenuNode> remaining = new ArrayList<>(ChatManager.this.getMessages());
                Collections.reverse(remaining);
                FileUtil.archiveList(ChatManager.this.dataDir, dateKey, remaining);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(false);
            }
            if (ChatManager.this.getMessageView() != null) {
                ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
            }
        }

        @Override
        protected void onPreExecute() {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(true);
            }
        }
    }

    /**
     * Sorts the deleted messages by status. Live ids are joined with commas (for example "a,b")
     * for the server delete and removed from the download queue. Queued ones leave the upload
     * queue. The first draft found triggers checkDrafts once.
     */
    public class SyncMessagesTask extends AsyncTask<String, Long, String> {
        private final ArrayList<MenuNode> messageDataArrayList;
        private final String communityId;

        public SyncMessagesTask(String communityId, ArrayList<MenuNode> messages) {
            this.messageDataArrayList = messages;
            this.communityId = communityId;
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder syncId = new StringBuilder();
            ArrayList<String> queueId = new ArrayList<>();
            ArrayList<MenuNode> liveMessages = new ArrayList<>();
            boolean draftFound = false;
            for (int m = 0; m < this.messageDataArrayList.size(); ++m) {
                ChatManager.this.removeMessage(this.messageDataArrayList.get(m));
                if (this.messageDataArrayList.get(m).getVersion() != null) {
                    if (this.messageDataArrayList.get(m).getVersion().contentEquals("live")) {
                        if (syncId.toString().trim().length() != 0) {
                            syncId.append(",");
                        }
                        syncId.append(this.messageDataArrayList.get(m).getId());
                        liveMessages.add(this.messageDataArrayList.get(m));
                    } else if (this.messageDataArrayList.get(m).getVersion().contentEquals("queue")) {
                        queueId.add(this.messageDataArrayList.get(m).getId());
                    } else if (this.messageDataArrayList.get(m).getVersion().contentEquals("draft") && !draftFound) {
                        draftFound = true;
                    }
                }
            }
            if (draftFound) {
                ChatManager.this.checkDrafts();
            }
            if (queueId.size() > 0 && ChatManager.this.getSyncClient() != null) {
                ChatManager.this.getSyncClient().removeOperations(queueId);
            }
            if (liveMessages.size() > 0 && ChatManager.this.getMessageArchive() != null) {
                ChatManager.this.getMessageArchive().removeQueued(liveMessages);
            }
            // The local list is saved before the server call. The call is made from onPostExecute,
            // and only when live ids were found.
            FileUtil.saveList(ChatManager.this.dataDir, ChatManager.this.dataKey, ChatManager.this.getMessages());
            return syncId.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (ChatManager.this.getChatListener() != null) {
                    ChatManager.this.getChatListener().setLoading(false);
                }
                if (ChatManager.this.getMessageView() != null) {
                    ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
                }
                if (result != null && result.length() > 0) {
                    ChatManager.this.deleteRemoteMessages(this.communityId, result, this.messageDataArrayList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(true);
            }
        }
    }

    /**
     * params are the target file name, "path" or "uri", and the target folder, in that order. A
     * uri copy gets a unique name inside the folder.
     */
    public class AttachmentResolveTask extends AsyncTask<String, Long, String> {
        private final MenuNode message;

        public AttachmentResolveTask(MenuNode message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(String... params) {
            String source = params[1];
            if (source.contentEquals("path")) {
                String sourcePath = this.message.getEntry().getPath();
                return FileUtil.copyFileToDownloads(params[0], sourcePath, params[2]);
            }
            if (source.contentEquals("uri")) {
                String sourceUri = this.message.getEntry().getUri();
                if (sourceUri != null && sourceUri.length() > 0) {
                    String fileName = params[0];
                    String dirPath = params[2];
                    String targetPath = dirPath + "/" + FileUtil.uniqueFileName(dirPath, fileName);
                    try {
                        return FileUtil.copyUriToFile(ChatManager.this.context, Uri.parse(sourceUri), targetPath).getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String path) {
            if (path != null) {
                FileEntry fileEntry = new FileEntry();
                fileEntry.setSource(FileSourceType.filepath);
                fileEntry.setPath(path);
                this.message.setEntry(fileEntry);
                this.message.setSelected(true);
                this.message.setLocked(false);
            }
            if (ChatManager.this.getMessageView() != null) {
                ChatManager.this.getMessageView().updateMessages(ChatManager.this.getVisibleMessages(), false);
            }
            FileUtil.saveList(ChatManager.this.dataDir, ChatManager.this.dataKey, ChatManager.this.getMessages());
        }

        @Override
        protected void onProgressUpdate(Long... values) {
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * The Timer thread only posts to the main-thread handler, so the check requests and their
     * AsyncTasks are started on the main thread.
     */
    private class PollTimerTask extends TimerTask {
        private void refresh() {
            // A tick is skipped while a previous request has not been answered, so checks never
            // overlap.
            if (!ChatManager.this.checkInProgress) {
                // notify mode polls the session endpoint; check and both modes poll the check
                // endpoint. Both replies go to handleCheckResponse.
                if (ChatManager.this.isNotifyMode()) {
                    ChatManager.this.checkSession();
                } else if (ChatManager.this.isCheckMode() || ChatManager.this.isBothMode()) {
                    ChatManager.this.checkMessages();
                }
            }
        }

        @Override
        public void run() {
            ChatManager.this.uiHandler.post(() -> refresh());
        }
    }

    /**
     * A null or empty list inserts a default community instead, so the community list is never
     * empty.
     */
    public class LocalMessageAddTask extends AsyncTask<String, Long, String> {
        private final ArrayList<MenuNode> messageList;

        public LocalMessageAddTask(ArrayList<MenuNode> messageList) {
            this.messageList = messageList;
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<MenuNode> list = this.messageList;
            if (list != null && list.size() > 0) {
                for (int m = 0; m < this.messageList.size(); ++m) {
                    ChatManager.this.addLocalMessage(this.messageList.get(m));
                }
                ChatManager.this.conversationStore.sortCommunities();
            } else {
                ChatManager.this.conversationStore.insertCommunity(0, ChatManager.this.conversationStore.buildCommunity(null, true));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            ChatManager.this.finishLocalLoad();
        }

        @Override
        protected void onPreExecute() {
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(true);
            }
        }
    }

    /**
     * On completion all state is cleared before the loaded messages are added on a second task, so
     * nothing from the previous day remains.
     */
    private class ArchiveFetchTask extends AsyncTask<String, Void, ArrayList<MenuNode>> {
        @Override
        protected ArrayList<MenuNode> doInBackground(String... params) {
            try {
                if (params != null && params.length == 1) {
                    return FileUtil.loadSavedFile(params[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MenuNode> result) {
            super.onPostExecute(result);
            try {
                ChatManager.this.clearMessages();
                ChatManager.this.clearContacts();
                ChatManager.this.conversationStore.clearCommunities();
                ChatManager.this.clearConversations();
                new LocalMessageAddTask(result).execute(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ChatManager.this.getChatListener() != null) {
                    ChatManager.this.getChatListener().setLoading(false);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (ChatManager.this.getChatListener() != null) {
                ChatManager.this.getChatListener().setLoading(true);
            }
        }
    }
}
