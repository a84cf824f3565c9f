/*
 * Holds one transaction row of a batch report: order number, tender payment type and name,
 * transaction type, total, date, tender info, entry method and tip. It only stores values; it does
 * no math and defines no ordering, so callers sort or total these rows themselves. Every field
 * starts at its default, so the order number reads 0 and every other getter returns null until
 * set.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.webservices.enums.BatchReportTransactionType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;

import java.math.BigDecimal;
import java.util.Date;

public class BatchReportTransaction
{
    /**
     * An int that defaults to 0, so an unset row cannot be told apart from a row whose order
     * number is 0.
     */
    private int mOrderNumber;
    /**
     * Uses the same PaymentType that BatchReport.getDeposit matches on, so rows and deposits can
     * be paired by it.
     */
    private PaymentType mTenderPaymentType;
    private String mTenderName;
    private BatchReportTransactionType mTransactionType;
    /**
     * The total and mTransactionTip are separate fields; nothing here links them or says whether
     * one includes the other.
     */
    private BigDecimal mTransactionTotal;
    /**
     * java.util.Date is mutable, and the getter and setter pass the same object, so changing a
     * returned Date changes this row too.
     */
    private Date mTransactionDate;
    private String mTenderInfo;
    private TenderMethod mTenderEntryMethod;
    /**
     * Null until set, unlike BatchReportTip, which starts its amounts at zero; check before adding
     * it to a total.
     */
    private BigDecimal mTransactionTip;

    public BatchReportTransaction()
    {

    }

    public int getOrderNumber()
    {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber)
    {
        this.mOrderNumber = orderNumber;
    }

    public PaymentType getTenderPaymentType()
    {
        return mTenderPaymentType;
    }

    public void setTenderPaymentType(PaymentType tenderPaymentType)
    {
        this.mTenderPaymentType = tenderPaymentType;
    }

    public String getTenderName()
    {
        return mTenderName;
    }

    public void setTenderName(String tenderName)
    {
        this.mTenderName = tenderName;
    }

    public BatchReportTransactionType getTransactionType()
    {
        return mTransactionType;
    }

    public void setTransactionType(BatchReportTransactionType transactionType)
    {
        this.mTransactionType = transactionType;
    }

    public BigDecimal getTransactionTotal()
    {
        return mTransactionTotal;
    }

    public void setTransactionTotal(BigDecimal transactionTotal)
    {
        this.mTransactionTotal = transactionTotal;
    }

    public Date getTransactionDate() { return mTransactionDate; }

    public void setTransactionDate(Date transactionDate) { this.mTransactionDate = transactionDate; }

    public String getTenderInfo()
    {
        return mTenderInfo;
    }

    public void setTenderInfo(String tenderInfo)
    {
        this.mTenderInfo = tenderInfo;
    }

    public TenderMethod getTenderEntryMethod()
    {
        return mTenderEntryMethod;
    }

    public void setTenderEntryMethod(TenderMethod tenderEntryMethod)
    {
        this.mTenderEntryMethod = tenderEntryMethod;
    }

    public BigDecimal getTransactionTip()
    {
        return mTransactionTip;
    }

    public void setTransactionTip(BigDecimal transactionTip)
    {
        this.mTransactionTip = transactionTip;
    }
}
