/*
 * Carries one extra flag for a cart discount, whether its amount is open. Gson maps the flag from
 * the IsOpenAmount JSON key, and the object can be passed through an Android Parcel.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

public class CartDiscountAdditionalInfo extends BaseDto implements Parcelable
{
    @SerializedName("IsOpenAmount")
    private boolean mIsOpenAmount;

    public boolean isOpenAmount()
    {
        return mIsOpenAmount;
    }

    public void setOpenAmount(boolean openAmount)
    {
        mIsOpenAmount = openAmount;
    }

    public CartDiscountAdditionalInfo() { }

    /**
     * A null source leaves the flag at its default of false instead of failing.
     */
    public CartDiscountAdditionalInfo(CartDiscountAdditionalInfo info)
    {
        if(info != null)
        {
            mIsOpenAmount = info.isOpenAmount();
        }
    }

    /**
     * Reads the single boolean that writeToParcel writes. Both sides must stay in step if fields
     * are added.
     */
    public CartDiscountAdditionalInfo(Parcel source)
    {
        mIsOpenAmount = iM3ParcelHelper.readBoolean(source);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        iM3ParcelHelper.writeBoolean(dest, mIsOpenAmount);
    }

    /**
     * Android uses this to rebuild instances from a Parcel.
     */
    public static final Creator<CartDiscountAdditionalInfo> CREATOR = new Creator<CartDiscountAdditionalInfo>()
    {
        @Override
        public CartDiscountAdditionalInfo createFromParcel(Parcel source)
        {
            return new CartDiscountAdditionalInfo(source);
        }

        @Override
        public CartDiscountAdditionalInfo[] newArray(int size)
        {
            return new CartDiscountAdditionalInfo[size];
        }
    };
}
