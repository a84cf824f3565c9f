/*
 * Keeps a local SQLite table of products and converts between ProductResponseDto objects and its
 * rows: toContentValues writes decimals as text and flags as booleans, and fromCursor reads them
 * back through stringToDecimal and intToBoolean. saveProducts bulk-loads rows, updateCategoryCache
 * copies category color and name onto matching products, and the quantity methods patch
 * QUANTITYONHAND in place. Methods that hold dbLock call openDatabase first and onClose last.
 * getProductsByTagId, searchProducts and getProducts do neither: they build a query, hand back the
 * open cursor, and leave closing it to the caller.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.UnitOfMeasurementType;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Relies on BaseDao for dbLock, the database handle, openDatabase, onClose, query, buildJoin,
 * qualifyColumn and the decimal and boolean conversion helpers used throughout.
 */
public class ProductCache extends BaseDao {

	/**
	 * Holds the fully qualified class name; it is passed to PosLogger in every catch block so
	 * logged failures point back to this cache.
	 */
	private static final String LOG_TAG = ProductCache.class.getName();

	public ProductCache(Context context) {
		super(context);
	}

	/**
	 * Full projection for the single-product lookups, so fromCursor can fill every DTO field it
	 * knows. "ROWID AS _id" surfaces as the column name "_id", which fromCursor ignores.
	 * CACHE_UNION_ISPRODUCT and CACHE_SEARCHCONTENT are written by toContentValues but are not
	 * listed here, so they are never read back.
	 */
	public String[] getProductColumns() {
		return new String[] {
			"ROWID AS _id",
			"ID",
			"REVISIONDATETIME",
			"NAME",
			"UNITPRICE",
			"ISTAXINHERITED",
			"PRODUCTCODE",
			"MANUFACTURER",
			"MODEL",
			"PARTNUMBER",
			"DESCRIPTION",
			"ISDISCOUNTABLE",
			"ISGIFTCARD",
			"ISACTIVE",
			"ISALLOWPARTIAL",
			"UNITOFMEASUREMENTTYPEID",
			"TARE",
			"STATIONID",
			"MASTERPRICE",
			"OVERRIDEPRICE",
			"ISAVAILABLE",
			"COST",
			"OVERRIDECOST",
			"ISTRACKABLE",
			"QUANTITYONHAND",
			"CANORDERAHEAD",
			"CATEGORYID",
			"MESSAGEID",
			"ENABLEAMOUNTTIMEOFUSE",
			"CACHE_CATEGORYCOLOR",
			"CACHE_CATEGORYNAME"
		};
	}

