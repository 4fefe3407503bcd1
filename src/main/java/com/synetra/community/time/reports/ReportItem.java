/*
 * Holds one row of a time report as plain strings, filled through setters and read by the two
 * report adapters when they bind list rows. No value is parsed or checked, so hours, rate, amount
 * and total arrive already formatted for display. The class is Serializable, so a whole row can be
 * written with Java serialization.
 */
package com.synetra.community.time.reports;

import java.io.Serializable;

public class ReportItem implements Serializable
{
    private String label;
    /**
     * Only looked at on the first row: both adapters draw that row in bold when this is exactly
     * "none".
     */
    private String style;
    /**
     * Shown as the label in the simple list and in the first column of the detailed list.
     */
    private String category;
    private String code;
    private String note;
    private String dateText;
    private String rate;
    private String hours;
    private String status;
    /**
     * When this equals "date", the detailed adapter draws the row as a date header that shows only
     * dateText.
     */
    private String type;
    private String total;
    private String amount;
    /**
     * Shown as the value beside the category in the simple list; the detailed list does not read
     * it.
     */
    private String description;

    public String getStyle()
    {
        return style;
    }

    public String getCategory()
    {
        return category;
    }

    public String getNote()
    {
        return note;
    }

    public String getDateText()
    {
        return dateText;
    }

    public String getRate()
    {
        return rate;
    }

    public String getHours()
    {
        return hours;
    }

    public String getTotal()
    {
        return total;
    }

    public String getAmount()
    {
        return amount;
    }

    public String getType()
    {
        return type;
    }

    public String getDescription()
    {
        return description;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setDateText(String dateText)
    {
        this.dateText = dateText;
    }

    public void setRate(String rate)
    {
        this.rate = rate;
    }

    public void setHours(String hours)
    {
        this.hours = hours;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
