/*
 * Holds one payment record (card swipe, cash, keyed, stored card, transfer or EMV) and moves it
 * between a merchant service's transaction list, a local SQLCipher table, key/value maps and
 * Android parcels. Static factories build instances in three ways: from service TransactionData,
 * by mapping its type text onto a TransactionStatus and an amount sign; from a cursor row, where
 * every column is optional; and for swipe and EMV captures, through a private constructor that
 * derives the date string and card type. updateFromDataMap then overlays typed values onto an
 * existing instance. writeToParcel and the parcel constructor must handle the same fields in the
 * same order. The formatted date and the signature bitmap are derived lazily and cached.
 */
package com.norvivan.payments.host.propay.domain;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.enums.ProPayEncryptingDeviceType;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.TransactionData;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.TransactionStatus;
import com.norvivan.payments.host.propay.utils.ProPayCardHelper;
import com.norvivan.payments.host.propay.utils.ProPayDateHelper;
import com.norvivan.payments.host.propay.utils.ProPayImageHelper;
import com.norvivan.payments.library.enums.EncryptionType;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.Cursor;

/**
 * Money values are longs; the field docs give tip and sales tax in cents, and getTotalAsCents adds
 * amount, tax and tip together. Flags such as mRunOffline, mWasViewed and mShouldStoreCard are
 * ints holding 1 or 0, which is how updateFromDataMap converts the map's Booleans and how the
 * cursor and parcel carry them.
 */
public class ProPayTransactionEvent implements Parcelable {

    /**
     * Default transaction id.
     */
    public static final String ZERO_TRANSACTION_ID = "0";

    /**
     * Default transaction prefix.
     */
    public static final String DEFAULT_TRANSACTION_PREFIX = "Tx";

    /**
     * Default declined transaction prefix if transaction was declined.
     */
    public static final String DEFAULT_TRANSACTION_DECLINED_PREFIX = "TxDcl";

     /* TRANSACTION TYPES */
    /**
     * Transaction type undefined.
     */
    public static final int TYPE_NONE = -1;

    /**
     * Transaction type Swiped.
     */
    public static final int TYPE_SWIPE = 1;

    /**
     * Transaction type Cash Sale.
     */
    public static final int TYPE_CASH = 2;

    /**
     * Transaction type Keyed.
     */
    public static final int TYPE_KEY = 3;

    /**
     * Transaction type Stored.
     */
    public static final int TYPE_STORED = 4;

    /**
     * Transaction type Money Transfer.
     */
    public static final int TYPE_TRANSFER = 5;

    /**
     * Transaction type EMV.
     */
    public static final int TYPE_EMV = 6;

     /* REQUEST STATUS */
    /**
     * Request status none.
     */
    public static final int STATUS_NONE = -1;

    /**
     * Request was declined.
     */
    public static final int STATUS_DECLINED = 1;

    /**
     * Request is pending.
     */
    public static final int STATUS_PENDING = 2;

    /**
     * Complete.
     */
    public static final int STATUS_COMPLETE = 3;

    /**
     * Transaction state undefined.
     */
    public static final int TRANSACTION_STATE_NONE = -1;

    /**
     * Transaction is authorized.
     */
    public static final int TRANSACTION_STATE_AUTH = 1;

    /**
     * Transaction is captured.
     */
    public static final int TRANSACTION_STATE_CAPTURE = 3;

    /**
     * Transaction is completed.
     */
    public static final int TRANSACTION_STATE_COMPLETED = 4;

    /**
     * Transaction is canceled.
     */
    public static final int TRANSACTION_STATE_CANCEL = 5;

    /** Log. */
    private final static String TAG = ProPayTransactionEvent.class.getCanonicalName();

    /** Dimensions. */
    private static final int CAPTURE_SIGNATURE_BITMAP_WIDTH = 50;

    /** Dimensions. */
    private static final int CAPTURE_SIGNATURE_BITMAP_LENGTH = 50;

    /** Date of transaction in ms. @See Calendar.getTimeInMillis. */
    private long mTransactionTime;

    /** Card number. */
    private String mPan;

    /** Formatted date of the transaction. */
    private String mDate;

    /** Amount of tip added in cents. */
    private long mTip;

    /** Sales tax in cents. */
    private long mSalesTax;

    /** Amount without tip, tax or fee. */
    private long mAmount;

    /** Card holder name. */
    private String mName;

    /** Email address. */
    private String mEmail;

    /** Invoice number identifier. */
    private String mInvoice;

    /** Address Verification System code. */
    private String mAvsCode;

    /** Code of authorization. */
    private String mAuthCode;

    /** Card type. Possible types is detected by ProPayCardHelper utility class. */
    private int mCardType;

    /** Transaction status. */
    private int mStatus;

    /** Transaction type. */
    private int mTransactionType;

    /** Code from CVV. */
    private String mCvvCode;

    /** Zip code. */
    private String mZipCode;

    /** Expiration date of card. */
    private String mExpirationDate;

    /** Track 1 data if any. */
    private String mTrack1;

    /** Track 2 data if any. */
    private String mTrack2;

    /** Track 3 data if any. */
    private String mTrack3;

    /** SQLite field row id. */
    private long mRowId;

    /** Transaction unique ID. */
    private String mTransactionId;

    /** Transaction state. */
    private int mTransactionState;

    /** Current KSN. */
    private String mKsn;

    /** Cash which entered by user for cash sale. */
    private long mTendered;

    /** Has the transaction ran offline or not. */
    private int mRunOffline;

    /** Path to the signature as a file. */
    private String mSignatureLocation;

    /** Was the transaction viewed or not. */
    private int mWasViewed;

    /** Returned amount of money after transaction is complete. */
    private long mReturnedAmount;

    /** Current encryption type. */
    private EncryptionType mEncryptionType = EncryptionType.NONE;

    /** Response code. */
    private String mResponseCode;

    /** Response message. */
    private String mResponseMessage;

    /** Status message. */
    private String mStatusMessage;

    /** Emulated track data. */
    private String mEmulatedTrackData;

    /** Signature image. */
    private Bitmap mSignatureImage;

    /** Transaction total string for receipt. */
    private String mTotal = null;

    /** Status of transaction for ProPay specific code. */
    private TransactionStatus mStatusProPay = TransactionStatus.PROPAY_STATUS_UNKNOWN;