	/**
	 * Flattens one DTO into a row for PRODUCTS. getUnitOfMeasurementType() must not return null,
	 * since its key is dereferenced directly. Prices, tare, costs and quantity on hand go through
	 * decimalToString and are stored as text, so stringToDecimal in fromCursor must accept
	 * whatever form decimalToString produces.
	 */
	public ContentValues toContentValues(ProductResponseDto product) {
		int id = product.getId();
		Date revision = product.getRevisionDateTime();
		String name = product.getProductName();
		String price = decimalToString(product.getUnitPrice());
		boolean inherited = product.isTaxInherited();
		String code = product.getProductCode();
		String manufacturer = product.getManufacturer();
		String model = product.getModel();
		String partNumber = product.getPartNumber();
		String description = product.getDescription();
		boolean discountable = product.isDiscountable();
		boolean giftCard = product.isGiftCard();
		boolean active = product.isActive();
		boolean allowPartial = product.isAllowPartial();
		int unitOfMeasurementTypeId = product.getUnitOfMeasurementType().key;
		String tare = decimalToString(product.getTare());
		int stationId = product.getStationId();
		String price1 = decimalToString(product.getMasterPrice());
		String price2 = decimalToString(product.getOverridePrice());
		boolean available = product.isAvailable();
		String cost1 = decimalToString(product.getCost());
		String cost2 = decimalToString(product.getOverrideCost());
		boolean trackable = product.isTrackable();
		String onHand = decimalToString(product.getQuantityOnHand());
		boolean orderAhead = product.isCanOrderAhead();
		int categoryId = product.getCategoryId();
		int messageId = product.getMessageId();
		boolean enableTOO = product.isEnableAmountTimeOfUse();
		int categoryColor = product.getCachedCategoryColor();
		String categoryName = product.getCachedCategoryName();

		// Concatenated with no separator, and Java turns a null part into "null". For example,
		// name "Latte", code "L1" and a null part number give "LatteL1null". Because
		// searchProducts matches substrings, a query such as "teL1" that spans two fields also
		// matches.
		String searchContent = name + code + partNumber;// concatenate fields into search content

		ContentValues product_cv = new ContentValues();
		product_cv.put("ID", id);

		// When there is no revision, the column is left out of the row entirely and the insert
		// falls back to the table's default. Otherwise it is stored as epoch milliseconds, which
		// fromCursor turns back into a Date.
		if(revision != null)
			product_cv.put("REVISIONDATETIME", revision.getTime());

		product_cv.put("NAME", name);
		product_cv.put("UNITPRICE", price);
		// Boolean values are bound by SQLite as 1 or 0. fromCursor reads them with getInt and
		// intToBoolean, and the ISAVAILABLE = 1 filters in the query methods depend on this
		// encoding.
		product_cv.put("ISTAXINHERITED", inherited);
		product_cv.put("PRODUCTCODE", code);
		product_cv.put("MANUFACTURER", manufacturer);
		product_cv.put("MODEL", model);
		product_cv.put("PARTNUMBER", partNumber);
		product_cv.put("DESCRIPTION", description);
		product_cv.put("ISDISCOUNTABLE", discountable);
		product_cv.put("ISGIFTCARD", giftCard);
		product_cv.put("ISACTIVE", active);
		product_cv.put("ISALLOWPARTIAL", allowPartial);
		product_cv.put("UNITOFMEASUREMENTTYPEID", unitOfMeasurementTypeId);
		product_cv.put("TARE", tare);
		product_cv.put("STATIONID", stationId);
		product_cv.put("MASTERPRICE", price1);
		product_cv.put("OVERRIDEPRICE", price2);
		product_cv.put("ISAVAILABLE", available);
		product_cv.put("COST", cost1);
		product_cv.put("OVERRIDECOST", cost2);
		product_cv.put("ISTRACKABLE", trackable);
		product_cv.put("QUANTITYONHAND", onHand);
		product_cv.put("CANORDERAHEAD", orderAhead);
		product_cv.put("CATEGORYID", categoryId);
		product_cv.put("MESSAGEID", messageId);
		product_cv.put("ENABLEAMOUNTTIMEOFUSE", enableTOO);
		product_cv.put("CACHE_CATEGORYCOLOR", categoryColor);
		product_cv.put("CACHE_CATEGORYNAME", categoryName);
		// Set to true for every row written here; nothing in this class reads it.
		product_cv.put("CACHE_UNION_ISPRODUCT", true);
		// Feeds the LIKE filter in searchProducts. It is derived only at insert time, so rows
		// whose name, code or part number change must be reinserted for the search text to change.
		product_cv.put("CACHE_SEARCHCONTENT", searchContent);

		return product_cv;
	}

