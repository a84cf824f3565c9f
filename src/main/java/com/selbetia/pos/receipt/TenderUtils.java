/*
 * Holds yes-or-no checks on tenders and their status values. Apart from isFinalStatus, each check
 * reads the tender directly, so a null tender throws, and hasNonCashTender needs a non-null list.
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;

import java.util.List;
import java.util.logging.Level;

public final class TenderUtils {
    private static final String logTag = TenderUtils.class.getName();

    public static boolean isFinalStatus(TenderStatusType status) {
        // A null status is not final. Only the five listed statuses count as final.
        return status != null
                && (status.equals(TenderStatusType.Completed)
                    || status.equals(TenderStatusType.Cancelled)
                    || status.equals(TenderStatusType.Refunded)
                    || status.equals(TenderStatusType.PartiallyRefunded)
                    || status.equals(TenderStatusType.Resolved));
    }

    public static boolean isNotAuthorized(TxDbTender tender) {
        // Because this is a plain negation, a tender with a null payment type counts as not
        // authorized.
        return !isAuthorized2(tender);
    }

    public static boolean isAuthorized2(TxDbTender tender) {
        // gift cards are always authorized
        boolean retval = false;

        if (tender.getPaymentType() == null) {
            // A missing payment type is logged at SEVERE level and leaves the result false.
            PosLogger.logNested(Level.SEVERE, logTag, "Tender.PaymentType is null");
        } else if (tender.getPaymentType().isAuthorized() || PaymentType.GiftCard == tender.getPaymentType()) {
            retval = true;
        }

        return retval;
    }

    public static boolean isVoided(TxDbTender tender) {
        return TenderCreditStatusType.Voided == tender.getTenderCreditStatusType();
    }

    public static boolean isCancelled(TxDbTender tender) {
        return TenderStatusType.Cancelled == tender.getTenderStatusType();
    }

    public static boolean isWalletTender(TxDbTender tender) {
        // Tenders with no custom fields are never wallet tenders.
        return (tender.getCustomFields() != null && tender.getCustomFields().isWallet());
    }

    public static boolean isNonCashTender(TxDbTender tender) {
        // Non-cash means neither Cash nor a wallet tender. A tender whose payment type is null
        // also counts as non-cash, because null is not equal to Cash.
        return tender.getPaymentType() != PaymentType.Cash && !isWalletTender(tender);
    }

    public static boolean hasNonCashTender(List<TxDbTender> tenders) {
        boolean nonCash = false;
        // Stops at the first non-cash tender. An empty list gives false.
        for (TxDbTender tender : tenders) {
            if (isNonCashTender(tender)) {
                nonCash = true;
                break;
            }
        }
        return nonCash;
    }
}
