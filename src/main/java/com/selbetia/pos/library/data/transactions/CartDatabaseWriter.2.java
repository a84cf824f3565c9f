package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartMetaData;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

// Turns a transaction into database values, reads a transaction back from a cursor,
// and supplies the item column projection.
public class CartDatabaseWriter extends TransactionsDao {

    public static final String PROCESS_ID = "PROCESSID";
    public static final String REGISTER_ID = "REGISTERID";
    public static final String REGISTER_NAME = "REGISTERNAME";

    public static final String IS_TRANSACTION_ON_SERVER = "ISTRANSACTIONONSERVER";
    public static final String SERVER_TRANSACTION_ID = "SERVERTRANSACTIONID";

    public static final String CREATION_DATE_TIME = "CREATIONDATETIME";
    public static final String CREATION_USER_ID = "CREATIONUSERID";

    public static final String REVISION_DATE_TIME = "REVISIONDATETIME";
    public static final String REVISION_USER_ID = "REVISIONUSERID";

    public static final String COMPLETION_DATE_TIME = "COMPLETIONDATETIME";

    public static final String CLAIM_DATE_TIME = "CLAIMDATETIME";
    public static final String ACKNOWLEDGEMENT_DATE_TIME = "ACKNOWLEDGEMENTDATETIME";
    public static final String READY_DATE_TIME = "READYDATETIME";
    public static final String PICKUP_DATE_TIME = "PICKUPDATETIME";

    public static final String TRANSACTION_TYPE_ID = "TRANSACTIONTYPEID";
    public static final String TRANSACTION_STATUS_TYPE_ID = "TRANSACTIONSTATUSTYPEID";
    public static final String TRANSACTION_SOURCE_TYPE_ID = "TRANSACTIONSOURCETYPEID";
    public static final String ORDER_TYPE = "ORDERTYPE";
    public static final String ORDER_NAME = "ORDERNAME";
    public static final String IDENTIFIER_NAME = "IDENTIFIERNAME";
    public static final String IS_ORDER_AHEAD = "ISORDERAHEAD";

    public static final String IS_PRE_PAID = "ISPREPAID";
    public static final String ITEMS_NOT_PRINTED = "ITEMSNOTPRINTED";
    public static final String IS_SERVER_UPDATE_NEEDED = "ISSERVERUPDATENEEDED";
    public static final String USER_ID = "USERID";
    public static final String USERNAME = "USERNAME";
    public static final String CUSTOMER_LOYALTY_ID = "CUSTOMERLOYALTYID";
    public static final String CUSTOMER_ID = "CUSTOMERID";
    public static final String TAX_EXEMPT_NUMBER = "TAXEXEMPTNUMBER";
    public static final String DISCOUNT_AMOUNT = "DISCOUNTAMOUNT";
    public static final String DISCOUNTABLE_SUBTOTAL = "DISCOUNTABLESUBTOTAL";
    public static final String SUBTOTAL = "SUBTOTAL";
    public static final String TOTAL_TAX = "TOTALTAX";
    public static final String TOTAL_DUE = "TOTALDUE";
    public static final String TOTAL_PAID = "TOTALPAID";
    public static final String TOTAL_TIPS = "TOTALTIPS";
    public static final String TOTAL_FEES = "TOTALFEES";
    public static final String TOTAL_CHANGE = "TOTALCHANGE";
    public static final String GRAND_TOTAL = "GRANDTOTAL";
    public static final String RECEIPT_IDENTIFIER = "RECEIPTIDENTIFIER";
    public static final String RECEIPT_EMAIL = "RECEIPTEMAIL";

    public static final String IS_SEND_RECEIPT_EMAIL = "ISSENDRECEIPTEMAIL";
    public static final String RECEIPT_EMAIL_SENT_DATE_TIME = "RECEIPTEMAILSENTDATETIME";

    public static final String COMMENTS = "COMMENTS";
    public static final String NOTIFICATION_TYPE_ID = "NOTIFICATIONTYPEID";
    public static final String METADATA = "METADATA";
    public static final String ERROR_MESSAGE = "ERRORMESSAGE";
    public static final String CUSTOM_FIELDS = "CUSTOMFIELDS";

