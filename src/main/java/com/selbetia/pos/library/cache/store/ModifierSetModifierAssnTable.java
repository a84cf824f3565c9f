package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetModifierAssnResponseDto;

import java.util.List;

/**
 * Data access class for the ModifierSetModifierAssns db table
 */
public class ModifierSetModifierAssnTable extends BaseDao {
    private static final String TAG = ModifierSetModifierAssnTable.class.getName();

    public ModifierSetModifierAssnTable(final Context context) {
        super(context);
    }

    /**
     * This table has no fromCursor; its rows are read through
     * ModifierSetTable.queryUnionModifiers, which selects UNITPRICE as ASSN_UNITPRICE and also
     * ORDINAL and ISDEFAULT.
     */
    public ContentValues toContentValues(final ModifierSetModifierAssnResponseDto model) {
        final int modifierId = model.getModifierId();
        final int modifierSetId = model.getModifierSetId();
        final int ordinal = model.getOrdinal();
        // The price is stored as text via decimalToString and read back with stringToDecimal.
        final String unitPrice = decimalToString(model.getUnitPrice());
        final boolean isDefault = model.isDefault();

        final ContentValues initialValues = new ContentValues();
        initialValues.put("MODIFIERID", Integer.valueOf(modifierId));
        initialValues.put("MODIFIERSETID", Integer.valueOf(modifierSetId));
        initialValues.put("ORDINAL", Integer.valueOf(ordinal));
        initialValues.put("UNITPRICE", unitPrice);
        // Bound as 1 or 0, then read as an int by ModifierSetTable.toUnionModifier.
        initialValues.put("ISDEFAULT", Boolean.valueOf(isDefault));
        return initialValues;
    }

    /**
     * Replaces the dataset with new modifierSetModifierAssn.
     * Deletes existing records from db
     * @param modifierSetModifierAssn can't be null
     * @return true when the dataset is replaced successfully
     * @throws IllegalArgumentException when modifierSetModifierAssn is null
     */
    public boolean replaceAll(final List<ModifierSetModifierAssnResponseDto> modifierSetModifierAssn) {
        boolean success = false;

        synchronized (dbLock) {
            if (modifierSetModifierAssn == null) {
                throw new IllegalArgumentException("List<ModifierSetModifierAssnResponseDto> can't be null");
            }

            //delete records
            openDatabase();

            try {
                this.database.beginTransaction();
                this.database.delete("MODIFIERSETMODIFIERASSNS", null, null);

                //insert all records
                for(final ModifierSetModifierAssnResponseDto model : modifierSetModifierAssn) {
                    final ContentValues initialValues = toContentValues(model);
                    // insertOrThrow sends any failed row to the catch, and endTransaction then
                    // rolls back the delete and every insert from this call.
                    this.database.insertOrThrow("MODIFIERSETMODIFIERASSNS", null, initialValues);
                }

                this.database.setTransactionSuccessful();
                success = true;
            }
            catch (final Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            finally {
                this.database.endTransaction();
            }

            // Reached on success and on a logged failure; a null list throws before the database
            // is opened.
            onClose();
        }

        return success;
    }
}
