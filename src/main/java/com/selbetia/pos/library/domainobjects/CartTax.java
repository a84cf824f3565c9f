/*
 * Models one tax applied to a cart: its tax number, optional parent tax number, inventory id,
 * name, rate and amount, plus lists linking it to item-tax numbers, item numbers and per-item tax
 * amounts. Instances come from a transaction-tax DTO once its ids pass validation, from a Parcel,
 * or from another CartTax, where a flag decides whether parent and association data come along.
 * The lists start null on the DTO and no-argument routes, the add methods create them on first
 * use, and the isAssociatedWith methods search them. Natural ordering is by name.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.webservices.transferobjects.TransactionTaxDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartTax
    implements Parcelable, Comparable<CartTax>
{
    private long mTaxNumber;
    /**
     * Zero means no parent. It is set only from a non-null DTO value, by the setter, by the
     * parcel, or by a copy made with addParents true.
     */
    private long mParentTaxNumber;
    private int mInventoryId;
    private String mName;
    private BigDecimal mRate;
    private BigDecimal mAmount;
    /**
     * Any of these four lists may be null. The getters and setters hand the list object over as
     * is, so a caller holding it shares it with this tax.
     */
    private List<Long> mParentItemTaxNumbers;
    private List<Long> mAssociatedItemTaxNumbers;
    private List<Long> mAssociatedItemNumbers;
    private List<BigDecimal> mAssociatedItemTaxAmounts;

    public static final Parcelable.Creator<CartTax> CREATOR =
        new Parcelable.Creator<CartTax>()
        {
            @Override
            public CartTax createFromParcel(Parcel in)
            {
                return new CartTax(in);
            }

            @Override
            public CartTax[] newArray(int size)
            {
                return new CartTax[size];
            }
        };

    public CartTax()
    {
        super();
    }

    /**
     * Full copy, including the parent tax number and all association lists.
     */
    public CartTax(CartTax source)
    {
        this(source, true);
    }

    /**
     * String and BigDecimal are immutable, so sharing the name, rate and amount is harmless. With
     * addParents false, the parent number stays 0 and all four lists stay null, giving a tax with
     * no links. Each non-null list is copied into a new ArrayList, so later adds on either object
     * do not reach the other.
     */
    public CartTax(CartTax source, boolean addParents)
    {
        if(source != null) {
            mTaxNumber = source.getTaxNumber();
            mInventoryId = source.getInventoryId();
            mName = source.getName();
            mRate = source.getRate();
            mAmount = source.getAmount();

            if(addParents) {
                mParentTaxNumber = source.getParentTaxNumber();
                if(source.getParentItemTaxNumbers() != null) {
                    mParentItemTaxNumbers = new ArrayList<Long>(source.getParentItemTaxNumbers().size());
                    mParentItemTaxNumbers.addAll(source.getParentItemTaxNumbers());
                }
                if(source.getAssociatedItemTaxNumbers() != null) {
                    mAssociatedItemTaxNumbers = new ArrayList<Long>(source.getAssociatedItemTaxNumbers().size());
                    mAssociatedItemTaxNumbers.addAll(source.getAssociatedItemTaxNumbers());
                }
                if(source.getAssociatedItemNumbers() != null) {
                    mAssociatedItemNumbers = new ArrayList<Long>(source.getAssociatedItemNumbers().size());
                    mAssociatedItemNumbers.addAll(source.getAssociatedItemNumbers());
                }
                if(source.getAssociatedItemTaxAmounts() != null) {
                    mAssociatedItemTaxAmounts = new ArrayList<BigDecimal>(source.getAssociatedItemTaxAmounts().size());
                    mAssociatedItemTaxAmounts.addAll(source.getAssociatedItemTaxAmounts());
                }
            }
        }
    }

    /**
     * Must read in the same order that writeToParcel writes. Each list is created before readList
     * fills it, so a parcel-built tax never has null lists, unlike one built from a DTO.
     */
    public CartTax(Parcel in)
    {
        mTaxNumber = in.readLong();
        mParentTaxNumber = in.readLong();
        mInventoryId = in.readInt();
        mName = in.readString();
        mRate = iM3ParcelHelper.readBigDecimal(in);
        mAmount = iM3ParcelHelper.readBigDecimal(in);

        mParentItemTaxNumbers = new ArrayList<Long>();
        in.readList(mParentItemTaxNumbers, null);
        mAssociatedItemTaxNumbers = new ArrayList<Long>();
        in.readList(mAssociatedItemTaxNumbers, null);
        mAssociatedItemNumbers = new ArrayList<Long>();
        in.readList(mAssociatedItemNumbers, null);
        mAssociatedItemTaxAmounts = new ArrayList<BigDecimal>();
        in.readList(mAssociatedItemTaxAmounts, null);
    }

    /**
     * Every id that is not positive is gathered into one message instead of failing on the first.
     * For tax number 0 and tax id -1, the message ends with ": TaxNumber TaxId". The transaction
     * number is only checked, not stored, and the association lists stay null.
     */
    public CartTax(TransactionTaxDto transactionTaxDto)
        throws Exception
    {
        StringBuilder errorBuilder = new StringBuilder();
        if(transactionTaxDto.getTaxNumber() <= 0) {
            errorBuilder.append(" TaxNumber");
        }
        if(transactionTaxDto.getTransactionNumber() <= 0) {
            errorBuilder.append(" TransactionNumber");
        }
        if(transactionTaxDto.getTaxId() <= 0) {
            errorBuilder.append(" TaxId");
        }
        if(errorBuilder.length() > 0) {
            throw new IllegalArgumentException("TransactionTaxDto missing required data:" + errorBuilder.toString());
        }

        setTaxNumber(transactionTaxDto.getTaxNumber());
        // The DTO's parent number may be null; in that case mParentTaxNumber keeps its default of
        // 0.
        if(transactionTaxDto.getParentTaxNumber() != null) {
            setParentTaxNumber(transactionTaxDto.getParentTaxNumber());
        }
        setInventoryId(transactionTaxDto.getTaxId());
        setName(transactionTaxDto.getName());
        setRate(transactionTaxDto.getRate());
        setAmount(transactionTaxDto.getAmount());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * This field order defines the parcel layout that CartTax(Parcel) reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mTaxNumber);
        dest.writeLong(mParentTaxNumber);
        dest.writeInt(mInventoryId);
        dest.writeString(mName);
        iM3ParcelHelper.writeBigDecimal(dest, mRate);
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        dest.writeList(mParentItemTaxNumbers);
        dest.writeList(mAssociatedItemTaxNumbers);
        dest.writeList(mAssociatedItemNumbers);
        dest.writeList(mAssociatedItemTaxAmounts);
    }

    public long getTaxNumber()
    {
        return mTaxNumber;
    }

    public void setTaxNumber(long taxNumber)
    {
        mTaxNumber = taxNumber;
    }

    public long getParentTaxNumber()
    {
        return mParentTaxNumber;
    }

    public void setParentTaxNumber(long parentTaxNumber)
    {
        mParentTaxNumber = parentTaxNumber;
    }

    public int getInventoryId()
    {
        return mInventoryId;
    }

    public void setInventoryId(int inventoryId)
    {
        mInventoryId = inventoryId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public BigDecimal getRate()
    {
        return mRate;
    }

    public void setRate(BigDecimal rate)
    {
        mRate = rate;
    }

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount)
    {
        mAmount = amount;
    }

    public List<Long> getParentItemTaxNumbers()
    {
        return mParentItemTaxNumbers;
    }

    public void setParentItemTaxNumbers(List<Long> parentItemTaxNumbers)
    {
        mParentItemTaxNumbers = parentItemTaxNumbers;
    }

    /**
     * Creates the list on first use, so adding works even after a null was set or none was ever
     * created. Duplicates are kept; the other add methods follow the same pattern.
     */
    public void addParentItemTaxNumber(long taxNumber)
    {
        if(mParentItemTaxNumbers == null) {
            mParentItemTaxNumbers = new ArrayList<Long>();
        }
        mParentItemTaxNumbers.add(taxNumber);
    }

    public List<Long> getAssociatedItemTaxNumbers()
    {
        return mAssociatedItemTaxNumbers;
    }

    public void setAssociatedItemTaxNumbers(List<Long> associatedItemTaxNumbers)
    {
        mAssociatedItemTaxNumbers = associatedItemTaxNumbers;
    }

    public void addAssociatedItemTaxNumber(long taxNumber)
    {
        if(mAssociatedItemTaxNumbers == null) {
            mAssociatedItemTaxNumbers = new ArrayList<Long>();
        }
        mAssociatedItemTaxNumbers.add(taxNumber);
    }

    public List<Long> getAssociatedItemNumbers()
    {
        return mAssociatedItemNumbers;
    }

    public void setAssociatedItemNumbers(List<Long> associatedItemNumbers)
    {
        mAssociatedItemNumbers = associatedItemNumbers;
    }

    public void addAssociatedItemNumber(long itemNumber)
    {
        if(mAssociatedItemNumbers == null) {
            mAssociatedItemNumbers = new ArrayList<Long>();
        }
        mAssociatedItemNumbers.add(itemNumber);
    }

    public List<BigDecimal> getAssociatedItemTaxAmounts()
    {
        return mAssociatedItemTaxAmounts;
    }

    public void setAssociatedItemTaxAmounts(List<BigDecimal> associatedItemTaxAmounts)
    {
        mAssociatedItemTaxAmounts = associatedItemTaxAmounts;
    }

    public void addAssociatedItemTaxAmount(BigDecimal itemTaxAmount)
    {
        if(mAssociatedItemTaxAmounts == null) {
            mAssociatedItemTaxAmounts = new ArrayList<BigDecimal>();
        }
        mAssociatedItemTaxAmounts.add(itemTaxAmount);
    }

    /**
     * Linear scan of the item numbers; a null or empty list returns false.
     */
    public boolean isAssociatedWithItemNumber(long itemNumber)
    {
        if(mAssociatedItemNumbers != null) {
            for(long associatedItemNumber : mAssociatedItemNumbers) {
                if(associatedItemNumber == itemNumber) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan over the associated item-tax numbers.
     */
    public boolean isAssociatedWithItemTaxNumber(long itemTaxNumber)
    {
        if(mAssociatedItemTaxNumbers != null) {
            for(long associatedItemTaxNumber : mAssociatedItemTaxNumbers) {
                if(associatedItemTaxNumber == itemTaxNumber) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both names must be non-null, since a null on either side throws NullPointerException.
     */
    @Override
    public int compareTo(CartTax another)
    {
        // Sort alphabetically by name, ignoring case
        return mName.compareToIgnoreCase(another.mName);
    }
}
