/*
 * Builds the colored title for a tender's amount dialog. It maps the payment type to an upper-case
 * label, and for cards it also adds a card brand and the last four digits. It puts that label into
 * one of two title formats, chosen by whether the instance is a TenderDialogFragment, and paints
 * everything from a fixed character offset to the end of the title in mint.
 */
package com.selbetia.pos.ui.dialog;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.tmobile.pospro.R;

public class TenderAmountFragment extends BaseDialogFragment {

    protected SpannableString formatTenderLabel(TxDbTender payment) {
        // Stays null for any payment type that no branch handles, and String.format then writes it
        // as the text "null".
        String paymentLabel = null;

        PaymentType paymentType = payment.getPaymentType();
        if (paymentType == PaymentType.Cash) {
            paymentLabel = getString(R.string.payment_method_cash).toUpperCase();
        } else if (paymentType == PaymentType.GiftCertificate) {
            paymentLabel = getString(R.string.payment_method_gift_certificate).toUpperCase();
        } else if (paymentType == PaymentType.Check) {
            paymentLabel = getString(R.string.payment_method_check).toUpperCase();
        } else if (paymentType == PaymentType.CustomTender) {
            paymentLabel = payment.getCustomFields().getCustomTenderName().toUpperCase();
        } else if (paymentType == PaymentType.CreditCard || paymentType == PaymentType.DebitCard || paymentType == PaymentType.GiftCard) {

            // Only credit and debit cards set this, so a gift card keeps it null and therefore
            // gets the shorter gift card description.
            String cardLabel = null;

            //-- Display labels
            if (paymentType == PaymentType.GiftCard) {
                paymentLabel = getString(R.string.payment_method_gift_card_short).toUpperCase();
            } else {
                if (paymentType == PaymentType.CreditCard) {
                    paymentLabel = getString(R.string.payment_method_credit_short).toUpperCase();
                } else {
                    paymentLabel = getString(R.string.payment_method_debit_short).toUpperCase();
                }

                // Uses the stored card type when there is one, and otherwise derives a card name
                // from the redacted card info.
                if (payment.getPaymentCardType() != null) {
                    cardLabel = CardUtils.getCardTypeDisplayName(payment.getPaymentCardType());
                } else {
                    cardLabel = CardUtils.getCardTypeName(payment.getRedactedInfo());
                }
            }

            // This placeholder is kept when there is no redacted info to take the last four digits
            // from.
            String last4Digits = getString(R.string.payment_method_card_unknown_last4digits);
            if (!TextUtils.isEmpty(payment.getRedactedInfo())) {
                last4Digits = CardUtils.getLastFour(payment.getRedactedInfo());
            }
            // The card format takes brand, type and last four digits, while the gift card format
            // takes only type and last four digits.
            if (cardLabel != null) {
                paymentLabel = String.format(getString(R.string.refund_items_tender_amount_dialog_auth_description), cardLabel, paymentLabel, last4Digits);
            } else {
                paymentLabel = String.format(getString(R.string.refund_items_tender_amount_dialog_gift_card_description), paymentLabel, last4Digits);
            }

        }
        String title = String.format(getTenderTitle(), paymentLabel);
        SpannableString spannable = new SpannableString(title);
        // The span runs from the fixed offset to the end, so the offset must match the length of
        // the fixed text that comes before the label in the chosen title string and must not
        // exceed the title's length.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_mint)), getSpanStart(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private int getSpanStart () {
        // The offset goes with the title chosen in getTenderTitle: 27 for the tender amount title
        // and 23 for the single tender tip title.
        return this instanceof TenderDialogFragment? 27 : 23;
    }

    private String getTenderTitle () {
        return this instanceof TenderDialogFragment? getString(R.string.refund_items_tender_amount_dialog_title) : getString(R.string.refund_items_single_tender_tip_dialog_title);
    }

}
