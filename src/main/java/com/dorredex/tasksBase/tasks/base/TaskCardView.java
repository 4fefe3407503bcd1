/*
 * Builds and drives one task card in a list. createView inflates the card layout, caches its child
 * views in fields and calls bindTask to fill them from the TaskRecord, so it must run before
 * bindTask, showEditor or showMenu, which all use those fields. Tapping the title or choosing
 * "Edit" swaps the summary for an embedded TaskFormView, and the form reports back through
 * onTaskSaved or onFormDismissed, both of which restore the summary. showMenu builds a GridMenu
 * popup from the presenter's filterIds and the task's state, and a chosen item is routed by its
 * title through a Yes/No dialog to performAction, which calls presenter.remote. Most actions are
 * gated on AppUtils.retryCount being nonzero and show a "Need Internet Access" toast otherwise.
 */
package com.dorredex.tasksBase.tasks.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.ids4.ActionIcons;
import app.ids4.DimenIds;
import app.ids4.LayoutIds;
import app.ids4.StringIds;
import app.ids4.ViewIds;
import app.task.list.ItemListPresenter;
import tasks.model.TaskRecord;
import app.types.ChangeType;
import app.types.ItemKind;
import app.schedule.model.MessageStatus;
import app.constants.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements both the grid menu callback and the form listener, so the popup menu and the embedded
 * edit form report their events back to this same card.
 */
public class TaskCardView implements GridMenu.MenuCallback, TaskFormView.TaskFormListener {
    private Context context;
    private Activity activity;
    /**
     * Set by showMenu to the view the menu was opened from.
     */
    public View rootView;

    private android.widget.TextView
            titleText, descriptionText, startText, startLabel, endText, endLabel, ownerText, dateText, statusText, ownerLabel;
    private android.widget.ImageView statusIcon;

    /**
     * summaryLayout and actionsContainer are toggled as a pair: either the summary is visible with
     * the container hidden and emptied, or the container holds the edit form while the summary is
     * gone.
     */
    public LinearLayout summaryLayout;

    public LinearLayout actionsContainer;
    /**
     * Replaced with a new form on each showEditor call; the old form's views are removed from
     * actionsContainer first.
     */
    public TaskFormView editorView;

    private TaskActionCallback callback;
    /**
     * Child of the card whose screen y is subtracted from the touch point in showMenu; it is also
     * handed to createPopupWindow as the anchor.
     */
    private View anchorView;

    private NestedScrollView scrollView;
    /**
     * Screen position where the menu was last opened, with y made relative to anchorView;
     * onOverflowShown reuses these values without recomputing them.
     */
    private float anchorX;
    private float anchorY;

    /**
     * The popup currently or last shown; it is dismissed before an item is handled and before a
     * replacement overflow popup is created.
     */
    public ListPopupWindow popupWindow;
    private GridMenu popupMenu;
    private ItemListPresenter presenter;

    private TaskRecord task;

    /**
     * Position of this task in the list, passed unchanged to the form, to every remote call and to
     * the presenter.
     */
    private int index;

    /**
     * Declares no methods; the instance given to the constructor is only stored.
     */
    public interface TaskActionCallback {

    }

    /**
     * Only stores its arguments; no views exist until createView is called.
     */
    public TaskCardView(Activity a, Context c, TaskRecord tsk, int ind, TaskActionCallback tcb, ItemListPresenter prst) {
        this.context = c;
        this.activity = a;
        this.task = tsk;
        this.index = ind;
        this.presenter = prst;
        this.callback = tcb;
    }

