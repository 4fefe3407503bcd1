package com.quaravel.dialoguelogiclib.lib;

import java.io.Serializable;

/**
 * The unread count of one set of conversations.
 */
public class Marker implements Serializable {

    private int count;
    private String id;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }
}
