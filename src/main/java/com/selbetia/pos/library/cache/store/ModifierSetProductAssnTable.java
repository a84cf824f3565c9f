package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetProductAssnResponseDto;

import java.util.List;

/**
 * Data access class for the ModifierSetProductAssns db table
 */
public class ModifierSetProductAssnTable extends BaseDao {
    private static final String TAG = ModifierSetProductAssnTable.class.getName();

    public ModifierSetProductAssnTable(final Context context) {
        super(context);
    }

    /**
     * Mirrors ModifierSetModifierAssnTable with PRODUCTID in place of MODIFIERID.
     * queryUnionModifiers relies on these column names.
     */
    public ContentValues toContentValues(final ModifierSetProductAssnResponseDto model) {
        final int productId = model.getProductId();
        final int modifierSetId = model.getModifierSetId();
        final int ordinal = model.getOrdinal();
        // The price is stored as text so that it can go back through stringToDecimal.
        final String unitPrice = decimalToString(model.getUnitPrice());
        final boolean isDefault = model.isDefault();

        final ContentValues initialValues = new ContentValues();
        initialValues.put("PRODUCTID", Integer.valueOf(productId));
        initialValues.put("MODIFIERSETID", Integer.valueOf(modifierSetId));
        initialValues.put("ORDINAL", Integer.valueOf(ordinal));
        initialValues.put("UNITPRICE", unitPrice);
        initialValues.put("ISDEFAULT", Boolean.valueOf(isDefault));
        return initialValues;
    }

    /**
     * Replaces the dataset with new modifierSetProductAssn.
     * Deletes existing records from db
     * @param modifierSetProductAssn can't be null
     * @return true when the dataset is replaced successfully
     * @throws IllegalArgumentException when modifierSetProductAssn is null
     */
    public boolean replaceAll(final List<ModifierSetProductAssnResponseDto> modifierSetProductAssn) {
        boolean success = false;

        synchronized (dbLock) {
            if (modifierSetProductAssn == null) {
                throw new IllegalArgumentException("List<ModifierSetProductAssnResponseDto> can't be null");
            }

            //delete records
            openDatabase();

            try {
                this.database.beginTransaction();
                this.database.delete("MODIFIERSETPRODUCTASSNS", null, null);

                //insert all records
                for(final ModifierSetProductAssnResponseDto model : modifierSetProductAssn) {
                    final ContentValues initialValues = toContentValues(model);
                    // insertOrThrow sends any failed row to the catch, and endTransaction then
                    // rolls back the delete and every insert from this call.
                    this.database.insertOrThrow("MODIFIERSETPRODUCTASSNS", null, initialValues);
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

            // Reached on success and on a logged failure.
            onClose();
        }

        return success;
    }
}