    /** Payer id of a stored card. */
    private long mPayerId;

    /** Payment method id of a stored card. */
    private String mPaymentMethodId;

    /** Reader type. */
    private ProPayEncryptingDeviceType mPropayReaderType = ProPayEncryptingDeviceType.Unknown;

    /** Whether the card should be stored. */
    private int mShouldStoreCard = 0;

    /** Whether this transaction should be stored in history. */
    private boolean mStoreTransaction = true;

    /** Transaction fee. */
    private long mFee;

    /**
     * Create empty object.
     */
    public ProPayTransactionEvent() {
    }

    /**
     * Constructor.
     * @param pan Primary Account Number.
     * @param name Name.
     * @param transactionTime Transaction time in ms.
     * @param amount Amount.
     * @param status Status of transaction.
     * @param invoice Invoice.
     * @param avsCode Avs code.
     * @param authCode Authorization code.
     * @param tip Tip.
     * @param salesTax Sales Tax.
     * @param email Email.
     * @param transactionType Transaction type.
     * @param cvvCode Code from CVV.
     * @param zipCode ZIP code.
     * @param expirationDate Plain text expiration date.
     */
    private ProPayTransactionEvent(final String pan,
                                   final String name,
                                   final long transactionTime,
                                   final long amount,
                                   final int status,
                                   final String invoice,
                                   final String avsCode,
                                   final String authCode,
                                   final long tip,
                                   final long salesTax,
                                   final String email,
                                   final int transactionType,
                                   final String cvvCode,
                                   final String zipCode,
                                   final String expirationDate) {
        // Every event built through this constructor starts in the authorized state, for swipes
        // and EMV alike, until setTransactionState or a map's "state" key changes it.
        mTransactionState = TRANSACTION_STATE_AUTH;

        // Null and empty CVV both become null, so the swipe and EMV factories, which pass "", end
        // up with no CVV rather than an empty one.
        if ((cvvCode == null) || (cvvCode.length() == 0)) {
            mCvvCode = null;
        } else {
            mCvvCode = cvvCode;
        }
        mZipCode = zipCode;

        mPan = pan;
        mName = name;
        mTransactionTime = transactionTime;
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTimeInMillis(mTransactionTime);
        // Called for its side effect. mTransactionTime is already set, so getDate formats it and
        // caches the result in mDate. Moving this above the time assignment would cache the date
        // for time 0.
        getDate();
        mAmount = amount;
        mStatus = status;
        mInvoice = invoice;
        mAvsCode = avsCode;
        mAuthCode = authCode;
        mTip = tip;
        mSalesTax = salesTax;
        mEmail = email;
        mTransactionType = transactionType;
        mExpirationDate = expirationDate;
        // Reads mTransactionType assigned just above, so the order of these steps matters.
        // Non-cash types derive the card type from the PAN through ProPayCardHelper; cash sales
        // carry no card and get 0.
        if (getTransactionType() != TYPE_CASH) {
            mCardType = ProPayCardHelper.getCreditCardType(mPan);
        } else {
            mCardType = 0;
        }
    }

    /**
     * @param propayData - The data.
     * @return ProPayTransactionEvent event.
     */
    public static ProPayTransactionEvent createTransactionEventFromExternalTransactionData(TransactionData propayData) {

        // Starts from the empty constructor, so anything not set below keeps its default.
        // mSalesTax and mTransactionType are 0, mStatus is 0 until a branch below changes it, and
        // the encryption type, reader type and history flag keep their field initialisers.
        ProPayTransactionEvent event = new ProPayTransactionEvent();
        event.mAuthCode = propayData.getAuthorizationCode();
        event.mAvsCode = propayData.getAvsCode();
        // The account number is stored exactly as the service returns it; the card type is not
        // derived from it here, so mCardType stays 0.
        event.mPan = propayData.getAccountNumber();
        event.mTip = propayData.getTipAmount();
        // mSalesTax is still 0 at this point, so the amount is the service's net amount minus the
        // tip. For example, net 1250 with tip 200 gives 1050, and getTotalAsCents later adds the
        // tip back to reach 1250.
        event.mAmount = propayData.getNetAmount() - event.mTip - event.mSalesTax;
        event.mInvoice = propayData.getInvoiceNumber();
        event.mEmail = propayData.getEmail();
        // String concatenation turns the service's transaction number into its decimal text,
        // because mTransactionId is stored as a String everywhere else in this class.
        event.mTransactionId = "" + propayData.getNumber();
        event.mName = propayData.getName();
        event.mFee = propayData.getFee();

        event.mStatusProPay = propayData.getStatus();
        // getDate() must return a non-null Date. It is converted to epoch milliseconds, and mDate
        // is left null so that getDate formats it from this time on first use.
        event.mTransactionTime = propayData.getDate().getTime();

        // First pass, from the reported status. Completed and pending both count as complete
        // locally, and unknown becomes pending. Any other status leaves mStatus at 0 unless the
        // type switch below sets it.
        if (propayData.getStatus().equals(TransactionStatus.PROPAY_STATUS_COMPLETED)
                || propayData.getStatus().equals(TransactionStatus.PROPAY_STATUS_PENDING)) {
            event.mStatus = ProPayTransactionEvent.STATUS_COMPLETE;
        } else if (propayData.getStatus().equals(TransactionStatus.PROPAY_STATUS_UNKNOWN)) {
            event.mStatus = ProPayTransactionEvent.STATUS_PENDING;
        }

        boolean negativeAmount = false;
        // Second pass, from the type text, which can override the first. A declined type forces
        // STATUS_DECLINED even if the reported status said completed. UNKNOWN has no case, so both
        // status fields stay as set above.
        TransactionStatus typeInfo = getPropayStatusCodeFromTypeString(propayData.getType());
        switch (typeInfo) {
            case PROPAY_STATUS_DECLINED:
                event.mStatus = ProPayTransactionEvent.STATUS_DECLINED;
                event.mStatusProPay = TransactionStatus.PROPAY_STATUS_DECLINED;
                break;

            // Void and refund types are stored with a negative amount. The flag stops the CK block
            // below from negating the amount a second time.
            case PROPAY_STATUS_VOID_REFUND:
                negativeAmount = true;
                event.mStatusProPay = TransactionStatus.PROPAY_STATUS_VOID_REFUND;
                event.mStatus = ProPayTransactionEvent.STATUS_COMPLETE;
                event.mAmount = -event.mAmount;
                break;

            case PROPAY_STATUS_P2P:
                event.mStatus = ProPayTransactionEvent.STATUS_COMPLETE;
                event.mStatusProPay = TransactionStatus.PROPAY_STATUS_P2P;
                break;

            // Only the service-specific status changes here; mStatus keeps the value chosen from
            // the reported status.
            case PROPAY_STATUS_PENDING:
                event.mStatusProPay = TransactionStatus.PROPAY_STATUS_PENDING;
                break;
        }

        // Unlike the mapper, this test is case-sensitive and finds "CK" anywhere in the raw type.
        // With "-CK", the mapper returns void/refund, so the amount was negated once above and is
        // left alone here. With "-CK Pending", the mapper returns pending, negativeAmount is
        // false, and the amount is negated here. As a result, every type containing "CK" ends with
        // its sign flipped exactly once and with mStatus COMPLETE, even after a declined match.
        if (propayData.getType().contains("CK")) {
            event.mTransactionType = TYPE_TRANSFER;
            event.mStatus = ProPayTransactionEvent.STATUS_COMPLETE;
            if (!negativeAmount) {
                event.mAmount = -event.mAmount;
            }
        }

        return event;
    }

