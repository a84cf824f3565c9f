/*
 * Holds one user's figures for a batch report: counts and BigDecimal totals for sales, refunds,
 * collected and refunded tips, subtotal, discounts, and taxes and fees, plus a list of tender
 * entries. Callers fill it through the setters. The constructor sets only the id and name, and it
 * starts every count at 0 and every total at BigDecimal.ZERO. Sorting a list of these with
 * compareTo puts negative-id users first and then orders users by name, ignoring case.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;
import java.util.List;

public class BatchReportUser implements Comparable<BatchReportUser>
{
    /**
     * compareTo treats negative ids specially and sorts them ahead of all non-negative ids.
     */
    private int mId;
    private int mTipsCollectedCount;
    private int mTipsRefundedCount;
    private int mRefundCount;
    private int mSalesCount;

    private String mName;

    private BigDecimal mTipsCollectedTotal;
    private BigDecimal mTipsRefundedTotal;
    private BigDecimal mRefundTotal;
    private BigDecimal mSalesTotal;
    private BigDecimal mSubtotal;
    private BigDecimal mDiscountTotal;
    private BigDecimal mTaxAndFeeTotal;

    /**
     * The constructor leaves this null, and it stays null until setTenders is called, so readers
     * must handle a missing list.
     */
    private List<BatchReportTender> mTenders;

    public BatchReportUser(int id, String name)
    {
        mId = id;

        mTipsCollectedCount = 0;
        mTipsRefundedCount = 0;
        mRefundCount = 0;
        mSalesCount = 0;

        mName = name;

        // Totals start at BigDecimal.ZERO rather than null, so the getters return a usable number
        // even for a user with no activity.
        mTipsCollectedTotal = BigDecimal.ZERO;
        mTipsRefundedTotal = BigDecimal.ZERO;
        mRefundTotal = BigDecimal.ZERO;
        mSalesTotal = BigDecimal.ZERO;
        mSubtotal = BigDecimal.ZERO;
        mDiscountTotal = BigDecimal.ZERO;
        mTaxAndFeeTotal = BigDecimal.ZERO;
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getTipsCollectedCount()
    {
        return mTipsCollectedCount;
    }

    public void setTipsCollectedCount(int tipsCollectedCount)
    {
        mTipsCollectedCount = tipsCollectedCount;
    }

    public int getTipsRefundedCount()
    {
        return mTipsRefundedCount;
    }

    public void setTipsRefundedCount(int tipsRefundedCount)
    {
        mTipsRefundedCount = tipsRefundedCount;
    }

    public int getRefundCount()
    {
        return mRefundCount;
    }

    public void setRefundCount(int refundCount)
    {
        mRefundCount = refundCount;
    }

    public int getSalesCount()
    {
        return mSalesCount;
    }

    public void setSalesCount(int salesCount)
    {
        mSalesCount = salesCount;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public BigDecimal getTipsCollectedTotal()
    {
        return mTipsCollectedTotal;
    }

    public void setTipsCollectedTotal(BigDecimal tipsCollectedTotal)
    {
        mTipsCollectedTotal = tipsCollectedTotal;
    }

    public BigDecimal getTipsRefundedTotal()
    {
        return mTipsRefundedTotal;
    }

    public void setTipsRefundedTotal(BigDecimal tipsRefundedTotal)
    {
        mTipsRefundedTotal = tipsRefundedTotal;
    }

    public BigDecimal getRefundTotal()
    {
        return mRefundTotal;
    }

    public void setRefundTotal(BigDecimal refundTotal)
    {
        mRefundTotal = refundTotal;
    }

    public BigDecimal getSalesTotal()
    {
        return mSalesTotal;
    }

    public void setSalesTotal(BigDecimal salesTotal)
    {
        mSalesTotal = salesTotal;
    }

    public BigDecimal getSubtotal()
    {
        return mSubtotal;
    }

    public void setSubtotal(BigDecimal subtotal)
    {
        mSubtotal = subtotal;
    }

    public BigDecimal getDiscountTotal()
    {
        return mDiscountTotal;
    }

    public void setDiscountTotal(BigDecimal discountTotal)
    {
        mDiscountTotal = discountTotal;
    }

    public BigDecimal getTaxAndFeeTotal()
    {
        return mTaxAndFeeTotal;
    }

    public void setTaxAndFeeTotal(BigDecimal taxAndFeeTotal)
    {
        mTaxAndFeeTotal = taxAndFeeTotal;
    }

    public List<BatchReportTender> getTenders()
    {
        return mTenders;
    }

    public void setTenders(List<BatchReportTender> tenders)
    {
        mTenders = tenders;
    }

    /**
     * Orders users by the sign of the id, then by name ignoring case, with null names last. For
     * example, "alice" sorts before "Bob" because compareToIgnoreCase compares 'a' with 'b' and
     * returns a negative value.
     */
    @Override
    public int compareTo(BatchReportUser o)
    {
        // Any user with a negative id sorts before every other user, and this is checked before
        // names. Two users with negative ids are ordered between themselves by name.
        if(getId() < 0 && o.getId() >= 0)
        {
            // Example: ids -1 and 5 give -1 here, so the negative-id user comes first whatever the
            // names.
            return -1;
        }
        else if(o.getId() < 0 && getId() >= 0)
        {
            return 1;
        }
        else if(getName() == null && o.getName() == null)
        {
            // This is reached only when both ids are negative or both are non-negative. Two null
            // names then count as equal.
            return 0;
        }
        else if(getName() == null)
        {
            // only this user object has a null name so we want to sort us after 'o'
            return 1;
        }
        else if(o.getName() == null)
        {
            // only 'o's name is null so we want it sorted after us
            return -1;
        }

        // now that we have taken every null case into consideration, we have to do a String comparison
        return getName().compareToIgnoreCase(o.getName());
    }
}
