package com.quaravel.roseslibrary.library.filebrowser;

/**
 * One row of the file chooser. Rows sort by name, ignoring case.
 */
public class FileItem implements Comparable<FileItem> {

	private final String name;
	private final String description;
	private final String path;
	private final boolean directory;
	private final boolean parentDirectory;

	public FileItem(String name, String description, String path, boolean directory, boolean parentDirectory) {
		this.name = name;
		this.description = description;
		this.path = path;
		this.directory = directory;
		this.parentDirectory = parentDirectory;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isParentDirectory() {
		return parentDirectory;
	}

	@Override
	public int compareTo(FileItem other) {
		return name.compareToIgnoreCase(other.name);
	}
}
