/*
 * Stores prepaid card BIN ranges taken from a ConstantsDto in a PREPAIDCARDRANGES table.
 * saveFromConstants is the write entry point: it takes dbLock and hands a non-empty range list to
 * the private replaceAll. replaceAll swaps the table contents inside one transaction, with
 * toContentValues building each row.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ConstantsDto;
import com.selbetia.pos.library.webservices.transferobjects.PrepaidCardRangeDto;

import java.util.List;

public class PrepaidCardRangeDao extends BaseDao {

    private static final String LOG_TAG = PrepaidCardRangeDao.class.getSimpleName();

    public PrepaidCardRangeDao(Context context) {
        super(context);
    }

    /**
     * A missing payment card type is stored as -1. The range id is an Integer and may be put as
     * null.
     */
    public ContentValues toContentValues(PrepaidCardRangeDto dto) {
        String startBin = dto.getStartBin();
        String endBin = dto.getEndBin();
        String issuerName = dto.getIssuerName();
        int paymentCardType = dto.getPaymentCardType() != null ? dto.getPaymentCardType().key : -1;
        Integer prepaidCardRangeId = dto.getPrepaidCardRange();

        ContentValues values = new ContentValues();
        values.put("STARTBIN", startBin);
        values.put("ENDBIN", endBin);
        values.put("ISSUERNAME", issuerName);
        values.put("PAYMENTCARDTYPE", paymentCardType);
        values.put("PREPAIDCARDRANGEID", prepaidCardRangeId);
        return values;
    }

    /**
     * Null constants, or a null or empty range list, write nothing and return true, so the
     * existing ranges stay in place. Otherwise the result of replaceAll is returned.
     */
    public boolean saveFromConstants(ConstantsDto constants) {
        synchronized (dbLock) {
            boolean success = true;

            if (constants != null) {
                if (constants.getPrepaidCardRangeList() != null && constants.getPrepaidCardRangeList().size() > 0) {
                    success = this.replaceAll(constants.getPrepaidCardRangeList());
                }
            }

            return success;
        }
    }

    // Called with dbLock already held.
    private boolean replaceAll(List<PrepaidCardRangeDto> ranges) {
        if (ranges == null)
            throw new IllegalArgumentException("List<PrepaidCardRangeDto> can't be null");

        this.openDatabase();

        boolean success = false;
        // Any exception from conversion or an insert is caught and logged, and false is returned.
        try {
            database.beginTransaction();
            // A failed insert rolls back the delete too, keeping the earlier ranges.
            this.database.delete("PREPAIDCARDRANGES", null, null);
            for (PrepaidCardRangeDto dto : ranges) {
                ContentValues values = this.toContentValues(dto);
                this.database.insertOrThrow("PREPAIDCARDRANGES", null, values);
            }

            database.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(LOG_TAG, e);
        } finally {
            database.endTransaction();
        }

        this.onClose();
        return success;
    }

}
