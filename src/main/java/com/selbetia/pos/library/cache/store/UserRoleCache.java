/*
 * Stores which roles each user holds, with a pay rate per role, in USERROLEASSNS, and reads role
 * details back by joining with the ROLES table. replaceAll flattens a list of users into
 * assignment rows via toContentValues. getPayRate maps a single assignment with fromCursor, and
 * getRolesForUser maps joined rows with roleFromCursor. Each public database method holds the
 * inherited dbLock between openDatabase and onClose and closes any cursor it opens. ROLES is only
 * read in this class; nothing here writes it.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserRoleAssnResponseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UserRoleCache extends BaseDao
{
    private static final String TAG = UserRoleCache.class.getName();

    public UserRoleCache(Context context)
    {
        super(context);
    }

    /**
     * Projection for the assignment table. The ROWID alias gives cursor adapters their _id column.
     */
    public String[] getColumns()
    {
        String[] result = {
                "ROWID AS _id",
                UserRoleAssnsTable.COLUMN_USERID,
                UserRoleAssnsTable.COLUMN_ROLEID,
                UserRoleAssnsTable.COLUMN_PAYRATE,
        };
        return result;
    }

    /**
     * The pay rate is stored as text through decimalToString, and fromCursor reads it back with
     * stringToDecimal.
     */
    public ContentValues toContentValues(UserRoleAssnResponseDto source)
    {
        // Get the values from the source object.
        int userId = source.getUserId();
        int roleId = source.getRoleId();
        BigDecimal payRate = source.getPayRate();
        String payRateString = decimalToString(payRate);

        // Set the values to contentValues and return them.
        ContentValues values = new ContentValues();
        values.put(UserRoleAssnsTable.COLUMN_USERID, userId);
        values.put(UserRoleAssnsTable.COLUMN_ROLEID, roleId);
        values.put(UserRoleAssnsTable.COLUMN_PAYRATE, payRateString);
        return values;
    }

    /**
     * Recognises only the three assignment columns; any that are missing leave the DTO's defaults.
     */
    public UserRoleAssnResponseDto fromCursor(Cursor cursor)
    {
        // Loop through columnNames to set the values to the return object.
        UserRoleAssnResponseDto result = new UserRoleAssnResponseDto();
        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames)
        {
            if (columnName.equals(UserRoleAssnsTable.COLUMN_USERID))
            {
                int userId = cursor.getInt(cursor.getColumnIndex(UserRoleAssnsTable.COLUMN_USERID));
                result.setUserId(userId);
            }
            else if (columnName.equals(UserRoleAssnsTable.COLUMN_ROLEID))
            {
                int roleId = cursor.getInt(cursor.getColumnIndex(UserRoleAssnsTable.COLUMN_ROLEID));
                result.setRoleId(roleId);
            }
            else if (columnName.equals(UserRoleAssnsTable.COLUMN_PAYRATE))
            {
                String payRateString = cursor.getString(cursor.getColumnIndex(UserRoleAssnsTable.COLUMN_PAYRATE));
                BigDecimal payRate = stringToDecimal(payRateString);
                result.setPayRate(payRate);
            }
        }

        // Return the dto object.
        return result;
    }

    /**
     * Builds a role from the current row of the joined cursor by matching ROLES column names. The
     * three flags are stored as integers and converted with intToBoolean.
     */
    public RoleResponseDto roleFromCursor(Cursor cursor)
    {
        // Loop through columnNames to set the values to the return object.
        RoleResponseDto result = new RoleResponseDto();
        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames)
        {
            if (columnName.equals(RolesTable.COLUMN_ID))
            {
                int id = cursor.getInt(cursor.getColumnIndex(RolesTable.COLUMN_ID));
                result.setId(id);
            }
            else if (columnName.equals(RolesTable.COLUMN_NAME))
            {
                String name = cursor.getString(cursor.getColumnIndex(RolesTable.COLUMN_NAME));
                result.setName(name);
            }
            else if (columnName.equals(RolesTable.COLUMN_ISACTIVE))
            {
                boolean isActive = intToBoolean(cursor.getInt(cursor.getColumnIndex(RolesTable.COLUMN_ISACTIVE)));
                result.setActive(isActive);
            }
            else if (columnName.equals(RolesTable.COLUMN_ACCEPTSTIPS))
            {
                boolean acceptsTips = intToBoolean(cursor.getInt(cursor.getColumnIndex(RolesTable.COLUMN_ACCEPTSTIPS)));
                result.setAcceptsTips(acceptsTips);
            }
            else if (columnName.equals(RolesTable.COLUMN_ISHOURLY))
            {
                boolean isHourly = intToBoolean(cursor.getInt(cursor.getColumnIndex(RolesTable.COLUMN_ISHOURLY)));
                result.setHourly(isHourly);
            }
        }

        // Return the dto object.
        return result;
    }

    /**
     * Rebuilds the whole assignment table from a list of users and returns true only if every
     * insert committed. A null list throws before the database is opened. Users whose assignment
     * list is null add no rows.
     */
    public boolean replaceAll(List<UserResponseDto> userList)
    {
        synchronized (dbLock) {

            // If the list is null throw an IllegalArgumentException.
            if (userList == null) {
                throw new IllegalArgumentException("List<UserResponseDto> can't be null");
            }

            openDatabase();

            // Committed on its own before the transaction starts, so a failed insert leaves the
            // table empty rather than restoring the old rows.
            database.delete(UserRoleAssnsTable.TABLE_USERROLEASSNS, null, null);
            boolean success = false;

            // Loop through all user objects and their UserRoleAssns in list to insert them to the database.
            try {
                database.beginTransaction();
                for (UserResponseDto user : userList) {
                    if (user.getUserRoleAssns() != null) {
                        for (UserRoleAssnResponseDto userRoleAssn : user.getUserRoleAssns()) {
                            // Each assignment is stamped with its owning user's id before
                            // conversion, which changes the DTO held in the caller's list.
                            userRoleAssn.setUserId(user.getUserId());
                            ContentValues values = toContentValues(userRoleAssn);
                            database.insertOrThrow(UserRoleAssnsTable.TABLE_USERROLEASSNS, null, values);
                        }
                    }
                }
                database.setTransactionSuccessful();
                success = true;
            } catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
            } finally {
                database.endTransaction();
            }

            onClose();

            return success;
        }
    }

    /**
     * Returns the active roles held by a user. The list is empty when the user has none or the
     * read fails.
     */
    public List<RoleResponseDto> getRolesForUser(int userId)
    {
        synchronized (dbLock) {

            openDatabase();

            // Joins ROLES.ID to USERROLEASSNS.ROLEID, so a role appears once for each matching
            // assignment row.
            String tables = buildJoin(RolesTable.TABLE_ROLES, RolesTable.COLUMN_ID, UserRoleAssnsTable.TABLE_USERROLEASSNS, UserRoleAssnsTable.COLUMN_ROLEID);
            String[] columns = new String[]{
                    qualifyColumn(RolesTable.TABLE_ROLES, "ROWID AS _id"),
                    qualifyColumn(RolesTable.TABLE_ROLES, RolesTable.COLUMN_ID),
                    qualifyColumn(RolesTable.TABLE_ROLES, RolesTable.COLUMN_NAME),
                    qualifyColumn(RolesTable.TABLE_ROLES, RolesTable.COLUMN_ISACTIVE),
                    qualifyColumn(RolesTable.TABLE_ROLES, RolesTable.COLUMN_ACCEPTSTIPS),
                    qualifyColumn(RolesTable.TABLE_ROLES, RolesTable.COLUMN_ISHOURLY),
            };
            // Only the user column is qualified; among the columns declared for the two tables,
            // only RolesTable has ISACTIVE. The argument 1 keeps rows whose ISACTIVE is 1.
            String selection = qualifyColumn(UserRoleAssnsTable.TABLE_USERROLEASSNS, UserRoleAssnsTable.COLUMN_USERID) + " = ? AND " + RolesTable.COLUMN_ISACTIVE + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(1)};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            Cursor cursor = query(tables, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            List<RoleResponseDto> result = new ArrayList<>();

            try {
                if (cursor.moveToFirst()) {
                    do {
                        RoleResponseDto role = roleFromCursor(cursor);
                        result.add(role);
                    }
                    while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
            }

            cursor.close();
            onClose();

            return result;
        }
    }

    /**
     * Looks up the pay rate for one user and role. It returns null when no assignment matches or
     * reading fails, and if the pair is duplicated only the first row is used.
     */
    public BigDecimal getPayRate(int userId, int roleId)
    {
        synchronized (dbLock) {
            openDatabase();

            String[] columns = getColumns();
            String selection = UserRoleAssnsTable.COLUMN_USERID + " = ? AND " + UserRoleAssnsTable.COLUMN_ROLEID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(roleId)};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            Cursor cursor = query(UserRoleAssnsTable.TABLE_USERROLEASSNS, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            BigDecimal result = null;

            try {
                if (cursor.moveToFirst()) {
                    UserRoleAssnResponseDto userRoleAssn = fromCursor(cursor);
                    result = userRoleAssn.getPayRate();
                }
            } catch (Exception ex) {
                PosLogger.logThrowableWithTag(TAG, ex);
            }

            cursor.close();
            onClose();

            return result;
        }
    }

    /**
     * Table and column names for USERROLEASSNS.
     */
    public static class UserRoleAssnsTable
    {
        public static final String TABLE_USERROLEASSNS = "USERROLEASSNS";
        public static final String COLUMN_USERID = "USERID";
        public static final String COLUMN_ROLEID = "ROLEID";
        public static final String COLUMN_PAYRATE = "PAYRATE";
    }

    /**
     * Names for the ROLES columns used in the join and by roleFromCursor.
     */
    public static class RolesTable
    {
        public static final String TABLE_ROLES = "ROLES";
        public static final String COLUMN_ID = "ID";
        public static final String COLUMN_NAME = "NAME";
        public static final String COLUMN_ISACTIVE = "ISACTIVE";
        public static final String COLUMN_ACCEPTSTIPS = "ACCEPTSTIPS";
        public static final String COLUMN_ISHOURLY = "ISHOURLY";
    }

}
