package com.norvivan.payments.host.propay.service.merchant.client.contracts;

import android.os.Parcelable;

/**
 * A stored card as the merchant service lists it: holder, number, expiry and the tag the merchant
 * gave it.
 */
public abstract class BaseCreditCard implements Parcelable {

    public abstract String getCardHolderName();

    public abstract String getCardNumber();

    public abstract String getExpirationDate();

    public abstract String getTag();
}
