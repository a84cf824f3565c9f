/*
 * Holds the figures of a detailed batch report: transaction, tender, tip, tax, fee and user rows,
 * plus money totals and a tender count. It computes nothing, and each value is whatever a caller
 * last set. The six lists start as null until set, while the five totals start at BigDecimal.ZERO
 * and the count at 0. An unfilled report therefore reads as zero amounts but null lists.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;
import java.util.List;

public class BatchReportDetailed
{
    /**
     * The row lists have no initializer, so callers must set them or null-check them before
     * iterating.
     */
    private List<BatchReportTransaction> mTransactionDetails;
    private List<BatchReportTender> mTenderDetails;
    private List<BatchReportTip> mTipDetails;
    private List<BatchReportTax> mTaxDetails;
    private List<BatchReportFee> mFeeDetails;
    private List<BatchReportUser> mUserDetails;
    /**
     * Totals start at zero rather than null so arithmetic on an unfilled report works; the setters
     * accept null, which brings back the null risk.
     */
    private BigDecimal mSubtotal = BigDecimal.ZERO;
    /**
     * One combined figure for taxes and fees. Nothing here ties it to the amounts in mTaxDetails
     * and mFeeDetails, so whoever fills the report must keep them consistent.
     */
    private BigDecimal mTaxAndFeeTotal = BigDecimal.ZERO;
    private BigDecimal mTipTotal = BigDecimal.ZERO;
    private BigDecimal mDiscountTotal = BigDecimal.ZERO;
    /**
     * Stored on its own; no getter derives it from mSubtotal, mDiscountTotal or the other totals.
     */
    private BigDecimal mSalesTotal = BigDecimal.ZERO;
    /**
     * Set independently of mTenderDetails, so it need not equal that list's size.
     */
    private int mTenderQuantity = 0;

    public BatchReportDetailed()
    {

    }

    public List<BatchReportTransaction> getTransactionDetails()
    {
        return mTransactionDetails;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show through
     * getTransactionDetails.
     */
    public void setTransactionDetails(List<BatchReportTransaction> transactionDetails)
    {
        this.mTransactionDetails = transactionDetails;
    }

    public List<BatchReportTender> getTenderDetails()
    {
        return mTenderDetails;
    }

    public void setTenderDetails(List<BatchReportTender> tenderDetails)
    {
        this.mTenderDetails = tenderDetails;
    }

    public List<BatchReportTip> getTipDetails()
    {
        return mTipDetails;
    }

    public void setTipDetails(List<BatchReportTip> tipDetails)
    {
        this.mTipDetails = tipDetails;
    }

    public List<BatchReportTax> getTaxDetails()
    {
        return mTaxDetails;
    }

    public void setTaxDetails(List<BatchReportTax> taxDetails)
    {
        this.mTaxDetails = taxDetails;
    }

    public List<BatchReportFee> getFeeDetails()
    {
        return mFeeDetails;
    }

    public void setFeeDetails(List<BatchReportFee> feeDetails)
    {
        this.mFeeDetails = feeDetails;
    }

    public List<BatchReportUser> getUserDetails()
    {
        return mUserDetails;
    }

    public void setUserDetails(List<BatchReportUser> userDetails)
    {
        this.mUserDetails = userDetails;
    }

    public BigDecimal getSubtotal()
    {
        return mSubtotal;
    }

    public void setSubtotal(BigDecimal subtotal)
    {
        this.mSubtotal = subtotal;
    }

    public BigDecimal getTaxAndFeeTotal()
    {
        return mTaxAndFeeTotal;
    }

    public void setTaxAndFeeTotal(BigDecimal taxAndFeeTotal)
    {
        this.mTaxAndFeeTotal = taxAndFeeTotal;
    }

    public BigDecimal getTipTotal()
    {
        return mTipTotal;
    }

    public void setTipTotal(BigDecimal tipTotal)
    {
        this.mTipTotal = tipTotal;
    }

    public BigDecimal getDiscountTotal()
    {
        return mDiscountTotal;
    }

    public void setDiscountTotal(BigDecimal discountTotal)
    {
        this.mDiscountTotal = discountTotal;
    }

    public BigDecimal getSalesTotal() { return mSalesTotal; }

    public void setSalesTotal(BigDecimal salesTotal) { this.mSalesTotal = salesTotal; }

    public int getTenderQuantity()
    {
        return mTenderQuantity;
    }

    public void setTenderQuantity(int tenderQuantity)
    {
        this.mTenderQuantity = tenderQuantity;
    }
}
