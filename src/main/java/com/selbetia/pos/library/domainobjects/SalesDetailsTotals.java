/*
 * Carries up to three optional totals as BigDecimal, where null marks a total that is not set, and
 * parcels them in a fixed order. SalesDetails holds one of these per block and copies only the
 * non-null totals when it copies itself.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class SalesDetailsTotals implements Parcelable
{
    public static final Parcelable.Creator<SalesDetailsTotals> CREATOR = new Parcelable.Creator<SalesDetailsTotals>()
    {
        @Override
        public SalesDetailsTotals createFromParcel( Parcel in )
        {
            return new SalesDetailsTotals( in );
        }

        @Override
        public SalesDetailsTotals[] newArray( int size )
        {
            return new SalesDetailsTotals[ size ];
        }
    };

    /**
     * BigDecimal is immutable, so the SalesDetails copy constructor can share these values between
     * objects without later changes leaking across.
     */
    private BigDecimal mTotal1;
    private BigDecimal mTotal2;
    private BigDecimal mTotal3;

    // default constructor
    public SalesDetailsTotals()
    {
        // All three start null, the unset state that the SalesDetails copy constructor checks for.
        mTotal1 = null;
        mTotal2 = null;
        mTotal3 = null;
    }

    public SalesDetailsTotals( BigDecimal total1 )
    {
        // Sets only the first total; the other two stay null.
        mTotal1 = total1;
        mTotal2 = null;
        mTotal3 = null;
    }

    // Note the argument order: the first argument is total 2, the second total 1.
    public SalesDetailsTotals( BigDecimal total2, BigDecimal total1, BigDecimal total3 )
    {
        mTotal1 = total1;
        mTotal2 = total2;
        mTotal3 = total3;
    }

    // constructor
    protected SalesDetailsTotals( Parcel in )
    {
        // Reads total1, total2 and total3 in the order writeToParcel writes them, using the
        // iM3ParcelHelper BigDecimal helpers, so the reader and writer must change together.
        mTotal1 = iM3ParcelHelper.readBigDecimal( in );
        mTotal2 = iM3ParcelHelper.readBigDecimal( in );
        mTotal3 = iM3ParcelHelper.readBigDecimal( in );
    }

    // Getters and Setters
    public BigDecimal getTotal1()
    {
        return mTotal1;
    }

    public void setTotal1( BigDecimal total1 )
    {
        mTotal1 = total1;
    }

    public BigDecimal getTotal2()
    {
        return mTotal2;
    }

    public void setTotal2( BigDecimal total2 )
    {
        mTotal2 = total2;
    }

    public BigDecimal getTotal3()
    {
        return mTotal3;
    }

    public void setTotal3( BigDecimal total3 )
    {
        mTotal3 = total3;
    }

    // Implements Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        iM3ParcelHelper.writeBigDecimal( out, mTotal1 );
        iM3ParcelHelper.writeBigDecimal( out, mTotal2 );
        iM3ParcelHelper.writeBigDecimal( out, mTotal3 );
    }
}
