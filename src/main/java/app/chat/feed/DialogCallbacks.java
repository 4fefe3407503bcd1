package app.chat.feed;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callbacks from the dialog logic to its host. Most push updates; isRunning and isPaused instead
 * return the host's current state.
 */
public interface DialogCallbacks {

    void onListUpdated(ArrayList<ListItem> items);

    void onResultCode(int invId);

    /**
     * Progress and status are keyed by the id string, so each update targets one item.
     */
    void updateProgress(String id, int equals);

    void updateStatus(String id, int status);

    void onItemsLoaded(String feedId, String listId, ArrayList<MenuNode> items);

    void onItemResult(int value, MenuNode item);

    void showMessage(String message, String messageId);

    void onCancelled();

    void onDismissed();

    void onChoicesChanged(ArrayList<ListItem> choices);

    void onBlockReceived(DialogueItem dialogueItem);

    void onItemSelected(ListItem item);

    void onExtrasReady(String data, HashMap<String, String> extras);

    void updateCount(String blockId, int count);

    void showDetails(String promptId, String orbId, String blockId, String title, String segmentId);

    boolean isRunning();

    boolean isPaused();

    void clearItems();

    void dismissDialog();
}
