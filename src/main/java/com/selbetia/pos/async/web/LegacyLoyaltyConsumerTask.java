/*
 * Looks up a consumer's legacy loyalty status through the active loyalty provider while a loading
 * message is shown. The message appears before the background work and is dismissed once the
 * result is posted.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.LegacyLoyaltyConsumerStatusResponse;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.tmobile.pospro.R;

public class LegacyLoyaltyConsumerTask extends WebServiceTask<Void, Void, LegacyLoyaltyConsumerStatusResponse>
{
    private String consumerId;

    public LegacyLoyaltyConsumerTask(FragmentActivity fragment, String consumerId)
    {
        super(fragment);
        this.consumerId = consumerId;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Shown after the base pre-execute step so that the base class setup has run first.
        showMessageResource(R.string.loyalty_loading);
    }

    @Override
    protected LegacyLoyaltyConsumerStatusResponse doInBackground(Void... args)
    {
        // This takes the provider without a cart and passes only the consumer id, with no auth
        // token.
        LegacyLoyaltyConsumerStatusResponse status = LoyaltyHelper.findActiveProvider().getLegacyLoyaltyConsumerStatus(consumerId);
        // Called only after the provider lookup has returned, so the status is held until
        // waitForInit finishes.
        waitForInit();
        return status;
    }

    @Override
    protected void onPostExecute(LegacyLoyaltyConsumerStatusResponse legacyLoyaltyConsumerStatusResponse)
    {
        super.onPostExecute(legacyLoyaltyConsumerStatusResponse);
        // The base class gets the result first; the loading message is removed afterward.
        dismissProgress();
    }
}
