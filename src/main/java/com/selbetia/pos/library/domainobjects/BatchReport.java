/*
 * Holds a batch summary: a count of tip-adjust tenders, a list of deposit records, per-user tip
 * totals keyed by int, and an int-to-string map. The setters replace whole collections, while
 * addDeposit appends to the current list. getDeposit and getCustomTenderDeposits scan that same
 * list by payment type. The getters return the live collections, so changes made through them show
 * up in the report.
 */
package com.selbetia.pos.library.domainobjects;

import android.util.SparseArray;

import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.transferobjects.BatchDepositDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatchReport
{
    /**
     * Plain counter set from outside; nothing in this class increments it.
     */
    private int mTipAdjustTenderCount = 0;
    private List<BatchDepositDto> mDeposits = new ArrayList<>();
    /**
     * SparseArray maps int keys to values without boxing the keys, unlike the HashMap used below.
     */
    private SparseArray<BigDecimal> mUserTipTotalMap = new SparseArray<>();

    private HashMap<Integer,String> mAdjustTipsUserIds = new HashMap<>();

    public BatchReport()
    {

    }

    public int getTipAdjustTenderCount()
    {
        return mTipAdjustTenderCount;
    }

    public void setTipAdjustTenderCount(int tipAdjustTenderCount)
    {
        this.mTipAdjustTenderCount = tipAdjustTenderCount;
    }

    public List<BatchDepositDto> getDeposits()
    {
        return mDeposits;
    }

    public void setDeposits(List<BatchDepositDto> deposits)
    {
        // Replaces the list reference itself. Passing null makes addDeposit, getDeposit and
        // getCustomTenderDeposits throw NullPointerException.
        this.mDeposits = deposits;
    }

    public void addDeposit(BatchDepositDto deposit)
    {
        this.mDeposits.add(deposit);
    }

    public SparseArray<BigDecimal> getUserTipTotalMap()
    {
        return mUserTipTotalMap;
    }

    public void setUserTipTotalMap(SparseArray<BigDecimal> userTipTotalMap)
    {
        this.mUserTipTotalMap = userTipTotalMap;
    }

    public HashMap<Integer,String> getAdjustTipsUserIds()
    {
        return mAdjustTipsUserIds;
    }

    public void setAdjustTipsUserIds(HashMap<Integer,String> adjustTipsUserIds)
    {
        this.mAdjustTipsUserIds = adjustTipsUserIds;
    }

    /**
     * Returns the first deposit whose payment type equals the argument, or null if there is none.
     * Later deposits of the same type are never returned, so use getCustomTenderDeposits to see
     * every CustomTender deposit.
     */
    public BatchDepositDto getDeposit(PaymentType paymentType)
    {
        for(BatchDepositDto deposit : mDeposits)
        {
            // Calls equals on the deposit's own type, so a deposit whose getPaymentType returns
            // null throws NullPointerException here.
            if(deposit.getPaymentType().equals(paymentType))
            {
                return deposit;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call and keeps the deposits' order; it returns an empty list,
     * never null, when nothing matches.
     */
    public List<BatchDepositDto> getCustomTenderDeposits()
    {
        List<BatchDepositDto> customDeposits = new ArrayList<>();

        for(BatchDepositDto deposit : mDeposits)
        {
            if(deposit.getPaymentType().equals(PaymentType.CustomTender))
            {
                customDeposits.add(deposit);
            }
        }
        return customDeposits;
    }
}
