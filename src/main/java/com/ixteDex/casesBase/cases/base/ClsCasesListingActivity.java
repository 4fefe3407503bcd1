/*
 * Shows a searchable list of cases inside contentFrame, acts as the presenter's View2 callback
 * target, and queues case changes to an UploadQueue as Submission objects. onCreate sets up the
 * window and views, then takes the shared presenter from CaseModule and its data store before
 * readIntentExtras builds the first CaseListView. After that, the presenter drives the screen
 * through showCases, the progress callbacks and the per-item callbacks, and each of these edits
 * casesController.caseGrid by position. Search text, the current mode and the pending action live
 * in static ScreenUtils fields, which applySearch and the mode checks read and write. The details
 * screen is opened with request 25, and its result is turned into row updates or removals. Nearly
 * every step catches its own exceptions and prints them, so a failure leaves the screen as it was.
 */
package com.ixteDex.casesBase.cases.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.cases.core.R;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.list.CaseModule;
import app.cases.list.CasePresenter;
import app.cases.types.ActionType;
import app.cases.types.RecordKind;
import app.model3.Submission;
import app.file.UploadQueue;

import com.ixteDex.casesBase.cases.base.details.ClsCasesDetailsBtmNavActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The presenter comes from a module singleton rather than from this activity, so onActivityResult
 * and createCaseList both call attachPresenterView to point it back at this instance before they
 * trigger any fetch.
 */
public class ClsCasesListingActivity extends AppCompatActivity implements CasePresenter.View2 {

    /**
     * Shown and dismissed together with progressBar by setLoading. Because it cannot be cancelled,
     * only dismissLoadingDialog closes it.
     */
    private Dialog loadingDialog;
    private ProgressBar progressBar;
    public View casesView;
    private RelativeLayout listLayout;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    /**
     * Shown in the toolbar by setupToolbar, drawn black by a span that covers its whole length.
     */
    private String title = "Cases";
    /**
     * Rebuilt by createCaseList, and by reloadCaseList when reloadData is false; every item
     * callback reaches the list rows through its caseGrid.
     */
    public CaseListView casesController;
    private CasePresenter presenter;
    /**
     * Taken from presenter.getDataStore() in onCreate; while it is null, onItemSaved and
     * submitAction enqueue nothing.
     */
    private UploadQueue queueClient;
    /**
     * Chooses in onItemReplaced between launching the details activity and showing the details
     * inline through casesController.
     */
    private boolean openDetailsScreen = true;
    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private TextView placeholderText;
    /**
     * Read from the launching intent and passed to setFabEnabled on each full rebuild of the list.
     */
    private boolean addButtonAvailable;
    private ImageView searchCloseButton;