    /**
     * Each confirm method follows the same pattern: with retryCount nonzero it opens a
     * confirmation dialog whose action key matches a case in performAction, otherwise it only
     * shows a toast.
     */
    private void confirmApprove() {
        try {
            if(AppUtils.retryCount != 0) {
                showConfirmDialog("approve", "Confirm Approve?");
            }else{
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "complete" key, which performAction sends to remote.completeTask.
     */
    private void confirmComplete() {
        try {
            if(AppUtils.retryCount != 0) {
                showConfirmDialog("complete", "Confirm Complete?");
            }else{
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "delete" key, which performAction sends to remote.deleteTask.
     */
    private void confirmDelete() {
        try {
            if(AppUtils.retryCount != 0) {
                showConfirmDialog("delete", "Confirm Delete?");
            }else{
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "draft" key, which performAction sends to remote.saveDraft.
     */
    private void confirmDraft() {
        try {
            if(AppUtils.retryCount != 0) {
                showConfirmDialog("draft", "Confirm Draft?");
            }else{
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the edit form only for tasks in the "Active" or "Draft" state; any other state, a null
     * task or a missing actionsContainer leaves the card unchanged.
     */
    private void showEditor() {
        try {
            if(task != null){
                if("Active".equals(task.getState()) || "Draft".equals(task.getState())) {
                    if(actionsContainer != null) {
                        summaryLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        actionsContainer.setVisibility(View.VISIBLE);
                        actionsContainer.removeAllViews();
                        // A fresh form is built each time so it starts from the task's current
                        // field values.
                        editorView = new TaskFormView(context, activity, this, task, index, 3);
                        View view = editorView.createView(context, "", "");
                        actionsContainer.addView(view);
                        try{
                            // Refreshes the list after the form is inserted; a failure here is
                            // caught separately so the form stays open.
                            if(presenter != null) {
                                presenter.refreshList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException  e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the parts into "dd MM yyyy HH:mm", parses that and reformats it as "dd-MMM-yy HH:mm";
     * for example "05","03","2024","14","07" gives "05 03 2024 14:07" and then "05-Mar-24 14:07"
     * in an English locale. Text that fails to parse returns an empty string, which onTaskSaved
     * reads as "keep the old scheduled value".
     */
    private String formatDate(String d, String m, String y, String h, String mi) {
        String r = "";
        String str = d + " " + m + " " + y + " " + h + ":" + mi;
        final String OLD_FORMAT = "dd MM yyyy HH:mm";
        final String NEW_FORMAT = "dd-MMM-yy HH:mm";

        // SimpleDateFormat is lenient by default, so out-of-range parts roll over rather than
        // fail: "31 02 2024 10:00" parses as 2 March 2024.
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same formatter is reused for output by switching its pattern after parsing.
        sdf.applyPattern(NEW_FORMAT);
        if (date != null) {
            r = sdf.format(date);
        }

        return r;
    }

    /**
     * Runs the confirmed action; retryCount is checked again at the moment Yes is pressed. With a
     * null presenter or null remote nothing is done and no progress is shown.
     */
    private void performAction(String action) {
        try {
            if(AppUtils.retryCount != 0) {
                if(presenter != null) {
                    if(presenter.remote != null) {
                        // Progress is shown before the call is dispatched.
                        presenter.showProgress();
                        switch (action) {
                            case "delete":
                                presenter.remote.deleteTask(index, task);
                                break;
                            case "approve":
                                presenter.remote.approveTask(index, task);
                                break;
                            case "complete":
                                presenter.remote.completeTask(index, task);
                                break;
                            case "draft":
                                presenter.remote.saveDraft(index, task);
                                break;
                            // "pin" is handled by the presenter itself rather than by the remote
                            // object.
                            case "pin":
                                presenter.notifyStatusChanged(true, task);
                                break;
                        }
                    }
                }
            }else{
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks presenter.filterIds in order and keeps only the ids the task's state allows: Active
     * allows edit, delete, draft and complete; Draft allows edit, delete and approve; Complete and
     * Cancelled allow delete only; any other state gives no items. For example, filterIds [delete,
     * edit, approve] on a Draft task yields Delete, Edit and Approve at positions 0, 1 and 2.
     */
    private ArrayList<GridMenuItem> buildMenuItems() {
        ArrayList<GridMenuItem> mnt = new ArrayList<GridMenuItem>();
        try {
            // str and icn are parallel lists: the title and icon at the same index describe one
            // menu item.
            ArrayList<String> str = new ArrayList<String>();
            ArrayList<Integer> icn = new ArrayList<Integer>();
            for (int i = 0; i < presenter.filterIds.size(); i++) {
                String id = presenter.filterIds.get(i);
                // A null state makes contentEquals throw; the exception is caught below and an
                // empty menu is returned, because items are only added to mnt after this loop.
                if (task != null && task.getState().contentEquals("Active")) {
                    switch (id) {
                        case "edit":
                            str.add("Edit");
                            icn.add(ActionIcons.ic_edit);
                            break;
                        case "delete":
                            str.add("Delete");
                            icn.add(ActionIcons.ic_delete);
                            break;
                        case "draft":
                            str.add("Draft");
                            icn.add(ActionIcons.ic_draft);
                            break;
                        case "complete":
                            str.add("Complete");
                            icn.add(ActionIcons.ic_complete);
                            break;
                    }
                }

                if (task != null && task.getState().contentEquals("Draft")) {
                    switch (id) {
                        case "edit":
                            str.add("Edit");
                            icn.add(ActionIcons.ic_edit);
                            break;
                        case "delete":
                            str.add("Delete");
                            icn.add(ActionIcons.ic_delete);
                            break;
                        case "approve":
                            str.add("Approve");
                            icn.add(ActionIcons.ic_approve);
                            break;
                    }
                }

                if (task != null && task.getState().contentEquals("Complete")) {
                    switch (id) {
                        case "delete":
                            str.add("Delete");
                            icn.add(ActionIcons.ic_delete);
                            break;
                    }
                }

                if (task != null && task.getState().contentEquals("Cancelled")) {
                    switch (id) {
                        case "delete":
                            str.add("Delete");
                            icn.add(ActionIcons.ic_delete);
                            break;
                    }
                }
            }
            // mnt is still empty at this point, so the items are always built from the parallel
            // lists.
            if (mnt.size() <= 0) {
                for (int x = 0; x < icn.size(); x++) {
                    GridMenuItem mt = new GridMenuItem();
                    // onItemSelected dispatches on this exact title text, so the two must stay in
                    // sync.
                    mt.setTitle(str.get(x));
                    mt.setPosition(x);
                    mt.setIconRes(icn.get(x));
                    mt.setSelectable(false);
                    mnt.add(x, mt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mnt;
    }

    /**
     * Pins without a confirmation dialog, unlike the other menu actions, and calls the presenter
     * directly.
     */
    private void pinTask() {
        try {
            if(AppUtils.retryCount != 0) {
                if(presenter != null) {
                    presenter.notifyStatusChanged(true, task);
                }
            }else{
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each dimension resource is read in pixels and truncated to int, and the column count comes
     * from getLayoutSizeCode. If a resource is missing, the style is returned with only the fields
     * set before that point.
     */
    private MenuStyle buildPopupSettings() {
        MenuStyle cnt = new MenuStyle();
        try {
            cnt.setBackgroundColor(StringIds.second);
            cnt.setTextColor(StringIds.third);
            cnt.setTextStyle(0);
            // getDimension already converts dp or sp into pixels for the current screen density.
            cnt.setTextSize((int) context.getResources().getDimension(DimenIds.menu_text_size));
            cnt.setImageSize((int) context.getResources().getDimension(DimenIds.menu_image_size));
            cnt.setColumnWidth((int) context.getResources().getDimension(DimenIds.menu_column_width));
            cnt.setHorizontalSpacing((int) context.getResources().getDimension(DimenIds.menu_horizontal_spacing));
            cnt.setVerticalSpacing((int) context.getResources().getDimension(DimenIds.menu_vertical_spacing));
            cnt.setPadding((int) context.getResources().getDimension(DimenIds.menu_padding));
            cnt.setColumnCount(new app.util2.AppUtils().getLayoutSizeCode(context));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return cnt;
    }

    /**
     * Chooses the icon from the task's send status (getOrder compared with MessageStatus codes).
     * Pending and sending share one icon, sent picks an icon by task state, failed has its own
     * icon, and any other code clears and hides the view.
     */
    private void updateStatusIcon(TaskRecord tsk, android.widget.ImageView imv) {
        try {
            if (tsk.getOrder() == MessageStatus.pending.getCode()) {
                imv.setVisibility(View.VISIBLE);
                imv.setImageResource(ActionIcons.ic_status_pending);
            } else if (tsk.getOrder() == MessageStatus.sending.getCode()) {
                imv.setVisibility(View.VISIBLE);
                imv.setImageResource(ActionIcons.ic_status_pending);
            } else if (tsk.getOrder() == MessageStatus.sent.getCode()) {
                // A sent task whose state matches none of these cases leaves the image view as it
                // was. A null state makes the switch throw, and the catch below leaves the view as
                // it was.
                switch (tsk.getState()) {
                    case "Draft":
                        imv.setVisibility(View.VISIBLE);
                        imv.setImageResource(ActionIcons.ic_status_draft);
                        break;
                    case "Active":
                        imv.setVisibility(View.VISIBLE);
                        imv.setImageResource(ActionIcons.ic_status_active);
                        break;
                    case "Complete":
                        imv.setVisibility(View.VISIBLE);
                        imv.setImageResource(ActionIcons.ic_status_complete);
                        break;
                    case "Cancelled":
                        imv.setVisibility(View.VISIBLE);
                        imv.setImageResource(ActionIcons.ic_status_cancelled);
                        break;
                    case "Inactive":
                        imv.setVisibility(View.VISIBLE);
                        imv.setImageResource(ActionIcons.ic_status_inactive);
                        break;
                }
            } else if (tsk.getOrder() == MessageStatus.failed.getCode()) {
                imv.setVisibility(View.VISIBLE);
                imv.setImageResource(ActionIcons.ic_status_failed);
            }else{
                imv.setImageResource(0);
                imv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must answer Yes or No.
     * Yes closes it and runs the captured action, and No only closes it. It is built on the
     * Activity because an AlertDialog needs a window-bearing context.
     */
    private void showConfirmDialog(final String action, String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            performAction(action);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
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

    @Override
    public void onItemSelected(GridMenuItem item) {
        try {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            switch (item.getTitle()) {
                case "Edit":
                    showEditor();
                    break;
                case "Delete":
                    confirmDelete();
                    break;
                case "Approve":
                    confirmApprove();
                    break;
                case "Draft":
                    confirmDraft();
                    break;
                case "Complete":
                    confirmComplete();
                    break;
                case "Pin":
                    pinTask();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form's styling hook is ignored here; the button keeps its default look.
     */
    @Override
    public void styleButton(android.widget.TextView e) {

    }

    /**
     * The form's theme color hook is ignored here as well.
     */
    @Override
    public void setThemeColorToView(View view) {

    }

    /**
     * Returns to the summary without changing the task or its bound values.
     */
    @Override
    public void onFormDismissed() {
        showTaskSummary();
    }

    /**
     * Replaces any open popup with one that shows the given view, reusing the anchor coordinates
     * from the last showMenu. Before showMenu has run, popupMenu is null and nothing is shown.
     */
    @Override
    public void onOverflowShown(View view) {
        try {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if(popupMenu != null) {
                // The popup height offset is the sum of the top, header and bottom dimensions,
                // computed the same way as in showMenu.
                int ht = (int)context.getResources().getDimension(DimenIds.popup_offset_top)
                        + (int)context.getResources().getDimension(DimenIds.popup_offset_header)
                        + (int)context.getResources().getDimension(DimenIds.popup_offset_bottom);
                popupWindow = popupMenu.createPopupWindow(
                        context, activity, anchorView, view,
                        popupMenu, anchorX, anchorY, ht);
                popupWindow.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflating with a null parent means the root's layout parameters from XML are not applied
     * until the caller adds the view to a container. If inflation or a lookup throws, the result
     * may be null or only partly bound.
     */
    public View createView(Context c) {
        View view = null;

        try {
            view = (View) ((LayoutInflater) c.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.task_card_item, null);
            titleText = (android.widget.TextView) view.findViewById(ViewIds.tv_task_title);
            descriptionText = (android.widget.TextView) view.findViewById(ViewIds.tv_task_description);
            startText = (android.widget.TextView) view.findViewById(ViewIds.tv_start_value);
            startLabel = (android.widget.TextView) view.findViewById(ViewIds.tv_start_label);
            endText = (android.widget.TextView) view.findViewById(ViewIds.tv_end_value);
            endLabel = (android.widget.TextView) view.findViewById(ViewIds.tv_end_label);
            ownerText = (android.widget.TextView) view.findViewById(ViewIds.tv_owner_value);
            dateText = (android.widget.TextView) view.findViewById(ViewIds.tv_modified_date);
            statusIcon = (android.widget.ImageView) view.findViewById(ViewIds.iv_status_icon);
            statusText = (android.widget.TextView) view.findViewById(ViewIds.tv_status);
            scrollView = (NestedScrollView) view.findViewById(ViewIds.nested_scroll);
            actionsContainer = (LinearLayout) view.findViewById(ViewIds.layout_actions);
            summaryLayout = (LinearLayout) view.findViewById(ViewIds.layout_summary);
            anchorView = (View) view.findViewById(ViewIds.view_anchor);
            ownerLabel = (android.widget.TextView) view.findViewById(ViewIds.tv_owner_label);

            // Binds the task given to the constructor right after the views are found, because
            // bindTask writes to these fields.
            bindTask(task);

            // Tapping the title opens the editor, the same as the menu's Edit item.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditor();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Reverses showEditor by showing the title and summary and emptying the form container. The
     * presenter is told to clear its view in its own try so a failure there is logged separately.
     */
    public void showTaskSummary() {
        try {
            titleText.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            if(actionsContainer != null) {
                actionsContainer.setVisibility(View.GONE);
                actionsContainer.removeAllViews();
            }

            try {
                if (presenter != null) {
                    presenter.clearView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records where the menu was opened, with y relative to anchorView. For example, v at screen y
     * 900 with anchorView at 300 gives anchorY 600. A new GridMenu is built on each call, so the
     * items always reflect the task's current state.
     */
    public void showMenu(View v) {
        try {
            rootView = v;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            anchorX = (float) location[0];
            anchorY = (float) location[1];
            // vertical position is taken relative to the anchor view
            int[] anchoring = new int[2];
            anchorView.getLocationOnScreen(anchoring);
            int labelOffset = anchoring[1];
            anchorY -= (float) labelOffset;
            GridMenu.MenuCallback callback = this;
            // The GridMenu is given this card as its callback, so item taps arrive in
            // onItemSelected.
            popupMenu = new GridMenu(activity, context, buildMenuItems(), buildPopupSettings(), null);
            popupMenu.setMenuCallback(callback);
            android.view.View pgView = popupMenu.updatePageSizeAndCreateView();
            int ht = (int)context.getResources().getDimension(DimenIds.popup_offset_top)
                    + (int)context.getResources().getDimension(DimenIds.popup_offset_header)
                    + (int)context.getResources().getDimension(DimenIds.popup_offset_bottom);

            popupWindow = popupMenu.createPopupWindow(
                    context, activity, anchorView, pgView,
                    popupMenu, anchorX, anchorY, ht);
            popupWindow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the task even when it is null, but only fills views for a non-null task. The title
     * shows only when the name is non-empty and AppUtils.online is true.
     */
    public void bindTask(TaskRecord tsk) {
        try {
            this.task = tsk;
            if (task != null) {
                if (tsk.getName() != null && tsk.getName().length() > 0 && AppUtils.online) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(tsk.getName());
                } else {
                    titleText.setText("");
                    titleText.setVisibility(View.GONE);
                }

                app.util2.AppUtils au = new app.util2.AppUtils();
                // The description comes from getTitle parsed as HTML, with trailing whitespace
                // trimmed before it is shown as plain text.
                Spanned spn = au.parseHtml(tsk.getTitle());
                String str = au.trimTrailingWhitespace(spn).toString();
                descriptionText.setText(str);

                // The start and end rows, label and value together, are hidden when their source
                // text is null or empty.
                if(tsk.getActions() != null && tsk.getActions().length() > 0) {
                    startLabel.setVisibility(View.VISIBLE);
                    startText.setVisibility(View.VISIBLE);
                    startText.setText(tsk.getActions());
                }else{
                    startLabel.setVisibility(View.GONE);
                    startText.setVisibility(View.GONE);
                }

                if(tsk.getScheduled() != null && tsk.getScheduled().length() > 0) {
                    endLabel.setVisibility(View.VISIBLE);
                    endText.setVisibility(View.VISIBLE);
                    endText.setText(tsk.getScheduled());
                }else{
                    endLabel.setVisibility(View.GONE);
                    endText.setVisibility(View.GONE);
                }

                // An empty or null state is shown as "Active", though the status text is hidden
                // right after either way.
                String stat = tsk.getState();
                if (stat != null && !stat.equals("")) {
                    statusText.setText(stat);
                } else {
                    statusText.setText("Active");
                }
                statusText.setVisibility(View.GONE);
                dateText.setText(tsk.getModifiedAt());

                // The owner row is hidden for an empty value and for the literal strings "none"
                // and "null".
                String ownr = tsk.getServerId();
                if (ownr != null && ownr.length() > 0) {
                    if (!ownr.contentEquals("none") && !ownr.contentEquals("null")) {
                        ownerLabel.setVisibility(View.VISIBLE);
                        ownerText.setVisibility(View.VISIBLE);
                        ownerText.setText(ownr);
                    } else {
                        ownerLabel.setVisibility(View.GONE);
                        ownerText.setVisibility(View.GONE);
                    }
                } else {
                    ownerLabel.setVisibility(View.GONE);
                    ownerText.setVisibility(View.GONE);
                }
                updateStatusIcon(task, statusIcon);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the summary, copies the saved values into the task and re-binds it. The scheduled
     * date changes only when formatDate succeeds; an empty result keeps the previous value. A null
     * task throws after the summary is already restored, and the exception is caught.
     */
    @Override
    public void onTaskSaved(String sid, String tp, String tm, String ttl, String acdt,
                            String pri, String lm, String dd, String dm, String dy, String ch, String cm,
                            String chb, String grp, int chg, long ldt, String own, int rem) {
        try {
            showTaskSummary();
            task.setName(tm);
            task.setTitle(ttl);
            task.setActions(acdt);
            String d = formatDate(dd, dm, dy, ch, cm);
            if (d.length() > 0) {
                task.setScheduled(d);
            }
            task.setCreatedAt(ldt);
            task.setServerId(own);
            task.setModifiedAt(chb);
            task.setGroup(grp);
            bindTask(task);
            if (presenter != null) {
                String mcd;
                // ChangeType add maps to "newtask" and edit maps to "edittask"; any other value
                // also falls back to "newtask".
                if(chg == ChangeType.add.getValue())
                    mcd = "newtask";
                else if(chg == ChangeType.edit.getValue())
                    mcd = "edittask";
                else
                    mcd = "newtask";
                // Passes task.getScheduled() rather than the raw date parts, so the presenter
                // receives either the newly formatted date or the previous one.
                presenter.addTaskDetailed(sid, mcd, ItemKind.tasks.getValue(), tp, tm, ttl,
                        acdt, pri, lm, task.getScheduled(), chb, grp, chg, ldt, index, own, task.getState(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
