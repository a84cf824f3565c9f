/*
 * Represents a fee on a cart transaction: its numbers, charged and refunded amounts, name, program
 * type and value type, set amount or percentage, status, refundable flag, and two parallel lists
 * that tie the fee to tenders. An instance can be built empty, copied from another fee, read from
 * a transfer object or read back from a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order. compareTo orders fees by name.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionFeeDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartFee implements Parcelable, Comparable<CartFee>
{
    /**
     * The identifiers are plain longs and default to 0 when not set.
     */
    private long mFeeNumber;
    private long mParentFeeNumber;
    private long mTransactionNumber;

    /**
     * BigDecimal values are immutable, so copies that share these references cannot change each
     * other's amounts.
     */
    private BigDecimal mAmount;
    private BigDecimal mRefundedAmount;

    private String mName;

    private TenderProgramType mType;
    private TenderProgramValueType mValueType;

    private BigDecimal mSetAmount;
    private BigDecimal mSetPercentage;

    private FeeStatusType mFeeStatus;

    private boolean mIsRefundable;

    // this is implied by the order, a tender number with an index of 4 corresponds to a tender fee amount with the same index
    private List<Long> mAssociatedTenderNumbers;
    /**
     * This list is kept index-aligned with mAssociatedTenderNumbers, and adding to one list
     * without the other breaks the pairing. For example, numbers [12, 15] with amounts [1.00,
     * 0.50] mean tender 12 carries 1.00 and tender 15 carries 0.50.
     */
    private List<BigDecimal> mAssociatedTenderFeeAmounts;

    /**
     * A new fee starts out refundable, with every number field at 0 and every object field null.
     */
    public CartFee()
    {
        mIsRefundable = true;
    }

    public CartFee(CartFee from)
    {
        // This is set before the null check, so a copy of null still ends up refundable, like the
        // no-argument constructor.
        mIsRefundable = true;

        if(from != null)
        {
            mFeeNumber = from.getFeeNumber();
            mParentFeeNumber = from.getParentFeeNumber();
            mTransactionNumber = from.getTransactionNumber();
            mAmount = from.getAmount();
            mRefundedAmount = from.getRefundedAmount();
            mName = from.getName();
            mType = from.getType();
            mValueType = from.getValueType();
            mSetAmount = from.getSetAmount();
            mSetPercentage = from.getSetPercentage();
            mFeeStatus = from.getFeeStatus();
            mIsRefundable = from.isRefundable();

            // The lists are copied into new ArrayLists, so adding to the copy's lists leaves the
            // source's lists unchanged. A null list stays null.
            if(from.getAssociatedTenderNumbers() != null)
            {
                mAssociatedTenderNumbers = new ArrayList<Long>(from.getAssociatedTenderNumbers().size());
                mAssociatedTenderNumbers.addAll(from.getAssociatedTenderNumbers());
            }

            if(from.getAssociatedTenderFeeAmounts() != null)
            {
                mAssociatedTenderFeeAmounts = new ArrayList<BigDecimal>(from.getAssociatedTenderFeeAmounts().size());
                mAssociatedTenderFeeAmounts.addAll(from.getAssociatedTenderFeeAmounts());
            }
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Enum values come back through
     * fromKey on their stored int keys.
     */
    protected CartFee(Parcel in)
    {
        mFeeNumber = in.readLong();
        mParentFeeNumber = in.readLong();
        mTransactionNumber = in.readLong();
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mRefundedAmount = iM3ParcelHelper.readBigDecimal(in);
        mName = in.readString();
        mType = TenderProgramType.fromKey(in.readInt());
        mValueType = TenderProgramValueType.fromKey(in.readInt());
        mSetAmount = iM3ParcelHelper.readBigDecimal(in);
        mSetPercentage = iM3ParcelHelper.readBigDecimal(in);
        mFeeStatus = FeeStatusType.fromKey(in.readInt());
        mIsRefundable = iM3ParcelHelper.readBoolean(in);

        // The lists are created before reading, so a fee read from a parcel always has non-null
        // lists, even where the copy or transfer-object constructors would leave them null.
        mAssociatedTenderNumbers = new ArrayList<Long>();
        in.readList(mAssociatedTenderNumbers, null);

        mAssociatedTenderFeeAmounts = new ArrayList<BigDecimal>();
        in.readList(mAssociatedTenderFeeAmounts, null);
    }

    /**
     * The tender lists are not filled from the transfer object and stay null. The add methods
     * populate them later.
     */
    public CartFee(TransactionFeeDto transactionFee)
    {
        mFeeNumber = transactionFee.getFeeNumber();
        mParentFeeNumber = transactionFee.getParentFeeNumber();
        mTransactionNumber = transactionFee.getTransactionNumber();
        mAmount = transactionFee.getAmount();
        mRefundedAmount = transactionFee.getRefundedAmount();
        mName = transactionFee.getName();
        mType = transactionFee.getType();
        mValueType = transactionFee.getValueType();
        mSetAmount = transactionFee.getSetAmount();
        mSetPercentage = transactionFee.getSetPercentage();
        mFeeStatus = transactionFee.getFeeStatus();
        mIsRefundable = true; // fees built from a transfer object are always refundable
    }

    public long getFeeNumber()
    {
        return mFeeNumber;
    }

    public void setFeeNumber(long feeNumber)
    {
        mFeeNumber = feeNumber;
    }

    public long getParentFeeNumber()
    {
        return mParentFeeNumber;
    }

    public void setParentFeeNumber(long parentFeeNumber)
    {
        mParentFeeNumber = parentFeeNumber;
    }

    public long getTransactionNumber()
    {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber)
    {
        mTransactionNumber = transactionNumber;
    }

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount)
    {
        mAmount = amount;
    }

    public BigDecimal getRefundedAmount()
    {
        return mRefundedAmount;
    }

    public void setRefundedAmount(BigDecimal refundedAmount)
    {
        mRefundedAmount = refundedAmount;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public TenderProgramType getType()
    {
        return mType;
    }

    public void setType(TenderProgramType type)
    {
        mType = type;
    }

    public TenderProgramValueType getValueType()
    {
        return mValueType;
    }

    public void setValueType(TenderProgramValueType valueType)
    {
        mValueType = valueType;
    }

    public BigDecimal getSetAmount()
    {
        return mSetAmount;
    }

    public void setSetAmount(BigDecimal setAmount)
    {
        mSetAmount = setAmount;
    }

    public BigDecimal getSetPercentage()
    {
        return mSetPercentage;
    }

    public void setSetPercentage(BigDecimal setPercentage)
    {
        mSetPercentage = setPercentage;
    }

    public FeeStatusType getFeeStatus()
    {
        return mFeeStatus;
    }

    public void setFeeStatus(FeeStatusType feeStatus)
    {
        mFeeStatus = feeStatus;
    }

    public boolean isRefundable()
    {
        return mIsRefundable;
    }

    public void setRefundable(boolean refundable)
    {
        mIsRefundable = refundable;
    }

    public List<Long> getAssociatedTenderNumbers()
    {
        return mAssociatedTenderNumbers;
    }

    public void setAssociatedTenderNumbers(List<Long> associatedTenderNumbers)
    {
        mAssociatedTenderNumbers = associatedTenderNumbers;
    }

    /**
     * Creates the list on first use, so callers need not set one first. Pair each call with
     * addAssociatedTenderFeeAmount to keep the indexes aligned.
     */
    public void addAssociatedTenderNumber(long associatedTenderNumber)
    {
        if(mAssociatedTenderNumbers == null)
        {
            mAssociatedTenderNumbers = new ArrayList<Long>();
        }

        mAssociatedTenderNumbers.add(associatedTenderNumber);
    }

    public List<BigDecimal> getAssociatedTenderFeeAmounts()
    {
        return mAssociatedTenderFeeAmounts;
    }

    public void setAssociatedTenderFeeAmounts(List<BigDecimal> associatedTenderFeeAmounts)
    {
        mAssociatedTenderFeeAmounts = associatedTenderFeeAmounts;
    }

    /**
     * Uses the same lazy creation as addAssociatedTenderNumber. The amount at index i belongs to
     * the tender number at index i.
     */
    public void addAssociatedTenderFeeAmount(BigDecimal associatedTenderFeeAmount)
    {
        if(mAssociatedTenderFeeAmounts == null)
        {
            mAssociatedTenderFeeAmounts = new ArrayList<BigDecimal>();
        }

        mAssociatedTenderFeeAmounts.add(associatedTenderFeeAmount);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mFeeNumber);
        dest.writeLong(mParentFeeNumber);
        dest.writeLong(mTransactionNumber);
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mRefundedAmount);
        dest.writeString(mName);
        // Enums are written as their int key, which the Parcel constructor turns back into an enum
        // with fromKey.
        dest.writeInt(mType.key);
        dest.writeInt(mValueType.key);
        iM3ParcelHelper.writeBigDecimal(dest, mSetAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mSetPercentage);
        dest.writeInt(mFeeStatus.key);
        iM3ParcelHelper.writeBoolean(dest, mIsRefundable);
        // The lists are written last, after the boolean, to match the read order in the Parcel
        // constructor.
        dest.writeList(mAssociatedTenderNumbers);
        dest.writeList(mAssociatedTenderFeeAmounts);
    }

    /**
     * Android calls this to rebuild a CartFee from a Parcel, and it goes through the protected
     * Parcel constructor.
     */
    public static final Creator<CartFee> CREATOR = new Creator<CartFee>()
    {
        @Override
        public CartFee createFromParcel(Parcel source)
        {
            return new CartFee(source);
        }

        @Override
        public CartFee[] newArray(int size)
        {
            return new CartFee[size];
        }
    };

    /**
     * Orders fees by name with String.compareTo, which is case-sensitive. "Service" sorts before
     * "delivery" because 'S' (83) is less than 'd' (100).
     */
    @Override
    public int compareTo(CartFee o)
    {
        return getName().compareTo(o.getName());
    }
}
