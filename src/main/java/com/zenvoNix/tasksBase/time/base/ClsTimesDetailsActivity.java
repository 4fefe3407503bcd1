/*
 * Shows one schedule entry in an ItemEditorView hosted on this screen, and turns the callbacks
 * from that view and from the outbox presenter into queued submissions or a result Intent for the
 * caller. onCreate builds the layout, toolbar and progress dialog, then takes the shared presenter
 * from OutboxManager and that presenter's upload queue. Only after that does it read the position
 * and entry from the launching Intent and inflate the editor. Edits reach the queue through
 * onMessageUpdated, and delete, approve, draft and complete reach it through sendQueueAction. The
 * reloadData, itemAdded and resultPosition fields collect changes so that a back press can report
 * them to the caller.
 */
package com.zenvoNix.tasksBase.time.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model3.Submission;
import app.file.UploadQueue;
import app.res4.ColorRes;
import app.res4.DrawableRes;
import app.res4.ItemLayoutRes;
import app.res4.LayoutRes;
import app.res4.ViewIdRes;
import app.schedule.model3.ScheduleEntry;
import app.outbox.presenter.OutboxManager;
import app.outbox.presenter.OutboxPresenter;
import app.enums.EditMode;
import app.enums.TimeEntryType;
import app.util3.Item;
import app.util3.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ClsTimesDetailsActivity extends AppCompatActivity
		implements ItemEditorView.ItemEditorListener, OutboxPresenter.OutboxView {
	/**
	 * Drawn in black as the toolbar title by setupToolbar.
	 */
	private String title = "";
	private LinearLayout container;
	private ItemEditorView timesView;
	private View timesViewRoot;
	private Toolbar toolbar;
	private View addButton;
	/**
	 * onCreateOptionsMenu reads this flag and editMenuVisible; showAddMenu and showEditMenu always
	 * set exactly one of them true, and until either runs both are false, so neither item shows.
	 */
	private boolean addMenuVisible;
	private boolean editMenuVisible;
	/**
	 * Set by onItemChanged; together with itemAdded and resultPosition it decides whether
	 * onBackPressed returns a result.
	 */
	private boolean reloadData;
	private int resultPosition;
	private boolean itemAdded;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	/**
	 * Starts at construction time, so an add tap in the first second after the screen is created
	 * is ignored.
	 */
	private long lastClickTime = System.currentTimeMillis();
	private final long clickIntervalMillis = 1000;
	/**
	 * Upload queue from presenter.getAccount(); it stays null until onCreate gets that far, and
	 * both enqueue paths check for null.
	 */
	private UploadQueue tracker;
	private OutboxPresenter presenter;

	/**
	 * invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which is where the
	 * flags set here take effect.
	 */
	private void showAddMenu() {
		try {
			addMenuVisible = true;
			editMenuVisible = false;
			invalidateOptionsMenu();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private void showEditMenu() {
		try {
			addMenuVisible = false;
			editMenuVisible = true;
			invalidateOptionsMenu();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Checks the popup before the form, so with both open one back press closes only the popup.
	 * Returns true when it closed something, which tells onBackPressed to stop there.
	 */
	private boolean dismissTopLayer() {
		try {
			if (timesView != null && timesView.popupWindow != null && timesView.popupWindow.isShowing()) {
				timesView.popupWindow.dismiss();
				return true;
			}
			if (timesView != null && timesView.formContainer.isShown() && timesView.entryForm != null) {
				timesView.entryForm.closeAndReset();
				return true;
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return false;
	}

	private void hideProgressBar() {
		try {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		} catch (Resources.NotFoundException error) {
			error.printStackTrace();
		}
	}

	/**
	 * Example: with lastClickTime 5000, a tap at 5600 gives 600 < 1000 and is rejected without
	 * moving lastClickTime, so a tap at 6000 gives exactly 1000 and passes.
	 */
	private boolean isClickAllowed() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < clickIntervalMillis) {
			return false; // Prevent rapid fire clicks
		}
		lastClickTime = currentTime;
		return true;
	}

	private void initViews() {
		try {
			this.toolbar = findViewById(ViewIdRes.toolbar);
			this.container = findViewById(ViewIdRes.container);
			this.addButton = findViewById(ViewIdRes.addButton);
			this.container.setVisibility(View.VISIBLE);

			this.progressBar = findViewById(ViewIdRes.progressBar);
			this.progressBar.setIndeterminate(true);
			// The indeterminate drawable is tinted with the primary colour, and the bar stays
			// hidden until setLoading(true).
			this.progressBar.getIndeterminateDrawable().setColorFilter(
					ContextCompat.getColor(this, ColorRes.colorPrimary),
					PorterDuff.Mode.SRC_IN);
			this.progressBar.setVisibility(View.GONE);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private void setupToolbar() {
		try {
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// The span runs from 0 to the title length, so the whole title is black.
				SpannableString spannableString = new SpannableString(this.title != null ? this.title : "");
				spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, this.title.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				actionBar.setTitle(spannableString);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), DrawableRes.iconBack));
				// The tint is applied after setHomeAsUpIndicator because that call replaces the
				// navigation icon that is tinted here.
				toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorRes.colorPrimary),
						PorterDuff.Mode.SRC_ATOP);
				toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorRes.colorPrimary),
						PorterDuff.Mode.SRC_ATOP);
			}
		} catch (Resources.NotFoundException error) {
			error.printStackTrace();
		}
	}

	/**
	 * Back presses and outside touches cannot close this dialog, so only dismissProgressDialog
	 * closes it. With a transparent background and no dimming, the screen behind stays fully
	 * visible.
	 */
	private void initProgressDialog() {
		try {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private void showProgressBar() {
		try {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		} catch (Resources.NotFoundException error) {
			error.printStackTrace();
		}
	}

	/**
	 * Used by sendQueueAction for all four queued actions. Only a times-category entry gets "ref"
	 * set to its key; anything else, including null, gives an empty map.
	 */
	private HashMap<String, String> buildDeleteParams(ScheduleEntry content) {
		HashMap<String, String> params = new HashMap<>();
		if (content != null && content.getCategory() == TimeEntryType.times.getValue()) {
			params.put("ref", content.getKey());
		}
		return params;
	}

	/**
	 * For an add, "ref" is Utils.sortOrder; for an edit it is the entry key; any other action, or
	 * a non-times entry, returns an empty map. The date is converted by formatDate before it is
	 * stored.
	 */
	private HashMap<String, String> buildEditParams(ScheduleEntry content) {
		HashMap<String, String> params = new HashMap<>();
		if (content != null && content.getCategory() == TimeEntryType.times.getValue()) {
			String id = "";
			if (content.getAction() == EditMode.add.getValue()) {
				id = Utils.sortOrder;
			} else if (content.getAction() == EditMode.edit.getValue()) {
				id = content.getKey();
			} else {
				return params;
			}
			params.put("ref", id);
			params.put("name", content.getName());
			params.put("description", content.getDescription());
			params.put("from", content.getFrom());
			params.put("to", content.getTo());
			params.put("date", formatDate(content.getDate()));
			params.put("account", content.getAccount());
			params.put("duration", content.getDuration());
			params.put("verify", content.getOrigin());
		}
		return params;
	}

	private void loadItemFromIntent() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				// Position defaults to 0 when the extra is absent; with no entry extra,
				// showTimesView is skipped and the container stays empty.
				int position = intent.getIntExtra(
						"com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", 0);
				ScheduleEntry item = (ScheduleEntry) intent.getSerializableExtra(
						"com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA");
				if (item != null) {
					showTimesView(position, item);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Result becomes the Submission description in onMessageUpdated.
	 */
	private String actionName(int editMode) {
		if (editMode == EditMode.add.getValue()) {
			return "add";
		} else if (editMode == EditMode.edit.getValue()) {
			return "edit";
		} else {
			return "";
		}
	}

	/**
	 * Turns text in the dd-MMM-yy HH:mm form into yyyy-MM-dd and drops the time. Month
	 * abbreviations are parsed in the device's default locale, and text that does not parse comes
	 * back unchanged.
	 */
	private String formatDate(String dateString) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = inputFormat.parse(dateString);
		} catch (ParseException error) {
			error.printStackTrace();
		}
		return date != null ? outputFormat.format(date) : dateString;
	}

	@Override
	public void onItemInserted(int position) {
	}

	@Override
	public void onItemChanged(int position) {
		reloadData = true;
	}

	/**
	 * Runs on configuration change: an open popup is closed and, when an anchor view was recorded,
	 * shown again on that same view 300 ms later.
	 */
	public void restoreTimesView() {
		try {
			if (timesViewRoot != null && timesViewRoot.isShown() &&
					container != null && container.isShown() && timesView != null &&
					timesView.popupWindow != null && timesView.popupWindow.isShowing()) {
				timesView.popupWindow.dismiss();
				if (timesView.clickedView != null) {
					// The Handler is bound to the looper of the calling thread, which is the main
					// thread when it comes from onConfigurationChanged.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							timesView.showMenu(timesView.clickedView);
						}
					}, 300);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onItemRemoved(int position) {
	}

	@Override
	public void onItemUpdated(int position) {
		// Remembered for onBackPressed, which returns this position together with itemAdded.
		resultPosition = position;
		itemAdded = true;
	}

	/**
	 * Submits the text only when the editor root, container and form are all on screen. Returns
	 * what submit returns, or false when a view is hidden or an exception is caught; the edit menu
	 * item calls it with an empty string.
	 */
	public boolean searchTimes(String text) {
		try {
			if (timesViewRoot != null && timesViewRoot.isShown() &&
					container != null && container.isShown() && timesView != null &&
					timesView.formContainer.isShown() && timesView.entryForm != null) {
				return timesView.entryForm.submit(text);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return false;
	}

	public void hideKeyboard(Activity context) {
		try {
			InputMethodManager inputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// isAcceptingText is true only while an input method is attached to a text field; the
			// focused view's window token identifies the window whose keyboard is hidden.
			if (inputManager.isAcceptingText()) {
				View view = context.getCurrentFocus();
				if (view != null) {
					inputManager.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void setStatusBarColor(Activity context) {
		try {
			Window window = getWindow();
			// Clearing translucent status and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
			// lets setStatusBarColor take effect. The parameter is used only to look up the
			// colour; the window is always this activity's.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(context, ColorRes.colorPrimary));
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onSendStateChanged(boolean sending, ScheduleEntry activeRecord) {
	}

	public void showProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.show();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onApproved(int position, String id, boolean approved, String status) {
		try {
			Intent intent = new Intent();
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_ID", id);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_APPROVED", approved);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_STATUS", status);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onDeleted(int position, String id, boolean deleted) {
		try {
			Intent intent = new Intent();
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_ID", id);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_DELETED", deleted);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onCompleted(int position, String id, boolean archived, String status) {
		try {
			Intent intent = new Intent();
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_ID", id);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_ARCHIVED", archived);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_STATUS", status);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onDrafted(int position, String id, boolean drafted, String status) {
		try {
			Intent intent = new Intent();
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_ID", id);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_DRAFTED", drafted);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_STATUS", status);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Shows the dialog and the bar together, and hides them in reverse order.
	 */
	public void setLoading(boolean isLoading) {
		try {
			if (isLoading) {
				showProgressDialog();
				showProgressBar();
			} else {
				hideProgressBar();
				dismissProgressDialog();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void resetView() {
		showAddMenu();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
	}

	@Override
	public void hideProgress() {
		setLoading(false);
	}

	@Override
	public void hideEmptyState() {
	}

	@Override
	public void showProgress() {
		setLoading(true);
	}

	@Override
	public void scrollToItem(int position) {
	}

	@Override
	public void onMessagesLoaded(ArrayList<ScheduleEntry> messages,
			boolean clearExisting, boolean hasMore) {
	}

	@Override
	public void onBackPressed() {
		if (dismissTopLayer()) {
			return;
		}
		if (reloadData || itemAdded) {
			Intent intent = new Intent();
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_RELOAD_DATA", reloadData);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_ADDED", itemAdded);
			intent.putExtra(
					"com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", resultPosition);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		restoreTimesView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setStatusBarColor(this);
			hideKeyboard(this);
			setContentView(ItemLayoutRes.timesDetails);
			initViews();
			setupToolbar();
			initProgressDialog();
			presenter = OutboxManager.getInstance().getPresenter();
			tracker = presenter.getAccount();
			loadItemFromIntent();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(LayoutRes.headerLayout, menu);
			MenuItem addMenuItem = menu.findItem(ViewIdRes.addMenuItem);
			MenuItem editMenuItem = menu.findItem(ViewIdRes.editMenuItem);
			if (addMenuVisible) {
				addMenuItem.setVisible(true);
			} else {
				addMenuItem.setVisible(false);
			}
			if (editMenuVisible) {
				editMenuItem.setVisible(true);
			} else {
				editMenuItem.setVisible(false);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIdRes.addMenuItem) {
			if (isClickAllowed()) {
				timesView.showMenu(addButton);
			}
			return true;
		}
		if (id == ViewIdRes.editMenuItem) {
			searchTimes("");
			return true;
		}
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDraftCreated(int key, ScheduleEntry acivityType) {
	}

	@Override
	public void showRefreshing() {
		if (presenter != null) {
			presenter.submitAction(Utils.sortOrder, "active", "none");
		}
		showEditMenu();
	}

	public void showTimesView(int position, ScheduleEntry item) {
		// The presenter's view is set to this activity before the editor is built, and the editor
		// replaces whatever the container held. Only IndexOutOfBoundsException is caught here.
		try {
			presenter.setView(this);
			timesView = new ItemEditorView(this, this, item, position, this,
					this.presenter);
			timesViewRoot = timesView.createView(this);

			container.removeAllViews();
			container.addView(timesViewRoot);
			showAddMenu();
		} catch (IndexOutOfBoundsException error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onTagsLoaded(ArrayList<Item> projects,
			List<String> locations) {
		if (timesView != null && timesView.entryForm != null) {
			timesView.entryForm.setProjects(projects, locations);
		}
	}

	@Override
	public void onMessageUpdated(String label, String content, ScheduleEntry item) {
		try {
			if (tracker != null && tracker.getQueue(false) != null) {
				Submission trackingItem = new Submission();
				trackingItem.setUrl("time");
				trackingItem.setSuccess(false);
				trackingItem.setSession("");
				trackingItem.setName(item.getKey());
				trackingItem.setContentType(item.getOrigin());
				trackingItem.setResponse(content);
				trackingItem.setDescription(actionName(item.getAction()));
				trackingItem.setLabel("queue");
				trackingItem.setAttempts(0);
				trackingItem.setParams(buildEditParams(item));
				tracker.enqueue(trackingItem);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onSendRetry(String message, int position, ScheduleEntry item) {
		onBackPressed();
		sendQueueAction(message, position, item);
	}

	/**
	 * Only delete, approve, draft and complete map to a request name, the path the queue posts to.
	 * Any other action leaves content empty and nothing is queued.
	 */
	public void sendQueueAction(String action, int position,
			ScheduleEntry item) {
		try {
			String content = "";
			switch (action) {
				case "delete":
					content = "deletetime";
					break;
				case "approve":
					content = "approvetime";
					break;
				case "draft":
					content = "drafttime";
					break;
				case "complete":
					content = "completetime";
					break;
			}
			// The request name is used as both the url and the response. Params come from
			// buildDeleteParams for all four actions, so each carries only the entry key.
			if (tracker != null && content.length() > 0) {
				Submission trackingItem = new Submission();
				trackingItem.setUrl(content);
				trackingItem.setSuccess(false);
				trackingItem.setSession("");
				trackingItem.setName(item.getKey());
				trackingItem.setContentType(item.getOrigin());
				trackingItem.setResponse(content);
				trackingItem.setDescription(action);
				trackingItem.setLabel("queue");
				trackingItem.setAttempts(0);
				trackingItem.setParams(buildDeleteParams(item));
				tracker.enqueue(trackingItem);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
}
