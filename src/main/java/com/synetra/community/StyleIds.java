package com.synetra.community;

/**
 * Literal style id; it does not follow regenerated resource values.
 */
public final class StyleIds {
    public final static int styleId = 2131886335;
}
