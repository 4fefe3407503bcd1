/*
 * A full-screen activity that shows a share sheet for a media file passed in its intent and
 * returns the chosen recipients to the caller as its result. onCreate copies the intent extras
 * into fields and works out a display file name and file category from either a file path or a
 * content Uri. onPostCreate then builds a ShareTargetSheet from those fields and may open its
 * recipient selector at once. The sheet reports back through onSend or onClose, which set the
 * result and finish. A single Handler drives the delayed hiding and showing of the action bar and
 * system bars.
 */
package com.quaravel.dialoguelib.MessageModule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.resources3.LayoutIds;
import app.resources3.ViewIds;
import app.banner.ShareTargetSheet;

import com.google.gson.Gson;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.ListItem;

import java.util.ArrayList;

/**
 * Implements the sheet's SelectionCallback so that the ShareTargetSheet built in onPostCreate can
 * report onSend and onClose to this activity.
 */
public class ClsImgGifPanelActivity extends AppCompatActivity implements ShareTargetSheet.SelectionCallback {
	/**
	 * All the UI runnables are posted to this one Handler, so removeCallbacks can cancel any
	 * pending show or hide because the same runnable instances are reused.
	 */
	private final Handler handler = new Handler();
	private boolean groupsAvailable;
	private boolean membersAvailable;
	private boolean everyoneAvailable;
	private boolean communityPanel;
	private ArrayList<FileEntry> fileDataList;
	ArrayList<ListItem> memberList;
	ArrayList<ListItem> groupList;
	ArrayList<ListItem> communityList;
	private boolean previewPanelAvailable;
	private String textMessage;
	private String memberGroupId;
	private String memberName;
	private String memberType;
	private ShareTargetSheet panel;
	/**
	 * Tracks whether the bars are meant to be visible; toggleSystemUi reads it to pick between
	 * hideUi and showUi.
	 */
	private boolean panelVisible;
	private View rootView;
	private LinearLayout panelContainer;
	/**
	 * Holds a file name for display, not a full path. It starts initialised so that the category
	 * lookup in onCreate always receives a non-null string, even when no file extra arrives.
	 */
	private String filePath="";
	private String fileId;
	/**
	 * Grants this package read and write access to the Uri, then takes a persistable grant so
	 * access survives beyond this activity. takePersistableUriPermission throws when the Uri
	 * offers no persistable grant; that is printed and ignored.
	 */
	private void persistUriPermission(Activity ACT, Uri uri){
		try {
			ACT.grantUriPermission(ACT.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
			ACT.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Posted 300 ms after hideUi hides the action bar, so the action bar goes first and the status
	 * and navigation bars follow in immersive sticky mode.
	 */
	private final Runnable hideSystemUiRunnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			rootView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			);
		}
	};

