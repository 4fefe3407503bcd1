/*
 * Renders each FileItem row of the chooser list as an icon, a name and a description. getView
 * reuses a recycled row when it is given one and otherwise inflates the layout id passed to the
 * constructor. The icon is chosen first from the description text, then from the lowercased file
 * name ending, with a generic file icon as the fallback.
 */
package com.quaravel.roseslibrary.library.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.res.AppIcons;
import app.theme.AppIds;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileItem> {

	private Context context;
	/**
	 * This is the same list handed to the superclass; getItem and getView read it directly by
	 * position.
	 */
	private List<FileItem> items;
	private int resLayout;

	public FileListAdapter(Context context, int textViewResourceId, List<FileItem> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.resLayout = textViewResourceId;
		this.items = items;
	}

	@Override
	public FileItem getItem(int i) {
		return items.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resLayout, null);
		}

		final FileItem item = items.get(position);
		if (item != null) {
			ImageView imageView = (ImageView) view.findViewById(AppIds.file_icon);
			TextView nameView = (TextView) view.findViewById(AppIds.file_name);
			TextView descView = (TextView) view.findViewById(AppIds.file_description);

			int imgId;
			// Folder and parent rows are told apart only by their description text, compared
			// case-insensitively with "folder" and "parent directory", so the icon depends on the
			// text the caller put there.
			if (item.getDescription().equalsIgnoreCase("folder"))
				imgId = AppIcons.folder;
			else if (item.getDescription().equalsIgnoreCase("parent directory"))
				imgId = AppIcons.parent_directory;
			else {
				// Checks run in order and the first match wins; lowercasing makes "Scan.PDF" get
				// the pdf icon, while an unlisted ending such as ".mp3" gets the generic icon.
				if (item.getName().toLowerCase().endsWith(".xls") || item.getName().toLowerCase().endsWith(".xlsx"))
					imgId = AppIcons.excel;
				else if (item.getName().toLowerCase().endsWith(".doc") || item.getName().toLowerCase().endsWith(".docx"))
					imgId = AppIcons.document;
				else if (item.getName().toLowerCase().endsWith(".ppt") || item.getName().toLowerCase().endsWith(".pptx"))
					imgId = AppIcons.presentation;
				else if (item.getName().toLowerCase().endsWith(".pdf"))
					imgId = AppIcons.pdf;
				else if (item.getName().toLowerCase().endsWith(".apk"))
					imgId = AppIcons.apk;
				else if (item.getName().toLowerCase().endsWith(".txt"))
					imgId = AppIcons.text;
				else if (item.getName().toLowerCase().endsWith(".jpg") || item.getName().toLowerCase().endsWith(".jpeg"))
					imgId = AppIcons.jpeg;
				else if (item.getName().toLowerCase().endsWith(".png"))
					imgId = AppIcons.png;
				else if (item.getName().toLowerCase().endsWith(".zip"))
					imgId = AppIcons.zip;
				else if (item.getName().toLowerCase().endsWith(".rtf"))
					imgId = AppIcons.rtf;
				else if (item.getName().toLowerCase().endsWith(".gif"))
					imgId = AppIcons.gif;
				else
					imgId = AppIcons.file;
			}

			// The icon view is used without a null check, so the row layout must contain
			// file_icon; the name and description views are optional.
			imageView.setImageResource(imgId);
			if (nameView != null)
				nameView.setText(item.getName());
			if (descView != null)
				descView.setText(item.getDescription());
		}
		return view;

	}
}
