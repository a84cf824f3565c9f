/*
 * Background task that reads discounts from DiscountDao by product id and returns the list once
 * the application is enabled.
 */
package com.selbetia.pos.async.task;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.cache.store.DiscountDao;
import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;

import java.util.List;

public class DiscountTask extends PosAsyncTask<Void, Void, List<DiscountDto>> {

    /**
     * Starts at -1, and no code in this class changes it.
     */
    private int discountId = -1;

    public DiscountTask(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected List<DiscountDto> doInBackground(Void... params) {
        DiscountDao discountDao = new DiscountDao(app);
        // findAllByProductId is called with discountId, which is -1 unless changed.
        List<DiscountDto> discountList = discountDao.findAllByProductId(discountId);

        waitForInit();

        return discountList;
    }
}