	/**
	 * Reads only the row the cursor is currently on, so the caller must have positioned it, as the
	 * lookups do with moveToFirst. It walks the cursor's own column names and fills only the
	 * fields whose names match exactly. A narrower projection, such as the five columns from
	 * getProducts, therefore works and leaves every other field at the DTO's defaults.
	 */
	public ProductResponseDto fromCursor(Cursor cursor) {

		ProductResponseDto product = new ProductResponseDto();

		String[] columns = cursor.getColumnNames();
		for (String column : columns) {
			// Each branch looks up the index again by name. This resolves to the column currently
			// being iterated, so the loop's order does not matter.
			if (column.equals("ID")) {
				int value = cursor.getInt(cursor.getColumnIndex("ID"));
				product.setId(value);
			} else if (column.equals("REVISIONDATETIME")) {
				// Pairs with getTime() in toContentValues, so the value is milliseconds since the
				// epoch.
				long value = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
				Date revision = new Date(value);
				product.setRevisionDateTime(revision);
			} else if (column.equals("NAME")) {
				String value = cursor.getString(cursor.getColumnIndex("NAME"));
				product.setProductName(value);
			} else if (column.equals("UNITPRICE")) {
				String text = cursor.getString(cursor.getColumnIndex("UNITPRICE"));
				BigDecimal value = stringToDecimal(text);
				product.setUnitPrice(value);
			} else if (column.equals("ISTAXINHERITED")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISTAXINHERITED"));
				boolean bool = intToBoolean(value);
				product.setIsTaxInherited(bool);
			} else if (column.equals("PRODUCTCODE")) {
				String value = cursor.getString(cursor.getColumnIndex("PRODUCTCODE"));
				product.setProductCode(value);
			} else if (column.equals("MANUFACTURER")) {
				String value = cursor.getString(cursor.getColumnIndex("MANUFACTURER"));
				product.setManufacturer(value);
			} else if (column.equals("MODEL")) {
				String value = cursor.getString(cursor.getColumnIndex("MODEL"));
				product.setModel(value);
			} else if (column.equals("PARTNUMBER")) {
				String value = cursor.getString(cursor.getColumnIndex("PARTNUMBER"));
				product.setPartNumber(value);
			} else if (column.equals("DESCRIPTION")) {
				String value = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
				product.setDescription(value);
			} else if (column.equals("ISDISCOUNTABLE")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISDISCOUNTABLE"));
				boolean bool = intToBoolean(value);
				product.setIsDiscountable(bool);
			} else if (column.equals("ISGIFTCARD")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISGIFTCARD"));
				boolean bool = intToBoolean(value);
				product.setIsGiftCard(bool);
			} else if (column.equals("ISACTIVE")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISACTIVE"));
				boolean bool = intToBoolean(value);
				product.setIsActive(bool);
			} else if (column.equals("ISALLOWPARTIAL")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISALLOWPARTIAL"));
				boolean bool = intToBoolean(value);
				product.setAllowPartial(bool);
			} else if (column.equals("UNITOFMEASUREMENTTYPEID")) {
				int value = cursor.getInt(cursor.getColumnIndex("UNITOFMEASUREMENTTYPEID"));
				// Reverses the .key written in toContentValues; whatever fromKey returns for an
				// unknown key is stored unchanged.
				UnitOfMeasurementType unitOfMeasurement = UnitOfMeasurementType.fromKey(value);
				product.setUnitOfMeasurementType(unitOfMeasurement);
			} else if (column.equals("TARE")) {
				String text = cursor.getString(cursor.getColumnIndex("TARE"));
				BigDecimal value = stringToDecimal(text);
				product.setTare(value);
			} else if (column.equals("STATIONID")) {
				int value = cursor.getInt(cursor.getColumnIndex("STATIONID"));
				product.setStationId(value);
			} else if (column.equals("MASTERPRICE")) {
				String text = cursor.getString(cursor.getColumnIndex("MASTERPRICE"));
				BigDecimal value = stringToDecimal(text);
				product.setMasterPrice(value);
			} else if (column.equals("OVERRIDEPRICE")) {
				String text = cursor.getString(cursor.getColumnIndex("OVERRIDEPRICE"));
				BigDecimal value = stringToDecimal(text);
				product.setOverridePrice(value);
			} else if (column.equals("ISAVAILABLE")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISAVAILABLE"));
				boolean bool = intToBoolean(value);
				product.setIsAvailable(bool);
			} else if (column.equals("COST")) {
				String text = cursor.getString(cursor.getColumnIndex("COST"));
				BigDecimal value = stringToDecimal(text);
				product.setCost(value);
			} else if (column.equals("OVERRIDECOST")) {
				String text = cursor.getString(cursor.getColumnIndex("OVERRIDECOST"));
				BigDecimal value = stringToDecimal(text);
				product.setOverrideCost(value);
			} else if (column.equals("ISTRACKABLE")) {
				int value = cursor.getInt(cursor.getColumnIndex("ISTRACKABLE"));
				boolean bool = intToBoolean(value);
				product.setIsTrackable(bool);
			} else if (column.equals("QUANTITYONHAND")) {
				String text = cursor.getString(cursor.getColumnIndex("QUANTITYONHAND"));
				BigDecimal value = stringToDecimal(text);
				product.setQuantityOnHand(value);
			} else if (column.equals("CANORDERAHEAD")) {
				int value = cursor.getInt(cursor.getColumnIndex("CANORDERAHEAD"));
				boolean bool = intToBoolean(value);
				product.setCanOrderAhead(bool);
			} else if (column.equals("CATEGORYID")) {
				int value = cursor.getInt(cursor.getColumnIndex("CATEGORYID"));
				product.setCategoryId(value);
			} else if (column.equals("MESSAGEID")) {
				int value = cursor.getInt(cursor.getColumnIndex("MESSAGEID"));
				product.setMessageId(value);
			} else if (column.equals("ENABLEAMOUNTTIMEOFUSE")) {
				int value = cursor.getInt(cursor.getColumnIndex("ENABLEAMOUNTTIMEOFUSE"));
				boolean bool = intToBoolean(value);
				product.setEnableAmountTimeOfUse(bool);
			} else if (column.equals("CACHE_CATEGORYCOLOR")) {
				int value = cursor.getInt(cursor.getColumnIndex("CACHE_CATEGORYCOLOR"));
				product.setCachedCategoryColor(value);
			} else if (column.equals("CACHE_CATEGORYNAME")) {
				String value = cursor.getString(cursor.getColumnIndex("CACHE_CATEGORYNAME"));
				product.setCachedCategoryName(value);
			}
		}
		return product;
	}

