/*
 * Takes payment requests for ProPay and answers each one through the response listener it was
 * built with. sendRequest runs check first. A batch close or a transaction adjustment is then
 * answered at once. Any other request is turned into a ProPayTransactionEvent by toEvent and
 * handed to the shared ProPayDatabaseManager singleton. An approval is built by approve only after
 * the store's callback reports success, and a refusal, an unavailable store or a save error goes
 * through decline instead. Both approve and decline use withCard to copy card details onto the
 * response.
 */
package com.norvivan.payments.host.propay;

import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;
import com.norvivan.payments.host.propay.enums.ProPayEncryptingDeviceType;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.TransactionStatus;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.enums.EncryptionType;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.gateway.RequestSender;
import com.norvivan.payments.library.gateway.ResponseListener;
import com.norvivan.payments.library.gateway.request.GatewayRequest;
import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.gateway.type.TransactionType2;
import com.norvivan.payments.library.utils.CardDataHelper;

import java.util.Calendar;

import timber.log.Timber;

/**
 * ProPay gateway controller that captures transactions offline: each sale, authorization, capture,
 * refund or void is checked, kept in the ProPay offline store (ProPayDatabaseManager) as a pending
 * offline transaction for later upload to ProPay, and answered as approved offline with the
 * store's transaction id. A request that fails the checks, or that the store cannot keep, is
 * declined with the reason. The store must have been set up with ProPayDatabaseManager.init and
 * saving allowed.
 */
class ProPayGatewayController implements RequestSender {

    /**
     * Every offline approval carries this as its status message, and each stored event keeps it as
     * its response message, so the stored record and the returned response read the same.
     */
    static final String OFFLINE_APPROVAL_MESSAGE = "Approved offline; pending upload to ProPay.";
    /**
     * Every decline carries this response code, whichever check or failure caused it.
     */
    private static final String DECLINED_RESPONSE_CODE = "05";

    /**
     * Comes from the ProPay username credential; in this class it appears only in the debug log.
     */
    private final String userId;
    private final ResponseListener responseListener;

    ProPayGatewayController(String userId, ResponseListener responseListener) {
        this.userId = userId;
        this.responseListener = responseListener;
    }

    @Override
    public void sendRequest(final GatewayRequest request) {
        Timber.d("ProPay sendRequest() called with: type=[%s], user=[%s]", request.getTransactionType(), userId);
        // The refusal is decided before the store is touched, so a request that fails a check
        // never leaves a pending record behind.
        String refusal = check(request);
        if (refusal != null) {
            respond(decline(request, refusal));
            return;
        }
        if (request.getTransactionType() == TransactionType2.BATCH_CLOSE
                || request.getTransactionType() == TransactionType2.TRANSACTION_ADJUSTMENT) {
            // Nothing to keep: offline transactions are settled when they are uploaded.
            GatewayResponse response = new GatewayResponse(request.getTransactionType());
            response.setApproved(true);
            response.setApprovalCode(request.getOrderId());
            response.setStatusMessage(OFFLINE_APPROVAL_MESSAGE);
            respond(response);
            return;
        }
        final ProPayDatabaseManager store = ProPayDatabaseManager.getInstance();
        // A null store context or disabled saving both decline the request instead of queuing it.
        if (store.getContext() == null || !store.isSaveEnabled()) {
            respond(decline(request, "The ProPay offline store is not available."));
            return;
        }
        // The event is final so the callbacks below can pass it to approve, which reads its
        // transaction id once the save completes.
        final ProPayTransactionEvent event = toEvent(request);
        // Neither callback answers until the store reports back, so the listener hears nothing
        // while the save is in progress.
        store.saveTransaction(event, new ProPayDatabaseManager.DatabaseOperationListener() {
            @Override
            public void onComplete() {
                respond(approve(request, event));
            }

            @Override
            public void onError() {
                respond(decline(request, "The transaction could not be kept for upload to ProPay."));
            }
        });
    }

    private void respond(GatewayResponse response) {
        responseListener.onResponse(response);
    }

