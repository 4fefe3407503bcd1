/*
 * Sorts accounts by name in alphabetical order, ignoring case; a null name throws.
 */
package com.synetra.community.time.list;

import java.util.Comparator;

public class NameComparator implements Comparator<TimeAccount>
{
    @Override
    public int compare(TimeAccount o1, TimeAccount o2)
    {
        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
    }
}
