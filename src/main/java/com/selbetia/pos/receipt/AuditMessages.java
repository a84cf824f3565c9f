/*
 * Builds plain-text, line-by-line audit messages for point-of-sale events and hands each one to
 * AuditLogger. The events covered are sign-in and screen-lock activity, password actions, batch
 * opening, cash and tender counts, held and cancelled orders, tender changes, fees, loyalty
 * points, receipts, completed and refunded transactions, and sync payloads. Almost every method
 * fills a fresh StringBuilder with "\n"-separated lines and ends in logFinancial, or in
 * logFinancialWithTotals when the entry belongs to a transaction or tender. Shared context lines
 * such as user, session, location, device and app version come from helpers inherited from
 * AuditBase. logReceiptAudit is the largest method: it renders a text receipt for a cart and logs
 * it under AuditEvent.OrderReceipt. All methods are static, hold no state between calls, and only
 * read the carts and tenders they are given.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;
import android.util.SparseArray;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.ItemAlertIndicatorDetail;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import com.selbetia.pos.sync.model.SyncPayload;
import com.selbetia.pos.ui.misc.CashQuantities;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stateless collection of static audit formatters that extends AuditBase to reuse its context-line
 * helpers. No call order is required between methods; each one reads its arguments once and logs a
 * single message.
 */
public class AuditMessages extends AuditBase {

    /**
     * Single sink for messages that carry no transaction or tender identifiers. Every event routed
     * here is logged as AuditEvent.FinancialAudit under the caller's tag.
     */
    private static void logFinancial(String tag, String message) {
        AuditLogger.logInfo(tag, AuditEvent.FinancialAudit, message);
    }

    /**
     * Passes the transaction and tender numbers to the logger separately from the text, alongside
     * the FinancialAudit event. Transaction-level callers (completion, full, partial and open
     * refunds) pass 0L as the tender number.
     */
    private static void logFinancialWithTotals(String tag, long appTransactionNumber, long tenderNumber, String message) {
        AuditLogger.logInfo(tag, AuditEvent.FinancialAudit, appTransactionNumber, tenderNumber, message);
    }