    /**
     * Why the request cannot be taken, or null when it can.
     */
    static String check(GatewayRequest request) {
        TransactionType2 type = request.getTransactionType();
        // New charges need card data and a positive amount. Refunds and captures need a reference
        // (order id or description) and a positive amount. Voids and adjustments need only the
        // reference.
        switch (type) {
            case SALE:
            case AUTH:
            case FORCE_AUTH:
                if (request.getCardData() == null) {
                    return "No card data.";
                }
                String pan = request.getCardData().getPan();
                // The Luhn check runs only when a PAN is present, so card data that has only
                // tracks or a KSN is not refused here.
                if (pan != null && !pan.isEmpty() && !passesLuhn(pan)) {
                    return "Invalid card number.";
                }
                // Expiry is checked only for keyed entry; swiped and chip cards pass whatever
                // expiration date they carry.
                if (request.getCardData().getCardDataSource() == EntryMode.KEYED && isExpired(request.getCardData().getExpirationDate())) {
                    return "Card expired.";
                }
                return positiveAmount(request);
            case REFUND:
            case CAPTURE:
                if (request.getOrderId() == null && request.getDescription() == null) {
                    // For example, a REFUND with neither reference gives "No original transaction
                    // to refund."
                    return "No original transaction to " + type.name().toLowerCase() + ".";
                }
                return positiveAmount(request);
            case VOID:
            case TIP_ADJUST:
            case TRANSACTION_ADJUSTMENT:
                return request.getOrderId() == null && request.getDescription() == null
                        ? "No original transaction to " + type.name().toLowerCase().replace('_', ' ') + "." : null;
            case BATCH_CLOSE:
                return null;
            default:
                // Any other TransactionType2 value is refused, with its name in the message.
                return "ProPay cannot process [" + type + "] offline.";
        }
    }

    private static String positiveAmount(GatewayRequest request) {
        // A null amount and zero are both refused; only amounts of at least one pass.
        return request.getAmount() == null || request.getAmount() <= 0 ? "The amount must be greater than zero." : null;
    }

    /**
     * Spaces and hyphens are dropped first, and any other non-digit fails at once. Traced on "4111
     * 1111 1111 1111": the seven doubled 1s give 14, the doubled leading 4 gives 8 and the eight
     * plain 1s give 8, a sum of 30, so it passes.
     */
    static boolean passesLuhn(String pan) {
        String digits = pan.replaceAll("[ -]", "");
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = Character.digit(digits.charAt(i), 10);
            if (digit < 0) {
                return false;
            }
            if (doubled) {
                // Subtracting 9 from a two-digit product equals adding its digits; for example, 7
                // doubles to 14 and becomes 5.
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
            doubled = !doubled;
        }
        // Fewer than 12 digits fails even when the checksum comes out to a multiple of ten.
        return digits.length() >= 12 && sum % 10 == 0;
    }

