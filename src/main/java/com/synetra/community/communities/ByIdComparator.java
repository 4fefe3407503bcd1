/*
 * Orders community items by the natural ordering of their getStatus values, compared as they are
 * without any case folding.
 */
package com.synetra.community.communities;

import java.util.Comparator;

public class ByIdComparator implements Comparator<CommunityItem> {
    public int compare(CommunityItem communityItem, CommunityItem communityItem2) {
        return communityItem.getStatus().compareTo(communityItem2.getStatus());
    }
}
