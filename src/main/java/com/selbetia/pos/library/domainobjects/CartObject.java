/*
 * Represents one line of a cart as either an item or a discount, holding a CartItem or a
 * CartDiscount plus a transaction number, creation and revision timestamps and user ids. The item
 * and discount constructors fill one of the two parts and stamp the creation time from the system
 * clock. The loyalty-reward, discount-DTO and promotion-DTO constructors translate their source
 * into a CartDiscount with a matching mode. Instances travel between Android components as
 * Parcelables and can be duplicated with the copy constructor. Natural ordering is by creation
 * time, while the two static comparators order item lines by adjusted total, largest first.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.PromotionDto;

import java.util.Comparator;

public class CartObject
    implements Parcelable, Comparable<CartObject>
{
    /**
     * Compares rhs against lhs, so larger totals come first: with totals 5 and 3,
     * rhs.compareTo(lhs) is negative and the 5 line sorts ahead. It reads getCartItem() on both
     * sides, so both entries are expected to be item lines.
     */
    public static Comparator<CartObject> SORT_BY_ADJUSTED_TOTAL_WITH_MODS_AND_DISCOUNTS_DESCENDING = new Comparator<CartObject>()
    {
        public int compare(CartObject lhs, CartObject rhs)
        {
            return rhs.getCartItem().getAdjustedTotalWithModifiersAndDiscounts()
                      .compareTo(lhs.getCartItem().getAdjustedTotalWithModifiersAndDiscounts());
        }
    };

    /**
     * Same descending order as the comparator above, but keyed on getAdjustedTotalWithModifiers()
     * instead.
     */
    public static Comparator<CartObject> SORT_BY_ADJUSTED_TOTAL_WITH_MODS_DESCENDING = new Comparator<CartObject>()
    {
        public int compare(CartObject lhs, CartObject rhs)
        {
            return rhs.getCartItem().getAdjustedTotalWithModifiers()
                      .compareTo(lhs.getCartItem().getAdjustedTotalWithModifiers());
        }
    };

    /**
     * The CartItem, CartDiscount, LegacyLoyaltyReward and DTO constructors each fill exactly one
     * of these two. isItem and isDiscount test them for null.
     */
    private CartItem mCartItem;
    private CartDiscount mCartDiscount;

    /**
     * These stay zero until their setters run, except that the item and discount constructors
     * stamp the creation time.
     */
    private long mTransactionNumber;
    private long mCreationDateTime;
    private int mCreationUserId;
    private long mRevisionDateTime;
    private int mRevisionUserId;

    public static final Parcelable.Creator<CartObject> CREATOR =
        new Parcelable.Creator<CartObject>()
        {
            @Override
            public CartObject createFromParcel(Parcel in)
            {
                return new CartObject(in);
            }

            @Override
            public CartObject[] newArray(int size)
            {
                return new CartObject[size];
            }
        };

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value. A part written as null comes back null, so isItem and isDiscount
     * survive the round trip.
     */
    public CartObject(Parcel in)
    {
        mTransactionNumber = in.readLong();
        mCreationDateTime = in.readLong();
        mCreationUserId = in.readInt();
        mRevisionDateTime = in.readLong();
        mRevisionUserId = in.readInt();
        mCartItem = in.readParcelable(CartItem.class.getClassLoader());
        mCartDiscount = in.readParcelable(CartDiscount.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mTransactionNumber);
        dest.writeLong(mCreationDateTime);
        dest.writeInt(mCreationUserId);
        dest.writeLong(mRevisionDateTime);
        dest.writeInt(mRevisionUserId);
        dest.writeParcelable(mCartItem, flags);
        dest.writeParcelable(mCartDiscount, flags);
    }

    /**
     * Creates an item line stamped with the current time in milliseconds; the transaction number,
     * user ids and revision fields stay zero.
     */
    public CartObject(CartItem cartItem)
    {
        mCartItem = cartItem;
        mCreationDateTime = System.currentTimeMillis();
    }

    public CartObject(CartDiscount cartDiscount)
    {
        mCartDiscount = cartDiscount;
        mCreationDateTime = System.currentTimeMillis();
    }

    /**
     * The reward id becomes the code and its description fills both name and description. The
     * method type is forced to None, and the monetary value lands in the percentage or amount
     * field according to the discount type.
     */
    public CartObject(LegacyLoyaltyReward cloudLoyaltyReward)
    {
        mCartDiscount = new CartDiscount();

        mCartDiscount.setCode(cloudLoyaltyReward.getId());
        mCartDiscount.setName(cloudLoyaltyReward.getDescription());
        mCartDiscount.setDescription(cloudLoyaltyReward.getDescription());
        mCartDiscount.setType(cloudLoyaltyReward.getDiscountType());
        mCartDiscount.setLevelType(cloudLoyaltyReward.getDiscountLevelType());
        mCartDiscount.setMethodType(DiscountMethodType.None);

        mCartDiscount.setMinItems(cloudLoyaltyReward.getMinItemCount());
        mCartDiscount.setMaxItems(cloudLoyaltyReward.getMaxItemCount());

        mCartDiscount.setLoyaltyReward(true);
        mCartDiscount.setMode(DiscountMode.Loyalty);

        // A reward with no discount type is treated as a fixed amount. A type not named in the
        // switch stores the monetary value in neither field.
        if(cloudLoyaltyReward.getDiscountType() != null) {
            switch(cloudLoyaltyReward.getDiscountType()) {
                case Percentage:
                    mCartDiscount.setSetPercentage(cloudLoyaltyReward.getMonetaryValue());
                    break;
                case ItemPrice:
                case TotalPrice:
                case Amount:
                    mCartDiscount.setSetAmount(cloudLoyaltyReward.getMonetaryValue());
                    break;
            }
        }
        else {
            mCartDiscount.setSetAmount(cloudLoyaltyReward.getMonetaryValue());
        }

        mCreationDateTime = System.currentTimeMillis();
    }

    /**
     * Keeps the DTO id as the inventory id, forces method type None and marks the line as not a
     * loyalty reward.
     */
    public CartObject(DiscountDto discountDto)
    {
        mCartDiscount = new CartDiscount();

        mCartDiscount.setInventoryId(discountDto.getDiscountId());
        mCartDiscount.setName(discountDto.getName());
        mCartDiscount.setDescription(discountDto.getDescription());
        mCartDiscount.setCode(discountDto.getCode());
        mCartDiscount.setSku(discountDto.getSku());
        mCartDiscount.setType(discountDto.getDiscountType());
        mCartDiscount.setLevelType(discountDto.getDiscountLevelType());
        mCartDiscount.setMethodType(DiscountMethodType.None);
        mCartDiscount.setMinItems(discountDto.getMinimumItems());
        mCartDiscount.setMaxItems(discountDto.getMaximumItems());
        mCartDiscount.setLoyaltyReward(false);
        mCartDiscount.setMode(DiscountMode.Discount);

        // The DTO's discount type must not be null here, since a switch on a null enum throws
        // NullPointerException. Percentage fills the percentage, the three price or amount types
        // fill the amount, and any other type fills neither.
        switch(discountDto.getDiscountType()) {
            case Percentage:
                mCartDiscount.setSetPercentage(discountDto.getSetPercentage());
                break;
            case ItemPrice:
            case TotalPrice:
            case Amount:
                mCartDiscount.setSetAmount(discountDto.getSetAmount());
                break;
        }

        mCreationDateTime = System.currentTimeMillis();
    }

    /**
     * Same mapping as the DiscountDto constructor, but it keeps the promotion's own method type
     * and sets mode Promotion.
     */
    public CartObject(PromotionDto promotionDto)
    {
        mCartDiscount = new CartDiscount();

        mCartDiscount.setInventoryId(promotionDto.getPromotionId());
        mCartDiscount.setName(promotionDto.getName());
        mCartDiscount.setDescription(promotionDto.getDescription());
        mCartDiscount.setCode(promotionDto.getCode());
        mCartDiscount.setSku(promotionDto.getSku());
        mCartDiscount.setType(promotionDto.getDiscountType());
        mCartDiscount.setLevelType(promotionDto.getDiscountLevelType());
        mCartDiscount.setMethodType(promotionDto.getDiscountMethodType());
        mCartDiscount.setMinItems(promotionDto.getMinimumItems());
        mCartDiscount.setMaxItems(promotionDto.getMaximumItems());
        mCartDiscount.setLoyaltyReward(false);
        mCartDiscount.setMode(DiscountMode.Promotion);

        switch(promotionDto.getDiscountType()) {
            case Percentage:
                mCartDiscount.setSetPercentage(promotionDto.getSetPercentage());
                break;
            case ItemPrice:
            case TotalPrice:
            case Amount:
                mCartDiscount.setSetAmount(promotionDto.getSetAmount());
                break;
        }

        mCreationDateTime = System.currentTimeMillis();
    }

    /**
     * Each part is rebuilt through its own copy constructor, so the new line holds different
     * CartItem and CartDiscount objects from source. A null source leaves every field at its
     * default, giving a line that is neither an item nor a discount.
     */
    public CartObject(CartObject source)
    {
        if(source != null) {
            mTransactionNumber = source.getTransactionNumber();
            mCreationDateTime = source.getCreationDateTime();
            mCreationUserId = source.getCreationUserId();
            mRevisionDateTime = source.getRevisionDateTime();
            mRevisionUserId = source.getRevisionUserId();
            if(source.getCartItem() != null) {
                mCartItem = new CartItem(source.getCartItem());
            }
            if(source.getCartDiscount() != null) {
                mCartDiscount = new CartDiscount(source.getCartDiscount());
            }
        }
    }

    public void setTransactionNumber(long transactionNumber)
    {
        mTransactionNumber = transactionNumber;
    }

    public void setCreationDateTime(long creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public void setCreationUserId(int creationUserId)
    {
        mCreationUserId = creationUserId;
    }

    public void setRevisionDateTime(long revisionDateTime)
    {
        mRevisionDateTime = revisionDateTime;
    }

    public void setRevisionUserId(int revisionUserId)
    {
        mRevisionUserId = revisionUserId;
    }

    /**
     * When both parts are present the item number wins; a line with neither part returns -1.
     */
    public long getObjectNumber()
    {
        return (isItem()) ? getCartItem().getItemNumber() : (isDiscount()) ? getCartDiscount().getDiscountNumber() : -1;
    }

    public long getTransactionNumber()
    {
        return mTransactionNumber;
    }

    public long getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public int getCreationUserId()
    {
        return mCreationUserId;
    }

    public long getRevisionDateTime()
    {
        return mRevisionDateTime;
    }

    public int getRevisionUserId()
    {
        return mRevisionUserId;
    }

    public CartItem getCartItem()
    {
        return mCartItem;
    }

    public CartDiscount getCartDiscount()
    {
        return mCartDiscount;
    }

    public boolean isItem()
    {
        return (mCartItem != null) ? true : false;
    }

    public boolean isDiscount()
    {
        return (mCartDiscount != null) ? true : false;
    }

    /**
     * Because it takes a CartObject, this overloads rather than overrides Object.equals. Two lines
     * with neither part both give -1 and so compare equal, and a null argument throws
     * NullPointerException.
     */
    public boolean equals(CartObject cartObject)
    {
        return getObjectNumber() == cartObject.getObjectNumber();
    }

    /**
     * Oldest first. Long.compare avoids the overflow that subtracting two millisecond values could
     * cause.
     */
    @Override
    public int compareTo(CartObject another)
    {
        return Long.compare(mCreationDateTime, another.mCreationDateTime);
    }
}
