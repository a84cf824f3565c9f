/*
 * Holds one row of a sales details table, made of six string cells and a flag for whether the row
 * is emphasised, and parcels it field by field. Rows live in the SalesDetails row list, which
 * writes them with writeTypedList, reads them back through this CREATOR, and copies them through
 * the seven-argument constructor.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

public class SalesDetailsDataRow implements Parcelable
{
    /**
     * SalesDetails reads rows through this creator with readTypedList; newArray lets Android build
     * typed arrays of rows.
     */
    public static final Parcelable.Creator<SalesDetailsDataRow> CREATOR = new Parcelable.Creator<SalesDetailsDataRow>()
    {
        @Override
        public SalesDetailsDataRow createFromParcel( Parcel in )
        {
            return new SalesDetailsDataRow( in );
        }

        @Override
        public SalesDetailsDataRow[] newArray( int size )
        {
            return new SalesDetailsDataRow[ size ];
        }
    };

    public static final String EMPTY = "";
    public static int HEADER_ROW_INDEX = 0;
    public static int TOTALS_ROW_INDEX = 1;

    private boolean mIsEmphasise;
    private String mValue1;
    private String mValue2;
    private String mValue3;
    private String mValue4;
    private String mValue5;
    private String mValue6;

    // default constructor
    public SalesDetailsDataRow()
    {
        // Sets every cell to EMPTY rather than null, so the getters return a non-null string until
        // a setter stores null.
        mIsEmphasise = false;
        mValue1 = EMPTY;
        mValue2 = EMPTY;
        mValue3 = EMPTY;
        mValue4 = EMPTY;
        mValue5 = EMPTY;
        mValue6 = EMPTY;
    }

    public SalesDetailsDataRow( boolean emphasize, String value1, String value2, String value3, String value4, String value5, String value6 )
    {
        // Stores the values as given, null included; the parameter order matches the getValue1 to
        // getValue6 order that the SalesDetails copy constructor passes.
        mIsEmphasise = emphasize;
        mValue1 = value1;
        mValue2 = value2;
        mValue3 = value3;
        mValue4 = value4;
        mValue5 = value5;
        mValue6 = value6;
    }

    // constructor
    protected SalesDetailsDataRow( Parcel in )
    {
        // Reads the flag and then the six cells, in the order writeToParcel writes them;
        // readString gives back null for any cell written as null.
        mIsEmphasise = iM3ParcelHelper.readBoolean( in );
        mValue1 = in.readString();
        mValue2 = in.readString();
        mValue3 = in.readString();
        mValue4 = in.readString();
        mValue5 = in.readString();
        mValue6 = in.readString();
    }

    // Getters and Setters
    public boolean isEmphasise()
    {
        return mIsEmphasise;
    }

    public void setEmphasise( boolean emphasise )
    {
        mIsEmphasise = emphasise;
    }

    public String getValue1()
    {
        return mValue1;
    }

    public void setValue1( String value )
    {
        mValue1 = value;
    }

    public String getValue2()
    {
        return mValue2;
    }

    public void setValue2( String value )
    {
        mValue2 = value;
    }

    public String getValue3()
    {
        return mValue3;
    }

    public void setValue3( String value )
    {
        mValue3 = value;
    }

    public String getValue4()
    {
        return mValue4;
    }

    public void setValue4( String value )
    {
        mValue4 = value;
    }

    public String getValue5()
    {
        return mValue5;
    }

    public void setValue5( String value )
    {
        mValue5 = value;
    }

    public String getValue6()
    {
        return mValue6;
    }

    public void setValue6( String value )
    {
        mValue6 = value;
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
        // The flag goes through iM3ParcelHelper on both sides, so the write and read helpers must
        // stay paired.
        iM3ParcelHelper.writeBoolean( out, mIsEmphasise );
        out.writeString( mValue1 );
        out.writeString( mValue2 );
        out.writeString( mValue3 );
        out.writeString( mValue4 );
        out.writeString( mValue5 );
        out.writeString( mValue6 );
    }
}
