package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ModifierResponseDto;

import java.util.List;

/**
 * Data access class for the Modifiers db table
 */
public class ModifierTable extends BaseDao {
	private static final String TAG = ModifierTable.class.getName();

	public ModifierTable(final Context context) {
		super(context);
	}

	public ContentValues toContentValues(final ModifierResponseDto model) {
		final int id = model.getId();
		final long revisionDateTime = model.getRevisionDateTime().getTime();
		final String modifierName = model.getModifierName();
		final String unitPrice = decimalToString(model.getUnitPrice());
		final boolean enableAmountTimeOfUse = model.isEnableAmountTimeOfUse();

		final ContentValues initialValues = new ContentValues();
		initialValues.put("ID", Integer.valueOf(id));
		initialValues.put("REVISIONDATETIME", Long.valueOf(revisionDateTime));
		initialValues.put("NAME", modifierName);
		initialValues.put("UNITPRICE", unitPrice);
		initialValues.put("ENABLEAMOUNTTIMEOFUSE", Boolean.valueOf(enableAmountTimeOfUse));
        // Always false for modifier rows; toUnionModifier reads this flag to tell modifiers from
        // products.
        initialValues.put("CACHE_UNION_ISPRODUCT", Boolean.valueOf(false));
		return initialValues;
	}

	/**
	 * Replaces the dataset with new modifiers.
	 * Deletes existing records from db
	 * @param modifiers modifiers that will represent the new dataset.
	 * @return true when the dataset is replaced successfully
	 * @throws IllegalArgumentException when modifiers is null
	 */
	public boolean replaceAll(final List<ModifierResponseDto> modifiers) {
		boolean success = false;

		synchronized (dbLock) {
			if (modifiers == null) {
				throw new IllegalArgumentException("List<ModifierResponseDto> can't be null");
			}

			//delete records
			openDatabase();
			// Runs before beginTransaction, outside the insert transaction.
			this.database.delete("MODIFIERS", null, null);

			try {
				this.database.beginTransaction();

				//insert all records
				for(final ModifierResponseDto modifier : modifiers) {
					final ContentValues initialValues = toContentValues(modifier);
					// insertOrThrow sends any failed row to the catch, and endTransaction then
					// discards all inserts from this call.
					this.database.insertOrThrow("MODIFIERS", null, initialValues);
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

			onClose();
		}

		return success;
	}
}
