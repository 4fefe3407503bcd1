/*
 * Builds a task list screen: initViews inflates the layout and finds the floating action button
 * (fab) and the form, list, card and empty containers, and buildListView fills the list container
 * with a TaskListView over the presenter's items. Taps are debounced and then routed by the
 * record's order code, kind and state to a toast, a remote load or a task card. Long presses open
 * a grid popup menu whose entries depend on the record's state and the presenter's filter ids, and
 * each entry goes through a Yes/No dialog before dispatchAction calls the matching remote
 * operation. Form callbacks reset the view and pass a saved task, with its start time reformatted,
 * to the presenter. The view methods use fields set by initViews, and several steps read static
 * AppUtils values such as retryCount, defaultFilter and the session fields.
 */
package com.dorredex.tasksBase.tasks.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.ids4.ActionIcons;
import app.ids4.DimenIds;
import app.ids4.LayoutIds;
import app.ids4.StringIds;
import app.ids4.ViewIds;
import tasks.model.TaskRecord;
import app.task.list.ItemListPresenter;
import app.types.ChangeType;
import app.types.ItemKind;
import app.schedule.model.MessageStatus;
import app.constants.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One object receives the callbacks of the list view, the form view and the card view, so all
 * three share the fab state, the popup and the click timer below.
 */
