/*
 * Builds, off the main thread, a map from each user id that created a tender in one transaction to
 * that user's display name. loadInBackground hands off to loadTipLabels, which reads the creator
 * ids through the database writer and looks up each distinct id's name once.
 */
package com.selbetia.pos.async.cart;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.receipt.UserHelper;

import java.util.HashMap;
import java.util.List;

public class LoadTipLabelsTask extends ParamsLoader
{
    /**
     * Field initializers run after the superclass constructor, so this uses whatever app value the
     * base class has set by then.
     */
    private CartDatabaseWriter tenderDao = new CartDatabaseWriter(app);
    private long transactionNumber;

    public LoadTipLabelsTask(Context context, long transactionNumber)
    {
        super(context, transactionNumber);
        this.transactionNumber = transactionNumber;
    }

    @Override
    public Object loadInBackground()
    {
        return loadTipLabels();
    }

    /**
     * Maps each tender creator id of the transaction to its display name
     */
    public HashMap<Integer, String> loadTipLabels()
    {
        List<Integer> createdByIds = tenderDao.getTenderCreatorIds(transactionNumber);
        HashMap<Integer, String> displayLabels = new HashMap<>();

        for (int id : createdByIds)
        {
            // Repeated ids get one lookup each: ids [4, 7, 4] give two entries, and an empty list
            // gives an empty map.
            if(!displayLabels.containsKey(id))
            {
                displayLabels.put(id, UserHelper.getUserDisplayName(id, true));
            }
        }

        return displayLabels;
    }

}
