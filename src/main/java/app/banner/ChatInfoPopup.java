/*
 * Builds and shows a full-screen popup that describes one chat entry (a MenuNode): its title as
 * rich text, an optional code label, a description, a status line and an avatar. show() inflates
 * the layout and stores the child views in fields. It then calls handleSubtitle and
 * applyLabelFormat, which write into those fields, so they can only work after show() has looked
 * the views up. The avatar is either a built-in drawable or a profile image file whose path the
 * ChatManager resolves, loaded asynchronously with Glide. Every step catches and prints its
 * exceptions, so a malformed item leaves parts of the popup unset instead of failing the call.
 */
package app.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.chat.feed.ChatManager;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teldelin.richedittextlib.base.Cls_RichTextView;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ChatInfoPopup  {

    /**
     * Replaced by a new window on every show() call and null before the first one, which is why
     * the close listener checks it.
     */
    private PopupWindow popupWindow;


    private RelativeLayout rootLayout;

    private TextView labelView;

    private TextView subtitleView;


    private TextView statusView;

    private CircleImageView avatarView;

    /**
     * Used as the Glide request context; the layout inflater comes from the activity instead.
     */
    private Context context;
    private Activity activity;
    /**
     * May be null; then no profile paths resolve and the status line is never written.
     */
    private ChatManager dataProvider;

    public ChatInfoPopup(Activity activity, Context context, ChatManager dataProvider) {
        this.activity = activity;
        this.context = context;
        this.dataProvider = dataProvider;
    }



    /**
     * Returns null without a ChatManager; otherwise it returns whatever getProfilePath gives for
     * the id, so callers still check for null or empty.
     */
    private String getFilePath(String fileName) {
        if (dataProvider != null) {
            String filePath = dataProvider.getProfilePath(fileName);
            return filePath;
        }
        return null;
    }


    /**
     * Writes the status line. With isFromPersonList true it shows the bare value; with false it
     * prefixes the item's text and ": ", e.g. text "Ann" on a Group item with status "away" gives
     * "Ann: away". Items with no type return early and leave the status view as it was.
     */
    private void updateSubtitle(boolean isFromPersonList, MenuNode Item) {
        try {
            if (Item == null || Item.getType() == null || Item.getType().length() <= 0) {
                return;
            }

            // A null version becomes the empty string so the contentEquals call below cannot
            // throw.
            String itemVersion = "";
            if (Item.getVersion() != null) {
                itemVersion = Item.getVersion();
            }

            // The draft check runs before the switch, so a draft of any type except Conversation
            // shows "Draft" instead of its type-specific value.
            if (itemVersion.contentEquals("draft") && !Item.getType().contentEquals("Conversation")) {

                if (isFromPersonList) {
                    statusView.setText("Draft");
                } else {
                    statusView.setText(Item.getText() + ": " + "Draft");
                }
                return;
            }

            // A type outside these four cases leaves the status view unchanged.
            switch (Item.getType()) {
                case "Personal":

                    if (isFromPersonList) {
                        statusView.setText(Item.getSummary());
                    } else {
                        statusView.setText(Item.getText() + ": " + Item.getSummary());
                    }
                    break;
                case "Group":
                    if (isFromPersonList) {
                        statusView.setText(Item.getStatus());
                    } else {
                        statusView.setText(Item.getText() + ": " + Item.getStatus());
                    }
                    break;
                case "Everyone":


                    if (isFromPersonList) {
                        statusView.setText("Everyone");
                    } else {
                        statusView.setText(Item.getText() + ": " + "Everyone");
                    }

                    break;
                case "Conversation":

                    if (isFromPersonList) {
                        statusView.setText(Item.getPlaceholder());
                    } else {
                        statusView.setText(Item.getText() + ":  " + Item.getPlaceholder());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a Glide load only when the path is non-empty and the file exists. Otherwise it
     * returns without touching the view, so the view keeps its current image and visibility.
     */
    private void loadFileFromPath(String filePath, final ImageView targetImageView, final int fallbackResourceId) {
        try {
            if (filePath == null || filePath.length() <= 0) {
                return;
            }

            File file = new File(filePath);

            if (file.exists()) {
                Glide.with(context)
                        .load(file)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable>
                                    target, boolean isFirstResource) {
                                try {
                                    // 0 and -1 mean there is no fallback image, so the view is hidden
                                    if (fallbackResourceId == 0 || fallbackResourceId == -1) {
                                        targetImageView.setVisibility(View.GONE);
                                    } else {
                                        targetImageView.setVisibility(View.VISIBLE);
                                        targetImageView.setImageResource(fallbackResourceId);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable
                                                                   resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into the view
                                // itself.
                                return false;
                            }
                        })
                        .into(targetImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the label, the description and the status line. A code "A1" shows as "A1:". A null or
     * empty code hides the label and clears its text so stale text cannot reappear.
     */
    private void handleSubtitle(MenuNode chatItem) {
        try {
            if (chatItem.getCode() != null && chatItem.getCode().length() > 0) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(chatItem.getCode() + ":");
            } else {
                labelView.setVisibility(View.GONE);
                labelView.setText("");
            }

            subtitleView.setText(chatItem.getDescription());

            // The status line is only updated when a topic is selected. isFromPersonList is true
            // for any topic title except "none", so the "none" topic gets the prefixed form.
            if (dataProvider != null && dataProvider.getSelectedTopic() != null) {
                updateSubtitle(!dataProvider.getSelectedTopic().getTitle().contentEquals("none"), chatItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the avatar from the key. Key "out" gives precedence to the queue and draft version
     * icons, then to the type: Personal loads the profile named by the parent id, the three other
     * known types use the default avatar, and an unknown or null type hides the view. Any other
     * non-null key loads the profile named by the label, and a null key hides the view.
     */
    private void applyLabelFormat(MenuNode menuNode, ImageView targetImageView) {
        try {
            if (menuNode.getKey() != null) {
                if (menuNode.getKey().contentEquals("out")) {
                    if (menuNode.getVersion() != null && menuNode.getVersion().contentEquals("queue")) {
                        targetImageView.setVisibility(View.VISIBLE);
                        targetImageView.setImageResource(DrawableIds.queueIcon);
                    } else if (menuNode.getVersion() != null && menuNode.getVersion().contentEquals("draft")) {
                        targetImageView.setVisibility(View.VISIBLE);
                        targetImageView.setImageResource(DrawableIds.draftIcon);
                    } else if (menuNode.getType() != null) {
                        targetImageView.setVisibility(View.VISIBLE);
                        if (menuNode.getType().contentEquals("Personal")) {
                            if (menuNode.getParentId() == null) {
                                targetImageView.setImageResource(DrawableIds.defaultAvatar);
                            } else {
                                // The parent id is the lookup key for the profile image path; when
                                // nothing resolves, the default avatar is shown instead.
                                String filePath = getFilePath(menuNode.getParentId());

                                if (filePath != null && filePath.length() > 0) {
                                    loadFileFromPath(filePath, targetImageView, DrawableIds.defaultAvatar);
                                } else {
                                    targetImageView.setImageResource(DrawableIds.defaultAvatar);
                                }
                            }
                        } else if (menuNode.getType().contentEquals("Group")) {
                            targetImageView.setImageResource(DrawableIds.defaultAvatar);
                        } else if (menuNode.getType().contentEquals("Everyone")) {
                            targetImageView.setImageResource(DrawableIds.defaultAvatar);
                        } else if (menuNode.getType().contentEquals("Conversation")) {
                            targetImageView.setImageResource(DrawableIds.defaultAvatar);
                        } else {
                            targetImageView.setVisibility(View.GONE);
                        }
                    } else {
                        targetImageView.setVisibility(View.GONE);
                    }
                } else {
                    // Every key other than "out" keeps the avatar visible and resolves the profile
                    // from the label instead of the parent id.
                    targetImageView.setVisibility(View.VISIBLE);
                    if (menuNode.getLabel() == null) {
                        targetImageView.setImageResource(DrawableIds.defaultAvatar);
                    } else {
                        String filePath = getFilePath(menuNode.getLabel());

                        if (filePath != null && filePath.length() > 0) {
                            loadFileFromPath(filePath, targetImageView, DrawableIds.defaultAvatar);
                        } else {
                            targetImageView.setImageResource(DrawableIds.defaultAvatar);
                        }
                    }
                }
            } else {
                targetImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached to the close button in show(). The guard makes a click before any popup exists, or
     * after dismissal, do nothing.
     */
    View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Returns the window from the latest show() call, or null if show() has not run yet.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Each call inflates a fresh layout and overwrites the cached view fields and popupWindow, so
     * the close listener and later lookups act on the newest popup. popupView serves only as the
     * anchor that showAtLocation needs.
     */
    public void show(View popupView, MenuNode chatItem) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            // With no parent root, the inflated view gets no layout parameters from a container;
            // the PopupWindow constructor below sets its size.
            View view = inflater.inflate(LayoutIds.popupLayout, null, false);

            rootLayout = view.findViewById(ViewIds.rootLayout);

            labelView = view.findViewById(ViewIds.labelView);
            subtitleView = view.findViewById(ViewIds.subtitleView);


            statusView = view.findViewById(ViewIds.statusView);


            avatarView = view.findViewById(ViewIds.avatarView);
            avatarView.setTag(DrawableIds.defaultAvatar, chatItem);


            Cls_RichTextView textMessage = view.findViewById(ViewIds.messageText);

            textMessage.setVisibility(View.VISIBLE);
            // The title is parsed as HTML rather than shown raw, and the trailing whitespace the
            // conversion leaves is trimmed before display.
            CharSequence parsedText = FileUtil.trimTrailingWhitespace(FileUtil.htmlToSpanned(chatItem.getTitle()));
            textMessage.setText(parsedText);

            ImageView closeButton = view.findViewById(ViewIds.closeButtonId);
            closeButton.setOnClickListener(outsideClickListener);

            // These two helpers must stay after the findViewById calls above, because they write
            // to the fields those calls fill.
            handleSubtitle(chatItem);

            applyLabelFormat(chatItem, avatarView);

            // MATCH_PARENT in both dimensions makes the popup cover the whole window.
            popupWindow = new PopupWindow(
                    view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            popupWindow.setOutsideTouchable(true);
            // Gravity.CENTER with zero offsets centres the popup on the window that holds
            // popupView.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