public class TaskListPanel
  implements TaskListView.Listener,TaskFormView.TaskFormListener,TaskCardView.TaskActionCallback
{

  @Override
  public void styleButton(TextView button) {

  }

  @Override
  public void setThemeColorToView(View view) {

  }

  private FloatingActionButton fab;
  private TextView titleView;
  public LinearLayout formContainer,listContainer;
  public TaskListView listView;
  private View rootView;
  public LinearLayout cardContainer;
  public RelativeLayout emptyContainer;
  public TaskCardView cardView;
  public View cardRootView;
  /**
   * Whether the fab is meant to appear; scrolling and resetView only bring it back when this is
   * true.
   */
  private boolean fabShown;
  /**
   * The last item menu shown, kept so that choosing an entry can dismiss it.
   */
  private ListPopupWindow popupWindow;
  /**
   * Starts at construction time, so a tap within the first second after the panel is created is
   * ignored.
   */
  private long lastClickTime= System.currentTimeMillis();
private final long debounceMillis = 1000;
  private Context context;
  private Activity activity;
  private ItemListPresenter presenter;

/**
 * Accepts a tap only when at least debounceMillis have passed since the last accepted one;
 * rejected taps do not move the timer. Example: accepted at 5000 ms, a tap at 5600 is rejected
 * (600 < 1000), and one at 6000 is accepted (1000 is not < 1000).
 */
private boolean canClick() {
    final long currentTime = System.currentTimeMillis();
    if ((currentTime - this.lastClickTime) < this.debounceMillis) {
        return false;
    }
    this.lastClickTime = currentTime;
    return true;
}
  	/**
  	 * Only stores its collaborators; no views exist until initViews runs.
  	 */
  	public TaskListPanel(Activity activity,Context context,ItemListPresenter presenter)
	    {
	        this.context = context;
	        this.activity=activity;
	        this.presenter = presenter;
	    }
 
 

 
	/**
	 * Walks the filter ids in the presenter's order and keeps those the item's state allows:
	 * Active allows draft, complete and delete; Draft allows approve and delete; Complete and
	 * Cancelled allow only delete. Example: a Draft item with filter ids [delete, complete,
	 * approve] gives Delete then Approve. A null item or any other state gives an empty list, and
	 * a repeated id gives a repeated entry.
	 */
	private ArrayList<GridMenuItem> buildMenuItems(TaskRecord item) {
		ArrayList<GridMenuItem> menuItems = new ArrayList<>();
		try {

			ArrayList<String> menuItemsText = new ArrayList<>();
			ArrayList<Integer> drawableList = new ArrayList<>();

			for (int i = 0; i < presenter.filterIds.size(); i++) {
				String filterId = presenter.filterIds.get(i);

				//Active
				if (item != null && item.getState().contentEquals("Active")) {
					switch (filterId) {
						case "draft":
							menuItemsText.add("Draft");
							drawableList.add(ActionIcons.ic_draft);
							break;
						case "complete":
							menuItemsText.add("Complete");
							drawableList.add(ActionIcons.ic_complete);
							break;
						case "delete":
							menuItemsText.add("Delete");
							drawableList.add(ActionIcons.ic_delete);
							break;
					}
				}

				//Draft
				if (item != null && item.getState().contentEquals("Draft")) {
					switch (filterId) {
						case "approve":
							menuItemsText.add("Approve");
							drawableList.add(ActionIcons.ic_approve);
							break;
						case "delete":
							menuItemsText.add("Delete");
							drawableList.add(ActionIcons.ic_delete);
							break;
					}
				}

				//Complete
				if (item != null && item.getState().contentEquals("Complete")) {
					switch (filterId) {
						case "delete":
							menuItemsText.add("Delete");
							drawableList.add(ActionIcons.ic_delete);
							break;
					}
				}

				//Cancelled
				if (item != null && item.getState().contentEquals("Cancelled")) {
					switch (filterId) {
						case "delete":
							menuItemsText.add("Delete");
							drawableList.add(ActionIcons.ic_delete);
							break;
					}
				}
			}

			if (menuItems.size() <= 0) {
				// Each case appends a title and an icon together, so index i refers to the same
				// entry in both lists and becomes its position in the menu.
				for (int i = 0; i < drawableList.size(); i++) {
					GridMenuItem item1 = new GridMenuItem();
					// Titles must match the case labels in onItemSelected exactly, or a selection
					// does nothing.
					item1.setTitle(menuItemsText.get(i));
					item1.setPosition(i);
					item1.setIconRes(drawableList.get(i));
					item1.setSelectable(false);
					menuItems.add(i, item1);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return menuItems;
	}

    /**
     * The page number travels as a decimal string; every other argument is read from the static
     * AppUtils session values at the moment of the call.
     */
    private void loadPage(int page) {

        String p = String.valueOf(page);

        try {

			presenter.updateTask(false, AppUtils.memberRole, p, "none", "none",
					AppUtils.sessionId, AppUtils.userId, AppUtils.liveMode, AppUtils.updatedTag,
					AppUtils.searchText, AppUtils.defaultFilter, true);
		}
		catch (Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Opens the add/edit screen for a result with request code 513 and form type 2; the receiving
     * activity must read the extras under these exact key strings.
     */
    private void openEditor(String title, String text, String objectId,String communityId) {

		try {
			Intent i = new Intent(activity, ClsAddEditTaskActivity.class);
			i.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_NAME", title);
			i.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DES", text);
			i.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_REF_ITEM_ID", objectId);
			i.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM__COMMUNITY_ID", communityId);
			i.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_FORM_TYPE", 2);
			activity.startActivityForResult(i, 513);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Checks run in order: an order code other than sent shows "Processing", a kind other than
     * tasks does nothing, the four listed states load the task remotely, Inactive and every other
     * state show a toast. Without a presenter or remote the load is skipped silently; a null state
     * throws, and the exception is logged.
     */
    private void handleItemClick(int position, TaskRecord item) {
    	try{
        if (item.getOrder() != MessageStatus.sent.getCode()) {
            Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
        } else if (item.getStatus() != ItemKind.tasks.getValue()) {

        } else if (item.getState().contentEquals("Active") || item.getState().contentEquals("Draft") || item.getState().contentEquals("Complete") || item.getState().contentEquals("Cancelled")) {

			// The progress indicator is started only when a remote call will follow.
			if (presenter != null && presenter.remote != null) {
				presenter.showProgress();
				presenter.remote.loadTask(position, item);
			}
		} else if (item.getState().contentEquals("Inactive")) {
            Toast.makeText(context, "Inactive Note", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Processing error", Toast.LENGTH_SHORT).show();
        }
    	}
		catch (Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Uses the same first two checks as a tap but opens the card for any state. It returns
     * rootView, which is null until initViews has run.
     */
    public View openTaskCard(int position,TaskRecord item) {
    	try{
		if (item.getOrder() != MessageStatus.sent.getCode()) {
			Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
		} else if (item.getStatus() != ItemKind.tasks.getValue()) {

		} else {//OPEN TASK CARD

			showTaskCard(position, item);
		}
    	}
		catch (Exception e){
			e.printStackTrace();
		}
            return rootView;
    }
    //style of the item action menu
    private MenuStyle createMenuStyle() {
    	MenuStyle style = new MenuStyle();
    	try{
			style.setBackgroundColor(StringIds.menu_background);
			style.setTextColor(StringIds.menu_text_color);
			style.setTextStyle(Typeface.NORMAL);
			// Each dimension is cut to an int. If a resource is missing, the exception skips the
			// remaining setters, and the style is returned with the values set so far.
			style.setTextSize((int) context.getResources().getDimension(DimenIds.menu_text_size));
			style.setImageSize((int) context.getResources().getDimension(DimenIds.menu_image_size));
			style.setColumnWidth((int) context.getResources().getDimension(DimenIds.menu_column_width));
			style.setHorizontalSpacing((int) context.getResources().getDimension(DimenIds.menu_horizontal_spacing));
			style.setVerticalSpacing((int) context.getResources().getDimension(DimenIds.menu_vertical_spacing));
			style.setPadding((int) context.getResources().getDimension(DimenIds.menu_padding));
			style.setColumnCount(new app.util2.AppUtils().getLayoutSizeCode(context));
		}
		catch (Resources.NotFoundException e) {
    		e.printStackTrace();
		}
        return style;
    }
    /**
     * The dialog cannot be dismissed by back or outside touch, so it closes only through Yes,
     * which runs the action named by tag, or No, which does nothing.
     */
    private void showConfirmDialog(final String tag,String message, final int position, final TaskRecord item){
		try{
			AlertDialog.Builder valueDialog;
			valueDialog = new AlertDialog.Builder(activity);
			valueDialog.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									dialog.cancel();
									dispatchAction(tag,position,item);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});
			valueDialog.create().show();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private void buildListView() {
		try {
			// Reuses the existing TaskListView when there is one, so its view is rebuilt rather
			// than replaced by a new list object.
			View view = createListView();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int count = 0;
			listContainer.setVisibility(View.VISIBLE);
			listContainer.removeAllViews();
			listContainer.addView(view, params);
			// A null item list counts as 0, and the count is stored in AppUtils.itemCount and also
			// passed to the presenter.
			if (presenter.items != null)
				count = presenter.items.size();
			AppUtils.itemCount = count;
			notifyCountChanged(count);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private void confirmDelete(final int position, final TaskRecord item){

		try{
			// A retryCount of 0 is treated as having no connection, so no dialog opens.
			// dispatchAction checks it again when Yes is pressed.
			if(AppUtils.retryCount == 0){
				Toast.makeText(context,"Need Internet Access",Toast.LENGTH_LONG).show();
			}else{
				showConfirmDialog("delete","Confirm Delete?",position,item);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void confirmComplete(final int position, final TaskRecord item) {
		try{
			if(AppUtils.retryCount == 0){
				Toast.makeText(context,"Need Internet Access",Toast.LENGTH_LONG).show();
			}else {
				showConfirmDialog("complete","Confirm Complete?",position,item);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void confirmDraft(final int position, final TaskRecord item){

		try{
			if(AppUtils.retryCount == 0){
				Toast.makeText(context,"Need Internet Access",Toast.LENGTH_LONG).show();
			}else{
				showConfirmDialog("draft","Confirm Draft?",position,item);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void confirmApprove(final int position, final TaskRecord item){

		try{
			if(AppUtils.retryCount == 0){
				Toast.makeText(context,"Need Internet Access",Toast.LENGTH_LONG).show();
			}else {
				showConfirmDialog("approve","Confirm Approve?",position,item);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * The menu's Y is measured from the top of previousView. Example: an item at screen Y 900 with
     * previousView at Y 300 gives itemY 600. A null previousView throws here; the exception is
     * logged and no menu appears.
     */
    public void showItemMenu(View itemView, View previousView, final int position, final TaskRecord item) {
		try{
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			float itemX = location[0];
			float itemY = location[1];

			int[] previousViewLocation = new int[2];
			previousView.getLocationOnScreen(previousViewLocation);
			itemY = itemY - previousViewLocation[1];


			GridMenu gridMenu = new GridMenu(activity, context, buildMenuItems(item), createMenuStyle(), null);

			gridMenu.setMenuCallback(new GridMenu.MenuCallback() {
				@Override
				public void onOverflowShown(View view) {

				}

				@Override
				public void onItemSelected(GridMenuItem menuItem) {

					try {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						// Selection matches on the menu titles built in buildMenuItems, so a title
						// changed in one place and not the other is silently ignored.
						switch (menuItem.getTitle()) {
							case "Delete":
								confirmDelete(position, item);
								break;
							case "Draft":
								confirmDraft(position, item);
								break;
							case "Approve":
								confirmApprove(position, item);
								break;
							case "Complete":
								confirmComplete(position, item);
								break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			View menuView = gridMenu.updatePageSizeAndCreateView();

			int padding_medium = (int) context.getResources().getDimension(DimenIds.padding_medium);
			int layout_margintop_small = (int) context.getResources().getDimension(DimenIds.layout_margintop_small);
			int padding_small = (int) context.getResources().getDimension(DimenIds.padding_small);
			// The popup height passed on is the sum of three spacing dimensions, not a measure of
			// the menu content.
			int desiredHeight = padding_medium + layout_margintop_small + padding_small;

			popupWindow = gridMenu.createPopupWindow(context, activity, previousView, menuView, gridMenu, itemX, itemY, desiredHeight);

			// Show PopupWindow
			popupWindow.show();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs after Yes is pressed. Progress starts before the switch, so a tag with no case still
	 * shows progress but makes no remote call.
	 */
	private void dispatchAction(String tag,int position, TaskRecord item) {
    	try{
			if (AppUtils.retryCount == 0) {
              Toast.makeText(context,"Need Internet Access",Toast.LENGTH_LONG).show();
			} else if(presenter != null && presenter.remote != null) {

				presenter.showProgress();

				switch (tag){
					case "delete":
						presenter.remote.deleteTask(position, item);
						break;
					case "draft":
						presenter.remote.saveDraft(position, item);
						break;
					case "approve":
						presenter.remote.approveTask(position, item);
						break;
					case "complete":
						presenter.remote.completeTask(position, item);
						break;
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Forwards the count to presenter.selectItem, and does nothing when there is no presenter.
	 */
	public void notifyCountChanged(int count) {
        try {
            if (presenter != null)
			presenter.selectItem(count);
        } catch (Exception e) {
            e.printStackTrace();
		}
    }

    public void openNewTask() {
        try {
        	openEditor(null, null,"none",AppUtils.defaultFilter);
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
		}

    }
    /**
     * Hides the empty view and shows the card container, then asks the presenter to clear its
     * view; a failure there is logged and does not undo the visibility changes.
     */
    public void showCardView(){
    	try{
			if(emptyContainer != null)
				emptyContainer.setVisibility(View.GONE);
			if(cardContainer != null)
				cardContainer.setVisibility(View.VISIBLE);
			try{
				if(presenter != null)
					presenter.clearView();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * The click listener is set again every time the fab is shown, replacing the previous one;
     * hiding the fab leaves the listener in place.
     */
    public void setFabVisible(boolean visible) {
       	try{
		fabShown=visible;

        if (visible) {
            fab.show();
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNewTask();
                }
            });
        } else {
            fab.hide();
        }
    	}
		catch (Exception e){
			e.printStackTrace();
		}
    }


	@Override
	public void onFormDismissed() {
    	resetView();
	}

	@Override
	public void onItemClick(View view, int position, TaskRecord item) {
        try {
    		if(canClick()) {
				handleItemClick(position, item);
			}
		} catch (Exception e) {
           	e.printStackTrace();
		}
    }

	/**
	 * The fab returns on upward scroll only when fabShown is true, but it is hidden on downward
	 * scroll whatever fabShown holds.
	 */
	@Override
	public void onScrollingChanged(boolean canScrollUp) {
    	try{
    		if(canScrollUp) {
				if (fabShown) {
					fab.show();
				}
			}
    		else { 
				if (fab.isShown()) {
					fab.hide();
				}
			}
    	}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadPage(int page) {
	    loadPage(page);
	}

	@Override
	public void onItemLongClick(View view, int position, TaskRecord item) {
        // The anchor view is looked up inside the pressed item view, not in the panel's root.
        showItemMenu(view,view.findViewById(ViewIds.gridRecyclerView),position,item);
    }

	@Override
	public void onCountChanged(int count) {
    	notifyCountChanged(count);
	}

	/**
	 * Builds a new card view on every call and replaces any card already shown. Only
	 * IndexOutOfBoundsException is caught here, so other failures, such as a null cardContainer
	 * before initViews, reach the caller; openTaskCard catches them.
	 */
	public void showTaskCard(int position, TaskRecord item) {
        try {
        cardView = new TaskCardView(activity,context, item, position,this,presenter);
		cardRootView= cardView.createView(context);
		showCardView();
		//remove any previously shown card
		cardContainer.removeAllViews();
		cardContainer.addView(cardRootView);
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
		}

        
    }

	/**
	 * The list view is created once, bound to the presenter's item list as it is at that moment;
	 * later calls only rebuild its view.
	 */
	public View createListView() {
		if(listView != null){
			return listView.createView();
		}

		listView = new TaskListView(context,this,presenter.items);

		return listView.createView();
	}

	@Override
	public void onTaskSaved(String id, String title, String text,String referenceId, String communityId, String adminId, String groupId, String d, String m, String y, String h, String mins,String updatedAt, String schedule, int changeType,long timeTransmitted, String statusId, int memberId) {

		// The form is closed and the list shown before the save is passed on, so the screen resets
		// even if the steps below fail.
		resetView();

		try{
			if(presenter != null) {
				String mode;
				// Add maps to "newtask" and edit to "edittask"; any other change type is also sent
				// as "newtask".
				if (changeType == ChangeType.add.getValue()) {
					mode = "newtask";
				} else if (changeType == ChangeType.edit.getValue()) {
					mode = "edittask";
				} else {
					mode = "newtask";
				}
				// The parts are joined with single spaces. SimpleDateFormat parses leniently by
				// default, so out-of-range values roll over: hour 9 with minute 75 becomes 10:15.
				String startTime = d + " " + m+" "+y + " "+ h+ ":" + mins;

				// Expects day, month, year, hour and minute separated as "dd MM yyyy HH:mm". The
				// output form below uses a two-digit year and the short month name in the default
				// locale. Parts that do not parse are sent as they were joined.
				List<String> formats = Arrays.asList("dd MM yyyy HH:mm");
				SimpleDateFormat input = new SimpleDateFormat(formats.get(0));
				Date date = null;
				try {
					date = input.parse(startTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy HH:mm");
				startTime = date != null ? output.format(date) : startTime;
				// Every saved task is passed on as the tasks kind with state "Active".
				presenter.addTaskDetailed(id, mode, ItemKind.tasks.getValue(), title, text, referenceId, communityId, adminId, groupId, startTime, updatedAt, schedule, changeType, timeTransmitted, memberId, statusId, "Active",false);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}



	/**
	 * Rebuilds the list and returns rootView, which is null if initViews has not run.
	 */
	public View refreshView(){

		try {
			buildListView();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return rootView;
	}
	/**
	 * Closes the form by hiding and emptying its container, shows the list again, and shows the
	 * fab again only when fabShown is true.
	 */
	public void resetView() {

		try {
			if (fabShown) {
				fab.show();
			}
			listContainer.setVisibility(View.VISIBLE);
			if (formContainer != null) {
				formContainer.setVisibility(View.GONE);
				formContainer.removeAllViews();
			}
			if (presenter != null)
				presenter.showError();
		}
		catch (Exception e){
			e.printStackTrace();
		}
   }
	  /**
	   * The opposite of showCardView: it shows the empty view and removes the card from its
	   * container.
	   */
	  public void showEmptyView(){

		try{
			if(emptyContainer != null)
				emptyContainer.setVisibility(View.VISIBLE);
			if(cardContainer != null){
				cardContainer.removeAllViews();
				cardContainer.setVisibility(View.GONE);
			}
			try{
				if(presenter != null)
					presenter.showError();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/** After a change to the list: the empty view shows only while it holds no task. */
	public void refresh() {
		try {
			// Before initViews, emptyContainer is null; the exception is logged and nothing
			// changes.
			if (presenter.items == null || presenter.items.isEmpty()) {
				emptyContainer.setVisibility(View.VISIBLE);
			} else {
				emptyContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can only turn fabShown on, and never does so while defaultFilter is "none"; passing false
	 * changes nothing. It does not show the fab itself, so the change takes effect at the next
	 * initViews, resetView or scroll.
	 */
	public void setFabEnabled(boolean enabled){
		if(enabled && !AppUtils.defaultFilter.contentEquals("none"))
			fabShown=enabled;
	}
	
	public void initViews() {

		try {
			// Inflated without a parent, so the caller must attach rootView to the screen.
			rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.task_list_panel, null);

			fab = (FloatingActionButton) rootView.findViewById(ViewIds.fab);
			titleView = (TextView) rootView.findViewById(ViewIds.titleText);
			formContainer = rootView.findViewById(ViewIds.formContainer);
			formContainer.setVisibility(View.GONE);
			listContainer = rootView.findViewById(ViewIds.listContainer);
			cardContainer = rootView.findViewById(ViewIds.cardContainer);
			emptyContainer = rootView.findViewById(ViewIds.emptyContainer);

			// fabShown is read only once here, so setFabEnabled must run before initViews for the
			// fab to appear with its listener.
			if (fabShown) {
				fab.show();
				fab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openNewTask();
					}
				});
			} else {
				fab.hide();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
