/*
 * Shows one member's details in a fragment and offers a grid popup of actions whose confirmed
 * choice goes to a MemberActionListener. The caller supplies the member, list type and menu items
 * through setMemberData before the view exists. onCreateView looks up the views and onViewCreated
 * then binds the stored member, so bindMember needs the views found first. showPopup builds a
 * GridMenu and window from the stored menu items. The menu calls back into onOverflowShown or
 * onItemSelected. A selected item dismisses the popup, asks for confirmation in a dialog, and on
 * Yes passes an action string to the listener, provided AppUtils.limit is non-zero.
 */
package com.synetra.community.members;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.synetra.community.ColorIds;
import com.synetra.community.DimenIds;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityUtils;
import com.synetra.community.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing GridMenu.MenuCallback is what lets the popup report overflow and item taps back to
 * this fragment.
 */
public class MemberDetailFragment extends Fragment implements GridMenu.MenuCallback {

    /**
     * Holds the popup currently on screen. showPopup and onOverflowShown replace it, and it is
     * dismissed before any selected action runs.
     */
    public ListPopupWindow popupWindow;
    /**
     * Set by showPopup and reused by onOverflowShown to build a replacement window, so overflow
     * handling depends on showPopup having run at least once.
     */
    private GridMenu popupMenu;
    private ArrayList<GridMenuItem> menuItems;

    /**
     * Stored by showPopup: X is the tapped view's screen X, and Y is its screen Y minus
     * anchorView's screen Y. onOverflowShown reuses both values.
     */
    private float anchorX, anchorY;
    private int position;
    private String sourceTag;

    private View anchorView;
    private TextView nameText;
    private TextView lastOnlineText;
    private TextView createdText;
    private TextView roleText;

    private LinearLayout actionLayout;

    private ImageView photoImage;
    private ImageView roleIcon;
    private CircleImageView avatarImage;

    private MemberActionListener actionListener;

