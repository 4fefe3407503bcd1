/*
 * Two hooks GroupFetcher calls: setLoading(true) before its request, then fetchFromServer with the
 * response text in serverUrl. ContactStore implements both.
 */
package app.contacts.store;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.util.ArrayList;

public interface FetchCallback {

    void setLoading(boolean show);

    void fetchFromServer(String serverUrl, boolean notifyUser, ArrayList<FileEntry> rootMembers, boolean keepLocalText, boolean skipLoadText, final MenuNode callNode, DialogueItem item, File cacheFile, File outFile);
}
