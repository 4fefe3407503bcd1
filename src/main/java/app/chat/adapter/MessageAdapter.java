/*
 * Binds a list of FileMessage items into a RecyclerView, and each item's getPosition() picks the
 * holder: a message bubble, a plain or rich HTML text row, a date header or a title. For bubble
 * rows, onBindViewHolder sets colours, time, caption, link and attachment views. It then sizes the
 * bubble either to getMaxWidth() of the shared BubbleLayoutHelper or, in compact mode, to a width
 * measured after layout and cached on the message with setPending. The display flags from
 * setDisplayOptions and the style from applyBubbleStyle are adapter state that every bind reads.
 * Holder constructors read those flags only once, so the flags should be set before rows are
 * created. Taps and attachment callbacks leave the adapter through MessageActionListener.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ColorIds;
import app.resource.DimenRes;
import app.resource.LayoutIds;
import app.resource.ResDrawables;
import app.resource.ResourceIds;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.chat.bubble.BubbleLayoutHelper;

import com.teldelin.richedittextlib.base.Cls_RichTextView;
import com.teldelin.richedittextlib.base.RichTextUtils;
import com.quaravel.jivemsglib.MessageModule.fileViewing.AttachmentViewer;
import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter is itself an AttachmentViewer.Callback, and it is passed as the callback to every
 * viewer inflated during a bind; MessageHolder is a second callback, used only by the audio viewer
 * built on tap.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AttachmentViewer.Callback  {

    /**
     * View-type codes. getItemViewType returns each item's getPosition() unchanged, and
     * onCreateViewHolder and both bind methods compare against these values. Value 0 and any
     * unknown value get a MessageHolder when created, but only 0 is bound as a bubble; other
     * unknown values match no bind branch and are left as inflated.
     */
    private static final int POSITION_MESSGAE = 0;
    private static final int POSITION_PLAIN_TEXT = 1;
    private static final int POSITION_RICH_MESSAGE = 2;
    private static final int POSITION_DATE_ITEM = 3;
    private static final int POSITION_TITLE_ITEM = 4;

    /**
     * Used for resources, colours, dp conversion, file-existence checks and every
     * AttachmentViewer; the inner holders also reach it through the outer instance.
     */
    private Context context;
    /**
     * This is the caller's own list reference. getItemCount, getItemViewType, both binds, the
     * status-icon tap and resetUploadProgress all read it, so changes made by the caller reach
     * rows only through the usual notify calls.
     */
    private ArrayList<FileMessage> messages;
    /**
     * A single helper shared by all rows. applyBubbleStyle stores the bubble style in it; binds
     * ask it for getMaxWidth, hasTail and getTailHeight, and draw backgrounds through applyLayout.
     */
    private BubbleLayoutHelper layoutHelper;

    /**
     * May be null. Every use checks it first, so without a listener taps are ignored,
     * isPlayEnabled answers false and getMessage answers null.
     */
    private MessageActionListener listener;
    /**
     * Optional. When set, a non-zero getWidth() is applied as the rich-text colour for rows whose
     * getMimeType() is "in", and a non-zero getHeight() for all other rows. getName() picks which
     * icon shows getFlags().
     */
    private AttachmentInfo chatState;
    /**
     * Flags written by setDisplayOptions; selecting is written by setSelecting. The four show
     * flags are read once in the MessageHolder constructor for visibility and relative rules, and
     * again on each bind for width sums and text. selecting disables rows and blocks avatar and
     * file taps.
     */
    private boolean showTime, showName, showStatus, showAvatar,selecting;
    /**
     * Zero means unset, in which case the holder constructor uses the defaultTextColor resource
     * for messageText. Binds with a non-null getMimeType() later replace that colour with the
     * incoming or outgoing one.
     */
    private int textColor;

    /**
     * Chooses whether the meta row (time, name, status) is anchored to the parent start or the
     * parent end. resetViewState uses it to know which rule to strip from the name and the time.
     */
    private boolean alignLeft = false;
    /**
     * When true, formatTime turns an "HH:mm" title into 12-hour form.
     */
    private boolean twelveHourFormat = false;
    /**
     * Compared with getMimeType() in isDirectionVisible. "both" lets every direction show the meta
     * row, any other non-empty value lets only an equal direction show it, and null or empty hides
     * it everywhere.
     */
    private String directionFilter = "both";

    /**
     * Fixed at construction. When true, each bubble bind first calls resetViewState, and text-only
     * bubbles shrink to their content width instead of getMaxWidth().
     */
    boolean compactMode = false;
    /**
     * Passed unchanged into every applyLayout call.
     */
    boolean animateBubbles = true;

    /**
     * Outgoing events from rows. Each method is called only when the adapter's listener field is
     * non-null. isSelectionActive and getSelectedMessage supply the answers of isPlayEnabled and
     * getMessage in both Callback implementations.
     */
    public interface MessageActionListener {
        void onLinkClick(String urlLink);
        void onFileClick(String type, FileItem fileItem);
        void onMediaClick(String fileName, FileItem fileItem);
        void onDocumentClick(FileItem fileItem);
        void onAvatarClick(FileMessage selectedFile);
        void onMessageMenu(View view, FileMessage fileMessage, int position);
        boolean isSelectionActive();
        FileMessage getSelectedMessage();
        void onRetryClick(FileMessage message);
    }

    /**
     * Stores the collaborators and builds the shared BubbleLayoutHelper from the context. Until
     * setDisplayOptions is called, all show flags stay false, alignment stays at the end side and
     * the filter stays "both".
     */
    public MessageAdapter(Context context, ArrayList<FileMessage> messages, AttachmentInfo attachmentInfo, MessageActionListener actionListener,boolean compCont,boolean animateBubbles) {
        this.context = context;
        this.messages = messages;
        layoutHelper =new BubbleLayoutHelper(context);
        listener = actionListener;
        this.chatState = attachmentInfo;
        this.compactMode = compCont;
        this.animateBubbles =animateBubbles;
    }


    /**
     * Decides whether an avatar tap reaches onAvatarClick. A null getMimeType() gives false, and a
     * getDate() of "queue" or "draft" gives false. For "out", only a getFileName() equal to
     * "Personal" gives true, and a null name falls through to false. Any other non-null value
     * gives true. Example: mime "in" with date "live" gives true, while mime "out" with name
     * "Work" gives false. An exception is logged and yields false.
     */
    private boolean isActionable(FileMessage selectedFile) {
        try {
            if (selectedFile.getMimeType()!=null){
                if (selectedFile.getDate() !=null && (selectedFile.getDate().contentEquals("queue") || selectedFile.getDate().contentEquals("draft"))){
                    return false;
                }else if (selectedFile.getMimeType().contentEquals("out")){
                    if (selectedFile.getFileName() !=null){
                        if (selectedFile.getFileName().contentEquals("Personal")){
                         return true;
                        }else{
                            return false;
                        }
                    }
                }else{
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets enabled on the view and then recurses into every child, depth first. Binds call it with
     * !isSelecting(). While selecting, the whole row, its click listeners and its inner controls
     * are disabled, and the next bind after selection ends enables them again.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewTreeEnabled(group.getChildAt(i), enabled);
            }
        }
    }



    /**
     * Applies a concrete bubble width in compact mode. It is called with either the cached
     * getPending() width or the width just computed after layout. It repeats the full-width meta
     * rules and the name width cap for this width, and sizes the bubble and bottom layouts to
     * match. When the width is narrower than getMaxWidth(), it informs the helper through
     * setPosition before applyLayout. Errors are logged, not thrown.
     */
    private void layoutBubble(int width, MessageHolder holder, FileMessage message) {
        boolean fittedNarrow = false;
        try {

            // Height wraps content and the width is the one given. The margins come from the same
            // bubble margin dimensions the binds and resetViewState use.
            RelativeLayout.LayoutParams p_viewLayoutParams = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            int  dumyMargin_horizontal = (int) context.getResources().getDimension(DimenRes.bubbleMarginHorizontal);
            int  dumyMargin_vertical =  (int) context.getResources().getDimension(DimenRes.bubbleMarginVertical);


            p_viewLayoutParams.setMargins(dumyMargin_horizontal, dumyMargin_vertical, dumyMargin_horizontal, dumyMargin_vertical);
            // Rows whose getMimeType() is "out" sit at the parent end; all others sit at the
            // start.
            if (message.getMimeType().equals("out")) {
                p_viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                p_viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            holder.messageLayout.setLayoutParams(p_viewLayoutParams);


            // The status row is pinned to the end only when the width equals the maximum. For a
            // narrower width, the rule that resetViewState removed stays off.
            if (width == layoutHelper.getMaxWidth()) {
                /// FULL WIDTH BUBBLE
                RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) holder.statusLayout.getLayoutParams();
                statusParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                holder.statusLayout.setLayoutParams(statusParams);
            }


            // The rules below apply only when isDirectionVisible passes, meaning the filter
            // matches this message and at least one meta element is enabled.
            if (isDirectionVisible(message.getMimeType())) {

                holder.messageText.setEllipsize(TextUtils.TruncateAt.END);
                holder.senderText.setEllipsize(TextUtils.TruncateAt.END);
                holder.statusText.setEllipsize(TextUtils.TruncateAt.END);


                RelativeLayout.LayoutParams metaParams = (RelativeLayout.LayoutParams) holder.metaLayout.getLayoutParams();
                // addRule on the existing params adds to whatever an earlier bind set. In compact
                // mode resetViewState has removed both parent rules first, so exactly one is
                // present afterwards.
                metaParams.addRule(alignLeft ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
                holder.metaLayout.setLayoutParams(metaParams);



                // With an avatar, the avatar is pinned to the end. In right alignment the
                // constructor has already anchored the name and the time to the left of it.
                if (showAvatar) {
                    RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
                    avatranParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                    holder.avatar.setLayoutParams(avatranParam);

                }

                // Right alignment without an avatar: the element at the end of the chain needs the
                // end rule. That is the name when it is shown, because the time sits left of it;
                // otherwise it is the time. With an avatar nothing is added, because the chain
                // hangs off the avatar.
                if (!alignLeft) {
                    /// ALIGN RIGHT
                    if (!showAvatar) {
                        if (showName) {

                            RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) holder.senderText.getLayoutParams();
                            nameparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                            holder.senderText.setLayoutParams(nameparams);

                        } else {
                            if (showTime) {
                                RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) holder.messageText.getLayoutParams();
                                timeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                holder.messageText.setLayoutParams(timeParams);
                            }
                        }
                    }
                } else {

                    /// ALIGN LEFT

                    if (showTime) {
                        // Left alignment: the chain starts with the time, already placed at the
                        // start. When the time is hidden, the name takes the start rule instead.
                        RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) holder.messageText.getLayoutParams();
                        timeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        holder.messageText.setLayoutParams(timeParams);
                    } else if (showName) {
                        RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) holder.senderText.getLayoutParams();
                        nameparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        holder.senderText.setLayoutParams(nameparams);
                    }
                }


                // Caps the name so that time, avatar and name fit the bubble width. Example: width
                // 300, avatar 40 with 8 of margins (48), time measured at 60 with 15 of margins
                // (75), name margins 10. The name may then be at most 300 − 75 − 48 − 10 = 167 px,
                // and the END ellipsize set above cuts longer names.
                if (showName) {
                    /// UPDATE MAX WIDTHS
                    int nameWidth = 0, avatarWidth = 0, timeWidth = 0;

                    if (showAvatar) {
                        RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
                        avatarWidth = (avatranParam.leftMargin + avatranParam.rightMargin + avatranParam.width);
                    }

                    if (showTime) {
                        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth is the
                        // text's natural width, available even before the view has been laid out.
                        holder.messageText.measure(0, 0);       //must call measure!
                        int messageWidth = holder.messageText.getMeasuredWidth();
                        RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) holder.messageText.getLayoutParams();
                        timeWidth = (timeParams.leftMargin + timeParams.rightMargin + messageWidth);


                    }


                    RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.senderText.getLayoutParams();
                    nameWidth = (width - timeWidth - avatarWidth - nameParams.leftMargin - nameParams.rightMargin);

                    holder.senderText.setMaxWidth(nameWidth);
                }

            }

            // The bubble and bottom layouts get the same width as messageLayout. The bottom layout
            // has to be re-anchored below topLayout because freshly built params carry no rules.
            p_viewLayoutParams = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.bubbleLayout.setLayoutParams(p_viewLayoutParams);


            p_viewLayoutParams = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            p_viewLayoutParams.addRule(RelativeLayout.BELOW, holder.topLayout.getId());
            holder.bottomLayout.setLayoutParams(p_viewLayoutParams);


            // ------------------------- UPDATE BUBBLE LAYOUT --------------------------------
            boolean isOutgoing = message.getMimeType().equals("out");
            // When the width is below the maximum, setPosition(width, true, 1 for "out" else 0)
            // hands the helper the real width, and fittedNarrow tells applyLayout to use it. At
            // full width no setPosition call is made here and fittedNarrow stays false.
            if (width < layoutHelper.getMaxWidth()) {
                layoutHelper.setPosition(width, true, isOutgoing ? 1 : 0);
                fittedNarrow = true;
            }

            // Direction is encoded as 1 for "out" and 0 otherwise, the same encoding hasTail and
            // setPosition receive.
            layoutHelper.applyLayout(holder.bubbleLayout, holder.bottomLayout, holder.topLayout, isOutgoing ? 1 : 0, context, fittedNarrow, animateBubbles);


        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Bubble row holder. Its constructor looks up every child view and fixes the visibility and
     * relative rules of the meta row from the adapter's display flags at that moment. It also
     * installs click listeners that read the bound FileMessage back from view tags set in
     * onBindViewHolder. It serves as the AttachmentViewer.Callback for audio views inflated on
     * tap.
     */
    public class MessageHolder extends RecyclerView.ViewHolder implements AttachmentViewer.Callback{
        public TextView messageText, statusText, recalledText;
        public TextView senderText;
        public TextView sizeText;
        public LinearLayout statusLayout, contentLayout;
        public RelativeLayout messageLayout, bottomLayout, topLayout, metaLayout, bubbleLayout, rowLayout;
        public LinearLayout attachmentContainer;
        public TextView linkText;
        public CircleImageView avatar;
        public ImageView fileIcon;
        public ProgressBar progressBar;
        public Cls_RichTextView richText;
        public ImageView statusIcon;
        public ImageView outgoingIcon;
        public ImageView incomingIcon;
        public RelativeLayout progressLayout;
        public RelativeLayout recalledLayout;
        /**
         * An exception anywhere in this setup is logged and stops the rest of it, including
         * listener registration.
         */
        private MessageHolder(View itemView) {
            super(itemView);
            try {

                richText = itemView.findViewById(ResourceIds.richMessage);
                // LinkMovementMethod makes the anchors that fromHtml produces in captions respond
                // to taps.
                richText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText = itemView.findViewById(ResourceIds.messageText);
                rowLayout = itemView.findViewById(ResourceIds.rowLayout);
                topLayout = itemView.findViewById(ResourceIds.topLayout);
                bubbleLayout = itemView.findViewById(ResourceIds.bubbleLayout);
                bottomLayout = itemView.findViewById(ResourceIds.bottomLayout);
                contentLayout = itemView.findViewById(ResourceIds.contentLayout);
                messageLayout = itemView.findViewById(ResourceIds.messageLayout);
                recalledLayout = itemView.findViewById(ResourceIds.recalledLayout);
                // Hidden by default; bind shows it only for messages where isStarred() is true.
                recalledLayout.setVisibility(View.GONE);
                recalledText = itemView.findViewById(ResourceIds.recalledText);
                fileIcon = itemView.findViewById(ResourceIds.fileIcon);
                avatar = itemView.findViewById(ResourceIds.avatar);
                attachmentContainer = itemView.findViewById(ResourceIds.attachmentContainer);
                progressLayout = itemView.findViewById(ResourceIds.progressLayout);
                progressBar = itemView.findViewById(ResourceIds.progressBar);
                // This tint is only a starting value. Each bind with a non-null getMimeType()
                // replaces it with the incoming or outgoing progress colour.
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ContextCompat.getColor(context, ColorIds.progressColor), android.graphics.PorterDuff.Mode.SRC_IN);
                sizeText = itemView.findViewById(ResourceIds.sizeText);
                linkText  = itemView.findViewById(ResourceIds.linkText);
                senderText = itemView.findViewById(ResourceIds.senderText);
                statusText = itemView.findViewById(ResourceIds.status);
                metaLayout = itemView.findViewById(ResourceIds.metaLayout);
                statusLayout = itemView.findViewById(ResourceIds.statusLayout);
                statusIcon = itemView.findViewById(ResourceIds.statusIcon);
                incomingIcon = itemView.findViewById(ResourceIds.incomingIcon);
                outgoingIcon = itemView.findViewById(ResourceIds.outgoingIcon);

                // textColor is read here just once, and zero falls back to the defaultTextColor
                // resource.
                if (textColor != 0) {
                    messageText.setTextColor(textColor);
                }else{
                    messageText.setTextColor(context.getResources().getColor(ColorIds.defaultTextColor));
                }

                // These visibilities reflect the flags as they were when the holder was created,
                // and later setDisplayOptions calls do not revisit existing holders. The title
                // check in bind still toggles the time per message, and bindAvatar toggles the
                // avatar.
                if (showTime) {
                    messageText.setVisibility(View.VISIBLE);
                } else {
                    messageText.setVisibility(View.GONE);
                }

                if (showName) {
                    senderText.setVisibility(View.VISIBLE);
                } else {
                    senderText.setVisibility(View.GONE);
                }

                if (showStatus) {
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
                if (showAvatar) {
                    avatar.setVisibility(View.VISIBLE);
                } else {
                    avatar.setVisibility(View.GONE);
                }

                if (alignLeft) {
                    // ALIGN LEFT
                    if (!compactMode){
                        // In compact mode this parent rule is left to the bind path.
                        // resetViewState strips both parent rules on every bind, and the
                        // full-width path or layoutBubble adds the current one back.
                        RelativeLayout.LayoutParams metaLayoutParams = (RelativeLayout.LayoutParams) metaLayout.getLayoutParams();
                        metaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        metaLayout.setLayoutParams(metaLayoutParams);
                    }

                    // Left alignment chain: the time sits at the parent start with a 15 dp start
                    // and 5 dp end margin, the name goes to its right, and the status goes below
                    // the time. These margins feed the name-width sums in bind and the posted
                    // width check.
                    RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    timeLayoutParams.setMargins(FileUtils.dpToPx(context, 15), 0, FileUtils.dpToPx(context, 5), 0);
                    timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    messageText.setLayoutParams(timeLayoutParams);

                    if (showName) {
                        // Without a time, the name is the first element, so it takes a 15 dp start
                        // margin itself; with a time it sits flush after it. Example: showTime
                        // false gives a 15 dp start and a 25 dp end margin.
                        int startMargin = showTime ? 0 : 15;
                        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        nameLayoutParams.setMargins(FileUtils.dpToPx(context, startMargin), 0, FileUtils.dpToPx(context, 10 + 15), 0);
                        nameLayoutParams.addRule(RelativeLayout.RIGHT_OF, messageText.getId());
                        senderText.setLayoutParams(nameLayoutParams);
                    }

                    if (showStatus) {
                        RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        statusLayoutParams.setMargins(FileUtils.dpToPx(context, 15), FileUtils.dpToPx(context, 3), FileUtils.dpToPx(context, 25), 0);
                        // A 3 dp top margin separates the status line from the time line above it.
                        statusLayoutParams.addRule(RelativeLayout.BELOW, messageText.getId());
                        statusText.setLayoutParams(statusLayoutParams);
                    }
                } else {
                    // Align Right
                    if (!compactMode){

                    // Right alignment outside compact mode: the meta row is pinned to the parent
                    // end here, once per holder.
                    RelativeLayout.LayoutParams metaLayoutParams = (RelativeLayout.LayoutParams) metaLayout.getLayoutParams();
                    metaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    metaLayout.setLayoutParams(metaLayoutParams);
                    }

                        // Right alignment builds the chain from the end inward: avatar, then the
                        // name left of it, then the time left of the name, with the status below
                        // the name. Dropping the avatar or the name shortens the chain. With
                        // neither shown, the time and status keep only margins, and bind supplies
                        // the end rule.
                        if (showAvatar) {
                            if (showName) {
                                // The name's start margin is 0 when the time sits beside it, and
                                // 10 dp otherwise.
                                int startMargin = showTime ? 0 : 10;
                                RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                nameLayoutParams.setMargins(FileUtils.dpToPx(context, startMargin), 0, FileUtils.dpToPx(context, 5), 0);
                                // LEFT_OF the avatar places the name directly before the avatar.
                                nameLayoutParams.addRule(RelativeLayout.LEFT_OF, avatar.getId());
                                senderText.setLayoutParams(nameLayoutParams);

                                RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                timeLayoutParams.setMargins(FileUtils.dpToPx(context, 10), 0, FileUtils.dpToPx(context, 5), 0);
                                // The time hangs off the name, so it moves whenever the name's
                                // width changes.
                                timeLayoutParams.addRule(RelativeLayout.LEFT_OF, senderText.getId());
                                messageText.setLayoutParams(timeLayoutParams);
                                if (showStatus) {
                                    RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    statusLayoutParams.setMargins(FileUtils.dpToPx(context, 10), FileUtils.dpToPx(context, 3), FileUtils.dpToPx(context, 20), 0);
                                    statusLayoutParams.addRule(RelativeLayout.BELOW, senderText.getId());
                                    statusText.setLayoutParams(statusLayoutParams);
                                }
                            } else {
                                RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                timeLayoutParams.setMargins(FileUtils.dpToPx(context, 10), 0, FileUtils.dpToPx(context, 5), 0);
                                // Without a name, the time attaches directly to the avatar, and
                                // the status goes below the time.
                                timeLayoutParams.addRule(RelativeLayout.LEFT_OF, avatar.getId());
                                messageText.setLayoutParams(timeLayoutParams);

                                if (showStatus) {
                                    RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    statusLayoutParams.setMargins(FileUtils.dpToPx(context, 10), FileUtils.dpToPx(context, 3), FileUtils.dpToPx(context, 20), 0);
                                    statusLayoutParams.addRule(RelativeLayout.BELOW, messageText.getId());
                                    statusText.setLayoutParams(statusLayoutParams);
                                }
                            }
                        } else {
                            // No avatar: the name gets no horizontal anchor here, and the bind
                            // path pins it to the parent end.
                            if (showName) {
                                int startMargin = showTime ? 0 : 10;
                                RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                nameLayoutParams.setMargins(FileUtils.dpToPx(context, startMargin), 0, FileUtils.dpToPx(context, 5), 0);
                                senderText.setLayoutParams(nameLayoutParams);

                                RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                timeLayoutParams.setMargins(FileUtils.dpToPx(context, 10), 0, FileUtils.dpToPx(context, 5), 0);
                                // The time still hangs off the name, so the name's end rule from
                                // bind positions both.
                                timeLayoutParams.addRule(RelativeLayout.LEFT_OF, senderText.getId());
                                messageText.setLayoutParams(timeLayoutParams);

                                if (showStatus) {
                                    RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    statusLayoutParams.setMargins(FileUtils.dpToPx(context, 10), FileUtils.dpToPx(context, 3), FileUtils.dpToPx(context, 20), 0);
                                    statusLayoutParams.addRule(RelativeLayout.BELOW, senderText.getId());
                                    statusText.setLayoutParams(statusLayoutParams);
                                }
                            } else {
                                // Neither avatar nor name: the time keeps only its margins and,
                                // when shown, receives its end rule during bind.
                                RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                timeLayoutParams.setMargins(FileUtils.dpToPx(context, 10), 0, FileUtils.dpToPx(context, 5), 0);
                                messageText.setLayoutParams(timeLayoutParams);

                                if (showStatus) {
                                    RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    statusLayoutParams.setMargins(FileUtils.dpToPx(context, 10), FileUtils.dpToPx(context, 3), FileUtils.dpToPx(context, 20), 0);
                                    statusLayoutParams.addRule(RelativeLayout.BELOW, messageText.getId());
                                    statusText.setLayoutParams(statusLayoutParams);
                                }
                            }
                        }
                    }
                // Reads the message from the plain tag, which bind sets only for messages with a
                // non-empty link, and forwards that link. An empty or missing link is ignored.
                linkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (listener!=null){
                                FileMessage message1 =(FileMessage) v.getTag();
                                if (message1 != null && message1.getLink() !=null && message1.getLink().length() >0) {
                                    listener.onLinkClick(message1.getLink());
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Avatar taps are dropped while selecting. Otherwise they pass on only when
                // isActionable approves the message stored under the tag key.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                        if (listener!=null){
                            if (isSelecting() == false) {
                                // Bind stores the message under ResDrawables.tagKey, so it must be
                                // read back with the same key.
                                FileMessage message1 = (FileMessage) v.getTag(ResDrawables.tagKey);
                                if (message1 != null) {
                                    if (isActionable(message1)) {
                                        listener.onAvatarClick(message1);
                                    }
                                }
                            }
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Handles a file tap. It acts only outside selection, and only for messages whose
                // getDate() is "live" and that are not pinned; anything else is just logged.
                // Encrypted messages are checked for a local file first, while unencrypted ones go
                // straight to onRetryClick.
                fileIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileMessage message1 = (FileMessage) v.getTag();
                        if (message1!=null) {

                            if (isSelecting() == false) {

                            if (message1.getDate() !=null && message1.getDate().contentEquals("live") && message1.isPinned()==false) {
                                if (message1.isEncrypted()) {
                                    FileItem fileItem = message1.getFile();
                                    if (fileItem != null) {
                                        boolean fileExists = false;
                                        boolean placeholder = false;
                                        // Path items are checked with File.exists and URI items
                                        // with FileUtils.canOpenUri, and a missing file marks the
                                        // item as a placeholder. Unlike bind, an empty path or URI
                                        // leaves both flags false, so such a tap does nothing.
                                        if (fileItem.getType() == FileSourceType.filepath) {
                                            if (fileItem.getPath() != null && fileItem.getPath().length() > 0) {
                                                // Check if the file exists at the local path
                                                fileExists = new File(fileItem.getPath()).exists();
                                                placeholder = !fileExists;
                                            }
                                        } else if (fileItem.getType() == FileSourceType.fileUri) {
                                            if (fileItem.getUri() != null && fileItem.getUri().length() > 0) {
                                                // Check if the file exists at the URI
                                                fileExists = FileUtils.canOpenUri(context, fileItem.getUri());
                                                placeholder = !fileExists;
                                            }
                                        }
                                        // Dispatches on getRemark(): "Video" goes to onMediaClick,
                                        // "Audio" plays inline, "HTML", "Documents" or "Text" go
                                        // to onDocumentClick, and anything else goes to
                                        // onFileClick with getNote() as the type. A null remark or
                                        // a missing file skips this block.
                                        if (fileExists && message1.getRemark() != null) {
                                            if (message1.getRemark().contentEquals("Video")) {
                                                if (listener != null) {
                                                    listener.onMediaClick(message1.getRemark(), fileItem);
                                                }
                                            } else if (message1.getRemark().contentEquals("Audio")) {
                                                // Audio is shown in place. The tapped icon is
                                                // hidden, and a new AttachmentViewer using this
                                                // holder as its callback replaces whatever the
                                                // container held. The progress bar is hidden
                                                // afterwards.
                                                fileIcon.setVisibility(View.GONE);
                                                attachmentContainer.setVisibility(View.VISIBLE);
                                                AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageHolder.this, isSelecting());
                                                View attachmentView = attachmentViewer.inflateView(message1, message1.getRemark(), fileItem, attachmentContainer,fileIcon);
                                                attachmentContainer.removeAllViews();
                                                attachmentContainer.addView(attachmentView);
                                                progressBar.setVisibility(View.GONE);
                                            } else if (message1.getRemark().contentEquals("HTML") || message1.getRemark().contentEquals("Documents") || message1.getRemark().contentEquals("Text")) {
                                                if (listener != null) {
                                                    listener.onDocumentClick(fileItem);
                                                }
                                            } else {
                                                if (listener != null) {
                                                    listener.onFileClick(message1.getNote(), fileItem);
                                                }
                                            }
                                        } else {
                                            // Only a file confirmed missing at a known location
                                            // triggers a retry. An item of another source type
                                            // leaves both flags false and does nothing.
                                            if (placeholder) {
                                                if (listener != null) {
                                                    listener.onRetryClick(message1);
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Unencrypted live messages go straight to onRetryClick.
                                    if (listener != null) {
                                        listener.onRetryClick(message1);
                                    }
                                }
                            }else {
                                Log.v("OnthumbnailClick","Is in Queue or in Progress");
                            }

                            }
                        }
                    }
                });
                // The position is read at tap time with getAdapterPosition, so the menu receives
                // the item currently in this slot. A failed lookup is logged.
                statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int position = getAdapterPosition();

                            if (listener !=null){
                                listener.onMessageMenu(v,messages.get(position),position);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Answers for the audio viewer created in the tap handler: it returns the listener's
         * isSelectionActive(), or false when there is no listener.
         */
        @Override
        public boolean isPlayEnabled() {
            if (listener!=null){
                return listener.isSelectionActive();
            }
            return false;
        }

        /**
         * Returns the listener's selected message, or null when there is no listener.
         */
        @Override
        public FileMessage getMessage() {
            if (listener !=null){
                return listener.getSelectedMessage();
            }
            return null;
        }

        /**
         * Taps inside an inline viewer become onMediaClick with the type string the viewer passes.
         */
        @Override
        public void onAttachmentClick(String type, FileItem fileItem) {
            if (listener !=null){
                listener.onMediaClick(type,fileItem);
            }
        }
    }


    /**
     * Holder for items whose getPosition() is 2. It uses textItemLayout and the same view ids as
     * PlainTextHolder, and lookup errors are logged.
     */
    public class RichTextHolder extends RecyclerView.ViewHolder {
        Cls_RichTextView richText;
        LinearLayout richContainer;

        public RichTextHolder(View itemView) {
            super(itemView);
            try{
                richContainer = itemView.findViewById(ResourceIds.linearLayout);
                richText = itemView.findViewById(ResourceIds.richText);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for getPosition() 1. Its lookups match RichTextHolder, and both binds feed it
     * captions parsed as HTML too.
     */
    public class PlainTextHolder extends RecyclerView.ViewHolder {
        Cls_RichTextView plainText;
        LinearLayout container;

        public PlainTextHolder(View itemView) {
            super(itemView);
            try{
                container = itemView.findViewById(ResourceIds.linearLayout);
                plainText = itemView.findViewById(ResourceIds.richText);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for getPosition() 3; bind writes the caption into dateText as is.
     */
    public class DateHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        public DateHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(ResourceIds.dateHeader);
        }
    }

    /**
     * Holder for getPosition() 4; bind writes the caption into titleText as is.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        public TitleHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds.title);
        }
    }


    /**
     * Maps the view type from getItemViewType to a holder and a layout. Types 1 and 2 inflate the
     * same text layout, and 3 and 4 get their own layouts. Everything else, including 0, falls out
     * of the switch to the bubble layout. Inflation uses the parent for layout params without
     * attaching, as RecyclerView expects.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case POSITION_PLAIN_TEXT:
                return new PlainTextHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.textItemLayout, parent, false));
            case POSITION_RICH_MESSAGE:
                return new RichTextHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.textItemLayout, parent, false));
            case POSITION_DATE_ITEM:
                return new DateHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dateItemLayout, parent, false));

            case POSITION_TITLE_ITEM:
                return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.titleItemLayout, parent, false));


        }
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.messageItemLayout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // The item's getPosition() picks the branch. The cast below relies on
            // onCreateViewHolder having built the matching holder from the same value.
            if (messages.get(position).getPosition() ==POSITION_MESSGAE) {
                MessageHolder messageHolder = (MessageHolder) holder;
                    // The enabled state is reset on every bind, so rows recycled into or out of
                    // selection mode match the current isSelecting().
                    setViewTreeEnabled(messageHolder.itemView,!isSelecting());


                FileMessage message = messages.get(position);
                if (message == null) return;
                // In compact mode a recycled holder may carry widths and rules set for another
                // message. They are cleared here before this bind adds its own.
                if (compactMode){
                    /// RESET LAYOUT
                    resetViewState(messageHolder,message);
                }

                // The file icon listener reads this tag, so a tap sees the message now bound to
                // this holder.
                messageHolder.fileIcon.setTag(message);
                String dir = message.getMimeType();

                if (dir != null) {
                    // A getMimeType() of "in" takes the incoming palette, any other non-null value
                    // takes the outgoing one, and null skips colouring entirely.
                    if (message.getMimeType().contentEquals("in")) {
                        /// INCOMING
                        boolean queued = (message.getDate() != null && message.getDate().equals("queue") && !message.isPinned());
                       // queued is true when getDate() is "queue" and the message is not pinned.
                       // In that case the file icon gets queuedTint instead of the direction's
                       // tint.
                       messageHolder.fileIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(queued ? ColorIds.queuedTint : ColorIds.incomingTint)));
                        messageHolder.statusIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ColorIds.incomingTint)));
                        messageHolder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, ColorIds.incomingProgressColor), PorterDuff.Mode.SRC_IN);

                        messageHolder.senderText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.messageText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.statusText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.sizeText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.linkText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        if (chatState !=null){
                            if (chatState.getWidth() !=0){
                                // A non-zero chatState.getWidth() becomes the rich-text colour for
                                // incoming rows; zero leaves the colour unchanged.
                                messageHolder.richText.setTextColor(chatState.getWidth());
                            }
                        }

                        messageHolder.richText.setLinkTextColor(ContextCompat.getColor(context, ColorIds.incomingLinkColor));

                    } else {
                        /// OUTGOING
                        boolean queued = (message.getDate() != null && message.getDate().equals("queue") && !message.isPinned());
                        messageHolder.fileIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(queued ? ColorIds.queuedTint : ColorIds.outgoingTint)));
                        messageHolder.statusIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ColorIds.outgoingTint)));
                        messageHolder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, ColorIds.outgoingProgressColor), PorterDuff.Mode.SRC_IN);

                        messageHolder.senderText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.messageText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.statusText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.sizeText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.linkText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        if (chatState !=null){
                            // Outgoing rows use a non-zero chatState.getHeight() as their
                            // rich-text colour in the same way.
                            if (chatState.getHeight() !=0){
                                messageHolder.richText.setTextColor(chatState.getHeight());
                            }
                        }
                        messageHolder.richText.setLinkTextColor(ContextCompat.getColor(context, ColorIds.outgoingLinkColor));
                    }
                }

                // The avatar tap handler reads the message back with this same tag key.
                messageHolder.avatar.setTag(ResDrawables.tagKey, message);

                // The link tag is set only for non-empty links. Otherwise linkText is hidden
                // further down, so its click listener cannot fire for this row.
                if (message.getLink() != null && message.getLink().length() > 0) {
                    messageHolder.linkText.setTag(message);
                }

                // getTitle() is the time source. Without a title, the time line is hidden and
                // emptied even when showTime is on.
                if (message.getTitle() !=null && message.getTitle().length()>0) {
                    messageHolder.messageText.setVisibility(showTime ?  View.VISIBLE : View.GONE);
                    if (showName) {
                        // When the name follows, the time gets a colon suffix, for example
                        // "14:05:", or "02:05 pm:" in 12-hour mode with an English locale.
                        messageHolder.messageText.setText(formatTime(message) + ":");
                    } else {
                        messageHolder.messageText.setText(formatTime(message));
                    }
                }else{
                    messageHolder.messageText.setVisibility(View.GONE);
                    messageHolder.messageText.setText("");
                }

                // Captions show as HTML in richText, except for messages in the "emotune" folder,
                // whose content AttachmentViewer renders further down.
                if (message.getCaption() != null && message.getCaption().length() > 0 && (message.getFolder()==null || !message.getFolder().equals("emotune"))) {
                    messageHolder.richText.setVisibility(View.VISIBLE);
                    String text = message.getCaption();
                    Spanned spanned = null;
                    // For a "url" folder, the caption is wrapped as an anchor pointing to itself
                    // before parsing, so abc becomes <a href="abc">abc</a>, which the holder's
                    // LinkMovementMethod makes tappable.
                    if ("url".equals(message.getFolder())){
                        text = "<a href=\""+text+"\">"+text+"</a>";
                    }
                    spanned =RichTextUtils.fromHtml(text);
                    messageHolder.richText.setText(spanned);
                } else {
                    messageHolder.richText.setVisibility(View.GONE);
                    messageHolder.richText.setText("");
                }

                if (message.getLink() != null && message.getLink().length() > 0) {
                    messageHolder.linkText.setVisibility(View.VISIBLE);
                    messageHolder.linkText.setLinkTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.linkColor)));
                    messageHolder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                    // The SPANNABLE buffer type lets a span be attached after setText. The
                    // ClickableSpan covers the whole link, from 0 to its length.
                    messageHolder.linkText.setText(message.getLink(), TextView.BufferType.SPANNABLE);
                    ((Spannable) messageHolder.linkText.getText()).setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, 0, message.getLink().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    messageHolder.linkText.setVisibility(View.GONE);
                    messageHolder.linkText.setText("");
                }
                // ------------------------------------------------ FILE -----------------------------------------------------------------
                int showLock = (message.getStatus() !=null && message.getStatus().contentEquals("Yes") && message.isEncrypted()) ? View.VISIBLE : View.GONE;
                // statusIcon shows only when getStatus() is "Yes" and isEncrypted() is true.
                messageHolder.statusIcon.setVisibility(showLock);
                // A getStatus() of "Yes" takes the attachment path. The size line and progress
                // area show, the spinner shows only while isPinned(), and the attachment view is
                // then chosen from file presence and getRemark().
                if (message.getStatus() != null && message.getStatus().contentEquals("Yes") ) {
                    messageHolder.progressLayout.setVisibility(View.VISIBLE);
                    messageHolder.sizeText.setVisibility(View.VISIBLE);
                    if (message.isPinned()) {
                        messageHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        messageHolder.progressBar.setVisibility(View.GONE);
                    }

                    // sizeText is written only for a non-null getNote(); in compact mode
                    // resetViewState has already emptied it.
                    if (message.getNote() !=null){

                        messageHolder.sizeText.setText(message.getNote());
                    }
                    if (message.isEncrypted()){
                        FileItem fileItem = message.getFile();
                        if (fileItem != null) {
                            boolean fileExists = false;
                            boolean placeholder = false;
                            // Unlike the tap handler, bind treats an empty path or URI, or a null
                            // getRemark(), as a placeholder. A null getFile() or another source
                            // type changes nothing in this block.
                            if (fileItem.getType() == FileSourceType.filepath) {
                                if (fileItem.getPath() !=null && fileItem.getPath().length() >0 && message.getRemark()!=null) {
                                    // Check if the file exists at the local path
                                    fileExists = new File(fileItem.getPath()).exists();
                                    placeholder =!fileExists;
                                } else {
                                    placeholder = true;
                                }
                            }else if (fileItem.getType() == FileSourceType.fileUri) {
                                if (fileItem.getUri() !=null && fileItem.getUri().length() >0 && message.getRemark()!=null) {
                                    // Check if the file exists at the URI
                                      fileExists = FileUtils.canOpenUri(context,fileItem.getUri());
                                     placeholder =!fileExists;
                                } else {
                                    placeholder = true;
                                }
                            }
                            if (fileExists) {
                                // "Image", "Animage" and "Audio" remarks render inline in
                                // attachmentContainer. Other remarks whose file exists show the
                                // document icon.
                                if (message.getRemark().contentEquals("Image") || message.getRemark().contentEquals("Animage") || message.getRemark().contentEquals("Audio")) {
                                    messageHolder.fileIcon.setVisibility(View.GONE);
                                    messageHolder.attachmentContainer.setVisibility(View.VISIBLE);
                                    // A container holding one child tagged with this same message
                                    // object (compared by reference) is kept, so rebinding the
                                    // same message does not rebuild its viewer. Any other content
                                    // is replaced by a new view tagged with the message.
                                    if (messageHolder.attachmentContainer.getChildCount()==1){
                                         if (messageHolder.attachmentContainer.getChildAt(0).getTag() != message) {
                                             // Viewers built during bind use the adapter as their
                                             // callback, while the audio viewer built on tap uses
                                             // the holder. Both forward to the same listener
                                             // methods.
                                             AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                                             View attachmentView = attachmentViewer.inflateView(message, message.getRemark(), fileItem, messageHolder.attachmentContainer, messageHolder.fileIcon);
                                             attachmentView.setTag(message);
                                             messageHolder.attachmentContainer.removeAllViews();
                                             messageHolder.attachmentContainer.addView(attachmentView);
                                         }
                                    }else{
                                        AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                                        View attachmentView = attachmentViewer.inflateView(message, message.getRemark(), fileItem, messageHolder.attachmentContainer,messageHolder.fileIcon);
                                        attachmentView.setTag(message);
                                        messageHolder.attachmentContainer.removeAllViews();
                                        messageHolder.attachmentContainer.addView(attachmentView);
                                    }

                                    messageHolder.progressBar.setVisibility(View.GONE);
                                } else {
                                    messageHolder.attachmentContainer.removeAllViews();
                                    messageHolder.attachmentContainer.setVisibility(View.GONE);
                                    messageHolder.fileIcon.setVisibility(View.VISIBLE);
                                    messageHolder.fileIcon.setImageResource(ResDrawables.documentIcon);
                                }
                            } else {
                                // For the two known source types, a file that is absent always
                                // sets placeholder, so the placeholder icon replaces any inline
                                // attachment.
                                if (placeholder) {
                                    messageHolder.attachmentContainer.removeAllViews();
                                    messageHolder.attachmentContainer.setVisibility(View.GONE);
                                    messageHolder.fileIcon.setVisibility(View.VISIBLE);
                                    messageHolder.fileIcon.setImageResource(ResDrawables.placeholderIcon);
                                }
                            }
                        }
                    }else{
                        // Unencrypted items with status "Yes" show the placeholder icon without
                        // any file check.
                        messageHolder.attachmentContainer.removeAllViews();
                        messageHolder.attachmentContainer.setVisibility(View.GONE);
                        messageHolder.fileIcon.setVisibility(View.VISIBLE);
                        messageHolder.fileIcon.setImageResource(ResDrawables.placeholderIcon);
                    }

                } else if (message.getFolder() !=null && message.getFolder().equals("emotune")){
                    // Items in the "emotune" folder are rendered by AttachmentViewer with the type
                    // "Emotune" and the message's getFile(), reusing the same one-child tag check.
                    // The size and progress views are hidden.
                    messageHolder.progressLayout.setVisibility(View.GONE);
                    messageHolder.attachmentContainer.setVisibility(View.VISIBLE);
                    messageHolder.progressBar.setVisibility(View.GONE);
                    messageHolder.sizeText.setVisibility(View.GONE);

                    if (messageHolder.attachmentContainer.getChildCount()==1) {
                        if (messageHolder.attachmentContainer.getChildAt(0).getTag() != message) {
                            AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                            View attachmentView = attachmentViewer.inflateView(message, "Emotune", message.getFile(), messageHolder.attachmentContainer,messageHolder.fileIcon);
                            attachmentView.setTag(message);
                            messageHolder.attachmentContainer.removeAllViews();
                            messageHolder.attachmentContainer.addView(attachmentView);
                        }
                    }else{
                        AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                        View attachmentView = attachmentViewer.inflateView(message, "Emotune", message.getFile(), messageHolder.attachmentContainer,messageHolder.fileIcon);
                        attachmentView.setTag(message);
                        messageHolder.attachmentContainer.removeAllViews();
                        messageHolder.attachmentContainer.addView(attachmentView);
                    }
                }else{
                    // For an item that is neither status "Yes" nor "emotune", the attachment and
                    // progress views are emptied and hidden.
                    messageHolder.attachmentContainer.removeAllViews();
                    messageHolder.attachmentContainer.setVisibility(View.GONE);
                    messageHolder.progressLayout.setVisibility(View.GONE);
                    messageHolder.progressBar.setVisibility(View.GONE);
                }
                // ------------------------------------------------ AVATAR & SENDER NAME -----------------------------------------------------------------
                if (showAvatar) {
                    // bindAvatar runs only when avatars are enabled. Otherwise the avatar keeps
                    // the GONE it was given when the holder was created under showAvatar false.
                    bindAvatar(message, messageHolder.avatar);
                }
                // bindName fills the name and empties the status line, following the show flags.
                bindName(messageHolder, message);
                // The meta row hides when the direction filter excludes this message or every meta
                // element is turned off.
                messageHolder.metaLayout.setVisibility(isDirectionVisible(message.getMimeType()) ? View.VISIBLE : View.GONE);
                // ------------------------------------------------ SELECT STATE COLOR -----------------------------------------------------------------

                if (message.isDeleted() == true) {
                    // Rows where isDeleted() is true get the selectedBackground colour. Other rows
                    // get the theme's selectableItemBackground, resolved per bind, which supplies
                    // the standard touch feedback.
                    messageHolder.rowLayout.setBackgroundColor(context.getResources().getColor(ColorIds.selectedBackground));
                } else {
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    messageHolder.rowLayout.setBackgroundResource(outValue.resourceId);
                }

                // ------------------------------------------------ RECALLED MESSAGE -----------------------------------------------------------------
                if (message.isStarred() == true) {
                    // When isStarred() is true, recalledLayout showing the caption replaces the
                    // whole bubble, and the width and styling steps below are skipped.
                    messageHolder.messageLayout.setVisibility(View.GONE);
                    messageHolder.recalledLayout.setVisibility(View.VISIBLE);
                    messageHolder.recalledText.setText(message.getCaption());
                } else {
                    messageHolder.messageLayout.setVisibility(View.VISIBLE);
                    messageHolder.recalledLayout.setVisibility(View.GONE);

                    // ------------------------------------------------ SPACE FOR TAIL & NORMAL MESSAGE -----------------------------------------------------------------
                    boolean isOutgoing = message.getMimeType().equals("out");
                    // The meta row's bottom margin depends on whether the helper draws a tail for
                    // this direction. With no tail, it is the larger of 20 dp and the rounded tail
                    // height: if dpToPx(20) is 40 and getTailHeight() is 24.6, max(40, 25) gives
                    // 40 px. With a tail, it is 0.
                    RelativeLayout.LayoutParams msgParam = (RelativeLayout.LayoutParams) messageHolder.metaLayout.getLayoutParams();
                    int bottomSize = 0;
                    if (!layoutHelper.hasTail(isOutgoing ? 1 : 0)) {
                        bottomSize = Math.max(FileUtils.dpToPx(context, 20), Math.round(layoutHelper.getTailHeight()));
                    }
                    msgParam.setMargins(0, 0, 0, bottomSize);
                    messageHolder.metaLayout.setLayoutParams(msgParam);
                    // -2 is the value of LayoutParams.WRAP_CONTENT, so a bubble that is not
                    // widened below wraps its content.
                    int fixWidth = -2;
                    // Outside compact mode the width is always the maximum. In compact mode,
                    // status "Yes" or an "emotune" folder also take the maximum, because && binds
                    // tighter than ||. Text bubbles wrap unless their natural caption width
                    // exceeds the maximum.
                    if (!compactMode) {
                        /// FULL MODE
                        fixWidth = layoutHelper.getMaxWidth();
                    }else{
                        if (message.getStatus() !=null && message.getStatus().contentEquals("Yes") || message.getFolder() !=null && message.getFolder().contentEquals("emotune")) {
                            fixWidth = layoutHelper.getMaxWidth();
                        }else{
                            /// COMPRESS MESSAGE WIDTH TO MSGTEXT
                            if (compactMode) {
                                // The caption's natural width plus its start and end margins
                                // decides. Example: 250 + 16 = 266 against a maximum of 600 keeps
                                // WRAP_CONTENT, while 700 + 16 switches to the maximum.
                                messageHolder.richText.measure(0, 0);
                                int richWidth = messageHolder.richText.getMeasuredWidth();
                                LinearLayout.LayoutParams richParam = (LinearLayout.LayoutParams) messageHolder.richText.getLayoutParams();
                                richWidth = richWidth + (richParam.getMarginStart() + richParam.getMarginEnd());

                                if (richWidth > layoutHelper.getMaxWidth()) {
                                    /// TEXT IS MORE LENGTHY THEN AVILABLE FULL WIDTH
                                    fixWidth = layoutHelper.getMaxWidth();
                                }
                            }
                        }
                    }
                    // messageLayout gets the chosen width and the shared bubble margins. It is
                    // aligned to the end for "out" rows and to the start otherwise, the same as in
                    // layoutBubble.
                    RelativeLayout.LayoutParams p_viewLayoutParams = new RelativeLayout.LayoutParams(fixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int  dumyMargin_horizontal = (int) context.getResources().getDimension(DimenRes.bubbleMarginHorizontal);
                    int  dumyMargin_vertical =  (int) context.getResources().getDimension(DimenRes.bubbleMarginVertical);
                    p_viewLayoutParams.setMargins(dumyMargin_horizontal, dumyMargin_vertical, dumyMargin_horizontal, dumyMargin_vertical);
                    if (message.getMimeType().equals("out")) {
                        p_viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    } else {
                        p_viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    }
                    messageHolder.messageLayout.setLayoutParams(p_viewLayoutParams);


                    // At the maximum width, the meta rules and the name cap are applied directly,
                    // and the background is drawn with fittedNarrow false. No post is needed
                    // because the width is already known.
                    if (fixWidth == layoutHelper.getMaxWidth()) {
                        /// FULL WIDTH BUBBLE
                        p_viewLayoutParams = new RelativeLayout.LayoutParams(fixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        messageHolder.bubbleLayout.setLayoutParams(p_viewLayoutParams);

                        p_viewLayoutParams = new RelativeLayout.LayoutParams(fixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        p_viewLayoutParams.addRule(RelativeLayout.BELOW, messageHolder.topLayout.getId());
                        messageHolder.bottomLayout.setLayoutParams(p_viewLayoutParams);

                        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) messageHolder.statusLayout.getLayoutParams();
                        statusParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        messageHolder.statusLayout.setLayoutParams(statusParams);

                        // The meta row rules and ellipsizing are applied only when the direction
                        // filter and flags let the meta row show, as in layoutBubble.
                        if (isDirectionVisible(message.getMimeType())) {

                            messageHolder.messageText.setEllipsize(TextUtils.TruncateAt.END);
                            messageHolder.senderText.setEllipsize(TextUtils.TruncateAt.END);
                            messageHolder.statusText.setEllipsize(TextUtils.TruncateAt.END);


                            RelativeLayout.LayoutParams metaParams = (RelativeLayout.LayoutParams) messageHolder.metaLayout.getLayoutParams();
                            metaParams.addRule(alignLeft ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
                            messageHolder.metaLayout.setLayoutParams(metaParams);



                            if (showAvatar) {
                                RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
                                avatranParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                                messageHolder.avatar.setLayoutParams(avatranParam);

                            }

                            if (!alignLeft) {
                                /// ALIGN RIGHT
                                if (!showAvatar) {
                                    if (showName) {

                                        RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                        nameparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        messageHolder.senderText.setLayoutParams(nameparams);

                                    } else {
                                        if (showTime) {
                                            RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                            timeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                            messageHolder.messageText.setLayoutParams(timeParams);
                                        }
                                    }
                                }
                            } else {

                                /// ALIGN LEFT

                                if (showTime) {
                                    RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                    timeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                    messageHolder.messageText.setLayoutParams(timeParams);
                                } else if (showName) {
                                    RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                    nameparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                    messageHolder.senderText.setLayoutParams(nameparams);
                                }
                            }

                            // This name cap is the same as in layoutBubble, computed from
                            // fixWidth. For example, 600 − 75 − 48 − 10 gives a maximum of 467 px.
                            if (showName) {
                                /// UPDATE MAX WIDTHS
                                int nameWidth = 0, avatarWidth = 0, timeWidth = 0;

                                if (showAvatar) {
                                    RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
                                    avatarWidth = (avatranParam.leftMargin + avatranParam.rightMargin + avatranParam.width);
                                }

                                if (showTime) {
                                    messageHolder.messageText.measure(0, 0);       //must call measure!
                                    int messageWidth = messageHolder.messageText.getMeasuredWidth();
                                    RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                    timeWidth = (timeParams.leftMargin + timeParams.rightMargin + messageWidth);


                                }


                                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                nameWidth = (fixWidth - timeWidth - avatarWidth - nameParams.leftMargin - nameParams.rightMargin);

                                messageHolder.senderText.setMaxWidth(nameWidth);
                            }

                        }

                        // fittedNarrow is false here because the bubble uses the full width and
                        // setPosition is not called for it.
                        layoutHelper.applyLayout(messageHolder.bubbleLayout, messageHolder.bottomLayout, messageHolder.topLayout, isOutgoing ? 1 : 0, context, false, animateBubbles);

                    } else {

                        // Below the maximum width, which happens only for compact text bubbles: a
                        // measured width is needed when the helper is not fixed-width or when the
                        // meta row must fit. Otherwise the bubble is styled at its wrapped size at
                        // once.
                        if (!layoutHelper.isFixedWidth() || isDirectionVisible(message.getMimeType())) {
                            // A width cached by an earlier pass is reused directly, so a message
                            // already measured needs no second post. resetUploadProgress clears
                            // these caches.
                            if (message.getPending()>0){
                                layoutBubble(message.getPending(), messageHolder, message);
                            }else {
                                // The widths read below come from getWidth(), which stays 0 until
                                // the views have been laid out, so the work runs later from the
                                // view's message queue.
                                messageHolder.messageLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Widen the laid-out bubble so the meta row fits, capped at the max width
                                            int requestWidth = messageHolder.messageLayout.getWidth();
                                            if (isDirectionVisible(message.getMimeType())) {
                                                int nameWidth = 0, avatarWidth = 0, timeWidth = 0, statusWidth = 0;

                                                if (showTime) {
                                                    RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                                    timeWidth = (timeParams.leftMargin + timeParams.rightMargin + messageHolder.messageText.getWidth());
                                                }

                                                if (showName) {
                                                    RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                                    nameWidth = nameParams.leftMargin + nameParams.rightMargin + messageHolder.senderText.getWidth();
                                                }

                                                if (showStatus) {
                                                    RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) messageHolder.statusText.getLayoutParams();
                                                    statusWidth = statusParams.leftMargin + statusParams.rightMargin + messageHolder.statusText.getWidth();
                                                }

                                                if (showAvatar) {
                                                    RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
                                                    avatarWidth = avatranParam.leftMargin + avatranParam.rightMargin + avatranParam.width;
                                                }


                                                // The needed width is the wider of the time+name
                                                // line and the status line, plus the avatar.
                                                // Example: bubble 180, time 60, name 100, status 120
                                                // and avatar 48 give max(160, 120) + 48 = 208, which
                                                // replaces 180. The maximum-width cap below then
                                                // applies.
                                                int maxMeasured = Math.max(timeWidth + nameWidth, statusWidth) + avatarWidth;
                                                if (requestWidth < maxMeasured) {
                                                    requestWidth = maxMeasured;
                                                }
                                            }

                                            // The cap applies whether or not the meta row was
                                            // measured, so the width passed on never exceeds
                                            // getMaxWidth().
                                            if (requestWidth > layoutHelper.getMaxWidth()) {
                                                requestWidth = layoutHelper.getMaxWidth();
                                            }
                                            // The final width is cached on the message, so later
                                            // binds of it skip the post and call layoutBubble with
                                            // this value.
                                            message.setPending(requestWidth);
                                            layoutBubble(requestWidth, messageHolder, message);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } else {
                            // A fixed-width helper with no meta row to fit: only the background is
                            // drawn, at the wrapped width, with fittedNarrow false.
                            layoutHelper.applyLayout(messageHolder.bubbleLayout, messageHolder.bottomLayout, messageHolder.topLayout, isOutgoing ? 1 : 0, context, false, animateBubbles);
                        }
                    }
                }
                // With chatState set, getFlags() is used as a drawable resource. It goes to the
                // outgoing icon when chatState.getName() is "out" and to the incoming icon when it
                // is "in". Zero flags, a null name or any other name hide both icons, and without
                // chatState neither icon is touched.
                if (chatState !=null) {
                    if (chatState.getName() != null && message.getFlags() != 0) {
                        if (chatState.getName().contentEquals("out")) {
                            messageHolder.outgoingIcon.setVisibility(View.VISIBLE);
                            messageHolder.outgoingIcon.setImageResource(message.getFlags());
                        } else if (chatState.getName().contentEquals("in")) {
                            messageHolder.incomingIcon.setVisibility(View.VISIBLE);
                            messageHolder.incomingIcon.setImageResource(message.getFlags());
                        } else {
                            messageHolder.outgoingIcon.setVisibility(View.GONE);
                            messageHolder.incomingIcon.setVisibility(View.GONE);
                        }
                    } else {
                        messageHolder.outgoingIcon.setVisibility(View.GONE);
                        messageHolder.incomingIcon.setVisibility(View.GONE);
                    }
                }

            }else if (messages.get(position).getPosition() ==POSITION_DATE_ITEM){
                // Header items show their caption text, or empty text for a null or empty caption.
                DateHolder dateHolder = (DateHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length() >0) {
                    dateHolder.dateText.setText(messages.get(position).getCaption());

                }else{
                    dateHolder.dateText.setText("");
                }
            }else if (messages.get(position).getPosition() ==POSITION_TITLE_ITEM){
                TitleHolder titleHolder = (TitleHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length() >0) {
                    titleHolder.titleText.setText(messages.get(position).getCaption());

                }else{
                    titleHolder.titleText.setText("");
                }
            }else if (messages.get(position).getPosition() ==POSITION_RICH_MESSAGE){
                // Rich and plain text items both parse their caption with RichTextUtils.fromHtml,
                // so markup in either is rendered.
                RichTextHolder richTextHolder = (RichTextHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length() >0) {
                    Spanned spanned =RichTextUtils.fromHtml(messages.get(position).getCaption());
                    richTextHolder.richText.setText(spanned);
                }else{
                    richTextHolder.richText.setText("");
                }
            }else if (messages.get(position).getPosition() ==POSITION_PLAIN_TEXT){
                PlainTextHolder plainTextHolder = (PlainTextHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length()>0){
                    Spanned spanned =RichTextUtils.fromHtml(messages.get(position).getCaption());
                    plainTextHolder.plainText.setText(spanned);

                }else{
                    plainTextHolder.plainText.setText("");
                }

            }

        } catch (Exception e) {
            // Any failure during bind, including a cast to the wrong holder, is logged here and
            // does not reach RecyclerView.
            e.printStackTrace();
        }


    }

    /**
     * Sets every cached bubble width to 0, so the next bind of each compact text bubble measures
     * again after layout. No notify call is made here, so rows change only when they are next
     * bound.
     */
    public void resetUploadProgress() {
        try {
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    messages.get(i).setPending(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Undoes what an earlier bind added to a recycled holder in compact mode: parent rules on the
     * status, avatar, name, time and meta rows, the name width cap, ellipsizing, meta margins,
     * backgrounds and texts. Widths go back to WRAP_CONTENT, or to MATCH_PARENT and getMaxWidth()
     * for status "Yes" and "emotune" items. The bubble → top → bottom stack is rebuilt from fresh
     * params. It must run before any bind step that adds rules.
     */
    public void resetViewState(MessageHolder messageHolder, FileMessage message) {
        try {
            // Drops the end rule that the full-width path adds to the status row.
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) messageHolder.statusLayout.getLayoutParams();
            statusParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            messageHolder.statusLayout.setLayoutParams(statusParams);


            /// Reset attachment
           messageHolder.attachmentContainer.setVisibility(View.GONE);

           /// Align AVATAR
            RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
            // Drops the end rule the avatar receives when the meta row is laid out.
            avatranParam.removeRule(RelativeLayout.ALIGN_PARENT_END);
            messageHolder.avatar.setLayoutParams(avatranParam);

            // The name and time lose only the parent rule that bind adds under the current
            // alignLeft value.
            int removeRule = alignLeft ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END;
            RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
            nameparams.removeRule(removeRule);
            messageHolder.senderText.setLayoutParams(nameparams);

            RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
            timeParams.removeRule(removeRule);
            messageHolder.messageText.setLayoutParams(timeParams);

            // Lifts the cap set by the name-width calculation, so an earlier, narrower cap does
            // not limit this message's name.
            messageHolder.senderText.setMaxWidth(Integer.MAX_VALUE);

            // ELIPSE
            messageHolder.messageText.setEllipsize(null);
            messageHolder.senderText.setEllipsize(null);
            messageHolder.statusText.setEllipsize(null);


            // Both parent rules and all margins are removed, since bind sets the bottom margin
            // again and adds back one parent rule.
            RelativeLayout.LayoutParams metaParams = (RelativeLayout.LayoutParams) messageHolder.metaLayout.getLayoutParams();
            metaParams.removeRule( RelativeLayout.ALIGN_PARENT_END);
            metaParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            metaParams.setMargins(0,0,0,0);
            messageHolder.metaLayout.setLayoutParams(metaParams);

            // Clear backgrounds
            messageHolder.bubbleLayout.setBackground(null);
            // The backgrounds are cleared before this bind's applyLayout call.
            messageHolder.topLayout.setBackground(null);
            messageHolder.bottomLayout.setBackground(null);

            // This is the same width decision as the bind's compact branch: status "Yes" or an
            // "emotune" folder means a full-width bubble.
            boolean fullWidth =  (message.getStatus() != null && message.getStatus().contentEquals("Yes") || message.getFolder() != null && message.getFolder().equals("emotune"));

            //Reset bubble width
            RelativeLayout.LayoutParams p_viewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageHolder.bubbleLayout.setLayoutParams(p_viewLayoutParams);

            // Reset top width
            p_viewLayoutParams = new RelativeLayout.LayoutParams(
                    fullWidth ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Fresh params carry no rules, so topLayout is re-anchored below bubbleLayout, and
            // bottomLayout below topLayout, to keep the vertical stack.
            p_viewLayoutParams.addRule(RelativeLayout.BELOW, messageHolder.bubbleLayout.getId());
            messageHolder.topLayout.setLayoutParams(p_viewLayoutParams);


            // Reset bottom width
            p_viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            p_viewLayoutParams.addRule(RelativeLayout.BELOW, messageHolder.topLayout.getId());
            messageHolder.bottomLayout.setLayoutParams(p_viewLayoutParams);

            // Reset content width
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(fullWidth ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // contentLayout is given new params and forced back to a vertical orientation.
            messageHolder.contentLayout.setLayoutParams(contentParams);
            messageHolder.contentLayout.setOrientation(LinearLayout.VERTICAL);


            // messageLayout gets its width, margins and side alignment as it would in bind, so the
            // reset row is already positioned before bind measures anything.
            int msgFixWidth = (fullWidth ? layoutHelper.getMaxWidth() : RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams msgParam = new RelativeLayout.LayoutParams(msgFixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int  dumyMargin_horizontal = (int) context.getResources().getDimension(DimenRes.bubbleMarginHorizontal);
            int  dumyMargin_vertical =  (int) context.getResources().getDimension(DimenRes.bubbleMarginVertical);
            msgParam.setMargins(dumyMargin_horizontal, dumyMargin_vertical, dumyMargin_horizontal, dumyMargin_vertical);
            if (message.getMimeType().equals("out")) {
                msgParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                msgParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            messageHolder.messageLayout.setLayoutParams(msgParam);

            // All texts are cleared. The bind then sets the ones that apply, and any text it
            // leaves untouched stays empty instead of showing the previous message's content.
            messageHolder.richText.setText("");
            messageHolder.linkText.setText("");
            messageHolder.sizeText.setText("");
            messageHolder.messageText.setText("");
            messageHolder.senderText.setText("");
            messageHolder.statusText.setText("");

            // requestLayout and invalidate make the new params and cleared backgrounds take effect
            // on the next frame.
            messageHolder.rowLayout.requestLayout();
            messageHolder.rowLayout.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Partial rebind. If the first payload is a FileMessage, it is used in place of the list item
     * for a bubble row. No payload, or a payload of another type, falls back to RecyclerView's
     * default, which calls onBindViewHolder(holder, position). Unlike the full bind, an attachment
     * is built only when the container has no children, so an attachment view already in place is
     * kept across payload updates.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        try {
            if (messages.get(position).getPosition() ==POSITION_MESSGAE) {
                MessageHolder messageHolder = (MessageHolder) holder;
                if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof FileMessage)) {
                    // No usable payload, fall back to a full bind
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }
                // The enabled state follows isSelecting(), as in the full bind.
                setViewTreeEnabled(messageHolder.itemView, !isSelecting());

                // Only the first payload is used; any later payloads in the same batch are
                // ignored.
                FileMessage message = (FileMessage) payloads.get(0);
                if (message == null) return;
                // The compact reset runs before any rule is added, the same order the full bind
                // relies on.
                if (compactMode) {
                    /// RESET LAYOUT
                    resetViewState(messageHolder, message);
                }

                // The file icon tag now points at the payload message, so taps use its fields.
                messageHolder.fileIcon.setTag(message);
                String dir = message.getMimeType();

                if (dir != null) {
                    // Colouring repeats the full bind: "in" takes the incoming palette, anything
                    // else non-null takes the outgoing one, with the queued tint and the chatState
                    // text colours.
                    if (message.getMimeType().contentEquals("in")) {
                        /// INCOMING
                        boolean queued = (message.getDate() != null && message.getDate().equals("queue") && !message.isPinned());
                        messageHolder.fileIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(queued ? ColorIds.queuedTint : ColorIds.incomingTint)));
                        messageHolder.statusIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ColorIds.incomingTint)));
                        messageHolder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, ColorIds.incomingProgressColor), PorterDuff.Mode.SRC_IN);

                        messageHolder.senderText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.messageText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.statusText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.sizeText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        messageHolder.linkText.setTextColor(context.getResources().getColor(ColorIds.incomingTextColor));
                        if (chatState != null) {
                            if (chatState.getWidth() != 0) {
                                messageHolder.richText.setTextColor(chatState.getWidth());
                            }
                        }
                        messageHolder.richText.setLinkTextColor(ContextCompat.getColor(context, ColorIds.incomingLinkColor));

                    } else {
                        /// OUTGOING
                        boolean queued = (message.getDate() != null && message.getDate().equals("queue") && !message.isPinned());
                        messageHolder.fileIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(queued ? ColorIds.queuedTint : ColorIds.outgoingTint)));
                        messageHolder.statusIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ColorIds.outgoingTint)));
                        messageHolder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, ColorIds.outgoingProgressColor), PorterDuff.Mode.SRC_IN);

                        messageHolder.senderText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.messageText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.statusText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.sizeText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        messageHolder.linkText.setTextColor(context.getResources().getColor(ColorIds.outgoingTextColor));
                        if (chatState != null) {
                            if (chatState.getHeight() != 0) {
                                messageHolder.richText.setTextColor(chatState.getHeight());
                            }
                        }
                        messageHolder.richText.setLinkTextColor(ContextCompat.getColor(context, ColorIds.outgoingLinkColor));
                    }
                }

                messageHolder.avatar.setTag(ResDrawables.tagKey, message);

                if (message.getLink() != null && message.getLink().length() > 0) {
                    messageHolder.linkText.setTag(message);
                }

                // The time line follows the same title and showTime checks as the full bind.
                if (message.getTitle() != null && message.getTitle().length() > 0) {
                    messageHolder.messageText.setVisibility(showTime ? View.VISIBLE : View.GONE);
                    if (showName) {
                        messageHolder.messageText.setText(formatTime(message) + ":");
                    } else {
                        messageHolder.messageText.setText(formatTime(message));
                    }
                } else {
                    messageHolder.messageText.setVisibility(View.GONE);
                    messageHolder.messageText.setText("");
                }

                // Caption handling matches the full bind, including the anchor wrapping for a
                // "url" folder.
                if (message.getCaption() != null && message.getCaption().length() > 0 && (message.getFolder() == null || !message.getFolder().equals("emotune"))) {
                    messageHolder.richText.setVisibility(View.VISIBLE);
                    String text = message.getCaption();
                    Spanned spanned = null;
                    if ("url".equals(message.getFolder())) {
                        text = "<a href=\"" + text + "\">" + text + "</a>";
                    }
                    spanned = RichTextUtils.fromHtml(text);
                    messageHolder.richText.setText(spanned);
                } else {
                    messageHolder.richText.setVisibility(View.GONE);
                    messageHolder.richText.setText("");
                }

                // The link row is rebuilt as a single ClickableSpan over the whole link, or hidden
                // when there is no link.
                if (message.getLink() != null && message.getLink().length() > 0) {
                    messageHolder.linkText.setVisibility(View.VISIBLE);
                    messageHolder.linkText.setLinkTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.linkColor)));
                    messageHolder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                    messageHolder.linkText.setText(message.getLink(), TextView.BufferType.SPANNABLE);
                    ((Spannable) messageHolder.linkText.getText()).setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, 0, message.getLink().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    messageHolder.linkText.setVisibility(View.GONE);
                    messageHolder.linkText.setText("");
                }
                // ------------------------------------------------ FILE -----------------------------------------------------------------
                int showLock = (message.getStatus() != null && message.getStatus().contentEquals("Yes") && message.isEncrypted()) ? View.VISIBLE : View.GONE;
                // The statusIcon visibility is recomputed even when the attachment block below is
                // skipped.
                messageHolder.statusIcon.setVisibility(showLock);
                    // Only build the attachment when the container is still empty
                    if (messageHolder.attachmentContainer != null && messageHolder.attachmentContainer.getChildCount() ==0){

                        // The attachment block mirrors the full bind's status "Yes", "emotune" and
                        // default branches.
                        if (message.getStatus() != null && message.getStatus().contentEquals("Yes") ) {
                            messageHolder.progressLayout.setVisibility(View.VISIBLE);
                            messageHolder.sizeText.setVisibility(View.VISIBLE);
                            if (message.isPinned()) {
                                messageHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                messageHolder.progressBar.setVisibility(View.GONE);
                            }

                            if (message.getNote() !=null){

                                messageHolder.sizeText.setText(message.getNote());
                            }
                            if (message.isEncrypted()){
                                FileItem fileItem = message.getFile();
                                if (fileItem != null) {
                                    boolean fileExists = false;
                                    boolean placeholder = false;
                                    if (fileItem.getType() == FileSourceType.filepath) {
                                        if (fileItem.getPath() !=null && fileItem.getPath().length() >0 && message.getRemark()!=null) {
                                            // Check if the file exists at the local path
                                            fileExists = new File(fileItem.getPath()).exists();
                                            placeholder =!fileExists;
                                        } else {
                                            placeholder = true;
                                        }
                                    }else if (fileItem.getType() == FileSourceType.fileUri) {
                                        if (fileItem.getUri() !=null && fileItem.getUri().length() >0 && message.getRemark()!=null) {
                                            // Check if the file exists at the URI
                                            fileExists = FileUtils.canOpenUri(context,fileItem.getUri());
                                            placeholder =!fileExists;
                                        } else {
                                            placeholder = true;
                                        }
                                    }
                                    if (fileExists) {
                                        if (message.getRemark().contentEquals("Image") || message.getRemark().contentEquals("Animage") || message.getRemark().contentEquals("Audio")) {
                                            messageHolder.fileIcon.setVisibility(View.GONE);
                                            messageHolder.attachmentContainer.setVisibility(View.VISIBLE);
                                            if (messageHolder.attachmentContainer.getChildCount()==1){
                                                if (messageHolder.attachmentContainer.getChildAt(0).getTag() != message) {
                                                    AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                                                    View attachmentView = attachmentViewer.inflateView(message, message.getRemark(), fileItem, messageHolder.attachmentContainer, messageHolder.fileIcon);
                                                    attachmentView.setTag(message);
                                                    messageHolder.attachmentContainer.removeAllViews();
                                                    messageHolder.attachmentContainer.addView(attachmentView);
                                                }
                                            }else{
                                                AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                                                View attachmentView = attachmentViewer.inflateView(message, message.getRemark(), fileItem, messageHolder.attachmentContainer,messageHolder.fileIcon);
                                                attachmentView.setTag(message);
                                                messageHolder.attachmentContainer.removeAllViews();
                                                messageHolder.attachmentContainer.addView(attachmentView);
                                            }

                                            messageHolder.progressBar.setVisibility(View.GONE);
                                        } else {
                                            messageHolder.attachmentContainer.removeAllViews();
                                            messageHolder.attachmentContainer.setVisibility(View.GONE);
                                            messageHolder.fileIcon.setVisibility(View.VISIBLE);
                                            messageHolder.fileIcon.setImageResource(ResDrawables.documentIcon);
                                        }
                                    } else {
                                        if (placeholder) {
                                            messageHolder.attachmentContainer.removeAllViews();
                                            messageHolder.attachmentContainer.setVisibility(View.GONE);
                                            messageHolder.fileIcon.setVisibility(View.VISIBLE);
                                            messageHolder.fileIcon.setImageResource(ResDrawables.placeholderIcon);
                                        }
                                    }
                                }
                            }else{
                                messageHolder.attachmentContainer.removeAllViews();
                                messageHolder.attachmentContainer.setVisibility(View.GONE);
                                messageHolder.fileIcon.setVisibility(View.VISIBLE);
                                messageHolder.fileIcon.setImageResource(ResDrawables.placeholderIcon);
                            }

                        } else if (message.getFolder() !=null && message.getFolder().equals("emotune")){
                            // An "emotune" payload inflates its viewer only because the container
                            // was empty at the check above.
                            messageHolder.progressLayout.setVisibility(View.GONE);
                            messageHolder.attachmentContainer.setVisibility(View.VISIBLE);
                            messageHolder.progressBar.setVisibility(View.GONE);
                            messageHolder.sizeText.setVisibility(View.GONE);

                            if (messageHolder.attachmentContainer.getChildCount()==1) {
                                if (messageHolder.attachmentContainer.getChildAt(0).getTag() != message) {
                                    AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                                    View attachmentView = attachmentViewer.inflateView(message, "Emotune", message.getFile(), messageHolder.attachmentContainer,messageHolder.fileIcon);
                                    attachmentView.setTag(message);
                                    messageHolder.attachmentContainer.removeAllViews();
                                    messageHolder.attachmentContainer.addView(attachmentView);
                                }
                            }else{
                                AttachmentViewer attachmentViewer = new AttachmentViewer(context, MessageAdapter.this, isSelecting());
                                View attachmentView = attachmentViewer.inflateView(message, "Emotune", message.getFile(), messageHolder.attachmentContainer,messageHolder.fileIcon);
                                attachmentView.setTag(message);
                                messageHolder.attachmentContainer.removeAllViews();
                                messageHolder.attachmentContainer.addView(attachmentView);
                            }
                        }else{
                            // The default branch clears and hides the attachment and progress
                            // views, as the full bind does.
                            messageHolder.attachmentContainer.removeAllViews();
                            messageHolder.attachmentContainer.setVisibility(View.GONE);
                            messageHolder.progressLayout.setVisibility(View.GONE);
                            messageHolder.progressBar.setVisibility(View.GONE);
                        }

                    }

                // ------------------------------------------------ AVATAR & SENDER NAME -----------------------------------------------------------------
                if (showAvatar) {
                    // Avatar, name, meta-row visibility, background and recall handling below are
                    // the same as in the full bind.
                    bindAvatar(message, messageHolder.avatar);
                }
                bindName(messageHolder, message);
                messageHolder.metaLayout.setVisibility(isDirectionVisible(message.getMimeType()) ? View.VISIBLE : View.GONE);
                // ------------------------------------------------ SELECT STATE COLOR -----------------------------------------------------------------

                if (message.isDeleted() == true) {
                    // A deleted state shows the selectedBackground colour; otherwise the theme's
                    // touch feedback background is restored.
                    messageHolder.rowLayout.setBackgroundColor(context.getResources().getColor(ColorIds.selectedBackground));
                } else {
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    messageHolder.rowLayout.setBackgroundResource(outValue.resourceId);
                }

                // ------------------------------------------------ RECALLED MESSAGE -----------------------------------------------------------------
                if (message.isStarred() == true) {
                    // A recalled payload message swaps the bubble for the recalled text.
                    messageHolder.messageLayout.setVisibility(View.GONE);
                    messageHolder.recalledLayout.setVisibility(View.VISIBLE);
                    messageHolder.recalledText.setText(message.getCaption());
                } else {
                    messageHolder.messageLayout.setVisibility(View.VISIBLE);
                    messageHolder.recalledLayout.setVisibility(View.GONE);

                    // ------------------------------------------------ SPACE FOR TAIL & NORMAL MESSAGE -----------------------------------------------------------------
                    boolean isOutgoing = message.getMimeType().equals("out");
                    // The meta row's bottom margin follows the same tail rule as the full bind, so
                    // a tail-less style reserves at least 20 dp.
                    RelativeLayout.LayoutParams msgParam = (RelativeLayout.LayoutParams) messageHolder.metaLayout.getLayoutParams();
                    int bottomSize = 0;
                    if (!layoutHelper.hasTail(isOutgoing ? 1 : 0)) {
                        bottomSize = Math.max(FileUtils.dpToPx(context, 20), Math.round(layoutHelper.getTailHeight()));
                    }
                    msgParam.setMargins(0, 0, 0, bottomSize);
                    messageHolder.metaLayout.setLayoutParams(msgParam);
                    // The width choice is the same as in the full bind, with the same example
                    // numbers.
                    int fixWidth = -2;
                    if (!compactMode) {
                        /// FULL MODE
                        fixWidth = layoutHelper.getMaxWidth();
                    } else {
                        if (message.getStatus() != null && message.getStatus().contentEquals("Yes") || message.getFolder() != null && message.getFolder().contentEquals("emotune")) {
                            fixWidth = layoutHelper.getMaxWidth();
                        } else {
                            /// COMPRESS MESSAGE WIDTH TO MSGTEXT
                            if (compactMode) {
                                messageHolder.richText.measure(0, 0);
                                int richWidth = messageHolder.richText.getMeasuredWidth();
                                LinearLayout.LayoutParams richParam = (LinearLayout.LayoutParams) messageHolder.richText.getLayoutParams();
                                richWidth = richWidth + (richParam.getMarginStart() + richParam.getMarginEnd());

                                if (richWidth > layoutHelper.getMaxWidth()) {
                                    /// TEXT IS MORE LENGTHY THEN AVILABLE FULL WIDTH
                                    fixWidth = layoutHelper.getMaxWidth();
                                }
                            }
                        }
                    }
                    RelativeLayout.LayoutParams p_viewLayoutParams = new RelativeLayout.LayoutParams(fixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int dumyMargin_horizontal = (int) context.getResources().getDimension(DimenRes.bubbleMarginHorizontal);
                    int dumyMargin_vertical = (int) context.getResources().getDimension(DimenRes.bubbleMarginVertical);
                    p_viewLayoutParams.setMargins(dumyMargin_horizontal, dumyMargin_vertical, dumyMargin_horizontal, dumyMargin_vertical);
                    if (message.getMimeType().equals("out")) {
                        p_viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    } else {
                        p_viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    }
                    messageHolder.messageLayout.setLayoutParams(p_viewLayoutParams);


                    // Full-width payload rows are laid out right away, with the same meta rules
                    // and name cap as in the full bind.
                    if (fixWidth == layoutHelper.getMaxWidth()) {
                        /// FULL WIDTH BUBBLE
                        p_viewLayoutParams = new RelativeLayout.LayoutParams(fixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        messageHolder.bubbleLayout.setLayoutParams(p_viewLayoutParams);

                        p_viewLayoutParams = new RelativeLayout.LayoutParams(fixWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        p_viewLayoutParams.addRule(RelativeLayout.BELOW, messageHolder.topLayout.getId());
                        messageHolder.bottomLayout.setLayoutParams(p_viewLayoutParams);

                        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) messageHolder.statusLayout.getLayoutParams();
                        statusParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        messageHolder.statusLayout.setLayoutParams(statusParams);

                        if (isDirectionVisible(message.getMimeType())) {

                            messageHolder.messageText.setEllipsize(TextUtils.TruncateAt.END);
                            messageHolder.senderText.setEllipsize(TextUtils.TruncateAt.END);
                            messageHolder.statusText.setEllipsize(TextUtils.TruncateAt.END);


                            RelativeLayout.LayoutParams metaParams = (RelativeLayout.LayoutParams) messageHolder.metaLayout.getLayoutParams();
                            metaParams.addRule(alignLeft ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
                            messageHolder.metaLayout.setLayoutParams(metaParams);


                            if (showAvatar) {
                                RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
                                avatranParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                                messageHolder.avatar.setLayoutParams(avatranParam);

                            }

                            if (!alignLeft) {
                                /// ALIGN RIGHT
                                if (!showAvatar) {
                                    if (showName) {

                                        RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                        nameparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        messageHolder.senderText.setLayoutParams(nameparams);

                                    } else {
                                        if (showTime) {
                                            RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                            timeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                            messageHolder.messageText.setLayoutParams(timeParams);
                                        }
                                    }
                                }
                            } else {

                                /// ALIGN LEFT

                                if (showTime) {
                                    RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                    timeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                    messageHolder.messageText.setLayoutParams(timeParams);
                                } else if (showName) {
                                    RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                    nameparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                    messageHolder.senderText.setLayoutParams(nameparams);
                                }
                            }

                            if (showName) {
                                /// UPDATE MAX WIDTHS
                                int nameWidth = 0, avatarWidth = 0, timeWidth = 0;

                                if (showAvatar) {
                                    RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
                                    avatarWidth = (avatranParam.leftMargin + avatranParam.rightMargin + avatranParam.width);
                                }

                                if (showTime) {
                                    messageHolder.messageText.measure(0, 0);       //must call measure!
                                    int messageWidth = messageHolder.messageText.getMeasuredWidth();
                                    RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                    timeWidth = (timeParams.leftMargin + timeParams.rightMargin + messageWidth);


                                }


                                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                nameWidth = (fixWidth - timeWidth - avatarWidth - nameParams.leftMargin - nameParams.rightMargin);

                                messageHolder.senderText.setMaxWidth(nameWidth);
                            }

                        }

                        // fittedNarrow is false here as well, because the bubble takes the full
                        // width.
                        layoutHelper.applyLayout(messageHolder.bubbleLayout, messageHolder.bottomLayout, messageHolder.topLayout, isOutgoing ? 1 : 0, context, false, animateBubbles);

                    } else {

                        // Narrow payload rows use the cached width from getPending() when present,
                        // and post a measurement otherwise.
                        if (!layoutHelper.isFixedWidth() || isDirectionVisible(message.getMimeType())) {
                            if (message.getPending()>0){
                                layoutBubble(message.getPending(), messageHolder, message);
                            }else {
                                // This posted check measures the payload message's row and caches
                                // the result on that FileMessage through setPending.
                                messageHolder.messageLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Widen the laid-out bubble so the meta row fits, capped at the max width
                                            int requestWidth = messageHolder.messageLayout.getWidth();
                                            if (isDirectionVisible(message.getMimeType())) {
                                                int nameWidth = 0, avatarWidth = 0, timeWidth = 0, statusWidth = 0;

                                                if (showTime) {
                                                    RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) messageHolder.messageText.getLayoutParams();
                                                    timeWidth = (timeParams.leftMargin + timeParams.rightMargin + messageHolder.messageText.getWidth());
                                                }

                                                if (showName) {
                                                    RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) messageHolder.senderText.getLayoutParams();
                                                    nameWidth = nameParams.leftMargin + nameParams.rightMargin + messageHolder.senderText.getWidth();
                                                }

                                                if (showStatus) {
                                                    RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) messageHolder.statusText.getLayoutParams();
                                                    statusWidth = statusParams.leftMargin + statusParams.rightMargin + messageHolder.statusText.getWidth();
                                                }

                                                if (showAvatar) {
                                                    RelativeLayout.LayoutParams avatranParam = (RelativeLayout.LayoutParams) messageHolder.avatar.getLayoutParams();
                                                    avatarWidth = avatranParam.leftMargin + avatranParam.rightMargin + avatranParam.width;
                                                }


                                                // This is the same sum as in the full bind: the
                                                // wider of the time+name line and the status line,
                                                // plus the avatar.
                                                int maxMeasured = Math.max(timeWidth + nameWidth, statusWidth) + avatarWidth;
                                                if (requestWidth < maxMeasured) {
                                                    requestWidth = maxMeasured;
                                                }
                                            }

                                            if (requestWidth > layoutHelper.getMaxWidth()) {
                                                requestWidth = layoutHelper.getMaxWidth();
                                            }
                                            // Caching on the payload object lets later binds of
                                            // that object reuse the width.
                                            message.setPending(requestWidth);
                                            layoutBubble(requestWidth, messageHolder, message);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } else {
                            // A fixed-width helper with no meta row: only the background is drawn.
                            layoutHelper.applyLayout(messageHolder.bubbleLayout, messageHolder.bottomLayout, messageHolder.topLayout, isOutgoing ? 1 : 0, context, false, animateBubbles);
                        }
                    }
                }
                // Icon choice from chatState.getName() and getFlags() matches the full bind.
                if (chatState !=null) {
                    if (chatState.getName() != null && message.getFlags() != 0) {
                        if (chatState.getName().contentEquals("out")) {
                            messageHolder.outgoingIcon.setVisibility(View.VISIBLE);
                            messageHolder.outgoingIcon.setImageResource(message.getFlags());
                        } else if (chatState.getName().contentEquals("in")) {
                            messageHolder.incomingIcon.setVisibility(View.VISIBLE);
                            messageHolder.incomingIcon.setImageResource(message.getFlags());
                        } else {
                            messageHolder.outgoingIcon.setVisibility(View.GONE);
                            messageHolder.incomingIcon.setVisibility(View.GONE);
                        }
                    } else {
                        messageHolder.outgoingIcon.setVisibility(View.GONE);
                        messageHolder.incomingIcon.setVisibility(View.GONE);
                    }
                }

                }else if (messages.get(position).getPosition() ==POSITION_DATE_ITEM){
                // Non-bubble rows ignore the payload and bind from the list item, just as the full
                // bind does.
                DateHolder dateHolder = (DateHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length() >0) {
                    dateHolder.dateText.setText(messages.get(position).getCaption());

                }else{
                    dateHolder.dateText.setText("");
                }
            }else if (messages.get(position).getPosition() ==POSITION_TITLE_ITEM){
                TitleHolder titleHolder = (TitleHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length() >0) {
                    titleHolder.titleText.setText(messages.get(position).getCaption());

                }else{
                    titleHolder.titleText.setText("");
                }
            }else if (messages.get(position).getPosition() ==POSITION_RICH_MESSAGE){
                // Rich and plain rows parse their captions with fromHtml here as well.
                RichTextHolder richTextHolder = (RichTextHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length() >0) {
                    Spanned spanned =RichTextUtils.fromHtml(messages.get(position).getCaption());
                    richTextHolder.richText.setText(spanned);
                }else{
                    richTextHolder.richText.setText("");
                }
            }else if (messages.get(position).getPosition() ==POSITION_PLAIN_TEXT){
                PlainTextHolder plainTextHolder = (PlainTextHolder) holder;
                if (messages.get(position).getCaption()!=null && messages.get(position).getCaption().length()>0){
                    Spanned spanned =RichTextUtils.fromHtml(messages.get(position).getCaption());
                    plainTextHolder.plainText.setText(spanned);

                }else{
                    plainTextHolder.plainText.setText("");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts every item in the shared list, headers and text rows included.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The item's getPosition() is returned directly as the view type, so it must be one of the
     * POSITION_ values to get a matching holder.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getPosition();
    }


    /**
     * Chooses the avatar image from getDate(): "queue", "draft", "live" and "error" each map to
     * their own drawable. Otherwise a non-null getFileName() hides the avatar and a null one shows
     * the live icon. The image is then tinted with the outgoing colour for "out" and the incoming
     * colour otherwise, using SRC_ATOP so the icon keeps its own alpha. A null getMimeType() hides
     * the avatar.
     */
    private void bindAvatar(FileMessage message, CircleImageView avatar) {
        try {

            if (message.getMimeType() != null) {
                if (message.getDate() != null && message.getDate().contentEquals("queue")) {
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource(ResDrawables.queueIcon);
                } else if (message.getDate() != null && message.getDate().contentEquals("draft")) {
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource(ResDrawables.draftIcon);
                } else if (message.getDate() != null && message.getDate().contentEquals("live")) {
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource(ResDrawables.liveIcon);
                } else if (message.getDate() != null && message.getDate().contentEquals("error")) {
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource(ResDrawables.errorIcon);
                } else if (message.getFileName() != null) {
                    // Once hidden here, the avatar stays GONE until a later bind for another
                    // message sets it VISIBLE again.
                    avatar.setVisibility(View.GONE);
                } else {
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource(ResDrawables.liveIcon);
                }
                // The tint is applied even when the avatar was just hidden, so it is ready if a
                // later bind shows the avatar.
                if (message.getMimeType().contentEquals("out")) {
                    avatar.setColorFilter(ContextCompat.getColor(context, ColorIds.outgoingTint), PorterDuff.Mode.SRC_ATOP);
                } else {
                    avatar.setColorFilter(ContextCompat.getColor(context, ColorIds.incomingTint), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                avatar.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns getTitle() as the time, or "" for a null or empty title. In 12-hour mode the title
     * is parsed as "HH:mm" and rewritten as "hh:mm aa" in lower case, so "14:05" becomes "02:05
     * pm" in an English locale. A title that fails to parse keeps its raw text, because date is
     * assigned before parsing and the exception is only logged.
     */
    public String formatTime(FileMessage message) {
        String date = "";
        try {

            if (message.getTitle()!=null && message.getTitle().length() >0) {
                date = message.getTitle();
                if (twelveHourFormat) {
                    // New formatters are built on each call with the default locale, and that
                    // locale also decides the am/pm text.
                    SimpleDateFormat fo = new SimpleDateFormat("HH:mm");
                    Date d = fo.parse(date);
                    if (d != null) {
                        fo = new SimpleDateFormat("hh:mm aa");
                        date = fo.format(d).toLowerCase();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Pushes a complete bubble style to the shared helper in four steps: setBubbleStyle, then
     * setBubbleExtras, then refresh(true), then setPosition. No notify call is made here, so rows
     * already bound keep their look until they are bound again. Errors are logged.
     */
    public void applyBubbleStyle(
            int maxWidth,
            float tooltipRadius,
            int paddingLeft,
            int paddingTop,
            int paddingRight,
            int paddingBottom,
            float angle,
            int color,
            boolean fixed,
            BubbleShape mainGradient,
            BubbleShape tooltipGradient,
            float shadowRadius,
            float shadowDx_dy,
            BubbleTail inset,
            float strokeWidth,
            float strokeRadius,
            TailArrangement cornerRadius,
            int gravity,
            BubbleCorner arrow,
            float arrowOffset,
            BubbleOutline bubbleOffset,
            CornerStyle callback
    ) {
        try {
            // The argument order differs from this method's parameter order: angle and fixed come
            // before the four paddings, and color comes after them, so a change to either
            // signature must keep this mapping in step.
            layoutHelper.setBubbleStyle(
                    true,
                    maxWidth,
                    tooltipRadius,
                    angle,
                    fixed,
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom,
                    color,
                    mainGradient,
                    tooltipGradient,
                    shadowRadius,
                    shadowDx_dy,
                    cornerRadius
            );
            // The remaining values go to setBubbleExtras; all of them are passed in the same order
            // as this method's parameters.
            layoutHelper.setBubbleExtras(inset, strokeWidth,strokeRadius,gravity,arrow,arrowOffset,bubbleOffset,callback);

            layoutHelper.refresh(true);
            // A direction of -1 is passed here, where row binds pass 1 for "out" and 0 otherwise,
            // together with the full maxWidth and false instead of true.
            layoutHelper.setPosition(maxWidth,false,-1);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces all display options at once. Holder constructors read several of these values, so
     * existing holders keep their visibility and rules until they are recreated, while binds read
     * the current values. No notify call is made here. dirFilter becomes the filter for
     * isDirectionVisible.
     */
    public void setDisplayOptions(int color, boolean alignLeft, boolean nameVisibility, boolean statusVisibility, boolean timeVisibility,boolean avatarVisibility, boolean is12Hour,String dirFilter) {
        this.textColor = color;
        this.alignLeft = alignLeft;
        this.showName = nameVisibility;
        this.showStatus = statusVisibility;
        this.showTime = timeVisibility;
        this.showAvatar = avatarVisibility;
        this.twelveHourFormat = is12Hour;
        this.directionFilter =dirFilter;
    }


    /**
     * True when the filter is non-empty, matches the direction and at least one meta element is
     * enabled. "both" matches any direction, and a null direction always passes. Examples: filter
     * "in" with direction "out" gives false; filter "out" with direction null and only showTime on
     * gives true; filter "both" with all four flags off gives false.
     */
    public boolean isDirectionVisible(String direction) {
        return directionFilter != null
                && directionFilter.length() > 0
                && (direction == null || directionFilter.equals("both") || direction.equals(directionFilter))
                && (showTime || showName || showStatus || showAvatar);
    }

    /**
     * Writes getSenderName() into the name line when names are shown, and sets the status line to
     * empty text when status is shown. Errors are logged.
     */
    private void bindName(MessageHolder messageHolder, FileMessage message) {
        try {
            if (showName) {
                messageHolder.senderText.setText(message.getSenderName());
            }
            if (showStatus) {
                messageHolder.statusText.setText("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback answer for viewers inflated during bind: the listener's isSelectionActive(), or
     * false when there is no listener.
     */
    @Override
    public boolean isPlayEnabled() {
        if (listener!=null){
            return listener.isSelectionActive();
        }
        return false;
    }

    /**
     * Taps on attachment views built during bind are forwarded to onMediaClick with the viewer's
     * type string.
     */
    @Override
    public void onAttachmentClick(String fileName, FileItem fileItem) {
        if (listener!=null){
            listener.onMediaClick(fileName,fileItem);
        }
    }

    /**
     * Read at bind time to disable rows and passed to each new AttachmentViewer. The avatar and
     * file icon handlers also read it at tap time.
     */
    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Only stores the flag. Tap handlers see the change immediately, but the rows' enabled state
     * changes only on their next bind.
     */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * Returns the listener's selected message for viewers built during bind, or null when there is
     * no listener.
     */
    @Override
    public FileMessage getMessage() {
        if (listener!=null){
            return listener.getSelectedMessage();
        }
        return null;
    }

}
