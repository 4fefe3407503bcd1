package com.quaravel.dialoguelogiclib.lib;

import java.io.Serializable;

/**
 * A presence state and the colour it is shown in.
 */
public class ShareInfo implements Serializable {

    private String color;
    private String id;
    private String name;
    private String rgb;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }
}
