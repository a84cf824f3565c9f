/*
 * Keeps a local SQLite copy of order-entry tags in the TAGS table and converts tag DTOs to rows
 * and back. replaceAll empties the table and inserts a fresh list, built row by row with
 * toContentValues, inside one transaction. getById maps a single row back with fromCursor, while
 * queryTagsOnInZone hands an ordered cursor to the caller. The write and single-row read paths
 * hold the inherited dbLock and bracket their work with openDatabase and onClose. Prices are
 * stored as text made by decimalToString and read with stringToDecimal, and the revision time is
 * kept as epoch milliseconds.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.GlyphType;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TagCache extends BaseDao
{
    private static final String TAG = TagCache.class.getName();

    public TagCache(Context context)
    {
        super(context);
    }

    /**
     * Projection shared by the query methods. The ROWID alias supplies the _id column that Android
     * cursor adapters require, and fromCursor skips it because no branch matches "_id".
     */
    public String[] getColumns()
    {
        String[] result = {
                "ROWID AS _id",
                TagsTable.COLUMN_ID,
                TagsTable.COLUMN_REVISIONDATETIME,
                TagsTable.COLUMN_NAME, TagsTable.COLUMN_ORDINAL,
                TagsTable.COLUMN_COLOR,
                TagsTable.COLUMN_STARTTIME,
                TagsTable.COLUMN_ENDTIME,
                TagsTable.COLUMN_GLYPH,
                TagsTable.COLUMN_GLYPHTYPEID,
                TagsTable.COLUMN_PRICE,
        };
        return result;
    }

    /**
     * Maps one DTO to a row with one key per TagsTable column. The revision date must not be null,
     * because getTime() is called on it directly. A null glyph type is stored as key 0.
     */
    public ContentValues toContentValues(OrderEntryTagResponseDto source)
    {
        // Get the values from the source object.
        int id = source.getId();
        // Stored as milliseconds since the epoch, so fromCursor can rebuild it with new
        // Date(millis).
        long revisionDateTime = source.getRevisionDateTime().getTime();
        String name = source.getName();
        int ordinal = source.getOrdinal();
        int color = source.getColor();
        String startTime = source.getStartTime();
        String endTime = source.getEndTime();
        String glyph = source.getGlyph();
        int glyphType = (source.getGlyphType() != null) ? source.getGlyphType().key : 0;
        BigDecimal price = source.getPrice();
        // The price is kept as text; fromCursor uses the matching stringToDecimal helper to turn
        // it back into a BigDecimal.
        String priceString = decimalToString(price);

        // Set the values to the contentValues.
        ContentValues values = new ContentValues();
        values.put(TagsTable.COLUMN_ID, id);
        values.put(TagsTable.COLUMN_REVISIONDATETIME, revisionDateTime);
        values.put(TagsTable.COLUMN_NAME, name);
        values.put(TagsTable.COLUMN_ORDINAL, ordinal);
        values.put(TagsTable.COLUMN_COLOR, color);
        values.put(TagsTable.COLUMN_STARTTIME, startTime);
        values.put(TagsTable.COLUMN_ENDTIME, endTime);
        values.put(TagsTable.COLUMN_GLYPH, glyph);
        values.put(TagsTable.COLUMN_GLYPHTYPEID, glyphType);
        values.put(TagsTable.COLUMN_PRICE, priceString);

        // Return
        return values;
    }

    /**
     * Builds a DTO from the cursor's current row by walking the column names the cursor actually
     * has. A narrower projection therefore still works, and fields with no column keep the DTO's
     * defaults. The cursor must already be positioned on a row.
     */
    public OrderEntryTagResponseDto fromCursor(Cursor cursor)
    {
        // Loop through the column names to get the values to set to the dto object.
        OrderEntryTagResponseDto result = new OrderEntryTagResponseDto();
        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames)
        {
            if (columnName.equals(TagsTable.COLUMN_ID))
            {
                int id = cursor.getInt(cursor.getColumnIndex(TagsTable.COLUMN_ID));
                result.setId(id);
            }
            else if (columnName.equals(TagsTable.COLUMN_REVISIONDATETIME))
            {
                long revisionDateTimeMillis = cursor.getLong(cursor.getColumnIndex(TagsTable.COLUMN_REVISIONDATETIME));
                Date revisionDateTime = new Date(revisionDateTimeMillis);
                result.setRevisionDateTime(revisionDateTime);
            }
            else if (columnName.equals(TagsTable.COLUMN_NAME))
            {
                String name = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_NAME));
                result.setName(name);
            }
            else if (columnName.equals(TagsTable.COLUMN_ORDINAL))
            {
                int ordinal = cursor.getInt(cursor.getColumnIndex(TagsTable.COLUMN_ORDINAL));
                result.setOrdinal(ordinal);
            }
            else if (columnName.equals(TagsTable.COLUMN_COLOR))
            {
                int color = cursor.getInt(cursor.getColumnIndex(TagsTable.COLUMN_COLOR));
                result.setColor(color);
            }
            else if (columnName.equals(TagsTable.COLUMN_STARTTIME))
            {
                String startTime = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_STARTTIME));
                result.setStartTime(startTime);
            }
            else if (columnName.equals(TagsTable.COLUMN_ENDTIME))
            {
                String endTime = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_ENDTIME));
                result.setEndTime(endTime);
            }
            else if (columnName.equals(TagsTable.COLUMN_GLYPH))
            {
                String glyph = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_GLYPH));
                result.setGlyph(glyph);
            }
            else if (columnName.equals(TagsTable.COLUMN_GLYPHTYPEID))
            {
                int glyphTypeId = cursor.getInt(cursor.getColumnIndex(TagsTable.COLUMN_GLYPHTYPEID));
                // Turns the stored key back into the enum, mirroring the key written by
                // toContentValues.
                GlyphType glyphType = GlyphType.fromKey(glyphTypeId);
                result.setGlyphType(glyphType);
            }
            else if (columnName.equals(TagsTable.COLUMN_PRICE))
            {
                String priceString = cursor.getString(cursor.getColumnIndex(TagsTable.COLUMN_PRICE));
                BigDecimal price = stringToDecimal(priceString);
                result.setPrice(price);
            }
        }

        // Return the dto object;
        return result;
    }

    /**
     * Replaces every tag with the given list and returns true only when all inserts committed. A
     * null list throws before the database is opened. An empty list leaves the table empty and
     * returns true.
     */
    public boolean replaceAll(List<OrderEntryTagResponseDto> tagList)
    {
        synchronized (dbLock)
        {
            // If the list is null throw an IllegalArgumentException.
            if (tagList == null)
            {
                throw new IllegalArgumentException("List<OrderEntryTagResponseDto> can't be null");
            }

            openDatabase();

            // This delete runs before beginTransaction, so it is committed on its own and is not
            // undone when a later insert fails.
            database.delete(TagsTable.TABLE_TAGS, null, null);
            boolean success = false;

            // Loop through all tag objects in list to insert them to the database.
            try
            {
                database.beginTransaction();
                for (OrderEntryTagResponseDto tag : tagList)
                {
                    ContentValues values = toContentValues(tag);
                    // insertOrThrow turns a rejected row into an exception. Control jumps to the
                    // catch block, setTransactionSuccessful is skipped, and every insert made in
                    // this call is rolled back.
                    database.insertOrThrow(TagsTable.TABLE_TAGS, null, values);
                }
                database.setTransactionSuccessful();

                success = true;
            }
            catch (Exception ex)
            {
                PosLogger.logThrowableWithTag(TAG, ex);
            }
            finally
            {
                // Runs on both paths and commits only if setTransactionSuccessful was reached.
                database.endTransaction();
            }

            onClose();

            return success;
        }
    }

    //Deprecated:
    //Use queryTagsOnInZone(boolean considerStartEndTimes, TimeZone tz) instead
    @Deprecated
    public Cursor queryTagsOn(boolean considerStartEndTimes)
    {
        TimeZone globalTimeZone = TimeZone.getDefault();
        return queryTagsOnInZone(considerStartEndTimes, globalTimeZone);
    }

    /**
     * Returns tags ordered by ORDINAL, optionally limited to those whose daily window contains the
     * current time in the given zone. The method does not close the cursor, so the caller owns it.
     */
    public Cursor queryTagsOnInZone(boolean considerStartEndTimes, TimeZone tz)
    {
        String[] columns = getColumns();
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = TagsTable.COLUMN_ORDINAL;
        String limit = null;

        if (considerStartEndTimes)
        {
            Date currentDateTime = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(tz);
            timeFormat.setTimeZone(tz);

            String nowDate = dateFormat.format(currentDateTime);
            String nowTime = timeFormat.format(currentDateTime);
            // Current date and time in the given zone, wrapped in quotes as a SQL string literal
            // of the form 'yyyy-MM-dd HH:mm:ss'.
            String nowDateTime = "'" + nowDate + " " + nowTime + "'";

            // Inside SQL, today's date is prefixed to each tag's stored time of day, so datetime()
            // compares full timestamps on the same day.
            String startDateTime =  "'" + nowDate + " ' || " + TagsTable.COLUMN_STARTTIME;
            String endDateTime = "'" + nowDate + " ' || " + TagsTable.COLUMN_ENDTIME;

            // When start is before end, the window lies within one day and BETWEEN matches
            // inclusively. For example, start 09:00:00 and end 17:00:00 match at 12:30:00.
            // Otherwise the window crosses midnight and matches after the start or before the end.
            // For example, start 22:00:00 and end 02:00:00 match at 23:15:00 and at 01:00:00 but
            // not at 12:00:00. Equal start and end fall to the ELSE branch and match at every time
            // except that exact second. A null or unparsable time makes datetime() yield NULL, so
            // that row is left out.
            selection =
                    "CASE " +
                        "WHEN datetime(" + startDateTime + ") < datetime(" + endDateTime + ") " +
                        "THEN datetime(" + nowDateTime + ") BETWEEN datetime(" + startDateTime + ") AND datetime(" + endDateTime + ") " +
                        "ELSE datetime(" + nowDateTime + ") > datetime(" + startDateTime + ") OR datetime(" + nowDateTime + ") < datetime(" + endDateTime + ") " +
                    "END";
        }

        Cursor cursor = query(TagsTable.TABLE_TAGS, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        return cursor;
    }

    /**
     * Loads one tag by ID. It returns null when no row matches or reading fails, and if several
     * rows share the ID only the first is mapped.
     */
    public OrderEntryTagResponseDto getById(int tagId)
    {
        synchronized (dbLock)
        {
            openDatabase();

            String[] columns = getColumns();
            String selection = TagsTable.COLUMN_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(tagId)};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            Cursor cursor = query(TagsTable.TABLE_TAGS, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            OrderEntryTagResponseDto result = null;

            try
            {
                if (cursor.moveToFirst())
                {
                    result = fromCursor(cursor);
                }
            }
            catch (Exception ex)
            {
                PosLogger.logThrowableWithTag(TAG, ex);
            }

            // Closed after the try block on both the success path and the logged-failure path,
            // before the database is released.
            cursor.close();
            onClose();

            return result;
        }
    }

    /**
     * Table and column names for TAGS. TagProductAssnCache also uses them when it copies tag times
     * and prices.
     */
    public static class TagsTable
    {
        public static final String TABLE_TAGS = "TAGS";
        public static final String COLUMN_ID = "ID";
        public static final String COLUMN_REVISIONDATETIME = "REVISIONDATETIME";
        public static final String COLUMN_NAME = "NAME";
        public static final String COLUMN_ORDINAL = "ORDINAL";
        public static final String COLUMN_COLOR = "COLOR";
        public static final String COLUMN_STARTTIME = "STARTTIME";
        public static final String COLUMN_ENDTIME = "ENDTIME";
        public static final String COLUMN_GLYPH = "GLYPH";
        public static final String COLUMN_GLYPHTYPEID = "GLYPHTYPEID";
        public static final String COLUMN_PRICE = "PRICE";
    }

}
