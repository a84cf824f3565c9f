/*
 * Stores time-clock shifts and their breaks in local SQLite tables and reads them back. Shifts
 * become ContentValues column by column, and they are rebuilt from cursors by matching column
 * names, so any column subset can be read. Writes delete and then insert by shift number inside
 * one transaction. Removing a shift from view is a soft delete through its record status; only the
 * age-based cleanup and the replace methods remove SHIFTS rows. The locked read and write methods
 * take dbLock and bracket their work between openDatabase and setup, and the private helpers rely
 * on a caller that has already done both.
 */
package com.selbetia.pos.timeclock.shift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.db.TimeClockDao;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;
import com.selbetia.pos.timeclock.domainobjects.ShiftListSummary;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.query.ShiftQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * database, dbLock, openDatabase, setup, query, logDatabase and the converters decimalToString,
 * stringToDecimal, intToBoolean and longToDate are not defined in this class and come from
 * TimeClockDao.
 */
public class ShiftDao extends TimeClockDao {

    /**
     * PosLogger tag for every logged exception: the fully qualified class name.
     */
    private static final String TAG = ShiftDao.class.getName();

    public ShiftDao(Context context) {
        super(context);
    }

    // PUBLIC METHODS *************************

    // POPULATE DATABASE OBJECTS
    public String[] getShiftColumns() {
        // Full projection for SHIFTS reads. The ROWID alias gives the _id column that Android
        // cursor adapters expect, and cursorToShift skips it. The other names must match those
        // written in toContentValues and matched in cursorToShift.
        return new String[] {
                "ROWID AS _id",
                "SHIFTNUMBER",
                "RECORDSTATUSID",
                "ISSHIFTONSERVER",
                "ISSERVERUPDATENEEDED",
                "CREATIONDATETIME",
                "REVISIONDATETIME",
                "REGISTERID",
                "STATUSTYPEID",
                "USERID",
                "USERNAME",
                "ROLEID",
                "ROLENAME",
                "CLOCKINDATETIME",
                "CLOCKOUTDATETIME",
                "PAYRATE",
                "CASHTIPS",
                "PAIDREGULARHOURS",
                "PAIDDAILYOVERTIMEHOURS",
                "TOTALHOURS",
                "TOTALBREAKHOURS",
                "TOTALPAIDHOURS",
                "TOTALUNPAIDHOURS"
        };
    }
    /**
     * Maps each stored Shift field to its column: dates as epoch milliseconds, enums as their key,
     * decimals as strings from decimalToString. Creation, revision and clock-in dates are
     * dereferenced directly, so a null in any of them throws NullPointerException.
     */
    public ContentValues toContentValues(Shift shift) {
        long shiftNumber = shift.getShiftNumber();
        int recordStatusId = shift.getRecordStatus().key;
        boolean isShiftOnServer = shift.isShiftOnServer();
        boolean isServerUpdateNeeded = shift.isServerUpdateNeeded();
        long creationDateTime = shift.getCreationDateTime().getTime();
        long revisionDateTime = shift.getRevisionDateTime().getTime();
        int registerId = shift.getRegisterId();
        int statusTypeId = shift.getShiftStatusType().key;
        int userId = shift.getUserId();
        String userName = shift.getUserName();
        int roleId = shift.getRoleId();
        String roleName = shift.getRoleName();
        long clockInDateTime = shift.getClockInDateTime().getTime();
        // A boxed Long lets an open shift with no clock-out store SQL NULL instead of failing on
        // getTime.
        Long clockOutDateTime = shift.getClockOutDateTime() != null ? shift.getClockOutDateTime().getTime() : null;
        String payRate = decimalToString(shift.getPayRate());
        String cashTips = decimalToString(shift.getCashTips());
        String paidRegularHours = decimalToString(shift.getPaidRegularHours());
        String paidDailyOvertimeHours = decimalToString(shift.getPaidDailyOvertimeHours());
        String totalHours = decimalToString(shift.getTotalHours());
        String totalBreakHours = decimalToString(shift.getTotalBreakHours());
        String totalPaidHours = decimalToString(shift.getTotalPaidHours());
        String totalUnpaidHours = decimalToString(shift.getTotalUnpaidHours());

        ContentValues cv = new ContentValues();

        cv.put("SHIFTNUMBER", shiftNumber);
        cv.put("RECORDSTATUSID", recordStatusId);
        // SQLite stores these Boolean values as 1 or 0, which is what intToBoolean reads back and
        // what queryShiftsNeedingServerUpdate matches with "1".
        cv.put("ISSHIFTONSERVER", isShiftOnServer);
        cv.put("ISSERVERUPDATENEEDED", isServerUpdateNeeded);
        cv.put("CREATIONDATETIME", creationDateTime);
        cv.put("REVISIONDATETIME", revisionDateTime);
        cv.put("REGISTERID", registerId);
        cv.put("STATUSTYPEID", statusTypeId);
        cv.put("USERID", userId);
        cv.put("USERNAME", userName);
        cv.put("ROLEID", roleId);
        cv.put("ROLENAME", roleName);
        cv.put("CLOCKINDATETIME", clockInDateTime);
        cv.put("CLOCKOUTDATETIME", clockOutDateTime);
        cv.put("PAYRATE", payRate);
        cv.put("CASHTIPS", cashTips);
        cv.put("PAIDREGULARHOURS", paidRegularHours);
        cv.put("PAIDDAILYOVERTIMEHOURS", paidDailyOvertimeHours);
        cv.put("TOTALHOURS", totalHours);
        cv.put("TOTALBREAKHOURS", totalBreakHours);
        cv.put("TOTALPAIDHOURS", totalPaidHours);
        cv.put("TOTALUNPAIDHOURS", totalUnpaidHours);

        return cv;
    }
    /**
     * Builds a Shift from the cursor's current row by walking the cursor's own column names rather
     * than getShiftColumns. That lets narrow projections work: deleteShiftsMissingFrom reads only
     * three columns and gets a Shift with just those fields set, the rest left as new Shift()
     * holds them. Columns outside this list, such as _id, are ignored.
     */
    public Shift cursorToShift(Cursor cursor) {
        Shift shift = new Shift();

        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("SHIFTNUMBER")) {
                shift.setShiftNumber(cursor.getLong(cursor.getColumnIndex("SHIFTNUMBER")));
            } else if (columnName.equals("RECORDSTATUSID")) {
                shift.setRecordStatus(ShiftRecordStatus.fromKey(cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"))));
            } else if (columnName.equals("ISSHIFTONSERVER")) {
                shift.setShiftOnServer(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISSHIFTONSERVER"))));
            } else if (columnName.equals("ISSERVERUPDATENEEDED")) {
                shift.setServerUpdateNeeded(intToBoolean(cursor.getInt(cursor.getColumnIndex("ISSERVERUPDATENEEDED"))));
            } else if (columnName.equals("CREATIONDATETIME")) {
                shift.setCreationDateTime(longToDate(cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"))));
            } else if (columnName.equals("REVISIONDATETIME")) {
                shift.setRevisionDateTime(longToDate(cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"))));
            } else if (columnName.equals("REGISTERID")) {
                shift.setRegisterId(cursor.getInt(cursor.getColumnIndex("REGISTERID")));
            } else if (columnName.equals("STATUSTYPEID")) {
                shift.setShiftStatusType(ShiftStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("STATUSTYPEID"))));
            } else if (columnName.equals("USERID")) {
                shift.setUserId(cursor.getInt(cursor.getColumnIndex("USERID")));
            } else if (columnName.equals("USERNAME")) {
                shift.setUserName(cursor.getString(cursor.getColumnIndex("USERNAME")));
            } else if (columnName.equals("ROLEID")) {
                shift.setRoleId(cursor.getInt(cursor.getColumnIndex("ROLEID")));
            } else if (columnName.equals("ROLENAME")) {
                shift.setRoleName(cursor.getString(cursor.getColumnIndex("ROLENAME")));
            } else if (columnName.equals("CLOCKINDATETIME")) {
                shift.setClockInDateTime(longToDate(cursor.getLong(cursor.getColumnIndex("CLOCKINDATETIME"))));
            } else if (columnName.equals("CLOCKOUTDATETIME")) {
                shift.setClockOutDateTime(longToDate(cursor.getLong(cursor.getColumnIndex("CLOCKOUTDATETIME"))));
            } else if (columnName.equals("PAYRATE")) {
                shift.setPayRate(stringToDecimal(cursor.getString(cursor.getColumnIndex("PAYRATE"))));
            } else if (columnName.equals("CASHTIPS")) {
                shift.setCashTips(stringToDecimal(cursor.getString(cursor.getColumnIndex("CASHTIPS"))));
            } else if (columnName.equals("PAIDREGULARHOURS")) {
                shift.setPaidRegularHours(stringToDecimal(cursor.getString(cursor.getColumnIndex("PAIDREGULARHOURS"))));
            } else if (columnName.equals("PAIDDAILYOVERTIMEHOURS")) {
                shift.setPaidDailyOvertimeHours(stringToDecimal(cursor.getString(cursor.getColumnIndex("PAIDDAILYOVERTIMEHOURS"))));
            } else if (columnName.equals("TOTALHOURS")) {
                shift.setTotalHours(stringToDecimal(cursor.getString(cursor.getColumnIndex("TOTALHOURS"))));
            } else if (columnName.equals("TOTALBREAKHOURS")) {
                shift.setTotalBreakHours(stringToDecimal(cursor.getString(cursor.getColumnIndex("TOTALBREAKHOURS"))));
            } else if (columnName.equals("TOTALPAIDHOURS")) {
                shift.setTotalPaidHours(stringToDecimal(cursor.getString(cursor.getColumnIndex("TOTALPAIDHOURS"))));
            } else if (columnName.equals("TOTALUNPAIDHOURS")) {
                shift.setTotalUnpaidHours(stringToDecimal(cursor.getString(cursor.getColumnIndex("TOTALUNPAIDHOURS"))));
            }
        }

        return shift;
    }
    /**
     * Projection for SHIFTBREAKS reads, with the same _id alias as the shift projection.
     */
    public String[] getShiftBreakColumns() {
        return new String[] {
                "ROWID AS _id",
                "SHIFTBREAKNUMBER",
                "SHIFTNUMBER",
                "ONBREAKDATETIME",
                "OFFBREAKDATETIME"
        };
    }
    /**
     * Same scheme as toContentValues. The on-break date must be non-null, and a null off-break
     * date is stored as SQL NULL for a break still in progress. SHIFTNUMBER is taken from the
     * break itself, not from the shift it is attached to.
     */
    public ContentValues shiftBreakToContentValues(ShiftBreak shiftBreak) {
        long shiftBreakNumber = shiftBreak.getShiftBreakNumber();
        long shiftNumber = shiftBreak.getShiftNumber();
        long onBreakDateTime = shiftBreak.getOnBreakDateTime().getTime();
        Long offBreakDateTime = shiftBreak.getOffBreakDateTime() != null ? shiftBreak.getOffBreakDateTime().getTime() : null;

        ContentValues cv = new ContentValues();

        cv.put("SHIFTBREAKNUMBER", shiftBreakNumber);
        cv.put("SHIFTNUMBER", shiftNumber);
        cv.put("ONBREAKDATETIME", onBreakDateTime);
        cv.put("OFFBREAKDATETIME", offBreakDateTime);

        return cv;
    }
    /**
     * Same column-name matching as cursorToShift, so a partial projection fills only the fields it
     * contains.
     */
    public ShiftBreak cursorToShiftBreak(Cursor cursor) {
        ShiftBreak shiftBreak = new ShiftBreak();

        for (String columnName : cursor.getColumnNames()) {
            if (columnName.equals("SHIFTBREAKNUMBER")) {
                shiftBreak.setShiftBreakNumber(cursor.getLong(cursor.getColumnIndex("SHIFTBREAKNUMBER")));
            } else if (columnName.equals("SHIFTNUMBER")) {
                shiftBreak.setShiftNumber(cursor.getLong(cursor.getColumnIndex("SHIFTNUMBER")));
            } else if (columnName.equals("ONBREAKDATETIME")) {
                shiftBreak.setOnBreakDateTime(longToDate(cursor.getLong(cursor.getColumnIndex("ONBREAKDATETIME"))));
            } else if (columnName.equals("OFFBREAKDATETIME")) {
                shiftBreak.setOffBreakDateTime(longToDate(cursor.getLong(cursor.getColumnIndex("OFFBREAKDATETIME"))));
            }
        }

        return shiftBreak;
    }

    // STORE TIMECLOCK DATA TO LOCAL DATABASE

    public void replaceShifts(List<Shift> shifts, boolean deleteFirst) throws SQLException {
        // Writes a batch of shifts and their breaks in one transaction. With deleteFirst, SHIFTS
        // is emptied first; otherwise each shift's existing row with the same number is removed
        // just before its insert, so a number is never stored twice. If any step throws, the
        // exception is logged and rethrown, and the transaction ends without being marked
        // successful, so everything rolls back, including the table clear.
        synchronized (dbLock) {
            // A null list is rejected before the database is opened. An empty list with
            // deleteFirst only empties the table.
            if (shifts == null) {
                throw new IllegalArgumentException("List<Shift> can't be null");
            }

            openDatabase();

            try {
                database.beginTransaction();
                if (deleteFirst) {
                    // A null where clause deletes every row of SHIFTS.
                    database.delete("SHIFTS", null, null);
                }
                for (Shift shift : shifts) {
                    // deleteShift uses the same database inside this transaction and depends on
                    // this method already holding dbLock and having opened the database.
                    deleteShift(shift.getShiftNumber());
                    ContentValues cv = toContentValues(shift);
                    // insertOrThrow raises SQLException on a failed insert, where insert would
                    // return -1 and carry on. The exception reaches the catch and aborts the whole
                    // batch.
                    database.insertOrThrow("SHIFTS", null, cv);
                    // A shift with a null break list inserts only its SHIFTS row.
                    if (shift.getShiftBreaks() != null) {
                        for (ShiftBreak shiftBreak : shift.getShiftBreaks()) {
                            ContentValues cvb = shiftBreakToContentValues(shiftBreak);
                            database.insertOrThrow("SHIFTBREAKS", null, cvb);
                        }
                    }
                }

                // Reached only after every insert succeeded; this is what makes endTransaction
                // commit instead of roll back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
                throw e;
            } finally {
                // endTransaction and setup run on both the success and the failure path.
                database.endTransaction();
                setup();
            }

            // Runs only when no exception left the try block.
            logDatabase();
        }
    }

    // INSERT OR REPLACE SHIFT RECORD INTO LOCAL DATABASE

    public void insertShift(Shift shift) throws SQLException {
        // -1 is not greater than zero, so replaceShift removes only a row with the shift's own
        // number; for an unused number this acts as a plain insert.
        replaceShift(shift, -1);
    }

    /**
     * Replaces one shift and inserts its breaks in a single transaction. Example: a shift numbered
     * 12 with previousShiftNumber 5 deletes rows 12 and 5 and then inserts 12, so nothing is left
     * under the old number. A failed insert rolls back both deletes, and the exception is logged
     * and rethrown.
     */
    public void replaceShift(Shift shift, long previousShiftNumber) throws SQLException {
        synchronized (dbLock) {
            openDatabase();

            try {
                database.beginTransaction();

                deleteShift(shift.getShiftNumber());
                // Zero or a negative value means there is no previous number to remove.
                if (previousShiftNumber > 0) {
                    deleteShift(previousShiftNumber);
                }

                ContentValues cv = toContentValues(shift);
                database.insertOrThrow("SHIFTS", null, cv);

                if (shift.getShiftBreaks() != null) {
                    for (ShiftBreak shiftBreak : shift.getShiftBreaks()) {
                        ContentValues cvb = shiftBreakToContentValues(shiftBreak);
                        database.insertOrThrow("SHIFTBREAKS", null, cvb);
                    }
                }

                // Marks the commit; without it endTransaction rolls back the deletes and inserts.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
                throw e;
            } finally {
                database.endTransaction();
                setup();
            }

            logDatabase();
        }
    }

    // REMOVE SHIFT RECORDS FROM LOCAL DATABASE

    public boolean updateRecordStatus(long shiftNumber, ShiftRecordStatus shiftRecordStatus) {
        // Sets the record status and always clears ISSERVERUPDATENEEDED, because it passes false.
        // Use updateRecordStatusAndServerFlag to set the flag instead.
        synchronized (dbLock) {
            return updateRecordStatusInternal(shiftNumber, shiftRecordStatus, false, true);
        }
    }
    /**
     * Same update, but the caller chooses the flag value written with the new status.
     */
    public boolean updateRecordStatusAndServerFlag(long shiftNumber, ShiftRecordStatus shiftRecordStatus, boolean isServerUpdateNeeded) {
        synchronized (dbLock) {
            return updateRecordStatusInternal(shiftNumber, shiftRecordStatus, isServerUpdateNeeded, true);
        }
    }
    /**
     * Shared update body; it takes no lock, so callers must hold dbLock. With setDatabase true it
     * calls openDatabase before the update and setup after it. With false it skips both, so the
     * update joins the caller's open transaction, as in deleteShiftsMissingFrom.
     */
    private boolean updateRecordStatusInternal(long shiftNumber, ShiftRecordStatus shiftRecordStatus, boolean isServerUpdateNeeded, boolean setDatabase) {
        // A non-positive shift number or a null status throws before the database is touched.
        if (shiftNumber <= 0 || shiftRecordStatus == null) {
            throw new IllegalArgumentException("Invalid shiftNumber and/or ShiftRecordStatus cannot be null");
        }

        if (setDatabase) {
            openDatabase();
        }

        String selection = "SHIFTNUMBER = ?";
        String[] selectionArgs = { String.valueOf(shiftNumber) };

        ContentValues contentValues = new ContentValues();
        contentValues.put("RECORDSTATUSID", shiftRecordStatus.key);
        // Status and flag go in one UPDATE statement, so one is never written without the other.
        contentValues.put("ISSERVERUPDATENEEDED", isServerUpdateNeeded);

        int rowsUpdated = database.update("SHIFTS", contentValues, selection, selectionArgs);

        if (setDatabase) {
            setup();
        }

        // logDatabase runs whatever setDatabase is, so deleteShiftsMissingFrom triggers it once
        // for each shift it marks.
        logDatabase();

        // Returns false rather than throwing when no row has that number.
        return rowsUpdated > 0;
    }

    // UPDATE LOCAL DATABASE SERVER FLAG

    public boolean setServerUpdateNeeded(long shiftNumber, boolean isServerUpdateNeeded) {
        // Changes only the server flag of one shift and leaves its status alone. Returns true when
        // a row matched; a non-positive number throws before the database is opened.
        synchronized (dbLock) {
            if (shiftNumber <= 0) {
                throw new IllegalArgumentException("Invalid shiftNumber");
            }

            openDatabase();

            String selection = "SHIFTNUMBER = ?";
            String[] selectionArgs = { String.valueOf(shiftNumber) };

            ContentValues contentValues = new ContentValues();
            contentValues.put("ISSERVERUPDATENEEDED", isServerUpdateNeeded);

            int rowsUpdated = database.update("SHIFTS", contentValues, selection, selectionArgs);

            setup();

            logDatabase();

            return rowsUpdated > 0;
        }
    }

    // REMOVE OLD LOCAL SHIFT RECORDS

    public int deleteShiftsClockedOutBefore(Date shiftAgeThreshold) {
        // Hard-deletes SHIFTS rows clocked out strictly before the threshold, whatever their
        // record status. A NULL CLOCKOUTDATETIME never satisfies "<" in SQL, so open shifts stay.
        // Example: with threshold T ms, a shift clocked out at T-1 is removed and one clocked out
        // at T is kept.
        synchronized (dbLock) {
            if (shiftAgeThreshold == null) {
                throw new IllegalArgumentException("shiftAgeThreshold cannot be null");
            }

            openDatabase();

            String selection = "CLOCKOUTDATETIME < ?";
            // The threshold is bound in epoch milliseconds, the unit toContentValues stores.
            String[] selectionArgs = { String.valueOf(shiftAgeThreshold.getTime()) };

            int rowsDeleted = database.delete("SHIFTS", selection, selectionArgs);

            setup();

            // The database is logged only when something was actually removed.
            if (rowsDeleted > 0) {
                logDatabase();
            }

            return rowsDeleted;
        }
    }

    // MARK SHIFTS AS DELETED IN LOCAL DATABASE THAT ARE NOT IN THE GIVEN LIST

    public int deleteShiftsMissingFrom(List<ShiftDto> shiftDtos, ShiftQuery shiftQuery, boolean includeServerShifts, boolean includeUpdateNeeded) {
        // Marks as Deleted the shifts matched by shiftQuery whose numbers are missing from
        // shiftDtos, and returns how many were marked. queryShiftCursor returns only Available
        // rows, so shifts already marked are not counted twice. includeServerShifts false skips
        // rows flagged as on the server, and includeUpdateNeeded false skips rows with a pending
        // server update. Example: the query matches 3, 4 and 7 and the DTOs hold 3 and 7; if 4
        // passes both filters it becomes Deleted and the result is 1.
        synchronized (dbLock) {
            openDatabase();

            int shiftsDeleted = 0;

            // Only the columns the filters and the match read; cursorToShift fills just these
            // fields.
            String[] columns = {
                    "SHIFTNUMBER",
                    "ISSHIFTONSERVER",
                    "ISSERVERUPDATENEEDED"
            };

            // The cursor is opened before the transaction starts and closed in the finally block
            // after it ends.
            Cursor cursor = queryShiftCursor(shiftQuery, columns);
            try {
                database.beginTransaction();

                if (cursor.moveToFirst()) {
                    do {
                        Shift shift = cursorToShift(cursor);

                        if (includeServerShifts || !shift.isShiftOnServer()) {
                            if (includeUpdateNeeded || !shift.isServerUpdateNeeded()) {
                                boolean found = false;
                                // Linear scan of the DTO list for each row, so cost grows with
                                // rows times DTOs. An empty list marks every row that passes both
                                // filters.
                                for (ShiftDto dto : shiftDtos) {
                                    if (dto.getShiftNumber() == shift.getShiftNumber()) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    // setDatabase false keeps the update inside this transaction.
                                    // The flag is written as false, so these rows do not appear in
                                    // queryShiftsNeedingServerUpdate.
                                    updateRecordStatusInternal(shift.getShiftNumber(), ShiftRecordStatus.Deleted, false, false);
                                    shiftsDeleted += 1;
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // All marks commit together. Any exception rolls them all back and is rethrown
                // after logging.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
                throw e;
            } finally {
                database.endTransaction();
                cursor.close();
                setup();
            }

            return shiftsDeleted;
        }
    }
    // QUERY SHIFT CURSORS FROM LOCAL DATABASE

    public Cursor queryShifts(ShiftQuery shiftQuery) {
        // Full-column query of Available shifts matching shiftQuery. It takes no lock and calls no
        // openDatabase itself, and the caller owns the returned cursor and must close it.
        return queryShiftCursor(shiftQuery, getShiftColumns());
    }
    /**
     * Builds the WHERE clause and its argument list side by side, so each "?" lines up with the
     * argument added in the same step; shiftQuery must not be null. Example: two status types,
     * user 7 and a start date give "RECORDSTATUSID = ? AND STATUSTYPEID IN (?,?) AND USERID = ?
     * AND CLOCKINDATETIME >= ?" with the Available key, both type keys, "7" and the start in
     * milliseconds.
     */
    private Cursor queryShiftCursor(ShiftQuery shiftQuery, String[] columns) {
        List<String> selectionArgsList = new ArrayList<>();

        String selection = "RECORDSTATUSID = ?";
        selectionArgsList.add(String.valueOf(ShiftRecordStatus.Available.key));

        if (shiftQuery.getStatusTypes() != null && shiftQuery.getStatusTypes().size() > 0) {
            // Selection always begins with the record-status clause, so every later filter is
            // joined with " AND ".
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // nCopies makes one placeholder per status type, so three types give "?,?,?". A null
            // or empty list adds no status filter at all rather than an empty IN list.
            selection += "STATUSTYPEID IN (" + TextUtils.join(",", Collections.nCopies(shiftQuery.getStatusTypes().size(), "?")) + ")";
            for (ShiftStatusType shiftStatusType : shiftQuery.getStatusTypes()) {
                selectionArgsList.add(String.valueOf(shiftStatusType.key));
            }
        }
        // A user id of zero or below applies no user filter.
        if (shiftQuery.getUserId() > 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "USERID = ?";
            selectionArgsList.add(String.valueOf(shiftQuery.getUserId()));
        }
        // The start and end bounds are both inclusive and both test CLOCKINDATETIME; clock-out
        // time plays no part in this range.
        if (shiftQuery.getStartDateTime() != null) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "CLOCKINDATETIME >= ?";
            selectionArgsList.add(String.valueOf(shiftQuery.getStartDateTime().getTime()));
        }
        if (shiftQuery.getEndDateTime() != null) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "CLOCKINDATETIME <= ?";
            selectionArgsList.add(String.valueOf(shiftQuery.getEndDateTime().getTime()));
        }

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

        // This default applies when the sort type is null or matches none of the branches below.
        String orderBy = "CLOCKINDATETIME DESC";
        if (shiftQuery.getSortType() == ShiftSortType.CreationAsc) {
            orderBy = "CREATIONDATETIME ASC";
        } else if (shiftQuery.getSortType() == ShiftSortType.CreationDesc) {
            orderBy = "CREATIONDATETIME DESC";
        } else if (shiftQuery.getSortType() == ShiftSortType.RevisionAsc) {
            orderBy = "REVISIONDATETIME ASC";
        } else if (shiftQuery.getSortType() == ShiftSortType.RevisionDesc) {
            orderBy = "REVISIONDATETIME DESC";
        } else if (shiftQuery.getSortType() == ShiftSortType.ClockInAsc) {
            orderBy = "CLOCKINDATETIME ASC";
        } else if (shiftQuery.getSortType() == ShiftSortType.ClockInDesc) {
            orderBy = "CLOCKINDATETIME DESC";
        } else if (shiftQuery.getSortType() == ShiftSortType.ClockOutAsc) {
            orderBy = "CLOCKOUTDATETIME ASC";
        } else if (shiftQuery.getSortType() == ShiftSortType.ClockOutDesc) {
            orderBy = "CLOCKOUTDATETIME DESC";
        }

        // A null limit returns every matching row.
        return query("SHIFTS", columns, selection, selectionArgs,null, null, orderBy, null);
    }

    // QUERY INDIVIDUAL SHIFTS FROM LOCAL DATABASE

    public Shift getShift(long shiftNumber) {
        // Loads one shift by number, whatever its record status, with its breaks attached. Returns
        // null when no row exists. Read errors are logged, not thrown, so a failed read also
        // returns null.
        synchronized (dbLock) {
            if (shiftNumber <= 0) {
                throw new IllegalArgumentException("getShift: Invalid shiftNumber");
            }

            openDatabase();

            Shift shift = null;
            Cursor cursor = query("SHIFTS", getShiftColumns(), "SHIFTNUMBER = ?",
                    new String[] { String.valueOf(shiftNumber) }, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    shift = cursorToShift(cursor);
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            // The shift cursor is closed before getShiftBreaks opens its own.
            cursor.close();

            if (shift != null) {
                // Can set null, since getShiftBreaks returns null for a shift without breaks.
                shift.setShiftBreaks(getShiftBreaks(shift.getShiftNumber()));
            }

            setup();

            return shift;
        }
    }

    public Shift getLatestShift(int userId) {
        // A null bound means no upper limit on clock-in time.
        return getLatestShiftBefore(userId, null);
    }
    /**
     * Returns the user's Available shift with the latest clock-in, at or before 'before' when one
     * is given, with its breaks. Returns null when there is none or the read fails.
     */
    public Shift getLatestShiftBefore(int userId, Date before) {
        synchronized (dbLock) {
            if (userId <= 0) {
                throw new IllegalArgumentException("getLatestShift: Invalid userId");
            }

            openDatabase();

            Shift shift = null;
            Cursor cursor = queryLatestShiftCursor(userId, before, getShiftColumns());
            try {
                if (cursor.moveToFirst()) {
                    shift = cursorToShift(cursor);
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();

            if (shift != null) {
                shift.setShiftBreaks(getShiftBreaks(shift.getShiftNumber()));
            }

            setup();

            return shift;
        }
    }

    /**
     * Returns the user's Available shifts that touch the calendar day containing date, in the JVM
     * default time zone that DateTime(date) uses, newest clock-in first. Read errors are logged,
     * and the list then holds only the rows read before the error. includeShiftBreaks false leaves
     * break lists unset and saves one query per shift.
     */
    public List<Shift> getShiftsForDay(Date date, int userId, boolean includeShiftBreaks) {
        synchronized (dbLock) {
            if (date == null || userId <= 0) {
                throw new IllegalArgumentException("getLatestShift: Invalid date and/or userId");
            }

            openDatabase();

            // Build selection string
            String selection = "";
            List<String> selectionArgsList = new ArrayList<>();

            // Clauses are appended in a fixed order, matching the order of arguments added next to
            // them.
            selection += "RECORDSTATUSID = ?";
            selectionArgsList.add(String.valueOf(ShiftRecordStatus.Available.key));

            selection += " AND USERID = ?";
            selectionArgsList.add(String.valueOf(userId));

            // The day bounds come from the DateTime calls on the given date; both are epoch
            // milliseconds, compared against the stored CLOCKINDATETIME and CLOCKOUTDATETIME
            // values.
            long startTime = new DateTime(date).withTimeAtStartOfDay().toDate().getTime();
            // The next day's start minus one millisecond is 23:59:59.999 of the same day. Using
            // plusDays(1).withTimeAtStartOfDay instead of adding 24 hours keeps the bound right on
            // days of 23 or 25 hours.
            long endTime = new DateTime(date).plusDays(1).withTimeAtStartOfDay().minusMillis(1).toDate().getTime();

            // A shift matches if it ends within the day or starts within it. Example: clocked in
            // at 22:00 the day before and out at 02:00 matches by clock-out; clocked in at 23:00
            // and still open matches by clock-in. Each bound is used twice, so four arguments
            // follow in clause order.
            selection += " AND ((CLOCKOUTDATETIME IS NOT NULL AND CLOCKOUTDATETIME >= ? AND CLOCKOUTDATETIME <= ?)" +
                    " OR (CLOCKINDATETIME >= ? AND CLOCKINDATETIME <= ?))";
            selectionArgsList.add(String.valueOf(startTime));
            selectionArgsList.add(String.valueOf(endTime));
            selectionArgsList.add(String.valueOf(startTime));
            selectionArgsList.add(String.valueOf(endTime));

            String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

            // Query database
            Cursor cursor = query("SHIFTS", getShiftColumns(), selection, selectionArgs, null, null,
                    "CLOCKINDATETIME DESC", null);

            // Aggregate shift data into a list
            List<Shift> shiftList = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Shift shift = cursorToShift(cursor);
                        // Costs one extra SHIFTBREAKS query per shift when requested.
                        if (includeShiftBreaks) {
                            shift.setShiftBreaks(getShiftBreaks(shift.getShiftNumber()));
                        }
                        shiftList.add(shift);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
            setup();

            return shiftList;
        }
    }
    /**
     * Loads a shift's breaks, oldest on-break time first. Returns null rather than an empty list
     * when there are none, so callers must handle null. It takes no lock and calls no
     * openDatabase, so callers must hold dbLock and have opened the database; it calls setup
     * itself once its cursor is closed.
     */
    private List<ShiftBreak> getShiftBreaks(long shiftNumber) {
        if (shiftNumber <= 0) {
            throw new IllegalArgumentException("getShiftBreaks: Invalid shiftNumber");
        }

        List<ShiftBreak> shiftBreaks = null;

        Cursor cursor = query("SHIFTBREAKS", getShiftBreakColumns(), "SHIFTNUMBER = ?",
                new String[] { String.valueOf(shiftNumber) }, null, null, "ONBREAKDATETIME ASC", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The list is created only on the first row, which is why a shift without
                    // breaks yields null.
                    if (shiftBreaks == null) {
                        shiftBreaks = new ArrayList<>();
                    }
                    shiftBreaks.add(cursorToShiftBreak(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }

        cursor.close();
        setup();

        return shiftBreaks;
    }

    // QUERY MISC DATA ABOUT SHIFTS FROM LOCAL DATABASE

    public ShiftStatusType getLatestShiftStatusType(int userId) {
        return getLatestShiftStatusTypeBefore(userId, null);
    }
    /**
     * Reads only STATUSTYPEID of the user's latest Available shift, at or before 'before' when
     * given. Returns null when there is none or the read fails.
     */
    public ShiftStatusType getLatestShiftStatusTypeBefore(int userId, Date before) {
        synchronized (dbLock) {
            if (userId <= 0) {
                throw new IllegalArgumentException("getLatestShiftStatusType: Invalid userId");
            }

            openDatabase();

            ShiftStatusType shiftStatusType = null;

            Cursor cursor = queryLatestShiftCursor(userId, before, new String[] { "STATUSTYPEID" });
            try {
                if (cursor.moveToFirst()) {
                    shiftStatusType = ShiftStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("STATUSTYPEID")));
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
            setup();

            return shiftStatusType;
        }
    }
    /**
     * Returns the record status of a shift by number, whatever that status is. Returns null when
     * no row exists or the read fails.
     */
    public ShiftRecordStatus getRecordStatus(long shiftNumber) {
        synchronized (dbLock) {
            ShiftRecordStatus recordStatus = null;

            openDatabase();

            String[] columns = new String[] { "RECORDSTATUSID" };
            String selection = "SHIFTNUMBER = ?";
            String[] selectionArgs = new String[] { String.valueOf(shiftNumber) };

            Cursor cursor = database.query("SHIFTS", columns, selection, selectionArgs, null, null, null);

            // The early return also closes the cursor and calls setup, matching the normal exit.
            if (cursor.getCount() == 0) {
                cursor.close();
                setup();
                return recordStatus;
            }

            try {
                if (cursor.moveToFirst()) {
                    recordStatus = ShiftRecordStatus.fromKey(cursor.getInt(cursor
                            .getColumnIndex("RECORDSTATUSID")));
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
            setup();

            return recordStatus;
        }
    }
    public int getCurrentRoleId(int userId, boolean mustBeClockedIn) {
        return getCurrentRoleIdBefore(userId, null, mustBeClockedIn);
    }
    /**
     * Returns the role of the user's latest Available shift, or -1 when there is none. With
     * mustBeClockedIn, a latest shift in ClockedOut status also gives -1, and any other status
     * returns its role. Example: a latest shift with role 4 that is clocked out returns 4 with
     * false and -1 with true.
     */
    public int getCurrentRoleIdBefore(int userId, Date before, boolean mustBeClockedIn) {
        synchronized (dbLock) {
            if (userId <= 0) {
                throw new IllegalArgumentException("getCurrentRoleId: Invalid userId");
            }

            openDatabase();

            int roleId = -1;

            Cursor cursor = queryLatestShiftCursor(userId, before, new String[] { "STATUSTYPEID", "ROLEID" });
            try {
                if (cursor.moveToFirst()) {
                    if (!mustBeClockedIn || ShiftStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("STATUSTYPEID"))) != ShiftStatusType.ClockedOut) {
                        roleId = cursor.getInt(cursor.getColumnIndex("ROLEID"));
                    }
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
            setup();

            return roleId;
        }
    }
    /**
     * True only when a row has this number and Available status, so Deleted rows count as absent.
     * It checks the row count and reads no column values.
     */
    public boolean hasAvailableShift(long shiftNumber) {
        synchronized (dbLock) {
            openDatabase();

            String[] columns = new String[] { "SHIFTNUMBER", "RECORDSTATUSID" };
            String selection = "SHIFTNUMBER = ? AND RECORDSTATUSID = ?";
            String[] selectionArgs = new String[] { String.valueOf(shiftNumber), String.valueOf(ShiftRecordStatus.Available.key) };

            Cursor cursor = database.query("SHIFTS", columns, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();

            cursor.close();
            setup();

            return count > 0;
        }
    }
    /**
     * Returns a shift's revision time by number, whatever its record status. Returns null when no
     * row exists or the read fails.
     */
    public Date getRevisionDateTime(long shiftNumber) {
        synchronized (dbLock) {
            Date revisionDateTime = null;

            openDatabase();

            String[] columns = new String[] { "REVISIONDATETIME" };
            String selection = "SHIFTNUMBER = ?";
            String[] selectionArgs = new String[] { String.valueOf(shiftNumber) };

            Cursor cursor = database.query("SHIFTS", columns, selection, selectionArgs, null, null, null);

            if (cursor.getCount() == 0) {
                cursor.close();
                setup();
                return revisionDateTime;
            }

            try {
                if (cursor.moveToFirst()) {
                    revisionDateTime = longToDate(cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME")));
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
            setup();

            return revisionDateTime;
        }
    }
    /**
     * Summarises the Available shifts matched by shiftQuery: total count, summed paid hours, roles
     * seen, and each shift with its breaks. An empty result returns a new, untouched
     * ShiftListSummary. An error during the loop is logged, and the summary keeps whatever was
     * added before it.
     */
    public ShiftListSummary getShiftSummary(ShiftQuery shiftQuery) {
        synchronized (dbLock) {
            openDatabase();

            Cursor cursor = queryShifts(shiftQuery);
            ShiftListSummary shiftListSummary = new ShiftListSummary();

            if (cursor.getCount() == 0) {
                cursor.close();
                setup();
                return shiftListSummary;
            }

            // The count comes from the cursor before iteration, so the total still reflects every
            // matched row if the loop stops early.
            shiftListSummary.setTotalShifts(cursor.getCount());

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Shift shift = cursorToShift(cursor);
                        shiftListSummary.addPaidHours(shift.getTotalPaidHours());
                        shiftListSummary.addRole(shift.getRoleId(), shift.getRoleName());
                        // One SHIFTBREAKS query per shift in the summary.
                        shift.setShiftBreaks(getShiftBreaks(shift.getShiftNumber()));
                        shiftListSummary.addShift(shift);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
            setup();

            return shiftListSummary;
        }
    }

    // QUERY FOR SHIFTS THAT NEED UPDATING FROM LOCAL DATABASE TO SEND TO SERVER

    public Cursor queryShiftsNeedingServerUpdate() {
        // Returns a cursor of shift numbers whose server flag is set, oldest created first. It
        // does not filter by record status, so Deleted rows with the flag set are included. It
        // takes no lock, and the caller must close the cursor.
        String[] columns = new String[] {
                "SHIFTNUMBER"
        };
        String selection = "ISSERVERUPDATENEEDED = ?";
        // The flag is stored as the integer 1 when true, so the comparison uses "1".
        String[] selectionArgs = new String[] { String.valueOf(1) };

        return query("SHIFTS", columns, selection, selectionArgs, null, null, "CREATIONDATETIME ASC", null);
    }

    // PRIVATE METHODS *************************

    private Cursor queryLatestShiftCursor(int userId, Date before, String[] columns) {
        // Selects the user's single Available shift with the greatest clock-in time, via
        // descending order and limit "1"; a given 'before' is an inclusive upper bound. Callers
        // must hold dbLock and have opened the database.
        String selection;
        String[] selectionArgs;

        if (before != null) {
            selection = "RECORDSTATUSID = ? AND USERID = ? AND CLOCKINDATETIME <= ?";
            selectionArgs = new String[] { String.valueOf(ShiftRecordStatus.Available.key), String.valueOf(userId), String.valueOf(before.getTime()) };
        } else {
            selection = "RECORDSTATUSID = ? AND USERID = ?";
            selectionArgs = new String[] { String.valueOf(ShiftRecordStatus.Available.key), String.valueOf(userId) };
        }

        return query("SHIFTS", columns, selection, selectionArgs, null, null, "CLOCKINDATETIME DESC", "1");
    }

    // HARD DELETE ACTUAL RECORD FROM SQL DATABASE

    private boolean deleteShift(long shiftNumber) {
        // Removes the SHIFTS row with this number, returning true when one existed. It touches
        // only SHIFTS and runs inside the caller's transaction and lock.
        String selection = "SHIFTNUMBER = ?";
        String[] selectionArgs = { String.valueOf(shiftNumber) };

        return database.delete("SHIFTS", selection, selectionArgs) > 0;
    }

}
