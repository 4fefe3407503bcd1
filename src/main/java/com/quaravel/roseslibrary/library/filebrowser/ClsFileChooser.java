/*
 * Lets the user walk the directory tree and pick one file, optionally limited to the extensions in
 * the "filterFileExtension" string-list extra. onCreate builds that filter, sets currentDir and
 * calls populateList, which rebuilds the adapter for that directory each time. Folder and ".."
 * taps and the back key all change currentDir and then repopulate, so currentDir is always the
 * directory on screen. Leaving with back calls finish without setResult.
 */
package com.quaravel.roseslibrary.library.filebrowser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import app.theme.AppLayouts;
import app.theme.AppStrings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses from the external storage directory with folders listed first. It returns the chosen file's absolute path in
 * the "fileSelected" extra with RESULT_OK.
 */
public class ClsFileChooser extends ListActivity {
	private File currentDir;
	private FileListAdapter adapter;
	private File selectedFile;
	private ArrayList<String> extensionFilter;
	/**
	 * Stays null when the extra is absent, and then populateList lists every entry.
	 */
	private FileFilter fileFilter;

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void populateList(File dir) {

		// listFiles returns null when the directory cannot be read; the loop below then throws
		// inside the try, so the screen shows at most the ".." row.
		File[] files = (fileFilter != null) ? (File[]) dir.listFiles(fileFilter) : (File[]) dir.listFiles();
		this.setTitle(this.getString(AppStrings.current_directory) + ": " + dir.getName());

		List<FileItem> dirs = new ArrayList<>();
		List<FileItem> fls = new ArrayList<>();
		try {
			for (File ff : files) {
				if (ff.isDirectory()) {
					if (!ff.isHidden())
						dirs.add(new FileItem(ff.getName(), getString(AppStrings.folder), ff.getAbsolutePath(), true, false));
				} else {
					if (!ff.isHidden())
						fls.add(new FileItem(ff.getName(), getString(AppStrings.file_size) + ": " + ff.length(), ff.getAbsolutePath(), false, false));
				}
			}
		} catch (Exception e) {

		}
		// Each group is ordered by FileItem's own compareTo, and files are then appended after
		// folders.
		Collections.sort(dirs);
		Collections.sort(fls);
		dirs.addAll(fls);
		// The ".." row goes first, except in a directory named "sdcard" in any letter case, or at
		// the filesystem root.
		if (!dir.getName().equalsIgnoreCase("sdcard"))
			if (dir.getParentFile() != null)
				dirs.add(0, new FileItem("..", getString(AppStrings.parent_directory), dir.getParent(), false, true));
		this.adapter = new FileListAdapter(ClsFileChooser.this, AppLayouts.file_row, dirs);
		this.setListAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getStringArrayList("filterFileExtension") != null) {
				extensionFilter = bundle.getStringArrayList("filterFileExtension");
				fileFilter = new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						// Folders always pass so navigation still works; a file passes only if the
						// text from its last dot onward is in the list, so "a.tar.gz" yields ".gz"
						// and list entries must include the dot.
						return pathname.isDirectory() || (pathname.getName().contains(".") && extensionFilter.contains(pathname.getName().substring(pathname.getName().lastIndexOf("."))));
					}
				};
			}
		}
		this.currentDir = Environment.getExternalStorageDirectory();
		populateList(this.currentDir);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back climbs one level, but finishes the activity at a directory named exactly
			// "sdcard" or at the root.
			if (this.currentDir.getName().equals("sdcard") || (this.currentDir.getParentFile() == null)) {
				this.finish();
			} else {
				this.currentDir = this.currentDir.getParentFile();
				populateList(this.currentDir);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final FileItem file = this.adapter.getItem(position);

		if (file.isDirectory() || file.isParentDirectory()) {
			this.currentDir = new File(file.getPath());
			populateList(this.currentDir);
		} else {
			this.selectedFile = new File(file.getPath());
			Intent returnIntent = new Intent();
			returnIntent.putExtra("fileSelected", this.selectedFile.getAbsolutePath());
			setResult(RESULT_OK, returnIntent);
			this.finish();
		}
	}

}
