/*
 * Holds one titled block of a sales report, identified by an integer id, with a count, a list of
 * six-column rows and up to three totals, and passes it between Android components as a
 * Parcelable. The parcel constructor and writeToParcel share one field order, and the nested row
 * and totals classes supply their own parcel code. The copy constructor builds new row and totals
 * objects, so the copy's rows and totals can be edited without touching the source's, and
 * compareTo sorts blocks by ascending id.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SalesDetails implements Parcelable, Comparable<SalesDetails>
{
    public static final Parcelable.Creator<SalesDetails> CREATOR = new Parcelable.Creator<SalesDetails>()
    {
        @Override
        public SalesDetails createFromParcel(Parcel in)
        {
            return new SalesDetails(in);
        }

        @Override
        public SalesDetails[] newArray(int size)
        {
            return new SalesDetails[ size ];
        }
    };

    /**
     * These ids run from 0 to 11, and compareTo sorts by id, so blocks built with them sort in the
     * order listed here.
     */
    public static int CREDIT_CARD_ID = 0;
    public static int CHECKS_ID = 1;
    public static int CASH_ID = 2;
    public static int EWALLET_ID = 3;
    public static int PURCHASE_ORDER_ID = 4;
    public static int SCHOLASTIC_DOLLARS_ID = 5;
    public static int GIFT_CERTIFICATES_PURCHASED_ID = 6;
    public static int GIFT_CERTIFICATES_REDEEMED_ID = 7;
    public static int ALL_FOR_BOOKS_COLLECTED_ID = 8;
    public static int ALL_FOR_BOOKS_REDEEMED_ID = 9;
    public static int DISCOUNTS_ID = 10;
    public static int PURCHASER_TYPE_ID = 11;

    private int mId;
    private String mHeader;
    private int mCount;
    private List<SalesDetailsDataRow> mDataRows;
    private SalesDetailsTotals mTotals;

    private int mPriorityColumnIndex;

    // Constructor
    public SalesDetails( int id, String header, SalesDetailsTotals totals )
    {
        mId = id;
        mHeader = header;
        mCount = 0;
        mDataRows = new ArrayList<>();
        mTotals = totals;
        mPriorityColumnIndex = 1;
    }

    public SalesDetails( int id, String header, SalesDetailsTotals totals, int count )
    {
        mId = id;
        mHeader = header;
        mCount = count;
        mDataRows = new ArrayList<>();
        mTotals = totals;
        mPriorityColumnIndex = 1;
    }

    public SalesDetails( SalesDetails salesDetails )
    {
        mId = salesDetails.getId();
        mHeader = salesDetails.getHeader();
        mCount = salesDetails.getCount();
        mDataRows = new ArrayList<>();
        for ( SalesDetailsDataRow dataRow : salesDetails.getDataRows() )
        {
            mDataRows.add( new SalesDetailsDataRow( dataRow.isEmphasise(),
                                                    dataRow.getValue1(),
                                                    dataRow.getValue2(),
                                                    dataRow.getValue3(),
                                                    dataRow.getValue4(),
                                                    dataRow.getValue5(),
                                                    dataRow.getValue6() ) );
        }
        mTotals = new SalesDetailsTotals();
        // Only non-null totals are copied; the rest stay null from the default SalesDetailsTotals
        // constructor, which gives the same result as copying all three.
        if ( salesDetails.getTotals().getTotal1() != null )
        {
            mTotals.setTotal1( salesDetails.getTotals().getTotal1() );
        }
        if ( salesDetails.getTotals().getTotal2() != null )
        {
            mTotals.setTotal2( salesDetails.getTotals().getTotal2() );
        }
        if ( salesDetails.getTotals().getTotal3() != null )
        {
            mTotals.setTotal3( salesDetails.getTotals().getTotal3() );
        }
        mPriorityColumnIndex = salesDetails.getPriorityColumnIndex();
    }

    // constructor
    protected SalesDetails( Parcel in )
    {
        // Reads in exactly the order writeToParcel writes: id, header, count, rows, totals,
        // priority index; a mismatch would misread every later field.
        mId = in.readInt();
        mHeader = in.readString();
        mCount = in.readInt();
        mDataRows = new ArrayList<>();
        in.readTypedList( mDataRows, SalesDetailsDataRow.CREATOR );
        mTotals = in.readParcelable( SalesDetailsTotals.class.getClassLoader() );
        mPriorityColumnIndex = in.readInt();
    }


    // Getters and Setters
    public int getId()
    {
        return mId;
    }

    public void setId( int id )
    {
        mId = id;
    }

    public String getHeader()
    {
        return mHeader;
    }

    public void setHeader( String header )
    {
        mHeader = header;
    }

    public int getCount()
    {
        return mCount;
    }

    public void setCount( int count )
    {
        mCount = count;
    }

    public List<SalesDetailsDataRow> getDataRows()
    {
        // Returns the live list rather than a copy, so callers that add rows change this object
        // directly.
        return mDataRows;
    }

    public void setDataRows( List<SalesDetailsDataRow> dataRow )
    {
        mDataRows = dataRow;
    }

    public SalesDetailsTotals getTotals()
    {
        return mTotals;
    }

    public void setTotals( SalesDetailsTotals totals )
    {
        mTotals = totals;
    }

    public int getPriorityColumnIndex()
    {
        return mPriorityColumnIndex;
    }

    public void setPriorityColumnIndex( int priorityColumnIndex )
    {
        mPriorityColumnIndex = priorityColumnIndex;
    }

    // Implements Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( mId );
        dest.writeString( mHeader );
        dest.writeInt( mCount );
        // writeTypedList writes no class names for the rows, which is why the reader must pass
        // SalesDetailsDataRow.CREATOR.
        dest.writeTypedList( mDataRows );
        dest.writeParcelable( mTotals, flags );
        dest.writeInt( mPriorityColumnIndex );
    }

    @Override
    public int compareTo( SalesDetails obj ) {
        // Integer.compare avoids the overflow that subtracting ids could cause; for ids 2 and 10
        // it returns a negative value, so id 2 sorts first.
        int compare = Integer.compare(getId(), obj.getId());

        return compare;
    }
}
