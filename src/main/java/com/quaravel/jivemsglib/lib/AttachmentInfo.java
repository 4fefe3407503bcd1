package com.quaravel.jivemsglib.lib;

import app.resource.model.ItemStyle;

import java.io.Serializable;

/**
 * Width and height stay 0 until set. Serializing works only while type holds a Serializable
 * ItemStyle or null.
 */
public class AttachmentInfo implements Serializable
{
    private int width;
    private int height;
    private ItemStyle type;
    private String name;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(ItemStyle type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ItemStyle getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}
