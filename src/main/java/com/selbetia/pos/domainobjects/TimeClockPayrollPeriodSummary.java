/*
 * Bundles one user's results for a payroll period: name, role map, the period itself, shift count,
 * paid hours and the shift list. All values come through the constructor and each can be replaced
 * by a plain setter. Nothing is computed here, so mTotalShifts and mTotalPaidHours stay as given
 * even if the shift list is later replaced.
 */
package com.selbetia.pos.domainobjects;

import com.selbetia.pos.timeclock.domainobjects.Shift;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class TimeClockPayrollPeriodSummary {

    private String mUserFullName;
    /**
     * Integer keys map to role names; the map is stored by reference, so later changes to the
     * caller's map show here.
     */
    private Map<Integer, String> mRoles;
    private TimeClockPayrollPeriods.PayrollPeriod mPayrollPeriod;
    private int mTotalShifts;
    /**
     * May be null if the caller passes null; no scale or rounding is applied.
     */
    private BigDecimal mTotalPaidHours;
    private List<Shift> mShifts;

    public TimeClockPayrollPeriodSummary(final String userFullName, final Map<Integer, String> roles, final TimeClockPayrollPeriods.PayrollPeriod payrollPeriod, final int totalShifts, final BigDecimal totalPaidHours, final List<Shift> shifts) {
        mUserFullName = userFullName;
        mRoles = roles;
        mPayrollPeriod = payrollPeriod;
        mTotalShifts = totalShifts;
        mTotalPaidHours = totalPaidHours;
        mShifts = shifts;
    }

    public String getUserFullName() {
        return mUserFullName;
    }

    public void setUserFullName(final String userFullName) {
        mUserFullName = userFullName;
    }

    public Map<Integer, String> getRoles() {
        return mRoles;
    }

    public void setRoles(final Map<Integer, String> roles) {
        mRoles = roles;
    }

    public TimeClockPayrollPeriods.PayrollPeriod getPayrollPeriod() {
        return mPayrollPeriod;
    }

    public void setPayrollPeriod(final TimeClockPayrollPeriods.PayrollPeriod payrollPeriod) {
        mPayrollPeriod = payrollPeriod;
    }

    public int getTotalShifts() {
        return mTotalShifts;
    }

    public void setTotalShifts(final int totalShifts) {
        mTotalShifts = totalShifts;
    }

    public BigDecimal getTotalPaidHours() {
        return mTotalPaidHours;
    }

    public void setTotalPaidHours(final BigDecimal totalPaidHours) {
        mTotalPaidHours = totalPaidHours;
    }

    public List<Shift> getShifts() {
        return mShifts;
    }

    /**
     * Replacing the shift list does not update mTotalShifts or mTotalPaidHours.
     */
    public void setShifts(final List<Shift> shifts) {
        mShifts = shifts;
    }
}
