/*
 * Holds one break within a shift: its own number, the owning shift number and its on-break and
 * off-break times. It is copied from another break or from a ShiftBreakDto. An open break has a
 * null off-break time.
 */
package com.selbetia.pos.timeclock.domainobjects;

import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.timeclock.dto.ShiftBreakDto;

import java.util.Date;

public class ShiftBreak extends BaseDto implements Comparable<ShiftBreak>
{
    private long mShiftBreakNumber;
    private long mShiftNumber;
    private Date mOnBreakDateTime;
    private Date mOffBreakDateTime;

    public ShiftBreak()
    {

    }

    /**
     * Field-by-field copy; the two Date objects are shared with the source.
     */
    public ShiftBreak(ShiftBreak sb)
    {
        this.setShiftBreakNumber(sb.getShiftBreakNumber());
        this.setShiftNumber(sb.getShiftNumber());
        this.setOnBreakDateTime(sb.getOnBreakDateTime());
        this.setOffBreakDateTime(sb.getOffBreakDateTime());
    }

    /**
     * Takes the DTO values without checks, so either time may be null.
     */
    public ShiftBreak(ShiftBreakDto shiftBreakDto)
    {
        this.setShiftBreakNumber(shiftBreakDto.getShiftBreakNumber());
        this.setShiftNumber(shiftBreakDto.getShiftNumber());
        this.setOnBreakDateTime(shiftBreakDto.getOnBreakDateTime());
        this.setOffBreakDateTime(shiftBreakDto.getOffBreakDateTime());
    }

    public long getShiftBreakNumber()
    {
        return mShiftBreakNumber;
    }

    public void setShiftBreakNumber(long shiftBreakNumber)
    {
        this.mShiftBreakNumber = shiftBreakNumber;
    }

    public long getShiftNumber()
    {
        return mShiftNumber;
    }

    public void setShiftNumber(long shiftNumber)
    {
        this.mShiftNumber = shiftNumber;
    }

    public Date getOnBreakDateTime()
    {
        return mOnBreakDateTime;
    }

    public void setOnBreakDateTime(Date onBreakDateTime)
    {
        this.mOnBreakDateTime = onBreakDateTime;
    }

    public Date getOffBreakDateTime()
    {
        return mOffBreakDateTime;
    }

    public void setOffBreakDateTime(Date offBreakDateTime)
    {
        this.mOffBreakDateTime = offBreakDateTime;
    }

    /**
     * Orders the latest on-break time first, the reverse of natural Date order. A null on-break
     * time on either side throws NullPointerException.
     */
    @Override
    public int compareTo(ShiftBreak another)
    {
        return another.getOnBreakDateTime().compareTo(this.getOnBreakDateTime());
    }
}
