/*
 * Holds one user's line in a batch tip report (user id, user name, sales total and tips collected)
 * and sorts lines by user name, ignoring case, with nameless lines last. The two-argument
 * constructor starts both amounts at BigDecimal.ZERO, so callers can add to them at once. The
 * no-argument constructor leaves the amounts null.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;

public class BatchReportTip
    implements Comparable<BatchReportTip>
{
    private int mUserId;
    private String mUserName;
    private BigDecimal mSalesTotal;
    private BigDecimal mTipsCollected;

    /**
     * Leaves every field at its default: id 0 and a null name and amounts, so getSalesTotal and
     * getTipsCollected return null until set.
     */
    public BatchReportTip()
    {

    }

    public BatchReportTip(int userId, String userName)
    {
        this.mUserId = userId;
        this.mUserName = userName;
        // A zero start lets callers accumulate by adding to the getter's value and setting the
        // result back. For example, sales of 10.00 then 5.50 give 15.50 with no null check.
        this.mSalesTotal = BigDecimal.ZERO;
        this.mTipsCollected = BigDecimal.ZERO;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int userId)
    {
        this.mUserId = userId;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String userName)
    {
        this.mUserName = userName;
    }

    public BigDecimal getSalesTotal()
    {
        return mSalesTotal;
    }

    public void setSalesTotal(BigDecimal salesTotal)
    {
        this.mSalesTotal = salesTotal;
    }

    public BigDecimal getTipsCollected()
    {
        return mTipsCollected;
    }

    public void setTipsCollected(BigDecimal tipsCollected)
    {
        this.mTipsCollected = tipsCollected;
    }

    @Override
    public int compareTo(BatchReportTip tip)
    {
        if(this.getUserName() == null && tip.getUserName() == null)
        {
            return 0;
        }
        else if (this.getUserName() == null)
        {
            return 1;
        }
        else if (tip.getUserName() == null)
        {
            return -1;
        }
        return this.getUserName().compareToIgnoreCase(tip.getUserName());
    }
}
