package com.quaravel.dialoguelogiclib.lib;

import java.util.Comparator;

/**
 * Case-insensitive order by getName. A null value throws NullPointerException.
 */
public class ChoiceItemComparator implements Comparator<ChoiceItem> {
    @Override
    public int compare(ChoiceItem left, ChoiceItem right) {
        return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
    }
}
