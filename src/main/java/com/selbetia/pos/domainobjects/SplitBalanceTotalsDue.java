/*
 * Wraps a caller-supplied list of BigDecimal totals whose first entry is the lead total. The list
 * is kept by reference, so setLeadTotal and removeTotal also change the caller's list; with a null
 * or empty list getLeadTotal returns null and both mutators do nothing.
 */
package com.selbetia.pos.domainobjects;

import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;
import java.util.List;

public class SplitBalanceTotalsDue extends BaseDto {

    private List<BigDecimal> mTotals;

    public SplitBalanceTotalsDue(final List<BigDecimal> totals) {
        mTotals = totals;
    }

    public List<BigDecimal> getTotals() {
        return mTotals;
    }

    public boolean hasTotals() {
        return mTotals != null && mTotals.size() > 0;
    }

    public BigDecimal getLeadTotal() {
        return hasTotals() ? mTotals.get(0) : null;
    }

    public void setLeadTotal(final BigDecimal total) {
        if (hasTotals()) {
            mTotals.set(0, total);
        }
    }

    public boolean isLastTotal() {
        return mTotals != null && mTotals.size() == 1;
    }

    /**
     * List.remove(Object) drops only the first element equal under BigDecimal.equals, which also
     * compares scale, so 5.0 does not remove 5.00.
     */
    public void removeTotal(final BigDecimal total) {
        if (hasTotals()) {
            mTotals.remove(total);
        }
    }
}
