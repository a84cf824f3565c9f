/*
 * Caches discounts in a DISCOUNTS table and their links to products in DISCOUNTPRODUCTASSNS, and
 * answers lookups by product, by code or SKU, and by discount-product pairs. Rows are built by
 * toContentValues and toProductAssnContentValues and turned back into DiscountDto by fromCursor,
 * which copies only the columns each query selects. Writers replace or append whole sets inside a
 * transaction. Readers build their own projections and WHERE clauses, and findAllByProductId joins
 * the two tables when filtering by product. Every public database method holds dbLock and pairs
 * openDatabase with onClose.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.DiscountProductAssnDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DiscountDao extends BaseDao {

    private static final String LOG_TAG = DiscountDao.class.getName();

    public DiscountDao(Context context) {
        super(context);
    }

    /**
     * Full projection used by findByCodeOrSku. Unlike the column list in findAllByProductId, it
     * includes REVISIONDATETIME and CODE.
     */
    public String[] getColumns() {
        return new String[]{
            "ROWID AS _id",
            "ID",
            "REVISIONDATETIME",
            "NAME",
            "CODE",
            "DESCRIPTION",
            "SKU",
            "TYPEID",
            "LEVELTYPEID",
            "MINITEMS",
            "MAXITEMS",
            "SETAMOUNT",
            "SETPERCENTAGE",
            "ISENABLEAMOUNTTIMEOFUSE",
        };
    }

    /**
     * Revision date, discount type and level type are dereferenced and must be non-null. Amount
     * and percentage are stored as strings via decimalToString, while the minimum and maximum item
     * counts go in as plain ints.
     */
    public ContentValues toContentValues(DiscountDto dto) {

        int discountId = dto.getDiscountId();
        long revisionDateTime = dto.getRevisionDateTime().getTime();
        String name = dto.getName();
        String code = dto.getCode();
        String description = dto.getDescription();
        String sku = dto.getSku();
        int typeId = dto.getDiscountType().key;
        int levelTypeId = dto.getDiscountLevelType().key;
        int minimumItems = dto.getMinimumItems();
        int maximumItems = dto.getMaximumItems();
        String setAmount = decimalToString(dto.getSetAmount());
        String setPercentage = decimalToString(dto.getSetPercentage());
        boolean isEnableAmountTimeOfUse = dto.isEnableAmountTimeOfUse();

        ContentValues values = new ContentValues();
        values.put("ID", discountId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("NAME", name);
        values.put("CODE", code);
        values.put("DESCRIPTION", description);
        values.put("SKU", sku);
        values.put("TYPEID", typeId);
        values.put("LEVELTYPEID", levelTypeId);
        values.put("MINITEMS", minimumItems);
        values.put("MAXITEMS", maximumItems);
        values.put("SETAMOUNT", setAmount);
        values.put("SETPERCENTAGE", setPercentage);
        values.put("ISENABLEAMOUNTTIMEOFUSE", isEnableAmountTimeOfUse);
        return values;
    }

    /**
     * Copies only the columns the cursor carries. With the projection from findAllByProductId,
     * which selects neither REVISIONDATETIME nor CODE, those two fields stay at the DTO's
     * defaults.
     */
    public DiscountDto fromCursor(Cursor cursor) {

        String[] columnNames = cursor.getColumnNames();

        DiscountDto dto = new DiscountDto();
        for (String columnName : columnNames) {
            if (columnName.equals("ID")) {
                dto.setDiscountId(cursor.getInt(cursor.getColumnIndex("ID")));
            } else if (columnName.equals("NAME")) {
                dto.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            } else if (columnName.equals("REVISIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                dto.setRevisionDateTime(new Date(dateTime));
            } else if (columnName.equals("CODE")) {
                dto.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
            } else if (columnName.equals("DESCRIPTION")) {
                dto.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            } else if (columnName.equals("SKU")) {
                dto.setSku(cursor.getString(cursor.getColumnIndex("SKU")));
            } else if (columnName.equals("TYPEID")) {
                // Stored type ids map back to enums via fromKey, the reverse of the .key written
                // in toContentValues.
                dto.setDiscountType(DiscountType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));
            } else if (columnName.equals("LEVELTYPEID")) {
                dto.setDiscountLevelType(DiscountLevelType.fromKey(cursor.getInt(cursor.getColumnIndex("LEVELTYPEID"))));
            } else if (columnName.equals("MINITEMS")) {
                dto.setMinimumItems(cursor.getInt(cursor.getColumnIndex("MINITEMS")));
            } else if (columnName.equals("MAXITEMS")) {
                dto.setMaximumItems(cursor.getInt(cursor.getColumnIndex("MAXITEMS")));
            } else if (columnName.equals("SETAMOUNT")) {
                dto.setSetAmount(stringToDecimal(cursor.getString(cursor.getColumnIndex("SETAMOUNT"))));
            } else if (columnName.equals("SETPERCENTAGE")) {
                dto.setSetPercentage(stringToDecimal(cursor.getString(cursor.getColumnIndex("SETPERCENTAGE"))));
            } else if (columnName.equals("ISENABLEAMOUNTTIMEOFUSE")) {
                dto.setEnableAmountTimeOfUse(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISENABLEAMOUNTTIMEOFUSE"))));
            }
        }

        return dto;
    }

    /**
     * Builds one link row per discount-product pair; no other columns are written.
     */
    public ContentValues toProductAssnContentValues(DiscountProductAssnDto dto) {

        int discountId = dto.getDiscountId();
        int productId = dto.getProductId();

        ContentValues values = new ContentValues();
        values.put("DISCOUNTID", discountId);
        values.put("PRODUCTID", productId);

        return values;
    }

    /**
     * Accepts null. A null or empty list only clears DISCOUNTS and returns true without opening a
     * transaction. Links in DISCOUNTPRODUCTASSNS are left untouched.
     */
    public boolean replaceAll(List<DiscountDto> discounts) {
        synchronized (dbLock) {
            this.openDatabase();
            this.database.delete("DISCOUNTS", null, null);

            boolean success = true;
            if (discounts != null && discounts.size() > 0) {
                success = false;
                // From here a failure sets the result to false. The inserts roll back together and
                // the exception is logged.
                try {
                    database.beginTransaction();
                    for (DiscountDto dto : discounts) {
                        ContentValues values = this.toContentValues(dto);
                        this.database.insertOrThrow("DISCOUNTS", null, values);
                    }

                    database.setTransactionSuccessful();
                    success = true;
                } catch (Exception e) {
                    PosLogger.logThrowableWithTag(LOG_TAG, e);
                } finally {
                    database.endTransaction();
                }
            }

            this.onClose();
            return success;
        }
    }

    /**
     * With shouldClearFirst false the new pairs are appended to the existing ones; with true the
     * table is cleared first. A null list fails during iteration inside the try, so the error is
     * logged and false is returned rather than thrown.
     */
    public boolean replaceProductAssns(List<DiscountProductAssnDto> assns, boolean shouldClearFirst) {
        synchronized (dbLock) {
            this.openDatabase();

            if (shouldClearFirst) {
                this.database.delete("DISCOUNTPRODUCTASSNS", null, null);
            }

            boolean success = false;
            try {
                // All inserts of the batch commit together or not at all.
                database.beginTransaction();
                for (DiscountProductAssnDto dto : assns) {
                    ContentValues values = this.toProductAssnContentValues(dto);
                    this.database.insertOrThrow("DISCOUNTPRODUCTASSNS", null, values);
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

    // A productId of -1 returns all discounts; otherwise only those linked to the product.
    public List<DiscountDto> findAllByProductId(int productId) {
        // The lock is held for the whole query and read, so the writers in this class that take
        // dbLock cannot run partway through it.
        synchronized (dbLock) {
            this.openDatabase();

            String tableName = "DISCOUNTS";
            if (productId != -1) {
                // Filtering by product needs the link table, so the query target becomes DISCOUNTS
                // joined on its ID to the link table's DISCOUNTID.
                tableName = this.buildJoin("DISCOUNTS", "ID",
                        "DISCOUNTPRODUCTASSNS", "DISCOUNTID");
            }

            // Columns are table-qualified so their names stay unambiguous once the link table is
            // joined in.
            String[] columns = new String[]{
                this.qualifyColumn("DISCOUNTS", "ROWID AS _id"),
                this.qualifyColumn("DISCOUNTS", "ID"),
                this.qualifyColumn("DISCOUNTS", "NAME"),
                this.qualifyColumn("DISCOUNTS", "DESCRIPTION"),
                this.qualifyColumn("DISCOUNTS", "SKU"),
                this.qualifyColumn("DISCOUNTS", "TYPEID"),
                this.qualifyColumn("DISCOUNTS", "LEVELTYPEID"),
                this.qualifyColumn("DISCOUNTS", "MINITEMS"),
                this.qualifyColumn("DISCOUNTS", "MAXITEMS"),
                this.qualifyColumn("DISCOUNTS", "SETAMOUNT"),
                this.qualifyColumn("DISCOUNTS", "SETPERCENTAGE"),
                this.qualifyColumn("DISCOUNTS", "ISENABLEAMOUNTTIMEOFUSE"),
            };

            String whereClause = null;
            String[] whereArgs = null;
            if (productId != -1) {
                // For productId 42 this adds the PRODUCTID filter with the single argument "42",
                // keeping only discounts linked to that product.
                whereClause = this.qualifyColumn("DISCOUNTPRODUCTASSNS", "PRODUCTID") + " = ?";
                whereArgs = new String[]{String.valueOf(productId)};
            }

            Cursor cursor = this.query(tableName, columns, whereClause, whereArgs, null, null, null, null);
            // No rows gives null rather than an empty list. The cursor and database are released
            // before that early return.
            if (cursor.getCount() == 0) {
                cursor.close();
                this.onClose();
                return null;
            }

            List<DiscountDto> discounts = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        discounts.add(this.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(LOG_TAG, e);
            }

            cursor.close();
            this.onClose();

            return discounts;
        }
    }

    /**
     * Matches either column against the same string, so one value can serve as a code or a SKU.
     * With several matches only the first row returned is used, and since no ORDER BY is given,
     * which row that is is not fixed.
     */
    public DiscountDto findByCodeOrSku(final String codeOrSku) {
        synchronized (dbLock) {
            this.openDatabase();

            String whereClause = "CODE = ? OR SKU = ?";
            String[] whereArgs = new String[]{codeOrSku, codeOrSku};
            Cursor cursor = this.query("DISCOUNTS", this.getColumns(), whereClause, whereArgs,
                    null, null, null, null);

            DiscountDto dto = null;
            try {
                if (cursor.moveToFirst()) {
                    dto = this.fromCursor(cursor);
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(LOG_TAG, e);
            }

            cursor.close();
            this.onClose();

            return dto;
        }
    }

    /**
     * Returns which of the given product ids are linked to the discount, or null when none are or
     * when productIds is null or empty. Argument checks run before openDatabase, so an early
     * return or throw leaves nothing to close.
     */
    public List<Integer> findProductIds(int discountId, List<Integer> productIds) {
        synchronized (dbLock) {
            if (discountId <= 0)
                throw new IllegalArgumentException("Invalid discountId and/or productIds");

            if (productIds == null || productIds.size() == 0)
                return null;

            this.openDatabase();

            String[] columns = new String[]{
                "DISCOUNTID",
                "PRODUCTID",
            };

            // One placeholder per id keeps the values bound rather than spliced into the SQL. For
            // ids [5, 7, 9] this gives "?,?,?", and whereArgs becomes [discountId, "5", "7", "9"],
            // with the discount id first to match the placeholder order.
            String inClause = TextUtils.join(",", Collections.nCopies(productIds.size(), "?"));

            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(String.valueOf(discountId));
            for (Integer productId : productIds) {
                whereArgs.add(String.valueOf(productId));
            }

            String whereClause = "DISCOUNTID = ? AND PRODUCTID IN (" + inClause + ")";
            Cursor cursor = this.query("DISCOUNTPRODUCTASSNS", columns,
                    whereClause, whereArgs.toArray(new String[whereArgs.size()]), null, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                this.onClose();
                return null;
            }

            List<Integer> assocProductIds = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Only PRODUCTID is read, and the result follows cursor order, not the
                        // order of the input list.
                        int productId = cursor.getInt(cursor.getColumnIndex("PRODUCTID"));
                        assocProductIds.add(productId);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(LOG_TAG, e);
            }

            cursor.close();
            this.onClose();

            return assocProductIds;
        }
    }

}