	private final Runnable showActionBarRunnable = new Runnable() {
		@Override
		public void run() {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	};
	private final Runnable autoHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideUi();
		}
	};

	/**
	 * Touch listener to use for in-layout UI controls to delay hiding the
	 * system UI. This is to prevent the jarring behavior of controls going away
	 * while interacting with activity UI.
	 */
	private final View.OnTouchListener userTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Each touch restarts a 3-second countdown to hideUi. Returning false lets the touched
			// view still handle the event.
			scheduleAutoHide(3000);
			return false;
		}
	};

	private void toggleSystemUi() {
		if(panelVisible){
			hideUi();
		}else {
			showUi();
		}
	}
	private void scheduleAutoHide(int delay) {
		// Cancelling first keeps only one auto-hide pending. For example, touches at 0 s and 2 s
		// lead to a single hide at 5 s.
		handler.removeCallbacks(autoHideRunnable);
		handler.postDelayed(autoHideRunnable, delay);
	}


	private void hideUi() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Hide UI first
			actionBar.hide();
		}
		panelVisible = false;

		// Cancel show Action Bar
		handler.removeCallbacks(showActionBarRunnable);

		// Schedule a runnable to remove the status and navigation bar after a delay
		handler.postDelayed(hideSystemUiRunnable, 300L);
	}

	@SuppressLint("InlinedApi")
	private void showUi() {
		// Show the system bar
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		panelVisible = true;
		// Cancel delayed operations
		handler.removeCallbacks(hideSystemUiRunnable);
		// Schedule a runnable to display Action Bar after a delay
		handler.postDelayed(showActionBarRunnable, 300L);
	}

	@Override
	public void onBackPressed() {
		// Clears the selector's selection before leaving, as onSend does. Leaving through back
		// keeps the default result, RESULT_CANCELED with no data.
		if(getPanel()!=null){
			if(getPanel().getMemberSelector()!=null){
				getPanel().getMemberSelector().clearSelection();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(LayoutIds.activity_img_gif_panel);
			{
				Intent intent = getIntent();
				if (intent != null && intent.getExtras() != null) {
					Bundle extras = intent.getExtras();
					memberGroupId = extras.getString("strMemGroupID");
					memberName = extras.getString("strMemName");
					memberType = extras.getString("strType");
					// These extra keys must match the caller's keys exactly, or the values read as
					// null or false.
					FileEntry singleFile = (FileEntry) extras.getSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA");
					// The list is created whenever extras exist, so it can hold zero or one entry.
					fileDataList = new ArrayList<>();
					if (singleFile != null) {
						fileDataList.add(singleFile);
						if(singleFile.getType()== FileSourceType.filepath && singleFile.getPath()!=null && singleFile.getPath().length()>0){
							filePath = FileUtil.getFileName(singleFile.getPath());
						}else if(singleFile.getType()== FileSourceType.fileUri && singleFile.getUri()!=null && singleFile.getUri().length()>0){
							// The persistable grant is taken before the Uri is used. The entry's
							// own name is preferred, and the resolver's display name is the
							// fallback.
							persistUriPermission(this, Uri.parse(singleFile.getUri()));
							filePath = singleFile.getName()!=null && singleFile.getName().length()>0 ? singleFile.getName() : FileUtil.getDisplayName(this, Uri.parse(singleFile.getUri()));
						}
					}
					// The category comes from the extension of the display name. It is computed
					// even when no file was passed.
					fileId = FileUtil.getFileCategory(FileUtil.getFileExtension(FileUtil.getFileName(this.filePath)));
					membersAvailable = extras.getBoolean("membersAvailable", false);
					groupsAvailable = extras.getBoolean("groupsAvailable", false);
					everyoneAvailable = extras.getBoolean("everyoneAvailable", false);
					communityPanel = extras.getBoolean("isCommunityPanel", false);
					previewPanelAvailable = extras.getBoolean("om.quaravel.dialoguelib.MessageModule.EXTRA_PREVIEW_PANEL_AVAILABLE",false);
					textMessage = extras.getString("om.quaravel.dialoguelib.MessageModule.EXTRA_TEXT_MESSAGE");
					memberList = (ArrayList<ListItem>)extras.getSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_MEMBER_ARRAY");
					groupList = (ArrayList<ListItem>)extras.getSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_GROUP_ARRAY");
					communityList = (ArrayList<ListItem>)extras.getSerializable("om.quaravel.dialoguelib.MessageModule.EXTRA_COMMUNITY_ARRAY");
				}
			}
			// Starts true to match the bars shown at launch, so the first tap on the root view
			// hides them.
			panelVisible = true;
			rootView = findViewById(ViewIds.panel_root);
			panelContainer = findViewById(ViewIds.panel_container);
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleSystemUi();
				}
			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Hide the UI shortly after the activity has been created
		scheduleAutoHide(100);
		// A community panel always opens the selector. A fixed member or group id skips it.
		// Otherwise the selector opens if members or groups can be chosen: with no id, members
		// false and groups true, it opens on tab 1.
		boolean startSelector;
		if(communityPanel){
			startSelector = true;
		}else if(memberGroupId!=null && memberGroupId.length()>0){
			startSelector = false;
		}else{
			startSelector = membersAvailable || groupsAvailable;
		}
		panel = new ShareTargetSheet(
				this,
				this,
				this,
				startSelector,
				true,
				memberList,
				groupList,
				communityList,
				textMessage,
				previewPanelAvailable);
		View panelView = panel.createView();
		// The sheet's view is created and the media bound to the sheet before the view is added to
		// the container.
		panel.bindMedia(filePath, fileId, fileDataList);
		panelContainer.addView(panelView);
		if(startSelector){
			if(communityPanel){
				// Community panels open directly on tab 2.
				panel.openSelector(2, membersAvailable, groupsAvailable, everyoneAvailable, fileDataList, false, false, false, null);
			}else {
				// Tab 0 is used when members are available, otherwise tab 1.
				int initialTab = membersAvailable ? 0 : 1;
				panel.openSelector(initialTab, membersAvailable, groupsAvailable, everyoneAvailable, fileDataList, false, false, false, null);
			}
		}
	}

	@Override
	public void onClose() {
		try{
			Intent iBack = new Intent();
			// Closing returns RESULT_CANCELED with an empty intent, so the caller gets no data.
			setResult(Activity.RESULT_CANCELED, iBack);
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public ShareTargetSheet getPanel() {
		return panel;
	}

	@Override
	public void onSend(ArrayList<ListItem> selectedRecipients, ArrayList<FileEntry> selectedFiles, boolean everyone, String message) {
		try{
			Intent iBack = new Intent();
			// The file is returned to the caller only when exactly one entry was received.
			if(fileDataList!=null && fileDataList.size()==1){
				iBack.putExtra("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_FILE_DATA", fileDataList.get(0));
			}
			if(selectedRecipients!=null){
				for(int i=0; i<selectedRecipients.size(); i++) {
					ListItem objItem = selectedRecipients.get(i);
					// Each chosen recipient is disabled before serialisation, so the flag is
					// carried in the JSON.
					objItem.setEnabled(false);
				}
			}else if(memberGroupId!=null && memberGroupId.length()>0 && memberName!=null && memberType!=null) {
				ListItem item = new ListItem();
				item.setName(memberGroupId);
				item.setKey(memberName);
				item.setKind(memberType);
				selectedRecipients = new ArrayList<>();
				selectedRecipients.add(item);
			}
			// If neither branch set a list, Gson serialises the null to the string "null".
			iBack.putExtra("om.quaravel.dialoguelib.MessageModule.EXTRA_SEL_PERSONGRP_ARRAY", new Gson().toJson(selectedRecipients));
			iBack.putExtra("everyoneAvailable", everyoneAvailable);
			iBack.putExtra("om.quaravel.dialoguelib.MessageModule.EXTRA_TEXT_MESSAGE", message);
			setResult(Activity.RESULT_OK, iBack);
			// The selection is cleared after the result is set but before finish.
			if(getPanel()!=null){
				if(getPanel().getMemberSelector()!=null){
					getPanel().getMemberSelector().clearSelection();
				}
			}
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