	/**
	 * Inserts every DTO in one transaction and returns false if any insert fails. A null list is
	 * rejected inside the lock, before the database is opened.
	 */
	public boolean saveProducts(List<ProductResponseDto> productResponseDtos, boolean purge) {
		boolean success = true;

		synchronized (dbLock) {

			if (productResponseDtos == null) {
				throw new IllegalArgumentException("List<ProductResponseDto> can't be null");
			}

			openDatabase();

			String tableName = "PRODUCTS";

			// purge old data before inserting
			if(purge) database.delete(tableName, null, null);

			try {
				database.beginTransaction();
				// push new data
				ContentValues values;
				for (ProductResponseDto productResponseDto : productResponseDtos) {
					values = toContentValues(productResponseDto);
					// insertOrThrow raises on a constraint violation instead of returning -1. The
					// catch then skips setTransactionSuccessful, and endTransaction rolls back
					// every insert from this call. For example, if the third of three products
					// fails, none of the three remain.
					database.insertOrThrow(tableName, null, values);
				}
				database.setTransactionSuccessful();// set success
			} catch (Exception e) {
				success = false;/*set error*/
				PosLogger.logThrowableWithTag(LOG_TAG, e);
			} finally {
				database.endTransaction();
			}

			// Reached after both success and a caught failure, because the finally block and the
			// catch together swallow insert errors.
			onClose();
		}

		return success;
	}

