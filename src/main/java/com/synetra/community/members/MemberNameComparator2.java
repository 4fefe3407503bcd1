package com.synetra.community.members;

import java.util.Comparator;

public class MemberNameComparator2 implements Comparator<Member> {

    // orders members by online status, ignoring case
    @Override
    public int compare(Member left, Member right) {
        // A null online status on either member throws NullPointerException.
        return left.getOnlineStatus().toLowerCase().compareTo(right.getOnlineStatus().toLowerCase());
    }
}
