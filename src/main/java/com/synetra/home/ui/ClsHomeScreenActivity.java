package com.synetra.home.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogManager;
import app.chat.messages.MessageListPresenter;
import app.file.UploadQueue;
import app.schedule.core.request.BitmapGreyscaler;
import app.schedule.request.EndpointQuery;
import app.schedule.request.EndpointUrl;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.about.AboutFragment;
import app.home.HomeView;
import app.home.VersionPickerFragment;
import app.locale.Language;
import app.locale.LocaleManager;
import app.login.SettingsFragment;
import app.profile.images.ImageUtils;
import app.pushnotification.PushManager;
import app.resources3.ShareSheetController;
import app.session.SessionManager;
import app.session2.UserSession;

import com.dorredex.tasksBase.tasks.base.ClsAddEditTaskActivity;
import com.pridatia.notesBase.notes.base.ClsAddEditNoteActivity;
import com.quaravel.dialoguelogiclib.lib.ChoiceItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.sliderfragment.menuListingLib.MenuListingView;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.synetra.R;
import com.synetra.account.ClsAccountActivity;
import com.synetra.community.ClsCommunityActivity;
import com.synetra.conversation.details.ClsConversationDetailsActivity;
import com.synetra.meetings.ClsMeetingStartupActivity;
import com.synetra.meetings.MeetingManager;
import com.synetra.messaging.ActivityActionHandler;
import com.synetra.messaging.CaseSessionController;
import com.synetra.messaging.ClsMemberDetailsActivity;
import com.synetra.messaging.FileViewController;
import com.synetra.messaging.NoteViewController;
import com.synetra.messaging.OnlineArchiveFragment;
import com.synetra.messaging.TaskActionHandler;
import com.synetra.messaging.TaskActionPresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home: HomeView's drawer, toolbar and content frame, a menu of the app's parts in the drawer
 * (MenuListingView) and in a grid popup (GridMenu), the user's status (UserStatusPopup) and the
 * language picker's result.
 */