	/**
	 * Updates the {@link ProductResponseDto ProductResponseDto's} cached category name and color.
	 */
	public void updateCategoryCache() {

		// Reads every category row and, for each one, updates all products whose CATEGORYID equals
		// its ID, all inside one transaction. Products whose category has no row keep their old
		// cached values. Errors are only logged, so callers get no signal that the refresh failed.
		synchronized (dbLock) {

			openDatabase();

			// CategoryResponseDto
			String[] categoryColumns = new String[] {
				"ID", "COLOR", "NAME"
			};

			// CategoryResponseDto cursor
			Cursor cursor = query("CATEGORIES", categoryColumns, null, null, null, null, null, null);

			try {

				database.beginTransaction();

				// An empty CATEGORIES table skips the loop, and the empty transaction is still
				// committed.
				if (cursor.moveToFirst()) {

					do {
						int id = cursor.getInt(cursor.getColumnIndex("ID"));
						int color = cursor.getInt(cursor.getColumnIndex("COLOR"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));

						// ProductResponseDto ContentValues
						ContentValues values = new ContentValues();
						values.put("CACHE_CATEGORYCOLOR", color);
						values.put("CACHE_CATEGORYNAME", name);

						// update where
						String whereClause = "CATEGORYID = ?";
						// Bound as a string like every selection argument here. For example,
						// category 7 updates the products matching CATEGORYID = '7'.
						String[] whereArgs = { String.valueOf(id) };

						// update
						long updatedRowId = database.update("PRODUCTS", values, whereClause, whereArgs);

					} while (cursor.moveToNext());
				}

				database.setTransactionSuccessful();// set success

			} catch (Exception e) {
				PosLogger.logThrowableWithTag(LOG_TAG, e);
			} finally {
				database.endTransaction();
			}

			// Closed only after endTransaction, so the category cursor stays readable for the
			// whole update loop.
			cursor.close();

			onClose();
		}
	}

	/**
	 * Writes one shared quantity to every listed product with a single UPDATE. It returns true if
	 * at least one row changed, and IDs with no matching row are silently ignored.
	 */
	public boolean updateQuantitiesOnHand(List<Integer> ids, BigDecimal newQid) {

		synchronized (dbLock) {

            // An empty list is refused because it would produce the invalid clause "ID IN ()".
            if (ids == null || ids.isEmpty()) {
				throw new IllegalArgumentException("List<Integer> can't be null or empty");
            }

			openDatabase();

			// use same table as insert
			String table = "PRODUCTS";

			// new QOH
			String qoh = decimalToString(newQid);

			// where clause
			String joinedQuestions = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
			// One placeholder per ID pairs with one string argument per ID. For example, ids [4,
			// 9, 12] give "ID IN (?,?,?)" with arguments {"4", "9", "12"}.
			ArrayList<String> stringIds = new ArrayList<>(ids.size());
			for (Integer id : ids) {
				stringIds.add(String.valueOf(id));
			}

			String idColumnQuestions = "ID IN (" + joinedQuestions + ")";
			String[] idColumnValues = stringIds.toArray(new String[stringIds.size()]);

			// update values
			ContentValues cv = new ContentValues();
			cv.put("QUANTITYONHAND", qoh);
			int success = database.update(table, cv, idColumnQuestions, idColumnValues);

			onClose();

			return success > 0;
		}
	}

	/**
	 * Single-product form of updateQuantitiesOnHand. A non-positive ID is rejected before the
	 * database is opened, and the method returns true only if a row with that ID exists.
	 */
	public boolean updateQuantityOnHand(int productId, BigDecimal quantityOnHand) {

		synchronized (dbLock) {

			if (productId <= 0)
				throw new IllegalArgumentException("invalid productId");

			openDatabase();

			// use same table as insert
			String table = "PRODUCTS";

			// where clause
			String idColumnArg = "ID = ?";
			String[] idColumnValue = { String.valueOf(productId) };

			// update values
			ContentValues cv = new ContentValues();
			cv.put("QUANTITYONHAND", decimalToString(quantityOnHand));
			int success = database.update(table, cv, idColumnArg, idColumnValue);

			onClose();

			return (success > 0);
		}
	}

