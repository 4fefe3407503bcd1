package app.chat.feed;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callbacks from the chat manager to the screen that shows communities, topics and contacts. Most
 * push updates; isVisible and isTopicOpen instead return the screen's current state.
 */
public interface DialogCallbacks {

    void onContactsLoaded(ArrayList<ListItem> items);

    void onInvitationCountChanged(int count);

    /**
     * Counts are keyed by the id string, so each update targets one community, contact or topic.
     */
    void onCommunityCountChanged(String id, int count);

    void updateContactCount(String id, int count);

    void onItemsLoaded(String feedId, String listId, ArrayList<MenuNode> items);

    void onAutoRefreshMessage(int count, MenuNode item);

    void selectTopic(String topicId, String topicName);

    void refreshCommunities();

    void refreshTopics();

    void onGroupsLoaded(ArrayList<ListItem> groups);

    void onCommunityChanged(DialogueItem community);

    void onProfileUpdated(ListItem profile);

    void onRequest(String path, HashMap<String, String> params);

    void updateTopicCount(String topicId, int count);

    void showNotification(String communityId, String messageId, String text, String senders, String type);

    boolean isVisible();

    boolean isTopicOpen();

    void onRefresh();

    void scrollToTop();
}
