/*
 * Fetches loyalty data through the cart's active provider in the background, with a loading
 * message shown first and dismissed after the result is posted.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.tmobile.pospro.R;

public class LoyaltyFetchTask extends WebServiceTask<Void, Void, Response<LoyaltyDto>>
{
    private LoyaltyDto loyalty;
    private Cart cart;

    public LoyaltyFetchTask(FragmentActivity fragment, LoyaltyDto loyalty, Cart cart)
    {
        super(fragment);
        this.loyalty = loyalty;
        this.cart = cart;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        showMessageResource(R.string.loyalty_loading);
    }

    @Override
    protected Response<LoyaltyDto> doInBackground(Void... args)
    {
        // The provider comes from the cart, and the current auth token goes with the caller's
        // loyalty object to fetchLoyalty.
        Response<LoyaltyDto> retVal = LoyaltyHelper.findActiveProvider(cart).fetchLoyalty(getAuthToken(), loyalty);
        // This waits on waitForInit only once the fetch has returned, so the result is not
        // released before that wait ends.
        waitForInit();
        return retVal;
    }

    @Override
    protected void onPostExecute(Response<LoyaltyDto> loyaltyDtoResponse)
    {
        super.onPostExecute(loyaltyDtoResponse);
        // Runs after the base post-execute step, so the base class sees the response before the
        // message disappears.
        dismissProgress();
    }
}