    /**
     * Changing the type does not recompute mCardType. Only getCardType reacts, by reporting 0 for
     * TYPE_CASH.
     */
    public void setTransactionType(int propayTransactionType) {
        mTransactionType = propayTransactionType;
    }

    /**
     * Map ProPay list of transactions to proper enum.
     * @param type Propay transaction type string.
     * @return enum representing the transaction.
     */
    @SuppressLint("DefaultLocale")
    private static TransactionStatus getPropayStatusCodeFromTypeString(String type) {
        // type must be non-null, since toLowerCase is called on it directly. Every pattern below
        // is lowercased at the comparison as well, so all matching ignores case while the literals
        // keep their readable spelling.
        final String typelower = type.toLowerCase();
        // Checked first, so a type containing "fail" or "decline" is reported as declined even
        // when it would also match a refund pattern further down.
        if (typelower.contains("fail") || typelower.contains("decline")) {
            return TransactionStatus.PROPAY_STATUS_DECLINED;
        }

        // Must come before the refund list, which contains the shorter "-ck". With the checks in
        // the other order, "-CK Pending" and "-CK Void" would be classed as void/refund.
        if (typelower.contains("-CK Pending".toLowerCase()) || typelower.contains("-CK Void".toLowerCase())) {
            return TransactionStatus.PROPAY_STATUS_PENDING;
        }

        // This is an exact comparison, so only the bare "-PP" type is peer-to-peer. Longer types
        // such as "-PP Fee/Fine" fall through and match "-pp" in the refund list.
        if (typelower.equals("-PP".toLowerCase())) {
            return TransactionStatus.PROPAY_STATUS_P2P;
        }

        // Matching is by substring, so one short entry covers every longer type containing it. For
        // example, "-ck nos fee" would already be caught by "-ck", and anything containing "-cc",
        // "-sp" or "-pp" lands here. A new entry changes the result only if no existing entry is a
        // substring of it, and only if none of the earlier checks matched first.
        if (typelower.contains("+CK Return".toLowerCase()) ||
                typelower.contains("+CK Return Fee".toLowerCase()) ||
                typelower.contains("+CK Revocation".toLowerCase()) ||
                typelower.contains("+CC Void".toLowerCase()) ||
                typelower.contains("- PP Spendback - Completed".toLowerCase()) ||
                typelower.contains("- PP Spendback - Pending".toLowerCase()) ||
                typelower.contains("-ACH Payment Return Fee".toLowerCase()) ||
                typelower.contains("-ACH Payment Revocation".toLowerCase()) ||
                typelower.contains("-Adjustment".toLowerCase()) ||
                typelower.contains("-CC".toLowerCase()) ||
                typelower.contains("-Chargeback".toLowerCase()) ||
                typelower.contains("-Chargeback Fee".toLowerCase()) ||
                typelower.contains("-CK".toLowerCase()) ||
                typelower.contains("-CK - Held".toLowerCase()) ||
                typelower.contains("-CK Manual".toLowerCase()) ||
                typelower.contains("-CK NOC Fee".toLowerCase()) ||
                typelower.contains("-CK Return Fee".toLowerCase()) ||
                typelower.contains("-CK Revoked".toLowerCase()) ||
                typelower.contains("-Clearing Account Fee Reimbursement".toLowerCase()) ||
                typelower.contains("-Clearing Account Reimbursement".toLowerCase()) ||
                typelower.contains("-Clearing Adjustment".toLowerCase()) ||
                typelower.contains("-Cross Border Fee".toLowerCase()) ||
                typelower.contains("-PP".toLowerCase()) ||
                typelower.contains("-PP Fee/Fine".toLowerCase()) ||
                typelower.contains("-PP Statement Fee".toLowerCase()) ||
                typelower.contains("-PPMC ATM".toLowerCase()) ||
                typelower.contains("-PPMC Auth".toLowerCase()) ||
                typelower.contains("-PPMC Balance Inquiry".toLowerCase()) ||
                typelower.contains("-PPMC Cancelled".toLowerCase()) ||
                typelower.contains("-PPMC Debit".toLowerCase()) ||
                typelower.contains("-PPMC Expired ATM Auth".toLowerCase()) ||
                typelower.contains("-PPMC Expired Auth".toLowerCase()) ||
                typelower.contains("-Reserve".toLowerCase()) ||
                typelower.contains("-SP".toLowerCase()) ||
                typelower.contains("-SP Refund".toLowerCase()) ||
                typelower.contains("-Visa FANF Fee".toLowerCase()) ||
                typelower.contains("-Wire Transfer".toLowerCase()) ||
                typelower.contains("ACH NOC Fee".toLowerCase()) ||
                typelower.contains("ACH Payment Reject".toLowerCase()) ||
                typelower.contains("ACH Payment Reject Fee".toLowerCase()) ||
                typelower.contains("ACH Payment Return".toLowerCase()) ||
                typelower.contains("ACH Payment Return Fee".toLowerCase()) ||
                typelower.contains("CC Credit".toLowerCase()) ||
                typelower.contains("CC Credit Needs Review".toLowerCase()) ||
                typelower.contains("CC Credit Reviewed".toLowerCase()) ||
                typelower.contains("CC Credit Unsettled".toLowerCase()) ||
                typelower.contains("CC Refund".toLowerCase()) ||
                typelower.contains("Proc. Fee (for Unclaimed Prop)".toLowerCase()) ||
                typelower.contains("Unclaimed Prop. Sent to State".toLowerCase())) {
            return TransactionStatus.PROPAY_STATUS_VOID_REFUND;
        }

        // Any type not matched above is unknown; the factory has no switch case for this value and
        // leaves its earlier choices in place.
        return TransactionStatus.PROPAY_STATUS_UNKNOWN;
    }

