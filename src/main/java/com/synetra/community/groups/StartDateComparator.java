/*
 * Orders group records by time using their created-date text, which is expected in day, short
 * month, two-digit year, hour and minute form.
 */
package com.synetra.community.groups;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class StartDateComparator implements Comparator<GroupData> {

    @Override
    public int compare(GroupData objLeft, GroupData objRight) {
        return toSortKey(objLeft.getCreatedDate()).compareTo(toSortKey(objRight.getCreatedDate()));
    }

    /**
     * Rewrites the date as year, month, day, hour and minute digits so string order matches time
     * order. If parsing fails, date stays null and format throws. The outer catch then returns the
     * original text, which compares as text against the digit keys.
     */
    private String toSortKey(String dateString){
        try {
            String dateFormatString = "dd-MMM-yy HH:mm";
            Date date = null;
            SimpleDateFormat dateFormat = null;
            String sortableDateString = "";

            // MMM month names are parsed as English short month names.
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
