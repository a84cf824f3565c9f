package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.IdentifierResponseDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access class for the Identifiers db table
 */
public class IdentifierTable extends BaseDao {
	/**
	 * Full class name, unlike MessageTable which logs under the simple name.
	 */
	private static final String TAG = IdentifierTable.class.getName();

	public IdentifierTable(final Context context) {
		super(context);
	}

	/**
	 * Get all columns in this table.
	 * ROWID is needed by CursorAdapter
	 * @return All columns for this table
	 */
	public String[] getColumns() {
		// The "_id" alias exists only for CursorAdapter; fromCursor ignores it because it matches
		// neither "ID" nor "NAME".
		return new String[] { "ROWID AS _id", "ID", "NAME" };
	}

	public ContentValues toContentValues(final IdentifierResponseDto model) {
		final int id = model.getId();
		final String name = model.getName();

		final ContentValues initialValues = new ContentValues();
		initialValues.put("ID", Integer.valueOf(id));
		initialValues.put("NAME", name);
		return initialValues;
	}

	/**
	 * Sets only the fields whose columns the cursor actually projects, so a narrower projection
	 * leaves the other fields at their defaults. Reads the row the cursor is currently on and does
	 * not move it.
	 */
	public IdentifierResponseDto fromCursor(final Cursor cursor) {
		final IdentifierResponseDto identifer = new IdentifierResponseDto();

		for(final String sColumnName : cursor.getColumnNames()) {
			if (sColumnName.equals("ID")) {
				identifer.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			}
			else if (sColumnName.equals("NAME")) {
				identifer.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			}
		}

		return identifer;
	}

	/**
	 * Replaces the dataset with new identifiers.
 	 * Deletes existing records from db
	 * @param identifiers can't be null
	 * @return true when the dataset is replaced successfully
	 * @throws IllegalArgumentException when identifiers is null
	 */
	public boolean replaceAll(final List<IdentifierResponseDto> identifiers) {
		boolean success = false;

		// The null check sits inside the lock, but it throws before the database is opened, so
		// nothing needs closing.
		synchronized (dbLock) {
			if (identifiers == null) {
				throw new IllegalArgumentException("List<IdentifierResponseDto> can't be null");
			}

			//delete records
			openDatabase();
			// This delete runs before beginTransaction, so it is not part of the insert
			// transaction. A later insert failure rolls back only the inserts.
			this.database.delete("IDENTIFIERS", null, null);

			try {
				this.database.beginTransaction();

				//insert all records
				for(final IdentifierResponseDto model : identifiers) {
					final ContentValues initialValues = toContentValues(model);
					// insertOrThrow throws instead of returning -1, which sends any failed row to
					// the catch. No row from this list is then committed.
					this.database.insertOrThrow("IDENTIFIERS", null, initialValues);
				}

				this.database.setTransactionSuccessful();
				success = true;
			}
			catch (final Exception e) {
				PosLogger.logThrowableWithTag(TAG, e);
			}
			finally {
				// If setTransactionSuccessful was never reached, endTransaction rolls back every
				// insert made in this call.
				this.database.endTransaction();
			}

			// Reached on both success and logged failure. Only the IllegalArgumentException above
			// skips it.
			onClose();
		}

		return success;
	}

	/**
	 * Get all the identifierResponseDtos
	 * @return List<IdentifierResponseDto> list of all identifierResponseDtos
	 */
	public List<IdentifierResponseDto> getAll() {
		final List<IdentifierResponseDto> list = new ArrayList<IdentifierResponseDto>();

		synchronized (dbLock) {
			openDatabase();
			// The cursor is closed below and not in a finally block, so an exception thrown
			// outside this try would skip the close.
			final Cursor cursor = query("IDENTIFIERS", getColumns(), null, null, null, null, null, null);

			try {
				// An empty table returns an empty list, never null. A read error is logged and
				// returns the rows gathered so far.
				if (cursor.moveToFirst()) {
					do {
						list.add(fromCursor(cursor));
					} while (cursor.moveToNext());
				}
			}
			catch (final Exception e) {
				PosLogger.logThrowableWithTag(TAG, e);
			}

			//cleanup
			cursor.close();

			onClose();
		}

		return list;
	}
}
