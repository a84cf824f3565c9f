/*
 * Carries one shift as JSON, under the @SerializedName keys: identity, user and role, clock times,
 * pay figures and breaks. The two-argument constructor flattens a Shift domain object by copying
 * each value through the setters and turning each ShiftBreak into a ShiftBreakDto. Weekly overtime
 * hours come from the caller, not from the Shift. ShiftWebService sends these in updates, parses
 * them from update and delete replies, and they appear in ShiftPageDto pages and in both email
 * summary bodies.
 */
package com.selbetia.pos.timeclock.dto;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShiftDto extends BaseDto {

    @SerializedName("ShiftNumber")
    private long shiftNumber;
    @SerializedName("CreationDateTime")
    private Date creationDateTime;
    @SerializedName("RevisionDateTime")
    private Date revisionDateTime;
    @SerializedName("RegisterId")
    private int registerId;
    /**
     * The JSON key differs from the Java field name; the server sees only the key, so changing the
     * annotation changes the wire format.
     */
    @SerializedName("ShiftStatusTypeId")
    private ShiftStatusType statusType;
    @SerializedName("UserId")
    private int userId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("RoleId")
    private int roleId;
    @SerializedName("RoleName")
    private String roleName;
    @SerializedName("ClockInDateTime")
    private Date clockInDateTime;
    @SerializedName("ClockOutDateTime")
    private Date clockOutDateTime;
    @SerializedName("PayRate")
    private BigDecimal payRate;
    @SerializedName("CashTips")
    private BigDecimal cashTips;
    @SerializedName("PaidRegularHours")
    private BigDecimal paidRegularHours;
    @SerializedName("PaidDailyOvertimeHours")
    private BigDecimal paidDailyOvertimeHours;
    /**
     * Not copied from Shift. It is set only by the constructor's second argument or by the setter,
     * and stays null after the one-argument constructor.
     */
    @SerializedName("PaidWeeklyOvertimeHours")
    private BigDecimal paidWeeklyOvertimeHours;
    @SerializedName("TotalHours")
    private BigDecimal totalHours;
    @SerializedName("TotalBreakHours")
    private BigDecimal totalBreakHours;
    @SerializedName("TotalPaidHours")
    private BigDecimal totalPaidHours;
    @SerializedName("TotalUnpaidHours")
    private BigDecimal totalUnpaidHours;
    /**
     * Has no setter. It stays null unless the Shift constructor or JSON deserialization fills it.
     */
    @SerializedName("Breaks")
    private List<ShiftBreakDto> breaks;

    /**
     * Leaves numbers at 0 and objects at null, to be filled through the setters or from JSON.
     */
    public ShiftDto() {
    }

    /**
     * Passes null as weekly overtime, so getPaidWeeklyOvertimeHours returns null for DTOs built
     * this way.
     */
    public ShiftDto(Shift shift) {
        this(shift, null);
    }

    /**
     * Stores the same Date and BigDecimal references the Shift getters return; nothing is cloned.
     * Example: new ShiftDto(shift, new BigDecimal("2.5")) holds the shift's own figures plus 2.5
     * weekly overtime hours.
     */
    public ShiftDto(Shift shift, BigDecimal paidWeeklyOvertime) {
        setShiftNumber(shift.getShiftNumber());
        setCreationDateTime(shift.getCreationDateTime());
        setRevisionDateTime(shift.getRevisionDateTime());
        setRegisterId(shift.getRegisterId());
        setStatusType(shift.getShiftStatusType());
        setUserId(shift.getUserId());
        setUserName(shift.getUserName());
        setRoleId(shift.getRoleId());
        setRoleName(shift.getRoleName());
        setClockInDateTime(shift.getClockInDateTime());
        setClockOutDateTime(shift.getClockOutDateTime());
        setPayRate(shift.getPayRate());
        setCashTips(shift.getCashTips());
        setPaidRegularHours(shift.getPaidRegularHours());
        setPaidDailyOvertimeHours(shift.getPaidDailyOvertimeHours());
        setPaidWeeklyOvertimeHours(paidWeeklyOvertime);
        setTotalHours(shift.getTotalHours());
        setTotalBreakHours(shift.getTotalBreakHours());
        setTotalPaidHours(shift.getTotalPaidHours());
        setTotalUnpaidHours(shift.getTotalUnpaidHours());
        // A null break list leaves breaks null, while an empty list gives an empty ArrayList, so
        // the DTO keeps the difference between "no list" and "no breaks".
        if (shift.getShiftBreaks() != null) {
            breaks = new ArrayList<>();
            // Keeps the Shift's iteration order, with one ShiftBreakDto for each ShiftBreak.
            for (ShiftBreak shiftBreak : shift.getShiftBreaks()) {
                breaks.add(new ShiftBreakDto(shiftBreak));
            }
        }
    }

    public long getShiftNumber() {
        return shiftNumber;
    }

    public void setShiftNumber(long shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    public Date getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public Date getRevisionDateTime() {
        return revisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        this.revisionDateTime = revisionDateTime;
    }

    public int getRegisterId() {
        return registerId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    public ShiftStatusType getStatusType() {
        return statusType;
    }

    public void setStatusType(ShiftStatusType statusType) {
        this.statusType = statusType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public BigDecimal getPayRate() {
        return payRate;
    }

    public void setPayRate(BigDecimal payRate) {
        this.payRate = payRate;
    }

    public BigDecimal getCashTips() {
        return cashTips;
    }

    public void setCashTips(BigDecimal cashTips) {
        this.cashTips = cashTips;
    }

    public Date getClockInDateTime() {
        return clockInDateTime;
    }

    public void setClockInDateTime(Date clockInDateTime) {
        this.clockInDateTime = clockInDateTime;
    }

    public Date getClockOutDateTime() {
        return clockOutDateTime;
    }

    public void setClockOutDateTime(Date clockOutDateTime) {
        this.clockOutDateTime = clockOutDateTime;
    }

    public BigDecimal getPaidRegularHours() {
        return paidRegularHours;
    }

    public void setPaidRegularHours(BigDecimal paidRegularHours) {
        this.paidRegularHours = paidRegularHours;
    }

    public BigDecimal getPaidDailyOvertimeHours() {
        return paidDailyOvertimeHours;
    }

    public void setPaidDailyOvertimeHours(BigDecimal paidDailyOvertimeHours) {
        this.paidDailyOvertimeHours = paidDailyOvertimeHours;
    }

    public BigDecimal getPaidWeeklyOvertimeHours() {
        return paidWeeklyOvertimeHours;
    }

    public void setPaidWeeklyOvertimeHours(BigDecimal paidWeeklyOvertimeHours) {
        this.paidWeeklyOvertimeHours = paidWeeklyOvertimeHours;
    }

    public BigDecimal getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(BigDecimal totalHours) {
        this.totalHours = totalHours;
    }

    public BigDecimal getTotalBreakHours() {
        return totalBreakHours;
    }

    public void setTotalBreakHours(BigDecimal totalBreakHours) {
        this.totalBreakHours = totalBreakHours;
    }

    public BigDecimal getTotalPaidHours() {
        return totalPaidHours;
    }

    public void setTotalPaidHours(BigDecimal totalPaidHours) {
        this.totalPaidHours = totalPaidHours;
    }

    public BigDecimal getTotalUnpaidHours() {
        return totalUnpaidHours;
    }

    public void setTotalUnpaidHours(BigDecimal totalUnpaidHours) {
        this.totalUnpaidHours = totalUnpaidHours;
    }

    /**
     * Returns the DTO's own list, so changes made through it change this DTO's breaks.
     */
    public List<ShiftBreakDto> getBreaks() {
        return breaks;
    }

}
