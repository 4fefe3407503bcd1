package app.chat.feed;

import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.util.ArrayList;

/**
 * The message list's view: the visible messages, changes to one message, counters given as old
 * and new value, and the progress indicator.
 */
public interface ListCallbacks {

    void updateMessages(ArrayList<MenuNode> items, boolean searchMode);

    void onMessageChanged(MenuNode item);

    void onMessageRead(MenuNode item);

    void onMessageDeleted(MenuNode item);

    void onNewMessage(MenuNode item, int position);

    void onMessageSaved(MenuNode item);

    void showProgress(boolean show);

    void resetScroll(boolean toTop);

    void onInvitationsChanged(int previousCount, int newCount);

    void onReceivedChanged(int previousCount, int newCount);

    void onMessageRemoved(String messageId);

    void openConversation(String conversationId);
}
