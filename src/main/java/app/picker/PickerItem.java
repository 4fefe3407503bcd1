/*
 * Holds one pickable entry's name, label, path, uri, MIME type, thumbnail path, size, and hidden
 * and selected flags, as a Serializable bean with plain getters and setters.
 */
package app.picker;

import java.io.Serializable;

public class PickerItem implements Serializable {
    /**
     * These fields are package-private, so code in app.picker can read and write them without the
     * accessors; path alone is private.
     */
    String label, name, uri, mimeType, thumbnailPath;
    private String path;
    /**
     * Both flags start false, so a new item is neither hidden nor selected.
     */
    boolean hidden, selected = false;
    int size;

    public boolean isSelected() {
        return selected;
    }

    public int getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }
}
