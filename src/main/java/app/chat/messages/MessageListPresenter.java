/*
 * Shows a chat's MenuNode messages in a RecyclerView fed by a ChatManager, and turns taps, long
 * presses and swipes into selection changes and Listener callbacks. createView builds the list,
 * adapter, layout manager and touch handlers, so refreshList, setItems and applyTheme have no
 * adapter to act on until it has run. A long press starts a selection, and later taps add nodes to
 * or remove them from selectedItems, with selectedCount counting them. After each change
 * updateActions works out which actions the host may offer, from the selected nodes, the mode and
 * the query string of allowed action names. The public action methods hand the single selected
 * node to the Listener, and file entries are opened, saved or downloaded through FileUtil, the
 * full-display activity and the shared AudioPlayer.
 */
package app.chat.messages;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.bubble.model.BubbleConfig;
import app.chat.feed.ChatManager;
import app.resources3.ColorIds;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.MiscIds;
import app.resources3.ViewIds;
import com.quaravel.dialoguelogiclib.lib.RecyclerItemTouchListener;

import com.quaravel.dialoguelib.MessageModule.fileViewing.ClsMsgFullDisplayActivity;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.ScreenSizeHelper;
import com.quaravel.dialoguelogiclib.lib.StreamType;
import com.quaravel.dialoguelogiclib.lib.SwipeActionDraw;
import com.quaravel.dialoguelogiclib.messageModule.fileViewing.audio.AudioPlayer;

import java.io.File;
import java.util.ArrayList;

public class MessageListPresenter implements MessageListAdapter.MessageActionListener {
    private final Context context;
    private final Activity activity;
    private final Listener listener;
    /**
     * Stays null until createView runs; every method here that touches it checks for null first.
     */
    public MessageListAdapter adapter;
    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;
    private View rootView;

    /**
     * The same list object the adapter draws. RecyclerView positions index straight into it, so it
     * must match what the adapter holds; setItems replaces both references together.
     */
    private ArrayList<MenuNode> items;
    /**
     * Null until the first long press creates it; toggleSelection relies on the long-press handler
     * having created it before the first mark.
     */
    private ArrayList<MenuNode> selectedItems;
    private final ChatManager dataSource;
    /**
     * Raised when a node is marked and lowered when one is unmarked or consumed; the tap,
     * long-press and swipe handlers read zero as "no selection in progress".
     */
    private int selectedCount = 0;

    private final BubbleConfig theme;
    /**
     * Read again in computeButtonWidth, so a width computed after rotation uses the new screen
     * width.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Comma-free list of permitted action names tested only with contains(), e.g. "reply",
     * "forward", "delete"; while it is null, long presses start no selection and updateActions
     * does nothing.
     */
    private String query;

    /**
     * Starts as live; saveddata relaxes the forward and delete rules, suppresses item clicks, and
     * stops viewOrSaveItem from falling back to onItemClick.
     */
    private StreamType mode = StreamType.live;

    /**
     * Takes the item list from dataSource once here; later changes must come through setItems. No
     * views exist yet, so createView must follow before anything is shown.
     */
    public MessageListPresenter(Activity activity,Context context, Listener listener, ChatManager dataSource, BubbleConfig theme) {
        this.context = context;
        this.activity = activity;
        this.dataSource = dataSource;
        this.items = dataSource.getVisibleMessages();
        this.listener = listener;
        this.theme = theme;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }


