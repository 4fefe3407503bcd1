package com.synetra.community.util;

/**
 * Gives every item the same left, top, right and bottom offsets: dialoguelogiclib's
 * SpacingItemDecoration under the name the community's panels use.
 */
public class SpacingItemDecoration extends com.quaravel.dialoguelogiclib.lib.SpacingItemDecoration {

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
