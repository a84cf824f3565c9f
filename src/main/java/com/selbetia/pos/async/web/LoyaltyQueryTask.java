/*
 * Queries loyalty data through the cart's active provider in the background. A loading message
 * covers the call and is dismissed once the result has been posted.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.tmobile.pospro.R;

public class LoyaltyQueryTask extends WebServiceTask<Void, Void, Response<LoyaltyDto>>
{
    private LoyaltyDto loyalty;
    private Cart cart;

    public LoyaltyQueryTask(FragmentActivity fragment, LoyaltyDto loyalty, Cart cart)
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
        // The cart decides which provider handles the query, and the provider receives the auth
        // token and the caller's loyalty object.
        Response<LoyaltyDto> retVal = LoyaltyHelper.findActiveProvider(cart).queryLoyalty(getAuthToken(), loyalty);
        // The query has already finished here; the return is held until waitForInit completes.
        waitForInit();
        return retVal;
    }

    @Override
    protected void onPostExecute(Response<LoyaltyDto> loyaltyDtoResponse)
    {
        super.onPostExecute(loyaltyDtoResponse);
        // Removing the progress after the base call keeps the message up until the base class has
        // handled the result.
        dismissProgress();
    }
}
