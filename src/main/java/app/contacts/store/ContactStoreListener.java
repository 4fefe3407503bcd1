/*
 * Callbacks ContactStore drives. The two list setters and refreshView push state to the view, and
 * setLoading toggles progress. storeMember receives a member's photo folder, and the three
 * on...Loaded/Updated/Synced methods receive each SyncTask's outcome. getCurrentCommunity decides
 * whether an add or remove touches the store's in-memory lists.
 */
package app.contacts.store;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public interface ContactStoreListener {

    void onMemberRemoved(String id, String name);

    DialogueItem getCurrentCommunity();

    void setGroupMembers(ArrayList<ListItem> items);

    void refreshView();

    void showError(String message);

    void setPersonalMembers(ArrayList<ListItem> items);

    void setLoading(boolean show);

    void openCommunity(String title, HashMap<String, String> currentData);

    void storeMember(File path, ListItem item);

    void onRemoteSynced(String serverResponse, String currentGroupId, ArrayList<FileEntry> rootMembers, boolean keepLocalText, MenuNode callNode, DialogueItem community, File cacheFile, File outFile, boolean notifyUser);

    void onLocalUpdated(ArrayList<ListItem> cachedData, ArrayList<FileEntry> rootMembers, boolean keepLocalText, MenuNode callNode, DialogueItem community, boolean notifyUser);

    void onLocalLoaded(ArrayList<FileEntry> rootMembers, boolean keepLocalText, boolean notifyUser);

}
