/*
 * Keeps custom tenders in a local CUSTOMTENDERS table. toContentValues flattens a
 * CustomTenderResponseDto into one row, storing the cashback limit as text through decimalToString
 * and the nested details object as a JSON string. fromCursor reverses both, parsing DETAILS with
 * Gson. replaceAll clears the table and reinserts every tender, and findAll reads rows back,
 * optionally only the active ones. Both hold dbLock between openDatabase and onClose.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderDetailsResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomTenderDao extends BaseDao {

    private static final String LOG_TAG = CustomTenderDao.class.getName();

    public CustomTenderDao(Context context) {
        super(context);
    }

    /**
     * Projection used by findAll. _id carries the row id and is not mapped onto the DTO.
     */
    public String[] getColumns() {
        return new String[]{
            "ROWID AS _id",
            "ID",
            "NAME",
            "REVISIONDATETIME",
            "ISACTIVE",
            "ISOPENCASHDRAWER",
            "ISALLOWCASHBACK",
            "ISLIMITCASHBACK",
            "MAXCASHBACKAMOUNT",
            "ISVIRTUALTERMINAL",
            "ISWALLET",
            "DETAILS",
        };
    }

    /**
     * Revision date and details must be non-null here. replaceAll fills in a missing date before
     * calling, but not missing details.
     */
    public ContentValues toContentValues(CustomTenderResponseDto dto) {
        int id = dto.getId();
        String name = dto.getName();
        long revisionDateTime = dto.getRevisionDateTime().getTime();
        boolean isActive = dto.isActive();
        boolean isOpenCashDrawer = dto.isOpenCashDrawer();
        boolean isAllowCashback = dto.isAllowCashback();
        boolean isLimitCashback = dto.isLimitCashback();
        // The amount is kept as a string rather than a number column, and fromCursor converts it
        // back with stringToDecimal.
        String maximumCashbackAmount = decimalToString(dto.getMaximumCashbackAmount());
        boolean isVirtualTerminal = dto.isVirtualTerminal();
        boolean isWallet = dto.isWallet();
        // Details are serialized to JSON so the nested object fits in a single text column.
        String details = dto.getDetails().toJson();

        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("NAME", name);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("ISACTIVE", isActive);
        values.put("ISOPENCASHDRAWER", isOpenCashDrawer);
        values.put("ISALLOWCASHBACK", isAllowCashback);
        values.put("ISLIMITCASHBACK", isLimitCashback);
        values.put("MAXCASHBACKAMOUNT", maximumCashbackAmount);
        values.put("ISVIRTUALTERMINAL", isVirtualTerminal);
        values.put("ISWALLET", isWallet);
        values.put("DETAILS", details);
        return values;
    }

    /**
     * Only columns present in the cursor are copied, each looked up by name, so the column order
     * of the projection does not matter.
     */
    public CustomTenderResponseDto fromCursor(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();

        CustomTenderResponseDto dto = new CustomTenderResponseDto();
        for (String columnName : columnNames) {
            if (columnName.equals("ID")) {
                dto.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            } else if (columnName.equals("NAME")) {
                dto.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            } else if (columnName.equals("REVISIONDATETIME")) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                dto.setRevisionDateTime(new Date(dateTime));
            } else if (columnName.equals("ISACTIVE")) {
                dto.setActive(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISACTIVE"))));
            } else if (columnName.equals("ISOPENCASHDRAWER")) {
                dto.setOpenCashDrawer(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISOPENCASHDRAWER"))));
            } else if (columnName.equals("ISALLOWCASHBACK")) {
                dto.setAllowCashback(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISALLOWCASHBACK"))));
            } else if (columnName.equals("ISLIMITCASHBACK")) {
                dto.setLimitCashback(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISLIMITCASHBACK"))));
            } else if (columnName.equals("MAXCASHBACKAMOUNT")) {
                dto.setMaximumCashbackAmount(stringToDecimal(cursor.getString(cursor.getColumnIndex("MAXCASHBACKAMOUNT"))));
            } else if (columnName.equals("ISVIRTUALTERMINAL")) {
                dto.setVirtualTerminal(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISVIRTUALTERMINAL"))));
            } else if (columnName.equals("ISWALLET")) {
                dto.setWallet(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISWALLET"))));
            } else if (columnName.equals("DETAILS")) {
                // A null DETAILS value gives a null string, which Gson's fromJson turns into null
                // details.
                String detailsJson = cursor.getString(cursor.getColumnIndex("DETAILS"));
                CustomTenderDetailsResponseDto details = GsonHelper.createGson()
                        .fromJson(detailsJson, CustomTenderDetailsResponseDto.class);
                dto.setDetails(details);
            }
        }

        return dto;
    }

    /**
     * Null input throws before any database work. An empty list clears the table and still returns
     * true.
     */
    public boolean replaceAll(List<CustomTenderResponseDto> customTenders) {
        synchronized (dbLock) {
            if (customTenders == null)
                throw new IllegalArgumentException("List<CustomTenderResponseDto> can't be null");

            this.openDatabase();
            this.database.delete("CUSTOMTENDERS", null, null);

            boolean success = false;
            // One transaction covers all inserts. An exception from conversion or insertOrThrow is
            // logged, the inserts roll back and the method returns false.
            try {
                database.beginTransaction();
                for (CustomTenderResponseDto dto : customTenders) {
                    // A tender without a revision date is stamped with the current time so
                    // toContentValues can call getTime. This changes the caller's DTO in place.
                    if (dto.getRevisionDateTime() == null)
                        dto.setRevisionDateTime(new Date());

                    ContentValues values = this.toContentValues(dto);
                    this.database.insertOrThrow("CUSTOMTENDERS", null, values);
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
     * Returns a list that is never null and is empty when nothing matches. If a row fails to
     * convert, the rows read before it are still returned.
     */
    public List<CustomTenderResponseDto> findAll(boolean onlyActive) {
        synchronized (dbLock) {
            this.openDatabase();

            String whereClause = null;
            String[] whereArgs = null;
            if (onlyActive) {
                // Active tenders are those whose ISACTIVE column equals 1.
                whereClause = "ISACTIVE = ?";
                whereArgs = new String[]{String.valueOf(1)};
            }
            Cursor cursor = this.query("CUSTOMTENDERS", this.getColumns(), whereClause, whereArgs,
                    null, null, null, null);

            List<CustomTenderResponseDto> tenders = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        tenders.add(this.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(LOG_TAG, e);
            }

            cursor.close();
            this.onClose();

            return tenders;
        }
    }

}
