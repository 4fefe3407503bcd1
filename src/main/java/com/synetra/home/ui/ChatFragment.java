package com.synetra.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogCallbacks;
import app.chat.feed.DialogManager;
import app.chat.feed.DialogView;
import app.contacts.store.ContactStore;
import app.login2.LoginController;
import app.notify.NotificationHelper;
import app.profile.images.ImageUtils;
import app.resources3.ShareSheetController;
import app.session2.UserSession;

import com.quaravel.dialoguelib.MessageModule.ClsImgGifPanelActivity;
import com.quaravel.dialoguelogiclib.lib.ChoiceItem;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.StreamType;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.sliderfragment.menuListingLib.MenuListingItem;
import com.quaravel.sliderfragment.menuListingLib.MenuListingView;
import com.quaravel.sliderfragment.menuListingLib.MenuStyle;
import com.synetra.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The live chat feed in home's content frame (tag ImageUtils.chatFragmentTag): the signed-in
 * member's ChatManager as the process holds it (DialogManager), its conversations with their unread
 * counts, and the share sheet's message list and composer under them. Hosts the feed as
 * OnlineArchiveFragment hosts the archive.
 */
public class ChatFragment extends Fragment implements ShareSheetController.SheetHost, DialogCallbacks, DialogView,
        MenuListingView.MenuEventListener {
    private ChatManager chat;
    private ShareSheetController messagePanel;
    private LinearLayout conversationList;
    /** Home, kept past the feed's removal: the people and groups that land once Cases opened still reach its case session. */
    private ClsHomeScreenActivity host;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        conversationList = new LinearLayout(getContext());
        root.addView(conversationList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout messages = new LinearLayout(getContext());
        root.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout composer = new LinearLayout(getContext());
        composer.setOrientation(LinearLayout.VERTICAL);
        root.addView(composer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** Home, which shows the selection's actions in its toolbar and opens what a message leads to. */
    private ClsHomeScreenActivity home() {
        return (ClsHomeScreenActivity) requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host = home();
        UserSession appCache = null;
        try {
            appCache = LoginController.sessionManager.sessionStore.loadObject(requireActivity().getApplicationContext(), "AppDataFile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String update = appCache != null ? appCache.getUpdate() : "both";
            DialogManager.getInstance().init(getActivity(), AppUtils.userId, AppUtils.userId, AppUtils.deviceToken,
                    AppUtils.requestTimeout, new DialogueItem(), AppUtils.userId, AppUtils.userDirPath, "messages",
                    AppUtils.baseUrl, 1, true, true, false, true, "d-M-y24", StreamType.live, null, update);
            chat = DialogManager.getInstance().dialog;
            chat.setChatView(this);
            chat.setChatListener(this);
            messagePanel = new ShareSheetController(getContext(), getActivity(), AppUtils.deviceToken, chat);
            messagePanel.setHost(this);
            ViewGroup root = (ViewGroup) view;
            messagePanel.attachMessageView(StreamType.live, (LinearLayout) root.getChildAt(1),
                    "reply,savefile,share,sendfile,forward,delete,usetext,draft,addcase,addtask,addnote", chat,
                    ContextCompat.getColor(requireContext(), R.color.meta_color), true, true, true, buildRoundCornerBackground());
            messagePanel.attachMessagePanel(root, (LinearLayout) root.getChildAt(2), 0);
            // A text shared to the app before the sign-in (the start keeps it) goes into the composer's
            // input the first time the feed opens; shared files go with the first community picked
            // that loads people.
            String shared = ImageUtils.getSavedMimeText(requireContext());
            if (shared.length() > 0) {
                messagePanel.getMessageModule().getMessageInput().setText(shared);
                ImageUtils.saveMimeText(requireContext(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            chat.stopPolling();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    private BubbleConfig buildRoundCornerBackground() {
        return FileUtil.buildConfig(0f, 0, true, BubbleShape.Round_Corner_Rect, BubbleShape.Round_Corner_Rect,
                0f, 0, BubbleTail.Straight, FileUtil.dpToPx(getContext(), 10f), 0, TailArrangement.Left_Right, 0,
                BubbleCorner.RightBottom, 0f, BubbleOutline.Out, CornerStyle.Sharp);
    }

    public ShareSheetController getMessagePanel() {
        return messagePanel;
    }

    /**
     * The communities, then the conversations of the selected community, each with its unread count
     * as the badge.
     */
    @Override
    public void refreshTopics() {
        try {
            ArrayList<MenuListingItem> items = new ArrayList<>();
            for (DialogueItem community : chat.getTopicItems()) {
                MenuListingItem item = new MenuListingItem();
                item.setKey(community.getTitle());
                item.setTitle(community.getSubtitle());
                int count = chat.getCommunityUnreadCount(community);
                item.setDescription(count > 0 ? String.valueOf(count) : "");
                items.add(item);
            }
            for (ChoiceItem topic : chat.getTopicFilters()) {
                MenuListingItem item = new MenuListingItem();
                item.setKey(topic.getId());
                item.setTitle(topic.getName());
                item.setDescription(topic.getCount() > 0 ? String.valueOf(topic.getCount()) : "");
                items.add(item);
            }
            int text = ContextCompat.getColor(requireContext(), R.color.home_primary);
            MenuStyle style = new MenuStyle(text, 0, 16, text, 0, 12, 0, 36, 0xFFFFFFFF, 0xFFD32F2F, 0xFFE0E0E0, 12, 0xFFFFFFFF, null, text, 0);
            conversationList.removeAllViews();
            conversationList.addView(new MenuListingView(requireActivity(), this, items, style, 0).createView(false, false),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTopicCount(String topicId, int count) {
        refreshTopics();
    }

    /** Once the communities are in, the feed starts on all of them ("none"), the first entry. */
    @Override
    public void refreshCommunities() {
        try {
            if (chat.getSelectedTopic().getTitle().isEmpty() && !chat.getTopicItems().isEmpty()) {
                chat.selectCommunity(chat.getTopicItems().get(0), false, null, false);
            }
            refreshTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommunityCountChanged(String id, int count) {
        refreshTopics();
    }

    /**
     * A community picked in the list becomes the feed's community, its people and groups loaded as
     * recipients, to whom the share sheet then sends the composer's text and the files shared to the
     * app; a conversation picked opens it.
     */
    @Override
    public void onItemClick(View view, int position, MenuListingItem item) {
        try {
            if (position < chat.getTopicItems().size()) {
                // Only a community whose people load ("All" loads none) takes the shared files;
                // otherwise they wait for the next tap.
                boolean loadsPeople = ContactStore.loadsPeople(chat.getTopicItems().get(position));
                chat.selectCommunity(chat.getTopicItems().get(position), true, loadsPeople ? ImageUtils.inputSelectedPaths : null, false);
                if (loadsPeople) {
                    ImageUtils.inputSelectedPaths = null;
                }
            } else {
                chat.selectConversation(item.getKey(), item.getTitle());
            }
            refreshTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectTopic(String topicId, String topicName) {
        refreshTopics();
    }

    /** A community picked on the share sheet becomes the feed's community. */
    @Override
    public void openCommunity(String communityKey, boolean messageAvailable, ArrayList<FileEntry> filesData, boolean isForwardMessage, boolean isReplyAvailable, MenuNode dataObj) {
        try {
            for (DialogueItem community : chat.getTopicItems()) {
                if (community.getTitle().contentEquals(communityKey)) {
                    chat.selectCommunity(community, messageAvailable, filesData, isForwardMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Messages arriving before the panel exists are dropped. */
    @Override
    public void onFilesSelected(ArrayList<FileEntry> messages, boolean reset, boolean hasMore) {
        try {
            if (messagePanel != null) {
                messagePanel.sendFileMessage(reset, messages, hasMore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProfilesLoaded(ArrayList<ListItem> list, ArrayList<FileEntry> onDemand, boolean isTransferActive, MenuNode node, DialogueItem block, boolean isMain) {
    }

    @Override
    public void showDetails(Bundle bundle) {
        try {
            Intent intent = new Intent(getActivity(), ClsImgGifPanelActivity.class);
            intent.putExtras(bundle);
            requireActivity().startActivityForResult(intent, 305);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A draft with an image or GIF goes to the image panel too, whose result home hands back (305). */
    @Override
    public void showRecipientScreen(Bundle recipientData) {
        showDetails(recipientData);
    }

    @Override
    public boolean isTopicOpen() {
        return isVisible();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            messagePanel.forwardPermissionResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The picked community's people and groups, as they land, are those a case's members and groups are named from. */
    @Override
    public void onContactsLoaded(ArrayList<ListItem> items) {
        if (host.cases != null) {
            host.cases.publishCasesWithNames(items);
        }
    }

    @Override
    public void onInvitationCountChanged(int count) {
    }

    @Override
    public void updateContactCount(String id, int count) {
    }

    @Override
    public void onItemsLoaded(String feedId, String listId, ArrayList<MenuNode> items) {
    }

    @Override
    public void onAutoRefreshMessage(int count, MenuNode item) {
    }

    @Override
    public void onGroupsLoaded(ArrayList<ListItem> groups) {
        if (host.cases != null) {
            host.cases.publishCases(groups);
        }
    }

    @Override
    public void onCommunityChanged(DialogueItem community) {
    }

    @Override
    public void onProfileUpdated(ListItem profile) {
    }

    @Override
    public void onRequest(String path, HashMap<String, String> params) {
    }

    @Override
    public void showNotification(String communityId, String messageId, String text, String senders, String type) {
        try {
            NotificationHelper.showMessageNotification(requireContext(), R.drawable.ic_notification_icon, type, text, senders,
                    communityId, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void scrollToTop() {
        try {
            messagePanel.refreshListController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTimeout(int timeoutMs) {
    }

    @Override
    public void setOnline(boolean online) {
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void setApiUrl(String apiUrl) {
    }

    @Override
    public void onFilesPrepared(String title, String message, ArrayList<FileEntry> toReceive, boolean isReceiving, MenuNode parentNode, DialogueItem parentBlock, File imagesDir, File audioDir, boolean isMain) {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void notifyItemRemoved(MenuNode item) {
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public void retryMessage(MenuNode item) {
        try {
            home().onRetryMessage(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddNote(MenuNode item) {
        try {
            home().addNote(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void onAddCase(MenuNode item) {
        try {
            home().addCase(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddTask(MenuNode item) {
        try {
            home().addTask(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemProgress(MenuNode item, int position) {
    }

    @Override
    public void clearSelection() {
        try {
            home().onSelectionCleared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabledState(boolean isEnabled) {
    }

    @Override
    public void setVisibilityState(boolean isVisible) {
    }

    @Override
    public void onItemClicked(MenuNode item) {
        try {
            home().onArchiveItemOpened(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMuted(boolean muted) {
    }

    /**
     * A conversation started, or a person or group picked on the share sheet, opens in the feed:
     * the conversation under its name, else the person's or group's thread.
     */
    @Override
    public void openConversation(String key) {
        try {
            for (ChoiceItem topic : chat.getTopicFilters()) {
                if (topic.getId().contentEquals(key)) {
                    chat.selectConversation(key, topic.getName());
                }
            }
            for (ChoiceItem contact : chat.getContactFilters()) {
                if (contact.getId().contentEquals(key)) {
                    chat.selectContact(contact);
                }
            }
            refreshTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onItemShared(MenuNode item) {
        try {
            FileEntry entry = item.getEntry();
            Uri file = entry.getSource() == FileSourceType.filepath ? FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".gen.provider", new File(entry.getName())) : Uri.parse(entry.getMimeType());
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, file)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), item.getIcon()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The message list's selection and what it allows go to home's toolbar, as the archive's do. */
    @Override
    public void applyOptions(boolean selecting, boolean canDelete, boolean canSave, boolean canReply, boolean canForward, boolean canSendFile, boolean canUseText, boolean canAddNote, boolean canAddTask, boolean canAddActivity, boolean canDraft, boolean canAddFile, boolean canAddCase, boolean canEdit, boolean canShare) {
        try {
            home().onApplyOptions(selecting, canDelete, canSave, canReply, canForward, canSendFile, canUseText, canAddNote, canAddTask,
                    canAddActivity, canDraft, canAddFile, canAddCase, canEdit, canShare);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemMoved(MenuNode item) {
    }

    @Override
    public void onForwardFile(MenuNode item, ChatManager chatManager) {
        try {
            messagePanel.queueDraft(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchTextChanged(String text) {
    }

    @Override
    public void onItemCheckedChanged(View view, boolean isChecked, int position, MenuListingItem item) {
    }

    @Override
    public void onItemLongClick(View view, int position, MenuListingItem item) {
    }

    @Override
    public void onItemMenuClick(View view, int position, MenuListingItem item) {
    }

    @Override
    public void onAddClick() {
    }

    @Override
    public void onRefresh2() {
    }
}
