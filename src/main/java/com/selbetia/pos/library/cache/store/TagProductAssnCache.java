/*
 * Caches links between order-entry tags and products in TAGPRODUCTASSNS. Each row also carries
 * copies of its tag's start time, end time and price in the CACHE_ columns. replaceAll writes
 * association DTOs through toContentValues, either replacing the table or appending to it.
 * syncPricesFromTags then refreshes the copied tag fields from the TAGS table as it stands at call
 * time, so the copies are current only if it runs after the tags are stored. queryByProductId
 * returns a raw cursor for one product, and fromCursor maps its rows back into DTOs.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.cache.store.TagCache.TagsTable;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagProductAssnResponseDto;

import java.math.BigDecimal;
import java.util.List;

public class TagProductAssnCache extends BaseDao
{
    private static final String LOG_TAG = TagProductAssnCache.class.getName();

    public TagProductAssnCache(Context context)
    {
        super(context);
    }

    /**
     * Projection for reads. It includes the three cached tag columns but not ID, so DTOs that
     * fromCursor builds from these cursors keep their default id.
     */
    public String[] getColumns()
    {
        String[] result = {
                "ROWID AS _id",
                TagProductAssnsTable.COLUMN_TAGID,
                TagProductAssnsTable.COLUMN_PRODUCTID,
                TagProductAssnsTable.COLUMN_ORDINAL,
                TagProductAssnsTable.COLUMN_PRICE,
                TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGSTARTTIME,
                TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGENDTIME,
                TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGPRICE,
        };
        return result;
    }

    /**
     * Maps one association to a row. The tag times and tag price come from the DTO's cached
     * fields, and both prices are stored as text via decimalToString.
     */
    public ContentValues toContentValues(OrderEntryTagProductAssnResponseDto source)
    {
        // Get the values from the dto object.
        int tagProductAssnId = source.getId();
        int tagId = source.getOrderEntryTagId();
        int productId = source.getProductId();
        int ordinal = source.getOrdinal();
        BigDecimal price = source.getPrice();
        String priceString = decimalToString(price);
        String tagStartTime = source.getCachedTagStartTime();
        String tagEndTime = source.getCachedTagEndTime();
        BigDecimal tagPrice = source.getCachedTagPrice();
        String tagPriceString = decimalToString(tagPrice);

        // Set the values to the contentValues.
        ContentValues values = new ContentValues();
        values.put(TagProductAssnsTable.COLUMN_ID, tagProductAssnId);
        values.put(TagProductAssnsTable.COLUMN_TAGID, tagId);
        values.put(TagProductAssnsTable.COLUMN_PRODUCTID, productId);
        values.put(TagProductAssnsTable.COLUMN_ORDINAL, ordinal);
        values.put(TagProductAssnsTable.COLUMN_PRICE, priceString);
        values.put(TagProductAssnsTable.COLUMN_PRICE, priceString);
        values.put(TagProductAssnsTable.COLUMN_PRICE, priceString);
        values.put(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGSTARTTIME, tagStartTime);
        values.put(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGENDTIME, tagEndTime);
        values.put(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGPRICE, tagPriceString);

        // Return
        return values;
    }

    /**
     * Fills a DTO from the cursor's current row, setting only the fields whose columns are
     * present. The _id alias and any other columns are skipped.
     */
    public OrderEntryTagProductAssnResponseDto fromCursor(Cursor cursor)
    {
        // Loop through the column names to get the values to set to the dto object.
        OrderEntryTagProductAssnResponseDto result = new OrderEntryTagProductAssnResponseDto();
        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames)
        {
            if (columnName.equals(TagProductAssnsTable.COLUMN_ID))
            {
                int tagProductAssnId = cursor.getInt(cursor.getColumnIndex(TagProductAssnsTable.COLUMN_ID));
                result.setId(tagProductAssnId);
            }
            else if (columnName.equals(TagProductAssnsTable.COLUMN_TAGID))
            {
                int tagId = cursor.getInt(cursor.getColumnIndex(TagProductAssnsTable.COLUMN_TAGID));
                result.setOrderEntryTagId(tagId);
            }
            else if (columnName.equals(TagProductAssnsTable.COLUMN_PRODUCTID))
            {
                int productId = cursor.getInt(cursor.getColumnIndex(TagProductAssnsTable.COLUMN_PRODUCTID));
                result.setProductId(productId);
            }
            else if (columnName.equals(TagProductAssnsTable.COLUMN_ORDINAL))
            {
                int ordinal = cursor.getInt(cursor.getColumnIndex(TagProductAssnsTable.COLUMN_ORDINAL));
                result.setOrdinal(ordinal);
            }
            else if (columnName.equals(TagProductAssnsTable.COLUMN_PRICE))
            {
                String priceString = cursor.getString(cursor.getColumnIndex(TagProductAssnsTable.COLUMN_PRICE));
                BigDecimal price = stringToDecimal(priceString);
                result.setPrice(price);
            }
            else if (columnName.equals(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGSTARTTIME))
            {
                String tagStartTime = cursor.getString(cursor.getColumnIndex(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGSTARTTIME));
                result.setCachedTagStartTime(tagStartTime);
            }
            else if (columnName.equals(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGENDTIME))
            {
                String tagEndTime = cursor.getString(cursor.getColumnIndex(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGENDTIME));
                result.setCachedTagEndTime(tagEndTime);
            }
            else if (columnName.equals(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGPRICE))
            {
                String tagSalePriceString = cursor.getString(cursor.getColumnIndex(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGPRICE));
                BigDecimal tagSalePrice = stringToDecimal(tagSalePriceString);
                result.setCachedTagPrice(tagSalePrice);
            }
        }

        // Return the dto object;
        return result;
    }
    /**
     * Inserts the list in one transaction and returns true only if every insert committed. With
     * clearExisting true the table is emptied first; with false the rows are appended. If any
     * insert is rejected by the table's constraints, insertOrThrow throws and the whole batch is
     * rolled back. A null list throws before the database is opened.
     */
    public boolean replaceAll(List<OrderEntryTagProductAssnResponseDto> tagProductAssnList, boolean clearExisting)
    {
        synchronized (dbLock)
        {
            // If the list is null throw an IllegalArgumentException.
            if (tagProductAssnList == null)
            {
                throw new IllegalArgumentException("List<OrderEntryTagProductAssnResponseDto> can't be null");
            }

            openDatabase();

            if (clearExisting)
            {
                // This delete runs outside the transaction started below, so it stays committed
                // even when the inserts are rolled back.
                database.delete(TagProductAssnsTable.TABLE_TAGPRODUCTASSNS, null, null);
            }

            boolean success = false;

            // Loop through all tagProductAssn objects in list to insert them to the database.
            try
            {
                database.beginTransaction();

                for (OrderEntryTagProductAssnResponseDto tagProductAssn : tagProductAssnList)
                {
                    ContentValues values = toContentValues(tagProductAssn);
                    database.insertOrThrow(TagProductAssnsTable.TABLE_TAGPRODUCTASSNS, null, values);
                }
                database.setTransactionSuccessful();

                success = true;
            }
            catch (Exception ex)
            {
                PosLogger.logThrowableWithTag(LOG_TAG, ex);
            }
            finally
            {
                database.endTransaction();
            }

            onClose();

            return success;
        }
    }
    /**
     * Copies each tag's STARTTIME, ENDTIME and PRICE into the cached columns of every association
     * with that TAGID, all in one transaction. For example, a tag with ID 7 and price text "4.50"
     * sets CACHE_TAGPRICE to "4.50" on each row whose TAGID is 7. A tag with no associations
     * updates no rows. Associations whose tag is missing from TAGS keep their old cached values.
     */
    public void syncPricesFromTags()
    {
        synchronized (dbLock)
        {
            openDatabase();

            // Query the TAGS table to update this table.

            // Setup the values for the query.
            String[] columns = {TagsTable.COLUMN_ID, TagsTable.COLUMN_STARTTIME, TagsTable.COLUMN_ENDTIME, TagsTable.COLUMN_PRICE};
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            // Query the TAGS table.
            Cursor cursor = query(TagsTable.TABLE_TAGS, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            try
            {
                database.beginTransaction();
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // Get the needed values from the cursor.
                        int tagId = cursor.getInt(cursor.getColumnIndex(TagsTable.COLUMN_ID));
                        String tagStartTime = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_STARTTIME));
                        String tagEndTime = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_ENDTIME));
                        // The price is copied as the stored text, with no BigDecimal conversion,
                        // so it keeps the exact format TagCache wrote.
                        String tagPriceString = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_PRICE));

                        // Set the values for the TagProductAssn table (denormalized fields).
                        ContentValues values = new ContentValues();
                        values.put(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGSTARTTIME, tagStartTime);
                        values.put(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGENDTIME, tagEndTime);
                        values.put(TagProductAssnsTable.TagProductAssnTagsTable.COLUMN_TAGPRICE, tagPriceString);

                        // selection and selectionArgs are reused here for the per-tag update; the
                        // TAGS query has already consumed their null values.
                        selection = TagProductAssnsTable.COLUMN_TAGID + " = ?";
                        selectionArgs = new String[]{String.valueOf(tagId)};

                        // Update the TagProductAssns table.
                        long rowsAffected = database.update(TagProductAssnsTable.TABLE_TAGPRODUCTASSNS, values, selection, selectionArgs);
                    }
                    while (cursor.moveToNext());
                }

                // Reached only if every update ran. Any exception skips it, so endTransaction
                // rolls back all cached-field updates from this call.
                database.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                PosLogger.logThrowableWithTag(LOG_TAG, ex);
            }
            finally
            {
                database.endTransaction();
            }

            // Closed after the transaction ends, whether it committed or rolled back.
            cursor.close();

            onClose();
        }
    }

    /**
     * Returns the associations for one product without taking dbLock or calling onClose. The
     * cursor is left open for the caller, who can map each row with fromCursor. Rows come in no
     * defined order because orderBy is null.
     */
    public Cursor queryByProductId(int productId)
    {
        openDatabase();

        String[] columns = getColumns();
        String selection = TagProductAssnsTable.COLUMN_PRODUCTID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(productId)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = query(TagProductAssnsTable.TABLE_TAGPRODUCTASSNS, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        return cursor;
    }

    /**
     * Table and column names for TAGPRODUCTASSNS.
     */
    public static class TagProductAssnsTable
    {
        public static final String TABLE_TAGPRODUCTASSNS = "TAGPRODUCTASSNS";
        public static final String COLUMN_ID = "ID";
        public static final String COLUMN_TAGID = "TAGID";
        public static final String COLUMN_PRODUCTID = "PRODUCTID";
        public static final String COLUMN_ORDINAL = "ORDINAL";
        public static final String COLUMN_PRICE = "PRICE";

        /**
         * Names of the columns holding copies of tag fields, kept in a nested class to set them
         * apart from the association's own columns.
         */
        public static class TagProductAssnTagsTable
        {
            public static final String COLUMN_TAGSTARTTIME = "CACHE_TAGSTARTTIME";
            public static final String COLUMN_TAGENDTIME = "CACHE_TAGENDTIME";
            public static final String COLUMN_TAGPRICE = "CACHE_TAGPRICE";
        }
    }

}
