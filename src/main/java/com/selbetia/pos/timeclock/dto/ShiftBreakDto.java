/*
 * Carries one break as JSON: the break's own number, the number of the shift it belongs to, and
 * its on-break and off-break times. It is built from a ShiftBreak by copying those four values,
 * and ShiftDto keeps a list of them.
 */
package com.selbetia.pos.timeclock.dto;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;

import java.util.Date;

public class ShiftBreakDto extends BaseDto {

    @SerializedName("ShiftBreakNumber")
    private long shiftBreakNumber;
    /**
     * Ties the break to its shift by number, not by an object reference.
     */
    @SerializedName("ShiftNumber")
    private long shiftNumber;
    @SerializedName("OnBreakDateTime")
    private Date onBreakDateTime;
    @SerializedName("OffBreakDateTime")
    private Date offBreakDateTime;

    public ShiftBreakDto() {
    }

    /**
     * Copies the four values as they are: the Date objects are shared rather than cloned, and a
     * null off-break time stays null.
     */
    public ShiftBreakDto(ShiftBreak shiftBreak) {
        setShiftBreakNumber(shiftBreak.getShiftBreakNumber());
        setShiftNumber(shiftBreak.getShiftNumber());
        setOnBreakDateTime(shiftBreak.getOnBreakDateTime());
        setOffBreakDateTime(shiftBreak.getOffBreakDateTime());
    }

    public long getShiftBreakNumber() {
        return shiftBreakNumber;
    }

    public void setShiftBreakNumber(long shiftBreakNumber) {
        this.shiftBreakNumber = shiftBreakNumber;
    }

    public long getShiftNumber() {
        return shiftNumber;
    }

    public void setShiftNumber(long shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    public Date getOnBreakDateTime() {
        return onBreakDateTime;
    }

    public void setOnBreakDateTime(Date onBreakDateTime) {
        this.onBreakDateTime = onBreakDateTime;
    }

    public Date getOffBreakDateTime() {
        return offBreakDateTime;
    }

    public void setOffBreakDateTime(Date offBreakDateTime) {
        this.offBreakDateTime = offBreakDateTime;
    }
}