    /**
     * Defaults to members. The role row is only shown while this equals members exactly, because
     * contentEquals is case-sensitive.
     */
    private String listType = "members";
    private Member member;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens here rather than in onCreateView so that every view field is already
        // looked up. It uses whatever member setMemberData stored earlier, and nothing is shown if
        // that member is null.
        bindMember(member);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.memberDetail, container, false);

        // If any lookup throws, the remaining fields stay null. Later accesses to those fields in
        // bindMember then fail inside its own catch, so the affected rows are simply not filled.
        try{

            anchorView = view.findViewById(ViewIds.anchorView);
            nameText = view.findViewById(ViewIds.nameText);
            lastOnlineText = view.findViewById(ViewIds.lastOnlineText);
            createdText = view.findViewById(ViewIds.createdText);
            actionLayout = view.findViewById(ViewIds.actionLayout);
            photoImage = view.findViewById(ViewIds.photoImage);
            roleText = view.findViewById(ViewIds.roleText);
            roleIcon = view.findViewById(ViewIds.roleIcon);
            avatarImage = view.findViewById(ViewIds.avatarImage);


        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    public MemberActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Only acts when a popup is showing. It dismisses that popup and, given a non-null anchor,
     * calls showPopup again with that anchor after 300 ms. When nothing is showing, no popup is
     * opened.
     */
    public void dismissAndReopenPopup(final View anchor) {
        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();

                if (anchor != null) {
                    // A Handler built with no arguments uses the calling thread's Looper, so this
                    // must be called from a thread that has one, such as the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPopup(anchor);
                        }
                    }, 300);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when menuItems is null or empty. Otherwise it creates a new GridMenu, styled by
     * createPopupConfig, and shows it in a window anchored to anchorView.
     */
    public void showPopup(View v) {
        try {

            if (menuItems != null && menuItems.size() > 0) {
                int[] anchorLoc = new int[2];
                v.getLocationOnScreen(anchorLoc);

                // Worked example: if v sits at screen (40, 900) and anchorView's top is at screen
                // y 200, then anchorX is 40 and anchorY is 700, a vertical offset inside
                // anchorView.
                anchorX = anchorLoc[0];
                anchorY = anchorLoc[1];

                int[] overlayLoc = new int[2];
                anchorView.getLocationOnScreen(overlayLoc);
                anchorY -= overlayLoc[1];

                if (menuItems.size() > 0) {
                    // A new GridMenu is built on every call and replaces the previous one, and
                    // this fragment registers itself for its callbacks.
                    popupMenu = new GridMenu(getActivity(), requireContext(), menuItems, createPopupConfig(), null);
                    popupMenu.setMenuCallback(this);

                    View popupView = popupMenu.createView();

                    // Each of the three dimensions is cast to int before the sum, so fractions are
                    // dropped per term. For example, 8.5 + 8.5 + 4.5 pixels gives 8 + 8 + 4 = 20.
                    int popupOffset = (int) requireContext().getResources().getDimension(DimenIds.topOffset) + (int) requireContext().getResources().getDimension(DimenIds.bottomOffset) + (int) requireContext().getResources().getDimension(DimenIds.sideOffset);

                    popupWindow = popupMenu.createPopupWindow(requireContext(), getActivity(), anchorView, popupView, popupMenu, anchorX, anchorY, popupOffset);

                    popupWindow.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the member, then fills each row only when its source value is non-null and non-empty.
     * Otherwise the row's text is cleared and its view set to GONE, so rebinding a different
     * member never leaves stale text in those rows. A null member leaves every view as it was.
     */
    public void bindMember(Member member) {
        try {

            this.member = member;

            if (member != null) {
                loadAvatar(member, avatarImage);

                if (member.getName() != null && member.getName().length() > 0) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(member.getName());
                } else {
                    nameText.setText("");
                    nameText.setVisibility(View.GONE);
                }

                // The note value, not onlineStatus, is what appears in lastOnlineText.
                if (member.getNote() != null && member.getNote().length() > 0) {
                    lastOnlineText.setVisibility(View.VISIBLE);
                    lastOnlineText.setText(member.getNote());
                } else {
                    lastOnlineText.setText("");
                    lastOnlineText.setVisibility(View.GONE);
                }

                // Group-member lists use another listType, so their members get no role row even
                // if memberType is set. The repository's group parser never sets memberType, which
                // makes it null for those members.
                if (member.getMemberType() != null && member.getMemberType().length() > 0 && listType.contentEquals("members")) {

                    roleText.setVisibility(View.VISIBLE);

                    String membertype = member.getMemberType();

                    // founder, member and administrator each get their own string resource and
                    // icon, and any other value hides both label and icon. The exact value none
                    // skips this whole block and leaves roleText as it was last set.
                    if (membertype != null && membertype.length() > 0 && !membertype.contentEquals("none")) {
                        if (membertype.contentEquals("founder")) {
                            roleText.setText(requireContext().getResources().getString(StringIds.founderRole));
                            roleIcon.setVisibility(View.VISIBLE);
                            roleIcon.setImageResource(DrawableIds.founderIcon);
                        } else if (membertype.contentEquals("member")) {
                            roleText.setText(requireContext().getResources().getString(StringIds.memberRole));
                            roleIcon.setVisibility(View.VISIBLE);
                            roleIcon.setImageResource(DrawableIds.memberIcon);
                        } else if (membertype.contentEquals("administrator")) {
                            roleText.setText(requireContext().getResources().getString(StringIds.administratorRole));
                            roleIcon.setVisibility(View.VISIBLE);
                            roleIcon.setImageResource(DrawableIds.administratorIcon);
                        } else {
                            roleText.setText("");
                            roleText.setVisibility(View.GONE);
                            roleIcon.setVisibility(View.GONE);
                        }
                    }

                } else {
                    roleText.setText("");
                    roleText.setVisibility(View.GONE);
                    roleIcon.setVisibility(View.GONE);
                }

                if (member.getCreated() != null && member.getCreated().length() > 0) {
                    createdText.setVisibility(View.VISIBLE);
                    createdText.setText(member.getCreated());
                } else {
                    createdText.setText("");
                    createdText.setVisibility(View.GONE);
                }

                // The icon depends on both the sent state and dataStatus. Members parsed by the
                // repository all carry the sent code, so in practice dataStatus decides the icon.
                if (member.getDataStatus() != null && member.getDataStatus().length() > 0) {
                    photoImage.setVisibility(View.VISIBLE);
                    CommunityUtils.setStatusIcon(member.getSentState(), member.getDataStatus(), photoImage);
                } else {
                    photoImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setActionListener(MemberActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only stores values and does not touch the views. Call it before the view is created so
     * onViewCreated binds the member. For a fragment already on screen, call bindMember afterwards
     * to refresh it.
     */
    public void setMemberData(Member member, int position, String listType, ArrayList<GridMenuItem> menuItems) {
        this.member = member;
        this.position = position;
        this.listType = listType;
        this.menuItems = menuItems;
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }


    /**
     * Dismisses the current window and builds a new one from the existing popupMenu, using the
     * passed view as content and the anchor offsets stored by showPopup. If popupMenu is still
     * null, only the dismissal happens. The catch covers only Resources.NotFoundException.
     */
    @Override
    public void onOverflowShown(View v) {
        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (popupMenu != null) {
                int popupOffset = (int) requireContext().getResources().getDimension(DimenIds.topOffset) + (int) requireContext().getResources().getDimension(DimenIds.bottomOffset) + (int) requireContext().getResources().getDimension(DimenIds.sideOffset);
                popupWindow = popupMenu.createPopupWindow(requireContext(), getActivity(), anchorView, v, popupMenu, anchorX, anchorY, popupOffset);

                popupWindow.show();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch depends on the exact item titles Delete, Make manager and Make Member, including
     * case. Any other title just closes the popup.
     */
    @Override
    public void onItemSelected(GridMenuItem menuItem2) {
        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            switch (menuItem2.getTitle()) {
                case "Delete":
                    showDeleteConfirm();
                    break;
                case "Make manager":
                    confirmMakeManager();
                    break;
                case "Make Member":
                    confirmMakeMember();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors are passed as resource ids rather than resolved color values. Dimensions are
     * truncated to whole pixels. If a dimension lookup throws NotFoundException, the later setters
     * are skipped and a partly configured style is still returned.
     */
    private MenuStyle createPopupConfig() {
        MenuStyle config = new MenuStyle();

        try {

            config.setBackgroundColor(ColorIds.backgroundColor);
            config.setTextColor(ColorIds.textColor);
            config.setTextStyle(Typeface.NORMAL);
            config.setTextSize((int) requireContext().getResources().getDimension(DimenIds.textSize));
            config.setImageSize((int) requireContext().getResources().getDimension(DimenIds.imageSize));
            config.setColumnWidth((int) requireContext().getResources().getDimension(DimenIds.columnWidth));
            config.setHorizontalSpacing((int) requireContext().getResources().getDimension(DimenIds.horizontalSpacing));
            config.setVerticalSpacing((int) requireContext().getResources().getDimension(DimenIds.verticalSpacing));
            config.setPadding((int) requireContext().getResources().getDimension(DimenIds.padding));
            // The number of grid columns is the value of CommunityUtils.getMembershipState for the
            // current context.
            config.setColumnCount(CommunityUtils.getMembershipState(requireContext()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * The action string member matches MemberRepository's member mode, which sends type member.
     */
    private void confirmMakeMember() {
        try {
            // The same AppUtils.limit check runs again in performAction after the user presses
            // Yes, so a zero value at either point ends in the toast instead of an action.
            if (AppUtils.limit != 0) {
                showConfirmDialog("member", "Confirm make member?");
            } else {
                Toast.makeText(requireContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action string administrator matches MemberRepository's administrator mode, which sends
     * type manager to the server.
     */
    private void confirmMakeManager() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("administrator", "Confirm make manager?");
            } else {
                Toast.makeText(requireContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always makes the view visible first. A null id, or an empty or null path from
     * AppUtils.getProfileImage, falls back to the placeholder drawable, and otherwise the path is
     * handed to loadImage with that same placeholder as its fallback.
     */
    private void loadAvatar(Member member, ImageView view) {

        try {

            view.setVisibility(View.VISIBLE);

            if (member.getId() != null) {
                String path = AppUtils.getProfileImage(member.getId());

                if (path != null && path.length() > 0) {
                    loadImage(path, view, DrawableIds.avatarPlaceholder);
                } else {
                    view.setImageResource(DrawableIds.avatarPlaceholder);
                }
            } else {
                view.setImageResource(DrawableIds.avatarPlaceholder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a local file through Glide only when the path is non-empty and the file exists. If the
     * file is missing, the view is left untouched and keeps whatever image it already showed.
     */
    private void loadImage(String path, ImageView view, int icon) {

        try {

            File f;

            if (path != null && path.length() > 0) {
                f = new File(path);

                if (f.exists()) {
                    Glide.with(requireContext()).load(f).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {

                                // An icon of 0 or -1 counts as no fallback, so a failed load hides
                                // the view instead of showing a drawable.
                                if (icon != 0 && icon != -1) {
                                    view.setVisibility(View.VISIBLE);
                                    view.setImageResource(icon);
                                } else {
                                    view.setVisibility(View.GONE);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Returning false from either callback leaves Glide's normal handling
                            // in place, so the result or error still reaches the target view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(view);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteConfirm() {

        try {
            // When AppUtils.limit is zero, the "Need Internet Access" toast is shown and no dialog
            // opens.
            if (AppUtils.limit != 0) {
                showConfirmDialog("delete", "Confirm Delete?");
            } else {
                Toast.makeText(requireContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives one of the action strings delete, member or administrator, together with the member
     * last stored in this fragment.
     */
    public interface MemberActionListener {

        void performMemberAction(String action, Member member);

    }

    /**
     * Checks AppUtils.limit a second time because the dialog may have been open for a while. With
     * no listener set, the confirmed action is dropped without notice.
     */
    private void performAction(String action) {
        try {

            if (AppUtils.limit != 0) {
                if (getActionListener() != null) {
                    getActionListener().performMemberAction(action, member);
                }
            } else {
                Toast.makeText(requireContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so only the Yes or No button closes
     * it, and only Yes runs the action.
     */
    private void showConfirmDialog(String action, String message) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is closed before the action runs, so a listener that
                            // opens another dialog or screen does not stack on top of this one.
                            dialog.cancel();
                            performAction(action);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
