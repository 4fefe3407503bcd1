/*
 * Hosts an invitation list and an add-member screen in one container, switched by a bottom
 * navigation bar, for the community whose id arrives in the launching intent. onCreate binds
 * views, reads the community id and permission settings, gets an upload queue from ListenerHolder,
 * creates an InvitationLoader that requests the first page, and then shows the list tab. Results
 * from the loader, the queue and both fragments come back through the implemented callbacks and
 * are forwarded to the list fragment. The menu flags and selectedActions are shared state.
 * onCreateOptionsMenu reads them again on each invalidateOptionsMenu call, so every change to them
 * is followed by that call.
 */
package com.synetra.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synetra.R;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.events.ListenerHolder;
import com.synetra.community.invitations2.AddMemberFragment;
import com.synetra.community.invitations2.InvitationFragment;
import com.synetra.community.invitations2.InvitationItem;
import com.synetra.community.invitations2.InvitationLoader;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.file.UploadQueue;
import app.model3.Submission;
import app.pushnotification.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the fragment, loader and queue listener interfaces so that all of them report to this
 * activity, which passes communityId into each fragment and loader call.
 */
public class ClsMemberInvitationsActivity extends AppCompatActivity implements InvitationFragment.Listener,
        AddMemberFragment.MemberCallback,
        InvitationLoader.LoadListener,
        UploadQueue.QueueListener{
    private RelativeLayout searchBand;
    private ImageView searchBackButton;
    private ImageView searchIcon;
    private EditText searchEditText;
    /**
     * Records whether the search band was showing when selection mode hid it, so that leaving
     * selection mode can show it again.
     */
    private boolean searchBandWasVisible;
    /**
     * The three menu flags are true on the list tab and false on the invite tab, and
     * onCreateOptionsMenu uses them to show or hide the filter, search and view-format items.
     */
    private boolean filterEnabled;
    private boolean searchEnabled;
    private boolean viewFormatEnabled;
    /**
     * Null means no selection is active. Otherwise it holds a comma-terminated list of allowed
     * actions such as "edit,delete,", built in onPermissionsChanged and reset to null in
     * onRefresh.
     */
    private StringBuilder selectedActions ;
    private String title = "Invitations";
    /**
     * Stays "none" until readCommunityExtras replaces it with the intent extra, which is null if
     * the extra is absent. It is then passed to both fragments on attach and to every loader
     * request.
     */
    private String communityId = "none";
    /**
     * Passed to the list fragment together with every loaded batch of items.
     */
    private String defaultSelection = "delete";
    private String permissionSettings = "";
    private FrameLayout memberContainer;
    private BottomNavigationView bottomNavigation;
    private InvitationFragment invitationsFragment;
    private AddMemberFragment inviteFragment;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private InvitationLoader presenter;
    /**
     * Upload queue taken from ListenerHolder in initSession. It is handed to the loader when items
     * are deleted.
     */
    private UploadQueue session;
    /**
     * Must run after bindViews, because it needs bottomNavigation to show or hide the invite tab.
     * A missing permission extra gives null, which hides that tab.
     */
    private void readCommunityExtras(){
        try {
            Intent intent = getIntent();
            if(intent!=null) {
                communityId = intent.getStringExtra("com.synetra.community.memberinvitations.ClsMemberInvitationsActivity.EXTRA_COMMUNITY_ID");

                permissionSettings = intent.getStringExtra("com.synetra.community.memberinvitations.ClsMemberInvitationsActivity.EXTRA_COMMUNITY_PERMISSION_SETTINGS");
                // For example, "view,invite" shows the invite tab, while "view,edit" or an empty
                // string hides it.
                boolean inviteEnabled = isInviteSettingEnabled(permissionSettings);
                if(inviteEnabled){
                    if(bottomNavigation!=null) {
                        boolean v = true;
                        bottomNavigation.getMenu().findItem(R.id.navigation_invite).setVisible(v);
                    }
                }else{
                    if(bottomNavigation!=null) {
                        boolean v = false;
                        bottomNavigation.getMenu().findItem(R.id.navigation_invite).setVisible(v);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Creates the fragment lazily and returns the same instance afterwards, so tab switches reuse
     * it and this getter never returns null.
     */
    private InvitationFragment getInvitationsFragment(){
        if(invitationsFragment==null)
            invitationsFragment = new InvitationFragment();
        return invitationsFragment;
    }
    /**
     * Same lazy, reused pattern for the add-member fragment.
     */
    private AddMemberFragment getInviteFragment(){
        if(inviteFragment==null)
            inviteFragment = new AddMemberFragment();
        return inviteFragment;
    }
    /**
     * Runs each time a fragment attaches. It gives the fragment this activity as its listener and
     * the current communityId, so readCommunityExtras must have run before the first fragment
     * commit.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            if (fragment instanceof InvitationFragment) {
                InvitationFragment f = (InvitationFragment) fragment;
                f.setListener(this);
                f.setEventId(communityId);
            } else if (fragment instanceof AddMemberFragment) {
                AddMemberFragment f = (AddMemberFragment) fragment;
                f.setCallback(this);
                f.setChatId(communityId);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards configuration changes only while the list fragment is attached.
        if (invitationsFragment != null && invitationsFragment.isAdded()) {
            invitationsFragment.applyConfiguration(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Hands the chosen action to the list adapter so it can be applied to the selected rows. When
     * AppUtils.limit is 0, it shows the internet toast and does nothing else.
     */
    private void performListAction(String action) {
        try {
            if (com.synetra.community.util.AppUtils.limit==0){
                Toast.makeText(getApplicationContext(),"Need Internet Access",Toast.LENGTH_LONG).show();
            }else if (getInvitationsFragment() != null && getInvitationsFragment().isAdded()) {
                if (getInvitationsFragment().getAdapter() != null) {
                    getInvitationsFragment().getAdapter().dismissSelection(action);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Asks the attached list fragment to refresh its adapter. refresh() and the Back key in
     * selection mode both use it.
     */
    private void reloadList() {
        try {
            if (getInvitationsFragment() != null && getInvitationsFragment().isAdded()) {
                getInvitationsFragment().refreshAdapter();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * True enters selection mode: it hides the search band if showing and blanks the title. False
     * restores both. The guard keeps a second true call from overwriting the saved state. For
     * example, with the band visible, true saves true and hides it, a repeated true is skipped,
     * and false shows it and resets the flag.
     */
    private void setSearchMode(boolean tobeVisible) {
        try {
            if (tobeVisible) {
                if (!searchBandWasVisible) {
                    boolean v = searchBand.getVisibility() == View.VISIBLE;
                    searchBandWasVisible = v;
                    if (searchBandWasVisible)
                        searchBand.setVisibility(View.GONE);
                }
                setActionBarTitle(getSupportActionBar(), "");
            } else {
                if (searchBandWasVisible) {
                    searchBand.setVisibility(View.VISIBLE);
                    searchBandWasVisible = false;
                }
                setActionBarTitle(getSupportActionBar(), title);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Setting the text to "" also fires any watcher added in openSearch, so the list gets an empty
     * search and shows everything again.
     */
    private void clearSearch() {
        try {
            searchEditText.setText("");
            hideKeyboard(this);
            searchBand.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Only "delete" goes through a confirmation dialog. Any other action just reloads the list.
     * Both paths are blocked when AppUtils.limit is 0.
     */
    private void confirmDelete(String action){
        try {
            if (com.synetra.community.util.AppUtils.limit==0){
                Toast.makeText(getApplicationContext(),"Need Internet Access",Toast.LENGTH_LONG).show();
            }else {
                switch (action) {
                    case "delete":
                        String message = "Confirm Delete?";
                        showDeleteConfirm(action,message);
                        break;
                    default:
                        refresh();
                        break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Opens the fragment's filter sheet. The chosen values return through onFilterApplied.
     */
    private void openFilter() {
        try {
            if (invitationsFragment != null && invitationsFragment.isAdded()) {
                invitationsFragment.showFilterSheet(this);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Shows the search band and wires it up. The back arrow clears and hides the band, and each
     * text change is trimmed and applied at once to the list fragment.
     */
    private void openSearch() {
        try {
            if (searchBand != null) {
                searchBand.setVisibility(View.VISIBLE);
                searchBand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swallows taps on the search band itself.
                    }
                });
                if (searchBackButton != null) {
                    searchBackButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.app_color)));
                }
                searchBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            clearSearch();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, int start, int before, int count) {
                        if (invitationsFragment != null && invitationsFragment.isAdded()) {
                            invitationsFragment.applySearch(s.toString().trim());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        catch(Exception ex){
        ex.printStackTrace();
        }
    }
    /**
     * Translucent status must be cleared and system bar backgrounds enabled for setStatusBarColor
     * to take effect. The window is this activity's own; the parameter is used only to resolve the
     * colour.
     */
    public void setStatusBarColor(Activity activity){
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity,R.color.app_color));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Switches the adapter's layout based on its current span count: 0 leads to showList, and
     * anything else leads to showGrid. The menu item is then given the icon and title of the other
     * layout.
     */
    private void toggleViewFormat(MenuItem action) {
        if (getInvitationsFragment() != null && getInvitationsFragment().isAdded()) {
            if (getInvitationsFragment().getAdapter() != null) {
                if (getInvitationsFragment().getAdapter().getSpanCount() == 0) {
                    if (action != null) {
                        action.setIcon(R.drawable.menu_gridview);
                        action.setTitle(R.string.gridview);
                    }
                    getInvitationsFragment().getAdapter().showList();
                } else {
                    if (action != null) {
                        action.setIcon(R.drawable.menu_listview);
                        action.setTitle(R.string.listview);
                    }
                    getInvitationsFragment().getAdapter().showGrid();
                }
            }
        }
    }
    private void hideProgress(){
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }catch(Resources.NotFoundException ex){
            ex.printStackTrace();
        }
    }
    /**
     * Creates the loader, subscribes to it and requests the first page with an empty sort order,
     * the "Live" filter and desc false. It must follow readCommunityExtras so the request carries
     * the community id.
     */
    private void initPresenter(){
        try {
            presenter = new InvitationLoader();
            presenter.setListener(this);
            presenter.fetchInvitations("","Live",false,communityId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Asks the ListenerHolder singleton to dispatch this activity, then reads its listener field
     * as the upload queue. On any exception, session stays null.
     */
    private void initSession(){
        try {
            ListenerHolder listener = ListenerHolder.getInstance();
            listener.dispatch(this);
            session = listener.listener;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private boolean isInviteSettingEnabled(String permission){
        return permission != null && permission.length() > 0 && permission.contains("invite");
    }
    /**
     * Replaces whatever fills the container (looked up by its view id) with the fragment and
     * records the change on the back stack. commit is asynchronous, so the fragment attaches
     * later.
     */
    private void showFragment(View root,Fragment f){
        try {
            FragmentManager ft = getSupportFragmentManager();
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.replace(root.getId(), f);
            transaction.addToBackStack(null);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Looks up all views and starts the progress bar and search band hidden. The progress spinner
     * is tinted with the app colour. Every other setup step depends on these fields.
     */
    private void bindViews(){
        try {
            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            memberContainer = (FrameLayout) findViewById(R.id.member_invitations_container);

            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.app_color),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);

            searchBand = (RelativeLayout) findViewById(R.id.search_topband);
            searchBand.setVisibility(View.GONE);

            searchBackButton = (ImageView) findViewById(R.id.search_backBtn);
            searchIcon = (ImageView) findViewById(R.id.searchband_icon);
            searchEditText = (EditText) findViewById(R.id.searchband_editext);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Installs the toolbar as the action bar with the black title and an up arrow. The navigation
     * and overflow icons are tinted with the app colour.
     */
    private void setupToolbar(){
       try {
           Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
           setSupportActionBar(toolbar);
           ActionBar actionBar = getSupportActionBar();
           setActionBarTitle(actionBar, title);
           if (actionBar != null) {
               actionBar.setDisplayHomeAsUpEnabled(true);
               Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.community_activity_actionbar);
               actionBar.setBackgroundDrawable(d);
               toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
               toolbar.getOverflowIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
           }
       }catch (Resources.NotFoundException e){
           e.printStackTrace();
       }
    }

    /**
     * Selects the list tab, shows the list fragment and turns on search, filter and view format.
     * It then rebuilds the menu and hides the keyboard. onCreate, onBackPressed and onInvite call
     * it.
     */
    private void showInvitationsTab(){
        try {
            bottomNavigation.getMenu().findItem(R.id.navigation_invitations).setChecked(true);
            showFragment(memberContainer, getInvitationsFragment());
            searchEnabled = true;
            filterEnabled = true;
            viewFormatEnabled = true;
            invalidateOptionsMenu();
            hideKeyboard(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The list tab turns the three menu flags on, and the invite tab reloads the list and then
     * turns them off, which also clears search when the menu is rebuilt. Returning true lets the
     * bar mark the tapped item as selected.
     */
    private void setupNavigation(){
        try {
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.navigation_invitations:
                            if (memberContainer != null) {
                                boolean v = true;
                                showFragment(memberContainer, getInvitationsFragment());
                                filterEnabled = v;
                                searchEnabled = v;
                                viewFormatEnabled = v;
                                invalidateOptionsMenu();
                            }
                            return true;
                        case R.id.navigation_invite:
                            if (memberContainer != null) {
                                boolean v = false;
                                refresh();
                                showFragment(memberContainer, getInviteFragment());
                                filterEnabled = v;
                                searchEnabled = v;
                                viewFormatEnabled = v;
                                invalidateOptionsMenu();
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Colours the whole title black with a span from 0 to its length.
     */
    private void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            try {
                SpannableString s = new SpannableString(title != null ? title : "");
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Builds a dialog with no title that Back or an outside tap cannot close, on a transparent,
     * undimmed window. onQueueChanged shows and dismisses it.
     */
    private void createProgressDialog(){
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must choose. "Yes" applies the action and then
     * reloads the list, and "No" only reloads it.
     */
    private void showDeleteConfirm(String action,String message){
        try {
            AlertDialog.Builder db = new AlertDialog.Builder(this);
            db.setMessage(message).setCancelable(false).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                            performListAction(action);
                            refresh();
                        }
                    }).setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                            refresh();
                        }
                    });
            AlertDialog alertDialog = db.create();
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void showProgress(){
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }catch(Resources.NotFoundException ex){
            ex.printStackTrace();
        }
    }
    public InvitationLoader getPresenter() {
        return presenter;
    }
    /**
     * Parses the response JSON. The submission's URL is the item type, and its name is the item
     * id. Status 1 sends "memberinvitation" results to handleActionResult. Any other status,
     * including a missing one (optInt gives 0), reports a failure for that id. Other types are
     * ignored.
     */
    @Override
    public void onItemResult(String command, Submission action, boolean success) {
        try {
           Log.v("MultiAction", command);
           Log.v("MultiAction", "Verify Id " + action.getContentType());
           String type = action.getUrl();
           String id = action.getName();
           String description = action.getDescription();
           JSONObject result = new JSONObject(command);
           // For example, {"status":1} takes the success path and {"status":2} the failure path.
           int status = result.optInt("status");
           switch (status) {
               case 1:
                   switch (type) {
                       case "memberinvitation":
                           handleActionResult(action, command, success);
                           break;
                   }
                   break;
               case 0:
               default:
                   switch (type) {
                       case "memberinvitation":
                           if (getInvitationsFragment() != null) {
                               getInvitationsFragment().handleActionFailure(id);
                           }
                           break;
                   }
                   break;
           }
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }
    /**
     * Chooses the fragment update by the submission's description. delete, draft, approve and
     * complete pass the response's "list" and "datastatus" to handleActionSuccess. add passes the
     * new "id" with the add code, and edit passes an empty id with the edit code. Missing keys
     * read as "", and other descriptions do nothing.
     */
    public synchronized void handleActionResult(Submission action, String response, boolean success) {
        try {
           String description = action.getDescription();
           JSONObject result = new JSONObject(response);
           if (description.contentEquals("delete")) {
               String list = result.optString("list");
               String dataStatus = result.optString("datastatus");
               if (getInvitationsFragment() == null) return;
               getInvitationsFragment().handleActionSuccess(description, action.getName(), list,dataStatus, success);
           } else if (description.contentEquals("draft")) {
               String list = result.optString("list");
               String dataStatus = result.optString("datastatus");
               if (getInvitationsFragment() == null) return;
               getInvitationsFragment().handleActionSuccess(description, action.getName(), list,dataStatus, success);
           } else if (description.contentEquals("approve")) {
               String list = result.optString("list");
               String dataStatus = result.optString("datastatus");
               if (getInvitationsFragment() == null) return;
               getInvitationsFragment().handleActionSuccess(description, action.getName(), list, dataStatus,success);
           } else if (description.contentEquals("complete")) {
               String list = result.optString("list");
               String dataStatus = result.optString("datastatus");
               if (getInvitationsFragment() == null) return;
               getInvitationsFragment().handleActionSuccess(description, action.getName(), list,dataStatus, success);
           } else if (description.contentEquals("add")) {
               String id2 = result.optString("id");
               String dataStatus = result.optString("datastatus");
               int code = ItemAction.add.getCode();
               if (getInvitationsFragment() == null) return;
               getInvitationsFragment().handleItemChange(code, action.getName(),id2,dataStatus,success);
           } else if (description.contentEquals("edit")) {
               String dataStatus = result.optString("datastatus");
               int code = ItemAction.edit.getCode();
               if (getInvitationsFragment() == null) return;
               getInvitationsFragment().handleItemChange(code, action.getName(),"",dataStatus, success);
           }
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }
    /**
     * Hides the soft keyboard only when the input method is accepting text and some view has
     * focus, since the focused view's window token is needed.
     */
    public void hideKeyboard(Activity activity){
       try {
           InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
           if (inputManager.isAcceptingText()) {
               View view = activity.getCurrentFocus();
               if (view != null) {
                   inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
               }
           }
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }
    public void hideProgressDialog(){
       try {
           if (progressDialog != null) {
               progressDialog.dismiss();
           }
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }
    /**
     * Passes the fragment's changed items and action name to the loader's delete request, together
     * with the upload queue and community id. Nothing happens without a loader.
     */
    @Override
    public void onItemsChanged(String action, ArrayList<InvitationItem> items) {
        if(getPresenter()!=null)
        getPresenter().deleteInvitations(session,action,items,communityId);
    }

    /**
     * While the queue is active, both the inline progress bar and the dialog are shown. Both are
     * hidden when it goes idle.
     */
    @Override
    public void onQueueChanged(boolean active) {
        try {
            if (active) {
                showProgressDialog();
                showProgress();
            } else {
                hideProgress();
                hideProgressDialog();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The order matters. The title feature must be requested before setContentView, views must be
     * bound before the extras are read and navigation is set up, and the loader is created after
     * the community id is known. Any exception is only logged and skips the steps after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarColor(this);
            hideKeyboard(this);
            setContentView(R.layout.member_invitations_activity);

            bindViews();
            readCommunityExtras();
            setupNavigation();
            setupToolbar();

            createProgressDialog();
            initSession();
            initPresenter();

            showInvitationsTab();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Handles Back in priority order: in selection mode it reloads the list, otherwise it closes
     * an open search band, then finishes if the list fragment is attached, and otherwise returns
     * to the list tab. super is never called, so back-stack entries are not popped here.
     */
    @Override
    public void onBackPressed() {
        if (selectedActions != null) {
            reloadList();
        } else if (searchBand != null && searchBand.getVisibility() == View.VISIBLE) {
            clearSearch();
        } else if (getInvitationsFragment() != null && getInvitationsFragment().isAdded()) {
            finish();
        } else {
            showInvitationsTab();
        }
    }
    /**
     * Rebuilt on every invalidateOptionsMenu call. In selection mode, only delete can show, and
     * only when it was granted. Otherwise delete is hidden and the other three items follow the
     * tab flags.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
           MenuInflater inflater = getMenuInflater();
           inflater.inflate(R.menu.member_invitations_actionbar_menu, menu);
           MenuItem actionSearch = menu.findItem(R.id.search);
           MenuItem actionFilter = menu.findItem(R.id.filter);
           MenuItem actionViewFormat = menu.findItem(R.id.viewformat);
           MenuItem actionDelete = menu.findItem(R.id.delete);
           if (selectedActions != null) {
               boolean v = false;
               actionFilter.setVisible(v);
               actionSearch.setVisible(v);
               actionViewFormat.setVisible(v);
               // For example, "edit,delete," shows delete, while "view,edit," leaves every item
               // hidden.
               if(selectedActions.toString().contains("delete")) {
                   v = true;
                   actionDelete.setVisible(v);
               }else{
                   actionDelete.setVisible(false);
               }
           } else {
               actionDelete.setVisible(false);
               if (filterEnabled) {
                   actionFilter.setVisible(true);
               } else {
                   actionFilter.setVisible(false);
               }
               if (searchEnabled) {
                   actionSearch.setVisible(true);
               } else {
                   actionSearch.setVisible(false);
                   // Disabling search also empties and hides the search band, so a filter typed on
                   // the list tab does not stay applied.
                   clearSearch();
               }
               if (viewFormatEnabled) {
                   actionViewFormat.setVisible(true);
               } else {
                   actionViewFormat.setVisible(false);
               }
           }
       }catch(Exception ex){
           ex.printStackTrace();
       }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            openSearch();
            return true;
        }
        if (id == R.id.filter) {
            openFilter();
            return true;
        } else if (id == R.id.viewformat) {
            toggleViewFormat(item);
            return true;
        } else if (id == R.id.delete) {
            confirmDelete("delete");
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void refresh() {
       reloadList();
    }

    /**
     * Leaves selection mode: it clears the allowed actions, rebuilds the menu and restores the
     * title and search band.
     */
    @Override
    public void onRefresh() {
       selectedActions = null;
       invalidateOptionsMenu();
       setSearchMode(false);
    }

    @Override
    public void onItemClick(InvitationItem item, int position) {

    }

    /**
     * Enters selection mode and records the granted actions as a comma-terminated list. For
     * example, edit and delete give "edit,delete,". All false gives "", which is still non-null,
     * so selection mode stays on with every item hidden.
     */
    @Override
    public void onPermissionsChanged(boolean view, boolean edit, boolean draft, boolean approve, boolean complete, boolean delete) {
       try {
           setSearchMode(true);
           selectedActions = new StringBuilder();
           if(view)
               selectedActions.append("view,");
           if(edit)
               selectedActions.append("edit,");
           if(draft)
            selectedActions.append("draft,");
           if(approve)
            selectedActions.append("approve,");
           if(complete)
            selectedActions.append("complete,");
           if(delete)
            selectedActions.append("delete,");
           invalidateOptionsMenu();
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }

    @Override
    public void onEmptyChanged(boolean empty) {

    }

    /**
     * Passes the append flag through unchanged with defaultSelection, so the fragment decides
     * whether the batch adds to or replaces its items.
     */
    @Override
    public void onInvitationsLoaded(ArrayList<InvitationItem> items, boolean append) {
        try {
            if (getInvitationsFragment() != null)
                getInvitationsFragment().setItems(items, append, defaultSelection);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Refetches with the user's chosen sort, filter and direction for this community.
     */
    @Override
    public void onFilterApplied(String sortOrder, String filter, boolean desc) {
        if(getPresenter()!=null)
            getPresenter().fetchInvitations(sortOrder, filter, desc,communityId);
    }
    @Override
    public void onFailure() {
       Toast.makeText(getApplicationContext(),"Need Internet connection",Toast.LENGTH_SHORT).show();
    }
    /**
     * After invites are sent, it returns to the list tab and reloads it. If the list fragment
     * already has a root view, its current filter is reused with desc true. Otherwise the initial
     * "Live", desc false request is repeated. Without a loader, neither request is made.
     */
    @Override
    public void onInvite(List<String> invitations, String message, String roleName, long emailSendCount, String filter, String sortBy, String invitationId, int invitationCount) {
       showInvitationsTab();
       if(getPresenter()!=null)
        if(getInvitationsFragment()!=null && getInvitationsFragment().getRootView()!=null){
            getPresenter().fetchInvitations("",getInvitationsFragment().getFilter(),true,communityId);
        }else {
            getPresenter().fetchInvitations("","Live",false,communityId);
        }
    }
    @Override
    public void onItemsFetched(String action, ArrayList<InvitationItem> items) {
        if(getInvitationsFragment()!=null){
            getInvitationsFragment().onItemsUpdated(action,items);
        }
    }
    /**
     * Forwards the member details unchanged to PushManager, adding the session token held in
     * LibraryConfig.
     */
    @Override
    public void onMemberEvent(String key, String botId, String botName, String name, String email, String role) {
        PushManager.getInstance().sendPush(key,botId,botName,name,email,role,com.quaravel.roseslibrary.library.LibraryConfig.sessionToken);
    }
    public void showProgressDialog(){
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
