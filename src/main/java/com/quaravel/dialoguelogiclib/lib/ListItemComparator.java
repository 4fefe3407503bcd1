package com.quaravel.dialoguelogiclib.lib;

import java.util.Comparator;

/**
 * Case-insensitive order by getName. A null value throws NullPointerException.
 */
public class ListItemComparator implements Comparator<ListItem> {
    @Override
    public int compare(ListItem left, ListItem right) {
        return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
    }
}