    /**
     * Three lines: title, the active user followed by a fixed phrase, and the session line. No
     * location line is included, unlike logout.
     */
    public static void logLogin(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("Successful Login: POS App");
        builder.append("\n").append(activeUserInfo())
               .append(" is now logged in.");
        builder.append("\n").append(sessionInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Records a failed sign-in, so the attempted email is appended exactly as typed, including
     * null or empty. Device info identifies where the attempt came from, in place of the
     * active-user and session lines.
     */
    public static void logFailedLogin(String tag, String attemptedEmail) {
        StringBuilder builder = new StringBuilder();
        builder.append("Unsuccessful Login Attempt: POS App");
        // The attempted value is logged verbatim with no validation, so whatever the caller passes
        // appears in the log.
        builder.append("\n").append("Attempted User: ").append(attemptedEmail);
        builder.append("\n").append(deviceInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Mirrors logLogin with logout wording and adds the location line after the session line.
     */
    public static void logLogout(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("Successful Logout: POS App");
        builder.append("\n").append(activeUserInfo())
               .append(" is now logged out.");
        builder.append("\n").append(sessionInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Logs the user who is being locked out of the screen. It must therefore be called while that
     * user is still the active one, or activeUserInfo() describes the wrong person.
     */
    public static void logScreenLocked(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("POS Screen Lock");
        builder.append("\n").append(activeUserInfo())
               .append(" is no longer the active user.");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Called after the unlock succeeds, so activeUserInfo() names the user who now holds the
     * screen.
     */
    public static void logScreenUnlock(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("Successful POS Screen Unlock");
        builder.append("\n").append(activeUserInfo())
               .append(" is now the active user.");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * attemptCount is appended as given. The caller owns the counting, and this method neither
     * validates nor resets it.
     */
    public static void logFailedScreenUnlock(String tag, int attemptCount) {
        StringBuilder builder = new StringBuilder();
        builder.append("Unsuccessful POS Screen Unlock");
        // The device description follows the "Invalid PIN entered " text on the same line. No user
        // line is written because the PIN did not identify anyone.
        builder.append("\n").append("Invalid PIN entered ").append(deviceInfo());
        builder.append("\n").append(locationInfo());
        builder.append("\n").append("Attempt Count: ").append(attemptCount);

        logFinancial(tag, builder.toString());
    }

    /**
     * The email passed in is rendered through the inherited userLabel helper rather than
     * activeUserInfo(). The user being changed therefore need not be the one signed in.
     */
    public static void logPasswordChange(String tag, String attemptedEmail) {
        StringBuilder builder = new StringBuilder();
        builder.append("Password Change Initiated: POS App");
        builder.append("\n").append(userLabel(attemptedEmail));
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * The reset email sits on the same line as the device description, separated by one space.
     */
    public static void logPasswordReset(String tag, String resetEmail) {
        StringBuilder builder = new StringBuilder();
        builder.append("Password Reset Initiated: POS App");
        builder.append("\n").append("Email: ").append(resetEmail).append(" ").append(deviceInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Logs the locked-out email through userLabel, together with the current session and location
     * lines.
     */
    public static void logUserLockout(String tag, String lockoutEmail) {
        StringBuilder builder = new StringBuilder();
        builder.append("User Lockout: POS App");
        builder.append("\n").append(userLabel(lockoutEmail));
        builder.append("\n").append(sessionInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Same layout as logLogout, with wording that marks the logout as caused by inactivity.
     */
    public static void logSessionExpired(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("Inactivity Logout: POS App");
        builder.append("\n").append(activeUserInfo())
               .append(" is now logged out due to inactivity.");
        builder.append("\n").append(sessionInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Same layout as logScreenLocked, with wording that marks the lock as caused by inactivity.
     */
    public static void logInactivityLock(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("Inactivity Screen Lock");
        builder.append("\n").append(activeUserInfo())
               .append(" is no longer the active user due to inactivity.");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * The batch number is embedded in the title line itself. The starting cash is formatted with
     * the same CurrencyFormatter flag used for other totals in this class.
     */
    public static void logBatchOpened(String tag, TxDbBatch batch) {
        StringBuilder builder = new StringBuilder();
        builder.append("Batch ").append(batch.getBatchNumber()).append(" Opened: POS App");
        builder.append("\n").append("Starting Cash: ").append(CurrencyFormatter.format(true, batch.getStartingCash()));
        builder.append("\n").append(activeUserInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Produces one line per denomination followed by the grand total. The grand total is passed in
     * by the caller and is not recomputed from the counts.
     */
    public static void logCashCounter(String tag, long batchNumber, CashQuantities cashQuantities, BigDecimal total) {
        StringBuilder builder = new StringBuilder();
        builder.append("Cash Counter Saved: POS App");
        builder.append("\n").append("Batch Number: ").append(String.valueOf(batchNumber));
        builder.append("\n").append(activeUserInfo()).append(" saved the results of the cash counter.");
        builder.append("\n").append(locationInfo());
        // Only the first denomination is preceded by "\n". Each formatCountLine result ends with
        // its own newline, so later labels and the final "Grand Total" line need no separator.
        builder.append("\n").append("Pennies ").append(formatCountLine("0.01", cashQuantities.getPennies()));
        builder.append("Nickels ").append(formatCountLine("0.05", cashQuantities.getNickels()));
        builder.append("Dimes ").append(formatCountLine("0.1", cashQuantities.getDimes()));
        builder.append("Quarters ").append(formatCountLine("0.25", cashQuantities.getQuarters()));
        builder.append("Half Dollars ").append(formatCountLine("0.5", cashQuantities.getHalfDollars()));
        builder.append("Dollar Coins ").append(formatCountLine("1", cashQuantities.getDollarCoins()));
        // The bill lines from here on carry no name prefix. Each one starts directly with the
        // formatted denomination value, and the dollar bill shares the "1" value with the dollar
        // coin line above.
        builder.append(formatCountLine("1", cashQuantities.getDollarBills()));
        builder.append(formatCountLine("5", cashQuantities.getFives()));
        builder.append(formatCountLine("10", cashQuantities.getTens()));
        builder.append(formatCountLine("20", cashQuantities.getTwenties()));
        builder.append(formatCountLine("50", cashQuantities.getFifties()));
        builder.append(formatCountLine("100", cashQuantities.getHundreds()));
        builder.append("Grand Total: ").append(CurrencyFormatter.format(true, total));

        logFinancial(tag, builder.toString());
    }

    /**
     * Parses the denomination and the count as exact BigDecimals and multiplies them, so no
     * floating-point rounding enters the line total. For example, "0.25" and "7" give 1.75,
     * rendered as the formatted 0.25, " x 7 = ", the formatted 1.75 and a newline. A count that is
     * not a valid decimal string makes the BigDecimal constructor throw NumberFormatException.
     */
    private static String formatCountLine(String denominationValue, String denominationCount) {
        BigDecimal value = new BigDecimal(denominationValue);
        BigDecimal count = new BigDecimal(denominationCount);
        BigDecimal total = value.multiply(count);

        StringBuilder builder = new StringBuilder();
        // The raw count string is echoed between the two formatted amounts, so the log shows
        // exactly what the counter held.
        builder.append(CurrencyFormatter.format(true, value)).append(" x ").append(denominationCount).append(" = ").append(CurrencyFormatter.format(true, total)).append("\n");
        return builder.toString();
    }

    /**
     * Each of the three totals is written only when its matching save flag is true. If all three
     * flags are false, the message holds just the title, batch number and user line.
     */
    public static void logTenderCounts(String tag, long batchNumber, BigDecimal cashTotal, boolean saveCashCount, BigDecimal checkTotal, boolean saveCheckCount, BigDecimal giftTotal, boolean saveGiftCount) {
        StringBuilder builder = new StringBuilder();
        builder.append("Tender Counts Saved: POS App");
        builder.append("\n").append("Batch Number: ").append(String.valueOf(batchNumber));
        builder.append("\n").append(activeUserInfo()).append(" saved the Tender Counts.");
        if (saveCashCount) {
            builder.append("\n").append("Cash Count Saved: ").append(CurrencyFormatter.format(true, cashTotal));
        }
        if (saveCheckCount) {
            builder.append("\n").append("Check Count Saved: ").append(CurrencyFormatter.format(true, checkTotal));
        }
        if (saveGiftCount) {
            builder.append("\n").append("Gift Certificate Count Saved: ").append(CurrencyFormatter.format(true, giftTotal));
        }

        logFinancial(tag, builder.toString());
    }

    /**
     * The item line uses cart.getObjectCount() with getTotalDue(), and the tender line uses the
     * paid-tender count with getTotalPaid(). getPaidTenders() must return a non-null list here,
     * because size() is called on it directly.
     */
    public static void logOrderHeld(String tag, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Order Held: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart)).append(" in App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("Items: ").append(cart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalDue()));
        builder.append("\n").append("Tenders: ").append(cart.getPaidTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalPaid()));
        builder.append("\n").append("Order Name: ").append(cart.getTransactionOrderName());
        builder.append("\n").append("Identifier: ").append(cart.getTransactionIdentifierName());
        // The server line names the cart's transaction user, which can differ from the active user
        // reported a few lines below.
        builder.append("\n").append(serverInfo(cart.getTransactionUsername()));
        builder.append("\n").append(customerInfo(cart));
        builder.append("\n").append(activeUserInfo());
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * The flag selects entering or exiting wording. Both branches otherwise emit the same three
     * lines.
     */
    public static void logTrainingMode(String tag, boolean enter) {

        if (enter) {
            StringBuilder builder = new StringBuilder();
            builder.append("Entering Training Mode: POS App");
            builder.append("\n").append(activeUserInfo()).append(" entered training mode");
            builder.append("\n").append(locationInfo());

            logFinancial(tag, builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Exiting Training Mode: POS App");
            builder.append("\n").append(activeUserInfo()).append(" exited training mode");
            builder.append("\n").append(locationInfo());

            logFinancial(tag, builder.toString());
        }
    }

    /**
     * Chooses one of three layouts by payment type. Credit, debit, gift and EBT tenders show card
     * type, redacted card info, auth code and method. A CustomTender whose custom fields are
     * marked as a wallet shows its voucher key. Every other type shows amount received and change.
     * Because of the && short-circuit, getCustomFields() is only called for CustomTender payments.
     */
    public static void logTenderAdded(String tag, Cart cart, TxDbTender tender) {
        if (tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard || tender.getPaymentType() == PaymentType.GiftCard || tender.getPaymentType() == PaymentType.EbtCard) {
            // Uses the card type's displayName when one is set, and otherwise the enum constant
            // name of the payment type, for example "GiftCard" when a gift tender has no card
            // type.
            String redactedCardType = (tender.getPaymentCardType() != null) ? tender.getPaymentCardType().displayName : tender.getPaymentType().name();

            StringBuilder builder = new StringBuilder();
            // titleSuffix() comes from AuditBase and is appended to the title of every tender and
            // transaction-level message in this class.
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Added: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            // The card label and the tender's redacted info are joined by one space after two
            // spaces of padding on the charge line.
            builder.append("\n").append("Total Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount())).append("  Card: ").append(redactedCardType).append(" ").append(tender.getRedactedInfo());
            builder.append("\n").append("Auth Code: ").append(tender.getAuthCode());
            builder.append("\n").append("Method: ").append(tender.getTenderMethod());
            builder.append("\n").append(activeUserInfo()).append(" added a ").append(tender.getPaymentType()).append(" tender to the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            // Indexed by the cart's transaction number and this tender's own number, so each
            // tender event can be traced back to its transaction.
            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        } else if (tender.getPaymentType() == PaymentType.CustomTender && tender.getCustomFields().isWallet()) {
            // The voucher key stays an empty string when no field is flagged as one, and the line
            // then prints "Voucher Key: " with nothing after it.
            String redactedWalletToken = "";
            for (CustomTenderFieldDto field : tender.getCustomFields().getFields()) {
                if (field.isVoucherKey()) {
                    redactedWalletToken = field.getFieldValue();
                    // Only the first field flagged as a voucher key is used; any later flagged
                    // fields are ignored.
                    break;
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append("eWallet Tender Added: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            builder.append("\n").append("Total Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount()));
            builder.append("\n").append("Voucher Key: ").append(redactedWalletToken);
            builder.append("\n").append(activeUserInfo()).append(" added a ").append("eWallet tender to the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Added: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            // Non-card tenders report the amount received rather than the total amount, plus the
            // change. For example, a cash tender with 20.00 received and 4.50 change shows both
            // figures on this one line.
            builder.append("\n").append("Total ").append(tender.getPaymentType()).append(": ").append(CurrencyFormatter.format(true, tender.getAmountReceived())).append("  Change: ").append(CurrencyFormatter.format(true, tender.getChangeAmount()));
            builder.append("\n").append(activeUserInfo()).append(" added a ").append(tender.getPaymentType()).append(" tender to the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        }
    }

    /**
     * Has only two layouts, wallet and everything else, so card and non-card failures share the
     * layout that prints a Card field.
     */
    public static void logTenderFailed(String tag, Cart cart, TxDbTender tender, String reason) {
        // Computed before branching because the non-wallet layout always prints a card label. A
        // cash failure, for example, shows "Cash" as its card label when no card type is set.
        String redactedCardType = (tender.getPaymentCardType() != null) ? tender.getPaymentCardType().displayName : tender.getPaymentType().name();

        if (tender.getPaymentType() == PaymentType.CustomTender && tender.getCustomFields().isWallet()) {
            String redactedWalletToken = "";
            for (CustomTenderFieldDto field : tender.getCustomFields().getFields()) {
                if (field.isVoucherKey()) {
                    redactedWalletToken = field.getFieldValue();
                    break;
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append("eWallet Tender Failed: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            // For failures the charge is labelled "Attempted" and taken from getTotalAmount(),
            // because no amount was actually collected.
            builder.append("\n").append("Attempted Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount()));
            // The reason string from the caller is logged verbatim, with null printed as "null" by
            // StringBuilder.
            builder.append("\n").append("Reason: ").append(reason);
            builder.append("\n").append("Voucher Key: ").append(redactedWalletToken);
            builder.append("\n").append(activeUserInfo()).append(" attempted ").append("eWallet tender failed.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Failed: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            builder.append("\n").append("Attempted Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount())).append("  Card: ").append(redactedCardType).append(" ").append(tender.getRedactedInfo());
            builder.append("\n").append("Reason: ").append(reason);
            builder.append("\n").append("Method: ").append(tender.getTenderMethod());
            builder.append("\n").append(activeUserInfo()).append(" attempted ").append(tender.getPaymentType()).append(" tender failed.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        }
    }

    /**
     * Uses the same three-way split and the same card-type fallback as logTenderAdded, with
     * wording for a deletion (void).
     */
    public static void logTenderDeleted(String tag, Cart cart, TxDbTender tender) {
        if (tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard || tender.getPaymentType() == PaymentType.GiftCard || tender.getPaymentType() == PaymentType.EbtCard) {
            String redactedCardType = (tender.getPaymentCardType() != null) ? tender.getPaymentCardType().displayName : tender.getPaymentType().name();

            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Deleted: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            builder.append("\n").append("Total Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount())).append("  Card: ").append(redactedCardType).append(" ").append(tender.getRedactedInfo());
            builder.append("\n").append("Auth Code: ").append(tender.getAuthCode());
            builder.append("\n").append("Method: ").append(tender.getTenderMethod());
            builder.append("\n").append(activeUserInfo()).append(" deleted (voided) a ").append(tender.getPaymentType()).append(" tender from the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            // Logged under the deleted tender's number, so it pairs with the earlier "added" entry
            // for the same tender.
            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        } else if (tender.getPaymentType() == PaymentType.CustomTender && tender.getCustomFields().isWallet()) {
            String redactedWalletToken = "";
            for (CustomTenderFieldDto field : tender.getCustomFields().getFields()) {
                if (field.isVoucherKey()) {
                    redactedWalletToken = field.getFieldValue();
                    break;
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append("eWallet Tender Deleted: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            builder.append("\n").append("Total Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount()));
            builder.append("\n").append("Voucher Key: ").append(redactedWalletToken);
            builder.append("\n").append(activeUserInfo()).append(" deleted (voided) a ").append("eWallet tender from the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Deleted: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            // Like the add case, non-card deletions report amount received and change rather than
            // total amount.
            builder.append("\n").append("Total ").append(tender.getPaymentType()).append(": ").append(CurrencyFormatter.format(true, tender.getAmountReceived())).append("  Change: ").append(CurrencyFormatter.format(true, tender.getChangeAmount()));
            builder.append("\n").append(activeUserInfo()).append(" deleted a ").append(tender.getPaymentType()).append(" tender from the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        }
    }

    /**
     * Uses two layouts: card tenders, and everything else. A wallet CustomTender falls into the
     * second layout and is logged with amount received and change, without its voucher key.
     */
    public static void logTenderDeleteFailed(String tag, Cart cart, TxDbTender tender, String reason) {
        if (tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard || tender.getPaymentType() == PaymentType.GiftCard || tender.getPaymentType() == PaymentType.EbtCard) {
            String redactedCardType = (tender.getPaymentCardType() != null) ? tender.getPaymentCardType().displayName : tender.getPaymentType().name();

            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Delete Failed: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            builder.append("\n").append("Total Charge: ").append(CurrencyFormatter.format(true, tender.getTotalAmount())).append("  Card: ").append(redactedCardType).append(" ").append(tender.getRedactedInfo());
            builder.append("\n").append("Auth Code: ").append(tender.getAuthCode());
            builder.append("\n").append("Method: ").append(tender.getTenderMethod());
            // In the card layout the reason comes after method and auth code. In the other layout
            // it follows the amount line.
            builder.append("\n").append("Reason: ").append(reason);
            builder.append("\n").append(activeUserInfo()).append(" failed to delete (void) a ").append(tender.getPaymentType()).append(" tender from the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Payment - ").append(tender.getPaymentType()).append(" Tender Delete Failed: POS App").append(titleSuffix());
            builder.append("\n").append("App Batch Number: ").append(tender.getBatchNumber());
            builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
            builder.append("\n").append("Tender Name: ").append(tenderName(tender));
            builder.append("\n").append("App Tender Number: ").append(tender.getTenderNumber());
            builder.append("\n").append("Total ").append(tender.getPaymentType()).append(": ").append(CurrencyFormatter.format(true, tender.getAmountReceived())).append("  Change: ").append(CurrencyFormatter.format(true, tender.getChangeAmount()));
            builder.append("\n").append("Reason: ").append(reason);
            builder.append("\n").append(activeUserInfo()).append(" failed to deleted a ").append(tender.getPaymentType()).append(" tender from the order.");
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());

            logFinancialWithTotals(tag, transactionNumber(cart), tender.getTenderNumber(), builder.toString());
        }
    }

    /**
     * Guards against a null paid-tender list by logging a count of 0. The item count and paid
     * total come from the inherited itemCount and paidTotal helpers rather than from cart getters.
     */
    public static void logOrderCancelled(String tag, String source, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Order Cancelled: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Items: ").append(itemCount(cart)).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getGrandTotal()));
        // The null check applies only to the count; paidTotal(cart) is trusted to handle the total
        // itself.
        builder.append("\n").append("Tenders: ").append(cart.getPaidTenders() == null ? 0 : cart.getPaidTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, paidTotal(cart)));
        builder.append("\n").append("Order Name: ").append(cart.getTransactionOrderName());
        builder.append("\n").append("Identifier: ").append(cart.getTransactionIdentifierName());
        builder.append("\n").append(currentOrderInfo());
        // source is appended as given, to record which screen or flow cancelled the order.
        builder.append("\n").append(activeUserInfo()).append(" cancelled order from ").append(source).append(".");
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * The fee rate comes from AppSettings.getTenderProgramValue(cart). A null rate is replaced by
     * zero before TextFormatUtils.toPlainDecimal renders it.
     */
    public static void logFeeSkipped(String tag, Cart cart, BigDecimal amount) {
        BigDecimal p = AppSettings.getTenderProgramValue(cart);

        String feePercentage = TextFormatUtils.toPlainDecimal((p == null) ? BigDecimal.ZERO : p);
        String feeName = AppSettings.getTenderProgramName(cart);
        String feeAmount = CurrencyFormatter.format(true, amount);

        StringBuilder builder = new StringBuilder();
        builder.append("Fee Skipped: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart)).append(" in App Batch Number: ").append(cart.getBatchNumber());
        // The rate, the program name and the formatted amount appear on one line, with the amount
        // supplied by the caller rather than computed here.
        builder.append("\n").append("Fee ").append(feePercentage).append(" ").append(feeName).append(" skipped: ").append(feeAmount);
        builder.append("\n").append(activeUserInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Same construction as logFeeSkipped; only the title and the verb on the fee line differ.
     */
    public static void logFeeAdded(String tag, Cart cart, BigDecimal amount) {
        BigDecimal p = AppSettings.getTenderProgramValue(cart);

        String feePercentage = TextFormatUtils.toPlainDecimal((p == null) ? BigDecimal.ZERO : p);
        String feeName = AppSettings.getTenderProgramName(cart);
        String feeAmount = CurrencyFormatter.format(true, amount);

        StringBuilder builder = new StringBuilder();
        builder.append("Fee Added: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart)).append(" in App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("Fee ").append(feePercentage).append(" ").append(feeName).append(" added: ").append(feeAmount);
        builder.append("\n").append(activeUserInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * The member number is logged as given. Account and device lines are used in place of an
     * active-user line.
     */
    public static void logLoyaltyCheckIn(String tag, String number, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Loyalty Member Check-In: POS App");
        builder.append("\n").append("Provider: ").append(LoyaltyHelper.getProviderType(cart));
        builder.append("\n").append("Member: ").append(number);
        builder.append("\n").append(accountInfo());
        builder.append("\n").append(deviceInfo());
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * displayValue is printed first and appliedValue in brackets. For example, "500" and "5"
     * produce "Points added: 500 [ 5 ]".
     */
    public static void logLoyaltyDiscountAdded(String tag, String number, String displayValue, String appliedValue, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Loyalty Discount Added: POS App");
        builder.append("\n").append("Provider: ").append(LoyaltyHelper.getProviderType(cart));
        builder.append("\n").append("Member: ").append(number);
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Points added: ").append(displayValue).append(" [ ").append(appliedValue).append(" ]");
        builder.append("\n").append(activeUserInfo()).append(" added discount to the order.");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    public static void logLoyaltyDiscountRemoved(String tag, String number, String displayValue, String appliedValue, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Loyalty Discount Removed: POS App");
        builder.append("\n").append("Provider: ").append(LoyaltyHelper.getProviderType(cart));
        builder.append("\n").append("Member: ").append(number);
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Points removed: ").append(displayValue).append(" [ ").append(appliedValue).append(" ]");
        // The trailing sentence repeats displayValue, so it should already read as a points
        // figure.
        builder.append("\n").append(activeUserInfo()).append(" removed ").append(displayValue).append(" Loyalty Points from the order.");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    public static void logLoyaltyCredit(String tag, String number, String displayValue, String appliedValue, Cart cart) {
        // Formats the cart's revision time in the app's time zone as a two-digit month/day/year, a
        // literal " @ " (quoted in the pattern), then 12-hour time with an AM/PM marker.
        String displayDate = TextFormatUtils.formatDate(cart.getTransactionRevisionDateTime(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a");

        StringBuilder builder = new StringBuilder();
        builder.append("Credit Loyalty Points: POS App");
        builder.append("\n").append("Provider: ").append(LoyaltyHelper.getProviderType(cart));
        builder.append("\n").append("Member: ").append(number);
        builder.append("\n").append(accountInfo());
        builder.append("\n").append(deviceInfo());
        builder.append("\n").append(displayDate);
        // The order number is the batch-level order number, distinct from the app transaction
        // number on the next line.
        builder.append("\n").append("Order Number: ").append(cart.getBatchOrderNumber()).append(" in App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("Transaction Number: ").append(transactionNumber(cart));
        // getTransactionType() must be non-null, because name() is called on it directly.
        builder.append("\n").append("Transaction Type: ").append(cart.getTransactionType().name());
        builder.append("\n").append("Total: ").append(CurrencyFormatter.format(true, cart.getGrandTotal()));
        builder.append("\n").append("Points Added: ").append(displayValue).append(" / ").append(appliedValue);
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Same layout as logLoyaltyCredit except for the points line, whose label depends on whether
     * the cart is a refund.
     */
    public static void logLoyaltyDebit(String tag, String number, String displayValue, String appliedValue, Cart cart) {
        String displayDate = TextFormatUtils.formatDate(cart.getTransactionRevisionDateTime(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a");

        StringBuilder builder = new StringBuilder();
        builder.append("Debit Loyalty Points: POS App");
        builder.append("\n").append("Provider: ").append(LoyaltyHelper.getProviderType(cart));
        builder.append("\n").append("Member: ").append(number);
        builder.append("\n").append(accountInfo());
        builder.append("\n").append(deviceInfo());
        builder.append("\n").append(displayDate);
        builder.append("\n").append("Order Number: ").append(cart.getBatchOrderNumber()).append(" in App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Transaction Type: ").append(cart.getTransactionType().name());
        builder.append("\n").append("Total: ").append(CurrencyFormatter.format(true, cart.getGrandTotal()));
        // In a refund the points are taken back, so the label reads "Deducted"; in a sale they
        // were spent, so it reads "Redeemed".
        if (cart.isRefundTransaction()) {
            builder.append("\n").append("Points Deducted: ").append(displayValue).append(" / ").append(appliedValue);
        } else {
            builder.append("\n").append("Points Redeemed: ").append(displayValue).append(" / ").append(appliedValue);
        }
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * actions is a caller-supplied description of what was attempted. It is logged as-is on the
     * last line.
     */
    public static void logLoyaltyFailure(String tag, String number, String actions, Cart cart) {
        String displayDate = TextFormatUtils.formatDate(cart.getTransactionRevisionDateTime(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a");

        StringBuilder builder = new StringBuilder();
        builder.append("Credit/Debit Loyalty Points Failure: POS App");
        builder.append("\n").append("Provider: ").append(LoyaltyHelper.getProviderType(cart));
        builder.append("\n").append("Member: ").append(number);
        builder.append("\n").append(accountInfo());
        builder.append("\n").append(deviceInfo());
        builder.append("\n").append(displayDate);
        builder.append("\n").append("Order Number: ").append(cart.getBatchOrderNumber()).append(" in App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Transaction Type: ").append(cart.getTransactionType().name());
        builder.append("\n").append("Total: ").append(CurrencyFormatter.format(true, cart.getGrandTotal()));
        builder.append("\n").append("Action(s): ").append(actions);

        logFinancial(tag, builder.toString());
    }

    /**
     * Does nothing unless FlavorUtils.isBookFairFlavor() is true. It takes no tag parameter and
     * always logs under the fixed tag "CardTokenState". The amount arrives already formatted as a
     * string.
     */
    public static void logCardTokenState(String action, long tenderNumber, String totalAmount, String redactedCardInfo, String gatewayCardToken) {
        if (FlavorUtils.isBookFairFlavor()) {
            StringBuilder builder = new StringBuilder();
            builder.append(action);
            builder.append("\n").append("TenderNumber ").append(tenderNumber);
            builder.append("\n").append("Amount: ").append(totalAmount);
            builder.append("\n").append("RedactedInfo: ").append(redactedCardInfo);
            builder.append("\n").append("GatewayCardToken: ").append(gatewayCardToken);
            builder.append("\n").append(locationInfo());
            builder.append("\n").append(appVersionInfo());
            builder.append("\n").append(activeUserInfo());

            logFinancial("CardTokenState", builder.toString());
        }
    }

    /**
     * Records that an email address was attached to the cart for its receipt. getPaidTenders()
     * must be non-null here.
     */
    public static void logEmailReceipt(String tag, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Email Receipt: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Items: ").append(cart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalDue()));
        builder.append("\n").append("Tenders: ").append(cart.getPaidTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalPaid()));
        builder.append("\n").append("Order Name: ").append(cart.getTransactionOrderName());
        builder.append("\n").append("Identifier: ").append(cart.getTransactionIdentifierName());
        builder.append("\n").append(currentOrderInfo());
        // The email is read from the cart at call time, so this must run after the address is set
        // on the cart.
        builder.append("\n").append(activeUserInfo()).append(" applied customer email ").append(cart.getTransactionReceiptEmail()).append(" to receipt.");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * printerText is appended verbatim as the printer's description.
     */
    public static void logPrintReceipt(String tag, Cart cart, String printerText) {
        StringBuilder builder = new StringBuilder();
        builder.append("Print Receipt: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Items: ").append(cart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalDue()));
        builder.append("\n").append("Tenders: ").append(cart.getPaidTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalPaid()));
        builder.append("\n").append("Order Name: ").append(cart.getTransactionOrderName());
        builder.append("\n").append("Identifier: ").append(cart.getTransactionIdentifierName());
        builder.append("\n").append(currentOrderInfo());
        builder.append("\n").append(activeUserInfo()).append(" printed receipt to printer ").append(printerText).append(".");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Takes the transaction number and address directly instead of a cart. The actor line uses
     * deviceInfo() rather than activeUserInfo().
     */
    public static void logEmailReceiptSent(String tag, long transactionNumber, String email) {
        StringBuilder builder = new StringBuilder();

        builder.append("Email Receipt: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber);
        builder.append("\n").append(deviceInfo()).append(" emailed receipt to customer email ").append(email).append(".");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Mirrors logEmailReceiptSent for a failed send, with the same inputs and line order.
     */
    public static void logEmailReceiptFailed(String tag, long transactionNumber, String email) {
        StringBuilder builder = new StringBuilder();

        builder.append("Email Receipt Failed: POS App");
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber);
        builder.append("\n").append(deviceInfo()).append(" failed to email receipt to customer email ").append(email).append(".");
        builder.append("\n").append(locationInfo());

        logFinancial(tag, builder.toString());
    }

    /**
     * Credits the transaction's own user via userLabel rather than the active user. It ends with
     * the inherited cart and tender summaries, so the entry carries a full breakdown.
     */
    public static void logTransactionComplete(String tag, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Transaction Complete: POS App").append(titleSuffix());
        builder.append("\n").append("App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Items: ").append(cart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalDue()));
        builder.append("\n").append("Tenders: ").append(cart.getPaidTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalPaid()));
        builder.append("\n").append("Order Name: ").append(cart.getTransactionOrderName());
        builder.append("\n").append("Identifier: ").append(cart.getTransactionIdentifierName());
        builder.append("\n").append(serverInfo(cart.getTransactionUsername()));
        builder.append("\n").append(customerInfo(cart));
        builder.append("\n").append(userLabel(cart.getTransactionUsername())).append(" Transaction successfully completed.");
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());
        builder.append("\n").append(cartSummaryInfo(cart));
        builder.append("\n").append(tenderSummaryInfo(cart));

        // 0L as the tender number marks this as a transaction-level entry rather than one tied to
        // a tender.
        logFinancialWithTotals(tag, transactionNumber(cart), 0l, builder.toString());
    }

    /**
     * Numbers, totals, items and tenders come from the refund cart. Order name, identifier and
     * server come from the original cart, so both carts must be supplied.
     */
    public static void logFullRefund(String tag, Cart originalCart, Cart refundCart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Transaction Fully Refunded: POS App").append(titleSuffix());
        builder.append("\n").append("Refund App Transaction Number: ").append(transactionNumber(refundCart)).append(" in App Batch Number: ").append(refundCart.getBatchNumber());
        builder.append("\n").append("Original App Transaction Number: ").append(transactionNumber(originalCart)).append(" in App Batch Number: ").append(originalCart.getBatchNumber());
        builder.append("\n").append("Items: ").append(refundCart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, refundCart.getTotalDue()));
        // Counts every tender on the refund cart through getAllTenders(), not only the paid ones.
        builder.append("\n").append("Tenders: ").append(refundCart.getAllTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, refundCart.getTotalPaid()));
        builder.append("\n").append("Original Order Name: ").append(originalCart.getTransactionOrderName());
        builder.append("\n").append("Original Identifier: ").append(originalCart.getTransactionIdentifierName());
        builder.append("\n").append("Original ").append(serverInfo(originalCart.getTransactionUsername()));
        builder.append("\n").append(userLabel(refundCart.getTransactionUsername())).append(" Transaction successfully refunded from Transaction list.");
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());
        builder.append("\n").append(cartSummaryInfo(refundCart));
        builder.append("\n").append(tenderSummaryInfo(refundCart));

        logFinancialWithTotals(tag, transactionNumber(refundCart), 0l, builder.toString());
    }

    /**
     * Shows refunded-of-original counts. For example, 2 of 5 items gives "Items: 2 of 5"; the
     * tender side compares the refund's getAllTenders() size with the original's paid-tender size.
     */
    public static void logPartialRefund(String tag, Cart originalCart, Cart refundCart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Transaction Partially Refunded: POS App").append(titleSuffix());
        builder.append("\n").append("Refund App Transaction Number: ").append(transactionNumber(refundCart)).append(" in App Batch Number: ").append(refundCart.getBatchNumber());
        builder.append("\n").append("Original App Transaction Number: ").append(transactionNumber(originalCart)).append(" in App Batch Number: ").append(originalCart.getBatchNumber());
        builder.append("\n").append("Items: ").append(refundCart.getObjectCount()).append(" of ").append(originalCart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, refundCart.getTotalDue()));
        builder.append("\n").append("Tenders: ").append(refundCart.getAllTenders().size()).append(" of ").append(originalCart.getPaidTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, refundCart.getTotalPaid()));
        builder.append("\n").append("Original Order Name: ").append(originalCart.getTransactionOrderName());
        builder.append("\n").append("Original Identifier: ").append(originalCart.getTransactionIdentifierName());
        builder.append("\n").append("Original ").append(serverInfo(originalCart.getTransactionUsername()));
        builder.append("\n").append(userLabel(refundCart.getTransactionUsername())).append(" Transaction successfully partially refunded from Transaction list.");
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());
        builder.append("\n").append(cartSummaryInfo(refundCart));
        builder.append("\n").append(tenderSummaryInfo(refundCart));

        // Indexed under the refund cart's transaction number, not the original's.
        logFinancialWithTotals(tag, transactionNumber(refundCart), 0l, builder.toString());
    }

    /**
     * Open refunds have no original transaction, so only the single cart's data, server and
     * customer lines are written.
     */
    public static void logOpenRefundComplete(String tag, Cart cart) {
        StringBuilder builder = new StringBuilder();
        builder.append("Transaction Open Refund Complete: POS App").append(titleSuffix());
        builder.append("\n").append("App Batch Number: ").append(cart.getBatchNumber());
        builder.append("\n").append("App Transaction Number: ").append(transactionNumber(cart));
        builder.append("\n").append("Items: ").append(cart.getObjectCount()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalDue()));
        builder.append("\n").append("Tenders: ").append(cart.getAllTenders().size()).append(" totaling: ").append(CurrencyFormatter.format(true, cart.getTotalDue()));
        builder.append("\n").append("Order Name: ").append(cart.getTransactionOrderName());
        builder.append("\n").append("Identifier: ").append(cart.getTransactionIdentifierName());
        builder.append("\n").append(serverInfo(cart.getTransactionUsername()));
        builder.append("\n").append(customerInfo(cart));
        builder.append("\n").append(userLabel(cart.getTransactionUsername())).append(" Transaction successfully open refunded.");
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());
        builder.append("\n").append(cartSummaryInfo(cart));
        builder.append("\n").append(tenderSummaryInfo(cart));

        logFinancialWithTotals(tag, transactionNumber(cart), 0l, builder.toString());
    }

    /**
     * Renders a text receipt for the cart, section by section: header, optional training banner,
     * account, location, contact info, date, order or refund line, server, counts, transaction
     * numbers, items, discounts, taxes and fees, totals, tenders with change due, loyalty points
     * and item alert messages. The item-alert lookup built while listing items is reused for the
     * final section.
     */
    public static void logReceiptAudit(String tag, Cart cart) {

        // Both Refund and OpenRefund count as refunds here. This flag picks the refund header and
        // numbering, suppresses per-item savings, and switches the tender source to all tenders.
        boolean refund = cart.getTransactionType() == TransactionType.Refund || cart.getTransactionType() == TransactionType.OpenRefund;

        // Stays null until the first item with a printable alert message. If no item qualifies, it
        // remains null and the Item Alert Messages section at the end is skipped.
        SparseArray<ItemAlertIndicatorDetail> indicatorLookup = null;

        StringBuilder builder = new StringBuilder();
        /* Audit Header Info */
        builder.append("Receipt Audit").append("\n");

        /* Check to see if training mode is enabled */
        if (AuthSettings.isTrainingMode()) {
            // The training banner is set off by blank lines so it stands out near the top of the
            // receipt.
            builder.append("\n").append("*** TRAINING MODE ***").append("\n");
        }
        /* Account Information */
        builder.append("\n").append("Account: ").append(AppSettings.getAccountId()).append("\n");

        /* Location Information */
        builder.append("\n").append("Location: ").append(AppSettings.getLocationName()).append("\n");

        /* Business Information */
        builder.append("\n").append("Business Information: ").append("\n").append(AppSettings.getReceiptContactInfo()).append("\n");

        /* Date/Time Information */
        String dateTime = TextFormatUtils.formatDate((cart.getTransactionCompletionDateTime() != null ? cart.getTransactionCompletionDateTime() : cart.getTransactionRevisionDateTime()), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a");
        // Uses the completion time when the cart has one, and otherwise the revision time, in the
        // same pattern as the loyalty messages.
        builder.append("\n").append("Date/Time: ").append(dateTime).append("\n");

        // Refund receipts replace the order-number line with a fixed "Refund Transaction" line.
        if (refund) {
            /* Refund Transaction Information */
            builder.append("\n").append("Refund Transaction").append("\n");
        } else {

            /* Order Number Information  */
            builder.append("\n").append("Order Number: ").append(cart.getBatchOrderNumber()).append("\n");
        }

        /* Server Information */
        builder.append("\n").append("Server: ").append(cart.getTransactionUsername()).append("\n");
        // Uses the quantity-weighted item count rather than the number of cart objects. For
        // example, one line with quantity 3 counts as 3.
        builder.append("Item Count: ").append(TextFormatUtils.toPlainDecimal(cart.getItemCountWithQty())).append("\n");
        if (refund) {
            // A refund shows its own number first, then the number it refunds. An open refund has
            // no parent transaction, so the fixed text "Open Refund" is printed instead.
            builder.append("Refund Transaction Number: ").append(cart.getTransactionNumber()).append("\n");
            if (cart.getTransactionType() == TransactionType.OpenRefund) {
                builder.append("Transaction Number: ").append("Open Refund").append("\n");
            } else {
                builder.append("Transaction Number: ").append(cart.getParentTransactionNumber()).append("\n");
            }
        } else {
            /* Transaction Number */
            builder.append("Transaction Number: ").append(cart.getTransactionNumber()).append("\n");
        }

        if (FlavorUtils.isBookFairFlavor()) {
            // The register serial number is printed only in this flavor.
            builder.append("Register").append(String.valueOf(AppSettings.getRegisterSerialNumber())).append("\n");
        }

        /* Item Summary Information */

        List<CartObject> cartObjectsToPrint = FlavorUtils.getCartObjects(cart);
        // Item entries all go into this one builder, whose label is written once. The objects come
        // from FlavorUtils.getCartObjects(cart), so a flavor can change which objects are listed.
        StringBuilder itemBuilder = new StringBuilder("Item Name/Price/Quantity: ");
        for (CartObject cartObject : cartObjectsToPrint) {

            // Only item objects produce entries here. Discounts and other cart objects are
            // summarized in later sections.
            if (cartObject.isItem()) {
                /* Segment for Item */

                CartItem cartItem = cartObject.getCartItem();
                String itemTitle = cartItem.getTitle();

                // An empty title is replaced with "Unnamed Product" so the entry never starts with
                // a bare comma.
                if (itemTitle.length() == 0) {
                    itemTitle = "Unnamed Product";
                }

                TransactionMetaDataDto transactionMetaData = cart.getTransactionMetaData();
                String itemAlertIndicator = null;

                // For an Item Alert Indicator (applies to Audit Receipt)

                CartItemAdditionalInfo cartItemAdditionalInfo = cartObject.getCartItem().getAdditionalInfo();

                // An alert indicator applies only when the item has additional info, a positive
                // message id, and the print-on-receipt flag set.
                if (cartItemAdditionalInfo != null && cartItemAdditionalInfo.getMessageId() > 0 && cartItemAdditionalInfo.isPrintMessageOnReceipt()) {

                    // The lookup is filled once from the transaction's item alert details, keyed
                    // by message id. When the metadata has no details it stays empty but non-null,
                    // so later items do not try to rebuild it.
                    if (indicatorLookup == null) {
                        indicatorLookup = new SparseArray<>();

                        if (transactionMetaData != null && transactionMetaData.getItemAlertIndicatorDetails() != null && transactionMetaData.getItemAlertIndicatorDetails().size() > 0) {
                            List<ItemAlertIndicatorDetail> indicatorList = transactionMetaData.getItemAlertIndicatorDetails();
                            for (ItemAlertIndicatorDetail iid : indicatorList) {
                                // SparseArray.put replaces an existing key, so if two details
                                // share a message id, the later one in the list wins.
                                indicatorLookup.put(iid.getMessageId(), iid);
                            }
                        }
                    }

                    if (indicatorLookup.get(cartItemAdditionalInfo.getMessageId()) != null) {
                        // Items whose message id has no detail in the lookup keep their plain
                        // title.
                        itemAlertIndicator = indicatorLookup.get(cartItemAdditionalInfo.getMessageId()).getIndicator();
                    }

                }

                if (itemAlertIndicator != null) {
                    // The indicator goes after the title, separated by one space, and the same
                    // indicator heads the item's message in the final alert section.
                    itemTitle += " " + itemAlertIndicator;
                }

                /* First line for Item Name, Price and Quantity */
                boolean hasItemTaxes = (cartItem.getAssociatedItemTaxAmounts() != null && cartItem.getAssociatedItemTaxAmounts().size() > 0);
                // The price is the item's adjusted total. It gains a trailing "T" when the item
                // has any associated tax amounts.
                String price = CurrencyFormatter.format(false, cartItem.getAdjustedTotal());

                if (hasItemTaxes) {
                    price += "T";
                }
                // The absolute value is used so that refunded items, which may carry negative
                // quantities, print as positive counts; for example -2 prints as 2.
                BigDecimal itemQty = cartItem.getQuantity().abs();
                itemBuilder.append(itemTitle).append(", ").append(price).append(", ").append(itemQty);

                /* Modifier Information */
                List<CartItemModifier> cartItemModifierList = cartItem.getModifiers();
                // Modifiers are listed only for items whose inventory id is not -1 and whose
                // modifier list is non-empty.
                boolean hasModifiers = (cartItem.getInventoryId() != -1 &&
                        cartItemModifierList != null && cartItemModifierList.size() > 0);

                if (hasModifiers) {
                    /* Modifier label line */
                    itemBuilder.append("\n").append("Modifier Name/Amount: ");
                    // The first printed modifier follows the label on the same line, and each
                    // later one starts a new line indented by four spaces. Modifiers with print
                    // type Never are skipped entirely and do not clear this flag.
                    boolean firstMod = true;
                    for (CartItemModifier modifier : cartItemModifierList) {
                        if (modifier.getModifierPrintType() != ModifierPrintType.Never) {
                            if (modifier.getUnitPrice().compareTo(BigDecimal.ZERO) != 0) {
                                // The modifier amount is the unit price times the item's signed
                                // quantity, so 0.50 with quantity 3 gives 1.50. The quantity is
                                // rebuilt from its string form, which keeps the BigDecimal exact.
                                String modPrice = CurrencyFormatter.format(false, modifier.getUnitPrice().multiply(new BigDecimal(String.valueOf(cartItem.getQuantity()))));

                                // Taxed amounts get "T" and untaxed ones get a space, so both
                                // kinds of amount take the same width.
                                if (hasItemTaxes) {
                                    modPrice += "T";
                                } else {
                                    modPrice += " ";
                                }

                                if (!firstMod) {
                                    itemBuilder.append("\n").append("    ");
                                }
                                itemBuilder.append(modifier.getTitle()).append(", ").append(modPrice);
                            } else {
                                if (!firstMod) {
                                    itemBuilder.append("\n").append("    ");
                                }
                                // Zero-priced modifiers print BigDecimal.ZERO as-is, which is "0",
                                // rather than a currency-formatted amount.
                                itemBuilder.append(modifier.getTitle()).append(", ").append(BigDecimal.ZERO);
                            }
                            firstMod = false;
                        }
                    }
                }


                /* Segment for Item Discount */
                if (!refund) {
                    // Per-item savings appear only on sales and only when the item has associated
                    // discount amounts.
                    if (cartItem.getAssociatedDiscountAmounts() != null && cartItem.getAssociatedDiscountAmounts().size() > 0) {
                        itemBuilder.append("\n");

                        BigDecimal totalDiscounts = BigDecimal.ZERO;
                        boolean customFlavor = FlavorUtils.isBookFairFlavor();
                        // Sums the item's discount amounts. In the flavor branch each amount is
                        // looked up by the same index in getAssociatedDiscountNumbers(), so the
                        // two lists must be parallel. An amount counts only when its discount
                        // object exists and its inventory id differs from
                        // FlavorUtils.getFlavorCount().
                        for (int i = 0; i < cartItem.getAssociatedDiscountAmounts().size(); i++) {
                            if (customFlavor) {
                                CartObject discountCartObject = cart.getDiscountByCartObjectNumber(cartItem.getAssociatedDiscountNumbers().get(i));
                                if (discountCartObject != null && discountCartObject.getCartDiscount().getInventoryId() != FlavorUtils.getFlavorCount()) {
                                    totalDiscounts = totalDiscounts.add(cartItem.getAssociatedDiscountAmounts().get(i));
                                }
                            } else {
                                totalDiscounts = totalDiscounts.add(cartItem.getAssociatedDiscountAmounts().get(i));
                            }
                        }


                        // A zero sum prints nothing further. Otherwise the absolute value is
                        // shown, so amounts of -1.00 and -0.50 give a saving of 1.50.
                        if (totalDiscounts.compareTo(BigDecimal.ZERO) != 0) {
                            String totalDiscountStr = String.format("You Saved %1$s", CurrencyFormatter.format(true, totalDiscounts.abs()));
                            itemBuilder.append("    ").append(totalDiscountStr).append("\n");

                        }
                    }
                }
            }
        }
        // The whole item section is framed by blank lines between the header block and the
        // summaries.
        builder.append("\n").append(itemBuilder).append("\n");

        /* Discount Summary Information */
        List<CartObject> cartDiscountObjects = cart.getDiscounts();
        // The discount summary is written only when the cart has at least one discount object.
        if (cartDiscountObjects != null && cartDiscountObjects.size() > 0) {

            /* Discount Summary Header Line */
            StringBuilder discountBuilder = new StringBuilder("Discount Summary");

            /* Discount Summary Label Line */
            discountBuilder.append("\n").append("Discount Name/Amount: ");

            boolean firstDiscount = true;
            for (CartObject cartDiscountObject : cartDiscountObjects) {
                CartDiscount cartDiscount = cartDiscountObject.getCartDiscount();

                // Every discount entry ends with "\n", and entries after the first are indented by
                // four spaces so they line up under the first one.
                if (!firstDiscount) {
                    discountBuilder.append("    ");
                }

                // Falls back from name to description to "Unnamed Discount". TextUtils.isEmpty
                // treats null and "" alike.
                if (!TextUtils.isEmpty(cartDiscount.getName())) {
                    discountBuilder.append(cartDiscount.getName());
                } else if (!TextUtils.isEmpty(cartDiscount.getDescription())) {
                    discountBuilder.append(cartDiscount.getDescription());
                } else {
                    discountBuilder.append("Unnamed Discount");
                }

                // Only discounts with a set percentage show it, in parentheses between the name
                // and the amount.
                if (cartDiscount.getSetPercentage() != null) {
                    discountBuilder.append(" (").append(PercentFormatter.formatPercent(cartDiscount.getSetPercentage())).append("%) ");
                }

                discountBuilder.append(", ").append(CurrencyFormatter.format(false, cartDiscount.getAmount())).append("\n");
                firstDiscount = false;
            }

            builder.append(discountBuilder).append("\n");
        }

        /* Tax/Fee Summary Information */
        List<CartTax> cartTaxes = cart.getTaxes();
        // The tax and fee lists are checked separately, so a cart with only fees or only taxes
        // still gets this section.
        List<CartFee> cartFees = cart.getFees();

        if ((cartTaxes != null && cartTaxes.size() > 0) || (cartFees != null && cartFees.size() > 0)) {

            /* Tax & Fee Summary Header Line */
            StringBuilder tfBuilder = new StringBuilder("Tax & Fee Summary");
            tfBuilder.append("\n");

            /* Segment for Itemized Tax Summary */
            if (cartTaxes != null && cartTaxes.size() > 0) {

                /* Tax Summary Label Line */
                tfBuilder.append("Tax Name/Percentage/Amount: ");

                boolean firstTax = true;
                for (CartTax cartTax : cartTaxes) {

                    if (!firstTax) {
                        tfBuilder.append("    ");
                    }

                    // When the cart has a tax-exempt number, every tax prints a zero amount, while
                    // its name and rate are still shown.
                    BigDecimal taxAmountWithExemption = (TextUtils.isEmpty(cart.getTransactionTaxExemptNumber())) ? cartTax.getAmount() : BigDecimal.ZERO;

                    tfBuilder.append(cartTax.getName()).append(" (").append(PercentFormatter.formatPercent(cartTax.getRate())).append("%), ").append(CurrencyFormatter.format(false, taxAmountWithExemption)).append("\n");
                    firstTax = false;
                }
            }

            /* Segment for Itemized Fee Summary */
            if (cartFees != null && cartFees.size() > 0) {
                /* Fee Summary Label Line */
                tfBuilder.append("Fee Name/Percentage/Amount: ");

                // Groups fees by their "name (percent%)" label, where %% yields a literal percent
                // sign. The TreeMap sorts the labels alphabetically and merges fees with the same
                // label, so two "Service (3%)" fees of 1.20 and 0.80 print as one line of 2.00.
                Map<String, BigDecimal> amounts = new TreeMap<>();

                for (CartFee cartFee : cartFees) {
                    String feeName = String.format("%1$s (%2$s%%)", cartFee.getName(), PercentFormatter.formatPercent(cartFee.getSetPercentage()));
                    if (amounts.containsKey(feeName)) {
                        amounts.put(feeName, amounts.get(feeName).add(cartFee.getAmount()));
                    } else {
                        // A null amount on the first fee for a label is stored as zero.
                        final BigDecimal amount = cartFee.getAmount() == null ? BigDecimal.ZERO : cartFee.getAmount();
                        amounts.put(feeName, amount);
                    }
                }

                boolean firstFee = true;

                // Iteration follows the TreeMap's key order, so fee lines come out sorted by label
                // rather than in cart order.
                for (String feeName : amounts.keySet()) {

                    if (!firstFee) {
                        tfBuilder.append("    ");
                    }

                    BigDecimal feeAmount = amounts.get(feeName);

                    tfBuilder.append(feeName).append(", ").append(CurrencyFormatter.format(false, feeAmount)).append("\n");
                    firstFee = false;
                }
            }

            // The tax and fee section ends with its entries' own newlines, so no extra separator
            // is appended here.
            builder.append(tfBuilder);
        }

        /* SUBTOTAL */
        builder.append("\n").append("Subtotal: ").append(CurrencyFormatter.format(false, cart.getSubtotal())).append("\n");

        /* DISCOUNT TOTAL */
        if (cart.getDiscountTotal() != null && cart.getDiscountTotal().compareTo(BigDecimal.ZERO) != 0) {
            // The discount total line appears only when it is non-null and non-zero.
            builder.append("Discount Total: ").append(CurrencyFormatter.format(false, cart.getDiscountTotal())).append("\n");
        }

        /* TAX/FEE TOTAL */
        if (cart.getTaxes() != null && cart.getTaxes().size() > 0) {
            // This line is printed only when the cart has taxes. Its amount is the tax amount plus
            // the cart's total fees.
            BigDecimal taxAmount = cart.getTaxAmount().add(cart.getTotalFees());
            builder.append("Taxes & Fees Total: ").append(CurrencyFormatter.format(false, taxAmount)).append("\n");
        }

        /* TIP TOTAL */
        BigDecimal tipTotal = cart.getTotalTips();
        // getTotalTips() must be non-null. The tip line is printed only when tips are non-zero.
        if (tipTotal.compareTo(BigDecimal.ZERO) != 0) {
            builder.append("Tip Total: ").append(CurrencyFormatter.format(false, tipTotal)).append("\n");
        }

        /* TOTAL */
        builder.append("\n").append("Total: ").append(CurrencyFormatter.format(false, cart.getGrandTotal())).append("\n");

        /* Tender Information */
        List<TxDbTender> tenderList = null;
        // Refund receipts list every tender on the cart, while sales list only paid tenders.
        if (refund) {
            if (cart.getTransactionType() == TransactionType.OpenRefund) {
                tenderList = cart.getAllTenders();
            } else {
                tenderList = cart.getAllTenders();
            }
        } else {
            tenderList = cart.getPaidTenders();
        }

        // Nothing is written for tenders when the chosen list is null; in that case the Change Due
        // line is omitted too.
        if (tenderList != null) {
            StringBuilder tenderBuilder = new StringBuilder("Tender Name/Amount: ");

            BigDecimal totalChange = BigDecimal.ZERO;
            boolean firstTender = true;
            for (TxDbTender tender : tenderList) {

                // Open refunds list only tenders that are both of Refund type and Completed.
                // Skipped tenders leave the indentation flag unchanged.
                if (cart.getTransactionType() == TransactionType.OpenRefund) {
                    if (tender.getTenderType() != TenderType.Refund || tender.getTenderStatusType() != TenderStatusType.Completed) {
                        continue;
                    }
                }

                if (!firstTender) {
                    tenderBuilder.append("    ");
                }

                // Cash, gift certificate and custom tenders print a name and total amount. Custom
                // tenders use their configured custom name.
                if (tender.getPaymentType() == PaymentType.Cash || tender.getPaymentType() == PaymentType.GiftCertificate || tender.getPaymentType() == PaymentType.CustomTender) {
                    String tenderName = "Gift Certificate";
                    if (tender.getPaymentType() == PaymentType.Cash) {
                        tenderName = "Cash";
                    } else if (tender.getPaymentType() == PaymentType.CustomTender) {
                        tenderName = tender.getCustomFields().getCustomTenderName();
                    }

                    BigDecimal tenderChange = tender.getChangeAmount();
                    // Only positive change is added to the running total; zero, negative and null
                    // change are ignored.
                    if (tenderChange != null && tenderChange.compareTo(BigDecimal.ZERO) > 0) {
                        totalChange = totalChange.add(tenderChange);
                    }

                    tenderBuilder.append(tenderName).append(", ").append(CurrencyFormatter.format(false, tender.getTotalAmount())).append("\n");

                } else if (tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard || tender.getPaymentType() == PaymentType.GiftCard || tender.getPaymentType() == PaymentType.EbtCard) {
                    // Credit cards show the card type's displayName when it is set, and otherwise
                    // "Card". Debit, gift and EBT tenders use fixed labels.
                    String redactedCardType = "Card";
                    if (tender.getPaymentType() == PaymentType.CreditCard) {
                        if (tender.getPaymentCardType() != null) {
                            redactedCardType = tender.getPaymentCardType().displayName;
                        }
                    } else if (tender.getPaymentType() == PaymentType.DebitCard) {
                        redactedCardType = "Debit Card";
                    } else if (tender.getPaymentType() == PaymentType.GiftCard) {
                        redactedCardType = "Gift Card";
                    } else if (tender.getPaymentType() == PaymentType.EbtCard) {
                        redactedCardType = "EBT Card";
                    }

                    // Prints "????" when no redacted info exists. Otherwise CardUtils.getLastFour
                    // extracts the last four digits, giving the card label, a space, "*" and those
                    // digits.
                    String ccNumber = "????";
                    if (!TextUtils.isEmpty(tender.getRedactedInfo())) {
                        ccNumber = CardUtils.getLastFour(tender.getRedactedInfo());
                    }

                    tenderBuilder.append(redactedCardType + " *" + ccNumber).append(", ").append(CurrencyFormatter.format(false, tender.getTotalAmount())).append("\n");

                    // Gift cards are the only card type whose positive change counts toward Change
                    // Due.
                    if (tender.getPaymentType() == PaymentType.GiftCard) {
                        if (tender.getChangeAmount() != null && tender.getChangeAmount().compareTo(BigDecimal.ZERO) > 0) {
                            totalChange = totalChange.add(tender.getChangeAmount());
                        }
                    }
                } else if (tender.getPaymentType() == PaymentType.Check) {
                    // Checks print the enum's toString() name. Payment types matched by none of
                    // these branches print nothing but still clear firstTender, so the next tender
                    // is indented.
                    tenderBuilder.append(PaymentType.Check.toString()).append(", ").append(CurrencyFormatter.format(false, tender.getTotalAmount())).append("\n");
                }
                firstTender = false;
            }
            // Change Due is always printed once a tender list exists, even when it is zero. For
            // example, 2.00 of cash change plus 0.50 of gift-card change prints 2.50.
            tenderBuilder.append("\n").append("Change Due: ").append(CurrencyFormatter.format(false, totalChange)).append("\n");
            builder.append(tenderBuilder).append("\n");
        }

        /* Loyalty Rewards Points */
        LoyaltyProviderType providerType = LoyaltyHelper.getProviderType(cart);

        // The points summary is attempted only for the Loyalty provider type with a customer
        // signed in for that provider.
        if (providerType == LoyaltyProviderType.Loyalty && cart.hasLoyaltyCustomerLoggedIn(providerType)) {

            // Refunds need an added or deducted value, and sales need any of the opening, closing,
            // earned or redeemed values. If the metadata is missing entirely, loyaltyMetaData
            // stays null and the section is still skipped.
            boolean loyaltyInfoReady = true;
            LoyaltyMetaDataDto loyaltyMetaData = null;

            if (cart.getTransactionMetaData() != null && cart.getTransactionMetaData().getLoyaltyMetaData() != null) {

                loyaltyMetaData = cart.getTransactionMetaData().getLoyaltyMetaData();

                if (cart.isRefundTransaction()) {
                    if (TextUtils.isEmpty(loyaltyMetaData.getAdded()) && TextUtils.isEmpty(loyaltyMetaData.getDeducted())) {
                        loyaltyInfoReady = false;
                    }
                } else {
                    if (TextUtils.isEmpty(loyaltyMetaData.getOpeningBalance()) &&
                            TextUtils.isEmpty(loyaltyMetaData.getClosingBalance()) &&
                            TextUtils.isEmpty(loyaltyMetaData.getEarned()) &&
                            TextUtils.isEmpty(loyaltyMetaData.getRedeemed())) {
                        loyaltyInfoReady = false;
                    }
                }
            }
            if (loyaltyInfoReady && loyaltyMetaData != null) {
                StringBuilder loyaltyBuilder = new StringBuilder("Rewards Points Summary");
                loyaltyBuilder.append("\n");

                // Missing balances become "N/A" before any number formatting is tried.
                String openingBalanceStr = (TextUtils.isEmpty(loyaltyMetaData.getOpeningBalance())) ? "N/A" : loyaltyMetaData.getOpeningBalance();
                String addedStr = "";
                String deductedStr = "";
                String closingBalanceStr = (TextUtils.isEmpty(loyaltyMetaData.getClosingBalance())) ? "N/A" : loyaltyMetaData.getClosingBalance();

                // Each value is parsed as an integer and reformatted with
                // TextFormatUtils.formatNumber. When parsing fails, for example on "N/A" or
                // "12.5", the exception is swallowed and the original text is printed.
                try {
                    openingBalanceStr = TextFormatUtils.formatNumber(Integer.valueOf(openingBalanceStr));
                } catch (Exception ex) {
                    // Ignore
                }

                // Refunds map added and deducted points into the two middle lines, and sales map
                // earned and redeemed points, so the labels stay the same in both cases.
                if (cart.isRefundTransaction()) {
                    addedStr = (TextUtils.isEmpty(loyaltyMetaData.getAdded())) ? "N/A" : loyaltyMetaData.getAdded();

                    try {
                        addedStr = TextFormatUtils.formatNumber(Integer.valueOf(addedStr));
                    } catch (Exception ex) {
                        // Ignore
                    }

                    deductedStr = (TextUtils.isEmpty(loyaltyMetaData.getDeducted())) ? "N/A" : loyaltyMetaData.getDeducted();

                    try {
                        deductedStr = TextFormatUtils.formatNumber(Integer.valueOf(deductedStr));
                    } catch (Exception ex) {
                        // Ignore
                    }
                } else {
                    addedStr = (TextUtils.isEmpty(loyaltyMetaData.getEarned())) ? "N/A" : loyaltyMetaData.getEarned();

                    try {
                        addedStr = TextFormatUtils.formatNumber(Integer.valueOf(addedStr));
                    } catch (Exception ex) {
                        // Ignore
                    }

                    deductedStr = (TextUtils.isEmpty(loyaltyMetaData.getRedeemed())) ? "N/A" : loyaltyMetaData.getRedeemed();

                    try {
                        deductedStr = TextFormatUtils.formatNumber(Integer.valueOf(deductedStr));
                    } catch (Exception ex) {
                        // Ignore
                    }
                }

                try {
                    closingBalanceStr = TextFormatUtils.formatNumber(Integer.valueOf(closingBalanceStr));
                } catch (Exception ex) {
                    // Ignore
                }

                // The four lines always appear in this order. Values that were absent show as
                // "N/A" or as an empty string.
                loyaltyBuilder.append("Opening Balance: ").append(openingBalanceStr).append("\n");
                loyaltyBuilder.append("Earned This Visit: ").append(addedStr).append("\n");
                loyaltyBuilder.append("Redeemed This Visit: ").append(deductedStr).append("\n");
                loyaltyBuilder.append("Closing Balance: ").append(closingBalanceStr).append("\n");

                builder.append(loyaltyBuilder).append("\n");
            }
        }

        /* Item Alert Messages */
        if (indicatorLookup != null && indicatorLookup.size() > 0 && cart.getTransactionNotes() != null) {
            // Built only when items produced a non-empty indicator lookup and the cart has
            // transaction notes.
            StringBuilder itemAlertMsgBuilder = new StringBuilder("Item Alert Messages");
            itemAlertMsgBuilder.append("\n");

            List<TxDbNote> transactionNotes = cart.getTransactionNotes();

            for (TxDbNote noteModel : transactionNotes) {

                // Each note's metadata is parsed into a MessageDto with a Gson from GsonHelper. A
                // message prints only if it parses to a non-null object, is enabled on receipts,
                // has alert text, and its id maps to an indicator in the lookup.
                MessageDto messageDto = GsonHelper.createGson().fromJson(noteModel.getMetaData(), MessageDto.class);

                if (messageDto != null && messageDto.isEnableOnReceipt() && !TextUtils.isEmpty(messageDto.getReceiptAlertText())) {
                    if (indicatorLookup.get(messageDto.getId()) != null) {
                        String itemAlertIndicator = indicatorLookup.get(messageDto.getId()).getIndicator();
                        if (itemAlertIndicator != null) {
                            // Each alert is indented four spaces and shows the same indicator that
                            // was appended to the matching item title, followed by the message
                            // text.
                            itemAlertMsgBuilder.append("    ").append(itemAlertIndicator).append(" ").append(messageDto.getReceiptAlertText());
                        }
                    }
                }
            }
            builder.append(itemAlertMsgBuilder);
        }

        // The receipt is logged as AuditEvent.OrderReceipt rather than FinancialAudit, without
        // transaction or tender numbers.
        AuditLogger.logInfo(tag, AuditEvent.OrderReceipt, builder.toString());
    }

    /**
     * The status text becomes the title. Every payload field is written verbatim, including its
     * full data, followed by location and app version.
     */
    public static void logRabbitPayload(String tag, SyncPayload payload, String status) {
        StringBuilder builder = new StringBuilder();
        builder.append(status).append(": POS App");
        builder.append("\n").append("Rabbit Payload ID: ").append(payload.getId());
        builder.append("\n").append("Rabbit Payload Source RegisterId: ").append(payload.getRegisterId());
        builder.append("\n").append("Rabbit Payload QueueDateTime: ").append(payload.getQueueDateTime());
        builder.append("\n").append("Rabbit Payload ProcessDateTime: ").append(payload.getProcessDateTime());
        builder.append("\n").append("Rabbit Payload ActionType: ").append(payload.getActionType());
        builder.append("\n").append("Rabbit Payload ObjectType: ").append(payload.getObjectType());
        builder.append("\n").append("Rabbit Payload GUID: ").append(payload.getGuid());
        builder.append("\n").append("Rabbit Payload Data: ").append(payload.getData());
        builder.append("\n").append(locationInfo());
        builder.append("\n").append(appVersionInfo());

        logFinancial(tag, builder.toString());
    }
}