	/**
	 * buildJoin is given PRODUCTS.ID and TAGPRODUCTASSNS.PRODUCTID as the columns to pair. The
	 * columns are table-qualified because both tables are in the FROM clause. The _id alias is the
	 * column Android's CursorAdapter requires. The caller owns and must close the returned cursor.
	 */
	public Cursor getProductsByTagId(int tagId, boolean onlyAvailable) {

		String table = buildJoin("PRODUCTS", "ID", "TAGPRODUCTASSNS", "PRODUCTID");

		String[] columns = {
			qualifyColumn("PRODUCTS", "ROWID AS _id"),
			qualifyColumn("PRODUCTS", "ID"),
			qualifyColumn("PRODUCTS", "NAME"),
			qualifyColumn("PRODUCTS", "UNITPRICE"),
			qualifyColumn("PRODUCTS", "CACHE_CATEGORYCOLOR"),
		};

		String selection;
		String[] args;
		// The "1" argument matches rows stored with ISAVAILABLE true, which toContentValues writes
		// as 1.
		if(onlyAvailable) {
			selection = qualifyColumn("TAGPRODUCTASSNS", "TAGID") + " = ? AND " +
						qualifyColumn("PRODUCTS", "ISAVAILABLE") + " = ?";
			args = new String[2];
			args[0] = String.valueOf(tagId);
			args[1] = String.valueOf(1);
		} else {
			selection = qualifyColumn("TAGPRODUCTASSNS", "TAGID") + " = ?";
			args = new String[1];
			args[0] = String.valueOf(tagId);
		}
		String groupBy = null;
		String having = null;
		// Ordering by the association's ORDINAL returns products in the order assigned within the
		// tag, not by product ID or name.
		String orderBy = qualifyColumn("TAGPRODUCTASSNS", "ORDINAL");
		String limit = null;

		Cursor cursor = query(table, columns, selection, args, groupBy, having, orderBy, limit);
		return cursor;
	}