    /**
     * Works in two stages: a scan of every selected node that sets flags, each of which can only
     * turn true, then rules that join those flags with selectedCount, mode, the chosen topic and
     * the query's action names. Example: one node with key "in" and a version other than "queue",
     * query "reply,delete", live mode and a topic whose title is not "none": found and foundR
     * become true, and canDelete stays false because found is true.
     */
    private void updateActions(String query) {
        try {
            if(selectedItems!=null && query!=null) {
                boolean found = false,
                        foundcase = false,
                        foundqueue = false,
                        foundfirst = false,
                        foundinject = false,
                        foundA = false;
                boolean foundG = false;
                boolean peopleR = false;
                for (int i = 0; i < selectedItems.size(); i++) {
                    MenuNode item = selectedItems.get(i);
                    if (item != null) {
                        // A "queue" version anywhere in the selection turns off every action
                        // inside the later if(!foundqueue) block.
                        if (item.getVersion().contentEquals("queue") && !foundqueue) {
                            foundqueue = true;
                        }
                        // A "draft" version bars forward, note, addcase, activity, task and
                        // addfile, and is required for canDraft.
                        if (item.getVersion().contentEquals("draft") && !foundinject) {
                            foundinject = true;
                        }
                        if (item.getKey().contentEquals("in") && !found) {
                            found = true;
                        }

                        // Every branch below sets foundcase, so a node named "Yes" always sets it.
                        // The nesting only decides foundfirst, which needs saveddata mode, a node
                        // for which isSelected() returns true, and an entry with a non-empty name
                        // (filepath) or a non-empty getMimeType() value (fileUri).
                        if (item.getName().contentEquals("Yes") && !foundcase) {
                            if(mode==StreamType.saveddata){
                                if(item.isSelected()){
                                    if(item.getEntry()!=null){
                                        if(item.getEntry().getSource()== FileSourceType.filepath){
                                            if(item.getEntry().getName()!=null && item.getEntry().getName().length()>0 && !foundfirst) {
                                                foundcase = true;
                                                foundfirst = true;
                                            }else{
                                                foundcase = true;
                                            }
                                        }else if(item.getEntry().getSource()== FileSourceType.fileUri){
                                            if(item.getEntry().getMimeType()!=null && item.getEntry().getMimeType().length()>0 && !foundfirst){
                                                foundcase = true;
                                                foundfirst = true;
                                            }else{
                                                foundcase = true;
                                            }
                                        }else{
                                            foundcase = true;
                                        }
                                    }else{
                                        foundcase = true;
                                    }
                                }else{
                                    foundcase = true;
                                }
                            }else{
                                foundcase = true;
                            }
                        }

                        // An "Everyone" type blocks forwarding, but only outside saveddata mode.
                        if (item.getType().contentEquals("Everyone") && !foundA) {
                            foundA = true;
                        }
                        // getRecipientName returns "" when no topic title matches, so a value with
                        // no matching topic never sets peopleR.
                        if (item.getValue() != null) {
                            if (getRecipientName(item.getValue()).contentEquals("people") && !peopleR) {
                                peopleR = true;
                            }
                        }
                        if (item.getValue() != null) {
                            if (isGroupRecipient(item.getValue()) && !foundG) {
                                foundG = true;
                            }
                        }
                    }
                }

                // Stays false when no topic is selected; otherwise true for any topic title other
                // than "none".
                boolean foundcheckedcase = false;
                if(dataSource!=null && dataSource.getSelectedTopic()!=null){
                    foundcheckedcase = !dataSource.getSelectedTopic().getTitle().contentEquals("none");
                }

                boolean foundS = false;
                boolean foundR = false;
                boolean foundFile = false;
                boolean foundForward = false;
                boolean foundNote = false;
                boolean foundTask = false;
                boolean foundReminder = false;
                boolean foundAppoint = false;
                boolean foundDownload = false;
                boolean foundShare = false;

                // Everything in this block needs a selection with no "queue" node; delete,
                // usetext, draft and edit are decided outside it.
                if(!foundqueue) {
                    if (found && selectedCount == 1 && query.contains("reply")) {
                        foundR = true;
                    }
                    if (foundcase && selectedCount == 1 && query.contains("savefile")) {
                        // Outside saveddata mode any "Yes" node allows savefile; in saveddata mode
                        // the entry must also have passed the foundfirst checks above.
                        if(mode!=StreamType.saveddata || foundfirst) {
                            foundS = true;
                        }
                    }
                    if (foundcase && selectedCount == 1 && query.contains("share")) {
                        if(mode!=StreamType.saveddata || foundfirst) {
                            foundShare = true;
                        }
                    }
                    if (foundcase && selectedCount == 1 && foundcheckedcase && peopleR && foundG && query.contains("sendfile")) {
                        foundFile = true;
                    }
                    // In saveddata mode the topic, "Everyone" and group conditions are waived, but
                    // a single selection, peopleR, a non-draft node and "forward" in the query are
                    // still needed.
                    if (selectedCount == 1 && (foundcheckedcase || StreamType.saveddata == mode) && (!foundA  || StreamType.saveddata == mode) && peopleR && (foundG  || StreamType.saveddata == mode) && query.contains("forward") && !foundinject) {
                        foundForward = true;
                    }
                    if (selectedCount == 1 && foundcheckedcase && !foundinject && query.contains("addnote")) {
                        foundNote = true;
                    }
                    if (selectedCount == 1 && foundcheckedcase && !foundinject && query.contains("addcase")) {
                        foundDownload = true;
                    }
                    if (selectedCount == 1 && !foundinject && query.contains("addactivity")) {
                        foundAppoint = true;
                    }
                    if (selectedCount == 1 && !foundinject && query.contains("addtask")) {
                        foundTask = true;
                    }
                    if (foundcase && selectedCount == 1 && !foundinject && query.contains("addfile")) {
                        foundReminder = true;
                    }
                }

                boolean canDelete = false;
                // && binds tighter than ||, so delete is allowed either when no node has key "in"
                // and a topic is checked, or whenever mode is saveddata; both need "delete" in the
                // query. selectedCount is not consulted, so a multi-node selection can qualify.
                canDelete=!found && foundcheckedcase && query.contains("delete")||query.contains("delete") && mode==StreamType.saveddata;

                boolean canUseText = selectedCount == 1 && foundcheckedcase && foundG && peopleR && query.contains("usetext");
                boolean canDraft = selectedCount == 1 && foundcheckedcase && foundinject && query.contains("draft") && !found;
                // Edit is offered for exactly one selected node, whatever the query holds.
                boolean canEdit = selectedCount == 1;

                // The flags go in by position in the order written here, and the first argument is
                // always true.
                if (listener != null) {
                    listener.onActionsChanged(true,
                            canDelete,
                            foundS,
                            foundR,
                            foundForward,
                            foundFile,
                            canUseText,
                            foundNote,
                            foundTask,
                            foundAppoint,
                            canDraft,
                            foundReminder,
                            foundDownload,
                            canEdit,
                            foundShare
                    );
                }
            }
        } catch (Exception ex) {
            // Any exception thrown during the scan is logged, and in that case the host receives
            // no flags for this change.
            ex.printStackTrace();
        }
    }

