/*
 * Groups the mutable flags and settings that steer cart calculation and storage, together with a
 * comparator for cart objects, a revenue level rate and a callback for alerting the user. Setters
 * return the same instance so settings can be chained. The copy constructor lets a caller take a
 * snapshot of another instance's settings before changing its own.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;
import java.util.Comparator;

// this class is to contain Cart behavior variables that change often in one run of an application depending on the state
public class CartBehavior
{
    private boolean mInMemoryOnly;
    private boolean mIsAsyncDb;
    private boolean mIsCalculatingRefund;

    private Comparator<CartObject> mCartObjectComparator;
    private BigDecimal mCurrentRevenueLevelRate;
    private boolean mOnlyUseRevenueIfManualDiscountsPresent;

    private CartBehaviorCallbacks mCallbacks;

    /**
     * With this constructor every flag is false, and the comparator, rate and callbacks are null
     * until they are set.
     */
    public CartBehavior() { }

    /**
     * Copies field by field. The comparator, rate and callbacks are shared references, so both
     * instances point at the same objects. Later setter calls on one instance still never affect
     * the other.
     */
    public CartBehavior(CartBehavior from)
    {
        mInMemoryOnly = from.isInMemoryOnly();
        mIsAsyncDb = from.isAsyncDb();
        mIsCalculatingRefund = from.isCalculatingRefund();
        mCartObjectComparator = from.getCartObjectComparator();
        mCurrentRevenueLevelRate = from.getCurrentRevenueLevelRate();
        mOnlyUseRevenueIfManualDiscountsPresent = from.isOnlyUseRevenueIfManualDiscountsPresent();
        mCallbacks = from.getCallbacks();
    }

    public boolean isInMemoryOnly()
    {
        return mInMemoryOnly;
    }

    /**
     * Each setter returns this, which allows calls such as new
     * CartBehavior().setInMemoryOnly(true).setAsyncDb(false).
     */
    public CartBehavior setInMemoryOnly(boolean inMemoryOnly)
    {
        mInMemoryOnly = inMemoryOnly;
        return this;
    }

    public boolean isAsyncDb()
    {
        return mIsAsyncDb;
    }

    public CartBehavior setAsyncDb(boolean asyncDb)
    {
        mIsAsyncDb = asyncDb;
        return this;
    }

    public boolean isCalculatingRefund()
    {
        return mIsCalculatingRefund;
    }

    public CartBehavior setCalculatingRefund(boolean calculatingRefund)
    {
        mIsCalculatingRefund = calculatingRefund;
        return this;
    }

    public Comparator<CartObject> getCartObjectComparator()
    {
        return mCartObjectComparator;
    }

    public CartBehavior setCartObjectComparator(Comparator<CartObject> cartObjectComparator)
    {
        mCartObjectComparator = cartObjectComparator;
        return this;
    }

    public BigDecimal getCurrentRevenueLevelRate()
    {
        return mCurrentRevenueLevelRate;
    }

    public CartBehavior setCurrentRevenueLevelRate(BigDecimal currentRevenueLevelRate)
    {
        mCurrentRevenueLevelRate = currentRevenueLevelRate;
        return this;
    }

    public boolean isOnlyUseRevenueIfManualDiscountsPresent()
    {
        return mOnlyUseRevenueIfManualDiscountsPresent;
    }

    public CartBehavior setOnlyUseRevenueIfManualDiscountsPresent(boolean onlyUseRevenueIfManualDiscountsPresent)
    {
        mOnlyUseRevenueIfManualDiscountsPresent = onlyUseRevenueIfManualDiscountsPresent;
        return this;
    }

    public CartBehaviorCallbacks getCallbacks()
    {
        return mCallbacks;
    }

    public CartBehavior setCallbacks(CartBehaviorCallbacks callbacks)
    {
        mCallbacks = callbacks;
        return this;
    }

    /**
     * A single-method hook stored in mCallbacks. getCallbacks returns null until setCallbacks is
     * called, so a caller must check for null before invoking onAlertUser.
     */
    public interface CartBehaviorCallbacks
    {
        void onAlertUser();
    }
}
