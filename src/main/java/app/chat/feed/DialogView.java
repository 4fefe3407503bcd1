package app.chat.feed;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.util.ArrayList;

/**
 * View-side contract for the dialog flow: show, update or hide selection and download dialogs,
 * lists, errors and progress.
 */
public interface DialogView {

    void showSelectionDialog(
            ArrayList<ListItem> list,
            ArrayList<FileEntry> onDemand,
            boolean isTransferActive,
            MenuNode node,
            DialogueItem block,
            boolean isMain);

    /**
     * Progress is a whole-number percentage.
     */
    void setProgressPercent(int progress);

    void setLoadingVisible(boolean visible);

    void hideDialog();

    void showError(String message);

    void showItemList(ArrayList<FileEntry> list, boolean isLoading, boolean resend);

    void showDownloadDialog(String title, String message, ArrayList<FileEntry> toReceive, boolean isReceiving, MenuNode parentNode, DialogueItem parentBlock, File imagesDir, File audioDir, boolean isMain);

    void setRefreshing(boolean refreshing);
}
