/*
 * Binds a list of MenuNode chat items into RecyclerView rows, each drawn as a bubble with optional
 * sender name, time, status line, link preview, file attachment and avatar. onCreateViewHolder
 * inflates one row layout, and the holder constructor fixes its layout from the display flags
 * current at that moment, so setDisplayOptions has to run before rows are created. Both
 * onBindViewHolder overloads take each item through the same order: text colours, click tags,
 * sender, body, link, attachment, avatar, background, bubble or deleted placeholder, then time and
 * status. Click listeners read the item back from view tags and forward it to
 * MessageActionListener.
 */
package app.chat.messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.BannerCard;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.chat.bubble.BubbleRenderer;
import app.chat.feed.ChatManager;
import app.resources3.ColorIds;
import app.resources3.Dimens;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teldelin.richedittextlib.base.Cls_RichTextView;
import com.quaravel.dialoguelib.MessageModule.fileViewing.FileAttachmentView;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.ProgressBarDot;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is itself the file-click listener for the attachment views it builds while binding,
 * so their clicks reach onFileClicked below and go on to onMediaOpen. The holder implements the
 * same interface for the audio view it builds when the file icon is tapped.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>
        implements FileAttachmentView.OnFileClickListener {
    /**
     * Context used for colour and dimension resources, Glide requests, dp conversion and the
     * attachment views. Rows are inflated from the parent's context instead, in
     * onCreateViewHolder.
     */
    private final Context context;
    /**
     * Passed only to BannerCard when a link preview is built; nothing else in the adapter reads
     * it.
     */
    private Activity activity;
    /**
     * Backing list for getItemCount and for the position-based bind. setItems swaps this reference
     * and nothing else, so the caller must notify the adapter itself after replacing it.
     */
    private ArrayList<MenuNode> items;
    /**
     * May be null. Every forwarding site checks it first, so with no listener all clicks are
     * silently dropped.
     */
    private final MessageActionListener actionListener;
    /**
     * Created bare in the constructor and styled by configureRenderer. At bind time it supplies
     * the bubble width and paints the three bubble backgrounds.
     */
    private final BubbleRenderer messageRenderer;

    /**
     * Optional. It supplies profile image paths for avatars and the selected topic for the status
     * line. While it is null, avatars fall back to the default image and no status text is set.
     */
    private ChatManager settingsProvider;
    /**
     * Read at each bind to enable or disable the whole row, and read again inside the avatar and
     * file-icon click handlers. Changing it only affects rows after they are rebound.
     */
    private boolean selectionMode;

    /**
     * Zero means "use the default sender colour resource". It is applied only in the holder
     * constructor, and every bind of an item with a non-null key then overwrites the sender colour
     * with the incoming or outgoing colour. So this value stays visible only on rows whose item
     * has a null key.
     */
    private int senderTextColor;
    /**
     * When true, the holder lays the content and sender name from the start edge, and a bind adds
     * a trailing colon to the sender name if showTime is also true. When false, they align to the
     * end edge.
     */
    private boolean showSenderName;
    /**
     * Fixes the time view's visibility and position when a holder is created. At bind it decides
     * whether the description text is written into that view.
     */
    private boolean showTime;
    /**
     * Fixes the status view's visibility when a holder is created. At bind it gates setStatusText,
     * which also needs a settings provider with a selected topic.
     */
    private boolean showStatus;

    /**
     * Decides whether an avatar tap is forwarded as onProfileClick. Null key gives false, and
     * version "queue" or "draft" gives false for any key. Any other key but "out" gives true. An
     * "out" item gives true only when its type is "Personal". Examples: key "in" with null version
     * gives true; key "out" with type "Group" gives false; key "out", type "Personal", version
     * "draft" gives false, because the version test comes first. An exception prints its stack
     * trace and returns false.
     */
    private boolean isShareable(MenuNode item) {
        try {
            if (item.getKey() == null) return false;
            if (item.getVersion() != null && (item.getVersion().contentEquals("queue") || item.getVersion().contentEquals("draft"))) return false;
            if (!item.getKey().contentEquals("out")) return true;
            if (item.getType() == null) return false;
            if (!item.getType().contentEquals("Personal")) return false;
            return true;

        } catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    /**
     * Recursively sets the enabled state on the view and on every descendant of any ViewGroup it
     * meets. Binds call it with the inverse of selectionMode, so in selection mode every child of
     * the row is disabled; a disabled Android view does not perform its click.
     */
    public static void setViewsEnabled(View view, boolean z) {
        view.setEnabled(z);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewsEnabled(viewGroup.getChildAt(i), z);
            }
        }
    }

    /**
     * Maps a profile key through the settings provider to a local image path. It returns null when
     * no provider is set, and bindAvatar treats null and an empty path the same way, showing the
     * default avatar.
     */
    private String resolveLocalPath(String str) {
        ChatManager settingsProvider = this.settingsProvider;
        if (settingsProvider != null) {
            return settingsProvider.getProfilePath(str);
        }
        return null;
    }

    /**
     * Builds a new BannerCard view on every bind that shows a valid URL; the previous preview is
     * discarded by removeAllViews at the call site. The callers still check for a null result and
     * hide the preview container in that case.
     */
    private View buildLinkPreview(Activity activity, MenuNode menuNode) {
        return new BannerCard(activity, menuNode).createView();
    }

    /**
     * Writes the status line for one item. The flag z picks the short form; when it is false the
     * item's getText() value is prefixed with a colon. Example: type "Group", status "3 members",
     * text "Team": z true shows "3 members", z false shows "Team: 3 members". A null or empty
     * type, or a type outside the four handled below, returns without touching the view. A
     * recycled row therefore keeps whatever status text it showed before.
     */
    private void setStatusText(boolean z, MenuNode menuNode, MessageViewHolder messageViewHolder) {
        try {
            if (menuNode.getType() != null) {
                if (menuNode.getType().length() > 0) {
                    // A null version becomes an empty string, so the draft test below can call
                    // contentEquals without a null check.
                    String version = menuNode.getVersion() != null ? menuNode.getVersion() : "";
                    // Starts at a value that none of the 0 to 3 tests below match, so a type
                    // outside the four cases reaches the return inside the innermost test and
                    // leaves the text unchanged.
                    char c2 = 65535;
                    // Drafts are caught before the type switch and show "Draft" for every type
                    // except "Conversation". A Conversation draft falls through and shows its
                    // placeholder like any other Conversation.
                    if (version.contentEquals("draft")
                            && !menuNode.getType().contentEquals("Conversation")) {
                        if (z) {
                            messageViewHolder.statusText.setText("Draft");
                            return;
                        } else {
                            messageViewHolder.statusText.setText(menuNode.getText() + ": Draft");
                            return;
                        }
                    }
                    String type = menuNode.getType();
                    // Maps the type string to an index so the nested tests below can dispatch on
                    // it: 0 Personal shows getSummary, 1 Group shows getStatus, 2 Everyone shows
                    // the literal word, and 3 Conversation shows getPlaceholder.
                    switch (type) {
                        case "Personal":
                            c2 = 0;
                            break;
                        case "Group":
                            c2 = 1;
                            break;
                        case "Everyone":
                            c2 = 2;
                            break;
                        case "Conversation":
                            c2 = 3;
                            break;
                    }
                    if (c2 != 0) {
                        if (c2 != 1) {
                            if (c2 != 2) {
                                if (c2 != 3) return;
                                if (z) {
                                    messageViewHolder.statusText.setText(menuNode.getPlaceholder());
                                    return;
                                } else {
                                    // The Conversation long form joins with a colon and two
                                    // spaces, unlike the single space used by the other three
                                    // types.
                                    messageViewHolder.statusText.setText(menuNode.getText() + ":  " + menuNode.getPlaceholder());
                                    return;
                                }
                            } else if (z) {
                                messageViewHolder.statusText.setText("Everyone");
                                return;
                            } else {
                                messageViewHolder.statusText.setText(menuNode.getText() + ": Everyone");
                                return;
                            }
                        } else if (z) {
                            messageViewHolder.statusText.setText(menuNode.getStatus());
                            return;
                        } else {
                            messageViewHolder.statusText.setText(menuNode.getText() + ": " + menuNode.getStatus());
                            return;
                        }
                    } else if (z) {
                        messageViewHolder.statusText.setText(menuNode.getSummary());
                        return;
                    } else {
                        messageViewHolder.statusText.setText(menuNode.getText() + ": " + menuNode.getSummary());
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a null text or placeholder in the concatenation, is printed
            // and leaves the status view as it was.
            ex.printStackTrace();
        }
    }

    /**
     * Loads a local file into the view through Glide. A null or empty path returns without
     * touching the view, so it keeps its current image and visibility. A nonexistent file shows
     * the placeholder, if there is one.
     */
    private void loadThumbnail(String str, ImageView imageView, int placeholderRes) {
        try {
            if (str != null) {
                if (str.length() > 0) {
                    File file = new File(str);
                    // The existence check runs before Glide is asked, so Glide is never started
                    // for a path that is absent on disk.
                    if (file.exists()) {
                        Glide.with(context).load(file).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // Both 0 and -1 mean "no placeholder". In that case a failed
                                    // decode hides the view entirely instead of showing an error
                                    // image.
                                    if (placeholderRes != 0 && placeholderRes != -1) {
                                        imageView.setVisibility((int) View.VISIBLE);
                                        imageView.setImageResource(placeholderRes);
                                    } else {
                                        imageView.setVisibility((int) View.GONE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Returning false lets Glide go on with its normal failure
                                // handling on the target after this listener has run.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into the view
                                // itself.
                                return false;
                            }
                        }).into(imageView);
                    } else if (placeholderRes != 0 && placeholderRes != -1) {
                        imageView.setImageResource(placeholderRes);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the two optional lines last in each bind. Time text comes from getDescription only
     * when showTime is set. Status text is set only when showStatus is set, a provider exists and
     * it has a selected topic. The short status form is used unless that topic's title is "none".
     * Whether these views are visible was fixed when the holder was built, not here.
     */
    private void bindOptionalFields(MessageViewHolder holder, MenuNode item) {
        try {
            if (showTime) {
                holder.timeText.setText(item.getDescription());
            }

            if (showStatus) {
                if (settingsProvider != null){
                    if (settingsProvider.getSelectedTopic() != null){
                        setStatusText(!this.settingsProvider.getSelectedTopic().getTitle().contentEquals("none"), item, holder);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the avatar image from the item's key, version and type. It clears any pending Glide
     * load on the view first, so a slow load started for a previous item cannot land on this
     * recycled view. A null key hides the avatar. Any other key but "out" shows the sender's
     * profile image looked up by getLabel. An "out" item shows the queue or draft icon for those
     * versions, otherwise chooses by type. Example: key "out", version "live", type "Personal",
     * parent id present: the image comes from the path resolved for getParentId, with the default
     * avatar as fallback.
     */
    private void bindAvatar(MenuNode item, ImageView avatar) {
        try {
            Glide.with(context).clear(avatar);
            if (item.getKey() == null) {
                avatar.setVisibility(View.GONE);
                return;
            } else {
                // Incoming branch: the avatar is always made visible, and every path inside it
                // ends at the return below, so it never reaches the hiding line at the end.
                if (!item.getKey().contentEquals("out")){
                    avatar.setVisibility((int)View.VISIBLE);
                    if (item.getLabel()==null){
                        avatar.setImageResource(DrawableIds.defaultAvatar);
                    }
                    else {
                        String valueOfProfile = resolveLocalPath(item.getLabel());
                        if (valueOfProfile != null){
                            if (valueOfProfile.length()>0){
                                // The default avatar doubles as loadThumbnail's placeholder, so a
                                // file that is absent or fails to decode still shows an image
                                // instead of hiding the view.
                                int i = DrawableIds.defaultAvatar;
                                loadThumbnail(valueOfProfile, avatar, i);
                            }
                            else {
                                avatar.setImageResource(DrawableIds.defaultAvatar);
                            }
                        }
                        else {
                            avatar.setImageResource(DrawableIds.defaultAvatar);
                        }
                    }
                    return;
                }
                else {
                    // Queue and draft icons are tested before type, so an outgoing queued or draft
                    // item never shows a profile image whatever its type.
                    if (item.getVersion()!=null){
                        if (item.getVersion().contentEquals("queue")){
                            avatar.setVisibility((int)View.VISIBLE);
                            avatar.setImageResource(DrawableIds.queueIcon);
                            return;
                        }
                        if (item.getVersion().contentEquals("draft")){
                            avatar.setVisibility((int)View.VISIBLE);
                            avatar.setImageResource(DrawableIds.draftIcon);
                            return;
                        }
                    }
                    // Group, Everyone and Conversation show only the default avatar; only Personal
                    // resolves a real image, keyed by getParentId instead of getLabel.
                    if (item.getType()!=null){
                        avatar.setVisibility((int)View.VISIBLE);
                        if (item.getType().contentEquals("Personal")){
                            if (item.getParentId()==null){
                                avatar.setImageResource(DrawableIds.defaultAvatar);
                            }
                            else {
                                String valueOfProfile = resolveLocalPath(item.getParentId());
                                if (valueOfProfile != null){
                                    if (valueOfProfile.length()>0){
                                        int i = DrawableIds.defaultAvatar;
                                        loadThumbnail(valueOfProfile, avatar, i);
                                    }
                                    else {
                                        avatar.setImageResource(DrawableIds.defaultAvatar);
                                    }
                                }
                                else {
                                    avatar.setImageResource(DrawableIds.defaultAvatar);
                                }
                            }
                            return;
                        }
                        if (item.getType().contentEquals("Group")){
                            avatar.setImageResource(DrawableIds.defaultAvatar);
                            return;
                        }
                        if (item.getType().contentEquals("Everyone")){
                            avatar.setImageResource(DrawableIds.defaultAvatar);
                            return;
                        }
                        if (item.getType().contentEquals("Conversation")){
                            avatar.setImageResource(DrawableIds.defaultAvatar);
                            return;
                        }
                    }
                }
            }
            // Reached only for an outgoing item whose type is null or outside the four handled
            // values; such rows have no avatar.
            avatar.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the row's views, found once by id. Its constructor also fixes the row layout from the
     * adapter's display flags, so those flags must be set before any holder exists. Click
     * listeners are attached here once per holder and read the current item from view tags at
     * click time, which is how a recycled holder acts on the item it shows now.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder implements FileAttachmentView.OnFileClickListener {
        private RelativeLayout bubbleLayout;
        private RelativeLayout leftBubble;
        private RelativeLayout rightBubble;
        private RelativeLayout centerBubble;
        private RelativeLayout rootLayout;
        private Cls_RichTextView messageBody;
        private ImageView fileIcon;
        private LinearLayout fileContainer;
        private TextView linkText;
        private TextView timeText;
        private TextView statusText;
        private CircleImageView avatar;
        private TextView senderName;
        private TextView fileNameText;
        private LinearLayout previewContainer;
        private RelativeLayout attachmentLayout;
        private ProgressBarDot progressBar;
        private RelativeLayout deletedLayout;
        private TextView deletedText;
        private RelativeLayout contentLayout;

        private MessageViewHolder(View view) {
            super(view);
            try {
                messageBody = (Cls_RichTextView) view.findViewById(ViewIds.messageBody);
                senderName = (TextView) view.findViewById(ViewIds.senderName);
                rootLayout = (RelativeLayout) view.findViewById(ViewIds.rootLayout);
                leftBubble = (RelativeLayout) view.findViewById(ViewIds.leftBubble);
                rightBubble = (RelativeLayout) view.findViewById(ViewIds.rightBubble);
                centerBubble = (RelativeLayout) view.findViewById(ViewIds.centerBubble);
                bubbleLayout = (RelativeLayout) view.findViewById(ViewIds.bubbleLayout);
                deletedLayout = (RelativeLayout) view.findViewById(ViewIds.deletedLayout);
                // Hidden from the start; each bind shows it again only for a hidden item.
                deletedLayout.setVisibility((int) View.GONE);
                deletedText = (TextView) view.findViewById(ViewIds.deletedText);
                fileIcon = (ImageView) view.findViewById(ViewIds.fileIcon);
                avatar = (CircleImageView) view.findViewById(ViewIds.avatar);
                fileContainer = (LinearLayout) view.findViewById(ViewIds.fileContainer);
                attachmentLayout = (RelativeLayout) view.findViewById(ViewIds.attachmentLayout);
                progressBar = (ProgressBarDot) view.findViewById(ViewIds.progressBar);
                // Hidden until a bind finds a locked attachment.
                progressBar.setVisibility((int) View.GONE);
                linkText = (TextView) view.findViewById(ViewIds.linkText);
                timeText = (TextView) view.findViewById(ViewIds.timeText);
                statusText = (TextView) view.findViewById(ViewIds.statusText);
                contentLayout = (RelativeLayout) view.findViewById(ViewIds.contentLayout);
                fileNameText = (TextView) view.findViewById(ViewIds.fileNameText);
                previewContainer = (LinearLayout) view.findViewById(ViewIds.previewContainer);

                // Each bind of an item with a key replaces this colour, so it matters only for
                // items whose key is null.
                if (senderTextColor != 0) {
                    senderName.setTextColor(senderTextColor);
                } else {
                    senderName.setTextColor(context.getResources().getColor(ColorIds.defaultSenderColor));
                }

                // Visibility of time and status is decided once here. Changing the flags later
                // affects only holders created after the change; existing rows keep their layout
                // even after a rebind.
                if (showTime) {
                    timeText.setVisibility((int) View.VISIBLE);
                } else {
                    timeText.setVisibility((int) View.GONE);
                }

                if (showStatus) {
                    statusText.setVisibility((int) View.VISIBLE);
                } else {
                    statusText.setVisibility((int) View.GONE);
                }

                // With sender names shown, the content and sender name sit at the start edge, with
                // 15 dp before and 5 dp after the name. Otherwise both align to the end edge, with
                // 10 dp and 20 dp. The rules are added once to the inflated params of
                // contentLayout, which is safe only because a holder is built once.
                if (showSenderName) {
                    RelativeLayout.LayoutParams contentParams =
                            (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    contentLayout.setLayoutParams(contentParams);

                    RelativeLayout.LayoutParams senderParams =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Margins are given in dp and converted to pixels by FileUtil.dpToPx for the
                    // current display.
                    senderParams.setMargins(
                            FileUtil.dpToPx(context, 15f), 0, FileUtil.dpToPx(context, 5f), 0);
                    senderParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    senderName.setLayoutParams(senderParams);

                    if (showTime) {
                        RelativeLayout.LayoutParams timeParams =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        timeParams.setMargins(0, 0, FileUtil.dpToPx(context, 25f), 0);
                        // The time is placed right of the sender name by view id. This works
                        // because the name was found by that id, so its id is set.
                        timeParams.addRule(RelativeLayout.RIGHT_OF, senderName.getId());
                        timeText.setLayoutParams(timeParams);
                    }

                    // Status (below sender name)
                    if (showStatus) {
                        // The status line sits below the sender name, 3 dp lower, and uses the
                        // same side margins as the name plus a wider 25 dp end margin.
                        RelativeLayout.LayoutParams statusParams =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                        statusParams.setMargins(
                                FileUtil.dpToPx(context, 15f),
                                FileUtil.dpToPx(context, 3f),
                                FileUtil.dpToPx(context, 25f),
                                0);
                        statusParams.addRule(RelativeLayout.BELOW, senderName.getId());
                        statusText.setLayoutParams(statusParams);
                    }

                } else {
                    // Mirror of the branch above for rows without a leading sender column: content
                    // and name align to the end, with smaller start and larger end margins.
                    RelativeLayout.LayoutParams contentParams =
                            (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    contentLayout.setLayoutParams(contentParams);

                    RelativeLayout.LayoutParams senderParams =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                    senderParams.setMargins(
                            FileUtil.dpToPx(context, 10f), 0, FileUtil.dpToPx(context, 20f), 0);
                    senderParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    senderName.setLayoutParams(senderParams);

                    if (showTime) {
                        RelativeLayout.LayoutParams timeParams =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // A 20 dp end gap here replaces the 25 dp used when sender names are
                        // shown.
                        timeParams.setMargins(0, 0, FileUtil.dpToPx(context, 20f), 0);
                        timeParams.addRule(RelativeLayout.RIGHT_OF, senderName.getId());
                        timeText.setLayoutParams(timeParams);
                    }

                    // Status (below sender name)
                    if (showStatus) {
                        RelativeLayout.LayoutParams statusParams =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                        statusParams.setMargins(
                                FileUtil.dpToPx(context, 10f),
                                FileUtil.dpToPx(context, 3f),
                                FileUtil.dpToPx(context, 20f),
                                0);
                        statusParams.addRule(RelativeLayout.BELOW, senderName.getId());
                        statusText.setLayoutParams(statusParams);
                    }
                }

                // Forwards the item's subtitle to onLinkClick when it is non-empty. The item comes
                // from the plain tag, which the bind sets only for items with a non-empty
                // subtitle. Unlike the avatar and file handlers, this one does not check selection
                // mode; it relies on the row being disabled.
                linkText.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        try {
                            if (actionListener != null) {
                                MenuNode item = (MenuNode) v.getTag();
                                if (item != null){
                                    if (item.getSubtitle()!=null){
                                        if (item.getSubtitle().length()>0){
                                            actionListener.onLinkClick(item.getSubtitle());
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Avatar click; the item is stored under the avatar drawable id as tag key
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        try {
                            // Ignored in selection mode; otherwise forwards only when isShareable
                            // agrees, so queued or draft items and non-Personal outgoing items
                            // give no profile click.
                            if (actionListener != null && !isSelectionMode()){
                                MenuNode item = (MenuNode) v.getTag(DrawableIds.defaultAvatar);
                                if (item!=null)
                                {
                                    if (isShareable(item))
                                    actionListener.onProfileClick(item);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });


                fileIcon.setOnClickListener(new View.OnClickListener() {

                    // Decides what tapping a file icon does. Only an item with version "live" that
                    // is not locked reacts; anything else only writes a verbose log line. A
                    // selected item has its file checked and opened by kind, while an unselected
                    // one goes to onItemClick. Nothing happens in selection mode or when the tag
                    // is null.
                    @Override public void onClick(View v) {

                        MenuNode menuNode = (MenuNode) v.getTag();
                        if (menuNode != null) {
                            if (!isSelectionMode()){
                                if (menuNode.getVersion()!=null && menuNode.getVersion().contentEquals("live") && !menuNode.isLocked()) {
                                    if (menuNode.isSelected()) {
                                        FileEntry fileEntry = menuNode.getEntry();
                                        if (fileEntry == null) return;

                                        boolean ifExists = false, notValid = false;

                                        // For a file path, the file counts as present only when a
                                        // name is set, getUrl() is non-null and the file exists; a
                                        // set name that fails marks it not valid. An empty name
                                        // leaves both flags false, so the tap does nothing.
                                        // Example: path set but file deleted gives ifExists false
                                        // and notValid true, so onItemClick runs.
                                        if (fileEntry.getSource() == FileSourceType.filepath) {
                                            if (fileEntry.getName() != null && fileEntry.getName().length() > 0) {
                                                ifExists = menuNode.getUrl() != null && new File(fileEntry.getName()).exists();
                                                notValid = !ifExists;
                                            } else {
                                                ifExists = false;
                                                notValid = false;
                                            }

                                        } else if (fileEntry.getSource() == FileSourceType.fileUri) {
                                            if (fileEntry.getMimeType() != null
                                                    && fileEntry.getMimeType().length() > 0) {

                                                if (menuNode.getUrl() != null && FileUtil.canOpenUri(context, fileEntry.getMimeType())) {
                                                    ifExists = true;
                                                    notValid = false;
                                                } else {
                                                    ifExists = false;
                                                    notValid = true;
                                                }
                                            }

                                        }

                                        if (ifExists) {
                                            // getUrl() holds the attachment kind. It is non-null
                                            // here, since ifExists is set only when it is.
                                            // "Video" goes to onMediaOpen, "Audio" plays inline,
                                            // "HTML", "Documents" and "Text" go to onTextOpen, and
                                            // the rest go to onDocumentOpen with getIcon() as the
                                            // name.
                                            if (menuNode.getUrl().contentEquals("Video")) {
                                                if (actionListener != null) {
                                                    actionListener.onMediaOpen(menuNode.getUrl(), fileEntry);
                                                }

                                            } else if (menuNode.getUrl().contentEquals("Audio")) {
                                                // Audio plays in place: the icon and name are hidden
                                                // and an attachment view is built with this holder
                                                // as its listener, so its clicks reach the holder's
                                                // onFileClicked. This view gets no tag, so the next
                                                // full bind sees a tag that differs from the item
                                                // and rebuilds the attachment.
                                                fileIcon.setVisibility((int) View.GONE);
                                                fileNameText.setVisibility((int) View.GONE);
                                                fileContainer.setVisibility((int) View.VISIBLE);

                                                View fileView = new FileAttachmentView(context, MessageViewHolder.this, isSelectionMode()).createView(
                                                        menuNode,
                                                        menuNode.getUrl(),
                                                        fileEntry,
                                                        fileContainer,
                                                        fileIcon
                                                );

                                                fileContainer.removeAllViews();
                                                fileContainer.addView(fileView);
                                                progressBar.setVisibility((int) View.GONE);

                                            } else if (menuNode.getUrl().contentEquals("HTML") ||
                                                    menuNode.getUrl().contentEquals("Documents") ||
                                                    menuNode.getUrl().contentEquals("Text")) {
                                                if (actionListener != null) {
                                                    actionListener.onTextOpen(fileEntry);
                                                }

                                            } else {
                                                if (actionListener != null) {
                                                    actionListener.onDocumentOpen(
                                                            menuNode.getIcon(),
                                                            fileEntry
                                                    );
                                                }
                                            }

                                        } else {
                                            // Only a file judged not valid is reported; when both
                                            // flags are false the tap is dropped.
                                            if (notValid) {
                                                if (actionListener != null) {
                                                    actionListener.onItemClick(menuNode);
                                                }
                                            }
                                        }
                                    }

                                    else {
                                        if (actionListener != null) {
                                            actionListener.onItemClick(menuNode);
                                        }
                                    }

                                }
                                else {
                                    // Reached when the item is locked or its version is anything
                                    // other than "live".
                                    Log.v("OnthumbnailClick", "Is in Queue or in Progress");
                                }

                            }



                        }
                    }
                });

            } catch (Exception e) {
                // A missing view or a failed cast in the constructor is printed, and the holder is
                // left with the fields set up to that point.
                e.printStackTrace();
            }
        }

        /**
         * Receives clicks from the audio view built by the file-icon handler and forwards them as
         * onMediaOpen with the same URL and file entry.
         */
        @Override
        public void onFileClicked(String url, FileEntry fileEntry) {
            if (actionListener != null) {
                actionListener.onMediaOpen(url, fileEntry);
            }
        }

    }

    /**
     * Stores the collaborators and creates an unstyled renderer. Settings provider, display
     * options, renderer style and selection mode are all set later through their own setters.
     */
    public MessageListAdapter(Context context, Activity activity,
                              ArrayList<MenuNode> items, MessageActionListener actionListener) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.messageRenderer = new BubbleRenderer();
        this.actionListener = actionListener;
    }

    /**
     * Splits the bubble style between the renderer's two setters and then enables and builds it.
     * Arguments are reordered on the way: shadowRadius and equalEnabled are passed before the
     * paddings, shadowColor after them, and tailArrangement goes to the bubble setter, not the
     * tail setter. Any exception is printed and leaves the renderer in whatever state it had
     * reached. Rows already bound keep their old width and backgrounds until rebound.
     */
    public void configureRenderer(int bubbleSize,
                                  float maxWidthFactor,
                                  int paddingLeft,
                                  int paddingTop,
                                  int paddingRight,
                                  int paddingBottom,
                                  float shadowRadius,
                                  int shadowColor,
                                  boolean equalEnabled,
                                  BubbleShape mainShape,
                                  BubbleShape equalShape,
                                  float cornerRadius,
                                  float bubbleSsize,
                                  BubbleTail tailStyle,
                                  float outwardTailPx,
                                  float inwardTailPx,
                                  TailArrangement tailArrangement,
                                  int lineWidth,
                                  BubbleCorner bubbleCorner,
                                  float outlineScale,
                                  BubbleOutline lineSetup,
                                  CornerStyle textBoxCornerStyle) {
        try {
            messageRenderer.setBubbleStyle(bubbleSize,
                    maxWidthFactor,
                    shadowRadius,
                    equalEnabled,
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom,
                    shadowColor,
                    mainShape,
                    equalShape,
                    cornerRadius,
                    bubbleSsize,
                    tailArrangement);
            messageRenderer.setTailStyle(tailStyle,
                    outwardTailPx,
                    inwardTailPx,
                    lineWidth,
                    bubbleCorner,
                    outlineScale,
                    lineSetup,
                    textBoxCornerStyle);
            // Enabling and building come last, after both style setters, so the build sees the
            // full style.
            messageRenderer.setEnabled(true);
            messageRenderer.build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the display options. Holders created before this call keep the layout and visibility
     * fixed in their constructor, and only the text bound into them changes, so call it before the
     * list is first shown.
     */
    public void setDisplayOptions(int senderTextColor, boolean showSenderName, boolean showTime, boolean showStatus) {
        this.senderTextColor = senderTextColor;
        this.showSenderName = showSenderName;
        this.showTime = showTime;
        this.showStatus = showStatus;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Counts the current list reference, which setItems may have replaced.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Partial bind used when the first payload is a MenuNode: that item is bound in place of
     * items.get(pos), so a caller can push an updated item with notifyItemChanged(pos, item). It
     * repeats the full bind with one difference: the attachment section runs only when the file
     * container is empty, so an attachment view already in the row is kept as it is. Any other
     * payload falls back to the framework, which calls the two-argument bind.
     */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int pos, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof MenuNode) {
            try {
                // Disabling must happen on every bind, because a recycled row keeps the enabled
                // state of its last item.
                setViewsEnabled(holder.itemView, !isSelectionMode());
                MenuNode item = (MenuNode) payloads.get(0);
                // Use the payload item

                if (item != null) {
                    // Outgoing rows use one text colour and all others the incoming colour. With a
                    // null key no colour is set, so the row keeps its previous colours.
                    if (item.getKey() !=null){
                        if (item.getKey().equals("out")){
                            holder.messageBody.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                            holder.timeText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                            holder.linkText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                            holder.senderName.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                            holder.fileNameText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                            holder.statusText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        }
                        else {
                            holder.messageBody.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                            holder.timeText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                            holder.linkText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                            holder.senderName.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                            holder.fileNameText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                            holder.statusText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        }
                    }

                    // Tags link the views to this item for the click handlers. The avatar uses a
                    // keyed tag so it does not collide with other uses of its plain tag. The link
                    // view is tagged only for a non-empty subtitle.
                    holder.fileIcon.setTag(item);
                    holder.avatar.setTag(DrawableIds.defaultAvatar, item);
                    if (item.getSubtitle()!=null){
                        if (item.getSubtitle().length()>0){
                            holder.linkText.setTag(item);
                        }
                    }

                    // Filled by the attachment checks below. When both stay false, the attachment
                    // views are left as they were.
                    boolean isExist = false;
                    boolean showCantOpen = false;

                    // Bind text fields
                    if (item.getCode()!=null){
                        if (item.getCode().length()>0){
                            holder.senderName.setVisibility((int) View.VISIBLE);
                            // The colon appears only when the name is shown and the time sits
                            // right of it. Example: code "Team" with both flags set shows "Team:".
                            // An empty or null code hides the name and clears its text.
                            if (showSenderName && showTime) {
                                holder.senderName.setText(item.getCode() + ":");
                            } else {
                                holder.senderName.setText(item.getCode());
                            }
                        }
                        else {
                            holder.senderName.setVisibility((int) View.GONE);
                            holder.senderName.setText("");
                        }
                    }
                    else {
                        holder.senderName.setVisibility((int) View.GONE);
                        holder.senderName.setText("");
                    }

                    // The body is parsed from HTML and its trailing whitespace trimmed. It stays
                    // visible even when empty, so an attachment-only bubble keeps an empty body
                    // view.
                    if (item.getTitle() != null && item.getTitle().length() > 0) {
                        holder.messageBody.setVisibility((int) View.VISIBLE);
                        Spanned spanned = FileUtil.htmlToSpanned(item.getTitle());
                        holder.messageBody.setText(FileUtil.trimTrailingWhitespace(spanned));
                    } else {
                        holder.messageBody.setVisibility((int) View.VISIBLE);
                        holder.messageBody.setText("");
                    }


                    if (item.getSubtitle()!=null){
                        if (item.getSubtitle().length()>0){
                            holder.linkText.setVisibility((int) View.VISIBLE);
                            // The link colour comes from a resource. The text is stored as
                            // SPANNABLE, so the cast to Spannable below holds, and
                            // LinkMovementMethod makes spans in it react to touch.
                            holder.linkText.setLinkTextColor(
                                    ColorStateList.valueOf(
                                            ContextCompat.getColor(context, ColorIds.linkColor)));
                            holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                            holder.linkText.setText(item.getSubtitle(), TextView.BufferType.SPANNABLE);
                            Spannable spannable = (Spannable) holder.linkText.getText();
                            // The span covers the whole subtitle so the entire text is styled and
                            // handled as one link. Its own onClick does nothing; onLinkClick is
                            // sent by the click listener set in the holder.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                }
                            };

                            spannable.setSpan(clickableSpan, 0, item.getSubtitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // A preview card is built only for a subtitle that FileUtil accepts as
                            // a URL; other subtitles show as a plain link with no preview.
                            if (FileUtil.isValidUrl(item.getSubtitle())){
                                View preview =
                                        buildLinkPreview(activity, item);
                                if (preview != null) {
                                    holder.previewContainer.setVisibility((int) View.VISIBLE);
                                    holder.previewContainer.removeAllViews();
                                    holder.previewContainer.addView(preview);
                                } else {
                                    holder.previewContainer.removeAllViews();
                                    holder.previewContainer.setVisibility((int) View.GONE);
                                }
                            }
                            else {
                                holder.previewContainer.removeAllViews();
                                holder.previewContainer.setVisibility((int) View.GONE);
                            }
                        }
                        else {
                            holder.linkText.setVisibility((int) View.GONE);
                            holder.linkText.setText("");
                            holder.previewContainer.removeAllViews();
                            holder.previewContainer.setVisibility((int) View.GONE);
                        }
                    }

                    else {
                        holder.linkText.setVisibility((int) View.GONE);
                        holder.linkText.setText("");
                        // Preview container
                        holder.previewContainer.removeAllViews();
                        holder.previewContainer.setVisibility((int) View.GONE);
                    }

                    // Attachments are rebound only into an empty container. A row that already
                    // shows an attachment view keeps it through a partial update, which stops a
                    // playing or loaded view from being torn down.
                    if (holder.fileContainer != null) {
                        int viewCount = holder.fileContainer.getChildCount();
                        if (viewCount == 0) {
                            if (item.getName()!=null){
                                // A name of "Yes" marks an item that has an attachment; anything
                                // else hides the whole attachment area and the progress bar.
                                if (item.getName().contentEquals("Yes")){
                                    holder.attachmentLayout.setVisibility((int) View.VISIBLE);
                                    // A locked item shows the progress indicator, which is hidden
                                    // again below once an inline view is placed.
                                    if (item.isLocked()){
                                        holder.progressBar.setVisibility((int) View.VISIBLE);
                                    }
                                    else {
                                        holder.progressBar.setVisibility((int) View.GONE);
                                    }
                                    if (item.isSelected()){
                                        FileEntry fileEntry = item.getEntry();
                                        if (fileEntry != null) {
                                            // Same rules as the file-icon click, except that an
                                            // empty name here marks the file as unopenable instead
                                            // of doing nothing. Example: filepath source, name
                                            // set, url "Image", file present gives isExist true.
                                            if (fileEntry.getSource() == FileSourceType.filepath){
                                                if (fileEntry.getName()!=null){
                                                    if (fileEntry.getName().length() > 0 && item.getUrl() != null){
                                                        isExist = new File(fileEntry.getName()).exists();
                                                        showCantOpen = !isExist;
                                                    }
                                                    else {
                                                        isExist = false;
                                                        showCantOpen = true;
                                                    }
                                                }
                                                else {
                                                    isExist = false;
                                                    showCantOpen = true;
                                                }

                                            }
                                            else if (fileEntry.getSource() == FileSourceType.fileUri) {
                                                if (fileEntry.getMimeType() != null){
                                                    if (fileEntry.getMimeType().length()>0){
                                                        if (item.getUrl()!=null){
                                                            if (FileUtil.canOpenUri(context, fileEntry.getMimeType())){
                                                                isExist = true;
                                                                showCantOpen = false;
                                                            }
                                                            else {
                                                                isExist = false;
                                                                showCantOpen = true;
                                                            }
                                                        }
                                                        else {
                                                            isExist = false;
                                                            showCantOpen = true;
                                                        }
                                                    }
                                                    else {
                                                        isExist = false;
                                                        showCantOpen = true;
                                                    }
                                                }
                                                else {
                                                    isExist = false;
                                                    showCantOpen = true;
                                                }
                                            }
                                            else {
                                                // An unknown source sets neither flag, so the
                                                // attachment views keep their previous state.
                                                isExist = false;
                                                showCantOpen = false;
                                            }

                                            // Images, animations and audio are drawn inline by an
                                            // attachment view; any other kind shows a generic file
                                            // icon with getIcon() as the name.
                                            if (isExist){
                                                if (item.getUrl().contentEquals("Image") ||
                                                        item.getUrl().contentEquals("Animage")||
                                                        item.getUrl().contentEquals("Audio")
                                                ){
                                                    holder.fileIcon.setVisibility((int) View.GONE);
                                                    holder.fileNameText.setVisibility((int) View.GONE);
                                                    holder.fileContainer.setVisibility((int) View.VISIBLE);

                                                    // An existing single child is reused when it is
                                                    // tagged with this very item (reference equality).
                                                    // Any other child count, or a different tag,
                                                    // rebuilds the view. Example: a recycled row tagged
                                                    // with item A, bound to item B, rebuilds; rebinding
                                                    // A leaves it alone.
                                                    if (holder.fileContainer.getChildCount() == 1) {
                                                        if (holder.fileContainer.getChildAt(0).getTag() !=  item) {
                                                            // The adapter, not the holder, is the listener for
                                                            // views built during binding, so their clicks go to
                                                            // the adapter's onFileClicked.
                                                            View fileView = new FileAttachmentView(context, MessageListAdapter.this, isSelectionMode()).createView(
                                                                    item,                          // item
                                                                    item.getUrl(),
                                                                    item.getEntry(),               // file source
                                                                    holder.fileContainer,          // parent container
                                                                    holder.fileIcon                // icon reference
                                                            );
                                                            fileView.setTag(item);
                                                            holder.fileContainer.removeAllViews();
                                                            holder.fileContainer.addView(fileView);
                                                        }

                                                    } else {
                                                        View fileView = new FileAttachmentView(context, MessageListAdapter.this, isSelectionMode()).createView(
                                                                item,                          // item
                                                                item.getUrl(),
                                                                item.getEntry(),               // file source
                                                                holder.fileContainer,          // parent container
                                                                holder.fileIcon                // icon reference
                                                        );
                                                        fileView.setTag(item);
                                                        holder.fileContainer.removeAllViews();
                                                        holder.fileContainer.addView(fileView);
                                                    }
                                                    holder.progressBar.setVisibility((int) View.GONE);
                                                }
                                                else {
                                                    // Non-inline kinds drop any inline view and show the
                                                    // generic icon with the item's display name, or an
                                                    // empty string if it has none.
                                                    holder.fileContainer.removeAllViews();
                                                    holder.fileContainer.setVisibility((int) View.GONE);
                                                    holder.fileIcon.setVisibility((int) View.VISIBLE);
                                                    holder.fileIcon.setImageResource(DrawableIds.genericFileIcon);
                                                    holder.fileNameText.setVisibility((int) View.VISIBLE);
                                                    holder.fileNameText.setText(item.getIcon()!=null?item.getIcon():"");
                                                }
                                            }
                                            else if (showCantOpen){
                                                // Files judged absent or unopenable get the
                                                // missing-file icon and the same name line.
                                                holder.fileContainer.removeAllViews();
                                                holder.fileContainer.setVisibility((int) View.GONE);
                                                holder.fileIcon.setVisibility((int) View.VISIBLE);
                                                holder.fileIcon.setImageResource(DrawableIds.missingFileIcon);
                                                holder.fileNameText.setVisibility((int) View.VISIBLE);
                                                holder.fileNameText.setText(item.getIcon()!=null?item.getIcon():"");
                                            }
                                        }
                                    }
                                    else {
                                        // An unselected attachment also shows the missing-file
                                        // icon.
                                        holder.fileContainer.removeAllViews();
                                        holder.fileContainer.setVisibility((int) View.GONE);
                                        holder.fileIcon.setVisibility((int) View.VISIBLE);
                                        holder.fileIcon.setImageResource(DrawableIds.missingFileIcon);
                                        holder.fileNameText.setVisibility((int) View.VISIBLE);
                                        holder.fileNameText.setText(item.getIcon()!=null?item.getIcon():"");
                                    }
                                }
                                else {
                                    holder.fileContainer.removeAllViews();
                                    holder.fileContainer.setVisibility((int) View.GONE);
                                    holder.attachmentLayout.setVisibility((int) View.GONE);
                                    holder.progressBar.setVisibility((int) View.GONE);
                                }
                            }
                            else {
                                holder.fileContainer.removeAllViews();
                                holder.fileContainer.setVisibility((int) View.GONE);
                                holder.attachmentLayout.setVisibility((int) View.GONE);
                                holder.progressBar.setVisibility((int) View.GONE);
                            }
                        }
                    }

                    // The avatar is bound after the attachment so the avatar click tag set above
                    // already points at this item.
                    bindAvatar(item, holder.avatar);

                    // isVisible marks the row as highlighted with a fixed colour. Otherwise the
                    // theme's selectableItemBackground is resolved with references followed, so
                    // resourceId names the drawable to use.
                    if (item.isVisible()) {
                        holder.rootLayout.setBackgroundColor(
                                context.getResources().getColor(ColorIds.selectedBackground));
                    } else {
                        TypedValue outValue = new TypedValue();
                        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        holder.rootLayout.setBackgroundResource(outValue.resourceId);
                    }

                    // Toggle bubble vs deleted placeholder
                    if (item.isHidden()) {
                        holder.bubbleLayout.setVisibility((int) View.GONE);
                        holder.deletedLayout.setVisibility((int) View.VISIBLE);
                        holder.deletedText.setText(item.getTitle());

                    } else {
                        holder.bubbleLayout.setVisibility((int) View.VISIBLE);
                        holder.deletedLayout.setVisibility((int) View.GONE);
                        boolean outgoing = item.getKey().equals("out");
                        // The bubble width comes from the configured renderer; the height wraps
                        // its content.
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(
                                        messageRenderer.getBubbleWidth(),
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // Margins
                        int hmar = (int) context.getResources().getDimension(Dimens.horizontalMargin);
                        int vmar = (int) context.getResources().getDimension(Dimens.verticalMargin);

                        params.setMargins(hmar, vmar, hmar, vmar);

                        // Outgoing bubbles align to the end edge and all others to the start. New
                        // params are built on each bind, so a recycled row never keeps the
                        // alignment rule of its last item.
                        if (item.getKey().equals("out")) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_END); // outgoing: end side
                        } else {
                            params.addRule(RelativeLayout.ALIGN_PARENT_START); // incoming: start side
                        }

                        holder.bubbleLayout.setLayoutParams(params);
                        // The renderer gets the three bubble layers plus the direction and draws
                        // their backgrounds for this side.
                        messageRenderer.applyBackgrounds(holder.rightBubble, holder.centerBubble, holder.leftBubble, outgoing, context);
                    }
                    // Runs last, after the bubble is laid out, and fills time and status under its
                    // own flags.
                    bindOptionalFields(holder, item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Non-item payloads, and an empty or null list, go to the framework default, which
            // runs the two-argument bind below.
            super.onBindViewHolder(holder, pos, payloads);
        }
    }

    /**
     * Full bind of the item at pos in the current list. It follows the partial bind above step for
     * step, except that the attachment section runs whatever the container holds, and the file
     * entry passed to the inline view is the one already read here. Any exception, including a
     * position outside the list, is printed and leaves the row partly bound.
     */
    @Override public void onBindViewHolder(MessageViewHolder holder, int pos) {
        try {
            setViewsEnabled(holder.itemView, !isSelectionMode());
            // The item comes from the list as it is now, so setItems without a matching notify can
            // make positions point at different items.
            MenuNode item = items.get(pos);
            if (item != null) {
                if (item.getKey() !=null){
                    if (item.getKey().equals("out")){
                        holder.messageBody.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        holder.timeText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        holder.linkText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        holder.senderName.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        holder.fileNameText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        holder.statusText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                    }
                    else {
                        holder.messageBody.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        holder.timeText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        holder.linkText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        holder.senderName.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        holder.fileNameText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        holder.statusText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                    }
                }

                // These tags must be set on every bind; the click handlers trust them to name the
                // item the row shows now.
                holder.fileIcon.setTag(item);
                holder.avatar.setTag(DrawableIds.defaultAvatar, item);
                if (item.getSubtitle()!=null){
                    if (item.getSubtitle().length()>0){
                        holder.linkText.setTag(item);
                    }
                }

                // Both stay false unless a selected attachment with a known source is checked
                // below.
                boolean isExist = false;
                boolean showCantOpen = false;

                // Bind text fields
                if (item.getCode()!=null){
                    if (item.getCode().length()>0){
                        holder.senderName.setVisibility((int) View.VISIBLE);
                        // Same colon rule as the partial bind: the name is followed by the time on
                        // one line only when both flags are set.
                        if (showSenderName && showTime) {
                            holder.senderName.setText(item.getCode() + ":");
                        } else {
                            holder.senderName.setText(item.getCode());
                        }

                    }
                    else {
                        holder.senderName.setVisibility((int) View.GONE);
                        holder.senderName.setText("");
                    }
                }
                else {
                    holder.senderName.setVisibility((int) View.GONE);
                    holder.senderName.setText("");
                }

                // An empty or null title still leaves the body visible with empty text.
                if (item.getTitle() != null && item.getTitle().length() > 0) {
                    holder.messageBody.setVisibility((int) View.VISIBLE);
                    Spanned spanned = FileUtil.htmlToSpanned(item.getTitle());
                    holder.messageBody.setText(FileUtil.trimTrailingWhitespace(spanned));
                } else {
                    holder.messageBody.setVisibility((int) View.VISIBLE);
                    holder.messageBody.setText("");
                }


                if (item.getSubtitle()!=null){
                    if (item.getSubtitle().length()>0){
                        holder.linkText.setVisibility((int) View.VISIBLE);
                        holder.linkText.setLinkTextColor(
                                ColorStateList.valueOf(
                                        ContextCompat.getColor(context, ColorIds.linkColor)));
                        holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                        // Setting the text as SPANNABLE is what makes the cast on the next line
                        // hold.
                        holder.linkText.setText(item.getSubtitle(), TextView.BufferType.SPANNABLE);
                        Spannable spannable = (Spannable) holder.linkText.getText();
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                            }
                        };

                        // The span runs from 0 to the subtitle length, covering the whole link
                        // text.
                        spannable.setSpan(clickableSpan, 0, item.getSubtitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Only a subtitle that passes FileUtil.isValidUrl gets a preview card.
                        if (FileUtil.isValidUrl(item.getSubtitle())){
                            View preview =
                                    buildLinkPreview(activity, item);
                            if (preview != null) {
                                holder.previewContainer.setVisibility((int) View.VISIBLE);
                                holder.previewContainer.removeAllViews();
                                holder.previewContainer.addView(preview);
                            } else {
                                holder.previewContainer.removeAllViews();
                                holder.previewContainer.setVisibility((int) View.GONE);
                            }
                        }
                        else {
                            holder.previewContainer.removeAllViews();
                            holder.previewContainer.setVisibility((int) View.GONE);
                        }
                    }
                    else {
                        holder.linkText.setVisibility((int) View.GONE);
                        holder.linkText.setText("");
                        holder.previewContainer.removeAllViews();
                        holder.previewContainer.setVisibility((int) View.GONE);
                    }
                }

                else {
                    holder.linkText.setVisibility((int) View.GONE);
                    holder.linkText.setText("");
                    // Preview container
                    holder.previewContainer.removeAllViews();
                    holder.previewContainer.setVisibility((int) View.GONE);
                }

                // Unlike the partial bind, this block runs even when the container already holds
                // an attachment view; reuse is then decided by the tag test below.
                if (item.getName()!=null){
                    if (item.getName().contentEquals("Yes")){
                        holder.attachmentLayout.setVisibility((int) View.VISIBLE);

                        // A locked item shows progress until an inline view replaces it.
                        if (item.isLocked()){
                            holder.progressBar.setVisibility((int) View.VISIBLE);
                        }

                        else {
                            holder.progressBar.setVisibility((int) View.GONE);

                        }

                        if (item.isSelected()){
                            FileEntry fileEntry = item.getEntry();
                            if (fileEntry != null) {
                                // A non-empty path with a non-null url is checked on disk; any
                                // other filepath case shows as unopenable.
                                if (fileEntry.getSource() == FileSourceType.filepath){
                                    if (fileEntry.getName()!=null){
                                        if (fileEntry.getName().length() > 0 && item.getUrl() != null){
                                            isExist = new File(fileEntry.getName()).exists();
                                            showCantOpen = !isExist;
                                        }
                                        else {
                                            isExist = false;
                                            showCantOpen = true;
                                        }
                                    }
                                    else {
                                        isExist = false;
                                        showCantOpen = true;
                                    }

                                }
                                else if (fileEntry.getSource() == FileSourceType.fileUri) {
                                    if (fileEntry.getMimeType() != null){
                                        if (fileEntry.getMimeType().length()>0){
                                            if (item.getUrl()!=null){
                                                if (FileUtil.canOpenUri(context, fileEntry.getMimeType())){
                                                    isExist = true;
                                                    showCantOpen = false;
                                                }
                                                else {
                                                    isExist = false;
                                                    showCantOpen = true;
                                                }
                                            }
                                            else {
                                                isExist = false;
                                                showCantOpen = true;
                                            }
                                        }
                                        else {
                                            isExist = false;
                                            showCantOpen = true;
                                        }
                                    }
                                    else {
                                        isExist = false;
                                        showCantOpen = true;
                                    }
                                }
                                else {
                                    isExist = false;
                                    showCantOpen = false;
                                }

                                if (isExist){
                                    // Inline kinds hide the icon and name line and show the
                                    // attachment view in the container.
                                    if (item.getUrl().contentEquals("Image") ||
                                            item.getUrl().contentEquals("Animage")||
                                            item.getUrl().contentEquals("Audio")
                                    ){
                                        holder.fileIcon.setVisibility((int) View.GONE);
                                        holder.fileNameText.setVisibility((int) View.GONE);
                                        holder.fileContainer.setVisibility((int) View.VISIBLE);

                                        // Example: the container holds one view tagged with this
                                        // same item, so it is kept and nothing is rebuilt. With a
                                        // different tag, or with zero or several children, a new
                                        // view replaces them all.
                                        if (holder.fileContainer.getChildCount() == 1) {
                                            if (holder.fileContainer.getChildAt(0).getTag() !=  item) {
                                                View fileView = new FileAttachmentView(context, MessageListAdapter.this, isSelectionMode()).createView(
                                                        item,                          // item
                                                        item.getUrl(),
                                                        fileEntry,                     // file source
                                                        holder.fileContainer,          // parent container
                                                        holder.fileIcon                // icon reference
                                                );
                                                fileView.setTag(item);
                                                holder.fileContainer.removeAllViews();
                                                holder.fileContainer.addView(fileView);
                                            }

                                        } else {
                                            View fileView = new FileAttachmentView(context, MessageListAdapter.this, isSelectionMode()).createView(
                                                    item,                          // item
                                                    item.getUrl(),
                                                    fileEntry,                     // file source
                                                    holder.fileContainer,          // parent container
                                                    holder.fileIcon                // icon reference
                                            );
                                            fileView.setTag(item);
                                            holder.fileContainer.removeAllViews();
                                            holder.fileContainer.addView(fileView);
                                        }
                                        // The progress bar is hidden once an inline view is in
                                        // place, even for a locked item.
                                        holder.progressBar.setVisibility((int) View.GONE);
                                    }
                                    else {
                                        // Other kinds show the generic icon and the display name,
                                        // or an empty string.
                                        holder.fileContainer.removeAllViews();
                                        holder.fileContainer.setVisibility((int) View.GONE);
                                        holder.fileIcon.setVisibility((int) View.VISIBLE);
                                        holder.fileIcon.setImageResource(DrawableIds.genericFileIcon);
                                        holder.fileNameText.setVisibility((int) View.VISIBLE);
                                        holder.fileNameText.setText(item.getIcon()!=null?item.getIcon():"");
                                    }
                                }
                                else if (showCantOpen){
                                    // Missing or unopenable files show the missing-file icon.
                                    holder.fileContainer.removeAllViews();
                                    holder.fileContainer.setVisibility((int) View.GONE);
                                    holder.fileIcon.setVisibility((int) View.VISIBLE);
                                    holder.fileIcon.setImageResource(DrawableIds.missingFileIcon);
                                    holder.fileNameText.setVisibility((int) View.VISIBLE);
                                    holder.fileNameText.setText(item.getIcon()!=null?item.getIcon():"");
                                }
                            }
                        }
                        else {
                            // Unselected attachments show the missing-file icon with the display
                            // name.
                            holder.fileContainer.removeAllViews();
                            holder.fileContainer.setVisibility((int) View.GONE);
                            holder.fileIcon.setVisibility((int) View.VISIBLE);
                            holder.fileIcon.setImageResource(DrawableIds.missingFileIcon);
                            holder.fileNameText.setVisibility((int) View.VISIBLE);
                            holder.fileNameText.setText(item.getIcon()!=null?item.getIcon():"");
                        }
                    }
                    else {
                        // Any name other than "Yes" removes the attachment area and its progress
                        // bar.
                        holder.fileContainer.removeAllViews();
                        holder.fileContainer.setVisibility((int) View.GONE);
                        holder.attachmentLayout.setVisibility((int) View.GONE);
                        holder.progressBar.setVisibility((int) View.GONE);
                    }
                }
                else {
                    holder.fileContainer.removeAllViews();
                    holder.fileContainer.setVisibility((int) View.GONE);
                    holder.attachmentLayout.setVisibility((int) View.GONE);
                    holder.progressBar.setVisibility((int) View.GONE);

                }

                // Avatar binding clears earlier Glide loads, then picks the image by key, version
                // and type.
                bindAvatar(item, holder.avatar);

                // Highlighted rows get the fixed selection colour; others fall back to the theme's
                // touch feedback background.
                if (item.isVisible()) {
                    holder.rootLayout.setBackgroundColor(
                            context.getResources().getColor(ColorIds.selectedBackground));
                } else {
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    holder.rootLayout.setBackgroundResource(outValue.resourceId);
                }

                // Toggle bubble vs deleted placeholder
                if (item.isHidden()) {
                    holder.bubbleLayout.setVisibility((int) View.GONE);
                    holder.deletedLayout.setVisibility((int) View.VISIBLE);
                    holder.deletedText.setText(item.getTitle());

                } else {
                    holder.bubbleLayout.setVisibility((int) View.VISIBLE);
                    holder.deletedLayout.setVisibility((int) View.GONE);
                    // The direction is read again for the renderer; the alignment test below
                    // repeats the same comparison.
                    boolean outgoing = item.getKey().equals("out");
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(
                                    messageRenderer.getBubbleWidth(),
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Margins
                    int hmar = (int) context.getResources().getDimension(Dimens.horizontalMargin);
                    int vmar = (int) context.getResources().getDimension(Dimens.verticalMargin);

                    params.setMargins(hmar, vmar, hmar, vmar);

                    if (item.getKey().equals("out")) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END); // outgoing: end side
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_START); // incoming: start side
                    }

                    holder.bubbleLayout.setLayoutParams(params);
                    // The renderer paints right, centre and left layers for the chosen direction.
                    messageRenderer.applyBackgrounds(holder.rightBubble, holder.centerBubble, holder.leftBubble, outgoing, context);
                }
                // Time and status are filled last under their display flags.
                bindOptionalFields(holder, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * There is one view type: every row inflates the same layout, using the parent for layout
     * params but not attaching, since RecyclerView adds the view itself. The new holder reads the
     * display flags at this point.
     */
    @Override public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.messageItem, parent, false);
        return new MessageViewHolder(v);
    }

    /**
     * Receives clicks from attachment views built during binding and forwards them as onMediaOpen
     * when a listener is set.
     */
    @Override
    public void onFileClicked(String url, FileEntry fileEntry) {
        if (actionListener != null) {
            actionListener.onMediaOpen(url, fileEntry);
        }
    }

    /**
     * Rows bound before this call keep the default avatar and no status line until they are
     * rebound.
     */
    public void setSettingsProvider(ChatManager provider) {
        this.settingsProvider = provider;
    }

    /**
     * Only stores the flag; rows change their enabled state and click behaviour when they are next
     * bound.
     */
    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
    }

    /**
     * Replaces the list reference without notifying the adapter; the caller must notify it so the
     * counts and positions match.
     */
    public void setItems(ArrayList<MenuNode> items) { this.items = items; }

    /**
     * Callbacks the host implements to act on taps. Every call site checks for a null listener,
     * and none of them runs in selection mode except the link tap.
     */
    public interface MessageActionListener {
        /**
         * Called for a tapped video file icon and for clicks coming from inline attachment views.
         */
        void onMediaOpen(String url, FileEntry fileEntry);
        /**
         * Called for openable file kinds other than video, audio, HTML, documents and text, with
         * the item's display name.
         */
        void onDocumentOpen(String name, FileEntry fileEntry);
        /**
         * Called for HTML, "Documents" and "Text" attachments that were found openable.
         */
        void onTextOpen(FileEntry fileEntry);
        /**
         * Called when an unselected live attachment is tapped, or when a selected one is judged
         * not valid.
         */
        void onItemClick(MenuNode menuNode);
        /**
         * Receives the item's subtitle when the link text view is tapped.
         */
        void onLinkClick(String link);
        /**
         * Called for avatar taps outside selection mode, and only for items isShareable accepts.
         */
        void onProfileClick(MenuNode menuNode);
    }

}
