/*
 * Orders community items by type, lower-casing both strings first so that letter case does not
 * affect the order.
 */
package com.synetra.community.communities;

import java.util.Comparator;

public class ByKeyComparator implements Comparator<CommunityItem> {
    public int compare(CommunityItem communityItem, CommunityItem communityItem2) {
        return communityItem.getType().toLowerCase().compareTo(communityItem2.getType().toLowerCase());
    }
}