    /**
     * Builds one row of values for the transaction table. Every nullable date, the three type
     * enums, the cart metadata, the transaction metadata and the custom fields are only put when
     * present, so a missing one leaves its column out of the values rather than writing null into
     * it. The record status, notification type, creation date and revision date are read without a
     * null check, so the transaction must carry all four or this throws a NullPointerException.
     */
    public ContentValues toContentValues(TxDbTransaction txDbTransaction) {

        long transactionNumber = txDbTransaction.getTransactionNumber();
        long parentTransactionNumber = txDbTransaction.getParentTransactionNumber();
        long batchNumber = txDbTransaction.getBatchNumber();
        int batchOrderNumber = txDbTransaction.getBatchOrderNumber();
        String offlineOrderNumber = txDbTransaction.getOfflineOrderNumber();
        CartMetaData cartMetaData = txDbTransaction.getCartMetaData();

        int recordStatusId = txDbTransaction.getRecordStatus().key;
        // The record creation time is the moment this method runs, not a value taken from the
        // transaction, so writing the same transaction twice gives two different creation times.
        long recordCreationDateTime = new Date().getTime();

        String processId = txDbTransaction.getProcessId();
        int registerId = txDbTransaction.getRegisterId();
        String registerName = txDbTransaction.getRegisterName();
        boolean isTransactionOnServer = txDbTransaction.isTransactionOnServer();
        long serverTransactionId = txDbTransaction.getServerTransactionId();
        long creationDateTime = txDbTransaction.getCreationDateTime().getTime();
        int creationUserId = txDbTransaction.getCreationUserId();
        long revisionDateTime = txDbTransaction.getRevisionDateTime().getTime();
        int revisionUserId = txDbTransaction.getRevisionUserId();

        Date completionDateTime = txDbTransaction.getCompletionDateTime();
        Date claimDateTime = txDbTransaction.getClaimDateTime();
        Date acknowledgementDateTime = txDbTransaction.getAcknowledgmentDateTime();
        Date readyDateTime = txDbTransaction.getReadyDateTime();
        Date pickupDateTime = txDbTransaction.getPickupDateTime();
        TransactionType transactionType = txDbTransaction.getTransactionType();
        TransactionStatusType transactionStatusType = txDbTransaction.getTransactionStatusType();
        TransactionSourceType transactionSourceType = txDbTransaction.getTransactionSourceType();
        String orderType = txDbTransaction.getOrderType();
        String orderName = txDbTransaction.getOrderName();
        String identifierName = txDbTransaction.getIdentifierName();
        boolean isOrderAhead = txDbTransaction.isOrderAhead();
        boolean isPrePaid = txDbTransaction.isPrePaid();
        int itemsNotPrinted = txDbTransaction.getItemsNotPrinted();
        boolean isServerUpdateNeeded = txDbTransaction.isServerUpdateNeeded();
        int userId = txDbTransaction.getUserId();
        String username = txDbTransaction.getUsername();
        String customerLoyaltyId = txDbTransaction.getCustomerLoyaltyId();
        String customerId = txDbTransaction.getCustomerId();
        String taxExemptNumber = txDbTransaction.getTaxExemptNumber();
        // Money amounts are stored as formatted decimal text rather than numbers; readTransaction
        // turns them back with parseDecimal, so the two methods have to agree on the text format.
        String discountAmount = CurrencyFormatter.formatDecimal(txDbTransaction.getDiscountAmount());
        String discountableSubtotal = CurrencyFormatter.formatDecimal(txDbTransaction.getDiscountableSubtotal());
        String subtotal = CurrencyFormatter.formatDecimal(txDbTransaction.getSubtotal());
        String totalTax = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalTax());
        String totalDue = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalDue());
        String totalPaid = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalPaid());
        String totalTips = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalTips());
        String totalFees = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalFees());
        String totalChange = CurrencyFormatter.formatDecimal(txDbTransaction.getTotalChange());
        String grandTotal = CurrencyFormatter.formatDecimal(txDbTransaction.getGrandTotal());
        String receiptIdentifier = txDbTransaction.getReceiptIdentifier();
        String receiptEmail = txDbTransaction.getReceiptEmail();
        boolean isSendReceiptEmail = txDbTransaction.isSendReceiptEmail();
        Date receiptEmailSentDateTime = txDbTransaction.getReceiptEmailSentDateTime();
        String comments = txDbTransaction.getComments();
        int notificationTypeId = txDbTransaction.getNotificationType().key;
        TransactionMetaDataDto metaData = txDbTransaction.getMetaData();
        String errorMessage = txDbTransaction.getErrorMessage();
        List<TransactionCustomFieldDto> transactionCustomFields = txDbTransaction.getTransactionCustomFields();

        ContentValues values = new ContentValues();

        // The cart metadata is kept as JSON text and read back with GsonHelper.createGson(), so
        // whatever CartMetaData.toJson() writes has to be readable by that Gson instance.
        if (cartMetaData != null) {
            values.put("CARTMETADATA", cartMetaData.toJson());
        }

        // These first columns and the record columns below are named by literal strings rather
        // than constants, so renaming one means changing the same string in readTransaction as
        // well.
        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("PARENTTRANSACTIONNUMBER", parentTransactionNumber);
        values.put("BATCHNUMBER", batchNumber);
        values.put("BATCHORDERNUMBER", batchOrderNumber);
        values.put("OFFLINEORDERNUMBER", offlineOrderNumber);

        values.put("RECORDSTATUSID", recordStatusId);
        values.put("RECORDCREATIONDATETIME", recordCreationDateTime);

        values.put(PROCESS_ID, processId);
        values.put(REGISTER_ID, registerId);
        values.put(REGISTER_NAME, registerName);

        // ContentValues stores a boolean as a Boolean; readTransaction reads it back with getInt
        // and isFlagSet, which relies on SQLite keeping the flag as an integer.
        values.put(IS_TRANSACTION_ON_SERVER, isTransactionOnServer);
        values.put(SERVER_TRANSACTION_ID, serverTransactionId);
        values.put(CREATION_DATE_TIME, creationDateTime);
        values.put(CREATION_USER_ID, creationUserId);
        values.put(REVISION_DATE_TIME, revisionDateTime);
        values.put(REVISION_USER_ID, revisionUserId);

        // A date is stored as epoch milliseconds. For example, 1000 ms after the epoch is stored
        // as 1000 and comes back through toDate.
        if (completionDateTime != null) {
            values.put(COMPLETION_DATE_TIME, completionDateTime.getTime());
        }
        if (claimDateTime != null) {
            values.put(CLAIM_DATE_TIME, claimDateTime.getTime());
        }
        if (acknowledgementDateTime != null) {
            values.put(ACKNOWLEDGEMENT_DATE_TIME, acknowledgementDateTime.getTime());
        }
        if (readyDateTime != null) {
            values.put(READY_DATE_TIME, readyDateTime.getTime());
        }
        if (pickupDateTime != null) {
            values.put(PICKUP_DATE_TIME, pickupDateTime.getTime());
        }

        // Enums are stored by their integer key, not by name or ordinal, so renumbering a key
        // changes how rows that are already stored get read.
        if (transactionType != null) {
            values.put(TRANSACTION_TYPE_ID, transactionType.key);
        }

        if (transactionStatusType != null) {
            values.put(TRANSACTION_STATUS_TYPE_ID, transactionStatusType.key);
        }

        if (transactionSourceType != null) {
            values.put(TRANSACTION_SOURCE_TYPE_ID, transactionSourceType.key);
        }

        values.put(ORDER_TYPE, orderType);
        values.put(ORDER_NAME, orderName);
        values.put(IDENTIFIER_NAME, identifierName);
        values.put(IS_ORDER_AHEAD, isOrderAhead);

        values.put(IS_PRE_PAID, isPrePaid);
        values.put(ITEMS_NOT_PRINTED, itemsNotPrinted);
        values.put(IS_SERVER_UPDATE_NEEDED, isServerUpdateNeeded);
        values.put(USER_ID, userId);
        values.put(USERNAME, username);
        values.put(CUSTOMER_LOYALTY_ID, customerLoyaltyId);
        values.put(CUSTOMER_ID, customerId);
        values.put(TAX_EXEMPT_NUMBER, taxExemptNumber);
        values.put(DISCOUNT_AMOUNT, discountAmount);
        values.put(DISCOUNTABLE_SUBTOTAL, discountableSubtotal);
        values.put(SUBTOTAL, subtotal);
        values.put(TOTAL_TAX, totalTax);
        values.put(TOTAL_DUE, totalDue);
        values.put(TOTAL_PAID, totalPaid);
        values.put(TOTAL_TIPS, totalTips);
        values.put(TOTAL_FEES, totalFees);
        values.put(TOTAL_CHANGE, totalChange);
        values.put(GRAND_TOTAL, grandTotal);
        values.put(RECEIPT_IDENTIFIER, receiptIdentifier);
        values.put(RECEIPT_EMAIL, receiptEmail);
        values.put(IS_SEND_RECEIPT_EMAIL, isSendReceiptEmail);

        if (receiptEmailSentDateTime != null) {
            values.put(RECEIPT_EMAIL_SENT_DATE_TIME, receiptEmailSentDateTime.getTime());
        }

        values.put(COMMENTS, comments);
        // The notification type is always written, even when the value is the default, because its
        // key is read without a null check.
        values.put(NOTIFICATION_TYPE_ID, notificationTypeId);

        if (metaData != null) {
            values.put(METADATA, metaData.toJson());
        }

        values.put(ERROR_MESSAGE, errorMessage);
        // Custom fields are written with the exclusion-enabled Gson but read with the plain
        // createGson(), so a field left out on write is simply missing on read.
        if (transactionCustomFields != null) {
            values.put(CUSTOM_FIELDS, GsonHelper.createGsonWithExclusion(false).toJson(transactionCustomFields));
        }

        return values;
    }

    /**
     * Fills a new transaction only from the columns the cursor actually returned; a column that is
     * absent leaves that field at its default, so a narrow projection gives a partly filled
     * object. The cursor has to be positioned on a row already, because this method never moves
     * it.
     */
    public TxDbTransaction readTransaction(Cursor cursor) {

        TxDbTransaction txDbTransaction = new TxDbTransaction();

        // Each column index is found again by name inside its branch, which costs one lookup per
        // column on every row read.
        for (String fieldName : cursor.getColumnNames()) {
            if (fieldName.equals("TRANSACTIONNUMBER")) {
                txDbTransaction.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));

            } else if (fieldName.equals("PARENTTRANSACTIONNUMBER")) {
                txDbTransaction.setParentTransactionNumber(cursor.getLong(cursor.getColumnIndex("PARENTTRANSACTIONNUMBER")));

            } else if (fieldName.equals("BATCHNUMBER")) {
                txDbTransaction.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));

            } else if (fieldName.equals("BATCHORDERNUMBER")) {
                txDbTransaction.setBatchOrderNumber(cursor.getInt(cursor.getColumnIndex("BATCHORDERNUMBER")));

            } else if (fieldName.equals("OFFLINEORDERNUMBER")) {
                txDbTransaction.setOfflineOrderNumber(cursor.getString(cursor.getColumnIndex("OFFLINEORDERNUMBER")));

            } else if (fieldName.equals("CARTMETADATA")) {
                String cartMetaDataAsJson = cursor.getString(cursor.getColumnIndex("CARTMETADATA"));
                // An empty or null JSON column leaves the metadata unset instead of handing Gson
                // an empty string.
                if (!TextUtils.isEmpty(cartMetaDataAsJson)) {
                    txDbTransaction.setCartMetaData(GsonHelper.createGson().fromJson(cartMetaDataAsJson,
                            CartMetaData.class));
                }

            } else if (fieldName.equals("RECORDSTATUSID")) {
                // Whatever fromKey returns for a key it does not know is stored as it is, with no
                // further check here.
                txDbTransaction.setRecordStatus(TransactionRecordStatus.fromKey(cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"))));

            } else if (fieldName.equals("RECORDCREATIONDATETIME")) {
                // A null column comes back from getLong as 0, so a null creation time becomes a
                // Date at the epoch rather than a null Date.
                long recordCreationDateTimeInMillis = cursor.getLong(cursor.getColumnIndex("RECORDCREATIONDATETIME"));
                txDbTransaction.setRecordCreationDateTime(new Date(recordCreationDateTimeInMillis));

            } else if (fieldName.equals(PROCESS_ID)) {
                txDbTransaction.setProcessId(cursor.getString(cursor.getColumnIndex(PROCESS_ID)));

            } else if (fieldName.equals(REGISTER_ID)) {
                txDbTransaction.setRegisterId(cursor.getInt(cursor.getColumnIndex(REGISTER_ID)));

            } else if (fieldName.equals(REGISTER_NAME)) {
                txDbTransaction.setRegisterName(cursor.getString(cursor.getColumnIndex(REGISTER_NAME)));

            } else if (fieldName.equals(IS_TRANSACTION_ON_SERVER)) {
                txDbTransaction.setTransactionOnServer(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_TRANSACTION_ON_SERVER))));

            } else if (fieldName.equals(SERVER_TRANSACTION_ID)) {
                txDbTransaction.setServerTransactionId(cursor.getLong(cursor.getColumnIndex(SERVER_TRANSACTION_ID)));

            } else if (fieldName.equals(CREATION_DATE_TIME)) {
                // Date columns are read with getLong, which returns 0 for SQL NULL, so a date that
                // was never written is passed to toDate as 0.
                txDbTransaction.setCreationDateTime(toDate(cursor.getLong(cursor.getColumnIndex(CREATION_DATE_TIME))));

            } else if (fieldName.equals(CREATION_USER_ID)) {
                txDbTransaction.setCreationUserId(cursor.getInt(cursor.getColumnIndex(CREATION_USER_ID)));

            } else if (fieldName.equals(REVISION_DATE_TIME)) {
                txDbTransaction.setRevisionDateTime(toDate(cursor.getLong(cursor.getColumnIndex(REVISION_DATE_TIME))));

            } else if (fieldName.equals(REVISION_USER_ID)) {
                txDbTransaction.setRevisionUserId(cursor.getInt(cursor.getColumnIndex(REVISION_USER_ID)));

            } else if (fieldName.equals(COMPLETION_DATE_TIME)) {
                txDbTransaction.setCompletionDateTime(toDate(cursor.getLong(cursor.getColumnIndex(COMPLETION_DATE_TIME))));

            } else if (fieldName.equals(CLAIM_DATE_TIME)) {
                txDbTransaction.setClaimDateTime(toDate(cursor.getLong(cursor.getColumnIndex(CLAIM_DATE_TIME))));

            } else if (fieldName.equals(ACKNOWLEDGEMENT_DATE_TIME)) {
                txDbTransaction.setAcknowledgmentDateTime(toDate(cursor.getLong(cursor.getColumnIndex(ACKNOWLEDGEMENT_DATE_TIME))));

            } else if (fieldName.equals(READY_DATE_TIME)) {
                txDbTransaction.setReadyDateTime(toDate(cursor.getLong(cursor.getColumnIndex(READY_DATE_TIME))));

            } else if (fieldName.equals(PICKUP_DATE_TIME)) {
                txDbTransaction.setPickupDateTime(toDate(cursor.getLong(cursor.getColumnIndex(PICKUP_DATE_TIME))));

            } else if (fieldName.equals(TRANSACTION_TYPE_ID)) {
                txDbTransaction.setTransactionType(TransactionType.fromKey(cursor.getInt(cursor.getColumnIndex(TRANSACTION_TYPE_ID))));

            } else if (fieldName.equals(TRANSACTION_STATUS_TYPE_ID)) {
                txDbTransaction.setTransactionStatusType(TransactionStatusType.fromKey(cursor.getInt(cursor.getColumnIndex(TRANSACTION_STATUS_TYPE_ID))));

            } else if (fieldName.equals(TRANSACTION_SOURCE_TYPE_ID)) {
                txDbTransaction.setTransactionSourceType(TransactionSourceType.fromKey(cursor.getInt(cursor.getColumnIndex(TRANSACTION_SOURCE_TYPE_ID))));

            } else if (fieldName.equals(ORDER_TYPE)) {
                txDbTransaction.setOrderType(cursor.getString(cursor.getColumnIndex(ORDER_TYPE)));

            } else if (fieldName.equals(ORDER_NAME)) {
                txDbTransaction.setOrderName(cursor.getString(cursor.getColumnIndex(ORDER_NAME)));

            } else if (fieldName.equals(IDENTIFIER_NAME)) {
                txDbTransaction.setIdentifierName(cursor.getString(cursor.getColumnIndex(IDENTIFIER_NAME)));

            } else if (fieldName.equals(IS_ORDER_AHEAD)) {
                txDbTransaction.setOrderAhead(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_ORDER_AHEAD))));

            } else if (fieldName.equals(IS_PRE_PAID)) {
                txDbTransaction.setPrePaid(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_PRE_PAID))));

            } else if (fieldName.equals(ITEMS_NOT_PRINTED)) {
                txDbTransaction.setItemsNotPrinted(cursor.getInt(cursor.getColumnIndex(ITEMS_NOT_PRINTED)));

            } else if (fieldName.equals(IS_SERVER_UPDATE_NEEDED)) {
                txDbTransaction.setServerUpdateNeeded(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_SERVER_UPDATE_NEEDED))));

            } else if (fieldName.equals(USER_ID)) {
                txDbTransaction.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));

            } else if (fieldName.equals(USERNAME)) {
                txDbTransaction.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));

            } else if (fieldName.equals(CUSTOMER_LOYALTY_ID)) {
                txDbTransaction.setCustomerLoyaltyId(cursor.getString(cursor.getColumnIndex(CUSTOMER_LOYALTY_ID)));

            } else if (fieldName.equals(CUSTOMER_ID)) {
                txDbTransaction.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMER_ID)));

            } else if (fieldName.equals(TAX_EXEMPT_NUMBER)) {
                txDbTransaction.setTaxExemptNumber(cursor.getString(cursor.getColumnIndex(TAX_EXEMPT_NUMBER)));

            } else if (fieldName.equals(DISCOUNT_AMOUNT)) {
                // These decimals mirror the formatDecimal text written by toContentValues; how a
                // null or malformed string is handled depends on parseDecimal.
                txDbTransaction.setDiscountAmount(parseDecimal(cursor.getString(cursor.getColumnIndex(DISCOUNT_AMOUNT))));

            } else if (fieldName.equals(DISCOUNTABLE_SUBTOTAL)) {
                txDbTransaction.setDiscountableSubtotal(parseDecimal(cursor.getString(cursor.getColumnIndex(DISCOUNTABLE_SUBTOTAL))));

            } else if (fieldName.equals(SUBTOTAL)) {
                txDbTransaction.setSubtotal(parseDecimal(cursor.getString(cursor.getColumnIndex(SUBTOTAL))));

            } else if (fieldName.equals(TOTAL_TAX)) {
                txDbTransaction.setTotalTax(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_TAX))));

            } else if (fieldName.equals(TOTAL_DUE)) {
                txDbTransaction.setTotalDue(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_DUE))));

            } else if (fieldName.equals(TOTAL_PAID)) {
                txDbTransaction.setTotalPaid(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_PAID))));

            } else if (fieldName.equals(TOTAL_TIPS)) {
                txDbTransaction.setTotalTips(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_TIPS))));

            } else if (fieldName.equals(TOTAL_FEES)) {
                txDbTransaction.setTotalFees(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_FEES))));

            } else if (fieldName.equals(TOTAL_CHANGE)) {
                txDbTransaction.setTotalChange(parseDecimal(cursor.getString(cursor.getColumnIndex(TOTAL_CHANGE))));

            } else if (fieldName.equals(GRAND_TOTAL)) {
                txDbTransaction.setGrandTotal(parseDecimal(cursor.getString(cursor.getColumnIndex(GRAND_TOTAL))));

            } else if (fieldName.equals(RECEIPT_IDENTIFIER)) {
                txDbTransaction.setReceiptIdentifier(cursor.getString(cursor.getColumnIndex(RECEIPT_IDENTIFIER)));

            } else if (fieldName.equals(RECEIPT_EMAIL)) {
                txDbTransaction.setReceiptEmail(cursor.getString(cursor.getColumnIndex(RECEIPT_EMAIL)));

            } else if (fieldName.equals(IS_SEND_RECEIPT_EMAIL)) {
                txDbTransaction.setSendReceiptEmail(isFlagSet(cursor.getInt(cursor.getColumnIndex(IS_SEND_RECEIPT_EMAIL))));

            } else if (fieldName.equals(RECEIPT_EMAIL_SENT_DATE_TIME)) {
                txDbTransaction.setReceiptEmailSentDateTime(toDate(cursor.getLong(cursor.getColumnIndex(RECEIPT_EMAIL_SENT_DATE_TIME))));

            } else if (fieldName.equals(COMMENTS)) {
                txDbTransaction.setComments(cursor.getString(cursor.getColumnIndex(COMMENTS)));

            } else if (fieldName.equals(NOTIFICATION_TYPE_ID)) {
                txDbTransaction.setNotificationType(NotificationType.fromKey(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_TYPE_ID))));

            } else if (fieldName.equals(METADATA)) {
                String metaDataAsJson = cursor.getString(cursor.getColumnIndex(METADATA));
                if (!TextUtils.isEmpty(metaDataAsJson)) {
                    txDbTransaction.setMetaData(GsonHelper.createGson().fromJson(metaDataAsJson,
                            TransactionMetaDataDto.class));
                }

            } else if (fieldName.equals(ERROR_MESSAGE)) {
                txDbTransaction.setErrorMessage(cursor.getString(cursor.getColumnIndex(ERROR_MESSAGE)));
            } else if (fieldName.equals(CUSTOM_FIELDS)) {
                String customFieldsJson = cursor.getString(cursor.getColumnIndex(CUSTOM_FIELDS));
                if (!TextUtils.isEmpty(customFieldsJson)) {
                    // An anonymous TypeToken subclass is needed so that Gson keeps the element
                    // type of the generic List when it deserializes.
                    Type listType = new TypeToken<List<TransactionCustomFieldDto>>() {
                    }.getType();
                    txDbTransaction.setTransactionCustomFields(GsonHelper.createGson().fromJson(customFieldsJson, listType));
                }
            }
        }

        return txDbTransaction;
    }

    /**
     * The column list for item rows, not transaction rows. "ROWID AS _id" exposes the SQLite row
     * id under the _id name that Android cursor adapters require. The creation, revision, comments
     * and metadata columns reuse this class's constants, so renaming one of them changes this
     * projection as well.
     */
    public String[] getProjection() {
        return new String[]
                {
                        "ROWID AS _id",
                        "ITEMNUMBER",
                        "PARENTITEMNUMBER",
                        "TRANSACTIONNUMBER",
                        CREATION_DATE_TIME,
                        CREATION_USER_ID,
                        REVISION_DATE_TIME,
                        REVISION_USER_ID,
                        "QUANTITY",
                        "ISALLOWPARTIAL",
                        "REFUNDEDQUANTITY",
                        "INVENTORYID",
                        "CATEGORYID",
                        "PRODUCTCODE",
                        "PARTNUMBER",
                        "TITLE",
                        "UNITPRICE",
                        "ISDISCOUNTABLE",
                        "ISGIFTCARD",
                        "ADDITIONALINFO",
                        "PRINTSTATIONID",
                        "PRINTDATETIME",
                        COMMENTS,
                        METADATA,
                        "COST",
                        "ISTRACKABLE"
                };
    }
}
