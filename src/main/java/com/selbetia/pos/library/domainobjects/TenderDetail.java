/*
 * Holds one payment type's tender totals and moves them between Android components as a
 * Parcelable: a count, a summed amount, wallet and virtual-terminal flags, and a list of itemized
 * lines. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order. Each TenderItemizedDetail in the list is carried through its own CREATOR. compareTo sorts
 * entries by payment type key.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TenderDetail implements Parcelable, Comparable<TenderDetail>
{

    /**
     * Key used by compareTo, and the first value written to the parcel.
     */
    private int                         mPaymentTypeKey;
    private String                      mPaymentTypeName;
    private int                         mQuantity;
    private BigDecimal                  mTotalAmount;
    private boolean                     mIsWallet;
    private boolean                     mIsVirtualTerminal;
    private List<TenderItemizedDetail>  mItemizedDetail;

    /**
     * Starts a tender with nothing counted: quantity 0, total BigDecimal.ZERO, both flags false,
     * and an empty, mutable itemized list that callers can fill through getItemizedDetail.
     */
    public TenderDetail(int paymentTypeKey,
                        String paymentTypeName)
    {
        this.mPaymentTypeKey = paymentTypeKey;
        this.mPaymentTypeName = paymentTypeName;
        this.mQuantity = 0;
        this.mTotalAmount = BigDecimal.ZERO;
        this.mIsWallet = false;
        this.mIsVirtualTerminal = false;
        this.mItemizedDetail = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * mirrored on the other, or every later field is read from the wrong place.
     */
    protected TenderDetail(Parcel in)
    {
        mPaymentTypeKey = in.readInt();
        mPaymentTypeName = in.readString();
        mQuantity = in.readInt();
        // The total travels as its decimal string, so new BigDecimal restores both value and
        // scale; for example 12.50 comes back as 12.50, not 12.5.
        mTotalAmount = new BigDecimal(in.readString());
        mIsWallet = iM3ParcelHelper.readBoolean(in);
        mIsVirtualTerminal = iM3ParcelHelper.readBoolean(in);
        // readTypedList appends into the list it is given, so an empty list must exist first.
        mItemizedDetail = new ArrayList<>();
        in.readTypedList(mItemizedDetail, TenderItemizedDetail.CREATOR);
    }

    /**
     * Required by Parcelable; the system calls it to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<TenderDetail> CREATOR = new Creator<TenderDetail>()
    {
        @Override
        public TenderDetail createFromParcel(Parcel in)
        {
            return new TenderDetail(in);
        }

        @Override
        public TenderDetail[] newArray(int size)
        {
            return new TenderDetail[size];
        }
    };

    public int getPaymentTypeKey()
    {
        return mPaymentTypeKey;
    }

    public void setPaymentTypeKey(int paymentTypeKey) { this.mPaymentTypeKey = paymentTypeKey; }

    public String getPaymentTypeName()
    {
        return mPaymentTypeName;
    }

    public void setPaymentTypeName(String paymentTypeName)
    {
        this.mPaymentTypeName = paymentTypeName;
    }

    public int getQuantity() { return mQuantity; }

    public void setQuantity(int quantity)
    {
        this.mQuantity = quantity;
    }

    public BigDecimal getTotalAmount()
    {
        return mTotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount)
    {
        this.mTotalAmount = totalAmount;
    }

    public boolean isWallet()
    {
        return mIsWallet;
    }

    public void setIsWallet(boolean isWallet)
    {
        this.mIsWallet = isWallet;
    }

    public boolean isVirtualTerminal()
    {
        return mIsVirtualTerminal;
    }

    public void setIsVirtualTerminal(boolean isVirtualTerminal)
    {
        this.mIsVirtualTerminal = isVirtualTerminal;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show up in this object and in
     * what writeToParcel sends.
     */
    public List<TenderItemizedDetail> getItemizedDetail()
    {
        return mItemizedDetail;
    }

    public void setItemizedDetail(List<TenderItemizedDetail> itemizedDetail)
    {
        this.mItemizedDetail = itemizedDetail;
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
        dest.writeInt(mPaymentTypeKey);
        dest.writeString(mPaymentTypeName);
        dest.writeInt(mQuantity);
        // String.valueOf keeps the scale, which the Parcel constructor then restores with new
        // BigDecimal.
        dest.writeString(String.valueOf(mTotalAmount));
        iM3ParcelHelper.writeBoolean(dest, mIsWallet);
        iM3ParcelHelper.writeBoolean(dest, mIsVirtualTerminal);
        dest.writeTypedList(mItemizedDetail);
    }

    /**
     * Orders ascending by payment type key: key 3 against key 5 gives -2, so 3 sorts first. Only
     * the key is compared, so two entries with equal keys compare as 0 whatever their totals.
     */
    @Override
    public int compareTo(TenderDetail tenderDetail)
    {
        return this.mPaymentTypeKey - tenderDetail.getPaymentTypeKey();
    }
}
