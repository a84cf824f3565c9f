/*
 * Caches categories in a local CATEGORIES table, mapping CategoryResponseDto to and from rows.
 * toContentValues and fromCursor are the two halves of that mapping. replaceAll clears the table
 * and writes one row per DTO, and findById reads a single row back into a DTO. Both database
 * methods hold the shared dbLock and pair openDatabase with onClose, so calls that take that lock
 * do not overlap.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.CategoryType;
import com.selbetia.pos.library.webservices.enums.GlyphType;
import com.selbetia.pos.library.webservices.transferobjects.CategoryResponseDto;

import java.util.Date;
import java.util.List;

public class CategoryDao extends BaseDao {

    private static final String LOG_TAG = CategoryDao.class.getName();

    public CategoryDao(Context context) {
        super(context);
    }

    /**
     * Projection for whole-row reads. ROWID is exposed as _id, a name fromCursor does not match,
     * so that column is read but ignored.
     */
    public String[] getColumns() {
        return new String[]{
            "ROWID AS _id",
            "ID",
            "REVISIONDATETIME",
            "PARENTID",
            "NAME",
            "TYPEID",
            "ISACTIVE",
            "COLOR",
            "GLYPH",
            "GLYPHTYPEID",
        };
    }

    /**
     * Revision date, category type and glyph type are all dereferenced here and must be non-null.
     * The date is stored as epoch milliseconds, so a Date 1,500 ms after the epoch is written as
     * 1500.
     */
    public ContentValues toContentValues(CategoryResponseDto dto) {

        int categoryId = dto.getCategoryId();
        long revisionDateTime = dto.getRevisionDateTime().getTime();
        int parentId = dto.getParentCategoryId();
        String name = dto.getCategoryName();
        int typeId = dto.getCategoryType().key;
        boolean isActive = dto.isActive();
        int color = dto.getColor();
        String glyph = dto.getGlyph();
        int glyphTypeId = dto.getGlyphType().key;

        ContentValues values = new ContentValues();
        values.put("ID", categoryId);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("PARENTID", parentId);
        values.put("NAME", name);
        values.put("TYPEID", typeId);
        // The boolean is read back in fromCursor with getInt and intToBoolean, so the column is
        // treated as a number.
        values.put("ISACTIVE", isActive);
        values.put("COLOR", color);
        values.put("GLYPH", glyph);
        values.put("GLYPHTYPEID", glyphTypeId);

        return values;
    }

    /**
     * Walks the cursor's own column names, so only columns in the projection are set and any
     * column left out keeps the DTO's default. It reads the current row only and does not move the
     * cursor.
     */
    public CategoryResponseDto fromCursor(Cursor cursor) {

        String[] columnNames = cursor.getColumnNames();

        CategoryResponseDto dto = new CategoryResponseDto();
        for (String columnName : columnNames) {
            if (columnName.equals("ID")) {
                dto.setCategoryId(cursor.getInt(cursor.getColumnIndex("ID")));
            } else if (columnName.equals("REVISIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                dto.setRevisionDateTime(new Date(dateTime));
            } else if (columnName.equals("PARENTID")) {
                dto.setParentCategoryId(cursor.getInt(cursor.getColumnIndex("PARENTID")));
            } else if (columnName.equals("NAME")) {
                dto.setCategoryName(cursor.getString(cursor.getColumnIndex("NAME")));
            } else if (columnName.equals("TYPEID")) {
                // Type and glyph ids become enums again through fromKey, the reverse of the .key
                // written in toContentValues.
                dto.setCategoryType(CategoryType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));
            } else if (columnName.equals("ISACTIVE")) {
                dto.setActive(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISACTIVE"))));
            } else if (columnName.equals("COLOR")) {
                dto.setColor(cursor.getInt(cursor.getColumnIndex("COLOR")));
            } else if (columnName.equals("GLYPH")) {
                dto.setGlyph(cursor.getString(cursor.getColumnIndex("GLYPH")));
            } else if (columnName.equals("GLYPHTYPEID")) {
                dto.setGlyphType(GlyphType.fromKey(cursor.getInt(cursor.getColumnIndex("GLYPHTYPEID"))));
            }
        }

        return dto;
    }

    /**
     * Null input throws before the database is opened. An empty list just clears the table and
     * returns true.
     */
    public boolean replaceAll(List<CategoryResponseDto> categories) {
        synchronized (dbLock) {
            if (categories == null)
                throw new IllegalArgumentException("List<CategoryResponseDto> can't be null");

            this.openDatabase();
            this.database.delete("CATEGORIES", null, null);

            boolean success = false;
            // All inserts share one transaction. Any failure is caught and logged, none of the
            // inserts commit, and false is returned; this includes a null field that
            // toContentValues dereferences.
            try {
                database.beginTransaction();
                for (CategoryResponseDto dto : categories) {
                    ContentValues values = this.toContentValues(dto);
                    this.database.insertOrThrow("CATEGORIES", null, values);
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

    /**
     * Returns the first row whose ID matches, or null when none matches or when reading the row
     * throws.
     */
    public CategoryResponseDto findById(int categoryId) {
        synchronized (dbLock) {
            this.openDatabase();

            String whereClause = "ID = ?";
            String[] whereArgs = new String[]{String.valueOf(categoryId)};
            Cursor cursor = this.query("CATEGORIES", this.getColumns(), whereClause, whereArgs,
                    null, null, null, null);

            CategoryResponseDto dto = null;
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

}