	/**
	 * Substring search over the text built in toContentValues. The query is placed raw between %
	 * signs, so any % or _ it contains acts as a LIKE wildcard. SQLite's LIKE ignores ASCII case,
	 * so "lat" matches "LatteL1null".
	 */
	public Cursor searchProducts(String query, boolean onlyAvailable) {

		String[] columns = {
			"ROWID AS _id",
			"ID",
			"NAME",
			"UNITPRICE",
			"CACHE_CATEGORYCOLOR",
		};

		String selection;
		String[] selectionArgs;

		if (onlyAvailable) {
			selection = "ISAVAILABLE = ? AND CACHE_SEARCHCONTENT LIKE ?";
			selectionArgs = new String[2];
			selectionArgs[0] = String.valueOf(1);
			selectionArgs[1] = "%" + query + "%";
		} else {
			selection = "CACHE_SEARCHCONTENT LIKE ?";
			selectionArgs = new String[1];
			selectionArgs[0] = "%" + query + "%";
		}
		String groupBy = null;
		String having = null;
		String orderBy = null;// optional
		String limit = null;

		Cursor cursor = query("PRODUCTS", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return cursor;
	}

	/**
	 * Returns every product, or only available ones, with the same narrow list-view columns as the
	 * search. No orderBy is given, so row order is whatever SQLite produces.
	 */
	public Cursor getProducts(boolean onlyAvailable) {

		String[] columns = {
			"ROWID AS _id",
			"ID",
			"NAME",
			"UNITPRICE",
			"CACHE_CATEGORYCOLOR"
		};

		String selection = null;
		String[] selectionArgs = null;

		if (onlyAvailable) {
			selection = "ISAVAILABLE = ?";
			selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(1);
		}
		String groupBy = null;
		String having = null;
		String orderBy = null;// optional
		String limit = null;

		Cursor cursor = query("PRODUCTS", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return cursor;
	}

	/**
	 * Returns null when no row matches or when fromCursor throws; the exception is logged, not
	 * rethrown. Only the first row is mapped.
	 */
	public ProductResponseDto getProductById(int productId) {

		ProductResponseDto productResponse = null;

		synchronized (dbLock) {

			openDatabase();

			String[] columns = getProductColumns();
			String selection = "ID = ?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(productId);
			String groupBy = null;
			String having = null;
			String orderBy = null;// optional
			String limit = null;

			Cursor cursor = query("PRODUCTS", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

			try {
				if (cursor.moveToFirst()) {
					productResponse = fromCursor(cursor);
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(LOG_TAG, e);
			}

			cursor.close();

			onClose();
		}

		return productResponse;
	}

	/**
	 * Takes the first matching row. If several products share a code, the one returned depends on
	 * SQLite's unspecified row order.
	 */
	public ProductResponseDto getProductByCode(String productCode) {

		ProductResponseDto productResponse = null;

		synchronized (dbLock) {

			openDatabase();

			String[] columns = getProductColumns();
			String selection = "PRODUCTCODE = ?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = productCode;
			String groupBy = null;
			String having = null;
			String orderBy = null;// optional
			String limit = null;

			Cursor cursor = query("PRODUCTS", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

			try {
				if (cursor.moveToFirst()) {
					productResponse = fromCursor(cursor);
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(LOG_TAG, e);
			}

			cursor.close();

			onClose();
		}

		return productResponse;
	}

	/**
	 * Same flow as getProductByCode, matching on PARTNUMBER instead; the first of any duplicates
	 * wins.
	 */
	public ProductResponseDto getProductByPartNumber(String partNumber) {

		ProductResponseDto productResponse = null;

		synchronized (dbLock) {

			openDatabase();

			String[] columns = getProductColumns();
			String selection = "PARTNUMBER = ?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = partNumber;
			String groupBy = null;
			String having = null;
			String orderBy = null;// optional
			String limit = null;

			Cursor cursor = query("PRODUCTS", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

			try {
				if (cursor.moveToFirst()) {
					productResponse = fromCursor(cursor);
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(LOG_TAG, e);
			}

			cursor.close();

			onClose();
		}

		return productResponse;
	}

	/**
	 * Joins modifier sets to their product associations and keeps rows for this product where
	 * ISREQUIRED is 1. Only the row count matters, so the selected columns are never read.
	 */
	public boolean hasRequiredModifierSets(int productId) {

		synchronized (dbLock) {

			openDatabase();

			boolean hasMandatoryModifierSets;

			String table = buildJoin(
					"MODIFIERSETS", "ID",
					"PRODUCTMODIFIERSETASSNS", "MODIFIERSETID");

			String[] fullColumns = new String[3];
			fullColumns[0] = qualifyColumn("MODIFIERSETS", "ISREQUIRED");
			fullColumns[1] = qualifyColumn("PRODUCTMODIFIERSETASSNS", "MODIFIERSETID");
			fullColumns[2] = qualifyColumn("PRODUCTMODIFIERSETASSNS", "PRODUCTID");

			String selection = qualifyColumn("PRODUCTMODIFIERSETASSNS", "PRODUCTID") + " = ? AND " +
							   qualifyColumn("MODIFIERSETS", "ISREQUIRED") + " = ?";

			String[] selectionArgs = new String[2];
			selectionArgs[0] = String.valueOf(productId);
			selectionArgs[1] = String.valueOf(1);

			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;

			Cursor cursor = query(table, fullColumns, selection, selectionArgs, groupBy, having, orderBy, limit);

			// A count above zero means at least one required modifier set is linked. For example,
			// product 5 linked to one optional and one required set gives a count of 1 and returns
			// true.
			hasMandatoryModifierSets = cursor.getCount() > 0;

			cursor.close();

			onClose();

			return hasMandatoryModifierSets;
		}
	}

}
