/*
 * Orders group records by their updated-date text, ignoring letter case. A null value throws.
 */
package com.synetra.community.groups;

import java.util.Comparator;

public class StatusComparator implements Comparator<GroupData> {

    @Override
    public int compare(GroupData objLeft, GroupData objRight) {
        return objLeft.getUpdatedDate().toLowerCase().compareTo(objRight.getUpdatedDate().toLowerCase());
    }
}
