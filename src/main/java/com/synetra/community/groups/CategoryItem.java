/*
 * Serializable holder for one category choice: a key matched against a group's category id, a
 * display label, and a selected flag the picker sets before drawing its grid.
 */
package com.synetra.community.groups;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    private String key;
    private String label;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