    /**
     * A keyed expiry is the month then the year, "MMYY" or "MMYYYY"; the card is good through the
     * end of that month. An expiry that cannot be read counts as expired.
     */
    static boolean isExpired(String expiry) {
        // Null, or anything other than exactly four or six digits, counts as expired.
        if (expiry == null || !expiry.matches("\\d{4}|\\d{6}")) {
            return true;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = Integer.parseInt(expiry.substring(2));
        // A two-digit year is read as 20YY.
        if (year < 100) {
            year += 2000;
        }
        // A month of 00, or of 13 and above, cannot be read and so counts as expired.
        if (month < 1 || month > 12) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1 to compare with the 1 to 12 expiry month.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        // Only a strictly earlier month is expired, so a card whose expiry is the current month
        // and year still passes.
        return year < currentYear || (year == currentYear && month < currentMonth);
    }

    /**
     * Builds the pending record the store keeps for upload, setting every field that differs by
     * request type, so one event class covers all request kinds.
     */
    private static ProPayTransactionEvent toEvent(GatewayRequest request) {
        CardData card = request.getCardData();
        TransactionType2 type = request.getTransactionType();
        long amount = request.getAmount() != null ? request.getAmount() : 0L;
        long tip = request.getTipAmount() != null ? request.getTipAmount() : 0L;
        long tax = request.getTaxAmount() != null ? request.getTaxAmount() : 0L;
        // The invoice is the order id, else the description, else the customer reference. The
        // first two are the references that check accepts.
        String invoice = request.getOrderId() != null ? request.getOrderId()
                : (request.getDescription() != null ? request.getDescription() : request.getCustomerReference());
        ProPayTransactionEvent event;
        // Chip and contactless entries become EMV events without track or PAN. Everything else,
        // including a request with no card, becomes a swipe event.
        if (card != null && (card.getCardDataSource() == EntryMode.SCR || card.getCardDataSource() == EntryMode.CONTACTLESS_EMV)) {
            event = ProPayTransactionEvent.createTransactionEventEmv(amount, tip, tax, ProPayTransactionEvent.STATUS_PENDING,
                    invoice, card.getCardholderName(), ProPayEncryptingDeviceType.Ingenico);
        } else {
            event = ProPayTransactionEvent.createTransactionEventSwipe(amount, tip, tax, ProPayTransactionEvent.STATUS_PENDING,
                    invoice, card != null ? card.getTrack1() : null, card != null ? card.getTrack2() : null, null,
                    card != null ? card.getCardholderName() : null, card != null ? card.getPan() : null,
                    card != null ? card.getKsn() : null, card != null && card.getKsn() != null ? EncryptionType.DUKPT : EncryptionType.NONE,
                    null, ProPayEncryptingDeviceType.Ingenico);
            // A keyed card reuses the swipe event but is retyped and also carries expiry, CVV and
            // postal code.
            if (card != null && card.getCardDataSource() == EntryMode.KEYED) {
                event.setTransactionType(ProPayTransactionEvent.TYPE_KEY);
                event.setExpirationDate(card.getExpirationDate());
                event.setCvvCode(card.getCvv2());
                event.setZipCode(card.getPostalCode());
            }
        }
        switch (type) {
            case AUTH:
                event.setTransactionState(ProPayTransactionEvent.TRANSACTION_STATE_AUTH);
                event.setProPayStatus(TransactionStatus.PROPAY_STATUS_PENDING);
                break;
            case CAPTURE:
            // A tip adjust is stored with the same state and status as a capture.
            case TIP_ADJUST:
                event.setTransactionState(ProPayTransactionEvent.TRANSACTION_STATE_CAPTURE);
                event.setProPayStatus(TransactionStatus.PROPAY_STATUS_PENDING);
                break;
            case REFUND:
                // Refunds and voids are stored with negative amounts; for example, a refund of 500
                // is kept as -500.
                event.setAmount(-amount);
                event.setTransactionState(ProPayTransactionEvent.TRANSACTION_STATE_COMPLETED);
                event.setProPayStatus(TransactionStatus.PROPAY_STATUS_VOID_REFUND);
                break;
            case VOID:
                event.setAmount(-amount);
                event.setTransactionState(ProPayTransactionEvent.TRANSACTION_STATE_CANCEL);
                event.setProPayStatus(TransactionStatus.PROPAY_STATUS_VOID_REFUND);
                break;
            // Reached by SALE and FORCE_AUTH; batch close and transaction adjustment never get
            // here because sendRequest answers them first.
            default:
                event.setTransactionState(ProPayTransactionEvent.TRANSACTION_STATE_COMPLETED);
                event.setProPayStatus(TransactionStatus.PROPAY_STATUS_PENDING);
                break;
        }
        event.setRunOffline(1);
        event.setResponseMessage(OFFLINE_APPROVAL_MESSAGE);
        return event;
    }

    /**
     * The store's transaction id identifies the transaction for a later capture, refund or void;
     * its last six digits are the authorization code.
     */
    private static GatewayResponse approve(GatewayRequest request, ProPayTransactionEvent event) {
        GatewayResponse response = withCard(request, new GatewayResponse(request.getTransactionType()));
        String transactionId = event.getTransactionId();
        // replaceAll is called on the id, so it must be non-null by the time the save completes.
        String digits = transactionId.replaceAll("\\D", "");
        response.setApproved(true);
        response.setApprovalCode(transactionId);
        response.setReferenceNumber(transactionId);
        // For example, "TX-000123456789" keeps digits "000123456789" and gives "456789"; an id
        // with six or fewer digits is used whole.
        response.setResponseCode(digits.length() > 6 ? digits.substring(digits.length() - 6) : digits);
        response.setTransactionNumber(request.getAmount() != null ? request.getAmount() : 0L);
        response.setBalance(request.getTipAmount());
        response.setStatusMessage(OFFLINE_APPROVAL_MESSAGE);
        return response;
    }

    private static GatewayResponse decline(GatewayRequest request, String reason) {
        // Built on the request's card details, so a decline shows the same card fields an approval
        // would.
        GatewayResponse response = withCard(request, new GatewayResponse(request.getTransactionType()));
        response.setApproved(false);
        response.setResponseCode(DECLINED_RESPONSE_CODE);
        response.setStatusMessage(reason);
        return response;
    }

    private static GatewayResponse withCard(GatewayRequest request, GatewayResponse response) {
        // Without card data, for example a void by reference, the response gets no card fields.
        if (request.getCardData() != null) {
            response.setCardNetwork(request.getCardData().getCardDataSource());
            response.setReceiptData(CardDataHelper.getCardType(request.getCardData()));
        }
        return response;
    }
}
