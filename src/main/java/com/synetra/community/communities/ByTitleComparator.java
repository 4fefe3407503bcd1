/*
 * Orders community items by thumbnail string with case ignored; a null thumbnail on either item
 * makes compare throw.
 */
package com.synetra.community.communities;

import java.util.Comparator;

public class ByTitleComparator implements Comparator<CommunityItem> {
    public int compare(CommunityItem communityItem, CommunityItem communityItem2) {
        return communityItem.getThumbnail().toLowerCase().compareTo(communityItem2.getThumbnail().toLowerCase());
    }
}