    /**
     * Creates an event from a database cursor.
     * @param record Database cursor.
     * @return ProPayTransactionEvent event.
     */
    public static ProPayTransactionEvent createTransactionEventFromCursor(Cursor record) {
        // Each column is looked up by name and applied only when getColumnIndex finds it, so a
        // query that selects a subset of columns yields an event whose other fields keep their
        // defaults. No date column is read; getDate formats the date from TransactionTime on first
        // use.
        ProPayTransactionEvent event = new ProPayTransactionEvent();
        int column;

        column = record.getColumnIndex("TransactionTime");
        if (column != -1) {
            event.mTransactionTime = record.getLong(column);
        }

        column = record.getColumnIndex("CardNumber");
        if (column != -1) {
            event.mPan = record.getString(column);
        }

        column = record.getColumnIndex("Tip");
        if (column != -1) {
            event.mTip = record.getLong(column);
        }

        column = record.getColumnIndex("SalesTax");
        if (column != -1) {
            event.mSalesTax = record.getLong(column);
        }

        column = record.getColumnIndex("Amount");
        if (column != -1) {
            event.mAmount = record.getLong(column);
        }

        column = record.getColumnIndex("CardHolderName");
        if (column != -1) {
            event.mName = record.getString(column);
        }

        column = record.getColumnIndex("CardHolderEmail");
        if (column != -1) {
            event.mEmail = record.getString(column);
        }

        column = record.getColumnIndex("InvoiceNumber");
        if (column != -1) {
            event.mInvoice = record.getString(column);
        }

        column = record.getColumnIndex("AVSCode");
        if (column != -1) {
            event.mAvsCode = record.getString(column);
        }

        column = record.getColumnIndex("AuthCode");
        if (column != -1) {
            event.mAuthCode = record.getString(column);
        }

        column = record.getColumnIndex("CardType");
        if (column != -1) {
            event.mCardType = record.getInt(column);
        }

        column = record.getColumnIndex("Status");
        if (column != -1) {
            event.mStatus = record.getInt(column);
        }

        column = record.getColumnIndex("ProPayStatus");
        if (column != -1) {
            // The column holds the status's int value, which TransactionStatus.parse turns back
            // into the enum; the parcel carries the status the same way.
            event.mStatusProPay = TransactionStatus.parse(record.getInt(column));
        }

        column = record.getColumnIndex("TransactionType");
        if (column != -1) {
            event.mTransactionType = record.getInt(column);
        }

        column = record.getColumnIndex("CVVCode");
        if (column != -1) {
            // Read as stored. Unlike the constructor, this path does not turn an empty CVV string
            // into null.
            event.mCvvCode = record.getString(column);
        }

        column = record.getColumnIndex("Zip");
        if (column != -1) {
            event.mZipCode = record.getString(column);
        }

        column = record.getColumnIndex("ExpirationDate");
        if (column != -1) {
            event.mExpirationDate = record.getString(column);
        }

        column = record.getColumnIndex("Track1");
        if (column != -1) {
            event.mTrack1 = record.getString(column);
        }

        column = record.getColumnIndex("Track2");
        if (column != -1) {
            event.mTrack2 = record.getString(column);
        }

        column = record.getColumnIndex("Track3");
        if (column != -1) {
            event.mTrack3 = record.getString(column);
        }

        // The SQLite row id is read with getInt and widened into the long field, as are
        // TenderedCash and Fee further down.
        column = record.getColumnIndex("rowid");
        if (column != -1) {
            event.mRowId = record.getInt(column);
        }

        column = record.getColumnIndex("TransactionID");
        if (column != -1) {
            event.mTransactionId = record.getString(column);
        }

        column = record.getColumnIndex("TransactionState");
        if (column != -1) {
            event.mTransactionState = record.getInt(column);
        }

        column = record.getColumnIndex("KSN");
        if (column != -1) {
            event.mKsn = record.getString(column);
        }

        column = record.getColumnIndex("TenderedCash");
        if (column != -1) {
            event.mTendered = record.getInt(column);
        }

        column = record.getColumnIndex("RunOffline");
        if (column != -1) {
            event.mRunOffline = record.getInt(column);
        }

        column = record.getColumnIndex("Signature");
        if (column != -1) {
            event.mSignatureLocation = record.getString(column);
        }

        column = record.getColumnIndex("WasViewed");
        if (column != -1) {
            event.mWasViewed = record.getInt(column);
        }

        column = record.getColumnIndex("ReturnedAmount");
        if (column != -1) {
            event.mReturnedAmount = record.getLong(column);
        }

        column = record.getColumnIndex("EncryptionType");
        if (column != -1) {
            try {
                final String encryptionString = record.getString(column);
                event.mEncryptionType = EncryptionType.valueOf(encryptionString);
            } catch (IllegalArgumentException | NullPointerException e) {
                // Missing or unknown value, fall back to the default.
                event.mEncryptionType = EncryptionType.NONE;
            }
        }
        column = record.getColumnIndex("ResponseCode");
        if (column != -1) {
            event.mResponseCode = record.getString(column);
        }

        column = record.getColumnIndex("ResponseMessage");
        if (column != -1) {
            event.mResponseMessage = record.getString(column);
        }

        column = record.getColumnIndex("StatusMessage");
        if (column != -1) {
            event.mStatusMessage = record.getString(column);
        }

        column = record.getColumnIndex("EmulatedTrack");
        if (column != -1) {
            event.mEmulatedTrackData = record.getString(column);
        }

        column = record.getColumnIndex("PropayReaderType");
        if (column != -1) {
            // The column holds the enum's ordinal, used directly as an index into values(). The
            // stored number must be within the enum's range, and reordering the constants would
            // change the meaning of rows already saved. The parcel uses the same ordinal scheme.
            event.mPropayReaderType = ProPayEncryptingDeviceType.values()[record.getInt(column)];
        }

        column = record.getColumnIndex("ShouldStoreCard");
        if (column != -1) {
            event.mShouldStoreCard = record.getInt(column);
        }

        column = record.getColumnIndex("Fee");
        if (column != -1) {
            event.mFee = record.getInt(column);
        }
        column = record.getColumnIndex("PayerId");
        if (column != -1) {
            event.mPayerId = record.getLong(column);
        }

        column = record.getColumnIndex("PaymentMethodId");
        if (column != -1) {
            event.mPaymentMethodId = record.getString(column);
        }

        return event;
    }

