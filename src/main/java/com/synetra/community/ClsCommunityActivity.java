/*
 * Hosts the communities screen. A bottom navigation swaps four lazily created fragments (community
 * list, add form, join, invitations) in one container, and the toolbar menu changes with the shown
 * section and with a selection mode held in selectedActions. Requests go out through
 * CommunityService, which fetches profiles and categories and queues adds, edits and bulk actions.
 * Results come back through service, upload-queue and fragment callbacks, which the activity
 * routes to whichever fragment is attached, and server replies for queued actions end in
 * processResponse. onCreate must find views before the toolbar, controller and first tab are set
 * up, and onResume re-registers this activity with DialogManager and SessionManager.
 */
package com.synetra.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import androidx.fragment.app.FragmentTransaction;

import com.synetra.R;
import com.synetra.community.communities.ClsAddEditCommunityActivity;
import com.synetra.community.communities.CommunityFormFragment;
import com.synetra.community.communities.CommunityItem;
import com.synetra.community.communities.CommunityListFragment;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.JoinCommunityFragment;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.events.ListenerHolder;
import com.synetra.community.invitations.InvitationsFragment;
import com.synetra.community.service.CommunityService;
import com.synetra.community.service.ServiceHolder;
import com.synetra.community.util.AppUtils;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.roseslibrary.library.LibraryConfig;
import app.pushnotification.PushManager;
import app.session.SessionManager;
import app.chat.feed.ActionListener;
import app.chat.feed.DialogManager;
import app.file.UploadQueue;
import app.model3.Submission;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClsCommunityActivity
        extends AppCompatActivity
        implements CommunityListFragment.CommunityListener,
        JoinCommunityFragment.JoinCommunityListener,
        CommunityFormFragment.CommunityFormListener,
        InvitationsFragment.InvitationsFragmentListener,
        CommunityService.ServiceCallback,
        UploadQueue.QueueListener,
        ActionListener {
  /**
   * Minimum gap in milliseconds between two accepted menu actions, compared by isActionAllowed
   * against lastActionTime.
   */
  private final long actionDebounceMillis = 1000L;
  private BottomNavigationView bottomNavigation;
  private Toolbar communityToolbar;
  private FrameLayout communityContainer;
  private CommunityListFragment communitiesFragment;
  private CommunityFormFragment addCommunityFragment;
  private JoinCommunityFragment joinCommunityFragment;
  private InvitationsFragment invitationsFragment;
  /**
   * With filterVisible and searchVisible, set by showSection and showCommunitiesTab and read by
   * onCreateOptionsMenu outside selection mode; all three are true only while the list section is
   * shown.
   */
  private boolean viewFormatVisible;
  private ProgressBar progressBar;
  private final String title = "Communities";
  private boolean filterVisible;
  private boolean searchVisible;
  private RelativeLayout searchTopBand;
  private ImageView searchBackButton;
  private ImageView searchIcon;
  private EditText searchEditText;
  /**
   * True only when setSearchMode itself hid a search band that was visible, so leaving selection
   * mode reopens the band only if it had been open.
   */
  private boolean searchBandHidden;
  /**
   * Comma-separated action names handed to the list fragment with every loaded list in
   * onProfilesLoaded.
   */
  private String availableActions = "view,edit,draft,approve,complete,delete";
  /**
   * Non-null marks selection mode: onFiltersChanged fills it with comma-terminated action names,
   * onCreateOptionsMenu shows an item for each name it contains, onBackPressed checks it first,
   * and onRefresh sets it back to null.
   */
  private StringBuilder selectedActions;
  private Dialog loadingDialog;
  private CommunityService communityController;
  /**
   * Upload queue client taken from SessionManager in initUserSession on every resume; passed to
   * the service with profile and bulk actions.
   */
  private UploadQueue userData;
  /**
   * Overwritten from the launching intent's "UserName" extra; getStringExtra returns null when
   * that extra is absent, so the empty default survives only when there is no intent.
   */
  private String userName = "";
  /**
   * Starts at construction time, so a debounced menu action within the first second after the
   * activity object is created is ignored.
   */
  private long lastActionTime = System.currentTimeMillis();
  /**
   * Routes bottom navigation taps to showSection by item id; a true result lets the tapped item
   * show as selected.
   */
  NavigationBarView.OnItemSelectedListener navigationListener =
    item -> onNavItemSelected(item);

  /**
   * Reads the user name, hands the SessionManager client to ListenerHolder and copies device, URL,
   * session, directory and request settings from LibraryConfig and FileUtil into AppUtils. A
   * failure is only printed, and onCreate goes on with whatever was set.
   */
  private void initSession() {
    try {
      Intent intent = getIntent();
      if (intent != null) {
        userName = intent.getStringExtra("UserName");
      }

      ListenerHolder.getInstance()
        .setListener(SessionManager.getInstance().client);
      AppUtils.setConfig(
        LibraryConfig.deviceToken,
        LibraryConfig.baseUrl,
        LibraryConfig.sessionToken,
        LibraryConfig.userDirPath,
        FileUtil.timeoutMs,
        FileUtil.requestCount);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Uses DialogManager's state as a notification count; onCreate applies the invitations badge
   * styling when it is above zero.
   */
  private int getNotificationCount() {
    return DialogManager.getInstance().getState();
  }

  /**
   * Each fragment getter creates its fragment on first request and then reuses it, so every
   * section keeps one instance across tab switches; listeners are attached later in
   * onAttachFragment.
   */
  private InvitationsFragment getInvitationsFragment() {
    if (invitationsFragment == null) {
      invitationsFragment = new InvitationsFragment();
    }
    return invitationsFragment;
  }

  private JoinCommunityFragment getJoinCommunityFragment() {
    if (joinCommunityFragment == null) {
      joinCommunityFragment = new JoinCommunityFragment();
    }
    return joinCommunityFragment;
  }

  /**
   * Leaving action mode only refreshes the list adapter; selectedActions stays set until onRefresh
   * clears it.
   */
  public void endActionMode() {
    clearActionSelection();
  }

  /**
   * Runs a confirmed bulk action by passing its name to the list adapter. A FileUtil.requestCount
   * of zero is treated as offline and shows a toast instead; the adapter call is skipped when the
   * list fragment is not added or has no adapter.
   */
  private void performAction(String action) {
    try {
      boolean connected = FileUtil.requestCount != 0;
      if (connected) {
        if ((getCommunitiesFragment() != null)
          && getCommunitiesFragment().isAdded()
          && (getCommunitiesFragment().getAdapter() != null)) {
          getCommunitiesFragment().getAdapter().removeSelectedItems(action);
        }
      } else {
        Toast.makeText(getApplicationContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void clearActionSelection() {
    try {
      if ((getCommunitiesFragment() != null) && getCommunitiesFragment().isAdded()) {
        getCommunitiesFragment().refreshAdapter();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Colours the title with one ForegroundColorSpan running from 0 to the text length and sets it
   * on the action bar. Exceptions are printed and leave the previous title in place.
   */
  private void setActionBarTitle(ActionBar actionBar, String text) {
    if (actionBar != null) {
      try {
        String safeText = text != null ? text : "";
        SpannableString styledTitle = new SpannableString(safeText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(-16777216);
        styledTitle.setSpan(colorSpan, 0, text.length(), 18);
        actionBar.setTitle(styledTitle);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Swaps the container to the section's fragment and sets the three menu flags: true for the
   * list, false for the other three, which also leave action mode first. invalidateOptionsMenu
   * makes onCreateOptionsMenu read the flags again. Known ids return true even when the container
   * is missing; an unknown id or an exception returns false, so the navigation item is not
   * selected.
   */
  private boolean showSection(int sectionId) {
    try {
      if (sectionId == R.id.navigation_communities) {
        if (communityContainer != null) {
          showFragment(communityContainer, getCommunitiesFragment());
          filterVisible = true;
          searchVisible = true;
          viewFormatVisible = true;
          invalidateOptionsMenu();
        }
        return true;
      } else if (sectionId == R.id.navigation_add_community) {
        if (communityContainer != null) {
          endActionMode();
          showFragment(communityContainer, getAddCommunityFragment());
          filterVisible = false;
          searchVisible = false;
          viewFormatVisible = false;
          invalidateOptionsMenu();
        }
        return true;
      } else if (sectionId == R.id.navigation_join_community) {
        if (communityContainer != null) {
          endActionMode();
          showFragment(communityContainer, getJoinCommunityFragment());
          filterVisible = false;
          searchVisible = false;
          viewFormatVisible = false;
          invalidateOptionsMenu();
        }
        return true;
      } else if (sectionId == R.id.navigation_invitations) {
        if (communityContainer != null) {
          endActionMode();
          showFragment(communityContainer, getInvitationsFragment());
          filterVisible = false;
          searchVisible = false;
          viewFormatVisible = false;
          invalidateOptionsMenu();
        }
        return true;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * true enters selection mode by hiding a visible search band and blanking the title; false
   * reopens the band only if this method hid it, then restores the title. Example: band visible,
   * setSearchMode(true) hides it and sets searchBandHidden, setSearchMode(false) shows it and
   * resets the flag; with the band already gone, both calls leave it gone.
   */
  private void setSearchMode(boolean hideForSearch) {
    try {
      if (hideForSearch) {
        if (!searchBandHidden) {
          searchBandHidden = searchTopBand.getVisibility() == View.VISIBLE;
          if (searchBandHidden) {
            searchTopBand.setVisibility(View.GONE);
          }
        }
        setActionBarTitle(getSupportActionBar(), "");
        return;
      }

      if (searchBandHidden) {
        searchTopBand.setVisibility(View.VISIBLE);
        searchBandHidden = false;
      }
      setActionBarTitle(getSupportActionBar(), title);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Clearing the text first fires any TextWatcher added in openSearch, so the list filter is reset
   * to an empty query before the band is hidden.
   */
  private void closeSearch() {
    try {
      searchEditText.setText("");
      hideKeyboard(this);
      searchTopBand.setVisibility(View.GONE);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Maps the action name to an index and the index to a prompt, then asks for confirmation. Only
   * draft, approve, complete and delete get a dialog; any other name, "view" for example, maps to
   * -1 and just ends action mode. When requestCount is zero only a toast is shown.
   */
  private void confirmAction(String action) {
    try {
      boolean connected = FileUtil.requestCount != 0;
      if (connected) {
        int actionType = -1;
        switch (action) {
          case "draft":
            actionType = 0;
            break;
          case "approve":
            actionType = 1;
            break;
          case "complete":
            actionType = 2;
            break;
          case "delete":
            actionType = 3;
            break;
          default:
            break;
        }

        String message;
        switch (actionType) {
          case 0:
            message = "Confirm Draft?";
            break;
          case 1:
            message = "Confirm Approve?";
            break;
          case 2:
            message = "Confirm Complete?";
            break;
          case 3:
            message = "Confirm Delete?";
            break;
          default:
            endActionMode();
            return;
        }

        showConfirmDialog(action, message);
      } else {
        Toast.makeText(getApplicationContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Opens the single selected item through the adapter, only when the list fragment is added and
   * has an adapter.
   */
  private void viewSelectedItems() {
    try {
      if ((getCommunitiesFragment() != null)
        && getCommunitiesFragment().isAdded()
        && (getCommunitiesFragment().getAdapter() != null)) {
        getCommunitiesFragment().getAdapter().viewSingleItem();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void editSelectedItems() {
    try {
      if ((getCommunitiesFragment() != null)
        && getCommunitiesFragment().isAdded()
        && (getCommunitiesFragment().getAdapter() != null)) {
        getCommunitiesFragment().getAdapter().editSingleItem();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads the field directly instead of the lazy getter, so nothing happens before the list
   * fragment exists and is added.
   */
  private void showFilterDialog() {
    try {
      if ((communitiesFragment != null) && communitiesFragment.isAdded()) {
        communitiesFragment.showFilterSheet(this);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows the search band and wires its controls. The empty click listener makes the band
   * clickable, so taps on it stop there instead of reaching the views beneath. Each text change is
   * trimmed and passed to the list fragment's applyFilter while that fragment is added.
   */
  private void openSearch() {
    try {
      if (searchTopBand != null) {
        searchTopBand.setVisibility(View.VISIBLE);
        searchTopBand.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          }
        });
        if (searchBackButton != null) {
          searchBackButton.setImageTintList(
            ColorStateList.valueOf(ContextCompat.getColor(
              this,
              R.color.app_color)));
        }
        searchBackButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            try {
              closeSearch();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          public void afterTextChanged(Editable editable) {
            if ((communitiesFragment != null) && communitiesFragment.isAdded()) {
              communitiesFragment.applyFilter(editable.toString().trim());
            }
          }
        });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A view mode of 0 (grid) switches the adapter to list and sets the grid icon and title. Any other
   * mode switches to grid.
   */
  private void toggleViewFormat(MenuItem menuItem) {
    if ((getCommunitiesFragment() != null)
      && getCommunitiesFragment().isAdded()
      && (getCommunitiesFragment().getAdapter() != null)) {
      if (getCommunitiesFragment().getAdapter().getViewMode() == 0) {
        // The menu item names the format to switch to next, so after switching to list it offers
        // grid, and the reverse.
        if (menuItem != null) {
          menuItem.setIcon(R.drawable.menu_gridview);
          menuItem.setTitle(R.string.gridview);
        }
        getCommunitiesFragment().getAdapter().showListView();
      } else {
        if (menuItem != null) {
          menuItem.setIcon(R.drawable.menu_listview);
          menuItem.setTitle(R.string.listview);
        }
        getCommunitiesFragment().getAdapter().showGridView();
      }
    }
  }

  private void hideProgress() {
    try {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
    } catch (Resources.NotFoundException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Initialises the shared ServiceHolder and registers this activity before any request, so the
   * first results reach onProfilesLoaded. The first fetch asks for queue "Live" with an empty
   * name, filter "none", field "Name", no reload and progress shown, in the argument order
   * onSearchRequested also uses; categories follow for the option sheets.
   */
  private void initCommunityController() {
    try {
      ServiceHolder serviceHolder = ServiceHolder.getInstance();
      serviceHolder.init();
      communityController = serviceHolder.service;
      communityController.setListener(this);
      communityController.fetchProfiles(
        "",
        "Live",
        "none",
        "Name",
        false,
        true);
      communityController.fetchCategories();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Runs on every resume so this activity is again SessionManager's listener and userData points
   * at the current client.
   */
  private void initUserSession() {
    try {
      SessionManager instance = SessionManager.getInstance();
      instance.setListener(this);
      userData = instance.client;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Ignores repeated menu actions fired within the debounce interval.
  private boolean isActionAllowed() {
    // Example: with lastActionTime 5000, a tap at 5600 gives 600 < 1000 and is dropped without
    // moving lastActionTime; a tap at 6100 passes and becomes the new reference.
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastActionTime < actionDebounceMillis) {
      return false;
    }
    lastActionTime = currentTime;
    return true;
  }

  private boolean onNavItemSelected(MenuItem menuItem) {
    return showSection(menuItem.getItemId());
  }

  /**
   * Replaces whatever the container holds and records a back stack entry. onBackPressed in this
   * class does not call super, so the back key here does not pop these entries.
   */
  private void showFragment(View container, Fragment fragment) {
    try {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(container.getId(), fragment);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Must run before anything that touches views: showCommunitiesTab, setSearchMode and the badge
   * methods use these fields. The progress bar is tinted with BlendModeColorFilter on API 29 and
   * later and with the PorterDuff overload below that, then hidden; the search band also starts
   * hidden.
   */
  private void findViews() {
    try {
      bottomNavigation =
        (BottomNavigationView) findViewById(R.id.bottom_navigation);
      communityToolbar =
        (Toolbar) findViewById(R.id.community_toolbar);
      communityContainer =
        (FrameLayout) findViewById(R.id.community_container);
      progressBar = (ProgressBar) findViewById(R.id.progressbar);
      progressBar.setIndeterminate(true);

      if (Build.VERSION.SDK_INT >= 29) {
        progressBar.getIndeterminateDrawable().setColorFilter(
          new BlendModeColorFilter(
            ContextCompat.getColor(
              this,
              R.color.app_color),
            BlendMode.SRC_ATOP));
      } else {
        progressBar.getIndeterminateDrawable().setColorFilter(
          getResources().getColor(
            R.color.app_color),
          PorterDuff.Mode.SRC_ATOP);
      }

      progressBar.setVisibility(View.GONE);
      searchTopBand =
        (RelativeLayout) findViewById(R.id.search_topband);
      searchTopBand.setVisibility(View.GONE);
      searchBackButton =
        (ImageView) findViewById(R.id.search_backBtn);
      searchIcon =
        (ImageView) findViewById(R.id.searchband_icon);
      searchEditText =
        (EditText) findViewById(R.id.searchband_editext);
      // The navigation listener is attached last, after every field it reaches through showSection
      // is set.
      bottomNavigation.setOnItemSelectedListener(navigationListener);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Installs the toolbar as the support action bar, sets the styled title with an up arrow and a
   * drawable background, and tints the navigation and overflow icons with app_color, split at API
   * 29 as in findViews. Only Resources.NotFoundException is caught here; other exceptions reach
   * the catch in onCreate.
   */
  private void setupToolbar() {
    try {
      Toolbar toolbar = (Toolbar) findViewById(R.id.community_toolbar);
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      setActionBarTitle(actionBar, title);
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(
          getApplicationContext(),
          R.drawable.community_activity_actionbar));
        if (Build.VERSION.SDK_INT >= 29) {
          toolbar.getNavigationIcon().setColorFilter(
            new BlendModeColorFilter(
              ContextCompat.getColor(
                this,
                R.color.app_color),
              BlendMode.SRC_ATOP));
        } else {
          toolbar.getNavigationIcon().setColorFilter(
            getResources().getColor(
              R.color.app_color),
            PorterDuff.Mode.SRC_ATOP);
        }
        if (Build.VERSION.SDK_INT >= 29) {
          toolbar.getOverflowIcon().setColorFilter(
            new BlendModeColorFilter(
              ContextCompat.getColor(
                this,
                R.color.app_color),
              BlendMode.SRC_ATOP));
        } else {
          toolbar.getOverflowIcon().setColorFilter(
            getResources().getColor(
              R.color.app_color),
            PorterDuff.Mode.SRC_ATOP);
        }
      }
    } catch (Resources.NotFoundException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Checks the list item in the bottom navigation directly instead of going through the listener,
   * then shows the list fragment and turns filter, search and view format on. Used at startup,
   * after saving or joining, and by back from the other sections.
   */
  private void showCommunitiesTab() {
    try {
      bottomNavigation.getMenu()
        .findItem(R.id.navigation_communities).setChecked(true);
      showFragment(communityContainer, getCommunitiesFragment());
      filterVisible = true;
      searchVisible = true;
      viewFormatVisible = true;
      invalidateOptionsMenu();
      hideKeyboard(this);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void hideInvitationBadge() {
    updateInvitationBadge(false);
  }

  private void updateInvitationBadge(boolean enabled) {
    applyInvitationBadge(enabled, 0);
  }

  /**
   * With enabled true, a nonzero count shows that number and zero clears the number; with enabled
   * false only the background colour is set to app_color. getOrCreateBadge creates the badge if
   * needed, so every call leaves one in place. hideInvitationBadge arrives here with enabled false
   * and count 0.
   */
  private void applyInvitationBadge(boolean enabled, int count) {
    try {
      BadgeDrawable badgeDrawable =
        bottomNavigation.getOrCreateBadge(R.id.navigation_invitations);
      if (enabled) {
        if (count != 0) {
          badgeDrawable.setNumber(count);
        } else {
          badgeDrawable.clearNumber();
        }
      } else {
        badgeDrawable.setBackgroundColor(
          getResources().getColor(
            R.color.app_color));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void showProgress() {
    try {
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }
    } catch (Resources.NotFoundException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * clear true removes the number and keeps the colour; false sets the background colour to 0 and
   * keeps any number.
   */
  private void resetInvitationBadge(boolean clear) {
    try {
      BadgeDrawable badgeDrawable =
        bottomNavigation.getOrCreateBadge(R.id.navigation_invitations);
      if (clear) {
        badgeDrawable.clearNumber();
      } else {
        badgeDrawable.setBackgroundColor(0);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Cancels through DialogManager; called once the invitations have loaded.
   */
  private void clearNotifications() {
    DialogManager.getInstance().cancel();
  }

  private void setDialogListener(ActionListener listener) {
    DialogManager.getInstance().setListener(listener);
  }

  private CommunityFormFragment getAddCommunityFragment() {
    if (addCommunityFragment == null) {
      addCommunityFragment = new CommunityFormFragment();
    }
    return addCommunityFragment;
  }

  private CommunityListFragment getCommunitiesFragment() {
    if (communitiesFragment == null) {
      communitiesFragment = new CommunityListFragment();
    }
    return communitiesFragment;
  }

  /**
   * Built once in onCreate and shown or dismissed by onQueueChanged. Back and outside touches
   * cannot cancel it, so it stays until the queue reports it has stopped processing; its window
   * gets a transparent ColorDrawable background.
   */
  private void initLoadingDialog() {
    try {
      loadingDialog = new Dialog(this);
      loadingDialog.requestWindowFeature(1);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);
      loadingDialog.getWindow()
        .setBackgroundDrawable(new ColorDrawable(0));
      loadingDialog.getWindow().clearFlags(2);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Back and outside touches cannot close the dialog, so only the buttons do. Yes runs
   * performAction and then ends action mode; No only ends action mode. In both cases the dialog is
   * cancelled before the work starts.
   */
  private void showConfirmDialog(final String action, String message) {
    try {
      AlertDialog.Builder builder =
        new AlertDialog.Builder(this);
      builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
            performAction(action);
            endActionMode();
          }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
            endActionMode();
          }
        });
      builder.create().show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Switches back to the list tab first, then queues the saved community with userName through the
   * service; results from the add/edit screen take the same call in onActivityResult.
   */
  @Override
  public void onCommunitySaved(
    String id,
    String communityName,
    String description,
    String categoryId,
    String categoryName,
    int operation,
    long timestamp,
    String verify,
    String createdDate,
    String updatedDate,
    int itemPosition) {
    showCommunitiesTab();
    if (communityController != null) {
      communityController.addCommunity(
        userName,
        id,
        communityName,
        description,
        categoryId,
        categoryName,
        operation,
        timestamp,
        verify,
        createdDate,
        updatedDate,
        itemPosition);
    }
  }

  @Override
  public void onJoinSuccess() {
    showCommunitiesTab();
  }

  /**
   * Queues the profile action together with the current upload client, once the service exists.
   */
  @Override
  public void onEventHandled(String profileId, CommunityItem record) {
    if (getCommunityController() != null) {
      getCommunityController().addProfileAction(userData, profileId, record);
    }
  }

  /**
   * Opens the add/edit screen with the item, its position and the service's category options; its
   * answer comes back in onActivityResult.
   */
  @Override
  public void onItemEdited(CommunityItem record, int position) {
    try {
      Intent intent = new Intent(this, ClsAddEditCommunityActivity.class);
      intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.EXTRA_ITEM_DATA", record);
      intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_POSITION", position);
      intent.putExtra(
        "com.synetra.community.ClsAddEditCommunityActivity.EXTRA_CATEGORIES_ARRAY",
        getCommunityController().getOptions());
      startActivityForResult(intent, 333);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Passes creation events straight to the list fragment's handleItemEvent.
   */
  @Override
  public void onCreated(String communityName, CommunityItem item, int result) {
    if (getCommunitiesFragment() != null) {
      getCommunitiesFragment().handleItemEvent(communityName, item, result);
    }
  }

  /**
   * The submission's url serves as the request kind. With status 1 only a "communityprofile" reply
   * goes to processResponse and other kinds are dropped. With any other status, including a
   * missing one, which optInt reads as 0, a "communityprofile" request marks the named item
   * failed. A null url makes the string switch throw NullPointerException, which the catch prints.
   */
  @Override
  public void onItemResult(String response, Submission headerObj, boolean verify) {
    try {
      Log.v("MultiAction", response);
      Log.v("MultiAction", "Verify Id " + headerObj.getParams());
      String communityVerify = headerObj.getUrl();
      String communityName = headerObj.getName();
      headerObj.getDescription();
      JSONObject result = new JSONObject(response);
      if (result.optInt("status") == 1) {
        switch (communityVerify) {
          case "communityprofile":
            processResponse(headerObj, response, verify);
            return;
        }
        return;
      }
      int responseCode = -1;
      switch (communityVerify) {
        case "communityprofile":
          responseCode = 0;
          break;
        default:
          break;
      }
      switch (responseCode) {
        case 0:
          if (getCommunitiesFragment() != null) {
            getCommunitiesFragment().markItemFailed(communityName);
          }
          break;
        default:
          break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Needs a non-empty category list from the service, otherwise shows a toast. The list fragment
   * takes priority when added; only when it is not does an added add form get the category picker.
   */
  @Override
  public void onCommunityClicked(String communityName) {
    if ((getCommunityController() != null)
      && (getCommunityController().getOptions() != null)
      && (getCommunityController().getOptions().size() > 0)) {
      if ((getCommunitiesFragment() != null) && getCommunitiesFragment().isAdded()) {
        getCommunitiesFragment().showOptionsSheet(
          this,
          communityName,
          getCommunityController().getOptions());
      } else if ((getAddCommunityFragment() != null) && getAddCommunityFragment().isAdded()) {
        getAddCommunityFragment().showCategoryPicker(
          this,
          communityName,
          getCommunityController().getOptions());
      }
    } else {
      Toast.makeText(
        getApplicationContext(),
        "Categories not available",
        Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Dispatches a server reply by the submission's description. delete, leave, complete, draft and
   * approve pass the reply's list and datastatus to handleActionResult; add passes the new id, and
   * edit an empty id, to handleItemSaved with the matching ItemAction code. optString yields an
   * empty string for missing keys, and an unrecognised action does nothing. Synchronized, so
   * replies are handled one at a time on this activity.
   */
  public synchronized void processResponse(
    Submission headerObj,
    String responseJson,
    boolean verify) {
    try {
      String queueAction = headerObj.getDescription();
      JSONObject responseObj = new JSONObject(responseJson);
      if (queueAction.contentEquals("delete")
        || queueAction.contentEquals("leave")
        || queueAction.contentEquals("complete")) {
        String listJson = responseObj.optString("list");
        String dataStatus = responseObj.optString("datastatus");
        if (getCommunitiesFragment() == null) {
          return;
        }
        getCommunitiesFragment().handleActionResult(queueAction, headerObj.getName(), listJson, dataStatus, verify);
      } else if (queueAction.contentEquals("draft")) {
        String listJson = responseObj.optString("list");
        String dataStatus = responseObj.optString("datastatus");
        if (getCommunitiesFragment() == null) {
          return;
        }
        getCommunitiesFragment().handleActionResult(queueAction, headerObj.getName(), listJson, dataStatus, verify);
      } else if (queueAction.contentEquals("approve")) {
        String listJson = responseObj.optString("list");
        String dataStatus = responseObj.optString("datastatus");
        if (getCommunitiesFragment() == null) {
          return;
        }
        getCommunitiesFragment().handleActionResult(queueAction, headerObj.getName(), listJson, dataStatus, verify);
      } else if (queueAction.contentEquals("add")) {
        String id = responseObj.optString("id");
        String dataStatus = responseObj.optString("datastatus");
        if (getCommunitiesFragment() == null) {
          return;
        }
        getCommunitiesFragment().handleItemSaved(ItemAction.add.getCode(), headerObj.getName(), id, dataStatus, verify);
      } else if (queueAction.contentEquals("edit")) {
        String dataStatus = responseObj.optString("datastatus");
        if (getCommunitiesFragment() == null) {
          return;
        }
        getCommunitiesFragment().handleItemSaved(ItemAction.edit.getCode(), headerObj.getName(), "", dataStatus, verify);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Items whose count equals the pending status code do not open. Others open the details screen
   * with the user name, item, position and category options, and its answer is handled in
   * onActivityResult.
   */
  @Override
  public void onItemPressed(CommunityItem record, int position) {
    try {
      if (record.getCount() != MessageStatus.pending.getCode()) {
        Intent intent = new Intent(this, ClsComDetailsActivity.class);
        intent.putExtra("UserName", userName);
        intent.putExtra(
          "com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ITEM_DATA",
          record);
        intent.putExtra(
          "com.synetra.community.communitydetails.communitydetailsactivities.base.ClsComDetailsActivity.EXTRA_ITEM_POSITION",
          position);
        intent.putExtra(
          "com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_CATEGORIES_ARRAY",
          getCommunityController().getOptions());
        startActivityForResult(intent, 312);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Forwards a replaced batch to the service with the current upload client.
   */
  @Override
  public void onItemsReplaced(String queue, ArrayList<CommunityItem> list) {
    if (getCommunityController() != null) {
      getCommunityController().addBulkAction(userData, queue, list);
    }
  }

  /**
   * Adds the chosen invitation to the invitations fragment, only while that fragment is added.
   */
  @Override
  public void onActionSelected(
    String communityId,
    String message,
    String userId,
    String profileImage,
    String firstName,
    String lastName,
    String userName) {
    if ((getInvitationsFragment() != null) && getInvitationsFragment().isAdded()) {
      getInvitationsFragment().addInvitation(
        communityId,
        message,
        userId,
        profileImage,
        firstName,
        lastName,
        userName);
    }
  }

  /**
   * Processing shows both the blocking loading dialog and the progress bar; otherwise both are
   * hidden.
   */
  @Override
  public void onQueueChanged(boolean processing) {
    try {
      if (processing) {
        showLoading();
        showProgress();
        return;
      }
      hideProgress();
      dismissLoading();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Leaves selection mode: with selectedActions null the next menu build follows the section
   * flags, and setSearchMode(false) restores the search band and the title.
   */
  @Override
  public void onRefresh() {
    selectedActions = null;
    invalidateOptionsMenu();
    setSearchMode(false);
  }

  /**
   * Connects each known fragment type back to this activity every time it attaches, including
   * fragments restored after recreation; other fragments are ignored.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    try {
      if (fragment instanceof CommunityListFragment) {
        ((CommunityListFragment) fragment).setListener(this);
      } else if (fragment instanceof CommunityFormFragment) {
        ((CommunityFormFragment) fragment).setListener(this);
      } else if (fragment instanceof JoinCommunityFragment) {
        ((JoinCommunityFragment) fragment).setListener(this);
      } else if (fragment instanceof InvitationsFragment) {
        ((InvitationsFragment) fragment).setListener(this);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * While the invitations section is shown, or when count is zero or less, the badge background is
   * reset; otherwise hideInvitationBadge sets it to app_color. Example: count 3 with invitations
   * not added takes the second path.
   */
  @Override
  public void onCountChanged(int count) {
    if ((getInvitationsFragment() == null)
      || getInvitationsFragment().isAdded()
      || (count <= 0)) {
      resetInvitationBadge(false);
      return;
    }
    hideInvitationBadge();
  }

  /**
   * Sends the push with the current LibraryConfig session token appended.
   */
  @Override
  public void onEventSent(
    String communityId,
    String userId,
    String userType,
    String status,
    String communityName,
    String action) {
    PushManager.getInstance().sendPush(
      communityId,
      userId,
      userType,
      status,
      communityName,
      action,
      LibraryConfig.sessionToken);
  }

  // 333: add/edit community screen, 312: community details screen.
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Missing extras fall back to the edit code for operation, 0 for timestamp and -1 for
    // position; missing string extras come back null.
    if (requestCode == 333) {
      if ((resultCode == Activity.RESULT_OK) && (data != null)) {
        try {
          String idText = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_ID");
          String nameText = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_COMMUNITY_NAME");
          String descriptionText = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_COMMUNITY_DES");
          String categoryIdText = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CAT_ID");
          String categoryNameText = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CAT_NAME");
          int operation = data.getIntExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_OPERATION", ItemAction.edit.getCode());
          long timestamp = data.getLongExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_LNG_TIMESTAMP", 0L);
          String verify = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_VERIFY");
          String createdDate = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CREATED_DATE");
          String updatedDate = data.getStringExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_UPDATED_DATE");
          int itemPosition = data.getIntExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_POSITION", -1);

          if (communityController != null) {
              communityController.addCommunity(
                  userName,
                  idText,
                  nameText,
                  descriptionText,
                  categoryIdText,
                  categoryNameText,
                  operation,
                  timestamp,
                  verify,
                  createdDate,
                  updatedDate,
                  itemPosition);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      // Returning here keeps a result for the add/edit screen out of the details branch below.
      return;
    }

    try {
      if ((requestCode == 312)
        && (resultCode == Activity.RESULT_OK)
        && (data != null)) {
        String actionName =
          data.getStringExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_DETAILS_ACTION");
        // A non-empty action name means the details screen changed the item; it is wrapped in a
        // one-element list and synced under that name.
        if ((actionName != null) && (actionName.length() > 0)) {
          CommunityItem item =
            (CommunityItem) data.getSerializableExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ITEM_DATA");
          if (item != null) {
            ArrayList<CommunityItem> communityItemArrayList =
              new ArrayList<CommunityItem>();
            communityItemArrayList.add(item);
            if (getCommunitiesFragment() != null) {
              getCommunitiesFragment().syncItems(actionName, communityItemArrayList);
            }
          }
        }

        // An edit made on the details screen carries its own server reply and submission, which
        // run through processResponse as if the reply had arrived here.
        boolean isCommunityEdited =
          data.getBooleanExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_EDITED", false);
        if (isCommunityEdited) {
          boolean verify =
            data.getBooleanExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_EDITED_VERIFY", false);
          String response =
            data.getStringExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_RESPONSE");
          Submission headerQueueObj =
            (Submission) data.getSerializableExtra("com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ISCOMMUNITY_HEADERQUEUEOBJ");
          if ((headerQueueObj != null) && (response != null)) {
            processResponse(headerQueueObj, response, verify);
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Priority order: leave selection mode, then close an open search band, then return to the list
   * from any other section, and finish only when the list is already showing.
   */
  @Override
  public void onBackPressed() {
    if (selectedActions != null) {
      clearActionSelection();
    } else if ((searchTopBand != null)
      && (searchTopBand.getVisibility() == View.VISIBLE)) {
      closeSearch();
    } else if ((getCommunitiesFragment() == null)
      || !getCommunitiesFragment().isAdded()) {
      showCommunitiesTab();
    } else {
      finish();
    }
  }

  /**
   * Forwards to the list fragment when added, otherwise to the invitations fragment when added,
   * before the platform's own handling.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if ((communitiesFragment != null) && communitiesFragment.isAdded()) {
      communitiesFragment.onConfigChanged(newConfig);
    } else if ((invitationsFragment != null) && invitationsFragment.isAdded()) {
      invitationsFragment.updateLayoutForConfiguration(newConfig);
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * The window feature is requested before setContentView, views are found before the toolbar and
   * tabs use them, and the controller starts before the first tab so the list fragment can receive
   * the first results. Any exception skips the remaining steps and is only printed.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      requestWindowFeature(1);
      setStatusBarColor(this);
      hideKeyboard(this);
      setContentView(R.layout.community_activity);
      findViews();
      initSession();
      setupToolbar();
      initLoadingDialog();
      initCommunityController();
      showCommunitiesTab();
      if (getNotificationCount() > 0) {
        hideInvitationBadge();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Rebuilt after every invalidateOptionsMenu. In selection mode search, filter and format are
   * hidden and each action item appears if its name occurs in selectedActions, so "view,delete,"
   * shows view and delete. Otherwise view, edit, draft, approve and delete are hidden and the rest
   * follow the section flags; hiding search also closes the search band.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      getMenuInflater().inflate(R.menu.community_actionbar_menu, menu);
      MenuItem searchItem = menu.findItem(R.id.search);
      MenuItem filterItem = menu.findItem(R.id.filter);
      MenuItem viewFormatItem = menu.findItem(R.id.viewformat);
      MenuItem viewItem = menu.findItem(R.id.view);
      MenuItem editItem = menu.findItem(R.id.edit);
      MenuItem draftItem = menu.findItem(R.id.draft);
      MenuItem approveItem = menu.findItem(R.id.approve);
      MenuItem completeItem = menu.findItem(R.id.complete);
      MenuItem deleteItem = menu.findItem(R.id.delete);

      if (selectedActions != null) {
        filterItem.setVisible(false);
        searchItem.setVisible(false);
        viewFormatItem.setVisible(false);

        if (selectedActions.toString().contains("view")) {
          viewItem.setVisible(true);
        } else {
          viewItem.setVisible(false);
        }

        if (selectedActions.toString().contains("edit")) {
          editItem.setVisible(true);
        } else {
          editItem.setVisible(false);
        }

        if (selectedActions.toString().contains("draft")) {
          draftItem.setVisible(true);
        } else {
          draftItem.setVisible(false);
        }

        if (selectedActions.toString().contains("approve")) {
          approveItem.setVisible(true);
        } else {
          approveItem.setVisible(false);
        }

        if (selectedActions.toString().contains("complete")) {
          completeItem.setVisible(true);
        } else {
          completeItem.setVisible(false);
        }

        if (selectedActions.toString().contains("delete")) {
          deleteItem.setVisible(true);
        } else {
          deleteItem.setVisible(false);
        }
      } else {
        viewItem.setVisible(false);
        editItem.setVisible(false);
        draftItem.setVisible(false);
        approveItem.setVisible(false);
        deleteItem.setVisible(false);

        if (filterVisible) {
          filterItem.setVisible(true);
        } else {
          filterItem.setVisible(false);
        }

        if (searchVisible) {
          searchItem.setVisible(true);
        } else {
          searchItem.setVisible(false);
          closeSearch();
        }

        if (viewFormatVisible) {
          viewFormatItem.setVisible(true);
        } else {
          viewFormatItem.setVisible(false);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Drops the DialogManager listener set in onResume before the activity goes away.
   */
  @Override
  protected void onDestroy() {
    setDialogListener(null);
    super.onDestroy();
  }

  /**
   * Filter and every item action pass through isActionAllowed, so a repeat tap within a second is
   * ignored; search and view format are not debounced. Home behaves like the back key.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.search) {
      openSearch();
      return true;
    } else if (itemId == R.id.filter) {
      if (isActionAllowed()) {
        showFilterDialog();
      }
      return true;
    } else if (itemId == R.id.viewformat) {
      toggleViewFormat(item);
      return true;
    } else if (itemId == R.id.view) {
      if (isActionAllowed()) {
        viewSelectedItems();
        endActionMode();
      }
      return true;
    } else if (itemId == R.id.edit) {
      if (isActionAllowed()) {
        editSelectedItems();
        endActionMode();
      }
      return true;
    } else if (itemId == R.id.draft) {
      if (isActionAllowed()) {
        confirmAction("draft");
      }
      return true;
    } else if (itemId == R.id.approve) {
      if (isActionAllowed()) {
        confirmAction("approve");
      }
      return true;
    } else if (itemId == R.id.complete) {
      if (isActionAllowed()) {
        confirmAction("complete");
      }
      return true;
    } else if (itemId == R.id.delete) {
      if (isActionAllowed()) {
        confirmAction("delete");
      }
      return true;
    } else if (itemId == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered here and cleared in onDestroy, so DialogManager callbacks reach only a live
    // activity.
    setDialogListener(this);
    initUserSession();
  }

  /**
   * Hides the soft keyboard only when the input method is accepting text and a view has focus.
   */
  public void hideKeyboard(Activity activity) {
    try {
      InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService("input_method");
      if (inputMethodManager.isAcceptingText()) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
          inputMethodManager.hideSoftInputFromWindow(
            currentFocus.getWindowToken(),
            2);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void dismissLoading() {
    try {
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void showLoading() {
    try {
      if (loadingDialog != null) {
        loadingDialog.show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows the loaded list in the list fragment together with availableActions.
   */
  @Override
  public void onProfilesLoaded(
    ArrayList<CommunityItem> list,
    String queue,
    boolean isReload) {
    try {
      if (getCommunitiesFragment() != null) {
        getCommunitiesFragment().displayList(list, queue, isReload, availableActions);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Hands updated items for a queue to the list fragment.
   */
  @Override
  public void onListUpdated(String queue, ArrayList<CommunityItem> list) {
    if (getCommunitiesFragment() != null) {
      getCommunitiesFragment().syncItems(queue, list);
    }
  }

  @Override
  public void onEmptyStateChanged(boolean isEmpty) {
  }

  /**
   * Enters selection mode. Each true flag adds one action name with a trailing comma: live adds
   * view, pending adds edit, draft adds draft, error adds approve, complete adds complete,
   * pendingApproval adds delete. Example: live and pendingApproval give "view,delete,", and the
   * menu rebuild shows only those two actions.
   */
  @Override
  public void onFiltersChanged(
    boolean live,
    boolean pending,
    boolean draft,
    boolean error,
    boolean complete,
    boolean pendingApproval) {
    try {
      setSearchMode(true);
      selectedActions = new StringBuilder();
      if (live) {
        selectedActions.append("view,");
      }
      if (pending) {
        selectedActions.append("edit,");
      }
      if (draft) {
        selectedActions.append("draft,");
      }
      if (error) {
        selectedActions.append("approve,");
      }
      if (complete) {
        selectedActions.append("complete,");
      }
      if (pendingApproval) {
        selectedActions.append("delete,");
      }
      invalidateOptionsMenu();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Removes the entered invitation from the invitations fragment, only while that fragment is
   * added.
   */
  @Override
  public void onTextEntered(String text) {
    if ((getInvitationsFragment() != null)
      && getInvitationsFragment().isAdded()
      && (getInvitationsFragment() != null)
      && getInvitationsFragment().isAdded()) {
      getInvitationsFragment().removeInvitation(text);
    }
  }

  /**
   * Once invitations are shown, the badge background is reset and DialogManager notifications are
   * cancelled.
   */
  @Override
  public void onInvitationsLoaded() {
    resetInvitationBadge(false);
    clearNotifications();
  }

  /**
   * Adjusts window flags and paints the status bar with app_color. It uses this activity's window
   * whatever activity is passed; the argument only supplies the context for the colour.
   */
  public void setStatusBarColor(Activity activity) {
    try {
      Window window = getWindow();
      window.clearFlags(67108864);
      window.addFlags(Integer.MIN_VALUE);
      window.setStatusBarColor(ContextCompat.getColor(
        activity,
        R.color.app_color));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shown for any service error, with no retry.
   */
  @Override
  public void onError() {
    Toast.makeText(
      getApplicationContext(),
      "Need Internet connection",
      Toast.LENGTH_SHORT).show();
  }

  /**
   * Passes the arguments to fetchProfiles as name, queue, filter, filter field, reload flag and
   * progress flag, the same order as the first fetch in initCommunityController.
   */
  @Override
  public void onSearchRequested(
    String communityName,
    String filterField,
    String filter,
    String queue,
    boolean isReload,
    boolean showProgress) {
    if (getCommunityController() != null) {
      getCommunityController().fetchProfiles(
        communityName,
        queue,
        filter,
        filterField,
        isReload,
        showProgress);
    }
  }

  /**
   * Null until initCommunityController succeeds; most callers here check for that first.
   */
  public CommunityService getCommunityController() {
    return communityController;
  }
}
