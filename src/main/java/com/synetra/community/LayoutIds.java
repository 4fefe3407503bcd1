package com.synetra.community;

public final class LayoutIds {

    /**
     * Assigned once in the static initializer and fixed after class loading.
     */
    public static final int layoutId;

    static {
        layoutId = 2130903045;
    }
}