    /**
     * @param amount - amount with cents ending.
     * @param tip - tip with cents ending.
     * @param salesTax - sales tax with cents ending.
     * @param status - status of transaction if declined or not.
     * @param invoice - invoice number.
     * @param rawDataTrack1 - the raw track 1 data.
     * @param rawDataTrack2 - the raw track 2 data.
     * @param rawDataTrack3 - the raw track 3 data.
     * @param name - the card holder name.
     * @param unencryptedPan - the clear text PAN as read from the card.
     * @param ksn - the key serial number.
     * @param encryptionType - how the integrator wished this transaction encrypted*
     * @param emulatedTrackData - the fake track information.
     * @param readerType - the reader type.
     * @return Object that describes a transaction.
     */
    public static ProPayTransactionEvent createTransactionEventSwipe(long amount,
                                                                     long tip,
                                                                     long salesTax,
                                                                     int status,
                                                                     String invoice,
                                                                     String rawDataTrack1,
                                                                     String rawDataTrack2,
                                                                     String rawDataTrack3,
                                                                     String name,
                                                                     String unencryptedPan,
                                                                     String ksn,
                                                                     EncryptionType encryptionType,
                                                                     String emulatedTrackData,
                                                                     ProPayEncryptingDeviceType readerType) {

        // Stamps the current wall-clock time and delegates to the private overload, so the event
        // time is the moment of this call.
        return createTransactionEventSwipe(amount, tip, salesTax, status, invoice, rawDataTrack1,
                rawDataTrack2, rawDataTrack3, name, unencryptedPan, ksn,
                System.currentTimeMillis(), encryptionType, emulatedTrackData, readerType);
    }

    /**
     * @param amount - amount with cents ending.
     * @param tip - tip with cents ending.
     * @param salesTax - sales tax with cents ending.
     * @param status - status of transaction if declined or not.
     * @param invoice - invoice number.
     * @param rawDataTrack1 - the raw track 1 data.
     * @param rawDataTrack2 - the raw track 2 data.
     * @param rawDataTrack3 - the raw track 3 data.
     * @param name - the card holder name.
     * @param unencryptedPan - the clear text PAN as read from the card.
     * @param ksn - the key serial number.
     * @param time - the transaction time in ms.
     * @param encryptionType - how the integrator wished this transaction encrypted*
     * @param emulatedTrackData - the fake track information.
     * @param readerType - the reader type.
     * @return Object that describes a transaction.
     */
    private static ProPayTransactionEvent createTransactionEventSwipe(final long amount,
                                                                      final long tip,
                                                                      final long salesTax,
                                                                      final int status,
                                                                      final String invoice,
                                                                      final String rawDataTrack1,
                                                                      final String rawDataTrack2,
                                                                      final String rawDataTrack3,
                                                                      final String name,
                                                                      final String unencryptedPan,
                                                                      String ksn,
                                                                      final long time,
                                                                      EncryptionType encryptionType,
                                                                      String emulatedTrackData,
                                                                      ProPayEncryptingDeviceType readerType) {
        // Goes through the main constructor with empty strings for AVS, auth code, email, CVV, ZIP
        // and expiry. As a result the CVV becomes null, the state becomes AUTH, the date is
        // formatted from time, and the card type is derived from the clear PAN because TYPE_SWIPE
        // is not cash.
        final ProPayTransactionEvent event = new ProPayTransactionEvent(
                unencryptedPan,
                name,
                time,
                amount,
                status, invoice, "", "", tip, salesTax,
                "", TYPE_SWIPE, "", "", "");

        // The tracks, KSN, encryption type, emulated track and reader type are set after
        // construction because the constructor takes no parameters for them.
        event.setTrack1(rawDataTrack1);
        event.setTrack2(rawDataTrack2);
        event.setTrack3(rawDataTrack3);
        event.setKSN(ksn);
        event.setEncryptionType(encryptionType);
        event.mEmulatedTrackData = emulatedTrackData;
        event.mPropayReaderType = readerType;
        return event;
    }

    /**
     * Defaults to true, and only the EMV factory turns it off in this class. The flag is not
     * written to the parcel, so a copy rebuilt from a parcel reports true again.
     */
    public boolean isStoreTransaction() {
        return mStoreTransaction;
    }

    public void setStoreTransaction(boolean mStoreTransaction) {
        this.mStoreTransaction = mStoreTransaction;
    }

    public static ProPayTransactionEvent createTransactionEventEmv(long amount,
                                                                   long tip,
                                                                   long salesTax,
                                                                   int status,
                                                                   String invoice,
                                                                   String name, ProPayEncryptingDeviceType readerType) {
        final long time = System.currentTimeMillis();
        // Built with an empty PAN, so the constructor's card-type lookup runs on "" because
        // TYPE_EMV is not cash. No track, KSN or encryption data is attached, and the event is
        // marked not to be kept in history.
        final ProPayTransactionEvent event = new ProPayTransactionEvent("",
                name,
                time,
                amount,
                status, invoice, "", "", tip, salesTax,
                "", TYPE_EMV, "", "", "");
        event.setStoreTransaction(false);
        event.setPropayReaderType(readerType);
        return event;
    }

