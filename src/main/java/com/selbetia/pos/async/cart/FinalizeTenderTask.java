/*
 * Marks one tender as finalized and completed in the background, then flags its parent transaction
 * as ready to upload. doInBackground creates the database writer on first use, writes the tender's
 * completion fields, then writes the transaction's revision status. It throws
 * IllegalStateException as soon as either write reports failure, and because the tender is written
 * first, a failed tender write leaves the transaction untouched. It then calls waitForInit and
 * returns the tender object passed to the constructor.
 */
package com.selbetia.pos.async.cart;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.receipt.UserHelper;

import java.util.Date;

public class FinalizeTenderTask extends PosAsyncTask<Void, Void, TxDbTender>
{
    /*Member Variables*/
    private CartDatabaseWriter tenderDao;
    private TxDbTender tender;

    /**
     * Constructor for Asynchronous Worker Task to finalize a {@link TxDbTender} and mark its
     * transaction as ready to upload
     * @param activity {@link FragmentActivity Activity} that started the task
     * @param tender {@link TxDbTender} to finalize
     */
    public FinalizeTenderTask(FragmentActivity activity, TxDbTender tender)
    {
        super(activity);
        this.tender = tender;
    }

    @Override
    protected TxDbTender doInBackground(Void... params)
    {
        if (tenderDao == null)
        {
            tenderDao = new CartDatabaseWriter(app);
        }

        // One timestamp is reused for both date arguments of the tender write and for the
        // transaction revision, so both records carry the same instant.
        Date currentDate = new Date();
        int loggedInStoreUserId = UserHelper.getUserId();

        // Auth code, additional info and tip amount come from the tender object supplied to the
        // constructor, not from a fresh database read.
        boolean success = tenderDao.updateTenderCompletion(
                tender.getTransactionNumber(),
                tender.getTenderNumber(),
                currentDate,
                loggedInStoreUserId,
                currentDate,
                TenderRecordStatus.Finalized,
                TenderCreditStatusType.Completed,
                tender.getAuthCode(),
                tender.getAdditionalInfo(),
                tender.getTipAmount());
        if (!success)
        {
            throw new IllegalStateException("AdjustTipsCompleteFinalizeTenderTask : doInBackground : Problem updating Tender with finalized values");
        }

        // NOW UPDATE THE TRANSACTION
        success = tenderDao.updateTransactionRevisionStatus(
                tender.getTransactionNumber(),
                currentDate,
                loggedInStoreUserId,
                TransactionRecordStatus.ReadyToUpload);
        // Reached only after the tender write succeeded, so a failure here throws while the tender
        // is already stored as finalized.
        if (!success)
        {
            throw new IllegalStateException("AdjustTipsCompleteFinalizeTenderTask : doInBackground : Problem updating Transaction Revision Time/User");
        }

        waitForInit();

        return tender;
    }
}
