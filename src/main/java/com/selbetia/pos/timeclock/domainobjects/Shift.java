/*
 * Holds one time-clock shift with its breaks, built either by copying another Shift or from a
 * ShiftDto that is checked first. The DTO constructor rejects a DTO lacking a positive shift
 * number, user id or role id. It also rejects one whose status contradicts its clock-out time or
 * open breaks, then copies the fields and fills blank names with "N/A". Hour totals and pay
 * figures are stored as given and never recomputed here. Breaks live in a list created lazily by
 * addShiftBreak, and compareTo orders shifts newest clock-in first.
 */
package com.selbetia.pos.timeclock.domainobjects;

import android.text.TextUtils;

import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.timeclock.dto.ShiftBreakDto;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Shift extends BaseDto implements Comparable<Shift>
{
    private long mShiftNumber;
    private ShiftRecordStatus mRecordStatus;
    /**
     * The two server flags are set only from the DTO constructor arguments, the setters or a copy;
     * nothing in this class changes them on its own.
     */
    private boolean mIsShiftOnServer;
    private boolean mIsServerUpdateNeeded;
    private Date mCreationDateTime;
    private Date mRevisionDateTime;
    private int mRegisterId;
    private ShiftStatusType mShiftStatusType;
    private int mUserId;
    private String mUserName;
    private int mRoleId;
    private String mRoleName;
    private Date mClockInDateTime;
    private Date mClockOutDateTime;
    private BigDecimal mPayRate;
    private BigDecimal mCashTips;
    /**
     * The hour and pay totals come straight from the DTO or source shift and may be null; nothing
     * here checks them against the clock times.
     */
    private BigDecimal mPaidRegularHours;
    private BigDecimal mPaidDailyOvertimeHours;
    private BigDecimal mTotalBreakHours;
    private BigDecimal mTotalHours;
    private BigDecimal mTotalPaidHours;
    private BigDecimal mTotalUnpaidHours;
    /**
     * Null until the first addShiftBreak or setShiftBreaks call; an empty source break list leaves
     * it null as well.
     */
    private List<ShiftBreak> mShiftBreaks;

    public Shift()
    {

    }

    /**
     * Scalar fields, Dates and BigDecimals are shared by reference, while each break is copied
     * into a new ShiftBreak, so editing the copy's breaks leaves the source's breaks untouched. A
     * source with a null or empty break list yields a copy whose list stays null.
     */
    public Shift(Shift shift)
    {
        this.setShiftNumber(shift.getShiftNumber());
        this.setRecordStatus(shift.getRecordStatus());
        this.setShiftOnServer(shift.isShiftOnServer());
        this.setServerUpdateNeeded(shift.isServerUpdateNeeded());
        this.setCreationDateTime(shift.getCreationDateTime());
        this.setRevisionDateTime(shift.getRevisionDateTime());
        this.setRegisterId(shift.getRegisterId());
        this.setShiftStatusType(shift.getShiftStatusType());
        this.setUserId(shift.getUserId());
        this.setUserName(shift.getUserName());
        this.setRoleId(shift.getRoleId());
        this.setRoleName(shift.getRoleName());
        this.setClockInDateTime(shift.getClockInDateTime());
        this.setClockOutDateTime(shift.getClockOutDateTime());
        this.setPayRate(shift.getPayRate());
        this.setCashTips(shift.getCashTips());
        this.setPaidRegularHours(shift.getPaidRegularHours());
        this.setPaidDailyOvertimeHours(shift.getPaidDailyOvertimeHours());
        this.setTotalHours(shift.getTotalHours());
        this.setTotalBreakHours(shift.getTotalBreakHours());
        this.setTotalPaidHours(shift.getTotalPaidHours());
        this.setTotalUnpaidHours(shift.getTotalUnpaidHours());
        // Guard needed because the source's list is null until a break has been added.
        if (shift.getShiftBreaks() != null)
        {
            for (ShiftBreak sb : shift.getShiftBreaks())
            {
                addShiftBreak(new ShiftBreak(sb));
            }
        }
    }

    /**
     * Validation runs before any field is copied; the record status and the two server flags come
     * from the arguments, not from the DTO.
     */
    public Shift(ShiftDto shiftDto, ShiftRecordStatus shiftRecordStatus, boolean isShiftOnServer, boolean isServerUpdateNeeded) throws Exception
    {
        // Collects every missing field name before throwing, so one message reports all of them.
        // For example, shift number 0 and role id -1 give "ShiftDto missing required data:
        // ShiftNumber RoleId".
        StringBuilder errs = new StringBuilder();
        if (shiftDto.getShiftNumber() <= 0)
        {
            errs.append(" ShiftNumber");
        }
        if (shiftDto.getUserId() <= 0)
        {
            errs.append(" UserId");
        }
        if (shiftDto.getRoleId() <= 0)
        {
            errs.append(" RoleId");
        }

        if (errs.length() > 0)
        {
            throw new IllegalArgumentException("ShiftDto missing required data:" + errs.toString());
        }

        this.setShiftNumber(shiftDto.getShiftNumber());
        this.setRecordStatus(shiftRecordStatus);
        this.setShiftOnServer(isShiftOnServer);
        this.setServerUpdateNeeded(isServerUpdateNeeded);
        this.setCreationDateTime(shiftDto.getCreationDateTime());
        this.setRevisionDateTime(shiftDto.getRevisionDateTime());
        this.setRegisterId(shiftDto.getRegisterId());

        // the status type must agree with the clock-out time and the breaks in the object
        if (shiftDto.getStatusType() != null)
        {
            // A clocked-in shift must not yet have a clock-out time; its breaks are not examined.
            if (shiftDto.getStatusType() == ShiftStatusType.ClockedIn)
            {
                if (shiftDto.getClockOutDateTime() != null)
                {
                    throw new IllegalArgumentException("ShiftStatusType is ClockedIn but shift contains ClockOutDateTime");
                }
            }
            else if (shiftDto.getStatusType() == ShiftStatusType.OnBreak)
            {
                // OnBreak needs at least one break whose off-break time is null. A DTO with no
                // breaks fails here, and one with only closed breaks fails the next check.
                if (shiftDto.getBreaks() == null || shiftDto.getBreaks().size() == 0)
                {
                    throw new IllegalArgumentException("ShiftStatusType is OnBreak but no breaks included");
                }

                // The loop keeps scanning after a match; any single open break is enough.
                boolean openBreakFound = false;
                for (ShiftBreakDto sb : shiftDto.getBreaks())
                {
                    if (sb.getOffBreakDateTime() == null)
                    {
                        openBreakFound = true;
                    }
                }
                if (!openBreakFound)
                {
                    throw new IllegalArgumentException("ShiftStatusType is OnBreak but no open breaks included");
                }
            }
            else if (shiftDto.getStatusType() == ShiftStatusType.ClockedOut)
            {
                if (shiftDto.getClockOutDateTime() == null)
                {
                    throw new IllegalArgumentException("ShiftStatusType is ClockedOut but shift missing ClockOutDateTime");
                }
            }
        }

        // Stored even when null; a null status skips all the consistency checks above, and values
        // other than ClockedIn, OnBreak and ClockedOut pass unchecked.
        this.setShiftStatusType(shiftDto.getStatusType());
        this.setUserId(shiftDto.getUserId());
        // TextUtils.isEmpty treats null and "" alike, so both become the placeholder "N/A"; a
        // shift built from a DTO therefore never has a null user name.
        if (!TextUtils.isEmpty(shiftDto.getUserName()))
        {
            this.setUserName(shiftDto.getUserName());
        }
        else
        {
            this.setUserName("N/A");
        }
        this.setRoleId(shiftDto.getRoleId());
        // Same placeholder rule for the role name.
        if (!TextUtils.isEmpty(shiftDto.getRoleName()))
        {
            this.setRoleName(shiftDto.getRoleName());
        }
        else
        {
            this.setRoleName("N/A");
        }

        // Clock times, pay rate, tips and hour totals are copied without checks, so any of them
        // may be null.
        this.setClockInDateTime(shiftDto.getClockInDateTime());
        this.setClockOutDateTime(shiftDto.getClockOutDateTime());
        this.setPayRate(shiftDto.getPayRate());
        this.setCashTips(shiftDto.getCashTips());
        this.setPaidRegularHours(shiftDto.getPaidRegularHours());
        this.setPaidDailyOvertimeHours(shiftDto.getPaidDailyOvertimeHours());
        this.setTotalHours(shiftDto.getTotalHours());
        this.setTotalBreakHours(shiftDto.getTotalBreakHours());
        this.setTotalPaidHours(shiftDto.getTotalPaidHours());
        this.setTotalUnpaidHours(shiftDto.getTotalUnpaidHours());

        // Each ShiftBreakDto becomes a new ShiftBreak in DTO order; nothing checks that its shift
        // number matches this shift's.
        if (shiftDto.getBreaks() != null)
        {
            for (ShiftBreakDto sb : shiftDto.getBreaks())
            {
                addShiftBreak(new ShiftBreak(sb));
            }
        }

    }

    public long getShiftNumber()
    {
        return mShiftNumber;
    }

    public void setShiftNumber(long shiftNumber)
    {
        this.mShiftNumber = shiftNumber;
    }

    public ShiftRecordStatus getRecordStatus()
    {
        return mRecordStatus;
    }

    public void setRecordStatus(ShiftRecordStatus recordStatus)
    {
        this.mRecordStatus = recordStatus;
    }

    public boolean isShiftOnServer()
    {
        return mIsShiftOnServer;
    }

    public void setShiftOnServer(boolean shiftOnServer)
    {
        this.mIsShiftOnServer = shiftOnServer;
    }

    public boolean isServerUpdateNeeded()
    {
        return mIsServerUpdateNeeded;
    }

    public void setServerUpdateNeeded(boolean serverUpdateNeeded)
    {
        this.mIsServerUpdateNeeded = serverUpdateNeeded;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        this.mCreationDateTime = creationDateTime;
    }

    public Date getRevisionDateTime()
    {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime)
    {
        this.mRevisionDateTime = revisionDateTime;
    }

    public int getRegisterId()
    {
        return mRegisterId;
    }

    public void setRegisterId(int registerId)
    {
        this.mRegisterId = registerId;
    }

    public ShiftStatusType getShiftStatusType()
    {
        return mShiftStatusType;
    }

    public void setShiftStatusType(ShiftStatusType shiftStatusType)
    {
        this.mShiftStatusType = shiftStatusType;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int userId)
    {
        this.mUserId = userId;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String userName)
    {
        this.mUserName = userName;
    }

    public int getRoleId()
    {
        return mRoleId;
    }

    public void setRoleId(int roleId)
    {
        this.mRoleId = roleId;
    }

    public String getRoleName()
    {
        return mRoleName;
    }

    public void setRoleName(String roleName)
    {
        this.mRoleName = roleName;
    }

    public Date getClockInDateTime()
    {
        return mClockInDateTime;
    }

    public void setClockInDateTime(Date clockInDateTime)
    {
        this.mClockInDateTime = clockInDateTime;
    }

    public Date getClockOutDateTime()
    {
        return mClockOutDateTime;
    }

    public void setClockOutDateTime(Date clockOutDateTime)
    {
        this.mClockOutDateTime = clockOutDateTime;
    }

    public BigDecimal getPayRate()
    {
        return mPayRate;
    }

    public void setPayRate(BigDecimal payRate)
    {
        this.mPayRate = payRate;
    }

    public BigDecimal getCashTips()
    {
        return mCashTips;
    }

    public void setCashTips(BigDecimal cashTips)
    {
        this.mCashTips = cashTips;
    }

    public BigDecimal getPaidRegularHours()
    {
        return mPaidRegularHours;
    }

    public void setPaidRegularHours(BigDecimal paidRegularHours)
    {
        this.mPaidRegularHours = paidRegularHours;
    }

    public BigDecimal getPaidDailyOvertimeHours()
    {
        return mPaidDailyOvertimeHours;
    }

    public void setPaidDailyOvertimeHours(BigDecimal paidDailyOvertimeHours)
    {
        this.mPaidDailyOvertimeHours = paidDailyOvertimeHours;
    }

    public BigDecimal getTotalBreakHours()
    {
        return mTotalBreakHours;
    }

    public void setTotalBreakHours(BigDecimal totalBreakHours)
    {
        this.mTotalBreakHours = totalBreakHours;
    }

    public BigDecimal getTotalHours()
    {
        return mTotalHours;
    }

    public void setTotalHours(BigDecimal totalHours)
    {
        this.mTotalHours = totalHours;
    }

    public BigDecimal getTotalPaidHours()
    {
        return mTotalPaidHours;
    }

    public void setTotalPaidHours(BigDecimal totalPaidHours)
    {
        this.mTotalPaidHours = totalPaidHours;
    }

    public BigDecimal getTotalUnpaidHours()
    {
        return mTotalUnpaidHours;
    }

    public void setTotalUnpaidHours(BigDecimal totalUnpaidHours)
    {
        this.mTotalUnpaidHours = totalUnpaidHours;
    }

    public List<ShiftBreak> getShiftBreaks()
    {
        return mShiftBreaks;
    }

    /**
     * Stores the caller's list itself, so a later addShiftBreak appends to that same list.
     */
    public void setShiftBreaks(List<ShiftBreak> shiftBreaks)
    {
        this.mShiftBreaks = shiftBreaks;
    }

    /**
     * Creates the list on first use; duplicates are not filtered and breaks stay in insertion
     * order.
     */
    public void addShiftBreak(ShiftBreak sb)
    {
        if (mShiftBreaks == null)
        {
            mShiftBreaks = new ArrayList<>();
        }
        mShiftBreaks.add(sb);
    }

    /**
     * Comparing another to this reverses natural Date order, so a 9:00 shift sorts before an 8:00
     * one. Both shifts need a non-null clock-in time, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(Shift another)
    {
        return another.getClockInDateTime().compareTo(this.getClockInDateTime());
    }
}
