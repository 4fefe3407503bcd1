package com.quaravel.dialoguelogiclib.lib;

import java.util.Comparator;

/**
 * Case-insensitive order by getTitle. A null value throws NullPointerException.
 */
public class DialogueItemComparator implements Comparator<DialogueItem> {
    @Override
    public int compare(DialogueItem left, DialogueItem right) {
        return left.getTitle().toLowerCase().compareTo(right.getTitle().toLowerCase());
    }
}
