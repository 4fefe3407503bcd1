/*
 * Drives a reversed, single-column RecyclerView of FileMessage items and keeps its list and
 * adapter in step as callers add, remove, replace or refresh messages. createView inflates the
 * layout, builds the MessageAdapter and GridLayoutManager, and registers the touch and scroll
 * listeners. Methods that use recyclerView, layoutManager or anchorView need createView to have
 * run first; before that they fail inside their own catch blocks. The class also receives the
 * adapter's actions and the popup grid menu's callbacks, so taps on attachments, documents, media,
 * links and avatars either open a viewer, save a file or go to the host's MessageListListener.
 * Tap-driven selection is tracked through each message's deleted flag, and the menu flags it
 * yields are pushed back to the host.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.resource.ColorIds;
import app.resource.DimenRes;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import app.resource.StringIds;
import app.bubble.model.BubbleConfig;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;

import com.quaravel.jivemsglib.MessageModule.fileViewing.ClsMsgFullDisplayActivity;
import com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer;
import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.quaravel.jivemsglib.lib.ScreenLayoutChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MessageListController implements MessageAdapter.MessageActionListener, GridMenu.MenuCallback {
    /**
     * The popup currently on screen. showPopupMenu and onOverflowShown dismiss it before replacing
     * it, so at most one is tracked at a time.
     */
    public ListPopupWindow popupWindow;
    private Activity activity;
    /**
     * Number of messages whose deleted flag toggleSelection has set. At zero, an item tap goes to
     * listener.onItemPressed instead of toggling selection.
     */
    private int selectionCount = 0;
    /**
     * Screen position of the view whose menu was opened, with Y made relative to anchorView.
     * onOverflowShown reuses it to place the overflow page at the same spot.
     */
    private float touchX, touchY;
    private DisplayMetrics displayMetrics;
    /**
     * Keyword string that updateMenuActions checks with contains, for example "reply", "forward"
     * or "delete".
     */
    private String filter;
    private boolean multiSelect = false;
    private boolean showDetails = true;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private Context context;
    /**
     * Index 0 is the front, where addMessage and insertSelected insert. Because the layout is
     * reversed, position 0 is drawn at the bottom edge.
     */
    private ArrayList<FileMessage> messages;
    private GridLayoutManager layoutManager;
    private GridMenu popupMenu;
    /**
     * Filled and emptied by toggleSelection and read by updateMenuActions, which skips its work
     * while this is null.
     */
    private ArrayList<FileMessage> selectedMessages;
    private AttachmentInfo settings;
    /**
     * Message whose popup menu was last shown. The "Save File" menu action works on it.
     */
    private FileMessage anchorMessage;
    private MessageListListener listener;
    private View rootView;
    private View anchorView;
    /**
     * Starts at construction time, so isClickAllowed rejects a menu request made within the first
     * second after construction.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000;
    /**
     * Only forwards to super. createView registers it next to a second listener that does the
     * actual scroll reporting.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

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
     * Stores the references only; no view exists until createView. The display metrics read here
     * are read again in computeMenuWidth whenever a width is computed.
     */
    public MessageListController(Activity activity, Context context, ArrayList<FileMessage> messages, MessageListListener listener,
                                AttachmentInfo settings, boolean multiSelect, boolean showDetails) {
        this.context = context;
        this.activity = activity;
        this.messages = messages;
        this.listener = listener;
        this.settings = settings;
        this.multiSelect = multiSelect;
        this.showDetails = showDetails;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Does nothing until createView has built the adapter. The log tag is only a label.
     */
    public void notifyItemInserted(int pos) {
        try {
            if (adapter != null) {
                adapter.notifyItemInserted(pos);
                Log.v("RemovedMembermxa", "notifyItemAdded");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used by refreshItemById to rebind one row. Like the insert variant, it is a no-op before
     * createView.
     */
    public void notifyItemChanged(int pos) {
        try {
            if (adapter != null) {
                adapter.notifyItemChanged(pos);
                Log.v("SelectionItem", "Notify Item " + pos);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only on messages whose type code is -1; any other message is ignored. Matching uses
     * equality of getMessageCopy values.
     */
    public void removeMessage(FileMessage message) {

        try {
            if (message != null && message.getTypeCode() == -1) {
                int pos_2 = -1;
                // Only the first message with the same copy id is removed; later duplicates stay
                // in the list.
                for (int i = 0; i< messages.size(); i++) {
                    if (messages.get(i).getMessageCopy().equals(message.getMessageCopy())) {
                        pos_2 = i;
                        break;
                    }
                }
                if (pos_2 != -1) {
                    messages.remove(pos_2);
                    // Rebind adapter and layout manager to force a full relayout
                    recyclerView.setAdapter(null);
                    recyclerView.setLayoutManager(null);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    // Scrolls to position 0 and reports to the host whether any messages remain.
                    refreshList(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are dropped by copy id before inserting at the front. With smooth set, the
     * scrollToPosition(0) call is skipped unless isAtEnd() was already true.
     */
    public void addMessage(FileMessage message, boolean smooth) {
        try {
            if (!containsMessage(message.getMessageCopy())) {
                messages.add(0, message);
                // The insert notification comes before the scroll so that position 0 already
                // exists when the RecyclerView scrolls to it.
                notifyItemInserted(0);
                if (!smooth || isAtEnd()) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swaps the field's list reference and logs the old size. No adapter notification is sent
     * here.
     */
    public void updateMessages(ArrayList<FileMessage> messages) {
        try {
            Log.v("RemovedMembermxa", "updateArrayList : size " + this.messages.size());
            this.messages = messages;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies and reverses the input so its last element becomes index 0. For example, [a, b, c]
     * becomes [c, b, a] with c at the front. The existing list object is cleared and refilled
     * rather than replaced.
     */
    public void replaceMessages(ArrayList<FileMessage> messages) {
        try {
            // Copying before clear keeps this working when the argument is this.messages itself;
            // otherwise clear would empty the source before addAll.
            ArrayList<FileMessage> reversed = new ArrayList<>(messages);
            Collections.reverse(reversed);
            this.messages.clear();
            this.messages.addAll(reversed);
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            recyclerView.scrollToPosition(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The selections list runs parallel to messages by index. Each message flagged true is
     * inserted at index 0 in turn, so the last selected one ends up at the front. For example, [a,
     * b, c] with [true, false, true] puts c, then a, ahead of the existing items.
     */
    public void insertSelected(ArrayList<FileMessage> messages, ArrayList<Boolean> selections) {
        try {
            for (int i = 0; i < messages.size(); i++) {
                FileMessage msg = messages.get(i);
                if (selections.get(i)) {
                    this.messages.add(0, msg);
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Triggers a full adapter rebind and, if asked, jumps to position 0 with zero offset. It then
     * tells the listener whether there are items, treating a null list as empty.
     */
    public void refreshList(boolean scrollTop) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (scrollTop && layoutManager != null)
                layoutManager.scrollToPositionWithOffset(0,0);
            if (listener!=null && messages!=null && messages.size()!=0){
                listener.setHasItems(true);
            }else if (listener!=null && (messages==null || messages.size()==0)) {
                listener.setHasItems(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Replaces the context and activity used afterwards for popups, toasts and intents. Views and
     * the adapter that already exist keep whatever they were built with.
     */
    public void updateHostContext(Context context,Activity activity){
        this.activity = activity;
        this.context = context;
    }
    /**
     * Returns false when there is no layout manager or on any exception. Which index is compared
     * depends on getReverseLayout(): findFirstVisibleItemPosition() against 0, or findLastVisibleItemPosition()
     * against the last index of messages.
     */
    public boolean isAtEnd() {
        boolean isEnd = false;
        try {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // createView sets reverse layout, so the first branch applies there. A first
                // visible position of 0 means the newest item at the bottom edge is on screen.
                isEnd = layoutManager.getReverseLayout() ?
                        layoutManager.findFirstVisibleItemPosition() == 0 :
                        layoutManager.findLastVisibleItemPosition() == messages.size() - 1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return isEnd;
    }
    /**
     * Called before any new popup is shown, so an older popup never stays open under a new one.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans linearly by copy id and rebinds only the first match. Nothing happens when the id is
     * not found.
     */
    public void refreshItemById(String id) {
        try {
            int pos = -1;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMessageCopy().equals(id)) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                notifyItemChanged(pos);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the message is flagged encrypted and its FileItem points to an existing file path or an
     * openable uri, the file is saved through onFileClick. In every other case the flag is cleared
     * and the host is asked to retry. For example, an encrypted message whose file was deleted
     * from disk gets its flag cleared and onMessageRetry called.
     */
    public void resolveAttachment(FileMessage msg) {
        try {
            boolean failed =true;
            if(msg.isEncrypted()){
                FileItem fileItem = msg.getFile();
                if(fileItem != null){
                    // A path must be non-empty and exist on disk. For a uri, the check is left to
                    // FileUtils.canOpenUri.
                    if (fileItem.getType() == FileSourceType.filepath && fileItem.getPath() != null && fileItem.getPath().length() > 0 && new File(fileItem.getPath()).exists()) {
                        failed = false;
                        this.onFileClick(msg.getNote(), fileItem);
                    }else if (fileItem.getType() == FileSourceType.fileUri && fileItem.getUri() != null && fileItem.getUri().length() > 0 && FileUtils.canOpenUri(context, fileItem.getUri())) {
                        failed = false;
                        this.onFileClick(msg.getNote(), fileItem);
                    }
                }

            }
            // failed also stays true when the message is not flagged encrypted or has no FileItem,
            // which sends those messages to retry as well.
            if (failed) {
                msg.setEncrypted(false);
                onRetryClick(msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole list view and returns rootView. If a step throws, rootView keeps whatever
     * it held before, which is null on a first call.
     */
    public View createView(int textColor, boolean isRightAligned, boolean showNick, boolean showStatus, boolean showRole, boolean showImage, boolean is24HourFormat, String timeColor) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.messageList, null);
            recyclerView = rootView.findViewById(ResourceIds.messageRecycler);
            anchorView = rootView.findViewById(ResourceIds.popupAnchor);

            adapter = new MessageAdapter(context, messages, settings, this, multiSelect, showDetails);
            adapter.setDisplayOptions(textColor, isRightAligned, showNick, showStatus, showRole, showImage, is24HourFormat, timeColor);

            if (settings != null) {
                // Bubble styling runs only when settings were supplied.
                applyStyle(settings.getType());
            }

            // The span count comes from ensureStoragePermission, which returns 1, so the grid has
            // one column.
            layoutManager = new GridLayoutManager(context, ensureStoragePermission());
            // Reverse layout puts adapter position 0 at the bottom, so messages inserted at index
            // 0 show up at the bottom edge.
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);

            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Turning off change animations stops the cross-fade that notifyItemChanged would
            // otherwise play when a row is rebound, for example on a selection toggle.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
            // Taps on starred messages are ignored. With no selection active, a tap goes to the
            // host. Otherwise the tap toggles that row; if the count drops to zero the host is
            // told selection is empty, else the menu flags are recomputed.
            recyclerView.addOnItemTouchListener(new LongPressTouchListener(context, recyclerView, new LongPressTouchListener.ItemEventListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    try {
                        if(!messages.get(pos).isStarred()){
                            if (selectionCount == 0) {
                                listener.onItemPressed(view, pos, messages.get(pos));
                            } else {
                                toggleSelection(pos);
                                if (selectionCount == 0) {
                                    if (listener != null) {
                                        listener.onSelectionEmpty();
                                    }
                                } else {
                                    updateMenuActions(getFilter());
                                }
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Long presses are ignored here.
                @Override
                public void onItemLongClick(View view, int position) {

                }

            }));
            // Any vertical movement marks the list as not idle. The scrolled-from-top flag is true
            // once the first visible position is above 0, which in this reversed layout means item
            // 0 at the bottom has scrolled out of view.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy != 0 && listener != null) {
                        listener.setScrollIdle(false);
                    }
                    if (layoutManager != null && listener != null) {
                        if (layoutManager.findFirstVisibleItemPosition() > 0) {
                            listener.setScrolledFromTop(true);
                        } else {
                            listener.setScrolledFromTop(false);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE, so this marks the list idle once
                    // scrolling settles.
                    if (newState == 0 && listener != null) {
                        listener.setScrollIdle(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
    /**
     * Stops the shared AudioPlayer when media is null or empty, or when the player's current
     * progress listener holds this same message. Playback of any other message continues.
     */
    public void stopIfPlaying(String media){
        try {
            AudioPlayer player = AudioPlayer.getInstance();
            if(media==null || media.length()<=0 || (player.getProgressListener()!=null && player.getProgressListener().getMessage().contentEquals(media))) {
                player.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public String getFilter() {
        return filter;
    }
    /**
     * Linear scan that skips messages with a null copy id. It returns false when id is null, when
     * nothing matches, or when the scan throws.
     */
    public boolean containsMessage(String id){
        boolean valid = false;
        try {
            for (FileMessage msg:messages){
                if(msg.getMessageCopy()!=null && msg.getMessageCopy().equals(id)){
                    valid = true;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return valid;
    }
    /**
     * Pauses rather than stops the shared player. openFullDisplay calls it so audio does not keep
     * playing under the viewer.
     */
    private void stopMedia(){
        try {
            AudioPlayer player = AudioPlayer.getInstance();
            player.pause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Pushes resource colors and every BubbleConfig field to the adapter, with the bubble width
     * taken as a percentage of the screen. Only Resources.NotFoundException is caught here; a
     * non-numeric percentage string or a null style throws on to the caller. Both createView and
     * onConfigChanged wrap this call in their own try blocks.
     */
    private void applyStyle(BubbleConfig style) {
        try {
            if (adapter != null) {
                adapter.applyBubbleStyle(
                        computeMenuWidth(Integer.parseInt(context.getResources().getString(StringIds.bubbleWidthPercent)), FileUtils.dpToPx(context, 20.0F)),
                        FileUtils.dpToPx(context, 20.0F),
                        context.getResources().getColor(ColorIds.bubbleOutgoingColor),
                        context.getResources().getColor(ColorIds.bubbleIncomingColor),
                        context.getResources().getColor(ColorIds.textOutgoingColor),
                        context.getResources().getColor(ColorIds.textIncomingColor),
                        style.getMargin(),
                        style.getColor(),
                        style.isFlipped(),
                        style.getShape(),
                        style.getPreviousShape(),
                        style.getOffsetX(),
                        style.getOffsetY(),
                        style.getTail(),
                        style.getTailOffsetX(),
                        style.getTailOffsetY(),
                        style.getArrangement(),
                        style.getCornerCount(),
                        style.getCorner(),
                        style.getCornerRadius(),
                        style.getOutline(),
                        style.getCornerStyle()
                );
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null messages are ignored; otherwise this goes through resolveAttachment, which saves the
     * file or falls back to retry.
     */
    public void onAttachmentTapped(FileMessage msg) {
        try {
            if (msg != null) this.resolveAttachment(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the host when a listener is set.
     */
    @Override
    public void onRetryClick(FileMessage msg) {
        try {
            if (listener != null) listener.onMessageRetry(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Records the tapped view's screen position, makes Y relative to anchorView, builds the menu
     * and shows it. Nothing is shown when there are no items. The popup's vertical offset is the
     * sum of three dimensions.
     */
    public void showPopupMenu(View view, FileMessage msg) {
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            touchX = location[0];
            touchY = location[1];
            int[] anchorLocation = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            touchY -= anchorLocation[1];

            ArrayList<GridMenuItem> menuItems = buildMenuItems(msg);
            if (menuItems.size() > 0) {
                popupMenu = new GridMenu(activity, context, menuItems, buildPopupStyle(), null);
                popupMenu.setMenuCallback(this);
                View menuView = popupMenu.updatePageSizeAndCreateView();
                // Each dimension is truncated to int before adding, so the result can be up to two
                // pixels below the truncated sum of the raw floats.
                int offset = (int) context.getResources().getDimension(DimenRes.dimenMenuHeight)
                        + (int) context.getResources().getDimension(DimenRes.dimenMenuMargin)
                        + (int) context.getResources().getDimension(DimenRes.dimenMenuOffset);
                dismissPopup();
                popupWindow = popupMenu.createPopupWindow(context, activity, anchorView, menuView, popupMenu, touchX, touchY, offset);
                popupWindow.show();
                // anchorMessage changes only after the popup shows, so a failed show keeps the
                // previous anchor.
                anchorMessage = msg;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onOverflowShown(View overflowView) {
        try{
            dismissPopup();
            if (popupMenu != null) {
                int offset = (int) context.getResources().getDimension(DimenRes.dimenMenuHeight)
                        + (int) context.getResources().getDimension(DimenRes.dimenMenuMargin)
                        + (int) context.getResources().getDimension(DimenRes.dimenMenuOffset);
                popupWindow = popupMenu.createPopupWindow(context, activity, anchorView, overflowView, popupMenu, touchX, touchY, offset);
                popupWindow.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageMenu(View view, FileMessage msg, int action) {
        try {
            if(isClickAllowed()){
                showPopupMenu(view, msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaClick(String filename, FileItem fileItem) {
        openFullDisplay(activity, filename, fileItem);
    }

    @Override
    public void onDocumentClick(FileItem fileItem) {
        if(fileItem!=null){
            try {
                Uri uri = null;
                if(fileItem.getType() == FileSourceType.filepath){
                    String path = fileItem.getPath();
                   if(path!=null && path.length()>0){
                       File file = new File(path);
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                           // FileProvider.getUriForFile throws unless a provider with this exact
                           // authority is declared for the app. Below Lollipop a plain file Uri is
                           // used.
                           String authority = activity.getApplicationContext().getPackageName() + ".gen" + ".provider";
                           uri = FileProvider.getUriForFile(context, authority, file);
                       } else {
                           uri = Uri.fromFile(file);
                       }
                   }
                }else if(fileItem.getType() == FileSourceType.fileUri){
                    String path = fileItem.getUri();
                    if(path!=null && path.length()>0){
                        uri = Uri.parse(path);
                    }
                }
                if(uri!=null){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }else {
                    Toast.makeText(context, "Unable to view file", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
         }
    }

    /**
     * Below Android Q the copy into public Downloads runs on SaveFileTask. From Q on, the
     * MediaStore export copies on its own thread between the two toasts, and uri sources are
     * first copied into the app's files directory on a background thread.
     */
    @Override
    public void onFileClick(String filename, FileItem fileItem) {
        try {
            // A FileItem of any other source type does nothing.
            if (fileItem.getType() == FileSourceType.filepath) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    SaveFileTask saveFileTask = new SaveFileTask();
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    // SaveFileTask reads its arguments by index: file name, source path,
                    // destination directory.
                    saveFileTask.execute(filename, fileItem.getPath(), path);
                } else {
                    Toast.makeText(context, "Saving file...", Toast.LENGTH_SHORT).show();
                    FileUtils.exportToMediaStore(context, filename, new File(fileItem.getPath()), false);
                    Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
                }
            } else if (fileItem.getType() == FileSourceType.fileUri) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    SaveFileTask saveFileTask = new SaveFileTask();
                    String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    // Below Q, a uri source is resolved to a real file path first, so the same
                    // SaveFileTask can copy it.
                    String srcPath = FileUtils.getRealPathFromUri(context, Uri.parse(fileItem.getUri()));
                    saveFileTask.execute(filename, srcPath, destPath);
                } else {
                    Toast.makeText(context, "Saving file...", Toast.LENGTH_SHORT).show();
                    // AsyncTask.execute runs the Runnable on AsyncTask's serial executor, keeping
                    // the uri copy and export off the main thread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.exportToMediaStore(context, filename, FileUtils.copyUriToFilesDir(context, Uri.parse(fileItem.getUri())), true);
                        }
                    });
                    Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatarClick(FileMessage msg) {
        try {
            if (listener != null) listener.onMessageChanged(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public FileMessage getSelectedMessage() {
        return listener!=null ? listener.getSelectedMessage() : null;
    }

    @Override
    public boolean isSelectionActive() {
        return listener!=null && listener.isBusy();
    }

    @Override
    public void onItemSelected(GridMenuItem menuItem) {
        try {
            dismissPopup();
            String title = menuItem.getTitle();
            switch (title.hashCode()) {
                case 2128551487:
                    if (title.equals("Save File")) {
                        onAttachmentTapped(anchorMessage);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLinkClick(String link) {
        try {
            if (listener != null) listener.onAction(link);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the list field itself, not a copy.
     */
    public ArrayList<FileMessage> getMessages() {
        return messages;
    }

    /**
     * Allows one call per clickIntervalMs. For example, with the last stamp at 10000, a call at
     * 10600 is rejected and leaves the stamp unchanged, while a call at 11200 is allowed and moves
     * it to 11200. Rejected calls do not extend the window.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Uses the message's deleted flag as the selection marker. Selecting the first item turns on
     * selection mode with a full refresh; later selections only set the mode; clearing the last
     * one turns the mode off with a refresh. The row is then rebound with the message as payload.
     * Positions at or beyond the list size are ignored.
     */
    private void toggleSelection(int pos) {
        try {
            if (messages != null && pos < messages.size()) {
                if (messages.get(pos).isDeleted()) {
                    messages.get(pos).setDeleted(false);
                    selectedMessages.remove(messages.get(pos));
                    selectionCount--;
                    if (selectionCount == 0) {
                        setSelectionMode(false, true);
                    }
                } else {
                    messages.get(pos).setDeleted(true);
                    selectedMessages.add(messages.get(pos));
                    selectionCount++;
                    if (selectionCount == 1) {
                        setSelectionMode(true, true);
                    } else {
                        setSelectionMode(true, false);
                    }
                }
                if (adapter != null) adapter.notifyItemChanged(pos, messages.get(pos));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Queries the screen size but always uses a single column
    private int ensureStoragePermission() {
        try {
            ScreenLayoutChecker screenSizeChecker = new ScreenLayoutChecker();
            isPortrait();
            if (!screenSizeChecker.isNormalScreen(context) && !screenSizeChecker.isSmallScreen(context) && !screenSizeChecker.isLargeScreen(context)) {
                screenSizeChecker.isXLargeScreen(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Walks only the child views attached to the RecyclerView and takes each one's message from
     * the file icon's tag. Holders whose tag is not a FileMessage are skipped.
     */
    private void resetVisibleViewStates() {
        try {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof MessageAdapter.MessageHolder) {
                    MessageAdapter.MessageHolder itemHolder = (MessageAdapter.MessageHolder) holder;
                    Object tag = itemHolder.fileIcon.getTag();
                    if (tag instanceof FileMessage) {
                        FileMessage msg = (FileMessage) tag;
                        adapter.resetViewState(itemHolder, msg);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Position 0 is the bottom edge in this reversed layout. Only Resources.NotFoundException is
     * caught.
     */
    public void scrollToTop() {
        try {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Colors are passed as resource ids, while sizes are read from dimensions and truncated to
     * int. If a step throws, the style is returned with only the steps before it applied.
     */
    private MenuStyle buildPopupStyle() {
        MenuStyle style = new MenuStyle();
        try {
            style.setBackgroundColor(ColorIds.backgroundColor);
            style.setTextColor(ColorIds.textColor);
            style.setTextStyle(0);
            style.setTextSize((int) context.getResources().getDimension(DimenRes.dimenTextSize));
            style.setImageSize((int) context.getResources().getDimension(DimenRes.dimenImageSize));
            style.setColumnWidth((int) context.getResources().getDimension(DimenRes.dimenColumnWidth));
            style.setHorizontalSpacing((int) context.getResources().getDimension(DimenRes.dimenHorizontalSpacing));
            style.setVerticalSpacing((int) context.getResources().getDimension(DimenRes.dimenVerticalSpacing));
            style.setPadding((int) context.getResources().getDimension(DimenRes.dimenPadding));
            style.setColumnCount(FileUtils.getScreenType(context));
        }catch (Exception e){
            e.printStackTrace();
        }

        return style;
    }


    /**
     * Builds one "Save File" entry. titles and icons are parallel lists, and each index is used as
     * the item's position.
     */
    private ArrayList<GridMenuItem> buildMenuItems(FileMessage msg) {
        ArrayList<GridMenuItem> items = new ArrayList<>();
        try {
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Integer> icons = new ArrayList<>();
            titles.add("Save File");
            icons.add(DrawableIds.iconSaveFile);
            if (items.size() <= 0) {
                for (int i = 0; i < icons.size(); i++) {
                    GridMenuItem item = new GridMenuItem();
                    item.setTitle(titles.get(i));
                    item.setPosition(i);
                    item.setIconRes(icons.get(i));
                    item.setSelectable(false);
                    items.add(i, item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The popup is dismissed first because its stored coordinates no longer fit the new layout.
     * Style is applied again because the bubble width depends on screen width, and the list is
     * refreshed without scrolling. If settings is null, the exception is caught after the dismiss
     * and the refresh is skipped.
     */
    public void onConfigChanged(Configuration config) {
        try {
            dismissPopup();
            if (multiSelect) {
                if (adapter != null) {
                    adapter.resetUploadProgress();
                }
                resetVisibleViewStates();
            }
            applyStyle(settings.getType());
            refreshList(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes the adapter's selecting state. A full refresh happens only when update is true,
     * which toggleSelection passes on the first selection and the last deselection.
     */
    private void setSelectionMode(boolean enabled, boolean update) {
        try {
            if (adapter != null) adapter.setSelecting(enabled);
            if(update) {
                refreshList(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: percent 80, widthPixels 1080, margin 60 and density 3 give round(80 * (1080 - 360)
     * / 100) = 576.
     */
    private int computeMenuWidth(int percent, int margin) {
        displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(percent * (displayMetrics.widthPixels - margin * 2 * displayMetrics.density) / 100.0F);
    }

    /**
     * Defaults to portrait if the configuration cannot be read.
     */
    private boolean isPortrait() {
        boolean isPortrait = true;
        try {
            Configuration config = context.getResources().getConfiguration();
            isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        }catch (Exception e){
            e.printStackTrace();
        }

        return isPortrait;
    }

    /**
     * Scans the selection for three markers: a date of "queue", a mime type of "in" and a status
     * of "Yes". It then checks the filter keywords to choose which actions to show. Any queued
     * message hides select, reply, save and forward, but not delete or use. Example: one selected
     * message with status "Yes" and filter "savefile,delete" gives showReply and showDelete true
     * and all others false.
     */
    private void updateMenuActions(String filter) {
        try {
            if (selectedMessages != null && filter != null) {
                boolean hasQueue = false, hasIn = false, hasReply = false;

                for (int i = 0; i < selectedMessages.size(); i++) {
                    FileMessage msg = selectedMessages.get(i);
                    if (msg != null) {
                        if (msg.getDate().contentEquals("queue") && !hasQueue) hasQueue = true;
                        if (msg.getMimeType().contentEquals("in") && !hasIn) hasIn = true;
                        if (msg.getStatus().contentEquals("Yes") && !hasReply) hasReply = true;
                    }
                }

                boolean showSelect = false, showReply = false, showSave = false, showForward = false, showUse = false;

                if (!hasQueue) {
                    // The keyword pairs are "reply" for showSelect, "savefile" for showReply and
                    // "sendfile" for showSave. Each needs exactly one selected message.
                    if (hasIn && selectionCount == 1 && filter.contains("reply")) showSelect = true;
                    if (hasReply && selectionCount == 1 && filter.contains("savefile")) showReply = true;
                    if (hasReply && selectionCount == 1 && filter.contains("sendfile")) showSave = true;
                    if (selectionCount == 1 && filter.contains("forward")) showForward = true;
                }

                boolean showDelete;
                if (!hasIn) {
                    showDelete = filter.contains("delete");
                } else {
                    showDelete = filter.contains("delete");
                }

                if(selectionCount==1 && filter.contains("usetext")) showUse = true;
                if (listener != null) {
                    listener.updateMenuState(true, showDelete, showReply, showSelect, showForward, showSave, showUse);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pauses audio, then starts the viewer activity with the file name, the FileItem and a false
     * stream flag as intent extras.
     */
    private void openFullDisplay(Activity activity,String fileName,FileItem filePaths) {
        try {
            stopMedia();
            Intent intent = new Intent(activity, ClsMsgFullDisplayActivity.class);
            intent.putExtra("strFileType", fileName);
            intent.putExtra("clsSelFilesData", filePaths);
            intent.putExtra("isStreamUrl",false);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks the host implements to receive taps, selection and menu state, scroll state, item
     * presence and retry requests.
     */
    public interface MessageListListener {
        void onItemPressed(View view, int position, FileMessage msg);

        void updateMenuState(boolean enabled, boolean showDelete, boolean showReply, boolean showSelect, boolean showForward, boolean showSave, boolean showUse);

        void onAction(String action);

        void onSelectionEmpty();

        /**
         * Read through isSelectionActive.
         */
        boolean isBusy();

        void setScrollIdle(boolean isIdle);

        void setScrolledFromTop(boolean scrolled);

        void setHasItems(boolean hasItems);

        void onMessageChanged(FileMessage msg);

        FileMessage getSelectedMessage();

        void onMessageRetry(FileMessage msg);

    }

    /**
     * Copies a file into the public Downloads directory on a background thread and shows toasts
     * before and after. It expects three string arguments in the order file name, source path,
     * destination directory. A non-null result from FileUtils.saveFileToDownloads counts as
     * success; null shows the error toast.
     */
    public class SaveFileTask extends AsyncTask<String, Long, String> {

        @Override
        protected String doInBackground(String... strings) {
            return FileUtils.saveFileToDownloads(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (filePath != null) {
                Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Error in saving file", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(context, "Saving file...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
        }
    }
}
