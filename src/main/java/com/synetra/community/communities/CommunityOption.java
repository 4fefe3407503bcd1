/*
 * Serializable key and label pair with a selection flag: the key is matched when preselecting a
 * picker entry and is reported on click, while the label is displayed and also drives the category
 * icon lookup.
 */
package com.synetra.community.communities;

import java.io.Serializable;

public class CommunityOption implements Serializable {
    private String key;
    private String label;
    private boolean selected;

    public String getKey() {
        return this.key;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }
}
