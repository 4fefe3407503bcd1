/*
 * Names the add and edit actions, with integer codes 1 and 2.
 */
package com.synetra.community.communities;

public enum ItemAction {

    add(1),
    edit(2);

    private int code;

    ItemAction(int code) {

        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
