/*
 * Orders community items by title, lower-casing both titles first so that letter case does not
 * affect the order.
 */
package com.synetra.community.communities;

import java.util.Comparator;

public class ByNameComparator implements Comparator<CommunityItem> {
    public int compare(CommunityItem communityItem, CommunityItem communityItem2) {
        return communityItem.getTitle().toLowerCase().compareTo(communityItem2.getTitle().toLowerCase());
    }
}
