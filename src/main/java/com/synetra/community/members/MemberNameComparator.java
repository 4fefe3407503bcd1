package com.synetra.community.members;

import java.util.Comparator;

public class MemberNameComparator implements Comparator<Member> {
    // orders members by name, ignoring case
    @Override
    public int compare(Member left, Member right) {
        return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
    }
}