public class ClsHomeScreenActivity extends AppCompatActivity implements HomeView.HomeListener,
        VersionPickerFragment.OnVersionSelectedListener, UserStatusPopup.StatusListener,
        GridMenu.MenuCallback, MenuListingView.MenuEventListener, MeetingManager.HomeScreenListener,
        OnlineArchiveFragment.OnlineArchiveListener {

    /** The parts that home opens, in menu order, and their icons. */
    static final String[] PARTS = {"Archive", "Meetings", "Communities", "Profile", "Settings", "About",
            "Tasks",
            "Cases",
            "Notes",
            "Schedule",
            "Chat",
            "Time",
            "Files"};
    static final int[] ICONS = {R.drawable.home_archive, R.drawable.home_meetings, R.drawable.home_communities,
            R.drawable.home_profile, R.drawable.home_settings, R.drawable.home_info,
            R.drawable.home_flag,
            R.drawable.home_archive,
            R.drawable.home_notes,
            R.drawable.home_schedule,
            R.drawable.home_chat,
            R.drawable.home_time,
            R.drawable.home_archive};

    /** What may be done with the messages selected in a message list, by its options' keys, in the order of home_actions. */
    static final String[] ACTIONS = {"reply", "savefile", "share", "sendfile", "forward", "delete", "usetext", "draft",
            "addcase", "addtask", "addnote", "edit", "copy"};

    HomeView homeView;
    String status = "online";
    /** What the selection in the chat feed's or the archive's message list allows, in ACTIONS order; null without one. */
    private boolean[] allowed;
    private ListPopupWindow gridPopup;
    /** The list shown in the content frame, which gets home's activity results. */
    TaskActionHandler tasks;
    CaseSessionController cases;
    NoteViewController notes;
    ActivityActionHandler schedule;
    FileViewController files;
    TaskActionPresenter time;
    private final HashMap<String, UploadQueue> queues = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeView = new HomeView(this, this);
        MeetingManager.getInstance().setHomeListener(this);
        showMenu();
    }

    @Override
    protected void onDestroy() {
        if (MeetingManager.getInstance().getHomeListener() == this) {
            MeetingManager.getInstance().setHomeListener(null);
        }
        super.onDestroy();
    }

    /** A meeting's participant spoke or changed while home was in front: the menu's badge shows it. */
    @Override
    public void onParticipantEvent(FileMessage message, boolean state, String meetingId) {
        homeView.getHiddenBadge().setVisibility(View.VISIBLE);
    }

    @Override
    public void onMeetingEnded() {
        homeView.getHiddenBadge().setVisibility(View.GONE);
    }

    /** Home itself runs no meeting; a meeting runs in the meetings' own screens. */
    @Override
    public boolean isInMeeting() {
        return false;
    }

    private void showMenu() {
        ArrayList<com.quaravel.sliderfragment.menuListingLib.MenuListingItem> items = new ArrayList<>();
        for (int i = 0; i < PARTS.length; i++) {
            com.quaravel.sliderfragment.menuListingLib.MenuListingItem item = new com.quaravel.sliderfragment.menuListingLib.MenuListingItem();
            item.setKey(PARTS[i]);
            item.setTitle(new AppUtils().getStringOrDefault(PARTS[i].toLowerCase(), PARTS[i]));
            item.setIconRes(ICONS[i]);
            item.setExpanded(true);
            items.add(item);
        }
        int text = ContextCompat.getColor(this, R.color.home_primary);
        com.quaravel.sliderfragment.menuListingLib.MenuStyle style = new com.quaravel.sliderfragment.menuListingLib.MenuStyle(text, 0, 18, text, 0, 12, 32, 40, 0xFFFFFFFF, 0, 0xFFE0E0E0, 12, 0, null, text, 0);
        RelativeLayout options = findViewById(app.theme.AppIds.optionsLayout);
        options.removeAllViews();
        options.addView(new MenuListingView(this, this, items, style, 0).createView(false, false),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /** Opens a part of the app by its menu key. */
    void open(String part) {
        switch (part) {
            case "Archive":
                OnlineArchiveFragment archive = new OnlineArchiveFragment();
                archive.setArchiveFilter(homeView.getAccountId());
                archive.setListener(this);
                show(archive, ImageUtils.onlineArchiveFragmentTag, part);
                break;
            case "Meetings":
                startActivity(new Intent(this, ClsMeetingStartupActivity.class));
                break;
            case "Communities":
                startActivity(new Intent(this, ClsCommunityActivity.class).putExtra("UserName", homeView.getUserName()));
                break;
            case "Profile":
                // HomeView.onActivityResult signs out when the account screen answers 2323 so.
                startActivityForResult(new Intent(this, ClsAccountActivity.class), 2323);
                break;
            case "Settings":
                SettingsFragment settings = new SettingsFragment();
                settings.setPageIndex(homeView.getContentFrame().getId());
                settings.setUserId(homeView.getAccountId());
                show(settings, "SettingsFragTag", part);
                break;
            case "About":
                AboutFragment about = new AboutFragment();
                about.setContainerId(homeView.getContentFrame().getId());
                show(about, "AboutFragTag", part);
                break;
            case "Tasks":
                frame(part);
                tasks = new TaskActionHandler(this, this);
                tasks.init(homeView.getContentFrame(), AppUtils.baseUrl, AppUtils.deviceToken, null, 1, homeView.getAccountId(), homeView.getAccountId(),
                        queue("tasks", (response, item, verify) -> tasks.bindItems(item, verify, response)), false);
                break;
            case "Cases":
                frame(part);
                CaseSessionController cases = new CaseSessionController(this, this);
                this.cases = cases;
                cases.startSession(homeView.getContentFrame(), AppUtils.baseUrl, AppUtils.deviceToken, null, 1, part, homeView.getAccountId(),
                        queue("cases", (response, item, verify) -> cases.sendAttachment(item, response, verify)), false, false, part);
                break;
            case "Notes":
                frame(part);
                notes = new NoteViewController(this, this);
                notes.initView(homeView.getContentFrame(), AppUtils.baseUrl, AppUtils.deviceToken, null, 1, homeView.getAccountId(), homeView.getAccountId(),
                        queue("notes", (response, item, verify) -> notes.applyFilter(item, response, verify)), false);
                break;
            case "Schedule":
                frame(part);
                schedule = new ActivityActionHandler(this, this);
                schedule.init(homeView.getContentFrame(), AppUtils.baseUrl, AppUtils.deviceToken, new ScheduleHost(), 1, homeView.getAccountId(), homeView.getAccountId(),
                        "member", homeView.getAccountId(), queue("schedule", (response, item, verify) -> schedule.forwardMessage(item, response, verify)), false, false);
                break;
            case "Chat":
                show(new ChatFragment(), ImageUtils.chatFragmentTag, part);
                break;
            case "Time":
                // The member's time sheet opens in its own screen.
                time = new TaskActionPresenter(this, this);
                time.init(homeView.getContentFrame(), AppUtils.baseUrl, AppUtils.deviceToken, null, AppUtils.pendingCount, "none", homeView.getAccountId(),
                        queue("times", (response, item, verify) -> time.setProfile(item, response, verify)), true);
                break;
            case "Files":
                // The member's own files.
                frame(part);
                files = new FileViewController(this, this);
                files.initView(homeView.getContentFrame(), AppUtils.baseUrl, AppUtils.deviceToken, null, 1, homeView.getAccountId(), "member",
                        getCacheDir().getPath(), "title description date image status", queue("files", (response, item, verify) -> {
                            try {
                                files.applyFilter(item, new JSONObject(response).optString("list"), verify);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }), false);
                break;
            default:
                break;
        }
    }

    /**
     * A list's upload queue, one a list while home runs: its adds and edits go to the backend under
     * the session, and each answer to the list that is shown.
     */
    private UploadQueue queue(String name, UploadQueue.QueueListener listener) {
        UploadQueue.setActive(1);
        if (!queues.containsKey(name)) {
            queues.put(name, new UploadQueue(this, name));
        }
        queues.get(name).init(this, listener, name, homeView.getAccountId(), AppUtils.baseUrl, AppUtils.deviceToken);
        return queues.get(name);
    }

    /** The schedule asks its host for a month's entries: home fetches them and hands them back. */
    private class ScheduleHost implements ActivityActionHandler.ActivityCallback {
        @Override
        public void onQueueChanged(boolean complete) {
        }

        @Override
        public void onDetailsUpdated(String month, String status, String page, final boolean showPicker, String ref, String type, String group) {
            new BitmapGreyscaler() {
                @Override
                protected void onPostExecute(String result) {
                    schedule.updateStatus(result, showPicker);
                }
            }.execute(new EndpointUrl(AppUtils.deviceToken, app.schedule.request.Endpoint.schedule).build(),
                    new EndpointQuery(app.schedule.request.Endpoint.schedule).buildQuery(month, ref, type, group, status));
        }

        @Override
        public void loadImage(String value, ImageView view) {
            ImageUtils.loadImage(ClsHomeScreenActivity.this, value, view, 0);
        }
    }

    /** Shows a part's fragment in home's content frame, under its title, with the menu closed. */
    private void show(androidx.fragment.app.Fragment fragment, String tag, String title) {
        frame(title);
        getSupportFragmentManager().beginTransaction().replace(homeView.getContentFrame().getId(), fragment, tag).commitNow();
    }

    /** Home's content frame, emptied for a part, under its title, with the menu closed. */
    private void frame(String title) {
        tasks = null;
        cases = null;
        notes = null;
        schedule = null;
        files = null;
        homeView.unlockDrawer();
        homeView.getDrawer().closeDrawer(GravityCompat.START, false);
        homeView.getTitleLabel().setText(title);
        findViewById(app.theme.AppIds.closeIcon).setVisibility(View.VISIBLE);
        removeFragments();
        homeView.getContentFrame().removeAllViews();
    }

    /** The part shown before goes, fragments (the chat feed, the archive...) with their work and selection. */
    private void removeFragments() {
        onSelectionCleared();
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
    }

    /** Back from a part: its fragments go and the menu opens again. */
    private void showHome() {
        removeFragments();
        homeView.getContentFrame().removeAllViews();
        homeView.getTitleLabel().setText(homeView.getUserName());
        findViewById(app.theme.AppIds.closeIcon).setVisibility(View.GONE);
        homeView.getDrawer().openDrawer(GravityCompat.START);
    }

    @Override
    public void onItemClick(View view, int position, com.quaravel.sliderfragment.menuListingLib.MenuListingItem item) {
        open(item.getKey());
    }

    @Override
    public void onItemSelected(GridMenuItem item) {
        if (gridPopup != null) {
            gridPopup.dismiss();
        }
        if (allowed == null) {
            open(item.getTitle());
            return;
        }
        for (int i = 0; i < ACTIONS.length; i++) {
            if (label(i).equals(item.getTitle())) {
                act(ACTIONS[i]);
            }
        }
    }

    /** An action's label: the app's text under its key, else home_actions'. */
    private String label(int action) {
        return new AppUtils().getStringOrDefault(ACTIONS[action], getResources().getStringArray(R.array.home_actions)[action]);
    }

    /** The message list of the chat feed or the archive that home shows, or null. */
    private MessageListPresenter messageList() {
        androidx.fragment.app.Fragment shown = getSupportFragmentManager().findFragmentById(homeView.getContentFrame().getId());
        ShareSheetController panel = shown instanceof ChatFragment ? ((ChatFragment) shown).getMessagePanel()
                : shown instanceof OnlineArchiveFragment ? ((OnlineArchiveFragment) shown).getMessagePanel() : null;
        return panel != null ? panel.getListController() : null;
    }

    /** Hands an action on the selected messages to the message list's member that does it; the selection then ends. */
    void act(String action) {
        MessageListPresenter list = messageList();
        if (list == null) {
            return;
        }
        switch (action) {
            case "reply":
                list.replyToSelected();
                break;
            case "savefile":
                list.viewOrSaveSingle();
                break;
            case "share":
                list.shareSelected();
                break;
            case "sendfile":
                list.onSingleItemSenary();
                break;
            case "forward":
                list.forwardSelected();
                break;
            case "delete":
                list.takeSelected();
                break;
            case "usetext":
                list.useSelectedText();
                break;
            case "draft":
                list.forwardSelectedFile();
                break;
            case "addcase":
                list.addCaseFromSelected();
                break;
            case "addtask":
                list.addTaskFromSelected();
                break;
            case "addnote":
                list.addNoteFromSelected();
                break;
            case "edit":
                list.onSingleItemDenary();
                break;
            default:
                list.copySelectedText();
                break;
        }
        // An add action shows its list in place of the message list.
        if (list == messageList()) {
            list.deselectAll();
        }
    }

    @Override
    public void onOverflowShown(View view) {
    }

    @Override
    public void onMoreClick(View view) {
        // While messages are selected, the grid offers what may be done with them instead of the parts.
        ArrayList<GridMenuItem> items = new ArrayList<>();
        for (int i = 0; i < (allowed != null ? ACTIONS.length : PARTS.length); i++) {
            if (allowed != null && !allowed[i]) {
                continue;
            }
            GridMenuItem item = new GridMenuItem();
            item.setTitle(allowed != null ? label(i) : PARTS[i]);
            item.setPosition(i);
            item.setIconRes(allowed != null ? R.drawable.home_edit : ICONS[i]);
            item.setSelectable(true);
            items.add(item);
        }
        MenuStyle style = new MenuStyle();
        float density = getResources().getDisplayMetrics().density;
        style.setColumnCount(3);
        style.setColumnWidth((int) (88 * density));
        style.setImageSize((int) (32 * density));
        style.setPadding((int) (8 * density));
        style.setHorizontalSpacing((int) (4 * density));
        style.setVerticalSpacing((int) (4 * density));
        style.setTextColor(R.color.home_primary);
        style.setTextSize((int) (12 * density));
        GridMenu menu = new GridMenu(this, this, items, style, null);
        menu.setMenuCallback(this);
        View grid = menu.createView();
        gridPopup = menu.createPopupWindow(this, this, view, grid, menu, 0, 0, 0);
        gridPopup.show();
    }

    /** The status icon opens the status picker on the current status. */
    @Override
    public void pingsMsgsClick(View view) {
        new UserStatusPopup(this).show(view, status);
    }

    /** Sends the chosen availability; the home shows it once the backend has it. */
    @Override
    public void onStatusSelected(final String selected) {
        new ApiTask() {
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null && new JSONObject(result).optString("status").equals("1")) {
                        status = selected;
                        homeView.getHintLabel().setVisibility(View.VISIBLE);
                        homeView.getHintLabel().setText(selected);
                    } else {
                        AppUtils.showToast(ClsHomeScreenActivity.this, "Status not changed", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, Endpoint.editavailability).build(),
                new ApiRequest(Endpoint.editavailability).buildQuery(selected));
    }

    /** The picker loaded the chosen language's texts: it becomes the app's language. */
    @Override
    public void onVersionSelected(String version) {
        for (Language language : LocaleManager.languages) {
            if (language.getName().equals(version)) {
                LocaleManager.currentLanguage = language.getCode();
                new LocaleManager(this, AppUtils.baseUrl, AppUtils.requestTimeout, AppUtils.appVersion, "versionfile", null)
                        .saveLanguage(getApplicationContext(), language.getCode());
            }
        }
        SettingsFragment settings = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SettingsFragTag");
        if (settings != null) {
            settings.updateSampleText();
        }
        showMenu();
    }

    @Override
    public void onUserLoaded(UserSession userSession, View avatarLayout) {
        ((TextView) findViewById(app.theme.AppIds.titleLabel)).setText(userSession.getName());
        // The signed-in user's pushes (community events...) queue from here on.
        PushManager.getInstance().init(MeetingManager.getInstance().getAndroidId(this), userSession.getNumber(), userSession.getName(), null);
        // The communities' upload queue posts with the user's session from here on.
        SessionManager.getInstance().init(this, "1", "queue" + userSession.getNumber(), AppUtils.baseUrl, userSession.getSession(), 1);
    }

    @Override
    public void onSettingsClick(View view) {
        open("Settings");
    }

    @Override
    public void onNavigateBack() {
        showHome();
    }

    @Override
    public void onNavBack() {
        homeView.setToggleState(false);
        showHome();
    }

    @Override
    public void onBackClick(View view) {
        homeView.getDrawer().closeDrawer(GravityCompat.START, false);
    }

    @Override
    public void onSignedOut() {
        // Signed out, the app starts over from its launcher, which leads to sign-in.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onSession(String sessionToken) {
        AppUtils.deviceToken = sessionToken;
    }

    @Override
    public void onNumberUpdate(String latestValue) {
        AppUtils.userId = latestValue;
    }

    @Override
    public void onId(String sessionId) {
        AppUtils.sessionToken = sessionId;
    }

    @Override
    public void onSearchOpen(EditText searchInput) {
        searchInput.requestFocus();
    }

    @Override
    public void onLoginFlagChanged(boolean enabled) {
    }

    /** The edit icon, shown for a selection that may be edited: the message goes into the composer to be edited. */
    @Override
    public void onEditClick(View view) {
        act("edit");
    }

    /** HomeView wires no icon to its info listener; the share icon calls onShareClick. */
    @Override
    public void onInfoClick(View view) {
    }

    @Override
    public void onFailure() {
        AppUtils.showToast(this, "Session failed", 0);
    }

    @Override
    public void onPermissionsMissing() {
        homeView.requestPermissions(app.login2.LoginController.permissions);
    }

    @Override
    public void onPreferencesChanged(boolean loginFlag, String latestValue, boolean soundEnabled, boolean vibrateEnabled, int groupChoice, String linkType, boolean previewsEnabled, boolean autoSaveEnabled, boolean debugAudioEnabled, boolean purgeOnLaunch) {
    }

    @Override
    public void onLoginStateChanged(boolean isOnline) {
    }

    /** Ends the selection. */
    @Override
    public void onCloseClick(View view) {
        if (messageList() != null) {
            messageList().deselectAll();
        }
    }

    @Override
    public void moreActionsClick(View view) {
        showHome();
    }

    @Override
    public void onProgressClick() {
    }

    /** The edit icon moves HomeView's action state from 0 (set for a selection that may be edited) to 2. */
    @Override
    public void onActionStateChanged(int actionState) {
        if (actionState == 2 && allowed != null) {
            onEditClick(null);
        }
    }

    @Override
    public void onAccountClick(View view) {
        open("Profile");
    }

    /** In the chat feed with a conversation open, the info icon shows its details; else About. */
    @Override
    public void onInfoIconClick(View view) {
        ChatManager chat = DialogManager.getInstance().dialog;
        if (chatFeed() == null || chat.getSelectedConversationId().contentEquals("none")) {
            open("About");
            return;
        }
        for (ChoiceItem topic : chat.getTopicFilters()) {
            if (topic.getId().contentEquals(chat.getSelectedConversationId())) {
                startActivity(new Intent(this, ClsConversationDetailsActivity.class).putExtra("name", topic.getName())
                        .putExtra("conversationId", topic.getId()).putExtra("communityId", topic.getCommunity()));
            }
        }
    }

    /** The share icon, shown for a file message that may be shared: Android's share sheet with the file. */
    @Override
    public void onShareClick(View view) {
        act("share");
    }

    /** The chat feed while home shows it, else null. */
    private ChatFragment chatFeed() {
        ChatFragment chat = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ImageUtils.chatFragmentTag);
        return chat != null && chat.isVisible() ? chat : null;
    }

    /** The chat feed's search: its messages narrow to the words typed in home's search field. */
    @Override
    public void onSearchTextChange(String raw) {
        if (chatFeed() != null) {
            DialogManager.getInstance().dialog.setSearchText(raw);
            DialogManager.getInstance().dialog.reapplyFilters(false, false);
        }
    }

    @Override
    public void onSearchClick() {
        onSearchTextChange(homeView.getSearchInput().getText().toString().trim().toLowerCase());
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onStorageCleaned(UserSession userSession) {
    }

    @Override
    public void onDrawerClosed() {
    }

    @Override
    public void onSearchTextChanged(String text) {
    }

    @Override
    public void onItemCheckedChanged(View view, boolean isChecked, int position, com.quaravel.sliderfragment.menuListingLib.MenuListingItem item) {
    }

    @Override
    public void onItemLongClick(View view, int position, com.quaravel.sliderfragment.menuListingLib.MenuListingItem item) {
    }

    @Override
    public void onItemMenuClick(View view, int position, com.quaravel.sliderfragment.menuListingLib.MenuListingItem item) {
    }

    @Override
    public void onAddClick() {
    }

    @Override
    public void onRefresh2() {
    }

    @Override
    public void onBusyChanged(boolean busy) {
    }

    @Override
    public void onHideSearchBar() {
        homeView.showSearch();
    }

    /**
     * A message's avatar pressed, in the chat feed or the archive: the member's details, as the
     * conversation's details open them; the author of a message received, the person of one sent.
     */
    @Override
    public void onArchiveItemOpened(MenuNode item) {
        boolean sent = item.getKey().contentEquals("out");
        startActivity(new Intent(this, ClsMemberDetailsActivity.class)
                .putExtra("com.synetra.messaging.EXTRA_SESSION", AppUtils.deviceToken)
                .putExtra("com.synetra.messaging.EXTRA_BASEURL", AppUtils.baseUrl)
                .putExtra("com.synetra.messaging.EXTRA_MEMBER_ID", sent ? item.getParentId() : item.getLabel())
                .putExtra("com.synetra.messaging.EXTRA_MEMBER_NAME", sent ? item.getSummary() : item.getCode()));
    }

    /** A community picked on the archive's share sheet opens in the chat feed. */
    @Override
    public void onOpenCommunity(String itemId, boolean readOnly, ArrayList<FileEntry> files, boolean isForward) {
        open("Chat");
        if (chatFeed() != null) {
            chatFeed().openCommunity(itemId, readOnly, files, isForward, false, null);
        }
    }

    /**
     * A message's file, downloaded on a tap or found on the device, opens as the message list opens
     * files: pictures and videos full screen, other files in an app for them.
     */
    @Override
    public void onRetryMessage(MenuNode item) {
        MessageListPresenter list = messageList();
        if (list != null && item.getEntry() != null) {
            if (item.getUrl().matches("Image|Animage|Video")) {
                list.onMediaOpen(item.getUrl(), item.getEntry());
            } else {
                list.onTextOpen(item.getEntry());
            }
        }
    }

    /**
     * A message's text becomes a new case (the selection's add-case) through the cases' own handler,
     * in the Cases list, which creates the presenter that the handler saves through.
     */
    void addCase(MenuNode item) {
        open("Cases");
        cases.createCase(homeView.getAccountId(), item.getTitle());
    }

    /** A message's text becomes a new task (add-task): Tasks opens, and its add screen with the text as the task's name. */
    void addTask(MenuNode item) {
        open("Tasks");
        startActivityForResult(new Intent(this, ClsAddEditTaskActivity.class).putExtra(ClsAddEditTaskActivity.EXTRA_NAME, item.getTitle())
                .putExtra(ClsAddEditTaskActivity.EXTRA_REF_ITEM_ID, "none").putExtra(ClsAddEditTaskActivity.EXTRA_ITEM__COMMUNITY_ID, homeView.getAccountId()), 513);
    }

    /** A message's text becomes a new note (add-note): Notes opens, and its editor with the text. */
    void addNote(MenuNode item) {
        open("Notes");
        startActivityForResult(new Intent(this, ClsAddEditNoteActivity.class).putExtra("com.pridatia.notesBase.notes.base.EXTRA_DES", item.getTitle())
                .putExtra("com.pridatia.notesBase.notes.base.EXTRA_REF_ITEM_ID", "none")
                .putExtra("com.pridatia.notesBase.notes.base.EXTRA_ITEM__COMMUNITY_ID", homeView.getAccountId()), 313);
    }

    @Override
    public void onRefreshingChanged(boolean refreshing) {
    }

    @Override
    public void onDataAvailabilityChanged(boolean available) {
    }

    @Override
    public void onDialogDismissed() {
    }

    /**
     * The chat feed's or the archive's message list has messages selected (a long press) and says
     * what they allow: the edit and share icons show for those, and the grid menu offers all of it
     * while the selection lasts.
     */
    @Override
    public void onApplyOptions(boolean selecting, boolean canDelete, boolean canSave, boolean canReply, boolean canForward, boolean canSendFile,
                               boolean canUseText, boolean canAddNote, boolean canAddTask, boolean canAddActivity, boolean canDraft,
                               boolean canAddFile, boolean canAddCase, boolean canEdit, boolean canShare) {
        allowed = new boolean[]{canReply, canSave, canShare, canSendFile, canForward, canDelete, canUseText, canDraft, canAddCase,
                canAddTask, canAddNote, canEdit, true};
        homeView.getEditIcon().setVisibility(canEdit ? View.VISIBLE : View.GONE);
        homeView.getShareIcon().setVisibility(canShare ? View.VISIBLE : View.GONE);
        homeView.setActionState(0);
    }

    @Override
    public void setEnabledState(boolean b) {
    }

    @Override
    public void onArchiveItemBound(MenuNode menuNode, ChatManager controller) {
    }

    @Override
    public void onSelectionCleared() {
        allowed = null;
        homeView.getEditIcon().setVisibility(View.GONE);
        homeView.getShareIcon().setVisibility(View.GONE);
    }

    /** Back leaves the app from the menu, closes the archive and the chat feed, and else goes as HomeView decides. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getFragments().isEmpty() && homeView.getContentFrame().getChildCount() == 0) {
            super.onBackPressed();
        } else if (getSupportFragmentManager().getFragments().isEmpty()) {
            showHome();
        } else if (getSupportFragmentManager().findFragmentByTag(ImageUtils.onlineArchiveFragmentTag) != null
                || getSupportFragmentManager().findFragmentByTag(ImageUtils.chatFragmentTag) != null) {
            showHome();
        } else {
            homeView.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatFeed() != null) {
            chatFeed().getMessagePanel().forwardActivityResult(this, requestCode, resultCode, data);
        }
        homeView.onActivityResult(this, requestCode, resultCode, data);
        if (tasks != null) {
            tasks.handleActivityResult(this, requestCode, resultCode, data);
        }
        if (cases != null && cases.getLiveController() != null) {
            cases.getLiveController().handleActivityResult(requestCode, resultCode, data);
        }
        if (notes != null) {
            notes.handleActivityResult(this, requestCode, resultCode, data);
        }
        if (schedule != null) {
            schedule.handleActivityResult(this, requestCode, resultCode, data);
        }
        if (files != null) {
            files.handleActivityResult(this, requestCode, resultCode, data);
        }
        if (time != null) {
            time.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        homeView.onConfigChanged(this, newConfig);
    }

    /** Home sets itself up once every permission that it asks for one at a time is granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (homeView.hasPermissions(app.login2.LoginController.permissions)) {
            homeView.setup();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            homeView.requestPermissions(app.login2.LoginController.permissions);
        }
    }
}
