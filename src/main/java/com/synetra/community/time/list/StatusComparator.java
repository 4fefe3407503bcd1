/*
 * Sorts accounts by status text, ignoring case; a null status throws NullPointerException.
 */
package com.synetra.community.time.list;

import java.util.Comparator;

public class StatusComparator implements Comparator<TimeAccount>
{
    @Override
    public int compare(TimeAccount o1, TimeAccount o2)
    {
        return o1.getStatus().toLowerCase().compareTo(o2.getStatus().toLowerCase());
    }
}
