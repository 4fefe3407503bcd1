/*
 * Orders community items by category with letter case ignored; both items need a non-null category
 * or compare throws.
 */
package com.synetra.community.communities;

import java.util.Comparator;

public class ByCategoryComparator implements Comparator<CommunityItem> {
    public int compare(CommunityItem communityItem, CommunityItem communityItem2) {
        return communityItem.getCategory().toLowerCase().compareTo(communityItem2.getCategory().toLowerCase());
    }
}
