/*
 * Process-wide holder for one ChatManager. init builds it from the given parameters, and the other
 * methods forward to it, each doing nothing or returning 0 until init has run. resetInstance swaps
 * in a fresh holder whose dialog is null again.
 */
package app.chat.feed;

import android.content.Context;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.StreamType;

import java.util.ArrayList;

public class DialogManager {
    private static DialogManager ourInstance = new DialogManager();
    /**
     * Public and null until init, so callers reading it directly must check for null.
     */
    public ChatManager dialog;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return ourInstance;
    }

    public static void resetInstance() {
        ourInstance = new DialogManager();
    }

    public void init(Context ctx, String itemId, String catId, String dateParam, int pageParam, DialogueItem block, String title, String prompt, String layout, String controlName, int defaultVal, boolean enableSearch, boolean enableSubmit, boolean enableValidate, boolean autoSubmit, String keys, StreamType streamType, ArrayList<String> persisted, String dateParam2) {
        dialog = new ChatManager(ctx, itemId, catId, dateParam, pageParam, block, title, prompt, layout, controlName, defaultVal, enableSearch, enableSubmit, enableValidate, autoSubmit, keys, streamType, persisted, dateParam2);
    }

    public void setListener(ActionListener listener) {
        if (dialog != null) {
            dialog.setMemberListener(listener);
        }
    }

    public void cancel() {
        if (dialog != null)
            dialog.clearInvitations();
    }

    /**
     * Returns the chat manager's invitation count, or 0 before init.
     */
    public int getState() {
        if (dialog != null) {
            return dialog.getInvitationCount();
        }
        return 0;
    }
}
