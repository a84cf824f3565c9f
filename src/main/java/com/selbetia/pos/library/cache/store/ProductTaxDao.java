package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxResponseDto;

import java.util.ArrayList;
import java.util.List;

public class ProductTaxDao extends BaseDao {
    private static final String tag = ProductTaxDao.class.getName();

    public ProductTaxDao(Context context) {
        super(context);
    }

    /**
     * "ROWID AS _id" gives the cursor the _id column that Android cursor adapters expect.
     * fromCursor ignores it.
     */
    private String[] getColumns() {
        return new String[] {
                "ROWID AS _id", "TAXID", "PRODUCTID", "NAME", "RATE"
        };
    }

    /**
     * Converts a ProductTaxResponseDto object into a ContentValues map
     * @param productTax ProductTaxResponseDto to convert to a ContentValues map
     * @return ContentValues map containing same values as DTO
     */
    private ContentValues toValues(ProductTaxResponseDto productTax) {
        int taxId = productTax.getTaxId();
        int productId = productTax.getProductId();
        String name = productTax.getName();
        String rate = decimalToString(productTax.getRate());

        // No ID column is written, so a row is identified only by its TAXID, PRODUCTID, NAME and
        // RATE values.
        ContentValues values = new ContentValues();
        values.put("TAXID", taxId);
        values.put("PRODUCTID", productId);
        values.put("NAME", name);
        values.put("RATE", rate);
        return values;
    }

    /**
     * Converts a database cursor into a ProductTaxResponseDto object
     * @param cursor Database cursor containing product tax info
     * @return Product tax dto object representing the cursor record
     */
    private ProductTaxResponseDto fromCursor(Cursor cursor) {
        ProductTaxResponseDto productTax = new ProductTaxResponseDto();
        String[] columns = cursor.getColumnNames();
        // Only columns present in the cursor are copied, and fields for absent columns keep their
        // defaults.
        for (String column : columns) {
            if (column.equals("TAXID")) {
                productTax.setTaxId(cursor.getInt(cursor.getColumnIndex("TAXID")));
            } else if (column.equals("PRODUCTID")) {
                productTax.setProductId(cursor.getInt(cursor.getColumnIndex("PRODUCTID")));
            } else if (column.equals("NAME")) {
                productTax.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            } else if (column.equals("RATE")) {
                productTax.setRate(stringToDecimal(cursor.getString(cursor.getColumnIndex("RATE"))));
            }
        }
        return productTax;
    }

    /**
     * Inserts the items in the provided list into the product taxes table
     * @param productTaxes Items to insert into the product taxes table
     * @param shouldEmptyTableFirst If true, current table contents are first cleared
     * @return True if successful or false if not
     */
    public boolean replaceAll(List<ProductTaxResponseDto> productTaxes, boolean shouldEmptyTableFirst) {
        boolean success = true;
        // The null check, the delete, the inserts and onClose all run under dbLock.
        synchronized (dbLock) {
            if (productTaxes == null) {
                throw new IllegalArgumentException("List<ProductTaxResponseDto> can't be null");
            }
            openDatabase();

            // One transaction covers the delete and every insert, so any failure rolls back all
            // changes made by this call, and false is returned.
            try {
                database.beginTransaction();
                if (shouldEmptyTableFirst) {
                    database.delete("PRODUCTTAXES", null, null);
                }
                for (ProductTaxResponseDto productTax : productTaxes) {
                    ContentValues values = toValues(productTax);
                    database.insertOrThrow("PRODUCTTAXES", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(tag, e);
                success = false;
            } finally {
                // endTransaction in finally closes the transaction on both the success path and
                // the failure path.
                database.endTransaction();
            }

            onClose();
        }

        return success;
    }

    public List<ProductTaxResponseDto> getByProductId(int productId) {
        ArrayList<ProductTaxResponseDto> productTaxes = new ArrayList<>();

        // The cursor is read fully and closed while dbLock is still held, so callers receive a
        // detached list rather than a live cursor.
        synchronized (dbLock) {
            openDatabase();
            String[] columns = getColumns();
            String selection = "PRODUCTID = ?";
            String[] selectionArgs = new String[] {String.valueOf(productId)};
            Cursor cursor = query("PRODUCTTAXES", columns, selection, selectionArgs, null, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        productTaxes.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(tag, e);
            }

            cursor.close();
            onClose();
        }
        // An empty list is returned when no rows match, never null.
        return productTaxes;
    }

    // Returns the taxes stored under product id 0.
    public List<ProductTaxResponseDto> getAll() {
        return getByProductId(0);
    }
}
