/*
 * Orders group records by time using their category key, which holds text in day, short English
 * month, two-digit year, hour and minute form. Each comparison parses both keys again and rewrites
 * them as year-first digit strings, so plain string comparison follows time order.
 */
package com.synetra.community.groups;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class EndDateComparator implements Comparator<GroupData> {

    @Override
    public int compare(GroupData objLeft, GroupData objRight) {
        return toSortKey(objLeft.getCategoryKey()).compareTo(toSortKey(objRight.getCategoryKey()));
    }

    /**
     * If parsing fails, date stays null and format throws. The outer catch then returns the raw
     * text, which compares as text against the digit keys.
     */
    private String toSortKey(String dateString){
        try {
            String dateFormatString = "dd-MMM-yy HH:mm";
            Date date = null;
            SimpleDateFormat dateFormat = null;
            String sortableDateString = "";

            dateFormat = new SimpleDateFormat(dateFormatString, Locale.ENGLISH);
            try {
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            sortableDateString = dateFormat.format(date);
            return sortableDateString;
        }catch (Exception e){
            e.printStackTrace();
        }
        return dateString;
    }
}
