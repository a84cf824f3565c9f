package com.selbetia.pos.async.cart;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.receipt.UserHelper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Replaces a tender's tip and shifts the tender and transaction totals by the tip difference;
 * returns the transaction number.
 */
public class AdjustTipsTask extends PosAsyncTask<Void,Void,Long>
{
    /*Member Variables*/
    private CartDatabaseWriter tenderDao;

    private long transactionNumber;
    private long tenderNumber;
    private BigDecimal tipAmount;


    /**
     *  Constructor for Asynchronous Worker Task<br>
     *  to update a TxDbTender tip amount and store an indicator that the tip adjustment was executed
     *  {@link TenderAdditionalInfo#setTenderHasAdjustedTip(boolean)}
     * @param activity {@link android.support.v4.app.FragmentActivity Activity} used as context
     * @param transactionNumber {@link Long} transactionNumber associated to the TxDbTender to adjust
     * @param tenderNumber {@link Long} tenderNumber associated to the TxDbTender to adjust
     * @param tipAmount {@link BigDecimal} - the amount to update the tip field on the TxDbTender.
     *         <p><strong>Note:</strong>
     *              Passing {@link BigDecimal#ZERO} here clears the tip field on the TxDbTender
     *         </p>
     */
    public AdjustTipsTask(FragmentActivity activity, long transactionNumber, long tenderNumber, BigDecimal tipAmount)
    {
        super(activity);
        this.transactionNumber = transactionNumber;
        this.tenderNumber = tenderNumber;
        this.tipAmount = tipAmount;
    }

    @Override
    protected Long doInBackground(Void... params)
    {
        if (tenderDao == null)
        {
            tenderDao = new CartDatabaseWriter(app);
        }

        TxDbTender tender = tenderDao.getTender(transactionNumber, tenderNumber);

        if (tender == null)
        {
            throw new IllegalStateException("AdjustTipsFragment : addTip : Selected Tender cannot be Null");
        }

        Date currentDate = new Date();

        // UPDATE THE TENDER
        BigDecimal newTotalAmount = tender.getTotalAmount();
        BigDecimal newAmountReceived = tender.getAmountReceived();

        // A missing old tip counts as zero, so the first adjustment just adds the new tip.
        BigDecimal changeTip = tender.getTipAmount() == null ? BigDecimal.ZERO : tender.getTipAmount();

        // The old tip is removed before the new one is added, so repeat adjustments do not stack.
        // Example: total 50 with tip 5 and new tip 8 gives 53.
        newTotalAmount = newTotalAmount.subtract(changeTip).add(tipAmount);
        newAmountReceived = newAmountReceived.subtract(changeTip).add(tipAmount);

        TenderAdditionalInfo tenderAdditionalInfo = tender.getAdditionalInfo();
        // This flag is written with the amounts, so it is saved whenever the tender update
        // succeeds.
        tenderAdditionalInfo.setTenderHasAdjustedTip(true);

        boolean success = tenderDao.updateTenderAmounts(
                tender.getTransactionNumber(),
                tender.getTenderNumber(),
                tender.getOrderAmount(),
                tender.getChangeAmount() == null
                        ? BigDecimal.ZERO
                        : tender.getChangeAmount(),
                tipAmount,
                newTotalAmount,
                newAmountReceived,
                tender.getSignatureMethod(),
                tenderAdditionalInfo,
                currentDate,
                UserHelper.getUserId());
        if (!success)
        {
            throw new IllegalStateException("AdjustTipsFragment : addTip : Problem updating Tender with new amounts");
        }

        // NOW UPDATE THE TRANSACTION WITH THE TENDER AMOUNTS
        TxDbTransaction transaction = tenderDao.getTransaction(tender.getTransactionNumber());

        if (transaction == null)
        {
            throw new IllegalStateException("AdjustTipsFragment : addTip : Selected Tender Parent Transaction cannot be Null");
        }

        BigDecimal totalTips = transaction.getTotalTips() == null ? BigDecimal.ZERO : transaction.getTotalTips();
        BigDecimal totalPaid = transaction.getTotalPaid();
        BigDecimal grandTotal = transaction.getGrandTotal();

        // The transaction takes the same tip difference as the tender so their totals stay in
        // step. Example: tips 5, old 5, new 8 gives 8.
        totalTips = totalTips.subtract(changeTip).add(tipAmount);
        totalPaid = totalPaid.subtract(changeTip).add(tipAmount);
        grandTotal = grandTotal.subtract(changeTip).add(tipAmount);

        success = tenderDao.updatePaymentTotals(
                transaction.getTransactionNumber(),
                totalPaid,
                totalTips,
                transaction.getTotalChange(),
                grandTotal,
                currentDate,
                UserHelper.getUserId());
        if (!success)
        {
            // The tender is already updated when this throws; the two updates are not applied
            // together.
            throw new IllegalStateException("AdjustTipsFragment : addTip : Problem updating Transaction with new amounts");
        }

        waitForInit();

        return transaction.getTransactionNumber();
    }
}
