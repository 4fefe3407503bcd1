/*
 * Hosts the member list screen. It inflates a container once and fills it with a list view built
 * by MembersListController, and it forwards list callbacks and user actions to the single
 * MembersListener that the host sets. The host calls setGroupInfo before the view is created, so
 * that source and action can choose the floating button. After that the host pushes data through
 * setMembers or replaceMembers, and pushes results through applyActionResult, handleMembersChanged
 * and markMemberFailed, which find members by id and update their sent or data state. The three
 * filter strings are edited by the filter sheet and its name, status and type sub-sheets through
 * shared label views, and only the apply button copies the labels back and calls applyFilters.
 */
package com.synetra.community.members;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model3.Submission;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

public class MembersFragment extends Fragment implements MembersListController.MemberListCallbacks {
    /**
     * Minimum gap in milliseconds between accepted taps; isClickAllowed compares the elapsed time
     * against this value.
     */
    private final long clickIntervalMillis = 1000;
    private View rootView;
    private LinearLayout membersContainer;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * Replaced on each unfiltered setMembers or replaceMembers call, and null until the first one,
     * so the methods that use it check for null first.
     */
    private MembersListController adapter;
    /**
     * Chooses the floating button in onViewCreated and is passed to each new controller;
     * setGroupInfo overwrites this default.
     */
    private String source = "members";
    /**
     * Starts at construction time rather than zero, so taps within the first second of the
     * fragment's life are refused too. One timestamp is shared by every throttled button, so an
     * accepted tap on one blocks all the others for the interval.
     */
    private long lastClickTime = System.currentTimeMillis();
    private MembersListener listener;
    /**
     * Hosts the member selection panel. It is reused while it is showing and recreated otherwise.
     */
    private BottomSheetDialog progressSheet;
    /**
     * The most recent filter sheet; the label update methods check that it is still showing before
     * they write.
     */
    private BottomSheetDialog filterSheet;
    private FloatingActionButton actionButton;
    /**
     * The three filter fields get their defaults in onCreateView and change only when the filter
     * sheet's apply button runs. groupId is attached to outgoing member events, and action chooses
     * the floating button in onViewCreated.
     */
    private String statusFilter,typeFilter,nameFilter,groupId,action;
    /**
     * Label views of the filter sheet that was opened last; sub-sheets write their choice into
     * them and apply reads them back.
     */
    private TextView nameText,typeText,statusText;
    /**
     * Selection panel shown inside progressSheet; its selection is cleared whenever that sheet is
     * dismissed.
     */
    private MemberSelectionPanel memberSheet;
    /**
     * Gate for every throttled button: returns false when less than clickIntervalMillis has passed
     * since the last accepted tap.
     */
    private boolean isClickAllowed() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // Example: the last accepted tap was at 10000 ms and a new tap comes at 10600 ms, giving
        // 600, which is under 1000, so the tap is refused and the timestamp stays put; a tap at
        // 11000 ms passes.
        if (elapsedTime < clickIntervalMillis) {
            return false;
        }
        // Only accepted taps move the timestamp, so rapid tapping cannot keep extending the block.
        lastClickTime = currentClickTime;
        return true;
    }
    @Override
    public void onPermissionsChanged(boolean canVideoChat, boolean canVoiceChat, boolean canMessage, boolean isAdmin) {
        // Forwards the controller's four permission flags unchanged to the listener's setLoading;
        // nothing happens when no listener is set.
        if (getListener() != null) getListener().setLoading(canVideoChat, canVoiceChat, canMessage, isAdmin);
    }
    @Override
    public void onMemberUpdated(Member member, int index) {
        // Member updates from the controller reach the host through the same onMemberAction path
        // as item clicks.
        if (getListener() != null) getListener().onMemberAction(member, index);
    }

    /**
     * The single outbound channel to the host. The fragment's own calls through it check for a
     * listener first, except the floating button handlers, which call it directly.
     */
    public interface MembersListener {
        void setLoading(boolean canVideoChat, boolean canVoiceChat, boolean canMessage, boolean isAdmin);
        void applyFilters(String region, String status, String type, String nameFilter, boolean refresh);
        void onMemberAction(Member member, int index);
        void onGroupManageClick();
        void onSelectionChanged(String responseType, ArrayList<Member> members);
        void onRefresh();
        void onEmptyStateChanged(boolean isEmpty);
        void onMemberIdsChanged(String memberIds);
        void onMemberEvent(String responseType,String url,String message,String id,String name,String operationType);
        void onMembersChanged(String responseType, ArrayList<Member> members);
        void onInviteClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused if the fragment's view is recreated, so the
        // filter defaults below are set only on first inflation and survive later calls.
        if (rootView == null) {
            // Inflate the layout
            rootView = inflater.inflate(LayoutIds2.fragment_members, container, false);

            // Initialize views
            membersContainer = rootView.findViewById(ViewIds.members_container);
            emptyLayout= rootView.findViewById(ViewIds.empty_layout);
            // Stays hidden until setMembers, replaceMembers or the controller reports whether the
            // list is empty.
            emptyLayout.setVisibility(View.GONE);
            emptyText= rootView.findViewById(ViewIds.empty_text);
            emptyImage= rootView.findViewById(ViewIds.empty_image);
            actionButton = rootView.findViewById(ViewIds.action_button);
            statusFilter = "Live";
            typeFilter = "None";
            nameFilter = "Name";
            // Dropping any old sheet reference means the label update methods do nothing until
            // showFilterSheet builds a new sheet.
            filterSheet = null;
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestedCode, String[] permissions, int[] grantResults) {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Relies on setGroupInfo having run before the view is created; otherwise source keeps
            // its default "members" and action is null, which hides the button. Any source other
            // than the two checked here leaves the button as the layout defines it.
            if (source.contentEquals("members")) {
                // A substring test, so any action text that contains "invite" turns on the invite
                // button.
                if (isInviteAction(action)) {
                    if (actionButton != null) actionButton.setImageResource(DrawableIds.ic_invite);
                    if (actionButton != null) actionButton.show();
                    if (actionButton != null)
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Throttled with the shared timestamp, so a double tap sends one
                                // invite request.
                                if (isClickAllowed()) {
                                    getListener().onInviteClick();
                                }
                            }
                        });
                } else {
                    if (actionButton != null) actionButton.hide();
                }
            }
            else if (source.contentEquals("groupmembers")) {
                // Group screens show the manage button only when the action text contains
                // "managegroupmembers".
                if (isManageGroupAction(action)) {
                    if (actionButton != null) actionButton.setImageResource(DrawableIds.ic_manage_members);
                    if (actionButton != null) actionButton.show();
                    if (actionButton != null)
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isClickAllowed()) {
                                    getListener().onGroupManageClick();
                                }
                            }
                        });
                } else {
                    if (actionButton != null) actionButton.hide();
                }
            }
        }
        catch (Exception ex) {
            // A failure while configuring the button is printed, and the rest of the screen keeps
            // working.
            ex.printStackTrace();
        }
    }
    public void setListener(MembersListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the values that onViewCreated and the member event calls read; it must be called
     * before the view is created for the button choice to apply.
     */
    public void setGroupInfo(String id,String action,String source) {
        this.groupId=id;
        this.action=action;
        this.source=source;
    }
    public MembersListener getListener() {
        return listener;
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    /**
     * Returns the inflated root, or null before onCreateView has run.
     */
    public View getContentView() {
        return rootView;
    }

    /**
     * Builds a fresh sheet on each call and keeps it in filterSheet, which the name, status and
     * type sub-sheets check before writing their labels. The labels start from the stored filter
     * values, and those fields stay unchanged unless apply is tapped.
     */
    public void showFilterSheet(Activity activity) {
        try {
            filterSheet = new BottomSheetDialog(activity);
            View dialogView = activity.getLayoutInflater().inflate(LayoutIds2.sheet_filter, null);
            filterSheet.setContentView(dialogView);
            TextView title = dialogView.findViewById(ViewIds.filter_title);
            filterSheet.show();
            FrameLayout bottomSheet = filterSheet.findViewById(ViewIds.bottom_sheet);
            // When the sheet frame is found, its background is cleared and it is forced fully
            // expanded; when it is not found, the sheet opens in its default state.
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            TextView footer = dialogView.findViewById(ViewIds.filter_footer);
            if (footer != null) {
                // requireActivity throws if the fragment is detached; the catch below then ends
                // the setup with the sheet already shown.
                footer.setText(requireActivity().getResources().getString(StringIds.filter_footer_text));
            }
            LinearLayout nameLayout = dialogView.findViewById(ViewIds.name_layout);
            LinearLayout statusLayout = dialogView.findViewById(ViewIds.status_layout);
            LinearLayout typeLayout = dialogView.findViewById(ViewIds.type_layout);
            dialogView.findViewById(ViewIds.footer_layout);
            dialogView.findViewById(ViewIds.filter_group);
            dialogView.findViewById(ViewIds.filter_options_layout);
            nameText = dialogView.findViewById(ViewIds.name_text);
            nameText.setText(nameFilter);
            typeText =dialogView.findViewById(ViewIds.type_text);
            typeText.setText(typeFilter);
            statusText = dialogView.findViewById(ViewIds.status_text);
            statusText.setText(statusFilter);
            TextView cancelText = dialogView.findViewById(ViewIds.cancel_text);
            TextView applyText = dialogView.findViewById(ViewIds.apply_text);
            dialogView.findViewById(ViewIds.sort_by_date);
            dialogView.findViewById(ViewIds.sort_by);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickAllowed()) {
                        // Passes the label's current text so the sub-sheet can preselect the
                        // matching option.
                        showNameSheet(activity, nameText.getText().toString());
                    }
                }
            });
            typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickAllowed()) {
                        showTypeSheet(activity, typeText.getText().toString());
                    }
                }
            });
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickAllowed()) {
                        // Lowercased because showStatusSheet matches lowercase literals; a label
                        // of "Draft" becomes "draft" and preselects the draft button.
                        showStatusSheet(activity, statusText.getText().toString().toLowerCase());
                    }
                }
            });

            // Apply is not throttled, and it reads the labels rather than the fields, so choices
            // made in the sub-sheets take effect only here.
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Apply the filter
                    nameFilter = nameText.getText().toString();
                    // Empty labels fall back to the same defaults that onCreateView sets, so the
                    // listener never receives an empty filter string.
                    if (nameFilter.length() <= 0) nameFilter = "Name";

                    typeFilter = typeText.getText().toString();
                    if (typeFilter.length() <= 0) typeFilter = "None";

                    statusFilter = statusText.getText().toString();
                    if (statusFilter.length() <= 0) statusFilter = "Live";
                    // This sheet always sends an empty region and always sets refresh to true.
                    if (getListener() != null) getListener().applyFilters("", statusFilter, typeFilter, nameFilter, true);
                    filterSheet.dismiss();
                }
            });

            // Set up cancel button
           cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves the filter fields as they were; label changes made through the
                    // sub-sheets are discarded along with this sheet.
                    filterSheet.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Entry point for the host to offer members for selection; a null or empty list shows a toast
     * instead of the panel.
     */
    public void showMemberPicker(ArrayList<Member> members) {
        showAvailableSheet(members);
    }

    public void showProgressSheet(Context context, View sheetLayout) {
        try {
            // When a sheet is already showing, only its content is swapped, so the dismiss
            // listener and drag callback from the first call stay in effect.
            if (progressSheet != null && progressSheet.isShowing()) {
                progressSheet.setContentView(sheetLayout);
            } else {

                progressSheet = new BottomSheetDialog(context);

                progressSheet.setContentView(sheetLayout);
                // Outside taps do not close the sheet; it closes through dismissProgressSheet,
                // through a collapse or hide, or through the back key.
                progressSheet.setCanceledOnTouchOutside(false);
                progressSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal resets the panel's selection, so a reopened panel starts
                        // with nothing selected.
                        if (memberSheet != null) memberSheet.clearSelection();
                    }
                });
                progressSheet.show();

                // Uses the Material library's own sheet frame id, unlike the other sheets here,
                // which look the frame up through ViewIds.
                FrameLayout bottomSheet = progressSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {

                        try {
                            // Snapping back to expanded on every drag stops the user from pulling
                            // the sheet down. A collapse or hide that still happens closes the
                            // dialog instead of leaving it half open.
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                                progressSheet.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A local sheet shadows the progressSheet field, so this picker never touches the member
     * selection sheet. Three options are hidden, which leaves the name and section update options
     * visible.
     */
    public void showNameSheet(Activity activity,String type) {
        try {
            BottomSheetDialog progressSheet = new BottomSheetDialog(activity);

            View filterView = activity.getLayoutInflater().inflate(LayoutIds2.sheet_options, null);

            progressSheet.setContentView(filterView);
            progressSheet.show();
            FrameLayout bottomSheet = progressSheet.findViewById(ViewIds.bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            RadioGroup group = filterView.findViewById(ViewIds.options_group);
            RadioButton nameButton = filterView.findViewById(ViewIds.option_name);
            RadioButton activityButton = filterView.findViewById(ViewIds.option_activity);
            activityButton.setVisibility(View.GONE);
            RadioButton insertButton = filterView.findViewById(ViewIds.option_insert);
            insertButton.setVisibility(View.GONE);
            RadioButton profileUpdateButton = filterView.findViewById(ViewIds.option_profile_update);
            profileUpdateButton.setVisibility(View.GONE);
            RadioButton sectionUpdateButton = filterView.findViewById(ViewIds.option_section_update);
            ImageView cancelImage = filterView.findViewById(ViewIds.cancel_image);
            filterView.findViewById(ViewIds.footer_layout);


            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressSheet.dismiss();
                }
            });
            // The listener runs on every dismissal, including one from the cancel icon. Whichever
            // option is checked at that moment, by default the preselected one, is written to the
            // name label.
            progressSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int checkedRadioButtonId = group.getCheckedRadioButtonId();
                    // When nothing is checked, the name option's text is used.
                    String name = activity.getResources().getString(StringIds.option_name);
                    if (checkedRadioButtonId == ViewIds.option_name) {
                        name = activity.getResources().getString(StringIds.option_name);
                    } else if (checkedRadioButtonId == ViewIds.option_activity) {
                        name = activity.getResources().getString(StringIds.option_activity);
                    } else if (checkedRadioButtonId == ViewIds.option_insert) {
                        name = activity.getResources().getString(StringIds.option_insert);
                    } else if (checkedRadioButtonId == ViewIds.option_profile_update) {
                        name = activity.getResources().getString(StringIds.option_profile_update);
                    } else if (checkedRadioButtonId == ViewIds.option_section_update) {
                        name = activity.getResources().getString(StringIds.option_section_update);
                    }
                    updateNameLabel(name);
                }
            });
            // Preselection happens before the change listener is attached, so checking the current
            // option here does not dismiss the sheet at once.
            if (type.contentEquals(activity.getResources().getString(StringIds.option_name))) {
                nameButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.option_activity))) {
                activityButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.option_insert))) {
                insertButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.option_profile_update))) {
                profileUpdateButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.option_section_update))) {
                sectionUpdateButton.setChecked(true);
            }
            // Picking any option closes the sheet, and the dismiss listener then copies the choice
            // into the label.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    progressSheet.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same flow as the name picker, but over five status buttons. The results are fixed English
     * words, except for archived, which comes from a string resource.
     */
    public void showStatusSheet(Activity activity,String type) {
        try {
            BottomSheetDialog progressSheet = new BottomSheetDialog(activity);

            View filterView = activity.getLayoutInflater().inflate(LayoutIds2.sheet_status, null);

            progressSheet.setContentView(filterView);
            progressSheet.show();
            FrameLayout bottomSheet = progressSheet.findViewById(ViewIds.bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            RadioGroup group = filterView.findViewById(ViewIds.status_group);
            RadioButton nameButton = filterView.findViewById(ViewIds.status_live);
            RadioButton activityButton = filterView.findViewById(ViewIds.status_active);
            RadioButton insertButton = filterView.findViewById(ViewIds.status_draft);
            RadioButton deleteButton = filterView.findViewById(ViewIds.status_archived);
            deleteButton.setText(activity.getResources().getString(StringIds.status_archived));
            RadioButton profileUpdateButton = filterView.findViewById(ViewIds.status_deleted);
            ImageView cancelImage = filterView.findViewById(ViewIds.cancel_image);
            filterView.findViewById(ViewIds.footer_layout);


            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressSheet.dismiss();
                }
            });
            progressSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int checkedRadioButtonId = group.getCheckedRadioButtonId();
                    // Falls back to "Live" when no button is checked, which matches the default
                    // that apply uses.
                    String type = "Live";
                    if (checkedRadioButtonId == ViewIds.status_live) {
                        type = "Live";
                    } else if (checkedRadioButtonId == ViewIds.status_active) {
                        type = "Active";
                    } else if (checkedRadioButtonId == ViewIds.status_draft) {
                        type = "Draft";
                    } else if (checkedRadioButtonId == ViewIds.status_archived) {
                        // Archived is the only result taken from resources, and it uses the same
                        // string that was set as the button's text above.
                        type = requireActivity().getResources().getString(StringIds.status_archived);
                    } else if (checkedRadioButtonId == ViewIds.status_deleted) {
                        type = "Deleted";
                    }
                    updateStatusLabel(type);
                }
            });
            // The incoming text is the lowercased label; a value that matches none of these leaves
            // every button unchecked.
            if (type.contentEquals("live")) {
                nameButton.setChecked(true);
            } else if (type.contentEquals("draft")) {
                insertButton.setChecked(true);
            } else if (type.contentEquals("active")) {
                activityButton.setChecked(true);
            } else if (type.contentEquals("archived")) {
                deleteButton.setChecked(true);
            } else if (type.contentEquals("deleted")) {
                profileUpdateButton.setChecked(true);
            }

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    progressSheet.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the name picker's layout with relabelled buttons and a new title; section update is
     * hidden, which leaves four type options.
     */
    public void showTypeSheet(Activity activity,String type) {
        try {
            BottomSheetDialog progressSheet = new BottomSheetDialog(activity);

            View filterView = activity.getLayoutInflater().inflate(LayoutIds2.sheet_options, null);

            progressSheet.setContentView(filterView);
            progressSheet.show();
            FrameLayout bottomSheet = progressSheet.findViewById(ViewIds.bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            TextView title = filterView.findViewById(ViewIds.options_title);
            title.setText(activity.getResources().getString(StringIds.type_title));
            RadioGroup group = filterView.findViewById(ViewIds.options_group);
            RadioButton nameButton = filterView.findViewById(ViewIds.option_name);
            nameButton.setText(activity.getResources().getString(StringIds.type_all));
            RadioButton activityButton = filterView.findViewById(ViewIds.option_activity);
            activityButton.setText(activity.getResources().getString(StringIds.type_activity));
            RadioButton insertButton = filterView.findViewById(ViewIds.option_insert);
            insertButton.setText(activity.getResources().getString(StringIds.type_new_data));
            RadioButton profileUpdateButton = filterView.findViewById(ViewIds.option_profile_update);
            profileUpdateButton.setText(activity.getResources().getString(StringIds.option_profile_update));
            RadioButton sectionUpdateButton = filterView.findViewById(ViewIds.option_section_update);
            sectionUpdateButton.setVisibility(View.GONE);
            ImageView cancelImage = filterView.findViewById(ViewIds.cancel_image);
            filterView.findViewById(ViewIds.footer_layout);


            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressSheet.dismiss();
                }
            });
            progressSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int checkedRadioButtonId = group.getCheckedRadioButtonId();
                    // When nothing is checked, the all option's text is used.
                    String name = activity.getResources().getString(StringIds.type_all);
                    if (checkedRadioButtonId == ViewIds.option_name) {
                        name = activity.getResources().getString(StringIds.type_all);
                    } else if (checkedRadioButtonId == ViewIds.option_activity) {
                        name = activity.getResources().getString(StringIds.type_activity);
                    } else if (checkedRadioButtonId == ViewIds.option_insert) {
                        name = activity.getResources().getString(StringIds.type_new_data);
                    } else if (checkedRadioButtonId == ViewIds.option_profile_update) {
                        name = activity.getResources().getString(StringIds.option_profile_update);
                    } else if (checkedRadioButtonId == ViewIds.option_section_update) {
                        name = activity.getResources().getString(StringIds.option_section_update);
                    }
                    updateTypeLabel(name);
                }
            });
            // Matching is against the relabelled texts, so the label must hold exactly one of
            // these strings for a button to start checked.
            if (type.contentEquals(activity.getResources().getString(StringIds.type_all))) {
                nameButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.type_activity))) {
                activityButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.type_new_data))) {
                insertButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.option_profile_update))) {
                profileUpdateButton.setChecked(true);
            } else if (type.contentEquals(activity.getResources().getString(StringIds.option_section_update))) {
                sectionUpdateButton.setChecked(true);
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    progressSheet.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MembersListController getAdapter() {
        return adapter;
    }


    /**
     * Forwards all six arguments to onMemberEvent in the order they were received.
     */
    public void notifyMemberChange(String url, String message,String from,String id,String name,String operationType) {
        if (getListener() != null) getListener().onMemberEvent(url,message,from,id,name,operationType);
    }

    /**
     * Sorts in place, so the caller's list is reordered. An unfiltered call rebuilds the
     * controller and the list view, while a filtered call only swaps the items in the existing
     * controller and does nothing if no controller exists yet.
     */
    public void setMembers(ArrayList<Member> members, String sortField, boolean isFilteredList, String permissionFilter, String creatorFilter) {
        try {
            // Sort members by specified field
            if (members != null && members.size() > 0) {
                // Sorting runs only for a non-empty list; sortMembers handles sort fields it does
                // not know.
                sortMembers(sortField, members);
            }

            if (!isFilteredList) {
                // Create new adapter with sorted members
                adapter = new MembersListController(requireActivity(), this, members, source);
                adapter.setPermissions(permissionFilter);
                adapter.setGroupPermissions(creatorFilter);
                View listView = adapter.createView();
                if (listView != null) {
                    // Replace current content with new list view
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    membersContainer.setVisibility(View.VISIBLE);
                    // Clearing first keeps exactly one list view in the container.
                    membersContainer.removeAllViews();
                    membersContainer.addView(listView, params);
                }
            } else {
                if (adapter != null) adapter.replaceItems(members);
            }
            // Null and empty lists both show the no members message. Only
            // IndexOutOfBoundsException is caught here, so other failures reach the caller.
            if (members == null || members.size() == 0) {
                showEmptyState(true, getResources().getString(StringIds.no_members));
            } else {
                showEmptyState(false, "");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setMembers but without sorting, so the list keeps the order the caller gave it.
     */
    public void replaceMembers(ArrayList<Member> members, boolean isFilteredList, String permissionFilter, String creatorFilter) {
        try {
            if (!isFilteredList) {
                // Create new adapter with sorted members
                adapter = new MembersListController(requireActivity(), this, members, source);
                adapter.setPermissions(permissionFilter);
                adapter.setGroupPermissions(creatorFilter);
                View listView = adapter.createView();
                // Replace current content with new list view
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                membersContainer.setVisibility(View.VISIBLE);
                membersContainer.removeAllViews();
                membersContainer.addView(listView, params);
            } else {
                if (adapter != null) adapter.replaceItems(members);
            }
            if (members == null || members.size() == 0) {
                showEmptyState(true, getResources().getString(StringIds.no_members));
            } else {
                showEmptyState(false, "");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks the matching rows pending, then notifies the listener even if the marking failed or no
     * controller exists.
     */
    public void handleMembersChanged(String action, ArrayList<Member> members) {
        try {
            if (getAdapter() != null && getAdapter().getItems() != null) {
                markMembersPending(action, members);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (getListener() != null) getListener().onMembersChanged(action, members);
    }

    // Marks the given members as pending in the adapter's second list
    private void markMembersPending(String action, ArrayList<Member> members) {
        // Each incoming member is matched by id against the visible items, and only the first
        // match is marked; one full refresh then redraws all the changes. Example: incoming [b]
        // and visible [a,b,c] marks b and refreshes once.
        try {
            ArrayList<Member> visibleItems = getAdapter().getVisibleItems();
            if (visibleItems != null && visibleItems.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    for (int j = 0; j < visibleItems.size(); j++) {
                        if (members.get(i).getId().contentEquals(visibleItems.get(j).getId())) {
                            visibleItems.get(j).setSentState(MessageStatus.pending.getCode());
                            break;
                        }
                    }
                }
                // The refresh runs whenever the visible list is non-empty, even if no ids matched.
                getAdapter().refreshList(false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Clears the controller's selection, and does nothing before the first list is built.
     */
    public void refreshAdapter() {
        try {
            if (getAdapter() != null) {
                getAdapter().clearSelection();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Synchronized so that concurrent results do not interleave their index searches and removals.
     * The submission's name serves as the member id, and the matched member is marked sent with
     * the new data state before the action runs.
     */
    public synchronized void applyActionResult(String action,Submission submission,String type,String dataState,boolean isAdmin) {
        try {
            String id = submission.getName();
            if ((getAdapter() != null) && (getAdapter().getItems() != null)) {
                //-----Get the position of the existing item---//
                int index;
                // After the loop, index equals the item count when no id matched, and the check
                // below uses that to skip the action.
                for (index = 0; index < getAdapter().getItems().size(); index++) {
                    Member member = getAdapter().getItems().get(index);
                    if (member.getId().equals(id)) {
                        member.setDataStatus(dataState);
                        member.setSentState(MessageStatus.sent.getCode());
                        break;
                    }
                }
                if ((index < getAdapter().getItems().size())) {
                    // Example: items [a,b,c] and a delete result for b give index 1. Then b is
                    // removed, the list refreshes, and the response type decides which member
                    // event, if any, is sent with groupId.
                    if (action.contentEquals("delete")) {

                        Member member = getAdapter().getItems().get(index);
                        getAdapter().getItems().remove(index);
                        getAdapter().refreshList(false);
                        // Notify the listener about the removed member
                        if (submission.getResponse().contentEquals("deletegroupmember")) {
                            notifyMemberChange(member.getId(),"","Deleted Group Member",groupId,"Personal","memberevent");
                        }
                        else if (submission.getResponse().contentEquals("deletemember")) {
                            notifyMemberChange(member.getId(),"","Member Left",groupId,"Everyone","memberevent");
                        }
                    } else if (action.contentEquals("administrator")) {
                        // Role changes pass the action word itself to updateMember as the new
                        // member type.
                        updateAdministrator(index, dataState,action);
                    } else if (action.contentEquals("member")) {
                        updateMemberRole(index, dataState,action);
                    } else if (action.contentEquals("complete")) {
                        // Complete removes the row without sending any member event.
                        getAdapter().getItems().remove(index);
                        getAdapter().refreshList(false);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the id at position in the full item list and then finds the same member in the visible
     * list, where its index can differ. Only that visible row is redrawn. If the id is empty, the
     * visible list is null or no visible row matches, the whole list refreshes instead.
     */
    private void updateMember(int position, String dataState,String role) {
        try {
            // Get the member id at the given position
            String selectedId = getAdapter().getItems().get(position).getId();
            if (selectedId != null && selectedId.length() > 0 && getAdapter().getVisibleItems() != null) {
                boolean itemFound = false;
                // Find the member by id in the second list
                for (int i = 0; i < getAdapter().getVisibleItems().size(); i++) {
                    if (selectedId.contentEquals(getAdapter().getVisibleItems().get(i).getId())) {
                        getAdapter().getVisibleItems().get(i).setDataStatus(dataState);
                        getAdapter().getVisibleItems().get(i).setMemberType(role);
                        // Refresh only the changed item in adapter
                        getAdapter().refreshItem(i);
                        itemFound = true;
                        Log.v("MultiAction", "Item Changed " + selectedId);
                        break;
                    }
                }

                // Item not found: refresh the whole list
                if (!itemFound) {
                    getAdapter().refreshList(false);
                    Log.v("MultiAction", " Item Changed refreshed " + selectedId);
                }
            }
            else {
                getAdapter().refreshList(false);
                Log.v("MultiAction", "Item Changed refreshed " + selectedId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to updateMember after checking that a controller exists; updateAdministrator below
     * does the same, and applyActionResult supplies the role.
     */
    public void updateMemberRole(int position, String dataState,String role) {
        try {
            if (getAdapter() != null) {
                updateMember(position, dataState, role);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateAdministrator(int position, String dataState,String role) {
        try {
            if (getAdapter() != null) {
                updateMember(position, dataState, role);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Matches by id as applyActionResult does and marks the member failed; the redraw uses the
     * member's index in the full item list.
     */
    public void markMemberFailed(String id) {
        try {
            if ((getAdapter() != null) && (getAdapter().getItems() != null)) {
                //-----Get the position of the existing item---//
                int index;
                for (index = 0; index < getAdapter().getItems().size(); index++) {
                    Member member = getAdapter().getItems().get(index);
                    if (member.getId().equals(id)) {
                        member.setSentState(MessageStatus.failed.getCode());
                        break;
                    }
                }
                // When there is no match, index equals the size, so nothing is redrawn.
                if ((index < getAdapter().getItems().size())) getAdapter().refreshItem(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void searchMembers(String query) {
        try {
            // The controller does the filtering; before the first list is built, the query is
            // ignored.
            if (adapter != null) adapter.filterItems(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Null and empty actions are rejected before the substring test.
     */
    private boolean isInviteAction(String action) {
        if (action == null) return false;
        if (action.length() <= 0) return false;
        if (action.contains("invite")) return true;
        return false;
    }
    private boolean isManageGroupAction(String action) {
        if (action == null) return false;
        if (action.length() <= 0) return false;
        if (action.contains("managegroupmembers")) return true;
        return false;
    }
    /**
     * The listener receives false when the empty layout is shown and true when it is hidden, and
     * host code reads the flag on those terms.
     */
    public void showEmptyState(boolean showEmpty, String message) {
        try {
            if (showEmpty) {
                emptyImage.setImageResource(DrawableIds.ic_empty_members);
                emptyText.setText(message);
                emptyLayout.setVisibility(View.VISIBLE);
                if (getListener() != null) getListener().onEmptyStateChanged(false);

            } else {
                emptyText.setText(message);
                emptyLayout.setVisibility(View.GONE);
                if (getListener() != null) getListener().onEmptyStateChanged(true);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemsRemoved(String action, ArrayList<Member> members) {
        // The controller's removal notice reaches the host as onSelectionChanged, with the same
        // action and list.
        if (getListener() != null) getListener().onSelectionChanged(action, members);
    }

    @Override
    public void onItemClicked(View view, int position, Member member) {
        if (getListener() != null) getListener().onMemberAction(member, position);
    }

    @Override
    public void onSelectionChanged() {
        // A selection change in the list asks the host to refresh.
        if (getListener() != null) getListener().onRefresh();
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        // Turns the controller's flag into either the no members message or a hidden empty layout.
        try {
            if (isEmpty) {
                showEmptyState(true, getResources().getString(StringIds.no_members));
            } else {
                showEmptyState(false, "");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll-state changes are ignored here.
     */
    @Override
    public void onScrollStateChanged(boolean enabled) {
    }

    /**
     * Scroll-position changes are ignored here.
     */
    @Override
    public void onScrolledFromTop(boolean loading) {
    }

    /**
     * Converts the members into panel items and shows the panel inside the progress sheet; if the
     * input or the converted list is empty, a toast is shown instead.
     */
    private void showAvailableSheet(ArrayList<Member> applentMembers) {
        try {
            if ((applentMembers != null) && (applentMembers.size() > 0)) {
                ArrayList<Member2> members = toMemberItems(applentMembers);
                if ((members != null) && (members.size() > 0)) {
                    memberSheet = new MemberSelectionPanel(getActivity(), members, new MemberSelectionPanel.MemberActionListener() {
                        @Override
                        public void onTabRequested(boolean isAll, boolean isSelected, boolean isGroup, ArrayList<?> members, boolean isPermission, boolean isCreator, boolean isPending, MemberSnapshot snapshot) {

                        }
                        @Override
                        public void onSelectAllRequested(ArrayList<?> members, boolean isSelected,boolean isPermission,boolean isCreator,MemberSnapshot snapshot) {

                        }
                        @Override
                        public void onSelectionConfirmed(int actionType, ArrayList<Member2> selectedMembers, ArrayList<?> members, boolean isSelected, boolean isPending, boolean isPermission, boolean isCreator, MemberSnapshot snapshot) {
                            // Only action type 1 is handled: the progress sheet is closed, and
                            // then the selected members' ids go to the host.
                            if (actionType == 1) {
                                try {
                                    dismissProgressSheet();
                                    dispatchSelection(selectedMembers);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                        @Override
                        public void onFilterRequested(boolean isCreated, boolean isJoined, boolean isPending, ArrayList<?> originalList, boolean isSelected, boolean isPermission, boolean isCreator, MemberSnapshot snapshot) {

                        }
                        @Override
                        public void onBackRequested() {
                            dismissProgressSheet();
                        }
                    }, 0, false, false, false, null, false, false, false, false, null);

                    // The panel's view becomes the progress sheet's content, replacing any content
                    // already showing there.
                    View memberView = memberSheet.createView(1,"",0, 1);
                    showProgressSheet(requireActivity(),memberView);
                    // Returning here skips the toast, which is reached only when there is nothing
                    // to show.
                    return;
                }
            }
            Toast.makeText(requireActivity(),"All Members are available in group",Toast.LENGTH_SHORT).show();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null selection sends nothing, and an empty selection sends an empty id string.
     */
    private void dispatchSelection(ArrayList<Member2> updatedMembers) {
        if (updatedMembers != null) {
            if (getListener() != null) getListener().onMemberIdsChanged(joinIds(updatedMembers));
        }
    }

    private void updateNameLabel(String date) {
        try {
            Dialog progressSheet = filterSheet;
            // Writes only while the filter sheet is open, so a sub-sheet dismissed after the
            // filter sheet has closed changes nothing.
            if (progressSheet != null && progressSheet.isShowing()) {
                if (nameText != null) nameText.setText(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateStatusLabel(String date) {
        try {
            Dialog progressSheet = filterSheet;
            // Same rule as updateNameLabel, applied to the status label.
            if (progressSheet != null && progressSheet.isShowing()) {
                if (statusFilter != null) statusText.setText(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateTypeLabel(String date) {
        try {
            Dialog progressSheet = filterSheet;
            // Same rule as updateNameLabel, applied to the type label.
            if (progressSheet != null && progressSheet.isShowing()) {
                if (typeText != null) typeText.setText(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void dismissProgressSheet() {
        try {
            // Does nothing when no progress sheet exists or when it has already closed.
            if (progressSheet != null && progressSheet.isShowing()) {
                progressSheet.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Converts members into items for the selection panel
    private ArrayList<Member2> toMemberItems(ArrayList<Member> members) {
        // The list is created before the loop, so a failure partway through returns the items
        // converted so far rather than null.
        ArrayList<Member2> memberItems = new ArrayList<>();
        try {

            for (int i = 0; i < members.size(); i++) {
                Member example = members.get(i);
                Member2 item = new Member2();
                item.setId(example.getId());
                item.setName(example.getName());
                // Every item is marked Personal; its status colour is derived from the creation
                // value and its image from the id.
                item.setType("Personal");
                String created = example.getCreated();
                item.setCreated(created);
                item.setStatusColor(AppUtils.getStatusColor(created));
                item.setProfileImage(AppUtils.getProfileImage(item.getId()));

                memberItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberItems;
    }

    // Joins item ids into a comma-separated string
    private String joinIds(ArrayList<Member2> members) {
        try {

            // Example: ids a, b and c give "a,b,c", with no comma after the last id. Null or empty
            // input returns an empty string.
            if ((members != null) && (members.size() > 0)) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < members.size(); i++) {
                    String imageUrl = (i == members.size() - 1)
                            ? members.get(i).getId()
                            : members.get(i).getId() + ",";
                    builder.append(imageUrl);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void sortMembers(String nameFilter,ArrayList<Member> members) {
        try {
            // The parameter shadows the nameFilter field and receives the sort field from
            // setMembers. Only "Name" and "Status" sort; other values leave the order unchanged,
            // and a null value makes the switch throw, which the catch turns into no sort.
            switch (nameFilter) {
                case "Name":
                    Collections.sort(members, new MemberNameComparator());
                    break;
                case "Status":
                    Collections.sort(members, new MemberNameComparator2());
                    break;

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
