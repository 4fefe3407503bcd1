/*
 * Builds and drives the detail screen for one EventRecord. createView inflates the layout, caches
 * its child views and fills them through bindCase, and a tap on the title swaps the read-only
 * container for an EntryForm editor. openActionMenu builds a GridMenu whose entries depend on the
 * presenter's filters and the record's status, then shows it in a ListPopupWindow. Choosing an
 * entry either opens the editor or asks for confirmation, after which performAction hands an
 * action key to the presenter's repository. EntryForm reports back through onSave, onCancel and
 * onOverflowShown; createView must run before these, bindCase, showEditForm and openActionMenu,
 * because they all use the cached views.
 */
package com.ixteDex.casesBase.cases.base.details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import app.res2.CaseDimens;
import app.res2.CaseMenuIcons;
import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ScreenIds;
import app.res2.ViewIds;
import app.cases.config.ScreenUtils;
import app.cases.list.CasePresenter;
import app.cases.list.CaseRepository;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.cases.types.ItemStatus;
import app.cases.types.RecordKind;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import com.ixteDex.casesBase.cases.base.EntryForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CaseDetailView implements GridMenu.MenuCallback, EntryForm.FormListener
{

    private ImageView statusIcon;
    private TextView sectionValueText;
    private TextView otherValueText;
    private TextView ownerText;
    private TextView titleText;
    private TextView statusText;
    private TextView sectionLabelText;
    private TextView otherLabelText;
    private TextView extraValueText;
    private TextView extraLabelText;
    /**
     * mainContainer and detailContainer take turns: showEditForm hides this one and fills
     * detailContainer with the form, and showDefaultView reverses that. Both are public so the
     * fragment can test their visibility.
     */
    public LinearLayout mainContainer;
    /**
     * Set to a new form by each showEditForm call and read by the fragment for cancel and submit;
     * showDefaultView empties the container but leaves this reference in place.
     */
    public EntryForm embeddedCaseView;
    public LinearLayout detailContainer;
    /**
     * Holds the popup most recently opened by openActionMenu or onOverflowShown; the fragment
     * reads it to dismiss or reposition the menu.
     */
    public ListPopupWindow popupWindow;

    /**
     * Last anchor passed to openActionMenu; the fragment reuses it to reopen the menu after
     * dismissing it.
     */
    public View anchorView;

    private GridMenu actionMenu;

    private EventRecord caseItem;

    private Context appContext;
    /**
     * Holds the mode value the fragment passes in; it is forwarded as the case id to EntryForm,
     * the repository and createCase.
     */
    private int caseId=0;

    private CaseActionListener listener;
    private Activity activity;
    private View menuAnchor;

    private NestedScrollView scrollView;

    public interface CaseActionListener
    {
    }
    /**
     * Anchor position set in openActionMenu: x is on screen, y is relative to menuAnchor.
     * onOverflowShown reuses both when it reopens the menu.
     */
    private float anchorX;
    private float anchorY;
    private CasePresenter callback;

    public CaseDetailView(Activity activity, Context context, EventRecord caseItem, int caseId, CaseActionListener listener, CasePresenter actionListener)
    {
        appContext = context;
        this.activity = activity;
        this.caseItem = caseItem;
        this.caseId = caseId;
        callback = actionListener;
        this.listener = listener;
    }

    /**
     * All five confirm methods work the same way: when ScreenUtils.launchCount is non-zero they
     * open the Yes/No dialog with an action key, otherwise they show a toast and do nothing else.
     */
    private void confirmApprove()
    {
        try
        {
            if(ScreenUtils.launchCount != 0)
            {
                showConfirmDialog("approve", "Confirm Approve?");
            }
            else
            {
                Toast.makeText(appContext, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void confirmCancel()
    {
        try
        {
            if(ScreenUtils.launchCount != 0)
            {
                showConfirmDialog("cancel", "Confirm Cancel?");
            }
            else
            {
                Toast.makeText(appContext, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void confirmArchive()
    {
        try
        {
            if(ScreenUtils.launchCount != 0)
            {
                // The Archive menu entry sends the key "complete", the same key as the filter that
                // adds it in buildMenuItems.
                showConfirmDialog("complete", "Confirm Archive?");
            }
            else
            {
                Toast.makeText(appContext, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void confirmDelete()
    {
        try
        {
            if(ScreenUtils.launchCount != 0)
            {
                showConfirmDialog("delete", "Confirm Delete?");
            }
            else
            {
                Toast.makeText(appContext, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void confirmDraft()
    {
        try
        {
            if(ScreenUtils.launchCount != 0)
            {
                showConfirmDialog("draft", "Confirm Draft?");
            }
            else
            {
                Toast.makeText(appContext, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only Active or Draft records open the editor; a null record, a null status or any other
     * status leaves the screen unchanged. The title and main container are hidden, a new EntryForm
     * replaces the detail container's contents, and the presenter is then asked to refresh its
     * list.
     */
    private void showEditForm()
    {
        try
        {
            if(caseItem == null || caseItem.getStatus() == null)
            {
                return;
            }

            // contentEquals is exact and case-sensitive, so a status of "active" would not
            // qualify.
            if(caseItem.getStatus().contentEquals("Active") || caseItem.getStatus().contentEquals("Draft"))
            {
                if(detailContainer != null)
                {
                    mainContainer.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    detailContainer.setVisibility(View.VISIBLE);
                    detailContainer.removeAllViews();

                    embeddedCaseView = new EntryForm(appContext, activity, this, caseItem, caseId);
                    View createCaseView = embeddedCaseView.createView(appContext, "");
                    detailContainer.addView(createCaseView);

                    try
                    {
                        if(callback != null)
                        {
                            callback.refreshList();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reparses a yyyy-MM-dd string and rewrites it as two-digit day, abbreviated month name and
     * four-digit year, joined by dashes. Both formats use the default locale, so the month text
     * follows the device language. A null or empty input is returned as it came.
     */
    private String formatDate(String dateStr)
    {
        if(dateStr != null && dateStr.length() > 0)
        {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try
            {
                date = inputFormat.parse(dateStr);
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = outputFormat.format(date);
            dateStr = formattedDate;
        }
        return dateStr;
    }

    /**
     * The launchCount check runs again when Yes is pressed. The action key, caseId and record go
     * to repository.notifyCaseResult; nothing happens if the presenter or its repository is null.
     */
    private void performAction(String action)
    {
        try
        {
            if(ScreenUtils.launchCount != 0)
            {
                if(callback != null)
                {
                    CaseRepository repository = callback.repository;
                    if(repository != null)
                    {
                        repository.notifyCaseResult(action, caseId, caseItem);
                    }
                }
            }
            else
            {
                Toast.makeText(appContext, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Walks the presenter's filters in order and adds an entry for each filter key the record's
     * status allows. Active allows edit, delete, draft, complete (shown as Archive) and cancel;
     * Draft allows edit, delete, approve and cancel; Complete and Cancelled allow only delete;
     * other statuses add nothing. Example: filters [edit, approve, delete] give Edit, Approve,
     * Delete at positions 0 to 2 for a Draft record, but only Edit and Delete for an Active one.
     */
    private ArrayList<GridMenuItem> buildMenuItems()
    {
        ArrayList<GridMenuItem> menuItems = new ArrayList<>();

        try
        {
            ArrayList<String> itemsList = new ArrayList<String>();
            ArrayList<Integer> iconList = new ArrayList<Integer>();

            for(int i = 0; i < callback.filters.size(); i++)
            {

                String element = callback.filters.get(i);

                // The four status checks are separate ifs, but each compares against a different
                // exact string, so at most one of them adds entries for a given filter.
                if(caseItem != null && caseItem.getStatus().contentEquals("Active"))
                {
                    switch(element)
                    {
                        case "edit":
                            itemsList.add("Edit");
                            iconList.add(CaseMenuIcons.editIcon);
                            break;
                        case "delete":
                            itemsList.add("Delete");
                            iconList.add(CaseMenuIcons.deleteIcon);
                            break;
                        case "draft":
                            itemsList.add("Draft");
                            iconList.add(CaseMenuIcons.draftIcon);
                            break;
                        case "complete":
                            itemsList.add("Archive");
                            iconList.add(CaseMenuIcons.archiveIcon);
                            break;
                        case "cancel":
                            itemsList.add("Cancel");
                            iconList.add(DrawableIds.fab);
                            break;
                    }
                }
                if(caseItem != null && caseItem.getStatus().contentEquals("Draft"))
                {

                    switch(element)
                    {
                        case "edit":
                            itemsList.add("Edit");
                            iconList.add(CaseMenuIcons.editIcon);
                            break;
                        case "delete":
                            itemsList.add("Delete");
                            iconList.add(CaseMenuIcons.deleteIcon);
                            break;
                        case "approve":
                            itemsList.add("Approve");
                            iconList.add(CaseMenuIcons.approveIcon);
                            break;
                        case "cancel":
                            itemsList.add("Cancel");
                            iconList.add(DrawableIds.fab);
                            break;
                    }
                }
                if(caseItem != null && caseItem.getStatus().contentEquals("Complete"))
                {
                    switch(element)
                    {
                        case "delete":
                            itemsList.add("Delete");
                            iconList.add(CaseMenuIcons.deleteIcon);
                            break;
                    }
                }
                if(caseItem != null && caseItem.getStatus().contentEquals("Cancelled"))
                {
                    switch(element)
                    {
                        case "delete":
                            itemsList.add("Delete");
                            iconList.add(CaseMenuIcons.deleteIcon);
                            break;
                    }
                }
            }

            if(menuItems.size() <= 0)
            {
                // itemsList and iconList are always appended in pairs, so index i matches a title
                // with its icon. The titles must equal the cases switched on in onItemSelected.
                for(int i = 0; i < iconList.size(); i++)
                {
                    GridMenuItem item = new GridMenuItem();
                    item.setTitle(itemsList.get(i));
                    item.setPosition(i);
                    item.setIconRes(iconList.get(i));
                    item.setSelectable(false);
                    menuItems.add(i, item);
                }
            }
        }
        catch(Exception e)
        {
            // menuItems is filled only after the filter loop, so an exception inside that loop is
            // logged and an empty list is returned.
            e.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Colours come from ScreenIds constants, sizes from dimension resources cut down to whole
     * pixels, and the column count from ScreenUtils.classifyScreen. If a resource is missing,
     * setup stops there and the partly configured style is still returned.
     */
    private MenuStyle createMenuConfig()
    {
        MenuStyle config = new MenuStyle();
        try
        {
            config.setBackgroundColor(ScreenIds.detailScreen);
            config.setTextColor(ScreenIds.settingsScreen);
            config.setTextStyle(Typeface.NORMAL);
            config.setTextSize((int) appContext.getResources().getDimension(CaseDimens.menuTextSize));
            config.setImageSize((int) appContext.getResources().getDimension(CaseDimens.menuImageSize));

            config.setColumnWidth((int)appContext.getResources().getDimension(CaseDimens.menuColumnWidth));
            config.setHorizontalSpacing((int)appContext.getResources().getDimension(CaseDimens.menuHorizontalSpacing));
            config.setVerticalSpacing((int)appContext.getResources().getDimension(CaseDimens.menuVerticalSpacing));
            config.setPadding((int)appContext.getResources().getDimension(CaseDimens.menuPadding));

            ScreenUtils utils = new ScreenUtils();
            int screenSize = utils.classifyScreen(appContext);
            config.setColumnCount(screenSize );
        }
        catch(Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * The sync status is checked first: pending and sending both show the pending icon, failed
     * shows the failed icon, and only sent records get an icon chosen by their text status. Any
     * other sync code hides the icon and clears its image.
     */
    private void updateStatusIcon(EventRecord caseItem, ImageView icon)
    {
        try
        {
            if(caseItem.getSyncStatus() == ItemStatus.pending.getCode())
            {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(CaseMenuIcons.pendingIcon);
            }

            else if(caseItem.getSyncStatus() == ItemStatus.sending.getCode())
            {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(CaseMenuIcons.pendingIcon);
            }

            else if(caseItem.getSyncStatus() == ItemStatus.sent.getCode())
            {
                String status = caseItem.getStatus();
                // A sent record whose status is not one of these five keeps whatever icon it
                // showed before; a null status throws here, the exception is logged, and the icon
                // is likewise left unchanged.
                switch(status)
                {
                    case "Active":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(CaseMenuIcons.activeIcon);
                        break;
                    case "Complete":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(CaseMenuIcons.completeIcon);
                        break;
                    case "Cancelled":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(CaseMenuIcons.cancelledIcon);
                        break;
                    case "Inactive":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(CaseMenuIcons.inactiveIcon);
                        break;
                    case "Draft":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(CaseMenuIcons.draftStatusIcon);
                        break;
                }
            }

            else if(caseItem.getSyncStatus() == ItemStatus.failed.getCode())
            {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(CaseMenuIcons.failedIcon);
            }
            else
            {
                icon.setImageResource(0);
                icon.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so only Yes or No closes it. Yes closes it and then runs
     * performAction with the captured key; No only closes it. It is built on the Activity rather
     * than appContext, since a dialog needs an activity window.
     */
    private void showConfirmDialog(final String action, String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    performAction(action);
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            AlertDialog alertOpenTimeSheet = builder.create();
            alertOpenTimeSheet.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling in the EntryForm goes back to the read-only layout.
     */
    @Override
    public void onCancel()
    {
        showDefaultView();
    }

    /**
     * Closes any open popup, then reopens the last built action menu at the view the form
     * supplies, using the stored anchor coordinates. If openActionMenu has never run, actionMenu
     * is null and only the dismissal happens. The container height is the top offset plus the
     * action bar height plus the bottom offset, each cut to an int separately.
     */
    @Override
    public void onOverflowShown(View anchor)
    {
        try
        {
            if(popupWindow != null)
            {
                if(popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
            }

            if(actionMenu != null)
            {
                int containerHeight = ((int) appContext.getResources().getDimension(CaseDimens.menuTopOffset) + (int) appContext.getResources().getDimension(CaseDimens.actionBarHeight) + (int) appContext.getResources().getDimension(CaseDimens.menuBottomOffset));
                popupWindow = actionMenu.createPopupWindow(appContext, activity, menuAnchor, anchor, actionMenu, anchorX, anchorY, containerHeight);
                popupWindow.show();
            }
        }
        catch(Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The read-only layout comes back first; the saved fields are then copied into the held
     * record, which is rebound so the screen shows them before the presenter is told.
     */
    @Override
    public void onSave(String caseGuid, String parentGuid, String name, String description, String date, String modifiedAt, String createdAt, int appliesTo, long ts, String key, int status)
    {
        try
        {
            showDefaultView();

            caseItem.setName(name);
            caseItem.setDescription(description);
            caseItem.setTimestamp(ts);
            caseItem.setKey(key);
            caseItem.setModifiedAt(modifiedAt);
            caseItem.setCreatedAt(createdAt);
            // Only the stored copy is reformatted; createCase below receives the date string
            // exactly as the form gave it.
            caseItem.setDate(formatDate(date));

            bindCase(caseItem);

            String origin = "";
            if(callback != null)
            {
                // Only ActionType.edit gives "editcase"; add and any other code both give
                // "newcase".
                if(appliesTo == ActionType.add.getCode())
                {
                    origin = "newcase";
                }
                else if(appliesTo == ActionType.edit.getCode())
                {
                    origin = "editcase";
                }
                else
                {
                    origin = "newcase";
                }
                // The status sent is the record's current status, as set before this save.
                callback.createCase(caseGuid, origin, RecordKind.cases.getCode(), parentGuid, name, description, date, modifiedAt, createdAt, appliesTo, ts, caseId, key, caseItem.getStatus());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout without a parent, so the caller must attach the result, and caches every
     * child view that the other methods use. It returns null if inflation fails, or a partly wired
     * view if a later step throws.
     */
    public View createView(Context context)
    {
        View rowView = null;
        try
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutIds.caseDetailLayout, null);

            titleText = (TextView) rowView.findViewById(ViewIds.titleText);
            sectionValueText = (TextView) rowView.findViewById(ViewIds.sectionValueText);
            sectionLabelText = (TextView) rowView.findViewById(ViewIds.sectionLabelText);
            otherValueText = (TextView) rowView.findViewById(ViewIds.otherValueText);
            otherLabelText = (TextView) rowView.findViewById(ViewIds.otherLabelText);
            extraValueText = (TextView) rowView.findViewById(ViewIds.extraValueText);
            ownerText = (TextView) rowView.findViewById(ViewIds.ownerText);
            statusIcon = (ImageView) rowView.findViewById(ViewIds.statusIcon);
            statusText = (TextView) rowView.findViewById(ViewIds.statusText);

            scrollView = (NestedScrollView) rowView.findViewById(ViewIds.scrollView);
            detailContainer = (LinearLayout) rowView.findViewById(ViewIds.detailContainer);
            mainContainer = (LinearLayout) rowView.findViewById(ViewIds.mainContainer);
            menuAnchor = rowView.findViewById(ViewIds.menuAnchor);
            extraLabelText = (TextView) rowView.findViewById(ViewIds.extraLabelText);

            // Binding happens only after all the lookups above, because bindCase writes straight
            // into these fields.
            bindCase(caseItem);


            // Tapping the title opens the editor; the Edit menu entry is the other way in.
            titleText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showEditForm();
                }
            });

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * Closes the popup first, then dispatches: Edit opens the editor straight away, while every
     * other recognised title goes through a confirmation dialog. An unrecognised title only closes
     * the popup.
     */
    @Override
    public void onItemSelected(GridMenuItem item)
    {
        try
        {
            if(popupWindow != null)
            {
                if(popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
            }

            switch(item.getTitle())
            {
                case "Edit":
                    showEditForm();
                    break;
                case "Delete":
                    confirmDelete();
                    break;
                case "Approve":
                    confirmApprove();
                    break;
                case "Cancel":
                    confirmCancel();
                    break;
                case "Archive":
                    confirmArchive();
                    break;
                case "Draft":
                    confirmDraft();
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Undoes showEditForm by showing the title and main container and by hiding and emptying the
     * detail container, then asks the presenter to show its content.
     */
    public void showDefaultView()
    {
        try
        {
            titleText.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.VISIBLE);
            if(detailContainer != null)
            {
                detailContainer.setVisibility(View.GONE);
                detailContainer.removeAllViews();
            }

            try
            {
                if(callback != null)
                {
                    callback.showContent();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Menu items and style are rebuilt on every call, so changes to the status or filters since
     * the last open are picked up. Example: an anchor at screen point (600, 900) with menuAnchor's
     * top at 200 gives anchorX 600 and anchorY 700.
     */
    public void openActionMenu(View anchor)
    {
        try
        {
            anchorView = anchor;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            anchorX = location[0];
            anchorY = location[1];

            // make the vertical position relative to the menu anchor
            int[] containerLocation = new int[2];
            menuAnchor.getLocationOnScreen(containerLocation);
            anchorY -= containerLocation[1];

            ArrayList<GridMenuItem> menuItems = buildMenuItems();
            MenuStyle config = createMenuConfig();

            actionMenu = new GridMenu(activity, appContext, menuItems, config, null);
            actionMenu.setMenuCallback(this);
            View dynamicView = actionMenu.updatePageSizeAndCreateView();

            // Same height sum as in onOverflowShown: top offset plus action bar height plus bottom
            // offset.
            int containerHeight = ((int) appContext.getResources().getDimension(CaseDimens.menuTopOffset) + (int) appContext.getResources().getDimension(CaseDimens.actionBarHeight) + (int) appContext.getResources().getDimension(CaseDimens.menuBottomOffset));

            popupWindow = actionMenu.createPopupWindow(appContext, activity, menuAnchor, dynamicView, actionMenu, anchorX, anchorY, containerHeight);
            popupWindow.show();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the record, then shows or hides each label and value pair according to whether its
     * field has text. A null record is stored, but the views keep their previous contents.
     */
    public void bindCase(EventRecord caseItem)
    {
        try
        {
            this.caseItem = caseItem;
            if(caseItem != null)
            {
                // The name is shown only when ScreenUtils.flagEnabled is set; otherwise the title
                // is cleared and hidden whatever the name holds.
                if(caseItem.getName() != null && caseItem.getName().length() > 0 && ScreenUtils.flagEnabled)
                {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(caseItem.getName());
                }
                else
                {
                    titleText.setText("");
                    titleText.setVisibility(View.GONE);
                }

                String value = caseItem.getDescription();
                if(value != null && value.length() > 0)
                {
                    sectionLabelText.setVisibility(View.VISIBLE);
                    sectionValueText.setVisibility(View.VISIBLE);
                    sectionValueText.setText(value);
                }
                else
                {
                    sectionLabelText.setVisibility(View.GONE);
                    sectionValueText.setVisibility(View.GONE);
                }

                value = caseItem.getDate();
                if(value != null && value.length() > 0)
                {
                    otherLabelText.setVisibility(View.VISIBLE);
                    otherValueText.setVisibility(View.VISIBLE);
                    otherValueText.setText(value);
                }
                else
                {
                    otherLabelText.setVisibility(View.GONE);
                    otherValueText.setVisibility(View.GONE);
                }

                // The status text defaults to "Active" when empty, but the text view is hidden in
                // every case, so status shows only through the icon.
                value = caseItem.getStatus();
                if(value != null && !value.equals(""))
                {
                    statusText.setText(value);
                }
                else
                {
                    statusText.setText("Active");
                }
                statusText.setVisibility(View.GONE);

                ownerText.setText(caseItem.getRemoteId());

                String createdAt = caseItem.getCreatedAt();
                // Besides empty and null, the literal strings "none" and "null" also count as no
                // creation time.
                if(createdAt != null && createdAt.length() > 0
                        && !createdAt.contentEquals("none")
                        && !createdAt.contentEquals("null"))
                {
                    extraLabelText.setVisibility(View.VISIBLE);
                    extraValueText.setVisibility(View.VISIBLE);
                    extraValueText.setText(createdAt);
                }
                else
                {
                    extraLabelText.setVisibility(View.GONE);
                    extraValueText.setVisibility(View.GONE);
                }

                updateStatusIcon(caseItem, statusIcon);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
