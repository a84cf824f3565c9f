/*
 * Holds a quantity and an amount for one named item, starting both at zero, and can be sent
 * between Android components as a Parcelable. The two static comparators sort in descending order
 * by quantity or by amount, and break ties by name in ascending order.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Comparator;

public class ItemDetail implements Parcelable {
    private String mName;
    private String mItemIdentifier;

    private BigDecimal mQuantity;
    private BigDecimal mAmount;

    public ItemDetail(String name,
                      String itemIdentifier) {
        mName = name;
        mItemIdentifier = itemIdentifier;
        mQuantity = BigDecimal.ZERO;
        mAmount = BigDecimal.ZERO;
    }

    /**
     * Reads the identifier before the name, mirroring writeToParcel. The BigDecimal values cross
     * as strings and are parsed back with new BigDecimal, which keeps their scale, so "2.50" comes
     * back as 2.50 rather than 2.5.
     */
    protected ItemDetail(Parcel in) {
        mItemIdentifier = in.readString();
        mName = in.readString();
        mQuantity = new BigDecimal(in.readString());
        mAmount = new BigDecimal(in.readString());
    }

    public static final Creator<ItemDetail> CREATOR = new Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel in) {
            return new ItemDetail(in);
        }

        @Override
        public ItemDetail[] newArray(int size) {
            return new ItemDetail[size];
        }
    };

    public String getItemIdentifier() {
        return mItemIdentifier;
    }

    @SuppressWarnings("unused")
    public void setItemIdentifier(String itemIdentifier) {
        this.mItemIdentifier = itemIdentifier;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public BigDecimal getQuantity() {
        return mQuantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.mQuantity = quantity;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mItemIdentifier);
        dest.writeString(mName);
        // String.valueOf uses BigDecimal's string form, which the Parcel constructor parses back.
        dest.writeString(String.valueOf(mQuantity));
        dest.writeString(String.valueOf(mAmount));
    }

    public static Comparator<ItemDetail> SORT_BY_QUANTITY_DESCENDING = new Comparator<ItemDetail>() {
        @Override
        public int compare(ItemDetail itemDetail1, ItemDetail itemDetail2) {
            // Comparing item2 to item1 puts larger quantities first, so 5 comes before 3.
            // compareTo ignores scale, so 2.0 and 2.00 tie and fall through to the name; for two
            // items with quantity 3, "Apple" sorts before "Bread".
            return itemDetail2.getQuantity().compareTo(itemDetail1.getQuantity()) == 0 ?
                    itemDetail1.getName().compareTo(itemDetail2.getName()) :
                    itemDetail2.getQuantity().compareTo(itemDetail1.getQuantity());
        }
    };

    public static Comparator<ItemDetail> SORT_BY_AMOUNT_DESCENDING = new Comparator<ItemDetail>() {
        @Override
        public int compare(ItemDetail itemDetail1, ItemDetail itemDetail2) {
            // Uses the same scheme on the amount: 10.00 sorts before 7.50, and equal amounts are
            // ordered by name.
            return itemDetail2.getAmount().compareTo(itemDetail1.getAmount()) == 0 ?
                    itemDetail1.getName().compareTo(itemDetail2.getName()) :
                    itemDetail2.getAmount().compareTo(itemDetail1.getAmount());
        }
    };
}
