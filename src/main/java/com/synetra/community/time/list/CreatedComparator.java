package com.synetra.community.time.list;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Sorts oldest first. For example, "05-Mar-21 14:30" becomes "202103051430". Month names are
 * parsed as English short names. A null date makes compare throw NullPointerException.
 */
public class CreatedComparator implements Comparator<TimeAccount>
{
    @Override
    public int compare(TimeAccount o1, TimeAccount o2)
    {
        String created1 = toSortableKey(o1.getCreated());
        String created2 = toSortableKey(o2.getCreated());

        return created1.compareTo(created2);
    }

    // Turns a displayed date into a sortable key; unparsable input is returned unchanged
    private String toSortableKey(String created)
    {
        try
        {
            SimpleDateFormat parseFormat = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.ENGLISH);
            Date date = null;

            try { date = parseFormat.parse(created); }
            catch (ParseException parseError) { parseError.printStackTrace(); }

            SimpleDateFormat resultFormat = new SimpleDateFormat("yyyyMMddHHmm");
            // When parsing failed, date is null and format throws, so the outer catch leaves the
            // input as the key.
            created = resultFormat.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return created;
    }
}
