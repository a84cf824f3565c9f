/*
 * Mutable value holder: the two-argument constructor names a tender kind, the setters store its
 * quantity and total, and compareTo lets a list of rows be sorted by id alone.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;

/**
 * One tender line of a batch report: how many tenders of a kind were taken and their total.
 * Ordering uses the id, which the report loader assigns per tender kind (cash first, then the
 * card brands and the other tenders).
 */
public class BatchReportTender
    implements Comparable<BatchReportTender>
{
    private int mId;
    private String mName;
    private int mQuantity;
    /**
     * Starts at BigDecimal.ZERO, not null, so a fresh row can be read or added to at once;
     * setTotalAmount still accepts null.
     */
    private BigDecimal mTotalAmount = BigDecimal.ZERO;

    /**
     * Leaves id 0, name null, quantity 0 and total zero for the setters to fill.
     */
    public BatchReportTender()
    {

    }

    /**
     * Starts with a quantity of 0 and a total of 0, ready to be added to.
     */
    public BatchReportTender(int id, String name)
    {
        this.mId = id;
        this.mName = name;
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        this.mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public int getQuantity()
    {
        return mQuantity;
    }

    public void setQuantity(int quantity)
    {
        this.mQuantity = quantity;
    }

    public BigDecimal getTotalAmount()
    {
        return mTotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount)
    {
        this.mTotalAmount = totalAmount;
    }

    @Override
    public int compareTo(BatchReportTender tender)
    {
        // Integer.compare avoids the overflow that subtracting ids could cause; rows with the same
        // id are ties whatever their names.
        return Integer.compare(this.getId(), tender.getId());
    }
}
