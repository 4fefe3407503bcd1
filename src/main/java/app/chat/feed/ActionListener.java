/*
 * Callbacks for three events: an action chosen with seven context strings, text entry, and a count
 * change.
 */
package app.chat.feed;

public interface ActionListener {

    void onActionSelected(String action, String category, String date, String blockId, String folderId, String path, String prompt);

    void onTextEntered(String text);

    void onCountChanged(int count);
}
