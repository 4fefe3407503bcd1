package com.synetra.community.time.list;

import java.util.Comparator;

/**
 * Case-insensitive by lowercasing both values. A null type throws NullPointerException.
 */
public class TypeComparator implements Comparator<TimeAccount>
{
    @Override
    public int compare(TimeAccount o1, TimeAccount o2)
    {
        return o1.getType().toLowerCase().compareTo(o2.getType().toLowerCase());
    }
}
