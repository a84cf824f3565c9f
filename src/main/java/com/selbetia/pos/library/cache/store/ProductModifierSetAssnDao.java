package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ProductModifierSetAssnResponseDto;

import java.util.List;

public class ProductModifierSetAssnDao extends BaseDao {
    private static final String tag = ProductModifierSetAssnDao.class.getName();

    public ProductModifierSetAssnDao(Context context) {
        super(context);
    }

    /**
     * Converts a ProductModifierSetAssnResponseDto object into a ContentValues map
     * @param productModifierSetAssn ProductModifierSetAssnResponseDto to convert to a ContentValues map
     * @return ContentValues map containing same values as DTO
     */
    public ContentValues toValues(ProductModifierSetAssnResponseDto productModifierSetAssn) {
        int id = productModifierSetAssn.getId();
        int productId = productModifierSetAssn.getProductId();
        int modifierSetId = productModifierSetAssn.getModifierSetId();
        int ordinal = productModifierSetAssn.getOrdinal();
        // The price is stored as text through decimalToString, and fromCursor reads it back with
        // stringToDecimal. Both sides must use the same pair of conversions.
        String unitPrice = decimalToString(productModifierSetAssn.getUnitPrice());

        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("PRODUCTID", productId);
        values.put("MODIFIERSETID", modifierSetId);
        values.put("ORDINAL", ordinal);
        values.put("UNITPRICE", unitPrice);
        return values;
    }

    /**
     * Converts a database cursor into a ProductModifierSetAssnResponseDto object
     * @param cursor Database cursor containing product modifier set assign info
     * @return Product modifier set assign dto object representing the cursor record
     */
    public ProductModifierSetAssnResponseDto fromCursor(Cursor cursor) {
        ProductModifierSetAssnResponseDto productModifierSetAssn = new ProductModifierSetAssnResponseDto();
        String[] columns = cursor.getColumnNames();
        // Only columns present in the cursor are copied, so a narrower projection leaves the other
        // fields at their defaults instead of failing. Unknown columns are ignored.
        for (String column : columns) {
            if (column.equals("ID")) {
                productModifierSetAssn.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            } else if (column.equals("PRODUCTID")) {
                productModifierSetAssn.setProductId(cursor.getInt(cursor.getColumnIndex("PRODUCTID")));
            } else if (column.equals("MODIFIERSETID")) {
                productModifierSetAssn.setModifierSetId(cursor.getInt(cursor.getColumnIndex("MODIFIERSETID")));
            } else if (column.equals("ORDINAL")) {
                productModifierSetAssn.setOrdinal(cursor.getInt(cursor.getColumnIndex("ORDINAL")));
            } else if (column.equals("PMSA_UNITPRICE")) {
                productModifierSetAssn.setUnitPrice(stringToDecimal(cursor.getString(cursor.getColumnIndex("PMSA_UNITPRICE"))));
            }
        }
        return productModifierSetAssn;
    }

    /**
     * Inserts the items in the provided list into the product modifier set assigns table
     * @param productModifierSetAssns Items to insert into the product modifier set assigns table
     * @param shouldEmptyTableFirst If true, current table contents are first cleared
     * @return True if successful or false if not
     */
    public boolean replaceAll(List<ProductModifierSetAssnResponseDto> productModifierSetAssns, boolean shouldEmptyTableFirst) {
        boolean success = true;
        // The whole delete and insert sequence holds dbLock, so other DAO calls sharing the lock
        // cannot open or close the database partway through.
        synchronized (dbLock) {
            // A null list is rejected before the database is opened. An empty list is allowed: it
            // still clears the table when requested and reports success.
            if (productModifierSetAssns == null) {
                throw new IllegalArgumentException("List<ProductModifierSetAssnResponseDto> can't be null");
            }
            openDatabase();

            if (shouldEmptyTableFirst) {
                database.delete("PRODUCTMODIFIERSETASSNS", null, null);
            }

            // All inserts share one transaction, so a single failure rolls back every row inserted
            // by this call, and the method returns false.
            try {
                database.beginTransaction();
                for (ProductModifierSetAssnResponseDto productModifierSetAssn : productModifierSetAssns) {
                    ContentValues values = toValues(productModifierSetAssn);
                    // insertOrThrow is used so that a constraint failure raises an exception and
                    // reaches the catch block, rather than being silently skipped.
                    database.insertOrThrow("PRODUCTMODIFIERSETASSNS", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(tag, e);
                success = false;
            } finally {
                // endTransaction runs in finally, so the transaction is always closed whether the
                // loop finished or threw.
                database.endTransaction();
            }

            onClose();
        }

        return success;
    }

    /**
     * Gets the modifier sets assigned to a product, ordered by the assignment ordinal
     * @param productId The unique id of the product for which to get modifier sets
     * @return Database cursor containing modifier set data for the provided product
     */
    public Cursor getByProductId(int productId) {
        // Each modifier set is joined to its assignment rows, so a set assigned to the product
        // more than once appears once per assignment.
        String tables = buildJoin("MODIFIERSETS", "ID",  "PRODUCTMODIFIERSETASSNS", "MODIFIERSETID");
        // "ROWID AS _id" supplies the _id column that Android cursor adapters expect.
        String[] columns = new String[] {
                qualifyColumn("MODIFIERSETS", "ROWID AS _id"), qualifyColumn("MODIFIERSETS", "ID"), qualifyColumn("MODIFIERSETS", "NAME"), qualifyColumn("MODIFIERSETS", "COLOR"),
                qualifyColumn("MODIFIERSETS", "GLYPH"), qualifyColumn("MODIFIERSETS", "GLYPHTYPEID"), qualifyColumn("MODIFIERSETS", "ISREQUIRED"), qualifyColumn("MODIFIERSETS", "ISSINGLESELECT"),
                qualifyColumn("MODIFIERSETS", "UNITPRICE"), qualifyColumn("MODIFIERSETS", "PRINTTYPEID"), aliasColumn("PRODUCTMODIFIERSETASSNS", "UNITPRICE", "PMSA_UNITPRICE")
        };

        String selection = qualifyColumn("PRODUCTMODIFIERSETASSNS", "PRODUCTID") + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(productId)};
        // Rows come back in ascending assignment ordinal, so the display order is set per product.
        String sortOrder = qualifyColumn("PRODUCTMODIFIERSETASSNS", "ORDINAL");
        // The caller owns the returned cursor and must close it.
        return query(tables, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

}
