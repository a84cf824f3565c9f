/*
 * Holds optional extra data for a cart item: a category id and name, the last four digits and an
 * action for a gift card, an auto-applied flag, a message id and a print-on-receipt flag. Gson
 * maps it to JSON, and Android passes it between components as a Parcel. The copy constructor, the
 * Parcel constructor and writeToParcel each handle all seven fields. The two Parcel methods must
 * keep one shared field order, because a Parcel is read back by position.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

/**
 * CartItemAdditionalInfo holds extra data for custom items as well as gift cards.
 * 
 * 
 * CustomItem:
 *     - categoryId - this is the category which the custom item belongs to
 * 		 - categoryName - this is the category name which the custom item belongs to
 * 
 * GiftCard:
 *     - last4Digits - the last 4 digits of the Gift Card Account Number
 * 		 - giftCardAction - this is the action which associates to this GiftCard
 * 
 * 
 */
public class CartItemAdditionalInfo extends BaseDto implements Parcelable
{
	@SerializedName("CategoryId")
	private int mCategoryId;
	@SerializedName("CategoryName")
	private String mCategoryName;
	@SerializedName("Last4Digits")
	private String mLast4Digits;
	@SerializedName("GiftCardAction")
	private String mGiftCardAction;
	@SerializedName("IsAutoAppliedToCart")
	private boolean mIsAutoAppliedToCart;
	@SerializedName("MessageId")
	private int mMessageId;
	@SerializedName("IsPrintMessageOnReceipt")
	private boolean mIsPrintMessageOnReceipt;

	public int getCategoryId()
	{
		return mCategoryId;
	}

	public void setCategoryId(int categoryId)
	{
		mCategoryId = categoryId;
	}

	public String getCategoryName()
	{
		return mCategoryName;
	}

	public void setCategoryName(String categoryName)
	{
		mCategoryName = categoryName;
	}

	public String getLast4Digits()
	{
		return mLast4Digits;
	}

	public void setLast4Digits(String last4Digits)
	{
		mLast4Digits = last4Digits;
	}

	public String getGiftCardAction()
	{
		return mGiftCardAction;
	}

	public void setGiftCardAction(String giftCardAction)
	{
		mGiftCardAction = giftCardAction;
	}

	public boolean isAutomaticallyApplied()
	{
		return mIsAutoAppliedToCart;
	}

	public void setAutomaticallyApplied(boolean isAutomaticallyApplied)
	{
		mIsAutoAppliedToCart = isAutomaticallyApplied;
	}

	public int getMessageId()
	{
		return mMessageId;
	}

	public void setMessageId(int messageId)
	{
		mMessageId = messageId;
	}

	public boolean isPrintMessageOnReceipt()
	{
		return mIsPrintMessageOnReceipt;
	}

	public void setPrintMessageOnReceipt(boolean isPrintMessageOnReceipt)
	{
		mIsPrintMessageOnReceipt = isPrintMessageOnReceipt;
	}
	
	/**
	 * Leaves both ints at 0, both booleans false and all three strings null.
	 */
	public CartItemAdditionalInfo()
	{
		// do nothing
	}
	
	/**
	 * A null source gives the same defaults as the no-arg constructor. Strings are copied by
	 * reference, which is enough because String is immutable.
	 */
	public CartItemAdditionalInfo(CartItemAdditionalInfo additionalInfo)
	{
		if (additionalInfo != null)
		{
			this.mCategoryId = additionalInfo.getCategoryId();
			this.mCategoryName = additionalInfo.getCategoryName();
			this.mLast4Digits = additionalInfo.getLast4Digits();
			this.mGiftCardAction = additionalInfo.getGiftCardAction();
			this.mIsAutoAppliedToCart = additionalInfo.isAutomaticallyApplied();
			this.mMessageId = additionalInfo.getMessageId();
			this.mIsPrintMessageOnReceipt = additionalInfo.isPrintMessageOnReceipt();
		}
	}
	

	// ** NOTE ** this constructor is required for the Parcelable interface
	public CartItemAdditionalInfo(Parcel in)
	{
		// Reads in exactly the order writeToParcel writes: int, three strings, boolean, int,
		// boolean. Reading a value out of turn shifts every later field to the wrong value.
		mCategoryId = in.readInt();
		mCategoryName = in.readString();
		mLast4Digits = in.readString();
		mGiftCardAction = in.readString();
		// Booleans must be read with iM3ParcelHelper.readBoolean, because writeToParcel writes
		// them with iM3ParcelHelper.writeBoolean and the helper's encoding must match on both
		// sides.
		mIsAutoAppliedToCart = iM3ParcelHelper.readBoolean(in);
		mMessageId = in.readInt();
		mIsPrintMessageOnReceipt = iM3ParcelHelper.readBoolean(in);
	}

	@Override
	public int describeContents()
	{
		// Zero means the flattened object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Any change to this order, or any added field, must be made in the Parcel constructor as
		// well.
		out.writeInt(mCategoryId);
		out.writeString(mCategoryName);
		out.writeString(mLast4Digits);
		out.writeString(mGiftCardAction);
		iM3ParcelHelper.writeBoolean(out, mIsAutoAppliedToCart);
		out.writeInt(mMessageId);
		iM3ParcelHelper.writeBoolean(out, mIsPrintMessageOnReceipt);
	}

	// ** NOTE ** this is required for the Parcelable interface
	public static final Parcelable.Creator<CartItemAdditionalInfo> CREATOR = new Parcelable.Creator<CartItemAdditionalInfo>()
	{
		// Android calls this through CREATOR to rebuild an instance from a Parcel; it delegates to
		// the Parcel constructor.
		public CartItemAdditionalInfo createFromParcel(Parcel in)
		{
			return new CartItemAdditionalInfo(in);
		}

		public CartItemAdditionalInfo[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new CartItemAdditionalInfo[size];
		}
	};
}
