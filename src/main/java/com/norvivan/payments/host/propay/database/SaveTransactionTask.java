/*
 * Writes one transaction event to the transaction table on a background thread. When the event
 * carries a signature bitmap, it also saves that bitmap as a JPEG file named after the row and
 * records the path. Before writing, it gives the event a generated id if it has none and masks the
 * card number. It then updates a row matched by transaction id or row id, or inserts a new one,
 * and the row id found or created is stored back on the event. The listener gets onError through
 * onCancelled after a SQLiteException and onComplete otherwise.
 */
package com.norvivan.payments.host.propay.database;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;
import com.norvivan.payments.host.propay.utils.ProPayCardHelper;
import com.norvivan.payments.host.propay.utils.ProPayMiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteException;

public class SaveTransactionTask extends DatabaseAsyncTask<ProPayTransactionEvent, Void> {

    private static final String TAG = SaveTransactionTask.class.getCanonicalName();
    private ProPayDatabaseManager.DatabaseOperationListener mDatabaseOperationListener;

    public SaveTransactionTask(Context applicationContext, ProPayDatabaseManager.DatabaseOperationListener databaseOperationListener) {
        super(applicationContext);
        mDatabaseOperationListener = databaseOperationListener;
    }

    @Override
    protected Void doInBackground(ProPayTransactionEvent... proPayTransactions) {
        try {
            setupDatabaseConnection();
            // At least one event must be passed; only the first is saved.
            ProPayTransactionEvent proPayTransaction = proPayTransactions[0];
            ContentValues contentValues;
            Cursor cursor;
            contentValues = new ContentValues();
            contentValues.put(SQLiteHelper.COL_TRANSACTION_TIME, proPayTransaction.getTransactionTime());

            // The id is filled in before it is copied into the values and before the lookup below,
            // so both the lookup and the insert use the generated id. Example: saved at
            // 1700000000000 ms with a status other than 1, the id becomes "Tx1700000000000".
            if (TextUtils.isEmpty(proPayTransaction.getTransactionId()) || "0".equals(proPayTransaction.getTransactionId())) {
                // status 1 gets a separate id prefix
                if(proPayTransaction.getStatus() == 1){
                    proPayTransaction.setTransactionId("TxDcl" + System.currentTimeMillis());
                } else {
                    proPayTransaction.setTransactionId("Tx" + System.currentTimeMillis());
                }
            }
            if (proPayTransaction.getCardNumber() != null) {
                String card = proPayTransaction.getCardNumber();
                // Only the masked form is stored, with spaces removed. A missing card number is
                // stored as an empty string rather than null.
                contentValues.put(SQLiteHelper.COL_CARD_NUMBER, ProPayCardHelper.maskCardNumber(card).replace(" ", ""));
            } else {
                contentValues.put(SQLiteHelper.COL_CARD_NUMBER, "");
            }
            contentValues.put(SQLiteHelper.COL_EXPIRATION_DATE, proPayTransaction.getExpirationDate());
            contentValues.put(SQLiteHelper.COL_TIP, proPayTransaction.getTip());
            contentValues.put(SQLiteHelper.COL_SALES_TAX, proPayTransaction.getSalesTax());
            contentValues.put(SQLiteHelper.COL_AMOUNT, proPayTransaction.getAmount());
            contentValues.put(SQLiteHelper.COL_CARD_HOLDER_NAME, proPayTransaction.getName());
            contentValues.put(SQLiteHelper.COL_CARD_HOLDER_EMAIL, proPayTransaction.getEmail());
            contentValues.put(SQLiteHelper.COL_INVOICE_NUMBER, proPayTransaction.getInvoice());
            contentValues.put(SQLiteHelper.COL_AVSCODE, proPayTransaction.getAVSCode());
            contentValues.put(SQLiteHelper.COL_AUTHCODE, proPayTransaction.getAuthCode());
            contentValues.put(SQLiteHelper.COL_CARD_TYPE, proPayTransaction.getCardType());
            contentValues.put(SQLiteHelper.COL_STATUS, proPayTransaction.getStatus());
            contentValues.put(SQLiteHelper.COL_PROPAY_STATUS, proPayTransaction.getProPayStatus().value);
            contentValues.put(SQLiteHelper.COL_TRANSACTION_TYPE, proPayTransaction.getTransactionType());
            contentValues.put(SQLiteHelper.COL_ZIP_CODE, proPayTransaction.getZipCode());
            contentValues.put(SQLiteHelper.COL_TRANSACTION_ID, proPayTransaction.getTransactionId());
            contentValues.put(SQLiteHelper.COL_TRANSACTION_STATE, proPayTransaction.getTransactionState());
            contentValues.put(SQLiteHelper.COL_TENDERED, proPayTransaction.getTendered());
            contentValues.put(SQLiteHelper.COL_RUN_OFFLINE, proPayTransaction.getRunOffline());
            contentValues.put(SQLiteHelper.COL_WAS_VIEWED, proPayTransaction.getWasViewed());
            contentValues.put(SQLiteHelper.COL_RETURNED_AMOUNT, proPayTransaction.getReturnedAmount());
            contentValues.put(SQLiteHelper.COL_ENCRYPTION_TYPE, proPayTransaction.getEncryptionType().name());
            contentValues.put(SQLiteHelper.COL_RESPONSE_CODE, proPayTransaction.getResponseCode());
            contentValues.put(SQLiteHelper.COL_RESPONSE_MESSAGE, proPayTransaction.getResponseMessage());
            contentValues.put(SQLiteHelper.COL_STATUS_MESSAGE, proPayTransaction.getStatusMessage());
            contentValues.put(SQLiteHelper.COL_EMULATED_TRACK, proPayTransaction.getEmulatedTrackData());
            contentValues.put(SQLiteHelper.COL_PROPAY_READER_TYPE, proPayTransaction.getPropayReaderType().ordinal());
            contentValues.put(SQLiteHelper.COL_STORE_CARD, proPayTransaction.getShouldStoreCard());
            contentValues.put(SQLiteHelper.COL_FEE, proPayTransaction.getFee());

            // Track data, KSN and CVV are added only when non-empty. An update therefore never
            // blanks values already stored in those columns, and an insert without them leaves the
            // columns null.
            if(!TextUtils.isEmpty(proPayTransaction.getTrack1())){
                contentValues.put(SQLiteHelper.COL_TRACK1, proPayTransaction.getTrack1());
            }

            if(!TextUtils.isEmpty(proPayTransaction.getTrack2())){
                contentValues.put(SQLiteHelper.COL_TRACK2, proPayTransaction.getTrack2());
            }

            if(!TextUtils.isEmpty(proPayTransaction.getTrack3())){
                contentValues.put(SQLiteHelper.COL_TRACK3, proPayTransaction.getTrack3());
            }

            if(!TextUtils.isEmpty(proPayTransaction.getKSN())){
                contentValues.put(SQLiteHelper.COL_KSN, proPayTransaction.getKSN());
            }

            if(!TextUtils.isEmpty(proPayTransaction.getCvvCode())){
                contentValues.put(SQLiteHelper.COL_CVV_CODE, proPayTransaction.getCvvCode());
            }

            contentValues.put(SQLiteHelper.COL_PAYMENT_METHOD_ID, proPayTransaction.getPaymenMethodId());
            contentValues.put(SQLiteHelper.COL_PAYER_ID, proPayTransaction.getPayerId());


            // A row id of 0 means this object is not tied to a row yet, but a row with the same
            // transaction id may already exist, so it is looked up first.
            if (proPayTransaction.getRowId() == 0) {
                ErrorLogger.log("TransactionEvent :: we have tid " + proPayTransaction.getTransactionId());
                cursor = mDb.query(SQLiteHelper.TABLE_TRANSACTIONS, new String[]{SQLiteHelper.COL_ROW_ID},
                        SQLiteHelper.COL_TRANSACTION_ID + "=?", new String[]{proPayTransaction.getTransactionId()}, null, null, null);
                ErrorLogger.log("TransactionEvent :: count = " + cursor.getCount());
                // Because TransactionID is the primary key, the count is 0 or 1. On 1 the existing
                // row is adopted and updated; otherwise a new row is inserted.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    proPayTransaction.setRowId(cursor.getLong(0));
                    ErrorLogger.log("TransactionEvent :: update");
                    mDb.update(SQLiteHelper.TABLE_TRANSACTIONS, contentValues, "rowID = ?", new String[]{""+proPayTransaction.getRowId()});
                } else {
                    long rowId = mDb.insert(SQLiteHelper.TABLE_TRANSACTIONS, null, contentValues);
                    // A failed insert returns -1; the event then stays unstored (0), so a later save inserts it.
                    proPayTransaction.setRowId(rowId != -1 ? rowId : 0);
                }
                cursor.close();
            } else {
                // With a known row id, the update matches either that rowid or the transaction id.
                // Example: rowid 7 and id "Tx123" give "rowid=? OR TransactionID=?" with arguments
                // "7" and "Tx123". A row saved under that id is then updated even if its rowid
                // differs.
                StringBuilder builder = new StringBuilder();
                builder.append(SQLiteHelper.COL_ROW_ID);
                builder.append("=?");
                List<String> whereArgs = new ArrayList<>();
                whereArgs.add("" + proPayTransaction.getRowId());

                if (!TextUtils.isEmpty(proPayTransaction.getTransactionId())) {
                    builder.append(" OR ");
                    builder.append(SQLiteHelper.COL_TRANSACTION_ID);
                    builder.append("=?");
                    whereArgs.add(proPayTransaction.getTransactionId());
                }

                mDb.update(SQLiteHelper.TABLE_TRANSACTIONS, contentValues, builder.toString(),
                        whereArgs.toArray(new String[0]));
            }

            // save signature
            if (proPayTransaction.getSignatureImage() != null && proPayTransaction.getRowId() != 0) {
                FileOutputStream out = null;
                try {
                    String signatureFolderLocation = ProPayMiscUtils.getSignaturesFolderLocation(mContext);
                    // The folder string is concatenated directly, so it must supply its own
                    // trailing separator. Example: row 7 gives the folder path followed by
                    // "7.jpeg".
                    proPayTransaction.setSignatureLocation(signatureFolderLocation + proPayTransaction.getRowId() + ".jpeg");
                    File f = new File(proPayTransaction.getSignatureLocation());
                    // mkdirs creates the signatures folder on first use.
                    // PurgeExpiredTransactionsTask later deletes these files once their
                    // last-modified time falls before its cutoff.
                    f.getParentFile().mkdirs();
                    out = new FileOutputStream(f);

                    proPayTransaction.getSignatureImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // The values are cleared so this second update writes only the signature path
                    // and leaves the columns just saved untouched.
                    contentValues.clear();
                    contentValues.put(SQLiteHelper.COL_SIGNATURE_LOC, proPayTransaction.getSignatureLocation());
                    mDb.update(SQLiteHelper.TABLE_TRANSACTIONS, contentValues, "rowID = ?", new String[]{""+proPayTransaction.getRowId()});

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Flush and close are tried separately, so a failing flush does not prevent
                    // the close.
                    if (out != null) {
                        try {
                            out.flush();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

        } catch (SQLiteException e) {
            ErrorLogger.logException(e);
            // Same cancellation route as the card task: onCancelled runs instead of onPostExecute,
            // and the listener receives onError.
            cancel(true);
        } finally {
            tearDownDatabaseConnection();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        if (mDatabaseOperationListener != null) {
            mDatabaseOperationListener.onError();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mDatabaseOperationListener != null) {
            mDatabaseOperationListener.onComplete();
        }
    }
}
