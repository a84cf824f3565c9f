/*
 * Carries one itemized line of a tender, a description and an amount, as a Parcelable so that
 * TenderDetail can write and read a list of them.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class TenderItemizedDetail implements Parcelable
{
    private String                      mDescription;
    private BigDecimal                  mAmount;

    public TenderItemizedDetail(String description,
                                BigDecimal amount)
    {
        this.mDescription = description;
        this.mAmount = amount;
    }

    /**
     * Reads the description and then the amount string, the same order writeToParcel uses.
     */
    protected TenderItemizedDetail(Parcel in)
    {
        mDescription = in.readString();
        mAmount = new BigDecimal(in.readString());
    }

    public static final Creator<TenderItemizedDetail> CREATOR = new Creator<TenderItemizedDetail>()
    {
        @Override
        public TenderItemizedDetail createFromParcel(Parcel in)
        {
            return new TenderItemizedDetail(in);
        }

        @Override
        public TenderItemizedDetail[] newArray(int size)
        {
            return new TenderItemizedDetail[size];
        }
    };

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        this.mDescription = description;
    }

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,
                              int flags)
    {
        dest.writeString(mDescription);
        // The amount is sent as its decimal string so the Parcel constructor can rebuild it with
        // new BigDecimal and keep its scale, for example 5.00 stays 5.00.
        dest.writeString(String.valueOf(mAmount));
    }
}
