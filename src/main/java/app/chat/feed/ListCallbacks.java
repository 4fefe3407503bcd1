package app.chat.feed;

import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.util.ArrayList;

/**
 * List-change events for a list view; range callbacks take a start position and an item count.
 */
public interface ListCallbacks {

    void setItems(ArrayList<MenuNode> items, boolean searchMode);

    void onItemRemoved(MenuNode item);

    void onItemAdded(MenuNode item);

    void onItemUpdated(MenuNode item);

    void onItemMoved(MenuNode item, int toPosition);

    void onItemClicked(MenuNode item);

    void setMoreAvailable(boolean more);

    void setEmptyState(boolean empty);

    /**
     * positionStart is the first affected position; itemCount is how many follow from it.
     */
    void onRangeRemoved(int positionStart, int itemCount);

    void onRangeInserted(int positionStart, int itemCount);

    void onFooterChanged(String message);

    void onHeaderChanged(String message);
}