    /**
     * Uses the node's visible flag as the selection mark. Positions at or past items.size() are
     * ignored. Marking the first node calls updateSelectionState(true, true), which turns on
     * selection mode and redraws every row. Marking a second node only sets the mode again without
     * a full redraw. In every case the changed row is rebound through notifyItemChanged, with the
     * node as payload.
     */
    private void toggleSelection(int position) {
        try {
            if (items != null) {
                if (position < items.size()) {
                    if (items.get(position).isVisible()) {
                        items.get(position).setVisible(false);
                        selectedItems.remove(items.get(position));
                        selectedCount--;
                        // Unmarking the last node leaves selection mode and redraws all rows so
                        // every mark disappears.
                        if (selectedCount == 0) {
                            updateSelectionState(false, true);
                        }
                    } else {
                        items.get(position).setVisible(true);
                        selectedItems.add(items.get(position));
                        selectedCount++;
                        updateSelectionState(true, selectedCount == 1);
                    }

                    if (adapter != null) {
                        adapter.notifyItemChanged(position, items.get(position));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * selecting switches the adapter's selection mode; updateUI decides whether all rows are
     * rebound as well.
     */
    private void updateSelectionState(boolean selecting, boolean updateUI) {
        try {
            if (adapter != null) adapter.setSelectionMode(selecting);
            if (updateUI) {
                refreshList(false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing before createView. The width comes from a resource string parsed as a
     * percentage, with a 10dp margin that computeButtonWidth multiplies by density. If the string
     * is not an integer, NumberFormatException is caught and the renderer is left as it was.
     */
    private void applyTheme(BubbleConfig theme) {
        try {
            if (adapter != null)
                adapter.configureRenderer(computeButtonWidth(Integer.parseInt(context.getResources().getString(MiscIds.bubble_width_percent)), FileUtil.dpToPx(context, 10)), FileUtil.dpToPx(context, 10),context.getResources().getColor(ColorIds.message_in_background), context.getResources().getColor(ColorIds.message_out_background), context.getResources().getColor(ColorIds.message_in_text), context.getResources().getColor(ColorIds.message_out_text), theme.getMargin(), theme.getColor(), theme.isFlipped(), theme.getShape(), theme.getPreviousShape(), theme.getOffsetX(), theme.getOffsetY(), theme.getTail(), theme.getTailOffsetX(), theme.getTailOffsetY(), theme.getArrangement(), theme.getCornerCount(), theme.getCorner(), theme.getCornerRadius(), theme.getOutline(), theme.getCornerStyle());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks every topic whose title equals the recipient, and returns true as soon as one of them
     * has an audio URL containing "person", "group" or "everyone". Returns false for a null
     * recipient or a missing or empty topic list.
     */
    private boolean isGroupRecipient(String recipient) {
        if (recipient != null && dataSource != null && dataSource.getTopicItems() != null && dataSource.getTopicItems().size() > 0) {
            for (int i = 0; i < dataSource.getTopicItems().size(); i++) {
                if (recipient.contentEquals(dataSource.getTopicItems().get(i).getTitle())) {
                    String value = dataSource.getTopicItems().get(i).getAudioUrl();
                    if (value != null && value.length() > 0) {
                        if (value.contains("person") || value.contains("group") || value.contains("everyone")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The forward rule from updateActions applied to one node, without the selectedCount test. It
     * decides whether a row may be swiped left. "queue" and "draft" versions, a query without
     * "forward", and exceptions all give false.
     */
    private boolean canForward(MenuNode node, String query) {
        try {
            if (node != null && query != null) {
                if (query.contains("forward")) {
                    if (!node.getVersion().contentEquals("queue") && !node.getVersion().contentEquals("draft")) {
                        boolean foundA = false;
                        boolean peopleR = false;
                        boolean foundG = false;
                        boolean foundPR = false;
                        boolean foundcheckedcase = false;
                        if (node.getType().contentEquals("Everyone"))
                            foundA = true;
                        if (node.getValue() != null && getRecipientName(node.getValue()).contentEquals("people"))
                            peopleR = true;
                        if (node.getValue() != null && isGroupRecipient(node.getValue()))
                            foundG = true;
                        if(dataSource!=null && dataSource.getSelectedTopic()!=null){
                            foundcheckedcase = !dataSource.getSelectedTopic().getTitle().contentEquals("none");
                        }
                        if((foundcheckedcase || StreamType.saveddata==mode) && (!foundA  || StreamType.saveddata==mode) && peopleR && (foundG||StreamType.saveddata==mode)){
                            foundPR = true;
                        }
                        return foundPR;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The reply rule applied to one node: the query allows "reply", the version is not "queue" and
     * the key is "in". It decides whether a row may be swiped right.
     */
    private boolean canReply(MenuNode node, String query) {
        try {
            if (node != null && query != null) {
                if (query.contains("reply")) {
                    return !node.getVersion().contentEquals("queue") && node.getKey().contentEquals("in");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Hands a node whose file can be opened on the device to the host.
     */
    private void notifyOpen(MenuNode item) {
        if (listener != null) {
            listener.onOpenFile(item);
        }
    }

    /**
     * Hands a node whose file could not be opened to the host's download handler.
     */
    private void notifyAction(MenuNode item) {
        if (listener != null) {
            listener.onDownloadFile(item);
        }
    }

    /**
     * Pauses the shared player before starting the full-display activity, so audio from the list
     * does not keep playing behind the viewer. isStreamUrl is always false from here.
     */
    private void openFileViewer(Activity activity, String type, FileEntry entry) {
        try {
            resetFileViewer();
            Intent intent = new Intent(activity, ClsMsgFullDisplayActivity.class);
            intent.putExtra("strFileType", type);
            intent.putExtra("clsSelFilesData", entry);
            intent.putExtra("isStreamUrl", false);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetFileViewer() {
        AudioPlayer.getInstance().pausePlayback();
    }

    /**
     * The label "Message text" is the clip description; the Spanned is stored as plain-text
     * ClipData.
     */
    private void copyToClipboard(Spanned message) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Message text", message);
            clipboard.setPrimaryClip(clip);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the extra of the first topic whose title equals user, or "" when none matches or the
     * list is null or empty. Callers compare the result with "people".
     */
    private String getRecipientName(String user) {
        if (user != null && dataSource != null && dataSource.getTopicItems() != null && dataSource.getTopicItems().size() > 0) {
            for (int i = 0; i < dataSource.getTopicItems().size(); i++) {
                if (user.contentEquals(dataSource.getTopicItems().get(i).getTitle())) {
                    return dataSource.getTopicItems().get(i).getExtra();
                }
            }
        }
        return "";
    }

    /**
     * Swaps the list in both presenter and adapter without touching the selection; this method
     * sends no notify of its own, so call refreshList to redraw.
     */
    public void setItems(ArrayList<MenuNode> datalist) {
        try {
            this.items = datalist;

            if (adapter != null) {
                adapter.setItems(datalist);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs backwards so that remove(j) never shifts an entry the loop has yet to visit. onCleared
     * fires and selection mode ends even when nothing was selected.
     */
    public void deselectAll() {
        try {
            if (selectedItems != null && selectedItems.size() > 0) {
                for (int j = selectedItems.size() - 1; j >= 0; j--) {
                    selectedItems.get(j).setVisible(false);
                    selectedItems.remove(j);
                    selectedCount--;
                }
            }

            if (listener != null) {
                listener.onCleared();
            }
            updateSelectionState(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every screen-size branch, and the exception path, give one column, so the grid lays out as a
     * single list.
     */
    private int columnCount() {
        int columns = 1;
        try {
            ScreenSizeHelper helper = new ScreenSizeHelper();

            isPortrait();

            if (helper.isSmallScreen(context)) {
                columns = 1;
            } else if (helper.isNormalScreen(context)) {
                columns = 1;
            } else if (helper.isLargeScreen(context)) {
                columns = 1;
            } else if (helper.isXLargeScreen(context)) {
                columns = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columns;
    }

    /**
     * Width in pixels covering the given percentage of the screen width, after a margin on each side.
     *
     * @param spanCount percentage of the usable width
     * @param margin    margin on either side, multiplied by the display density
     * @return the width in pixels
     */
    private int computeButtonWidth(int spanCount, int margin) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // Example: widthPixels 1080, density 2, margin 20, spanCount 75: usable = 1080 − 2×20×2 =
        // 1000.
        float usable = displayMetrics.widthPixels - (2 * margin * displayMetrics.density);
        // usable is a float, so the division keeps the fraction; 75 × 1000 / 100 = 750.0 rounds to
        // 750.
        return Math.round((spanCount * usable) / 100);
    }

    /**
     * Acts only when exactly one node is selected: unmarks it, lowers the counter and passes it to
     * onAddNote. With a larger selection the list is emptied and no callback is made.
     */
    public void addNoteFromSelected() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onAddNote(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-node handling as addNoteFromSelected, routed to onAddTask.
     */
    public void addTaskFromSelected() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onAddTask(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-node handling, routed to onTertiaryAction.
     */
    public void onSingleItemTertiary() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onTertiaryAction(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-node handling, routed to onAddCase.
     */
    public void addCaseFromSelected() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onAddCase(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-node handling, routed to onUseText.
     */
    public void useSelectedText() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onUseText(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One node copies its title alone. Several nodes are joined in list order as code, ", ",
     * description, a newline and title, with a blank line between blocks. Example: "a,
     * d1\nt1\n\nb, d2\nt2". The whole string is then parsed as HTML before it is copied. An empty
     * selection still copies the empty string.
     */
    public void copySelectedText() {
        try {
            if (selectedItems != null) {
                String value = "";
                if (selectedItems.size() == 1) {
                    value = selectedItems.get(0).getTitle();

                    selectedItems.get(0).setVisible(false);
                    selectedCount--;
                } else {
                    for (int h = 0; h < selectedItems.size(); h++) {
                        value = value.concat(selectedItems.get(h).getCode()).concat(",").concat(" ").concat(selectedItems.get(h).getDescription()).concat("\n").concat(selectedItems.get(h).getTitle());
                        if (h != selectedItems.size() - 1) {
                            value = value.concat("\n\n");
                        }
                        selectedItems.get(h).setVisible(false);
                        selectedCount--;
                    }
                }
                selectedItems.clear();
                copyToClipboard(FileUtil.htmlToSpanned(value));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The nodes are copied into a new list so that clearing selectedItems after the callback does
     * not empty what the host received. For each node with a nonzero level, dismissViewerFor stops
     * the shared player if it is playing that node's id.
     */
    public void takeSelected() {
        try {
            ArrayList<MenuNode> list = new ArrayList<>();
            if (selectedItems != null) {
                for (int h = 0; h < selectedItems.size(); h++) {
                    list.add(selectedItems.get(h));
                    selectedItems.get(h).setVisible(false);
                    selectedCount--;
                    if(selectedItems.get(h).getLevel()!=0){
                        dismissViewerFor(selectedItems.get(h).getId());
                    }
                }
                if (listener != null) {
                    listener.onItemsList(list);
                }
                selectedItems.clear();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the action methods above, the node stays in selectedItems and selectedCount is
     * unchanged; only its mark is cleared before onSenaryAction.
     */
    public void onSingleItemSenary() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    MenuNode item = selectedItems.get(0);

                    if (listener != null) {
                        listener.onSenaryAction(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the current mode so the host knows which stream the node came from.
     */
    public void forwardSelected() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onForward(selectedItems.get(0),mode);
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same single-node handling, routed to onReply.
     */
    public void replyToSelected() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onReply(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs viewOrSaveItem on the single selected node using the current mode.
     */
    public void viewOrSaveSingle() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    viewOrSaveItem(selectedItems.get(0),mode);
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If isSelected() returns true and the entry is either an existing local file or a URI value
     * that FileUtil.canOpenUri accepts, the file is saved through onDocumentOpen, using the node's
     * icon as the type. Otherwise, outside saveddata mode, the node is marked checked and sent
     * through onItemClick. Example: a filepath entry whose file has been deleted falls through to
     * onItemClick.
     */
    public void viewOrSaveItem(MenuNode item,StreamType encode){
        try {
            if(item.isSelected()){
                FileEntry entry = item.getEntry();
                if(entry!=null){
                    if(entry.getSource()== FileSourceType.filepath){
                        if(entry.getName()!=null && entry.getName().length()>0){
                            File file = new File(entry.getName());
                            if(file.exists()){
                                onDocumentOpen(item.getIcon(),entry);
                                return;
                            }
                        }
                    }else if(entry.getSource()== FileSourceType.fileUri){
                        if(entry.getMimeType()!=null && entry.getMimeType().length()>0){
                            if(FileUtil.canOpenUri(context,entry.getMimeType())){
                                onDocumentOpen(item.getIcon(),entry);
                                return;
                            }
                        }
                    }
                }
            }
            if(encode!=StreamType.saveddata){
                item.setChecked(true);
                onItemClick(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Position 0 is the edge where the reversed layout starts, which is the bottom of the list.
     * Only NotFoundException is caught here.
     */
    public void scrollToTop() {
        try {
            if (recyclerView != null) recyclerView.scrollToPosition(0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-node handling, routed to onShare.
     */
    public void shareSelected() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    if (listener != null) {
                        listener.onShare(selectedItems.get(0));
                    }
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs openOrDownloadItem on the single selected node using the current mode.
     */
    public void openOrSaveSingle() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    selectedCount--;

                    openOrDownloadItem(selectedItems.get(0),mode);
                }
                selectedItems.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the same openability checks as viewOrSaveItem, but reports the result to the host
     * instead: openable files go to onOpenFile and everything else to onDownloadFile, in every
     * mode. The encode argument is not read.
     */
    public void openOrDownloadItem(MenuNode item, StreamType encode) {
        try {
            if (item.isSelected()) {
                FileEntry entry = item.getEntry();
                if (entry != null) {
                    if (entry.getSource() == FileSourceType.filepath) {
                        if (entry.getName() != null && entry.getName().length() > 0) {
                            File file = new File(entry.getName());
                            if (file.exists()) {
                                notifyOpen(item);
                                return;
                            }
                        }
                    } else if (entry.getSource() == FileSourceType.fileUri) {
                        if (entry.getMimeType() != null && entry.getMimeType().length() > 0) {
                            if (FileUtil.canOpenUri(context, entry.getMimeType())) {
                                notifyOpen(item);
                                return;
                            }
                        }
                    }
                }
            }
            notifyAction(item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like onSingleItemSenary: the node stays selected and counted, and only its mark is cleared
     * before onDenaryAction.
     */
    public void onSingleItemDenary() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    MenuNode item = selectedItems.get(0);

                    if (listener != null) {
                        listener.onDenaryAction(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also leaves selectedItems and selectedCount as they are, and passes the node to
     * onForwardFile.
     */
    public void forwardSelectedFile() {
        try {
            if (selectedItems != null) {
                if (selectedItems.size() == 1) {
                    selectedItems.get(0).setVisible(false);
                    MenuNode item = selectedItems.get(0);

                    if (listener != null) {
                        listener.onForwardFile(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any orientation other than portrait, including undefined, gives false; if reading the
     * configuration throws, the result stays true.
     */
    private boolean isPortrait() {
        boolean portrait = true;
        try {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;
            } else {
                portrait = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return portrait;
    }

    /**
     * newConfig is not read; applyTheme recomputes the row width from the current display metrics,
     * and then every row is rebound.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            applyTheme(theme);
            refreshList(false);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLinkClick(String url) {
        try {
            if (listener != null) {
                listener.onText(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaOpen(String fileType, FileEntry entry) {
        openFileViewer(activity, fileType, entry);
    }

    /**
     * Rebinds every row. With jump, it also moves to position 0 at offset 0. onEmptyChanged
     * receives true when items holds at least one node, and false when it is null or empty.
     */
    public void refreshList(boolean jump) {
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (jump) {
                if (layoutManager != null) layoutManager.scrollToPositionWithOffset(0, 0);
            }

            if (listener != null) {
                listener.onEmptyChanged(items != null && items.size() != 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDocumentOpen(String type, FileEntry entry) {
        try {
            if (entry.getSource() == FileSourceType.filepath) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    new SaveFileTask().execute(type, entry.getName(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                } else {
                    Toast.makeText(context, "Saving file...", Toast.LENGTH_SHORT).show();
                    FileUtil.saveToDownloads(context, new File(entry.getName()), false);
                    Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
                }
            } else if (entry.getSource() == FileSourceType.fileUri) {
                Toast.makeText(context, "Saving file...", Toast.LENGTH_SHORT).show();
                FileUtil.saveToDownloads(context, FileUtil.copyUriToFilesDir(context, Uri.parse(entry.getMimeType())), true);
                Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextOpen(FileEntry entry) {
        if (entry != null) {
            try {
                Intent openFile = new Intent(Intent.ACTION_VIEW);
                Uri contentUri = null;
                if (entry.getSource() == FileSourceType.filepath) {
                    String name = entry.getName();
                    if (name != null && name.length() > 0) {
                        File textFile = new File(name);
                        if (Build.VERSION.SDK_INT >= 21) {
                            String FILE_AUTHORITY = context.getApplicationContext().getPackageName() + ".gen.provider";
                            contentUri = FileProvider.getUriForFile(context, FILE_AUTHORITY, textFile);
                        } else {
                            contentUri = Uri.fromFile(textFile);
                        }
                    }
                } else if (entry.getSource() == FileSourceType.fileUri) {
                    String path = entry.getMimeType();
                    if (path != null && path.length() > 0) {
                        contentUri = Uri.parse(path);
                    }
                }

                if (contentUri != null) {
                    // The wildcard type lets any viewer that accepts application data offer
                    // itself. The read grant lets that app open the content URI; if no app
                    // matches, startActivity throws ActivityNotFoundException and it is logged.
                    openFile.setDataAndType(contentUri, "application/*");
                    openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(openFile);
                } else {
                    Toast.makeText(context, "Unable to view file", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Takes effect on the next action evaluation, swipe check or click; nothing is recomputed
     * here.
     */
    public void setMode(StreamType encode){
        mode = encode;
    }

    @Override
    public void onProfileClick(MenuNode item) {
        try {
            if (listener != null) {
                listener.onProfileClick(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read through getQuery by the long-press, tap and swipe handlers; setting it does not refresh
     * the action flags.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onItemClick(MenuNode node) {
        try {
            if(mode != StreamType.saveddata) {
                if (listener != null) {
                    listener.onItemClick(node);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty path stops the player unconditionally. Otherwise the player is stopped only
     * when its current state listener's id equals path, so other playback continues.
     */
    public void dismissViewerFor(String path){
        try{
            AudioPlayer player = AudioPlayer.getInstance();
            if(path==null || path.length()<=0){
                player.stop();
            }else{
                if(player.getStateListener()!=null){
                    String key = player.getStateListener().getId();
                    if(key.contentEquals(path)){
                        player.stop();
                    }
                }
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Order matters: the adapter must exist before applyTheme can configure it, and the layout
     * manager needs columnCount. Returns null if inflation fails before rootView is set. If a
     * later step throws, it returns the partly wired view.
     */
    public View createView(
            int senderNameColor,
            boolean showSenderNames,
            boolean timeVisible,
            boolean statusVisible){
        try {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = vi.inflate(LayoutIds.container_grid,null);
            recyclerView = rootView.findViewById(ViewIds.recycler_view);
            adapter = new MessageListAdapter(context, activity, this.items, this);
            adapter.setSettingsProvider(dataSource);

            adapter.setDisplayOptions(
                    senderNameColor,
                    showSenderNames,
                    timeVisible,
                    statusVisible
            );

            applyTheme(theme);

            layoutManager = new GridLayoutManager(context, columnCount());
            // Lays items out from the end, so position 0 sits at the bottom and scrolling to 0
            // lands there.
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);

            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // With change animations off, the notifyItemChanged calls from selection rebind a row
            // in place instead of cross-fading it.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);

            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Hidden nodes ignore taps. With no selection, a tap opens the node
                        // through onItemClicked. During a selection it toggles the mark, then
                        // either reports onCleared when the last mark is gone or recomputes the
                        // actions.
                        if (!items.get(position).isHidden()) {
                            if (selectedCount == 0) {
                                listener.onItemClicked(view, position, items.get(position));
                            } else {
                                toggleSelection(position);
                                if (selectedCount == 0) {
                                    if (listener != null) {
                                        listener.onCleared();
                                    }
                                } else {
                                    updateActions(getQuery());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // A long press starts a selection only when none is active and a query is
                        // set; it reuses or creates selectedItems before the first mark. Long
                        // presses during a selection do nothing.
                        if (!items.get(position).isHidden() && getQuery() != null) {
                            if (selectedCount == 0) {
                                if (selectedItems != null) {
                                    selectedItems.clear();
                                } else {
                                    selectedItems = new ArrayList<>();
                                }
                                toggleSelection(position);
                                updateActions(getQuery());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The listener receives true once scrolling settles to idle, and false on any
                    // scroll step with vertical movement.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (listener != null) {
                            listener.onScrollStateChanged(true);
                        }
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy != 0) {
                        if (listener != null) {
                            listener.onScrollStateChanged(false);
                        }
                    }

                    if (layoutManager != null) {
                        if (listener != null) {
                            // findFirstVisibleItemPosition returns -1 for an empty list and 0 when
                            // position 0 is visible first; both send false, and any later position
                            // sends true.
                            int pos = layoutManager.findFirstVisibleItemPosition();
                            listener.onScrolledToTop(pos > 0);
                        }
                    }
                }
            });

            // No drag directions, and both swipe directions by default; getMovementFlags narrows
            // them for each row.
            ItemTouchHelper.SimpleCallback touchListener = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                @Override
                public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder holder) {
                    // Swipes are off while a selection is active. Otherwise a row allowing both
                    // actions keeps left and right, forward alone gives left, and reply alone
                    // gives right. Example: an "in" node with query "reply" only can be swiped
                    // right only.
                    int position = holder.getAdapterPosition();
                    try{
                        if(selectedCount>0){
                            return 0;
                        }else if(position >= 0 && items!=null && items.size()>position){
                            MenuNode node = items.get(position);
                            boolean foundforward = canForward(node,getQuery());
                            boolean foundreply = canReply(node, getQuery());
                            if(foundforward && foundreply){
                                return super.getMovementFlags(view, holder);
                            }else if(foundforward){
                                return makeMovementFlags(0, ItemTouchHelper.LEFT);
                            }else if(foundreply){
                                return makeMovementFlags(0, ItemTouchHelper.RIGHT);
                            }else{
                                return 0;
                            }
                        }else{
                            return 0;
                        }
                    }catch (Exception ex){ex.printStackTrace();}
                    return 0;
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // Paints the coloured background, icon and label for the current swipe
                    // direction before the default translation moves the row.
                    new SwipeActionDraw.Builder(c,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive)
                            .setSwipeLeftBackgroundColor(ContextCompat.getColor(context,ColorIds.swipe_background)).setSwipeLeftActionIcon(DrawableIds.ic_forward)
                            .setSwipeLeftLabel("Forward").setSwipeRightBackgroundColor(ContextCompat.getColor(context, ColorIds.swipe_background)).setSwipeRightActionIcon(DrawableIds.ic_reply)
                            .setSwipeRightLabel("Reply").setSwipeLeftLabelColor(Color.WHITE).setSwipeRightLabelColor(Color.WHITE)
                            .setLabelTextSize(1, 16)
                            .setLabelPadding(1, 8, 16, 8)
                            .build()
                            .decorate();
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    try{
                        // Right is reply and left is forward with the current mode. The full
                        // refresh rebinds the swiped row so it comes back into view instead of
                        // staying off screen. An adapter position of -1 makes items.get throw, and
                        // the exception is logged.
                        if(direction == ItemTouchHelper.RIGHT){
                            if (listener != null) {
                                listener.onReply(items.get(viewHolder.getAdapterPosition()));
                            }
                            refreshList(false);
                        }else if(direction == ItemTouchHelper.LEFT){
                            if (listener != null) {
                                listener.onForward(items.get(viewHolder.getAdapterPosition()),mode);
                            }
                            refreshList(false);
                        }
                    }catch (Exception ex){ex.printStackTrace();}
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Dragging is never enabled, so rows are never reordered.
                    return false;
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchListener);
            itemTouchHelper.attachToRecyclerView(recyclerView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Both overrides only call the superclass.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Receives every outcome of this presenter; almost every call site checks for a null listener,
     * so a presenter built without one drops most events.
     */
    public interface Listener {
        void onText(String url);

        void onItemClicked(View view, int position, MenuNode item);

        void onAddNote(MenuNode node);

        void onAddTask(MenuNode node);

        void onItemsList(ArrayList<MenuNode> list);

        void onTertiaryAction(MenuNode node);

        void onAddCase(MenuNode node);

        void onItemClick(MenuNode node);

        void onCleared();

        void onUseText(MenuNode node);

        void onSenaryAction(MenuNode node);

        void onForward(MenuNode node,StreamType encode);

        void onReply(MenuNode node);

        void onShare(MenuNode node);

        void onOpenFile(MenuNode node);

        void onForwardFile(MenuNode node);

        void onDownloadFile(MenuNode node);

        void onDenaryAction(MenuNode node);

        void onScrollStateChanged(boolean scrolling);

        void onProfileClick(MenuNode node);

        void onScrolledToTop(boolean isTop);

        void onEmptyChanged(boolean isEmpty);

        /**
         * updateActions fills these by position; the first argument is always true.
         */
        void onActionsChanged(
                boolean visible,
                boolean foundanswerDelete,
                boolean foundS,
                boolean foundR,
                boolean foundForward,
                boolean foundFile,
                boolean foundPhone,
                boolean foundCase,
                boolean foundAppoint,
                boolean foundTask,
                boolean foundChange,
                boolean foundReminder,
                boolean foundQuote,
                boolean foundEdit,
                boolean foundShare);
    }

    /**
     * Its three parameters are the type, the source path and the destination directory. The copy
     * runs off the main thread, and the toasts run on it. A null result from copyFileToDownloads
     * is shown as a failure.
     */
    public class SaveFileTask extends AsyncTask<String, Long, String> {
        @Override
        protected String doInBackground(String... params) {
            String filepath = FileUtil.copyFileToDownloads(params[0], params[1], params[2]);
            return filepath;
        }

        /**
         * No progress is ever published, so this is never called.
         */
        protected void onProgressUpdate(Long... progress) {
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Error in saving file", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPreExecute() {
            Toast.makeText(context, "Saving file...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read by the touch callbacks on each event, so they use the latest setQuery value.
     */
    public String getQuery(){
        return query;
    }

    /** The archive's host stops, pauses and resumes the voice message playing in the list. */
    public void stopPlayback() {
        AudioPlayer.getInstance().stop();
    }

    /**
     * Pauses the shared singleton player, which affects any voice message in the list.
     */
    public void pausePlayback() {
        AudioPlayer.getInstance().pausePlayback();
    }

    /**
     * Only requests audio focus from the shared player; it does not start playback itself.
     */
    public void resumePlayback() {
        AudioPlayer.getInstance().requestAudioFocus();
    }
}
