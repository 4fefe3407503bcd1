/*
 * Serializable record of one presence status: a key for matching, a label, a hex colour and RGB
 * text. Only key and colorHex have getters; label and rgb are write-only here.
 */
package com.synetra.community.util;

import java.io.Serializable;

public class PresenceStatus implements Serializable {
    private String rgb;
    private String key;
    private String colorHex;
    private String label;

    public String getColorHex() {
        return colorHex;
    }

    public String getKey() {
        return key;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }
}
