package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import com.google.gson.Gson;
import com.selbetia.pos.library.constants.enums.CvmResult;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TenderMetaData;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Maps notes and tenders between domain objects and database rows. Column names here must match
 * the names that cursorToNote2 and cursorToTender check for, or the value is dropped silently on
 * read.
 */
public class CartDatabaseWriter extends TransactionsDao {
    /**
     * Builds the row for one note. The transaction number comes from the parameter, not from the
     * note, so the caller decides which transaction the note is stored under. The creation and
     * revision dates and the note type must be non-null, or the getTime() or .key call throws a
     * NullPointerException.
     */
    public ContentValues noteToValues(long transactionNumber, final TxDbNote note) {
        final long noteNumber = note.getNoteNumber();
        final long parentNoteNumber = note.getParentNoteNumber();
        // Dates are stored as epoch milliseconds, and the read side rebuilds them with new
        // Date(ms).
        final long txDateTime = note.getCreationDateTime().getTime();
        final int creationUserId = note.getCreationUserId();
        final long revisionDateTime = note.getRevisionDateTime().getTime();
        final int revisionUserId = note.getRevisionUserId();
        final String text = note.getNote();
        // The type is stored by its numeric key, and the read side turns it back with
        // NoteType.fromKey.
        final int typeId = note.getNoteType().key;
        final String metaData = note.getMetaData();

        final ContentValues values = new ContentValues();
        values.put("NOTENUMBER", noteNumber);
        values.put("PARENTNOTENUMBER", parentNoteNumber);
        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("CREATIONDATETIME", txDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("NOTE", text);
        values.put("TYPEID", typeId);
        values.put("METADATA", metaData);

        return values;
    }


    /**
     * Builds a note from the cursor's current row. It loops over the columns the cursor actually
     * has, so any projection works. A field whose column is absent keeps the value a new TxDbNote
     * gives it. The cursor must already be on a row.
     */
    public TxDbNote cursorToNote2(final Cursor cursor) {
        final TxDbNote note = new TxDbNote();

        String[] columnNames = cursor.getColumnNames();
        for(String columnName : columnNames) {
            if(columnName.equals("NOTENUMBER")) {
                note.setNoteNumber(cursor.getLong(cursor.getColumnIndex("NOTENUMBER")));

            } else if(columnName.equals("PARENTNOTENUMBER")) {
                note.setParentNoteNumber(cursor.getLong(cursor.getColumnIndex("PARENTNOTENUMBER")));

            } else if(columnName.equals("TRANSACTIONNUMBER")) {
                note.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));

            } else if(columnName.equals("CREATIONDATETIME")) {
                long ms = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                note.setCreationDateTime(new Date(ms));

            } else if(columnName.equals("CREATIONUSERID")) {
                note.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));

            } else if(columnName.equals("REVISIONDATETIME")) {
                long ms = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                note.setRevisionDateTime(new Date(ms));

            } else if(columnName.equals("REVISIONUSERID")) {
                note.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));

            } else if(columnName.equals("NOTE")) {
                note.setNote(cursor.getString(cursor.getColumnIndex("NOTE")));

            } else if(columnName.equals("TYPEID")) {
                note.setNoteType(NoteType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));

            } else if(columnName.equals("METADATA")) {
                note.setMetaData(cursor.getString(cursor.getColumnIndex("METADATA")));
            }
        }

        return note;
    }

    // Projection for tender queries; the row id is exposed as _id.
    public String[] getTenderColumnNames() {
        return new String[]{
                "ROWID AS _id",
                "TENDERNUMBER",
                "PARENTTENDERNUMBER",
                "TRANSACTIONNUMBER",
                "BATCHNUMBER",
                "RECORDSTATUS",
                "QUEUEDACTIONID",
                "CREATIONDATETIME",
                "CREATIONUSERID",
                "REVISIONDATETIME",
                "REVISIONUSERID",
                "COMPLETIONDATETIME",
                "CARTMETADATA",
                "PAYMENTTYPE",
                "PAYMENTCARDTYPE",
                "TENDERTYPE",
                "TENDERSTATUSTYPE",
                "TENDERCREDITSTATUSTYPE",
                "TENDERMETHOD",
                "TENDERNAME",
                "ISCREATEDOFFLINE",
                "ISCARDNOTPRESENT",
                "ISFORCEAUTH",
                "ISTERMINALCAPTURE",
                "ISFULLYINTEGRATED",
                "ISSIGNATUREREQUIRED",
                "ISSTOREANDFORWARD",
                "TIPMETHOD",
                "SIGNATUREMETHOD",
                "ORDERAMOUNT",
                "CHANGEAMOUNT",
                "TIPAMOUNT",
                "TOTALFEES",
                "TOTALAMOUNT",
                "AMOUNTRECEIVED",
                "REFUNDEDAMOUNT",
                "ISREFUNDFROMFAILURE",
                "ISTIPREFUNDED",
                "DESCRIPTION",
                "GROUPID",
                "REDACTEDINFO",
                "AUTHCODE",
                "SIGNATURE",
                "ADDITIONALINFO",
                "RECEIPTMETADATA",
                "CUSTOMTENDERFIELDS",
                "CVMRESULT"};
    }

    /**
     * Builds the row for one tender. The record status, the dates, and the payment, tender type,
     * status, method, tip method and signature method must all be non-null, because .key and
     * getTime() are called on them directly. The values that are checked for null first are left
     * out of the map when they are null. On insert those columns take their database default. On
     * an update, SQLiteDatabase.update only writes the keys that are present, so a column left out
     * this way keeps its previous stored value rather than being cleared.
     */
    public ContentValues tenderToValues(final TxDbTender tender) {
        final long tenderNumber = tender.getTenderNumber();
        final long parentTenderNumber = tender.getParentTenderNumber();
        final long transactionNumber = tender.getTransactionNumber();
        final long batchNumber = tender.getBatchNumber();
        // Enums are stored by their integer key, so the keys have to stay stable for rows already
        // on disk.
        final int tenderRecordStatusId = tender.getTenderRecordStatus().key;

        final TenderAction queuedAction = tender.getQueuedTenderAction();

        final long creationDateTime = tender.getCreationDateTime().getTime();
        final int creationUserId = tender.getCreationUserId();
        final long revisionDateTime = tender.getRevisionDateTime().getTime();
        final int revisionUserId = tender.getRevisionUserId();
        final long completionDateTime = tender.getCompletionDateTime().getTime();

        final TenderMetaData cartMetaData = tender.getCartMetaData();

        final int paymentType = tender.getPaymentType().key;
        final PaymentCardType paymentCardType = tender.getPaymentCardType();

        final int tenderType = tender.getTenderType().key;
        final int tenderStatusType = tender.getTenderStatusType().key;
        final TenderCreditStatusType tenderCreditStatusType = tender.getTenderCreditStatusType();
        final int tenderMethod = tender.getTenderMethod().key;
        final String tenderName = tender.getTenderName();

        final boolean isCreateOffline = tender.isCreatedOffline();
        final boolean isCardNotPresent = tender.isCardNotPresent();
        final boolean isForceAuth = tender.isForceAuth();
        final boolean isTerminalCapture = tender.isTerminalCapture();
        final boolean isFullyIntegrated = tender.isFullyIntegrated();
        final boolean isSignatureRequired = tender.isSignatureRequired();
        final boolean isStoreAndForward = tender.isStoreAndForward();
        final int tipMethod = tender.getTipMethod().key;
        final int signatureMethod = tender.getSignatureMethod().key;

        final BigDecimal orderAmount = tender.getOrderAmount();
        final BigDecimal changeAmount = tender.getChangeAmount();
        final BigDecimal tipAmount = tender.getTipAmount();
        final BigDecimal totalFees = tender.getTotalFees();
        final BigDecimal totalAmount = tender.getTotalAmount();
        final BigDecimal amountReceived = tender.getAmountReceived();
        final BigDecimal totalRefundedAmount = tender.getRefundedAmount();
        final boolean isRefundedFromFailure = tender.isRefundFromFailure();
        final boolean isTipRefunded = tender.isTipRefunded();

        final String description = tender.getDescription();
        final int groupId = tender.getGroupId();
        final String redactedInfo = tender.getRedactedInfo();
        final String authCode = tender.getAuthCode();
        final String signature = tender.getSignature();
        final TenderAdditionalInfo additionalInfo = tender.getAdditionalInfo();
        final ReceiptMetaDataDto receiptMetaData = tender.getReceiptMetaData();
        final CustomTenderFieldsDto customTenderFields = tender.getCustomFields();
        // CvmResult is the only enum stored by name rather than by key. See the note on the
        // CVMRESULT branch in cursorToTender.
        final CvmResult cvmResult = tender.getCvmResult();

        final ContentValues values = new ContentValues();
        values.put("TENDERNUMBER", tenderNumber);
        values.put("PARENTTENDERNUMBER", parentTenderNumber);
        values.put("TRANSACTIONNUMBER", transactionNumber);
        values.put("BATCHNUMBER", batchNumber);
        values.put("RECORDSTATUS", tenderRecordStatusId);
        if(queuedAction != null) {
            values.put("QUEUEDACTIONID", queuedAction.key);
        }
        values.put("CREATIONDATETIME", creationDateTime);
        values.put("CREATIONUSERID", creationUserId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("REVISIONUSERID", revisionUserId);
        values.put("COMPLETIONDATETIME", completionDateTime);
        if(cartMetaData != null) {
            // Nested objects are stored as JSON text, and cursorToTender parses them back with the
            // Gson from GsonHelper.createGson. The shape written by toJson must stay readable by
            // that Gson.
            values.put("CARTMETADATA", cartMetaData.toJson());
        }
        values.put("PAYMENTTYPE", paymentType);
        if(paymentCardType != null) {
            values.put("PAYMENTCARDTYPE", paymentCardType.key);
        }
        values.put("TENDERTYPE", tenderType);
        values.put("TENDERSTATUSTYPE", tenderStatusType);
        if(tenderCreditStatusType != null) {
            values.put("TENDERCREDITSTATUSTYPE", tenderCreditStatusType.key);
        }
        values.put("TENDERMETHOD", tenderMethod);
        values.put("TENDERNAME", tenderName);
        // ContentValues stores a boolean as 1 or 0 in SQLite, and cursorToTender reads these
        // columns back through getInt and toBoolean.
        values.put("ISCREATEDOFFLINE", isCreateOffline);
        values.put("ISCARDNOTPRESENT", isCardNotPresent);
        values.put("ISFORCEAUTH", isForceAuth);
        values.put("ISTERMINALCAPTURE", isTerminalCapture);
        values.put("ISFULLYINTEGRATED", isFullyIntegrated);
        values.put("ISSIGNATUREREQUIRED", isSignatureRequired);
        values.put("ISSTOREANDFORWARD", isStoreAndForward);
        values.put("TIPMETHOD", tipMethod);
        values.put("SIGNATUREMETHOD", signatureMethod);
        // Amounts are stored as the text from CurrencyFormatter and read back with new
        // BigDecimal(String). That text therefore has to be something BigDecimal can parse, or
        // reading the row throws a NumberFormatException. The order, total and received amounts
        // are formatted without a null check.
        values.put("ORDERAMOUNT", CurrencyFormatter.format(orderAmount));
        if(changeAmount != null) {
            values.put("CHANGEAMOUNT", CurrencyFormatter.format(changeAmount));
        }
        if(tipAmount != null) {
            values.put("TIPAMOUNT", CurrencyFormatter.format(tipAmount));
        }
        if(totalFees != null) {
            values.put("TOTALFEES", CurrencyFormatter.format(totalFees));
        }
        values.put("TOTALAMOUNT", CurrencyFormatter.format(totalAmount));
        values.put("AMOUNTRECEIVED", CurrencyFormatter.format(amountReceived));
        if (totalRefundedAmount != null) {
            values.put("REFUNDEDAMOUNT", CurrencyFormatter.format(totalRefundedAmount));
        }
        values.put("ISREFUNDFROMFAILURE", isRefundedFromFailure);
        values.put("ISTIPREFUNDED", isTipRefunded);
        values.put("DESCRIPTION", description);
        values.put("GROUPID", groupId);
        if (redactedInfo != null) {
            values.put("REDACTEDINFO", redactedInfo);
        }
        if (authCode != null) {
            values.put("AUTHCODE", authCode);
        }
        if (signature != null) {
            values.put("SIGNATURE", signature);
        }
        if (additionalInfo != null) {
            values.put("ADDITIONALINFO", additionalInfo.toJson());
        }
        if (receiptMetaData != null) {
            values.put("RECEIPTMETADATA", receiptMetaData.toJson());
        }
        if (customTenderFields != null) {
            values.put("CUSTOMTENDERFIELDS", customTenderFields.toJson());
        }
        if (cvmResult != null) {
            // Stored as the constant's name. Renaming a CvmResult constant makes rows written
            // before the rename unreadable.
            values.put("CVMRESULT", cvmResult.name());
        }

        return values;
    }

    /**
     * Builds a tender from the cursor's current row. It loops over the cursor's own columns, so a
     * narrower projection also works. Fields whose column is missing keep the value a new
     * TxDbTender gives them.
     */
    public TxDbTender cursorToTender(final Cursor cursor) {
        final TxDbTender tender = new TxDbTender();

        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            if (columnName.equals("TENDERNUMBER")) {
                tender.setTenderNumber(cursor.getLong(cursor.getColumnIndex("TENDERNUMBER")));

            } else if (columnName.equals("PARENTTENDERNUMBER")) {
                tender.setParentTenderNumber(cursor.getLong(cursor.getColumnIndex("PARENTTENDERNUMBER")));

            } else if (columnName.equals("TRANSACTIONNUMBER")) {
                tender.setTransactionNumber(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));

            } else if (columnName.equals("BATCHNUMBER")) {
                tender.setBatchNumber(cursor.getLong(cursor.getColumnIndex("BATCHNUMBER")));

            } else if (columnName.equals("RECORDSTATUS")) {
                tender.setTenderRecordStatus(TenderRecordStatus.fromKey(cursor.getInt(cursor.getColumnIndex("RECORDSTATUS"))));

            } else if (columnName.equals("QUEUEDACTIONID")) {
                // A NULL in an integer column is not checked before getInt. So a null queued
                // action, card type or credit status written by tenderToValues does not come back
                // as null; fromKey receives whatever getInt returns for NULL.
                tender.setQueuedTenderAction(TenderAction.fromKey(cursor.getInt(cursor.getColumnIndex("QUEUEDACTIONID"))));

            } else if (columnName.equals("CREATIONDATETIME")) {
                final long ms = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
                tender.setCreationDateTime(new Date(ms));

            } else if (columnName.equals("CREATIONUSERID")) {
                tender.setCreationUserId(cursor.getInt(cursor.getColumnIndex("CREATIONUSERID")));

            } else if (columnName.equals("REVISIONDATETIME")) {
                final long ms = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                tender.setRevisionDateTime(new Date(ms));

            } else if (columnName.equals("REVISIONUSERID")) {
                tender.setRevisionUserId(cursor.getInt(cursor.getColumnIndex("REVISIONUSERID")));

            } else if (columnName.equals("COMPLETIONDATETIME")) {
                final long ms = cursor.getLong(cursor.getColumnIndex("COMPLETIONDATETIME"));
                tender.setCompletionDateTime(new Date(ms));

            } else if (columnName.equals("CARTMETADATA")) {
                // A NULL here means the value was null when written, so the field keeps its
                // default instead of being parsed.
                final String metaDataJson = cursor.getString(cursor.getColumnIndex("CARTMETADATA"));
                if (metaDataJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final TenderMetaData metaData = gson.fromJson(metaDataJson, TenderMetaData.class);
                    tender.setCartMetaData(metaData);
                }

            } else if (columnName.equals("PAYMENTTYPE")) {
                tender.setPaymentType(PaymentType.fromKey(cursor.getInt(cursor.getColumnIndex("PAYMENTTYPE"))));

            } else if (columnName.equals("PAYMENTCARDTYPE")) {
                tender.setPaymentCardType(PaymentCardType.fromKey(cursor.getInt(cursor.getColumnIndex("PAYMENTCARDTYPE"))));

            } else if (columnName.equals("TENDERTYPE")) {
                tender.setTenderType(TenderType.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERTYPE"))));

            } else if (columnName.equals("TENDERSTATUSTYPE")) {
                tender.setTenderStatusType(TenderStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERSTATUSTYPE"))));

            } else if (columnName.equals("TENDERCREDITSTATUSTYPE")) {
                tender.setTenderCreditStatusType(TenderCreditStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERCREDITSTATUSTYPE"))));

            } else if (columnName.equals("TENDERMETHOD")) {
                tender.setTenderMethod(TenderMethod.fromKey(cursor.getInt(cursor.getColumnIndex("TENDERMETHOD"))));

            } else if (columnName.equals("TENDERNAME")) {
                tender.setTenderName(cursor.getString(cursor.getColumnIndex("TENDERNAME")));

            } else if (columnName.equals("ISCREATEDOFFLINE")) {
                tender.setCreatedOffline(toBoolean(cursor.getInt(cursor.getColumnIndex("ISCREATEDOFFLINE"))));

            } else if (columnName.equals("ISCARDNOTPRESENT")) {
                tender.setCardNotPresent(toBoolean(cursor.getInt(cursor.getColumnIndex("ISCARDNOTPRESENT"))));

            } else if (columnName.equals("ISFORCEAUTH")) {
                tender.setForceAuth(toBoolean(cursor.getInt(cursor.getColumnIndex("ISFORCEAUTH"))));

            } else if (columnName.equals("ISTERMINALCAPTURE")) {
                tender.setTerminalCapture(toBoolean(cursor.getInt(cursor.getColumnIndex("ISTERMINALCAPTURE"))));

            } else if (columnName.equals("ISFULLYINTEGRATED")) {
                tender.setFullyIntegrated(toBoolean(cursor.getInt(cursor.getColumnIndex("ISFULLYINTEGRATED"))));

            } else if (columnName.equals("ISSIGNATUREREQUIRED")) {
                tender.setSignatureRequired(toBoolean(cursor.getInt(cursor.getColumnIndex("ISSIGNATUREREQUIRED"))));

            } else if (columnName.equals("ISSTOREANDFORWARD")) {
                tender.setStoreAndForward(toBoolean(cursor.getInt(cursor.getColumnIndex("ISSTOREANDFORWARD"))));

            } else if (columnName.equals("TIPMETHOD")) {
                tender.setTipMethod(TipMethod.fromKey(cursor.getInt(cursor.getColumnIndex("TIPMETHOD"))));

            } else if (columnName.equals("SIGNATUREMETHOD")) {
                tender.setSignatureMethod(SignatureMethod.fromKey(cursor.getInt(cursor.getColumnIndex("SIGNATUREMETHOD"))));

            } else if (columnName.equals("ORDERAMOUNT")) {
                // The amount columns hold text, so getString is used, and a NULL leaves the field
                // unset rather than zero.
                final String orderAmount = cursor.getString(cursor.getColumnIndex("ORDERAMOUNT"));
                if (orderAmount != null) {
                    tender.setOrderAmount(new BigDecimal(orderAmount));
                }

            } else if (columnName.equals("CHANGEAMOUNT")) {
                final String changeAmount = cursor.getString(cursor.getColumnIndex("CHANGEAMOUNT"));
                if (changeAmount != null) {
                    tender.setChangeAmount(new BigDecimal(changeAmount));
                }

            } else if (columnName.equals("TIPAMOUNT")) {
                final String tipAmount = cursor.getString(cursor.getColumnIndex("TIPAMOUNT"));
                if (tipAmount != null) {
                    tender.setTipAmount(new BigDecimal(tipAmount));
                }

            } else if (columnName.equals("TOTALFEES")) {
                final String totalFees = cursor.getString(cursor.getColumnIndex("TOTALFEES"));
                if (totalFees != null) {
                    tender.setTotalFees(new BigDecimal(totalFees));
                }
            } else if (columnName.equals("TOTALAMOUNT")) {
                final String totalAmount = cursor.getString(cursor.getColumnIndex("TOTALAMOUNT"));
                if (totalAmount != null) {
                    tender.setTotalAmount(new BigDecimal(totalAmount));
                }

            } else if (columnName.equals("AMOUNTRECEIVED")) {
                final String amountReceived = cursor.getString(cursor.getColumnIndex("AMOUNTRECEIVED"));
                if (amountReceived != null) {
                    tender.setAmountReceived(new BigDecimal(amountReceived));
                }

            } else if (columnName.equals("REFUNDEDAMOUNT")) {
                final String amount = cursor.getString(cursor.getColumnIndex("REFUNDEDAMOUNT"));
                if (amount != null) {
                    tender.setRefundedAmount(new BigDecimal(amount));
                }

            } else if (columnName.equals("ISREFUNDFROMFAILURE")) {
                tender.setRefundFromFailure(toBoolean(cursor.getInt(cursor.getColumnIndex("ISREFUNDFROMFAILURE"))));
            } else if (columnName.equals("ISTIPREFUNDED")) {
                tender.setTipRefunded(toBoolean(cursor.getInt(cursor.getColumnIndex("ISTIPREFUNDED"))));

            } else if (columnName.equals("DESCRIPTION")) {
                tender.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));

            } else if (columnName.equals("GROUPID")) {
                tender.setGroupId(cursor.getInt(cursor.getColumnIndex("GROUPID")));

            } else if (columnName.equals("REDACTEDINFO")) {
                tender.setRedactedInfo(cursor.getString(cursor.getColumnIndex("REDACTEDINFO")));

            } else if (columnName.equals("AUTHCODE")) {
                tender.setAuthCode(cursor.getString(cursor.getColumnIndex("AUTHCODE")));

            } else if (columnName.equals("SIGNATURE")) {
                tender.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));

            } else if (columnName.equals("ADDITIONALINFO")) {
                final String additionalInfoJson = cursor.getString(cursor.getColumnIndex("ADDITIONALINFO"));
                if (additionalInfoJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final TenderAdditionalInfo addiotinalInfo = gson.fromJson(additionalInfoJson, TenderAdditionalInfo.class);
                    tender.setAdditionalInfo(addiotinalInfo);
                }

            } else if (columnName.equals("RECEIPTMETADATA")) {
                final String receiptInfoJson = cursor.getString(cursor.getColumnIndex("RECEIPTMETADATA"));
                if (receiptInfoJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final ReceiptMetaDataDto receiptMetaData = gson.fromJson(receiptInfoJson, ReceiptMetaDataDto.class);
                    tender.setReceiptMetaData(receiptMetaData);
                }
            } else if (columnName.equals("CUSTOMTENDERFIELDS")) {
                final String customTenderFieldsJson = cursor.getString(cursor.getColumnIndex("CUSTOMTENDERFIELDS"));
                if (customTenderFieldsJson != null) {
                    final Gson gson = GsonHelper.createGson();
                    final CustomTenderFieldsDto customTenderFields = gson.fromJson(customTenderFieldsJson, CustomTenderFieldsDto.class);
                    tender.setCustomFields(customTenderFields);
                }
            } else if (columnName.equals("CVMRESULT")) {
                final String cvmResultName = cursor.getString(cursor.getColumnIndex("CVMRESULT"));
                if (cvmResultName != null) {
                    // valueOf throws IllegalArgumentException if the stored name no longer matches
                    // a CvmResult constant, and that exception stops the whole row from being
                    // read.
                    final CvmResult cvmResult = CvmResult.valueOf(cvmResultName);
                    tender.setCvmResult(cvmResult);
                }
            }
        }

        return tender;
    }
}
