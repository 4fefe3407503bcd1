/*
 * Orders group records by name, ignoring letter case. A null name throws.
 */
package com.synetra.community.groups;

import java.util.Comparator;

public class TitleComparator implements Comparator<GroupData> {

    @Override
    public int compare(GroupData objLeft, GroupData objRight) {
        return objLeft.getName().toLowerCase().compareTo(objRight.getName().toLowerCase());
    }
}
