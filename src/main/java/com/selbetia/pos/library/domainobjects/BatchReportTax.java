/*
 * Holds one tax line of a batch report (an inventory id, name, rate and amount) and sorts tax
 * lines by name, ignoring case, with nameless lines last.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;

public class BatchReportTax
    implements Comparable<BatchReportTax>
{
    /**
     * Not consulted by compareTo, so two taxes with the same name but different ids compare equal.
     * Collections.sort is stable, so such entries keep their input order.
     */
    private int mInventoryId;
    private String mName;
    private BigDecimal mRate;
    private BigDecimal mAmount;

    public BatchReportTax()
    {

    }

    public int getInventoryId()
    {
        return mInventoryId;
    }

    public void setInventoryId(int inventoryId)
    {
        this.mInventoryId = inventoryId;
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
    public int compareTo(BatchReportTax tax)
    {
        // For example, names "VAT", null, "city" sort to "city", "VAT", null, because 'c' comes
        // before 'v' once case is ignored and null goes last.
        if(this.getName() == null && tax.getName() == null)
        {
            return 0;
        }
        else if (this.getName() == null)
        {
            return 1;
        }
        else if (tax.getName() == null)
        {
            return -1;
        }
        return this.getName().compareToIgnoreCase(tax.getName());
    }
}
