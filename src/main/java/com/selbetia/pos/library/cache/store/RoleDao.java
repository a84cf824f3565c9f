/*
 * Caches staff roles in the SQLite `ROLES` table. `toRoleValues` flattens a `RoleResponseDto` into
 * column values, and `readRole` rebuilds one from the current cursor row. `replaceRoles` rewrites
 * the whole table and `getRole` looks up a role by ID. Both hold `dbLock` and bracket their work
 * with `openDatabase` and `onClose`.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;

import java.util.Date;
import java.util.List;

public class RoleDao extends BaseDao {
    private static final String TAG = RoleDao.class.getName();

    public RoleDao(Context context) {
        super(context);
    }

    /**
     * `ROWID` is aliased to `_id` for Android cursor adapters. The remaining names must match the
     * keys in `toRoleValues` and the branches in `readRole`.
     */
    public String[] getColumns() {
        return new String[] {
                "ROWID AS _id",
                "ID",
                "REVISIONDATETIME",
                "NAME",
                "ISACTIVE",
                "ACCEPTSTIPS",
                "ISHOURLY"
        };
    }

    /**
     * The revision date must be non-null because `getTime()` is called on it. Booleans are bound
     * as 1 or 0 and read back via `intToBoolean`.
     */
    public ContentValues toRoleValues(RoleResponseDto role) {
        int id = role.getId();
        long revisionDateTime = role.getRevisionDateTime().getTime();
        String name = role.getName();
        boolean isActive = role.isActive();
        boolean acceptsTips = role.isAcceptsTips();
        boolean hourly = role.isHourly();

        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("NAME", name);
        values.put("ISACTIVE", isActive);
        values.put("ACCEPTSTIPS", acceptsTips);
        values.put("ISHOURLY", hourly);

        return values;
    }

    /**
     * Reads only the current row without moving the cursor, matching fields by column name.
     * Columns missing from the projection leave their DTO defaults, and `_id` is ignored.
     */
    public RoleResponseDto readRole(Cursor cursor) {
        RoleResponseDto response = new RoleResponseDto();

        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            if (columnName.equals("ID")) {
                int roleId = cursor.getInt(cursor.getColumnIndex("ID"));
                response.setId(roleId);
            } else if (columnName.equals("REVISIONDATETIME")) {
                long revisionDateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                response.setRevisionDateTime(new Date(revisionDateTime));
            } else if (columnName.equals("NAME")) {
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                response.setName(name);
            } else if (columnName.equals("ISACTIVE")) {
                boolean isActive = intToBoolean(cursor.getInt(cursor.getColumnIndex("ISACTIVE")));
                response.setActive(isActive);
            } else if (columnName.equals("ACCEPTSTIPS")) {
                boolean acceptsTips = intToBoolean(cursor.getInt(cursor.getColumnIndex("ACCEPTSTIPS")));
                response.setAcceptsTips(acceptsTips);
            } else if (columnName.equals("ISHOURLY")) {
                boolean isHourly = intToBoolean(cursor.getInt(cursor.getColumnIndex("ISHOURLY")));
                response.setHourly(isHourly);
            }
        }

        return response;
    }

    /**
     * Unlike the promotion DAO, a null list is rejected with `IllegalArgumentException` before the
     * database is opened. An empty list simply empties the table and returns true.
     */
    public boolean replaceRoles(List<RoleResponseDto> roles) {

        synchronized (dbLock) {
            boolean result = true;

            if (null == roles) {
                throw new IllegalArgumentException("List<RoleResponseDto> can't be null");
            }

            openDatabase();

            // The delete runs outside the transaction, so a failed insert rolls back only the
            // inserts and leaves `ROLES` empty; the method then returns false.
            database.delete("ROLES", null, null);

            try {
                database.beginTransaction();

                for (RoleResponseDto role : roles) {
                    ContentValues values = toRoleValues(role);
                    database.insertOrThrow("ROLES", null, values);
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

    /**
     * Returns null when no row has this ID; if several do, the last one read is returned.
     */
    public RoleResponseDto getRole(int id) {

        synchronized (dbLock) {
            RoleResponseDto role = null;

            openDatabase();

            String selection = "ID = ?";
            String[] selectionArgs = new String[] { String.valueOf(id) };
            Cursor cursor = query(
                    "ROLES",
                    getColumns(),
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        role = readRole(cursor);
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e) {
                // Read errors are logged and swallowed. The cursor is still closed and `onClose`
                // still called below.
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();

            onClose();

            return role;
        }
    }
}