    /**
     * Attached to the search bar's close button in setupSearch.
     */
    View.OnClickListener closeSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeSearch();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Decision table for the two request codes. For request 25 with RESULT_OK and an intent, the
     * reload flag re-runs the search with an empty keyword; otherwise the item-added flag
     * refreshes one row. For request 517 with RESULT_OK and an intent, the reload flag only
     * refreshes the existing grid. Every other result for these codes goes to
     * handleActivityResult, which acts only on request 25, so a 517 result without the flag
     * changes nothing. Unknown codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Re-attached first so that presenter callbacks caused by the reload below reach this
        // activity.
        attachPresenterView();
        try {
            if (requestCode== 25) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        boolean reload = intent.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_RELOAD_DATA",false);
                        if (reload) {
                            // Also sets ScreenUtils.token to empty, so the shared filter is
                            // cleared even if the search box still shows text.
                            applySearch("");
                        }
                        else {
                            reload = intent.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_ADDED",false);
                            if (reload) {
                                // Falls back to 0 when the extra is missing, so the first row is
                                // the one refreshed.
                                int position = intent.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION",0);
                                onItemChanged(position);
                            } else {
                                handleActivityResult(requestCode, resultCode, intent);
                            }
                        }
                    } else {
                        handleActivityResult(requestCode, resultCode, intent);
                    }
                } else {
                    handleActivityResult(requestCode, resultCode, intent);
                }
            } else if (requestCode==517) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        boolean reload = intent.getBooleanExtra("com.zenvoNix.tasksBase.time.base.EXTRA_ACTIVITY_RELOAD_DATA",false);
                        if (reload) {
                            reloadData();
                        }
                        else {
                            handleActivityResult(requestCode, resultCode, intent);
                        }
                    } else {
                        handleActivityResult(requestCode, resultCode, intent);
                    }
                } else {
                    handleActivityResult(requestCode, resultCode, intent);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Builds the form fields for a saved case. Only a record of the cases kind with an add or edit
     * action gets fields; a null item or any other kind or action yields an empty map, never null.
     * Add sends ScreenUtils.pendingAction as "ref" and "none" as "item", while edit sends the
     * record's remote id. The date goes through formatDate, so "20-Dec-2026" is sent as
     * "2026-12-20".
     */
    private final HashMap<String, String> buildSubmissionParams(EventRecord item) {
        HashMap<String, String> args = new HashMap<>();
        if (item != null) {
            if (item.getKind() == RecordKind.cases.getCode()) {
                if (item.getAction() == ActionType.add.getCode()) {
                    args.put("ref", ScreenUtils.pendingAction);
                    args.put("item", "none");
                    args.put("name", item.getName());
                    args.put("description", item.getDescription());
                    String theDate = formatDate(item.getDate());
                    args.put("scheduled", theDate);
                    args.put("verify", item.getKey());

                } else if (item.getAction() == ActionType.edit.getCode()) {
                    args.put("ref", item.getRemoteId());
                    args.put("name", item.getName());
                    args.put("description", item.getDescription());
                    String theDate = formatDate(item.getDate());
                    args.put("scheduled", theDate);
                    args.put("verify", item.getKey());

                }
            }
        }
        return args;
    }
    /**
     * Gives a single "ref" entry holding the remote id for a cases-kind record; anything else
     * yields an empty map.
     */
    private final HashMap<String, String> buildRefMap(EventRecord item) {
        HashMap<String, String> args = new HashMap<>();
        if (item != null) {
            if (item.getKind() == RecordKind.cases.getCode()) {
                args.put("ref", item.getRemoteId());
            }
        }
        return args;
    }
    /**
     * Turns an action code into the text stored as the submission description; a code that is
     * neither add nor edit gives "".
     */
    private String actionName(int action) {
        String actName = "";
        try {
            if (action == ActionType.add.getCode()) {
                actName = "add";
            } else if (action == ActionType.edit.getCode()) {
                actName = "edit";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return actName;
    }
    @Override
    public void onItemSaved(String action, String name, EventRecord item) {
        try {
            if (queueClient != null) {
                Submission service = new Submission();
                service.setUrl("case");
                service.setSuccess(false);
                service.setSession("");
                service.setName(item.getRemoteId());
                service.setContentType(item.getKey());
                service.setResponse(name);
                service.setDescription(actionName(item.getAction()));
                service.setLabel("queue");
                service.setAttempts(0);
                HashMap<String,String> params = buildSubmissionParams(item);
                service.setParams(params);
                queueClient.enqueue(service);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Maps a user action to an operation name, for example "approve" to "approvecase", and queues
     * it with only the remote id as "ref" in the params. An unrecognised name leaves the operation
     * empty, so nothing is queued. A null name throws in the switch, and that exception is caught.
     */
    public void submitAction(String name, int position, EventRecord item) {
        try {
            String operation = "";
            switch (name) {
                case "delete":
                    operation = "deletecase";
                    break;
                case "approve":
                    operation = "approvecase";
                    break;
                case "draft":
                    operation = "draftcase";
                    break;
                case "complete":
                    operation = "completecase";
                    break;
                case "cancel":
                    operation = "cancelcase";
                    break;
            }
            if (queueClient != null && operation.length() > 0) {
                Submission service = new Submission();
                service.setUrl("case");
                service.setSuccess(false);
                service.setSession("");
                service.setName(item.getRemoteId());
                service.setContentType(item.getKey());
                service.setResponse(operation);
                service.setDescription(name);
                service.setLabel("queue");
                service.setAttempts(0);
                HashMap<String,String> params = buildRefMap(item);
                service.setParams(params);
                queueClient.enqueue(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A window feature request has to come before setContentView, or the window rejects
            // it.
            requestWindowFeature(1);
            setStatusBarColor(this);
            hideKeyboardFrom(this);
            setContentView(R.layout.cases_listing_layout);
            findViews();
            setupToolbar();
            setupLoadingDialog();
            setupSearch();
            // Must be set before readIntentExtras, since createCaseList hands this presenter to
            // the new CaseListView.
            presenter = CaseModule.getInstance().getPresenter();
            queueClient = presenter.getDataStore();
            readIntentExtras();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item only reveals the search bar; fetching starts once text is typed.
        if (id == R.id.action_search) {
            showSearchBar();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Works on this activity's own window; the activity parameter is used only to look up the
     * colour. Clearing translucent status and enabling system bar background drawing are both
     * needed for the status bar colour to show.
     */
    public void setStatusBarColor(Activity activity) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.homeScreen));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Hides the keyboard only when the input method is taking text and some view holds focus;
     * otherwise it does nothing.
     */
    public void hideKeyboardFrom(Activity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                View view = context.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Uses the given field's window token; a null field does nothing.
     */
    public void hideKeyboard(EditText edit) {
        if (edit != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Clearing the text fires searchWatcher, which calls applySearch with "", so closing the
     * search also re-fetches the unfiltered list.
     */
    public void closeSearch() {
        try {
            searchLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            searchInput.setText("");
            hideKeyboard(searchInput);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Only afterTextChanged acts, so every edit, including each keystroke and the clearing done by
     * closeSearch, starts a fetch.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trims and lowercases in the default locale, so "  Fire " is searched as "fire".
            applySearch(editable.toString().trim().toLowerCase());
        }
    };
    /**
     * Stores the keyword in the shared ScreenUtils.token before fetching, so the token changes
     * even when the presenter is null. The fetch also reuses the shared pendingAction and mode.
     */
    public void applySearch(String keyword) {
        try {
            ScreenUtils.token = keyword;
            if (presenter != null) {
                presenter.fetchCases(false,ScreenUtils.pendingAction,ScreenUtils.mode,keyword,false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Swaps which layout is visible; it does not focus the input or show the keyboard.
     */
    private void showSearchBar() {
        try {
            listLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Sets the toolbar as the action bar, colours the title and tints the back and overflow icons
     * with the home screen colour. Only a missing resource is caught here; any other exception
     * reaches onCreate's catch and skips the steps after this one.
     */
    private void setupToolbar(){
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                SpannableString s = new SpannableString(this.title == null ? "" : this.title);
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, this.title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back_arrow));
                Drawable act = toolbar.getNavigationIcon();
                act.setColorFilter(getResources().getColor(R.color.homeScreen), PorterDuff.Mode.SRC_ATOP);
                act = toolbar.getOverflowIcon();
                act.setColorFilter(getResources().getColor(R.color.homeScreen), PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }
    private void setupSearch(){
        try{
            searchCloseButton.setOnClickListener(closeSearchListener);
            searchInput.addTextChangedListener(searchWatcher);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The dialog has no title, cannot be cancelled by back or by an outside touch, and has a
     * transparent background without dimming. No content view is set here.
     */
    private void setupLoadingDialog(){
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Starts with the placeholder hidden and the content frame visible. The progress bar is made
     * indeterminate, tinted, and kept hidden until setLoading(true).
     */
    private void findViews(){
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
            placeholderText = (TextView) findViewById(R.id.placeholder);
            placeholderText.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.homeScreen), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
            listLayout = (RelativeLayout) findViewById(R.id.list_layout);
            searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
            searchInput = (EditText) findViewById(R.id.search_input);
            searchCloseButton = (ImageView) findViewById(R.id.close_search_button);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.default_menu, menu);
            menu.findItem(R.id.action_search);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * With reloadData set and a grid present, the existing list goes back to page 1 and refreshes,
     * returning early so views and scroll state stay. In every other case a new CaseListView is
     * built and its view replaces whatever the frame held.
     */
    private void reloadCaseList(Activity activity,FrameLayout rootLayout,boolean filter,boolean reloadData) {
        try {
            int page = 1;
            // a reload only restarts paging on the existing list
            if (reloadData) {
                if (casesController != null) {
                    if (casesController.caseGrid != null) {
                        casesController.caseGrid.setPage(page);
                        casesController.caseGrid.refreshItems();
                        return;
                    }
                }
            }
            if (casesController != null) {
                casesController = null;
            }
            casesController = new CaseListView(activity, this,presenter);
            casesController.setFabEnabled(addButtonAvailable);
            casesController.initViews();
            casesView = casesController.loadCases();
            // The frame is emptied before adding, so it holds exactly one list view. If loadCases
            // returns null, the old view stays in place.
            if (rootLayout != null) {
                if (casesView != null) {
                    rootLayout.removeAllViews();
                    rootLayout.setVisibility(View.VISIBLE);
                    rootLayout.addView(casesView);
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The add-button extra defaults to false. The list is built here only when the activity has an
     * intent.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                addButtonAvailable = intent.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ADD_BUTTON_AVAILABLE", false);
                createCaseList(this, contentFrame, addButtonAvailable);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Points the shared presenter's view at this activity; a null presenter does nothing.
     */
    public void attachPresenterView() {
        try {
            if (presenter != null) {
                presenter.setView(this);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reads a day, short month name and year, as the saved case holds it ("20-Dec-2026"), and
     * writes a four-digit year, month number and day; a time after it is ignored. Month names are
     * parsed in the device's default locale. A date that cannot be read is returned as given.
     */
    private String formatDate(String date) {
        // The year field parses longer numbers literally, so "20-Dec-2026" keeps 2026, while a
        // two-digit "20-Dec-26" is placed within 80 years before and 20 years after today. For
        // example, "20-Dec-2026" comes out as "2026-12-20".
        SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yy");
        Date time = null;
        try {
            time = date != null ? curFormater.parse(date) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Covers both a null input and a parse failure; either way the caller gets its input back,
        // null included.
        if (time == null) {
            return date;
        }
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
        String newDateStr = postFormater.format(time);
        return newDateStr;
    }
    /**
     * Refreshes the current grid without re-fetching or resetting the page; it does nothing before
     * the first list exists.
     */
    public void reloadData(){
        try{
            if (casesController!=null){
                casesController.caseGrid.refreshItems();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Attaches the presenter view first, so any callback the new list triggers targets this
     * activity. The new view then replaces whatever rootLayout held.
     */
    public void createCaseList(Activity activity,FrameLayout rootLayout,boolean addButtonAvailable){
        try{
            attachPresenterView();
            casesController = new CaseListView(activity, activity,presenter);
            casesController.setFabEnabled(addButtonAvailable);
            casesController.initViews();
            casesView = casesController.loadCases();
            if (rootLayout!=null) {
                if (casesView!=null) {
                    rootLayout.removeAllViews();
                    rootLayout.setVisibility(View.VISIBLE);
                    rootLayout.addView(casesView);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void showLoadingDialog() {
        try{
            if (loadingDialog!=null){
                loadingDialog.show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void dismissLoadingDialog(){
        try{
            if (loadingDialog!=null){
                loadingDialog.dismiss();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Drives both indicators together: the dialog blocks touches and the bar shows activity.
     * Hiding takes them down in the reverse order.
     */
    public void setLoading(boolean active) {
        try{
            if (active) {
                showLoadingDialog();
                showProgressBar();
            }
            else {
                hideProgressBar();
                dismissLoadingDialog();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void showProgress() {
        setLoading(true);
    }

    @Override
    public void hideProgress() {
        setLoading(false);

    }

    @Override
    public void showCases(ArrayList<EventRecord> data,boolean filterData,boolean reloadData) {
        try{
            reloadCaseList(this, contentFrame,filterData,reloadData);
        }
        catch (java.lang.NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
    private void showProgressBar() {
        try {
            if (progressBar!=null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }
    private void hideProgressBar() {
        try {
            if (progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void showContent() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showItemError(int i) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }
    @Override
    public void onItemRemoved(int position) {
        try{
            if (casesController!=null){
                casesController.caseGrid.removeItem(position);
            }

            updatePlaceholder();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemInserted(int targetId) {
        try{
            if (casesController!=null){
                casesController.caseGrid.addItem(targetId);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemChanged(int targetId) {
        try{
            if (casesController!=null){
                casesController.caseGrid.updateItem(targetId);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemUpdated(int targetId) {
        try{
            if (casesController!=null){
                casesController.caseGrid.updateItem(targetId);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemReplaced( int position, EventRecord item) {
        try {
            hideProgress();
            if (item!=null) {
                // either open the details screen or show the details inside the list
                if (openDetailsScreen) {
                    Intent detailsIntent = new Intent(this, ClsCasesDetailsBtmNavActivity.class);
                    detailsIntent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA",item);
                    detailsIntent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION",position);
                    startActivityForResult(detailsIntent, 25);
                }
                else {
                    if (casesController!=null) {
                        casesController.showCaseDetails(position,item);
                    }
                }
            }
            else {
                Toast.makeText(getApplicationContext(), "Processing Error!",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCaseResult(String action, int position, EventRecord item) {
        onBackPressed();
        submitAction(action,position,item);
    }
    /**
     * Handles only request 25. On RESULT_OK the flags are checked in order: deleted, archived,
     * approved, drafted, cancelled, and the first true one wins. For example, with deleted and
     * approved both set, only the removal happens. A null intent does nothing, and RESULT_CANCELED
     * refreshes the grid.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 25) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data==null) {
                        return;
                    }
                    int position = data.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION",0);
                    String caseId = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID");
                    boolean deleted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DELETED",false);
                    boolean archived = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ARCHIVED",false);
                    boolean approved = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_APPROVED",false);
                    boolean drafted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DRAFTED",false);
                    boolean cancelled = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_CANCELLED",false);
                    String item = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS");
                    if (deleted) {
                        onDeleteResult(position, caseId);
                        return;
                    }
                    if (archived) {
                       // The archived flag is handled as a completion, which removes the row.
                       onCompleteResult(position, caseId,item);
                        return;
                    }
                    if (approved) {
                        onApproveResult(position, caseId,item);
                        return;
                    }
                    if (drafted) {
                        onDraftResult(position, caseId,item);
                        return;
                    }
                    if (cancelled) {
                       onCancelResult(position, caseId,item);
                    }
                }
                else {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        reloadData();
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * An empty or null case id shows a toast and leaves the row as it is; otherwise whether the
     * row stays depends on the current mode.
     */
    private void onApproveResult(int position, String caseId,String status) {
        try{
            if (caseId != null && caseId.length() > 0) {
                updateActiveItem(position);
            } else {
                Toast.makeText(getApplicationContext(), "Case can't be approved",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requires a non-empty case id; the row is then removed whatever the mode.
     */
    private void onCompleteResult(int position, String caseId,String status) {
        try{
            if (caseId != null && caseId.length() > 0) {
                removeCase(position,caseId);
            } else {
                Toast.makeText(getApplicationContext(), "Case can't be completed",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same rule as a completion: a non-empty id removes the row, otherwise a toast is shown.
     */
    private void onCancelResult(int position, String caseId,String status) {
        try{
            if (caseId != null && caseId.length() > 0) {
                removeCase(position,caseId);
            } else {
                Toast.makeText(getApplicationContext(), "Case can't be cancelled",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A non-empty id removes the row; otherwise a toast is shown and the list is unchanged.
     */
    private void onDeleteResult(int position, String caseId){
        try{
            if (caseId != null && caseId.length() > 0) {
                removeCase(position,caseId);
            } else {
                Toast.makeText(getApplicationContext(), "Case can't be deleted",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * A non-empty id leads to refreshItemState, where the mode decides whether the row stays.
     */
    private void onDraftResult(int position, String caseId,String status) {
        try{
            if (caseId != null && caseId.length() > 0) {
                refreshItemState(position);
            } else {
                Toast.makeText(getApplicationContext(), "Case can't be drafted",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * In "live" or "draft" mode the row is refreshed in place; in any other mode, such as
     * "active", it is removed. A null ScreenUtils.mode throws, and that exception is caught.
     */
    public void refreshItemState(int viewPosition){
        try{
            if (casesController!=null) {
                if (casesController.caseGrid!=null) {
                    if (ScreenUtils.mode.contentEquals("live") ||
                            ScreenUtils.mode.contentEquals("draft")){
                        casesController.caseGrid.updateItem(viewPosition);
                    }
                    else {
                        casesController.caseGrid.removeItem(viewPosition);
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * In "live" or "active" mode the row is refreshed in place; in any other mode, such as
     * "draft", it is removed.
     */
    public void updateActiveItem(int viewPosition){
        try{
            if (casesController!=null) {
                if (casesController.caseGrid!=null) {
                    if (ScreenUtils.mode.contentEquals("live") ||
                            ScreenUtils.mode.contentEquals("active")){
                        casesController.caseGrid.updateItem(viewPosition);
                    }
                    else {
                        casesController.caseGrid.removeItem(viewPosition);
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Removes by view position only; callers have already checked the case id.
     */
    public void removeCase(int viewPosition,String caseId){
        try{
            if (casesController!=null){
                casesController.caseGrid.removeItem(viewPosition);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing until a list exists; the list view decides whether the placeholder shows.
     */
    public void updatePlaceholder() {
        if (casesController!=null) {
            casesController.showPlaceholder();
        }
    }
    @Override
    public void deleteItem(int viewPosition,String caseId,boolean newAction) {
        try {
            if (casesController!=null){
                casesController.caseGrid.removeItem(viewPosition);
            }
            updatePlaceholder();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelItem(int viewPosition, String caseId, boolean newAction, String viewMode) {
        if (casesController!=null) {
            if (casesController.caseGrid!=null) {
                casesController.caseGrid.removeItem(viewPosition);
            }
        }
        updatePlaceholder();
    }

    @Override
    public void draftItem(int viewPosition, String caseId, boolean newAction, String viewMode) {
        try {
            if (casesController!=null){
                if (casesController.caseGrid!=null) {
                    if (ScreenUtils.mode.contentEquals("live") ||
                            ScreenUtils.mode.contentEquals("draft")){
                        casesController.caseGrid.updateItem(viewPosition);
                    }
                    else {
                        casesController.caseGrid.removeItem(viewPosition);
                    }
                }
            }
            updatePlaceholder();


        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void completeItem(int viewPosition, String caseId, boolean newAction, String viewMode) {
        if (casesController!=null){
            if (casesController.caseGrid!=null) {
                casesController.caseGrid.removeItem(viewPosition);
            }
        }
        updatePlaceholder();
    }

    @Override
    public void approveItem(int id,String caseId, boolean itemRemoved, String status) {
        try {
            if (casesController!=null){
                if (casesController.caseGrid!=null) {
                    if (ScreenUtils.mode.contentEquals("live") ||
                            ScreenUtils.mode.contentEquals("active")){
                        casesController.caseGrid.updateItem(id);
                    }
                    else {
                        casesController.caseGrid.removeItem(id);
                    }
                }
            }
            updatePlaceholder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
