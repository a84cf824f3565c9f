/*
 * Pairs a label with either a date or an amount; each constructor sets only one of the two, so the
 * other getter returns null for that instance.
 */
package com.selbetia.pos.ui.misc;

import java.math.BigDecimal;
import java.util.Date;

public class LabeledValue
{

    private String label;
    private BigDecimal amount;
    private Date date;

    /**
     * The amount stays null for values built this way.
     */
    public LabeledValue( String label, Date date )
    {
        this.label = label;
        this.date = date;
    }

    /**
     * The date stays null for values built this way.
     */
    public LabeledValue( String label, BigDecimal amount )
    {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel()
    {
        return label;
    }

    public Date getDate()
    {
        return date;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }
}
