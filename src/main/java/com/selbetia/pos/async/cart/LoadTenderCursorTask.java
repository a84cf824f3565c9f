package com.selbetia.pos.async.cart;

import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.async.CursorAsyncLoader;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;

/**
 * LoadTenderCursorTask is an Asynchronous Cursor Loader Task that returns a collection
 * of {@link com.selbetia.pos.library.domainobjects.TxDbTender} associated to a {@link com.selbetia.pos.library.domainobjects.TxDbTransaction}
 */
public class LoadTenderCursorTask extends CursorAsyncLoader
{
    /*Member Variables*/
    private CartDatabaseWriter tenderDao;

    private long transactionNumber;
    private int tenderNumber;

    @Override
    public Object loadInBackground()
    {
        return loadData();
    }

    /**
     * Constructor for Asynchronous CursorLoader to retrieve the collection of {@link android.database.Cursor Cursor}
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param transactionNumber transaction number the tenders belong to
     * @param tenderNumber tender number used in the query
     */
    public LoadTenderCursorTask(Context context, long transactionNumber, int tenderNumber)
    {
        // Only the context goes to the base loader; both numbers are kept in fields.
        super(context);
        this.transactionNumber = transactionNumber;
        this.tenderNumber = tenderNumber;
    }

    @Override
    public Cursor loadData()
    {
        if (tenderDao == null)
        {
            tenderDao = new CartDatabaseWriter(app);
        }

        // Returns only open tenders matching both numbers; closing the cursor is left to the
        // loader framework.
        return tenderDao.queryOpenTenders(transactionNumber, tenderNumber);
    }
}
