/*
 * Stores one captured card in the card table on a background thread. It inserts the card when it
 * has no row id yet and updates its existing row otherwise. The new row id is written back to the
 * card object, so saving the same object again updates instead of adding a duplicate. A
 * SQLiteException cancels the task, which sends the listener to onError through onCancelled;
 * otherwise onPostExecute calls onComplete.
 */
package com.norvivan.payments.host.propay.database;

import android.content.ContentValues;
import android.content.Context;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayCreditCard;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

public class SavePaymentMethodTask extends DatabaseAsyncTask<ProPayCreditCard, Void> {

    private static final String TAG = SavePaymentMethodTask.class.getCanonicalName();
    private ProPayDatabaseManager.DatabaseOperationListener mDatabaseOperationListener;

    public SavePaymentMethodTask(Context applicationContext, ProPayDatabaseManager.DatabaseOperationListener databaseOperationListener) {
        super(applicationContext);
        mDatabaseOperationListener = databaseOperationListener;
    }

    @Override
    protected Void doInBackground(ProPayCreditCard... proPayCreditCards) {
        // With no card given, the task does no database work but still finishes normally, so the
        // listener receives onComplete.
        if (proPayCreditCards != null && proPayCreditCards.length > 0) {
            try {
                setupDatabaseConnection();
                // Only the first card is saved; any further arguments are ignored.
                ProPayCreditCard proPayCreditCard = proPayCreditCards[0];
                ContentValues contentValues = new ContentValues();

                contentValues.put(SQLiteHelper.COL_CAPTURE_TIME, proPayCreditCard.getCaptureTime());
                contentValues.put(SQLiteHelper.COL_CARD_HOLDER_NAME, proPayCreditCard.getCardHolderName());
                contentValues.put(SQLiteHelper.COL_CARD_NUMBER, proPayCreditCard.getCardNumber());
                contentValues.put(SQLiteHelper.COL_CARD_TYPE, proPayCreditCard.getCardType());
                contentValues.put(SQLiteHelper.COL_EXPIRATION_DATE, proPayCreditCard.getExpirationDate());
                contentValues.put(SQLiteHelper.COL_ZIP_CODE, proPayCreditCard.getZipCode());
                contentValues.put(SQLiteHelper.COL_TRACK1, proPayCreditCard.getTrack1());
                contentValues.put(SQLiteHelper.COL_TRACK2, proPayCreditCard.getTrack2());
                contentValues.put(SQLiteHelper.COL_EMULATED_TRACK, proPayCreditCard.getEmulatedTrackData());
                contentValues.put(SQLiteHelper.COL_KSN, proPayCreditCard.getKsn());
                // Enums are stored two ways: the encryption type by constant name and the reader
                // type by ordinal. Reordering the reader enum's constants changes what existing
                // rows mean, and renaming an encryption constant leaves old rows holding a name
                // that no longer matches. Both getters must return non-null, since only
                // SQLiteException is caught.
                contentValues.put(SQLiteHelper.COL_ENCRYPTION_TYPE, proPayCreditCard.getEncryptionType().name());
                contentValues.put(SQLiteHelper.COL_PROPAY_READER_TYPE, proPayCreditCard.getProPayEncryptingDeviceType().ordinal());
                contentValues.put(SQLiteHelper.COL_CREDIT_CARD_TAG, proPayCreditCard.getTag());
                contentValues.put(SQLiteHelper.COL_CAPTURE_OFFLINE, proPayCreditCard.getCaptureOfflineStatus().value);
                contentValues.put(SQLiteHelper.COL_PAYER_ID, proPayCreditCard.getPayerID());
                contentValues.put(SQLiteHelper.COL_PAYMENT_METHOD_ID, proPayCreditCard.getPaymentMethodID());

                // A row id of 0 marks a card that was never stored; any other value is taken as
                // the rowid of an existing row.
                if(proPayCreditCard.getRowId() == 0) {
                    ErrorLogger.log("store new card" + toString());
                    long rowId = mDb.insert(SQLiteHelper.TABLE_CREDIT_CARDS, null, contentValues);
                    // A failed insert returns -1; the card then stays unstored (0), so a later save inserts it.
                    proPayCreditCard.setRowId(rowId != -1 ? rowId : 0);
                } else {
                    ErrorLogger.log(": update card with id " + proPayCreditCard.getRowId() + ", " + toString());
                    StringBuilder builder = new StringBuilder();
                    builder.append(SQLiteHelper.COL_ROW_ID);
                    builder.append("=?");
                    List<String> whereArgs = new ArrayList<>();
                    whereArgs.add("" + proPayCreditCard.getRowId());

                    // The update matches by rowid alone. If that row no longer exists, nothing
                    // changes and no error is raised.
                    mDb.update(SQLiteHelper.TABLE_CREDIT_CARDS, contentValues, builder.toString(),
                            whereArgs.toArray(new String[0]));
                }
            } catch (SQLiteException e) {
                ErrorLogger.logException(e);
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once this
                // method returns, so the listener receives onError.
                cancel(true);
            } finally {
                tearDownDatabaseConnection();
            }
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
