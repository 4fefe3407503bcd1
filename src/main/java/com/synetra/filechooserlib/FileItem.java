package com.synetra.filechooserlib;

/**
 * One entry of a listing: a folder or a file. type is the detail line shown under the name
 * ("Folder", or the size label and byte count). Listings sort by name, ignoring case.
 */
public class FileItem implements Comparable<FileItem> {
    private final String name;
    private final String type;
    private final String path;
    private final boolean directory;
    private final boolean parent;
    private boolean selected;

    public FileItem(String name, String type, String path, boolean directory, boolean parent, boolean selected, String extra) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.directory = directory;
        this.parent = parent;
        this.selected = selected;
    }

    public String getName() {return name;}
    public String getType() {return type;}
    public String getPath() {return path;}
    public boolean isDirectory() {return directory;}
    public boolean isParent() {return parent;}
    public boolean isSelected() {return selected;}
    public void setSelected(boolean selected) {this.selected = selected;}

    @Override
    public int compareTo(FileItem other) {
        return name.compareToIgnoreCase(other.name);
    }
}
