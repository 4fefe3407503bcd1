/*
 * A screen for sharing selected media or files with recipients, which also acts as the
 * SelectionPanel's listener. createView inflates the layout and, depending on isInline, shows
 * either a top container with an expand button that reveals a recipient picker in a bottom sheet,
 * or a footer with back and send buttons. bindMedia then previews the first selected file (images
 * and GIFs through Glide) and keeps the file list. openSelector builds a SelectionPanel over the
 * community, contact or recent lists and places its view in a BottomSheetDialog. The panel's
 * callbacks return here and go on to SelectionCallback, always with the trimmed message input as
 * the caption, so createView must run before any of them.
 */
package app.banner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.itemlist.SelectionPanel;
import app.resources3.ColorIds;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.ListItemComparator;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.messageModule.fileViewing.ClsMsgTouchImageview;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ShareTargetSheet implements SelectionPanel.SelectionListener {


    /**
     * May be null; every forwarding path checks it before calling.
     */
    private final ShareTargetSheet.SelectionCallback listener;
    /**
     * Passed to each SelectionPanel and forwarded by the send button and by select-all;
     * onConfirmSelection forwards the panel's own flag instead.
     */
    private final boolean allowMultiSelect;
    /**
     * Taken from the isFrom argument. It chooses the layout mode in createView and is the only
     * case in which openSelector does anything.
     */
    private final boolean isInline;


    private final Context context;
    private final Activity activity;

    /**
     * Written into the message input only when it contains something other than whitespace.
     */
    private String initialText;

    private View rootView;

    private RelativeLayout topContainer;

    private LinearLayout footerLayout;

    private ClsMsgTouchImageview touchImage;
    private ImageView backButton;

    private LinearLayout captionLayout;
    private ImageView typeIcon;
    private TextView captionText;

    private ImageView gifImage;

    private ProgressBar progressBar;

    private EditText messageInput;

    private ImageView sendButton;
    private RelativeLayout sheetContainer;
    private ImageView expandButton;

    /**
     * Holds the file entries given to bindMedia, and the send button forwards them. It stays null
     * until bindMedia runs.
     */
    private ArrayList<FileEntry> selectedContacts;

    /**
     * Created by the first showBottomSheet call and reused while it is showing; a later call when
     * it is not showing builds a new dialog.
     */
    private BottomSheetDialog bottomSheet;


    /**
     * The three lists are stored by reference, not copied; the merged list for codes 0 and 1 is
     * built fresh on each openSelector call.
     */
    private ArrayList<ListItem> recentList;
    private ArrayList<ListItem> contactList;
    private ArrayList<ListItem> communityList;


    /**
     * onSend receives null selectedItems when it comes from the send button or select-all, which
     * pass only file entries.
     */
    public interface SelectionCallback {
        void onSend(ArrayList<ListItem> selectedItems, ArrayList<FileEntry> selectedFiles, boolean
                allowMutilSelect, String Caption);

        void onClose();
    }

    /**
     * When true, the sheet container starts visible and a newly built dialog waits for the expand
     * button; when false, the container starts gone and the dialog opens as soon as it is built.
     */
    private boolean showImmediately;

    /**
     * Holds the latest panel; its selection is cleared whenever the bottom sheet is dismissed.
     */
    private SelectionPanel memberSelector;


    /**
     * The lists go through the public setters, the same path later updates use.
     */
    public ShareTargetSheet(Context context, Activity activity, SelectionCallback
            listener, boolean isFrom, boolean allowMultiSelect, ArrayList<ListItem> communityList,
                            ArrayList<ListItem> contactList, ArrayList<ListItem> recentList, String initialText,
                            boolean showImmediately) {

        this.context = context;
        this.activity = activity;
        this.isInline = isFrom;
        this.listener = listener;
        this.allowMultiSelect = allowMultiSelect;
        this.initialText = initialText;
        this.showImmediately = showImmediately;

        setCommunityList(communityList);
        setContactList(contactList);
        setRecentList(recentList);
    }

    /**
     * Only "Image" and "Animage" start a load, so for video and other file types nothing is loaded
     * here.
     */
    private void loadMedia(String contentType, File filePath, Uri mediaUri) {
        try {
            if (contentType.contentEquals("Image")) {
                loadImage(filePath, mediaUri);
            } else if (contentType.contentEquals("Animage")) {
                loadAnimatedImage(filePath, mediaUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The progress bar stays visible until Glide reports success or failure. A non-null file wins
     * over the URI, and gifImage's visibility is set earlier by bindMedia.
     */
    private void loadAnimatedImage(File filePath, Uri uri) {

        try {

            progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .asGif()
                    .load(filePath != null ? filePath : uri)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<GifDrawable> target, boolean isFirstResource) {

                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                            progressBar.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .into(gifImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like the GIF loader, but success also makes touchImage visible. Returning false lets
     * Glide set the drawable into the view.
     */
    private void loadImage(File filePath, Uri uri) {

        try {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(filePath != null ? filePath : uri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {

                            progressBar.setVisibility(View.GONE);


                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            progressBar.setVisibility(View.GONE);
                            touchImage.setVisibility(View.VISIBLE);


                            return false;
                        }
                    })
                    .into(touchImage);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps to selector code 1, which uses the same merged community and contact list as code 0.
     * Arguments are passed by position, so allowGroupCreate fills the allowUserCreate slot,
     * allowGroupJoin fills allowGroupCreate, and allowAll fills isChat.
     */
    @Override
    public void onSwitchToGroups(boolean allowGroupCreate, boolean allowGroupJoin,
                                 boolean allowAll, ArrayList<FileEntry> fileEntries, boolean hideSelectAll, boolean
                                         hideSearch, boolean hideTabs, MenuNode selectionNode) {

        openSelector(1, allowGroupCreate, allowGroupJoin, allowAll
                , fileEntries, hideSelectAll, hideSearch, hideTabs, selectionNode);

    }


    /**
     * Maps to selector code 0; allowAll arrives in openSelector's isChat slot.
     */
    @Override
    public void onSwitchToMembers(boolean allowUserCreate, boolean allowGroupCreate,
                                  boolean allowAll, ArrayList<FileEntry> fileEntries, boolean hideSelectAll, boolean
                                          hideSearch, boolean hideTabs, MenuNode selectionNode) {
        openSelector(0, allowUserCreate, allowGroupCreate, allowAll
                , fileEntries, hideSelectAll, hideSearch, hideTabs, selectionNode);

    }

    /**
     * Does nothing until a bottom sheet exists. It hides the inline container and the expand
     * button while the sheet is up, and onClose restores both.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {


            if (bottomSheet != null) {

                sheetContainer.setVisibility(View.INVISIBLE);
                expandButton.setVisibility(View.INVISIBLE);
                bottomSheet.show();
            }

        }
    };

    /**
     * Only notifies the callback; it changes no views itself.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onClose();
            }

        }
    };

    /**
     * Sends no list items, only the entries stored by bindMedia (null if it never ran), with the
     * trimmed input as the caption.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onSend(null, selectedContacts, allowMultiSelect, messageInput.getText()
                        .toString().trim());
            }

        }
    };

    /**
     * Reverses the expand click. hide() keeps the dialog for reuse and, unlike dismiss(), does not
     * fire the dismiss listener, so the panel's selection is kept. It relies on a bottom sheet
     * having been created.
     */
    @Override
    public void onClose() {

        bottomSheet.hide();

        sheetContainer.setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.VISIBLE);

    }

    /**
     * Forwards the selected paths as file entries with null items; the creation flags, isChat and
     * the node are not used here.
     */
    @Override
    public void onSelectAll(ArrayList<FileEntry> selectedPaths, boolean allowUserCreate, boolean allowGroupCreate,
                            boolean isChat, MenuNode selectionNode) {
        try {

            if (listener != null) {
                listener.onSend(null, selectedPaths, allowMultiSelect, messageInput.getText()
                        .toString().trim());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public SelectionPanel getMemberSelector() {
        return memberSelector;
    }

    public ArrayList<ListItem> getRecentList() {
        return recentList;
    }

    public ArrayList<ListItem> getContactList() {
        return contactList;
    }

    /**
     * Forwards the panel's items, file entries and multi-select flag; checkCode and the remaining
     * flags are ignored.
     */
    @Override
    public void onConfirmSelection(int checkCode, ArrayList<ListItem> selectedItems, ArrayList<FileEntry>
            selectedDummyItems, boolean allowMutilSelect, boolean allowUserCreate, boolean allowGroupCreate,
                                   boolean isChat, MenuNode selectionNode) {

        try {

            if (listener != null) {

                listener.onSend(selectedItems, selectedDummyItems, allowMutilSelect, messageInput.getText()
                        .toString().trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inflates a new layout and replaces every view field. Inflation sits outside the
     * try, so its failure reaches the caller, while a failed lookup inside leaves the later fields
     * null and the root is still returned.
     */
    public View createView() {


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(LayoutIds.sheetLayout, null);

        try {

            topContainer = rootView.findViewById(ViewIds.topContainer);
            footerLayout = rootView.findViewById(ViewIds.footerLayout);
            touchImage = rootView.findViewById(ViewIds.touchImage);
            backButton = rootView.findViewById(ViewIds.backButton);
            sendButton = rootView.findViewById(ViewIds.sendButton);
            gifImage = rootView.findViewById(ViewIds.gifImage);
            progressBar = rootView.findViewById(ViewIds.progressBar);
            captionLayout = rootView.findViewById(ViewIds.captionLayout);
            captionText = rootView.findViewById(ViewIds.captionText);
            typeIcon = rootView.findViewById(ViewIds.typeIcon);
            sheetContainer = rootView.findViewById(ViewIds.sheetContainer);
            sheetContainer.setVisibility(showImmediately ? View.VISIBLE : View.GONE);
            expandButton = rootView.findViewById(ViewIds.expandButton);
            messageInput = rootView.findViewById(ViewIds.messageInput);


            if (initialText != null && initialText.trim().length() > 0) {
                messageInput.setText(initialText);
            }

            // Inline mode shows the expand button only, and the back and send buttons get no
            // listeners in this mode.
            if (isInline) {
                topContainer.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);

                expandButton.setVisibility(View.VISIBLE);


                expandButton.setOnClickListener(expandClickListener);
            } else {
                // The top container is made INVISIBLE rather than GONE, so it still takes up
                // layout space behind the footer.
                footerLayout.setVisibility(View.VISIBLE);

                topContainer.setVisibility(View.INVISIBLE);
                expandButton.setVisibility(View.GONE);

                backButton.setOnClickListener(closeClickListener);
                sendButton.setOnClickListener(sendClickListener);

                sendButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor
                        (context, ColorIds.iconTint)));
                backButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor
                        (context, ColorIds.iconTint)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public ArrayList<ListItem> getCommunityList() {
        return communityList;
    }


    /**
     * "Image" and "Animage" reveal their preview views, while "Video" and any other type show the
     * caption row with a matching icon and partText, null shown as "". Only the first entry of
     * selectedPaths is previewed, and the whole list is stored for sending.
     */
    public void bindMedia(String partText, String contentType, ArrayList<FileEntry> selectedPaths) {

        try {
            if (contentType.contentEquals("Image")) {

                touchImage.setVisibility(View.VISIBLE);
                touchImage.setMaxZoom(4f);


            } else if (contentType.contentEquals("Animage")) {

                gifImage.setVisibility(View.VISIBLE);


            } else {
                if (contentType.contentEquals("Video")) {

                    captionLayout.setVisibility(View.VISIBLE);

                    typeIcon.setImageResource(DrawableIds.videoIcon);
                    captionText.setText(partText == null ? "" : partText);


                    progressBar.setVisibility(View.GONE);

                } else {

                    captionLayout.setVisibility(View.VISIBLE);

                    typeIcon.setImageResource(DrawableIds.fileIcon);

                    captionText.setText(partText == null ? "" : partText);

                    progressBar.setVisibility(View.GONE);

                }
            }

            selectedContacts = selectedPaths;
            if (selectedPaths != null && selectedPaths.size() > 0) {

                FileEntry FileEntry = selectedPaths.get(0);

                // For a file-path source the name holds the path, and a path that doesn't exist on
                // disk skips the preview.
                if (FileEntry.getSource() == FileSourceType.filepath) {

                    if (FileEntry.getName() != null && FileEntry.getName().length() > 0) {

                        File mediaFile = new File(FileEntry.getName());

                        if (mediaFile.exists()) {

                            loadMedia(contentType, mediaFile, null);

                        }
                    }
                } else if (FileEntry.getSource() == FileSourceType.fileUri) {

                    // For a URI source the URI string is read from getMimeType and parsed.
                    if (FileEntry.getMimeType() != null) {

                        Uri mediaUri = Uri.parse(FileEntry.getMimeType());

                        loadMedia(contentType, null, mediaUri);

                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns at once unless the sheet is inline. Codes other than 0, 1 and 2 fall through the
     * switch and do nothing.
     */
    public void openSelector(int checkCode, boolean allowUserCreate, boolean allowGroupCreate, boolean isChat
            , ArrayList<FileEntry> selectedDummyItems, boolean hideSelectAll, boolean hideSearchBar, boolean
                                     hideTabs, MenuNode selectionNode) {


        try {

            if (!isInline) {
                return;
            }

            // Codes 0 and 1 pick from the merged community and contact lists, code 2 from the recent list
            switch (checkCode) {

                case 0:
                case 1: {

                    ArrayList<ListItem> combinedList = new ArrayList<>();
                    if (getCommunityList() != null && getCommunityList().size() > 0) {

                        combinedList.addAll(getCommunityList());

                    }

                    if (getContactList() != null && getContactList().size() > 0) {


                        combinedList.addAll(getContactList());
                    }

                    // The merged copy is sorted with ListItemComparator, leaving the source lists'
                    // order untouched; e.g. 3 community and 5 contact items give 8 sorted entries.
                    // If both lists are empty, only the toast is shown.
                    if (combinedList.size() > 0) {

                        Collections.sort(combinedList, new ListItemComparator());

                        memberSelector = new SelectionPanel(context, combinedList, this, checkCode,
                                allowUserCreate,
                                allowGroupCreate, isChat, selectedDummyItems, allowMultiSelect, hideSelectAll, hideSearchBar,
                                hideTabs, selectionNode);
                        View selectorView = memberSelector.createView(1, "", 0
                                , 1);
                        showBottomSheet(context, selectorView);

                    } else {
                        Toast.makeText(context, "No Contacts available for selection", Toast.LENGTH_SHORT).show();

                    }

                    break;
                }

                case 2: {

                    if (getRecentList() != null && getRecentList().size() > 1) {

                        // Unlike codes 0 and 1, the recent list is handed to the panel directly,
                        // without copying or sorting.
                        memberSelector = new SelectionPanel(context, getRecentList(), this, checkCode,
                                allowUserCreate,
                                allowGroupCreate, isChat, selectedDummyItems, allowMultiSelect, hideSelectAll, hideSearchBar,
                                hideTabs, selectionNode);
                        View selectorView = memberSelector.createView(1, "", 1
                                , 0);
                        showBottomSheet(context, selectorView);

                    } else {
                        Toast.makeText(context, "No Communities to select", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * The three setters only replace the reference; a change shows up the next time openSelector
     * builds a panel.
     */
    public void setRecentList(ArrayList<ListItem> recentList) {
        this.recentList = recentList;
    }

    public void setContactList(ArrayList<ListItem> contactList) {
        this.contactList = contactList;
    }

    public void setCommunityList(ArrayList<ListItem> communityList) {
        this.communityList = communityList;
    }


    /**
     * If the dialog is already showing, only its content is swapped, and the settings made below
     * on first creation stay as they were. A new dialog cannot be cancelled, so neither the back
     * button nor a touch outside closes it.
     */
    public void showBottomSheet(Context context, View contentView) {

        try {
            if (bottomSheet != null && bottomSheet.isShowing()) {
                bottomSheet.setContentView(contentView);
                return;
            }

            bottomSheet = new BottomSheetDialog(context);
            bottomSheet.setContentView(contentView);
            bottomSheet.setDismissWithAnimation(true);

            bottomSheet.setCancelable(false);
            bottomSheet.setCanceledOnTouchOutside(false);

            // Dismissal, unlike the hide() in onClose, clears the panel's selection.
            bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (memberSelector != null) {
                        memberSelector.clearSelection();
                    }

                }
            });

            if (!showImmediately) {
                bottomSheet.show();
            }

            // The sheet frame is found by the design library's id, which exists once the content
            // is set. The peek height is half the screen, e.g. 1200 px on a display 2400 px tall.
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior
                    .from((FrameLayout) bottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet));
            int halfHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
            behavior.setPeekHeight(halfHeight);
            // Hideable lets the user drag the sheet fully down out of view.
            behavior.setHideable(true);

            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet1, int newState) {

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