    /**
     * Update from dictionary.
     * @param dataMap Data map to get transaction info from.
     */
    public void updateFromDataMap(final Map<String, Object> dataMap) {
        // Overlays values onto the existing event. A null map changes nothing, not even the time
        // default at the end.
        ErrorLogger.log("updateFromDataMap()");

        if (dataMap != null) {
            // Each key is applied only when its value has the expected Java type. A missing key,
            // or a value of another type such as a number sent as a String, leaves the field
            // unchanged. Numbers are narrowed with longValue or intValue, so a Double 12.75 under
            // "amount" becomes 12.
            if (dataMap.get("amount") instanceof Number) {
                mAmount = ((Number) dataMap.get("amount")).longValue();
            }

            if (dataMap.get("tip") instanceof Number) {
                mTip = ((Number) dataMap.get("tip")).longValue();
            }

            if (dataMap.get("tax") instanceof Number) {
                mSalesTax = ((Number) dataMap.get("tax")).longValue();
            }

            // Like the other keys this one is applied only when the map holds a Boolean under
            // "process_offline".
            if (dataMap.get("process_offline") instanceof Boolean) {
                // true becomes 1 and false 0, the same int encoding the cursor and parcel carry.
                mRunOffline = (Boolean) dataMap.get("process_offline") ? 1 : 0;
            }

            if (dataMap.get("masked_pan") instanceof String) {
                // Only the PAN is replaced. mCardType is not derived again from it and changes
                // only through the "card_type" key.
                mPan = (String) dataMap.get("masked_pan");
            }

            if (dataMap.get("card_type") instanceof Number) {
                mCardType = ((Number) dataMap.get("card_type")).intValue();
            }

            if (dataMap.get("state") instanceof Number) {
                mTransactionState = ((Number) dataMap.get("state")).intValue();
            }

            if (dataMap.get("email") instanceof String) {
                mEmail = (String) dataMap.get("email");
            }

            if (dataMap.get("postal_code") instanceof String) {
                mZipCode = (String) dataMap.get("postal_code");
            }

            if (dataMap.get("cvv_code") instanceof String) {
                // Taken as given; an empty string stays empty here, unlike in the constructor.
                mCvvCode = (String) dataMap.get("cvv_code");
            }

            if (dataMap.get("expiration_date") instanceof String) {
                mExpirationDate = (String) dataMap.get("expiration_date");
            }

            if (dataMap.get("payment_method_id") instanceof String) {
                mPaymentMethodId = (String) dataMap.get("payment_method_id");
            }

            if (dataMap.get("payer_id") instanceof Number) {
                mPayerId = ((Number) dataMap.get("payer_id")).longValue();
            }

            if (dataMap.containsKey("status")) {
                if (dataMap.get("status") instanceof Number) {
                    // A "status" entry that is not a Number is ignored like any other mistyped
                    // value.
                    mStatus = ((Number) dataMap.get("status")).intValue();
                }
            }

            if (dataMap.get("signature_location") instanceof String) {
                mSignatureLocation = (String) dataMap.get("signature_location");
            }

            if (dataMap.get("transaction_time") instanceof Number) {
                mTransactionTime = ((Number) dataMap.get("transaction_time")).longValue();
            }

            if (dataMap.get("transaction_id") instanceof String) {
                mTransactionId = (String) dataMap.get("transaction_id");
            }

            if (dataMap.get("date") instanceof String) {
                // mDate is taken as given. If "transaction_time" arrives without "date", any mDate
                // already cached by getDate stays as it was and no longer matches the new time.
                mDate = (String) dataMap.get("date");
            }

            if (dataMap.get("auth_code") instanceof String) {
                mAuthCode = (String) dataMap.get("auth_code");
            }

            if (dataMap.get("name") instanceof String) {
                mName = (String) dataMap.get("name");
            }
            if (dataMap.get("transaction_type") instanceof Number) {
                mTransactionType = ((Number) dataMap.get("transaction_type")).intValue();
            }

            if (dataMap.get("invoice") instanceof String) {
                mInvoice = (String) dataMap.get("invoice");
            }

            if (dataMap.get("should_store_card") instanceof Boolean) {
                final boolean shouldStoreCard = (Boolean) dataMap.get("should_store_card");
                // Stored as 1 or 0, matching the int that getShouldStoreCard, the cursor and the
                // parcel use.
                mShouldStoreCard = shouldStoreCard ? 1 : 0;
            }

            // Runs after all keys, so an event that still has no time, because the map had no
            // "transaction_time" or had 0, gets the current time. An existing nonzero time is
            // kept.
            if (mTransactionTime == 0) {
                mTransactionTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * @return card number.
     */
    public String getCardNumber() {
        return this.mPan;
    }

    /**
     * @return transaction name for swipe (card holder name).
     */
    public String getName() {
        return this.mName;
    }

    /**
     * @return Formatted date string.
     */
    public String getDate() {
        // Lazy cache: the date is formatted from mTransactionTime on the first call and returned
        // unchanged afterwards, even if the time later changes. The constructor, the parcel and
        // the map's "date" key can fill it ahead of time.
        if (mDate == null) {
            mDate = ProPayDateHelper.getCurrentDateFormatted(mTransactionTime);
        }
        return mDate;
    }

    /**
     * @return Amount.
     */
    public long getAmount() {
        return mAmount;
    }

    public void setAmount(long amount) {
        mAmount = amount;
    }

    /**
     * @return Total amount.
     */
    public long getTotalAsCents() {
        // The sum of base amount, tax and tip; for example, 1000 + 80 + 150 gives 1230. The fee,
        // tendered cash and returned amount are not part of it.
        return mAmount + mSalesTax + mTip;
    }

    public int getStatus() {
        return mStatus;
    }

    public TransactionStatus getProPayStatus() {
        return mStatusProPay;
    }

    /**
     * writeToParcel reads .value from this field, so it must be non-null whenever the event is
     * parcelled.
     */
    public void setProPayStatus(TransactionStatus statusProPay) {
        mStatusProPay = statusProPay;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getCardType() {
        // For cash sales the stored card type is logged and then overwritten with 0 on every read,
        // so a card type loaded from a cursor or map is never reported for TYPE_CASH.
        if (mTransactionType == TYPE_CASH) {
            ErrorLogger.log("mCardType = " + mCardType);
            mCardType = 0;
        }
        return mCardType;
    }

    public long getTransactionTime() {
        return mTransactionTime;
    }

    public long getTip() {
        return mTip;
    }

    public void setTip(long tip) {
        // Clears mTotal, which toString reports, along with changing the tip.
        mTotal = null;
        mTip = tip;
    }

    public long getSalesTax() {
        return mSalesTax;
    }

    public void setSalesTax(long salestax) {
        mSalesTax = salestax;
    }

    public String getInvoice() {
        return mInvoice;
    }

    public void setInvoice(String invoice) {
        mInvoice = invoice;
    }

    public String getAVSCode() {
        return mAvsCode;
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public int getTransactionType() {
        return mTransactionType;
    }

    public String getCvvCode() {
        return mCvvCode;
    }

    public void setCvvCode(String cvvCode) {
        mCvvCode = cvvCode;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    /**
     * @return card name.
     */
    public String getCardName() {
        // Looks the name up from mCardType directly; it does not apply the cash zeroing that
        // getCardType performs.
        return ProPayCardHelper.getCardName(mCardType);
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    public String getTrack1() {
        return mTrack1;
    }

    public void setTrack1(String track1) {
        mTrack1 = track1;
    }

    public String getTrack2() {
        return mTrack2;
    }

    public void setTrack2(String track2) {
        mTrack2 = track2;
    }

    public String getTrack3() {
        return mTrack3;
    }

    public void setTrack3(String track3) {
        mTrack3 = track3;
    }

    public long getRowId() {
        return mRowId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setSignature(Bitmap signature) {
        mSignatureImage = signature;
    }

    public Bitmap getSignature() {
        // Decodes the file at mSignatureLocation once and keeps the bitmap, so later calls skip
        // the file. An image set through setSignature takes precedence, and setting a new location
        // afterwards does not reload it.
        if ((mSignatureImage == null) && (mSignatureLocation != null)) {
            mSignatureImage = BitmapFactory.decodeFile(mSignatureLocation);
        }
        return mSignatureImage;
    }

    /**
     * @return signature bitmap converted to int array, or null if there is none.
     */
    public int[] getSignatureBlock() {
        Bitmap resizedBitmap = null;
        // Prefers the in-memory signature, re-encoding it to bytes so it can be downsampled, and
        // otherwise decodes straight from the file path. Either way the target size is 50 by 50.
        // Unlike getSignature, this method does not keep the loaded image.
        if (mSignatureImage != null) {
            byte[] buffer = ProPayImageHelper.getBytes(mSignatureImage);
            resizedBitmap = ProPayImageHelper.decodeSampledBitmapFromByteArray(buffer,
                    CAPTURE_SIGNATURE_BITMAP_WIDTH,
                    CAPTURE_SIGNATURE_BITMAP_LENGTH);
        } else {
            resizedBitmap = ProPayImageHelper.decodeSampledBitmapFromFile(getSignatureLocation(),
                    CAPTURE_SIGNATURE_BITMAP_WIDTH, CAPTURE_SIGNATURE_BITMAP_LENGTH);
        }
        // Returns null when the helper yields no bitmap; otherwise the downsampled image is
        // flattened into an int array.
        return resizedBitmap != null ? ProPayImageHelper.getBytesAsIntArray(resizedBitmap) : null;
    }

    public String getSignatureLocation() {
        return mSignatureLocation;
    }

    /**
     * @return transaction state.
     */
    public int getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(int state) {
        mTransactionState = state;
    }

    public void setKSN(String ksn) {
        mKsn = ksn;
    }

    public String getKSN() {
        return mKsn;
    }

    public void setTendered(long amount) {
        mTendered = amount;
    }

    public long getTendered() {
        return mTendered;
    }

    /**
     * @return transaction fee.
     */
    public long getFee() {
        return mFee;
    }

    /**
     * @param value The transaction fee.
     */
    public void setFee(long value) {
        mFee = value;
    }

    /**
     * updateFromDataMap stores 1 or 0 here; the setter accepts any int.
     */
    public int getRunOffline() {
        return mRunOffline;
    }

    public void setRunOffline(int runOffline) {
        mRunOffline = runOffline;
    }

    public int getWasViewed() {
        return mWasViewed;
    }

    public void setWasViewed(int wasViewed) {
        mWasViewed = wasViewed;
    }

    public void setReturnedAmount(long amount) {
        mTotal = null;
        mReturnedAmount = amount;
    }

    public long getReturnedAmount() {
        return mReturnedAmount;
    }

    /**
     * writeToParcel calls name() on this value, so it must be non-null whenever the event is
     * parcelled.
     */
    public void setEncryptionType(EncryptionType encryptionType) {
        mEncryptionType = encryptionType;
    }

    public EncryptionType getEncryptionType() {
        return mEncryptionType;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(String responseCode) {
        mResponseCode = responseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        mResponseMessage = responseMessage;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public String getEmulatedTrackData() {
        return mEmulatedTrackData;
    }

    public long getPayerId() {
        return mPayerId;
    }

    public void setPayerId(long payerId) {
        mPayerId = payerId;
    }

    public String getPaymenMethodId() {
        return this.mPaymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.mPaymentMethodId = paymentMethodId;
    }

    public void setRowId(long rowId) {
        mRowId = rowId;
    }

    /**
     * writeToParcel takes ordinal() of this value, so it must be non-null whenever the event is
     * parcelled.
     */
    public void setPropayReaderType(ProPayEncryptingDeviceType propayReaderType) {
        mPropayReaderType = propayReaderType;
    }

    public Bitmap getSignatureImage() {
        return mSignatureImage;
    }

    public void setSignatureLocation(String signatureLocation) {
        mSignatureLocation = signatureLocation;
    }

    public ProPayEncryptingDeviceType getPropayReaderType() {
        return mPropayReaderType;
    }

    public int getShouldStoreCard() {
        return mShouldStoreCard;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written into the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is a contract with the parcel constructor, which reads the same fields
        // in the same sequence with matching types; a new field must go into both at the same
        // position. mSignatureImage, mTotal and mStoreTransaction are not written. A rebuilt copy
        // therefore has no in-memory signature, which getSignature reloads from
        // mSignatureLocation; its total is null, and mStoreTransaction is back at true.
        parcel.writeLong(mTransactionTime);
        parcel.writeString(mPan);
        parcel.writeString(mDate);
        parcel.writeLong(mTip);
        parcel.writeLong(mSalesTax);
        parcel.writeLong(mAmount);
        parcel.writeString(mName);
        parcel.writeString(mEmail);
        parcel.writeString(mInvoice);
        parcel.writeString(mAvsCode);
        parcel.writeString(mAuthCode);
        parcel.writeInt(mCardType);
        parcel.writeInt(mStatus);
        // The status travels as its int value and is read back with TransactionStatus.parse.
        parcel.writeInt(mStatusProPay.value);
        parcel.writeInt(mTransactionType);
        parcel.writeString(mCvvCode);
        parcel.writeString(mZipCode);
        parcel.writeString(mExpirationDate);
        parcel.writeString(mTrack1);
        parcel.writeString(mTrack2);
        parcel.writeString(mTrack3);
        parcel.writeLong(mRowId);
        parcel.writeString(mTransactionId);
        parcel.writeInt(mTransactionState);
        parcel.writeString(mKsn);
        parcel.writeLong(mTendered);
        parcel.writeInt(mRunOffline);
        parcel.writeString(mSignatureLocation);
        parcel.writeInt(mWasViewed);
        parcel.writeLong(mReturnedAmount);
        // The encryption type travels by name and is read back with valueOf. The reader type below
        // travels by ordinal, so sender and receiver must share the same constant order.
        parcel.writeString(this.mEncryptionType.name());
        parcel.writeString(mResponseCode);
        parcel.writeString(mResponseMessage);
        parcel.writeString(mStatusMessage);
        parcel.writeString(mEmulatedTrackData);
        parcel.writeLong(mPayerId);
        parcel.writeString(mPaymentMethodId);
        parcel.writeInt(mPropayReaderType.ordinal());
        parcel.writeInt(mShouldStoreCard);
        parcel.writeLong(mFee);
    }

    /**
     * Implement parcelable creator.
     */
    public static final Parcelable.Creator<ProPayTransactionEvent> CREATOR
            = new Parcelable.Creator<ProPayTransactionEvent>() {

            @Override
            public ProPayTransactionEvent createFromParcel(Parcel parcel) {
                // Delegates to the private parcel constructor, which consumes the fields in write
                // order.
                return new ProPayTransactionEvent(parcel);
            }

            @Override
            public ProPayTransactionEvent[] newArray(int size) {
                // Required by Parcelable.Creator for typed arrays; every element starts as null.
                return new ProPayTransactionEvent[size];
            }
    };

    /**
     * Constructor.
     * @param parcel Parcel to create object from.
     */
    private ProPayTransactionEvent(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes. Fields absent from the parcel take
        // their declaration defaults, including mStoreTransaction set to true.
        mTransactionTime = parcel.readLong();
        mPan = parcel.readString();
        mDate = parcel.readString();
        mTip = parcel.readLong();
        mSalesTax = parcel.readLong();
        mAmount = parcel.readLong();
        mName = parcel.readString();
        mEmail = parcel.readString();
        mInvoice = parcel.readString();
        mAvsCode = parcel.readString();
        mAuthCode = parcel.readString();
        mCardType = parcel.readInt();
        mStatus = parcel.readInt();
        mStatusProPay = TransactionStatus.parse(parcel.readInt());

        mTransactionType = parcel.readInt();
        mCvvCode = parcel.readString();
        mZipCode = parcel.readString();
        mExpirationDate = parcel.readString();
        mTrack1 = parcel.readString();
        mTrack2 = parcel.readString();
        mTrack3 = parcel.readString();
        mRowId = parcel.readLong();
        mTransactionId = parcel.readString();
        mTransactionState = parcel.readInt();
        mKsn = parcel.readString();
        mTendered = parcel.readLong();
        mRunOffline = parcel.readInt();
        mSignatureLocation = parcel.readString();
        mWasViewed = parcel.readInt();
        mReturnedAmount = parcel.readLong();
        try {
            mEncryptionType = EncryptionType.valueOf(parcel.readString());
        } catch (IllegalArgumentException | NullPointerException e) {
            // Missing or unknown value, fall back to the default.
            mEncryptionType = EncryptionType.NONE;
        }
        mResponseCode = parcel.readString();
        mResponseMessage = parcel.readString();
        mStatusMessage = parcel.readString();
        mEmulatedTrackData = parcel.readString();
        mPayerId = parcel.readLong();
        mPaymentMethodId = parcel.readString();
        // Indexes values() with the ordinal written by writeToParcel, so the value must be within
        // the enum's range.
        mPropayReaderType = ProPayEncryptingDeviceType.values()[parcel.readInt()];
        mShouldStoreCard = parcel.readInt();
        mFee = parcel.readLong();
    }

    @Override
    public String toString() {
        // Lists most fields for logging. The PAN, CVV, the three tracks, KSN and emulated track
        // data are not included. The prefix is the literal "TransactionEvent" rather than the
        // class name.
        return "TransactionEvent{" +
                "mTransactionTime=" + mTransactionTime +
                ", mDate='" + mDate + '\'' +
                ", mTip=" + mTip +
                ", mSalesTax=" + mSalesTax +
                ", mAmount=" + mAmount +
                ", mName='" + mName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mTotal='" + mTotal + '\'' +
                ", mInvoice='" + mInvoice + '\'' +
                ", mAvsCode='" + mAvsCode + '\'' +
                ", mAuthCode='" + mAuthCode + '\'' +
                ", mCardType=" + mCardType +
                ", mStatus=" + mStatus +
                ", mStatusProPay=" + mStatusProPay +
                ", mTransactionType=" + mTransactionType +
                ", mZipCode='" + mZipCode + '\'' +
                ", mExpirationDate='" + mExpirationDate + '\'' +
                ", mRowId=" + mRowId +
                ", mTransactionId='" + mTransactionId + '\'' +
                ", mSignatureImage=" + mSignatureImage +
                ", mSignatureLocation='" + mSignatureLocation + '\'' +
                ", mTransactionState=" + mTransactionState +
                ", mTendered=" + mTendered +
                ", mRunOffline=" + mRunOffline +
                ", mWasViewed=" + mWasViewed +
                ", mReturnedAmount=" + mReturnedAmount +
                ", mEncryptionType=" + mEncryptionType +
                ", mResponseCode='" + mResponseCode + '\'' +
                ", mResponseMessage='" + mResponseMessage + '\'' +
                ", mStatusMessage='" + mStatusMessage + '\'' +
                ", mPayerId=" + mPayerId +
                ", mPaymentMethodId='" + mPaymentMethodId + '\'' +
                ", mPropayReaderType=" + mPropayReaderType +
                ", mShouldStoreCard=" + mShouldStoreCard +
                ", mFee=" + mFee +
                ", mStoreTransaction=" + mStoreTransaction +
                '}';
    }
}
