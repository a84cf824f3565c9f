/*
 * Caches kitchen or prep stations in the SQLite `STATIONS` table. `replaceStations` wipes the
 * table and reinserts the given list in one transaction. `getStations` reads every row back
 * through `readStation`. Both run under `dbLock` between `openDatabase` and `onClose`.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;

import java.util.ArrayList;
import java.util.List;

public class StationDao extends BaseDao {
    private static final String TAG = StationDao.class.getName();

    public StationDao(Context context) {
        super(context);
    }

    /**
     * The `_id` alias of `ROWID` is for Android cursor adapters; `readStation` ignores it.
     */
    public String[] getColumns() {
        return new String[] {
                "ROWID AS _id",
                "ID",
                "NAME",
                "ISEXPEDITOR"
        };
    }

    /**
     * The DTO's station name is stored in the `NAME` column, and the expeditor flag is stored as 1
     * or 0.
     */
    public ContentValues toStationValues(StationDto station) {
        int id = station.getId();
        String stationName = station.getStationName();
        boolean isExpeditor = station.isExpeditor();

        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("NAME", stationName);
        values.put("ISEXPEDITOR", isExpeditor);

        return values;
    }

    /**
     * Maps the current row by column name without advancing the cursor. Any field whose column is
     * absent keeps its `new StationDto()` value.
     */
    public StationDto readStation(Cursor cursor) {
        StationDto response = new StationDto();

        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            if (columnName.equals("ID")) {
                int stationId = cursor.getInt(cursor.getColumnIndex("ID"));
                response.setId(stationId);
            } else if (columnName.equals("NAME")) {
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                response.setStationName(name);
            } else if (columnName.equals("ISEXPEDITOR")) {
                boolean isExpeditor = intToBoolean(cursor.getInt(cursor.getColumnIndex("ISEXPEDITOR")));
                response.setIsExpeditor(isExpeditor);
            }
        }

        return response;
    }

    /**
     * A null list throws `IllegalArgumentException`; an empty one empties the table and returns
     * true. The delete is outside the transaction, so an insert failure leaves `STATIONS` empty
     * and returns false.
     */
    public boolean replaceStations(List<StationDto> stations) {

        synchronized (dbLock) {
            boolean result = true;

            if (null == stations) {
                throw new IllegalArgumentException("List<StationDto> can't be null");
            }

            openDatabase();

            database.delete("STATIONS", null, null);

            try {
                database.beginTransaction();

                for (StationDto station : stations) {
                    ContentValues values = toStationValues(station);
                    database.insertOrThrow("STATIONS", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception error) {
                result = false;
                PosLogger.logThrowableWithTag(TAG, error);
            } finally {
                database.endTransaction();
            }

            onClose();

            return result;
        }
    }

    public List<StationDto> getStations() {

        synchronized (dbLock) {
            openDatabase();

            Cursor cursor = query(
                    "STATIONS",
                    getColumns(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);


            // Never null: with no rows, or after a read error, the result is an empty or partly
            // filled list.
            List<StationDto> stations = new ArrayList<StationDto>();

            try {
                if (cursor.moveToFirst()) {
                    do {
                        StationDto station = readStation(cursor);
                        stations.add(station);
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e) {
                // An exception from `readStation` stops the loop. Rows read before it stay in the
                // list, and the error is only logged.
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();

            onClose();

            return stations;
        }
    }
}
