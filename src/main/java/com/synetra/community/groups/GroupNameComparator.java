/*
 * Orders GroupData objects by category name case-insensitively via lowercasing; names must be
 * non-null.
 */
package com.synetra.community.groups;

import java.util.Comparator;

public class GroupNameComparator implements Comparator<GroupData>
{
    @Override
    public int compare(GroupData s1, GroupData s2) {
        return s1.getCategoryName().toLowerCase().compareTo(s2.getCategoryName().toLowerCase());
    }
}
