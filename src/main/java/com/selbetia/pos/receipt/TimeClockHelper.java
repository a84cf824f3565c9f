/*
 * Runs the point-of-sale time clock. It reads time-clock settings from preferences, decides which
 * time clock screen a signed-in user should see, and moves a user's shift through clock-in, break
 * start, break end and clock-out. Each state change loads or builds a Shift and writes it through
 * a fresh ShiftDao. It then broadcasts a database update, queues a high-priority sync payload and
 * constructs a ShiftUploader, in that order. Every guard reads the status of the user's latest
 * shift from the DAO, so that status is the state the methods share. It also formats times, money
 * and hours for the UI, and moves a pay period's excess weekly hours into weekly overtime.
 */
package com.selbetia.pos.receipt;

import android.database.Cursor;
import android.widget.Toast;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.tasks.ShiftUploader;
import com.selbetia.pos.async.tasks.SyncQueueHelper;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriods;
import com.selbetia.pos.library.cache.store.RoleDao;
import com.selbetia.pos.library.cache.store.UserRoleCache;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DayOfMonthType;
import com.selbetia.pos.library.webservices.enums.DayOfWeekType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.PayPeriodType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;
import com.selbetia.pos.timeclock.domainobjects.ShiftSummaryHours;
import com.selbetia.pos.ui.activity.TimeClockMainActivity;
import com.selbetia.pos.ui.activity.TimeClockPromptActivity;
import com.selbetia.pos.ui.dialog.CashTipsDialogFragment;
import com.selbetia.pos.ui.misc.LabeledValue;
import com.tmobile.pospro.R;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeClockHelper
{
    /**
     * Full class name, used as the tag for the audit and config log lines below.
     */
    private static final String logTag = TimeClockHelper.class.getName();
    /**
     * Captured once when the class initializes, so MainApplication.getInstance() must already
     * return the running application by then; toasts and resource strings below read from it.
     */
    private static final MainApplication application = MainApplication.getInstance();


    /**
     * Every member is static, so the public constructor holds no state.
     */
    public TimeClockHelper()
    {
    }

    /**
     * Each setting getter reads one preference with a fixed default, so an unset boolean key
     * yields false here and in the other boolean getters.
     */
    public static boolean isPromptForCashTips()
    {
        return PrefHelper.getBoolean2("time_clock_prompt_for_cash_tips", false);
    }

    public static boolean isAllBreaksPaid()
    {
        return PrefHelper.getBoolean2("time_clock_all_breaks_paid", false);
    }

    public static boolean isDailyOvertimeEnabled()
    {
        return PrefHelper.getBoolean2("time_clock_enable_daily_overtime", false);
    }

    /**
     * An unset value gives 0 hours, which clockOutAt passes to ShiftSummaryHours as the daily
     * limit.
     */
    public static int getDailyHoursBeforeOvertime()
    {
        return PrefHelper.getInt("time_clock_daily_hours_before_ot", 0);
    }

    public static boolean isWeeklyOvertimeEnabled()
    {
        return PrefHelper.getBoolean2("time_clock_enable_weekly_overtime", false);
    }

    /**
     * An unset value gives 0, and calculateWeeklyOvertime then counts every hour of a closed week
     * above zero as overtime.
     */
    public static int getWeeklyHoursBeforeOvertime()
    {
        return PrefHelper.getInt("time_clock_weekly_hours_before_ot", 0);
    }

    public static PayPeriodType getPayPeriodType()
    {
        // -1 marks an unset preference and maps to null instead of being passed to fromKey; 0 and
        // above are looked up.
        int periodType = PrefHelper.getInt("time_clock_paid_period_type", -1);
        return periodType > -1 ? PayPeriodType.fromKey(periodType) : null;
    }

    public static DateTime getPayPeriodStartDate()
    {
        long startDateInMillis = PrefHelper.getLong("time_clock_pay_period_start_date", 0L);
        // A stored 0 means unset and gives null; any other value is cut back to midnight of that
        // day in Joda's default zone, so a 14:30 instant becomes 00:00 of the same day.
        return startDateInMillis > 0 ? new DateTime(startDateInMillis).withTimeAtStartOfDay() : null;
    }

    public static DayOfMonthType getPayPeriodDayOfMonth()
    {
        int dayOfMonth = PrefHelper.getInt("time_clock_pay_period_day_of_month", -1);
        // Same -1 sentinel as the pay period type: unset gives null.
        return dayOfMonth > -1 ? DayOfMonthType.fromKey(dayOfMonth) : null;
    }

    public static DayOfWeekType getPayPeriodStartDayOfWeek()
    {
        int dayOfWeek = PrefHelper.getInt("time_clock_pay_period_start_day_of_week", -1);
        // Read by calculateWeeklyOvertime to find the day each overtime week closes on; unset
        // gives null, which that method treats like day 1.
        return dayOfWeek > -1 ? DayOfWeekType.fromKey(dayOfWeek) : null;
    }

    public static BigDecimal getPaidBreaksThreshold()
    {
        // Null when unset; passed unchanged into ShiftSummaryHours at clock-out.
        return PrefHelper.getBigDecimal("time_clock_paid_breaks_threshold", null);
    }

    /**
     * Each factory builds a new DAO on the application instance per call; nothing is cached, so
     * every status check below queries storage again.
     */
    private static RoleDao createRoleDao()
    {
        return new RoleDao(MainApplication.getInstance());
    }

    private static UserRoleCache createEmployeeRoleDao()
    {
        return new UserRoleCache(MainApplication.getInstance());
    }

    private static ShiftDao createShiftDao()
    {
        return new ShiftDao(MainApplication.getInstance());
    }

    /**
     * Returns the tag of the time clock screen to open, or null for none. Null comes back when the
     * device is not AndroidPro, the time clock is off, the user lacks time clock permission or has
     * no roles. It is also null when the user has order or report access and is clocked in and not
     * on break. A user without that access, with two or more roles and neither on shift nor on
     * break, gets the main screen. Every other path past the role check gets the prompt screen.
     */
    public static String getTimeClockDestination(int userId)
    {
        String destination = null;

        if (AppSettings.getDeviceType()== DeviceType.AndroidPro && AppSettings.isTimeClockEnabled()
                && UserHelper.hasPermissionFor(userId, Permission.AccountAccessTimeClock))
        {
            List<RoleResponseDto> roles = getUserRoles(userId);
            if (roles != null && roles.size() > 0)
            {
                if (hasTimeClockAccess(userId))
                {
                    // Clocked in and not on break returns the still-null destination, so no time
                    // clock screen is shown.
                    if (isShiftActive(userId, false) && !isOnBreak(userId))
                        return destination;
                }
                else if (roles.size() > 1 && !isShiftActive(userId, true))
                {
                    return TimeClockMainActivity.TAG;//Goes to TimeClockMainActivity
                }
                destination = TimeClockPromptActivity.TAG;//Goes to TimeClockPromptActivity
            }
        }
        return destination;
    }

    /**
     * Either order access or management and batch report access counts; the time clock permission
     * itself is checked separately in getTimeClockDestination.
     */
    public static boolean hasTimeClockAccess(int userId)
    {
        return (UserHelper.hasPermissionFor(userId, Permission.AccountAccessOrders)
                || UserHelper.hasPermissionFor(userId, Permission.AccountAccessManagementAndBatchReports));
    }

    public static List<RoleResponseDto> getUserRoles(int userId)
    {
        return createEmployeeRoleDao().getRolesForUser(userId);
    }

    public static BigDecimal getPayRate(int userId, int roleId)
    {
        return createEmployeeRoleDao().getPayRate(userId, roleId);
    }

    public static boolean isOnShift(int userId)
    {
        return isShiftActive(userId, true);
    }

    /**
     * Reads only the latest shift's status. With includeBreak, OnBreak also counts, so a user on
     * break is on shift but not clocked in. No shift at all, a null status, is inactive.
     */
    public static boolean isShiftActive(int userId, boolean includeBreak)
    {
        boolean active = false;
        ShiftStatusType shiftStatus = createShiftDao().getLatestShiftStatusType(userId);
        if (shiftStatus != null)
        {
            if (includeBreak)
                active = (shiftStatus == ShiftStatusType.ClockedIn || shiftStatus == ShiftStatusType.OnBreak);
            else
                active = (shiftStatus == ShiftStatusType.ClockedIn);
        }
        return active;
    }

    public static boolean isOnBreak(int userId)
    {
        ShiftStatusType shiftStatus = createShiftDao().getLatestShiftStatusType(userId);
        return shiftStatus != null && shiftStatus == ShiftStatusType.OnBreak;
    }

    public static RoleResponseDto getShiftRole(int userId, boolean clockedOut)
    {
        // A -1 from the DAO gives null without a role lookup.
        int roleId = createShiftDao().getCurrentRoleId(userId, clockedOut);
        return roleId == -1 ? null : getRoleById(roleId);
    }

    public static RoleResponseDto getRoleById(int roleId)
    {
        return createRoleDao().getRole(roleId);
    }

    public static RoleResponseDto getCurrentShiftRole(int userId)
    {
        return getShiftRole(userId, false);
    }

    public static Shift getCurrentShift(int userId)
    {
        return createShiftDao().getLatestShift(userId);
    }

    public static List<Shift> getShiftsForDate(Date date, int userId, boolean clockedOutOnly)
    {
        return createShiftDao().getShiftsForDay(date, userId, clockedOutOnly);
    }

    public static ShiftStatusType getShiftStatus(int userId)
    {
        ShiftStatusType shiftStatus = createShiftDao().getLatestShiftStatusType(userId);
        // A user with no shift reads as ClockedOut, so callers never get null.
        return (shiftStatus == null) ? ShiftStatusType.ClockedOut : shiftStatus;
    }

    /**
     * Refuses with a toast when the latest shift is clocked in or on break. Otherwise it builds a
     * brand new shift; ClockedIn with recalcTotals false is the only combination populateShift
     * treats as record creation. Returns true only when the write and every step after it finish
     * without an exception.
     */
    public static boolean clockIn(int userId, int roleId)
    {
        boolean success = false;

        if (isShiftActive(userId, false))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_already_clocked_in), Toast.LENGTH_SHORT);
        }
        else if (isOnBreak(userId))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_already_on_break), Toast.LENGTH_SHORT);
        }
        else
        {
            Shift shift = buildShiftForRole(userId, roleId, ShiftStatusType.ClockedIn, false);
            // The role's pay rate at this moment is stored on the shift.
            shift.setPayRate(getPayRate(userId, roleId));

            try
            {
                createShiftDao().insertShift(shift);

                // The broadcast comes after the write, so listeners that read the database see the
                // new shift.
                AppEventBroadcasts.notifyTimeclockDbUpdated();

                // ClientAdd because this shift number is new; the later state changes send
                // ClientUpdate for the same shift number.
                SyncQueueHelper.publishPayload(new SyncPayloadDto()
                        .setActionType(SyncOperation.ClientAdd)
                        .setObjectType(SyncEntityType.TimeClockShift)
                        .setPriorityType(SyncPriority.High)
                        .setData(new ShiftDto(shift).toJson()));

                // The instance is not kept, so whatever upload it starts comes from its
                // constructor alone.
                new ShiftUploader(false);
                success = true;
            }
            catch (Exception e)
            {
                // Exceptions are logged and swallowed; the caller only sees false.
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Error saving shift: " + e.toString());
            }
        }

        return success;
    }

    public static boolean startBreak(int userId)
    {
        boolean success = false;

        // A break needs a latest shift that is ClockedIn; the OnBreak check below only picks the
        // toast text.
        if (!isShiftActive(userId, false))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_not_clocked_in), Toast.LENGTH_SHORT);
        }
        else if (isOnBreak(userId))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_already_on_break), Toast.LENGTH_SHORT);
        }
        else
        {
            // Reloads the latest shift with status OnBreak, then appends an open break whose end
            // time stays null until endBreakInternal fills it.
            Shift shift = buildCurrentShift(userId, ShiftStatusType.OnBreak);
            ShiftBreak sb = new ShiftBreak();
            // The break number comes from the same generator as shift numbers and is tied to its
            // shift by shiftNumber.
            sb.setShiftBreakNumber(UniqueNumberGenerator.next());
            sb.setShiftNumber(shift.getShiftNumber());
            sb.setOnBreakDateTime(new Date());
            shift.addShiftBreak(sb);

            try
            {
                createShiftDao().insertShift(shift);

                AppEventBroadcasts.notifyTimeclockDbUpdated();

                SyncQueueHelper.publishPayload(new SyncPayloadDto()
                        .setActionType(SyncOperation.ClientUpdate)
                        .setObjectType(SyncEntityType.TimeClockShift)
                        .setPriorityType(SyncPriority.High)
                        .setData(new ShiftDto(shift).toJson()));

                new ShiftUploader(false);
                success = true;
            }
            catch (Exception e)
            {
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Error saving shift: " + e.toString());
            }
        }

        return success;
    }

    /**
     * Ends the break for the user.
     */
    public static boolean endBreak(int userId)
    {
        // Passes uploadNow true so the database-updated broadcast fires; clockOutAt passes false
        // because it broadcasts once after its own write.
        return endBreakInternal(userId, true);
    }

    /**
     * The inner workings of ending a shift break.
     * @param userId The userId to identify the user modifying the shift.
     * @param uploadNow If false, the change notification is skipped.
     *
     * @return True if the operation was a success (i.e. No errors), otherwise, false.
     */
    private static boolean endBreakInternal(int userId, boolean uploadNow)
    {
        boolean success = false;

        // Both guards must pass: the latest shift must be ClockedIn or OnBreak, and specifically
        // OnBreak.
        if (!isShiftActive(userId, true))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_not_clocked_in), Toast.LENGTH_SHORT);
        }
        else if (!isOnBreak(userId))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_not_on_break), Toast.LENGTH_SHORT);
        }
        else
        {
            // recalcTotals true keeps populateShift from treating ClockedIn as a new record, so
            // the loaded shift and its breaks are updated instead of replaced.
            Shift shift = buildShiftWithStatus(userId, ShiftStatusType.ClockedIn, true);
            // Only the first break with no end time is closed: with breaks 10:00–10:15 and
            // 12:00–open, the 12:00 break gets the current time.
            for (ShiftBreak sb : shift.getShiftBreaks())
            {
                if (sb.getOffBreakDateTime() == null)
                {
                    sb.setOffBreakDateTime(new Date());
                    break;
                }
            }

            try
            {
                createShiftDao().insertShift(shift);

                // Only the broadcast depends on uploadNow; the sync payload and uploader run
                // either way.
                if (uploadNow)
                    AppEventBroadcasts.notifyTimeclockDbUpdated();

                SyncQueueHelper.publishPayload(new SyncPayloadDto()
                        .setActionType(SyncOperation.ClientUpdate)
                        .setObjectType(SyncEntityType.TimeClockShift)
                        .setPriorityType(SyncPriority.High)
                        .setData(new ShiftDto(shift).toJson()));

                new ShiftUploader(false);
                success = true;
            }
            catch (Exception e)
            {
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Error saving shift: " + e.toString());
            }
        }

        return success;
    }

    public static boolean clockOut(int userId, BigDecimal cashTips)
    {
        return clockOutAt(userId, cashTips, null);
    }

    public static boolean clockOutAt(int userId, BigDecimal cashTips, Date clockOutTime)
    {
        boolean success = false;

        // A latest shift that is clocked in or on break is accepted.
        if (!isShiftActive(userId, true))
        {
            DeviceHelper.showToast(application.getString(R.string.time_clock_not_clocked_in), Toast.LENGTH_SHORT);
        }
        else if (!isOnBreak(userId) || endBreakInternal(userId, false))
        {
            // Cash tips are set only here; every other populateShift caller passes null, which
            // overwrites any earlier value.
            Shift shift = buildShiftWithTips(userId, cashTips, ShiftStatusType.ClockedOut);
            // The end time is set before ShiftSummaryHours is built from this shift.
            shift.setClockOutDateTime((clockOutTime == null) ? new Date() : clockOutTime);

            ShiftSummaryHours shiftHours = new ShiftSummaryHours(shift,
                    isAllBreaksPaid(),
                    getPaidBreaksThreshold(),
                    isDailyOvertimeEnabled(),
                    getDailyHoursBeforeOvertime());

            // Each total is parsed back from the summary's formatted string, so the stored value
            // keeps only the digits that string shows.
            shift.setTotalPaidHours(new BigDecimal(shiftHours.getFormattedPaidHours()));
            shift.setTotalUnpaidHours(new BigDecimal(shiftHours.getFormattedUnpaidHours()));
            shift.setTotalHours(new BigDecimal(shiftHours.getFormattedTotalHours()));
            shift.setTotalBreakHours(new BigDecimal(shiftHours.getFormattedTotalBreakHours()));
            shift.setPaidRegularHours(new BigDecimal(shiftHours.getFormattedPaidRegularHours()));
            shift.setPaidDailyOvertimeHours(new BigDecimal(shiftHours.getFormattedPaidDailyOvertimeHours()));

            try
            {
                createShiftDao().insertShift(shift);

                AppEventBroadcasts.notifyTimeclockDbUpdated();

                SyncQueueHelper.publishPayload(new SyncPayloadDto()
                        .setActionType(SyncOperation.ClientUpdate)
                        .setObjectType(SyncEntityType.TimeClockShift)
                        .setPriorityType(SyncPriority.High)
                        .setData(new ShiftDto(shift).toJson()));

                new ShiftUploader(false);
                success = true;
            }
            catch (Exception e)
            {
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Error saving shift: " + e.toString());
            }
        }

        return success;
    }

    /**
     * Saves a shift edited elsewhere; newShift picks ClientAdd or ClientUpdate for the sync
     * payload. It is synchronized on the class, as are clockOutUser and deleteShift, so those
     * three never run at once. Unlike the clock methods, success starts true and only an exception
     * turns it false.
     */
    public static synchronized boolean saveShift(Shift shift, boolean newShift)
    {
        boolean success = true;

        try
        {
            // Set here because this shift does not pass through populateShift, which sets the flag
            // for the shifts it builds.
            shift.setServerUpdateNeeded(true);
            createShiftDao().insertShift(shift);

            AppEventBroadcasts.notifyTimeclockDbUpdated();

            SyncQueueHelper.publishPayload(new SyncPayloadDto()
                    .setActionType((newShift) ? SyncOperation.ClientAdd : SyncOperation.ClientUpdate)
                    .setObjectType(SyncEntityType.TimeClockShift)
                    .setPriorityType(SyncPriority.High)
                    .setData(new ShiftDto(shift).toJson()));

            new ShiftUploader(false);
        }
        catch (Exception e)
        {
            AuditLogger.logDebug(logTag, AuditEvent.Generic, "Error saving shift: " + e.toString());
            success = false;
        }

        return success;
    }

    public static synchronized void clockOutUser(long openShiftId, Date clockOutDateTime)
    {
        // Only the user id is taken from the loaded shift; clockOutAt then closes that user's
        // latest shift at the given time, with no cash tips.
        Shift shift = createShiftDao().getShift(openShiftId);
        TimeClockHelper.clockOutAt(shift.getUserId(), null, clockOutDateTime);
    }

    public static synchronized void deleteShift(Shift shift)
    {
        // Marks the shift Deleted with the server flag set instead of removing its row. The sync
        // payload carries just the shift number as text, under the TimeClockShiftNumber type.
        createShiftDao().updateRecordStatusAndServerFlag(shift.getShiftNumber(), ShiftRecordStatus.Deleted, true);

        AppEventBroadcasts.notifyTimeclockDbUpdated();

        SyncQueueHelper.publishPayload(new SyncPayloadDto()
                .setActionType(SyncOperation.ClientDelete)
                .setObjectType(SyncEntityType.TimeClockShiftNumber)
                .setPriorityType(SyncPriority.High)
                .setData(String.valueOf(shift.getShiftNumber())));

        new ShiftUploader(false);
    }

    /**
     * The four builders differ only in what they pass to populateShift: this one passes no
     * existing shift, and the others load the latest shift through loadShiftForUpdate.
     */
    private static Shift buildShiftForRole(int userId, int roleId, ShiftStatusType shiftStatusType, boolean recalcTotals)
    {
        return populateShift(userId, null, roleId, shiftStatusType, recalcTotals, null);
    }

    private static Shift buildCurrentShift(int userId, ShiftStatusType shiftStatusType)
    {
        return loadShiftForUpdate(userId, null, shiftStatusType, false);
    }

    private static Shift buildShiftWithStatus(int userId, ShiftStatusType shiftStatusType, boolean recalcTotals)
    {
        return loadShiftForUpdate(userId, null, shiftStatusType, recalcTotals);
    }

    private static Shift buildShiftWithTips(int userId, BigDecimal cashTips, ShiftStatusType shiftStatusType)
    {
        return loadShiftForUpdate(userId, cashTips, shiftStatusType, false);
    }

    /**
     * Keeps the latest shift's own role; a role id of 0 throws IllegalStateException. Its callers
     * build before their try blocks, so that exception goes on to their caller instead of being
     * logged.
     */
    private static Shift loadShiftForUpdate(int userId, BigDecimal cashTips, ShiftStatusType shiftStatusType, boolean recalcTotals)
    {
        Shift shift;
        shift = createShiftDao().getLatestShift(userId);
        if (shift.getRoleId() == 0)
            throw new IllegalStateException("getNewShiftStatus: current role should not be empty here");

        return populateShift(userId, cashTips, shift.getRoleId(), shiftStatusType, recalcTotals, shift);
    }

    /**
     * A new record is made only for ClockedIn with recalcTotals false. Then the passed shift is
     * ignored, clock-in and creation share one timestamp, and every total starts at zero. In every
     * other case the passed shift is reused and must be non-null. The fields after the if are
     * rewritten on every call, among them the register id, the user and role names looked up
     * again, and cashTips.
     */
    private static Shift populateShift(int userId, BigDecimal cashTips, int roleId, ShiftStatusType type, boolean recalcTotals, Shift shift)
    {
        Date currentDate = new Date();
        final boolean recordCreation = (type == ShiftStatusType.ClockedIn && !recalcTotals);
        if (recordCreation)
        {
            shift = new Shift();
            shift.setShiftNumber(UniqueNumberGenerator.next());
            shift.setRecordStatus(ShiftRecordStatus.Available);
            shift.setCreationDateTime(currentDate);
            shift.setClockInDateTime(currentDate);
            shift.setTotalPaidHours(BigDecimal.ZERO);
            shift.setTotalUnpaidHours(BigDecimal.ZERO);
            shift.setTotalHours(BigDecimal.ZERO);
            shift.setTotalBreakHours(BigDecimal.ZERO);
            shift.setPaidRegularHours(BigDecimal.ZERO);
            shift.setPaidDailyOvertimeHours(BigDecimal.ZERO);
        }
        shift.setServerUpdateNeeded(true);
        shift.setRevisionDateTime(currentDate);
        shift.setRegisterId(AppSettings.getRegisterId());
        shift.setUserId(userId);
        shift.setUserName(UserHelper.getDisplayNameFor(userId));
        shift.setRoleId(roleId);
        shift.setRoleName(getRoleName(roleId));
        shift.setShiftStatusType(type);
        shift.setCashTips(cashTips);
        return shift;
    }

    private static String getRoleName(int roleId)
    {
        // A missing role stores the literal N/A as the role name instead of null.
        String roleName = "N/A";
        RoleResponseDto role = getRoleById(roleId);
        if (role != null)
        {
            roleName = role.getName();
        }
        return roleName;
    }

    public static void showToast(String status)
    {
        DeviceHelper.showToast(status, Toast.LENGTH_SHORT);
    }

    /**
     * Keeps digits and periods only: "$1,234.50" becomes "1234.50", and "1.2.3" keeps both
     * periods.
     */
    public static String stripToNumber(String string)
    {
        return string.replaceAll("[^\\d.]", "");
    }

    /**
     * Negative amounts print as 0.00. Others round to two places with DecimalFormat's default
     * half-even mode, so 3.456 gives 3.46.
     */
    public static String formatCurrency(BigDecimal amount)
    {
        if (amount.compareTo(BigDecimal.ZERO) < 0)
            amount = BigDecimal.ZERO;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(amount);
    }

    public static String formatHours(long milliseconds)
    {
        // milliseconds / 1000 is integer division, so partial seconds drop before the hour
        // conversion. 5,400,000 ms gives 1.5 hours, printed 1.50, and a negative value prints
        // 0.00.
        double hours = milliseconds / 1000 / 60.0 / 60.0;

        if (hours < 0)
            hours = 0;

        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(hours);
    }

    public static String formatMinutesRoundedUp(long milliseconds)
    {
        // Partial seconds drop first, then any fraction of a minute rounds up. 61,000 ms is 61 s,
        // about 1.02 minutes, printed 2, while 60,999 ms is 60 s, printed 1.
        double ms = milliseconds / 1000 / 60.0;

        if (ms < 0)
            ms = 0;

        DecimalFormat df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.CEILING);
        return df.format(ms);
    }

    public static String formatTime(Date date)
    {
        // Each formatter builds a new SimpleDateFormat in the device locale but with the zone from
        // AppSettings, not the device default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        sdf.setTimeZone(AppSettings.getTimeZone());
        return sdf.format(date);
    }

    public static String formatMonthDay(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d", Locale.getDefault());
        sdf.setTimeZone(AppSettings.getTimeZone());
        return sdf.format(date);
    }

    public static String formatShortDate(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy", Locale.getDefault());
        sdf.setTimeZone(AppSettings.getTimeZone());
        return sdf.format(date);
    }

    public static String formatDate(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
        sdf.setTimeZone(AppSettings.getTimeZone());
        return sdf.format(date);
    }

    public static String formatTimeAndDate(Date date)
    {
        // The quoted ', ' inserts a literal comma and space, giving the time first and then the
        // full date.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a', 'M/d/yyyy", Locale.getDefault());
        sdf.setTimeZone(AppSettings.getTimeZone());
        return sdf.format(date);
    }

    /*
    *  Time Clock Toast Formatters
    * */
    public static String formatClockInToast(String employeeName, Date dateTime)
    {
        // The four toast formatters fill one shared template in the same argument order, name,
        // action text, time, date; only the action string differs.
        return String.format(
                MainApplication.getInstance().getString(R.string.time_clock_status_toast),
                employeeName,
                MainApplication.getInstance().getString(R.string.time_clock_status_toast_clocked_in),
                formatTime(dateTime),
                formatDate(dateTime));
    }

    public static String formatClockOutToast(String employeeName, Date dateTime)
    {
        return String.format(
                MainApplication.getInstance().getString(R.string.time_clock_status_toast),
                employeeName,
                MainApplication.getInstance().getString(R.string.time_clock_status_toast_clocked_out),
                formatTime(dateTime),
                formatDate(dateTime));
    }

    public static String formatBreakStartToast(String employeeName, Date dateTime)
    {
        return String.format(
                MainApplication.getInstance().getString(R.string.time_clock_status_toast),
                employeeName,
                MainApplication.getInstance().getString(R.string.time_clock_status_toast_started_break),
                formatTime(dateTime),
                formatDate(dateTime));
    }

    public static String formatBreakEndToast(String employeeName, Date dateTime)
    {
        return String.format(
                MainApplication.getInstance().getString(R.string.time_clock_status_toast),
                employeeName,
                MainApplication.getInstance().getString(R.string.time_clock_status_toast_ended_break),
                formatTime(dateTime),
                formatDate(dateTime));
    }

    /*
    *  UI Helpers
    * */
    public static List<LabeledValue> getTimeEntries(Shift shift)
    {
        // Entries come out in a fixed order: clock-in, then each break's start and end in list
        // order, then clock-out and cash tips. A null value is skipped, so an open break adds only
        // its start.
        List<LabeledValue> labeledValues = new ArrayList<>();

        if (shift.getClockInDateTime() != null)
        {
            labeledValues.add(new LabeledValue(ShiftStatusType.ClockedIn.action, shift.getClockInDateTime()));
        }

        if (shift.getShiftBreaks() != null)
        {
            for (ShiftBreak shiftBreak : shift.getShiftBreaks())
            {
                if (shiftBreak.getOnBreakDateTime() != null)
                    labeledValues.add(new LabeledValue(MainApplication.getInstance().getString(R.string.time_clock_break_start), shiftBreak.getOnBreakDateTime()));
                if (shiftBreak.getOffBreakDateTime() != null)
                    labeledValues.add(new LabeledValue(MainApplication.getInstance().getString(R.string.time_clock_break_end), shiftBreak.getOffBreakDateTime()));
            }
        }

        if (shift.getClockOutDateTime() != null)
        {
            labeledValues.add(new LabeledValue(ShiftStatusType.ClockedOut.action, shift.getClockOutDateTime()));
        }

        if (shift.getCashTips() != null)
        {
            labeledValues.add(new LabeledValue(MainApplication.getInstance().getString(R.string.time_clock_cash_tips), shift.getCashTips()));
        }

        return labeledValues;
    }

    public static void showCashTipsDialog(android.support.v4.app.FragmentManager fragmentManager)
    {
        // Looks the dialog up by tag first so a second call does not stack another one; if one is
        // found, it only logs.
        CashTipsDialogFragment fragment = (CashTipsDialogFragment) fragmentManager.findFragmentByTag(CashTipsDialogFragment.TAG);
        if (fragment == null)
        {
            CashTipsDialogFragment cashTipsDialogFragment = CashTipsDialogFragment.newInstance();
            cashTipsDialogFragment.show(fragmentManager, CashTipsDialogFragment.TAG);
        }
        else
        {
            PosLogger.logConfig("showCashTipsDialogFragment : Dialog already visible");
        }
    }

    /**
     * Finds the payroll period that holds the shift's clock-in and loads the user's ClockedOut
     * shifts in that period, ordered by clock-in. It walks those shifts week by week, summing
     * total hours. When a closed week goes above the weekly limit, the excess moves into weekly
     * overtime on that week's shifts. Returns a map from shift number to the changed DTOs, or null
     * when the feature is off, no period matches, the query fails or returns nothing, or no week
     * goes over; nothing is saved here.
     */
    public static Map<Long, ShiftDto> calculateWeeklyOvertime(Shift shift)
    {

        Map<Long, ShiftDto> overtimeShifts = null;
        if (isWeeklyOvertimeEnabled())
        {
            Date periodStartDate = null;
            Date periodEndDate = null;

            // The periods are built around the clock-in date.
            TimeClockPayrollPeriods payrollPeriods = new TimeClockPayrollPeriods(shift.getClockInDateTime());

            for (TimeClockPayrollPeriods.PayPeriodLabel label : payrollPeriods.getPayrollPeriods().keySet())
            {
                Date startDate = payrollPeriods.getPayrollPeriods().get(label).getStartDate();
                Date endDate = payrollPeriods.getPayrollPeriods().get(label).getEndDate();

                // Only a period that contains the clock-in time is used
                if ((shift.getClockInDateTime().equals(startDate)
                        || shift.getClockInDateTime().after(startDate))
                        && (shift.getClockInDateTime().before(endDate)
                        || shift.getClockInDateTime().equals(endDate)))
                {
                    periodStartDate = startDate;
                    periodEndDate = endDate;
                    break;
                }
            }

            if (periodStartDate != null && periodEndDate != null)
            {
                int totalDaysSinceStart;
                // firstDayOfWeek is the day number a week ends on, compared with Joda's
                // getDayOfWeek (1 Monday to 7 Sunday). A configured day above 1 gives that day
                // minus 1, and day 1 or an unset setting gives 7.
                int firstDayOfWeek = 1;
                DayOfWeekType dayOfWeekType = getPayPeriodStartDayOfWeek();
                if (dayOfWeekType != null && dayOfWeekType.dayOfWeek > 1)
                {
                    firstDayOfWeek = dayOfWeekType.dayOfWeek - 1;
                }
                else
                {
                    firstDayOfWeek = 7;
                }

                ShiftQuery shiftQuery = new ShiftQuery();
                List<ShiftStatusType> statusTypes = new ArrayList<>();
                statusTypes.add(ShiftStatusType.ClockedOut);
                shiftQuery.setStatusTypes(statusTypes);
                shiftQuery.setUserId(shift.getUserId());
                shiftQuery.setStartDateTime(periodStartDate);
                shiftQuery.setEndDateTime(periodEndDate);
                shiftQuery.setSortType(ShiftSortType.ClockInAsc);

                ShiftDao shiftDao = new ShiftDao(application);
                Cursor cursor = shiftDao.queryShifts(shiftQuery);
                List<Shift> shifts = null;
                boolean hasErrors = false;
                // Any error while reading rows sets hasErrors, which discards the whole list
                // below, and the cursor is closed in every case.
                try
                {
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            if (shifts == null)
                                shifts = new ArrayList<>();

                            Shift workerShift = shiftDao.cursorToShift(cursor);
                            shifts.add(workerShift);

                        } while (cursor.moveToNext());
                    }

                }
                catch (Exception ex)
                {
                    hasErrors = true;
                    PosLogger.logException(ex);
                }
                finally
                {
                    cursor.close();
                }

                if (shifts == null || shifts.size() == 0 || hasErrors)
                {
                    PosLogger.logConfigWithTag(logTag, "No shifts returned, skipping");
                    return overtimeShifts;
                }

                BigDecimal overTimeThreshold = new BigDecimal(String.valueOf(getWeeklyHoursBeforeOvertime()));
                BigDecimal totalHours = BigDecimal.ZERO;
                ShiftDto currentShift;
                boolean nextDayLess = false;
                Date lastShiftDate = new Date();
                // weekStartIndex marks the first shift of the open week, so the loop that spreads
                // overtime back never reaches into an earlier week.
                int weekStartIndex = 0;
                for (int i = 0; i < shifts.size(); i++)
                {
                    currentShift = new ShiftDto(shifts.get(i));
                    if (currentShift.getTotalHours() != null)
                    {
                        totalHours = totalHours.add(currentShift.getTotalHours());
                    }

                    // A week ends on firstDayOfWeek, the day number from getDayOfWeek(). It closes
                    // with this shift when the next shift starts after that day, or when this is the
                    // last shift and falls on that day.
                    totalDaysSinceStart = new DateTime(currentShift.getClockInDateTime()).getDayOfWeek();
                    if (i < shifts.size() - 1)
                    {
                        Shift nextShift = shifts.get(i + 1);
                        // Counts the days left from this shift's weekday to the end day. With the
                        // end on 7 and a Thursday (4) shift, (7 - 4 + 7) % 7 = 3, so a next shift
                        // 4 or more days later closes the week and one 3 days later, on Sunday,
                        // does not. A shift on the end day gives 0, so any next shift on a later
                        // date closes the week.
                        int daysToWeekEnd = (firstDayOfWeek - totalDaysSinceStart + 7) % 7;
                        nextDayLess = Days.daysBetween(new DateTime(currentShift.getClockInDateTime()).withTimeAtStartOfDay(),
                                new DateTime(nextShift.getClockInDateTime()).withTimeAtStartOfDay()).getDays() > daysToWeekEnd;
                    }
                    else
                        nextDayLess = totalDaysSinceStart == firstDayOfWeek;


                    if (nextDayLess)
                    {
                        // Overtime is only the hours above the limit: 45 total against 40 gives 5,
                        // and 38 gives 0.
                        BigDecimal totalWeeklyOvertime = (totalHours.compareTo(overTimeThreshold) > 0) ?
                                totalHours.subtract(overTimeThreshold) : BigDecimal.ZERO;

                        if (totalWeeklyOvertime.compareTo(BigDecimal.ZERO) > 0)
                        {
                            // Regular plus daily overtime hours are pooled, the weekly overtime is
                            // taken out of that pool, starting with the closing shift and moving back
                            // through the week's earlier shifts, and daily overtime is zeroed. Example: 8
                            // regular plus 2 daily OT, with 6 weekly OT, gives 4 regular, 0 daily
                            // and 6 weekly.
                            BigDecimal remainingWeeklyOvertime = totalWeeklyOvertime;
                            for (int j = i; j >= weekStartIndex && remainingWeeklyOvertime.compareTo(BigDecimal.ZERO) > 0; j--)
                            {
                                // The closing shift reuses currentShift; earlier shifts in the
                                // week get a fresh ShiftDto built from their Shift.
                                ShiftDto weekShift = (j == i) ? currentShift : new ShiftDto(shifts.get(j));
                                BigDecimal currentShiftTotalRegularAndDailyOT = weekShift.getPaidRegularHours().add(weekShift.getPaidDailyOvertimeHours());
                                BigDecimal shiftWeeklyOvertime = remainingWeeklyOvertime.min(currentShiftTotalRegularAndDailyOT);
                                // A shift with no regular or daily overtime hours left is skipped
                                // and does not enter the map.
                                if (shiftWeeklyOvertime.compareTo(BigDecimal.ZERO) <= 0)
                                    continue;
                                weekShift.setPaidDailyOvertimeHours(BigDecimal.ZERO);
                                weekShift.setPaidRegularHours(currentShiftTotalRegularAndDailyOT.subtract(shiftWeeklyOvertime));
                                weekShift.setPaidWeeklyOvertimeHours(shiftWeeklyOvertime);
                                remainingWeeklyOvertime = remainingWeeklyOvertime.subtract(shiftWeeklyOvertime);

                                if (overtimeShifts == null)
                                    overtimeShifts = new HashMap<>();

                                // Each shift index belongs to only one week and is visited once by
                                // this loop, so each shift number is put at most once.
                                overtimeShifts.put(weekShift.getShiftNumber(), weekShift);
                            }
                        }

                        // Reset after every closed week, whether or not it had overtime, so hours
                        // never carry into the next week. A final week whose last shift does not
                        // fall on the end day never closes and gets no weekly overtime.
                        totalHours = BigDecimal.ZERO;
                        weekStartIndex = i + 1;
                    }
                }
            }
            else
            {
                PosLogger.logConfigWithTag(logTag, "Weekly overtime start and/or end date is null, skipping");
            }
        }
        else
            PosLogger.logConfigWithTag(logTag, "Weekly overtime not enabled, skipping");

        return overtimeShifts;
    }
}
