/*
 * Holds one fee line of a batch report (name, rate and amount) and orders fee lines by name,
 * ignoring case, with unnamed lines sorted last.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;

public class BatchReportFee
    implements Comparable<BatchReportFee>
{
    private String mName;
    private BigDecimal mRate;
    private BigDecimal mAmount;

    public BatchReportFee()
    {

    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public BigDecimal getRate()
    {
        return mRate;
    }

    public void setRate(BigDecimal rate)
    {
        this.mRate = rate;
    }

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.mAmount = amount;
    }

    @Override
    public int compareTo(BatchReportFee fee)
    {
        // Null names sort after every named fee and tie with each other. For example, "tip", null,
        // "Bag" sorts to "Bag", "tip", null. "Bag" and "bag" compare as 0, and rate and amount
        // play no part in the order.
        if(this.getName() == null && fee.getName() == null)
        {
            return 0;
        }
        else if (this.getName() == null)
        {
            return 1;
        }
        else if (fee.getName() == null)
        {
            return -1;
        }
        return this.getName().compareToIgnoreCase(fee.getName());
    }
}
