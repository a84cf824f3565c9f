/*
 * Maps payment types to short labels from string resources, and tells whether a tender's
 * cardholder verification used a PIN. Any type that has no label of its own gets the not_available
 * string.
 */
package com.selbetia.pos.receipt;

import android.content.Context;

import com.selbetia.pos.library.constants.enums.CvmResult;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.tmobile.pospro.R;

public final class PaymentMethodHelper {

    public static String getPaymentMethodLabel(Context context, PaymentType type) {
        // The null check must come first, because a switch on a null enum throws a
        // NullPointerException.
        if (type == null) {
            return context.getString(R.string.not_available);
        }

        switch (type) {
            case CreditCard:
                return context.getString(R.string.payment_method_credit_short);
            case DebitCard:
                return context.getString(R.string.payment_method_debit_short);
            case Check:
                return context.getString(R.string.payment_method_check);
            case GiftCertificate:
                return context.getString(R.string.payment_method_gift_certificate_short);
            case GiftCard:
                return context.getString(R.string.payment_method_gift_card_short);
            case EbtCard:
                return context.getString(R.string.payment_method_ebt_card_short);
            // Types not listed above, such as PaymentType.Cash, show as not available.
            default:
                return context.getString(R.string.not_available);
        }
    }

    /**
     * Indicates whether the tender's cardholder verification result is one of the PIN methods.
     * @return True when the CVM result is online PIN or offline PIN (encrypted or plain)
     */
    public static boolean isPinVerified(TxDbTender tender) {
        // A null tender or a null CVM result gives false, and so does any CvmResult other than the
        // three PIN values.
        return tender != null && tender.getCvmResult() != null
                && (tender.getCvmResult() == CvmResult.PinOnline
                    || tender.getCvmResult() == CvmResult.PinOfflineEncr
                    || tender.getCvmResult() == CvmResult.PinOfflinePlain);
    }
}
