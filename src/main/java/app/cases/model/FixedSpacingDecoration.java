package app.cases.model;

import com.quaravel.dialoguelogiclib.lib.SpacingItemDecoration;

/**
 * The same offsets on the left, top, right and bottom of every item: SpacingItemDecoration under
 * the name the search view uses.
 */
public class FixedSpacingDecoration extends SpacingItemDecoration {

    public FixedSpacingDecoration(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
