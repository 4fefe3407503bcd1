package com.quaravel.jivemsglib.lib;

import app.bubble.model.BubbleConfig;

import java.io.Serializable;

/**
 * Width and height stay 0 until set. Serializing works only while type holds a Serializable
 * BubbleConfig or null.
 */
public class AttachmentInfo implements Serializable
{
    private int width;
    private int height;
    private BubbleConfig type;
    private String name;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(BubbleConfig type) {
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

    public BubbleConfig getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}
