/*
 * Tracks the refund state of one tender: its flags, the amount entered for it, a memo, and the
 * amount still refundable. The constructor derives that remaining amount from the tender's order
 * amount minus what was already refunded; callers then update it and the entered amount through
 * the setters.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.domainobjects.TxDbTender;

import java.math.BigDecimal;

public class TenderState
{

    private TxDbTender tender;
    private boolean enabled;
    private boolean zeroed;
    /**
     * Starts at zero and is the value getRefundAmount returns.
     */
    private BigDecimal amountPaid;
    private boolean split;
    private boolean locked;
    /**
     * Stays null when the state is not zeroed and no tender is given.
     */
    private BigDecimal remainingAmount;
    private boolean ready;
    private boolean selected;
    private String memo;
    private boolean refundAsCash;

    public TenderState( boolean zeroed, TxDbTender tender, boolean enabled, boolean split, boolean locked, boolean ready )
    {
        this.tender = tender;
        this.enabled = enabled;
        this.zeroed = zeroed;
        amountPaid = BigDecimal.ZERO;
        this.split = split;
        this.locked = locked;
        this.ready = ready;
        // A zeroed state has nothing left to refund regardless of the tender.
        if ( zeroed )
        {
            remainingAmount = BigDecimal.ZERO;
        }
        else if ( this.tender != null )
        {
            if ( this.tender.getRefundedAmount() != null )
            {
                // When the tip was refunded it is taken out of the refunded total first; e.g.
                // order 50, refunded 20, tip 5 refunded gives 15 and a remaining 35, while without
                // a tip refund the remaining is 30.
                BigDecimal amount = this.tender.isTipRefunded() ? this.tender.getRefundedAmount().subtract( this.tender.getTipAmount() ) : this.tender.getRefundedAmount();
                remainingAmount = this.tender.getOrderAmount().subtract( amount );
            }
            else
            {
                // No refund yet, so the full order amount is still refundable.
                remainingAmount = this.tender.getOrderAmount();
            }
        }
    }

    public TxDbTender getTender()
    {
        return tender;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public boolean isSplit()
    {
        return split;
    }

    public boolean isZeroed()
    {
        return zeroed;
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * The amount to refund on this tender, its tip included when isReady.
     */
    public BigDecimal getRefundAmount()
    {
        return amountPaid;
    }

    /**
     * Sets the value returned by getRefundAmount; there is no separate getter named for amount
     * paid.
     */
    public void setAmountPaid( BigDecimal amountPaid )
    {
        this.amountPaid = amountPaid;
    }

    public BigDecimal getRemainingAmount()
    {
        return remainingAmount;
    }

    /**
     * Overrides the value the constructor derived from the tender.
     */
    public void setRemainingAmount( BigDecimal remainingAmount )
    {
        this.remainingAmount = remainingAmount;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setReady( boolean ready )
    {
        this.ready = ready;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo( String memo )
    {
        this.memo = memo;
    }

    /**
     * Whether this tender's amount goes back as cash instead of to the tender itself.
     */
    public boolean isRefundAsCash()
    {
        return refundAsCash;
    }

    public void setRefundAsCash( boolean refundAsCash )
    {
        this.refundAsCash = refundAsCash;
    }
}
