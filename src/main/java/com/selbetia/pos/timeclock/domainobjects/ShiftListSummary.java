/*
 * Accumulates figures for a list of shifts: a shift count, a role id to name map, summed paid
 * hours and the shifts themselves. Each is filled by the caller through its add method or setter.
 */
package com.selbetia.pos.timeclock.domainobjects;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiftListSummary
{

    private int mTotalShifts = 0;
    private Map<Integer, String> mRoles = new HashMap<>();
    private BigDecimal mPaidHours = BigDecimal.ZERO;
    private List<Shift> mShifts = new ArrayList<>();

    /**
     * Silences Android lint's advice to use a SparseArray for the Integer-keyed role map.
     */
    @SuppressLint("UseSparseArrays")
    public ShiftListSummary()
    {

    }

    public int getTotalShifts()
    {
        return mTotalShifts;
    }

    /**
     * Not updated by addShift, so the caller must keep it in step.
     */
    public void setTotalShifts(int totalShifts)
    {
        this.mTotalShifts = totalShifts;
    }

    public Map<Integer, String> getRoles()
    {
        return mRoles;
    }

    public void setRoles(Map<Integer, String> roles)
    {
        this.mRoles = roles;
    }

    public BigDecimal getPaidHours()
    {
        return mPaidHours;
    }

    public void setPaidHours(BigDecimal paidHours)
    {
        this.mPaidHours = paidHours;
    }

    public List<Shift> getShifts()
    {
        return mShifts;
    }

    public void setShifts(List<Shift> shifts)
    {
        this.mShifts = shifts;
    }

    /**
     * Null is ignored. Otherwise the sum is replaced by a new BigDecimal, e.g. 0 + 7.5 + 2.25
     * gives 9.75.
     */
    public void addPaidHours(BigDecimal paidHours)
    {
        if (paidHours != null)
        {
            mPaidHours = mPaidHours.add(paidHours);
        }
    }

    /**
     * The first name seen for an id wins; later names for the same id are dropped.
     */
    public void addRole(int roleId, String roleName)
    {
        if (!mRoles.containsKey(roleId))
        {
            mRoles.put(roleId, roleName);
        }
    }

    /**
     * Does nothing if setShifts stored null.
     */
    public void addShift(Shift shift)
    {
        if (mShifts != null)
        {
            mShifts.add(shift);
        }
    }
}
