package app.chat.feed;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.util.ArrayList;

/**
 * The chat feed's host screen: loading, online state, server address, session expiry, and the
 * contact and file results that the chat manager passes on.
 */
public interface DialogView {

    void onProfilesLoaded(
            ArrayList<ListItem> list,
            ArrayList<FileEntry> onDemand,
            boolean isTransferActive,
            MenuNode node,
            DialogueItem block,
            boolean isMain);

    /**
     * The request timeout in milliseconds.
     */
    void setTimeout(int timeoutMs);

    void setOnline(boolean online);

    void onSessionExpired();

    void setApiUrl(String apiUrl);

    void onFilesSelected(ArrayList<FileEntry> list, boolean isLoading, boolean resend);

    void onFilesPrepared(String title, String message, ArrayList<FileEntry> toReceive, boolean isReceiving, MenuNode parentNode, DialogueItem parentBlock, File imagesDir, File audioDir, boolean isMain);

    void setLoading(boolean loading);
}
