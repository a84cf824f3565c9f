/*
 * Describes one modifier on a cart item. The modifier is either a plain modifier or an embedded
 * product, told apart by a flag next to its inventory id. It also has a number, an optional parent
 * number for nesting, a title, a unit price, a default flag and a print type. An instance can be
 * built from a TransactionItemModifierDto (checked for required numbers), copied from another
 * instance, or rebuilt from a Parcel. writeToParcel and the Parcel constructor share one fixed
 * field order. compareTo gives a case-insensitive order by title.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemModifierDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class CartItemModifier implements Parcelable, Comparable<CartItemModifier>
{
	/**
	 * Unique key for this modifier
	 */
	private long mModifierNumber;
	/**
	 * Modifier number of the parent modifier, if the modifier is nested
	 */
	private long mParentModifierNumber;
	/** 
	 * inventoryId of the product or the modifier
	 */
	private int mInventoryId;
	/**
	 * If the modifier embeds a product, this flag is true
	 */
	private boolean mIsProduct;
	/**
	 * Title of the modifier
	 */
	private String mTitle;
	/**
	 * Price of the modifier
	 */
	private BigDecimal mUnitPrice;
	/**
	 * Default flag marks this modifier as a default on the product or parent modifier
	 */
	private boolean mIsDefault;
	/**
	 * Returns in what print mode this modifier should be sent to printers
	 */
	private ModifierPrintType mModifierPrintType;
	
	public long getModifierNumber()
	{
		return mModifierNumber;
	}

	public void setModifierNumber(long modifierNumber)
	{
		mModifierNumber = modifierNumber;
	}

	public long getParentModifierNumber()
	{
		return mParentModifierNumber;
	}

	public void setParentModifierNumber(long parentModifierNumber)
	{
		mParentModifierNumber = parentModifierNumber;
	}

	public int getInventoryId()
	{
		return mInventoryId;
	}

	public void setInventoryId(int inventoryId)
	{
		mInventoryId = inventoryId;
	}

	public boolean isProduct()
	{
		return mIsProduct;
	}

	public void setProduct(boolean isProduct)
	{
		mIsProduct = isProduct;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public BigDecimal getUnitPrice()
	{
		return mUnitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice)
	{
		mUnitPrice = unitPrice;
	}

	public boolean isDefault()
	{
		return mIsDefault;
	}

	public void setDefault(boolean isDefault)
	{
		mIsDefault = isDefault;
	}

	public ModifierPrintType getModifierPrintType()
	{
		return mModifierPrintType;
	}

	public void setModifierPrintType(ModifierPrintType modifierPrintType)
	{
		mModifierPrintType = modifierPrintType;
	}

	@Override
	public int compareTo(CartItemModifier other)
    {    
		// Only titles are compared, so two modifiers with the same title in any case, such as
		// "Onions" and "onions", compare as 0 whatever their numbers. "extra cheese" sorts before
		// "Onions". Both titles must be non-null here.
		return mTitle.compareToIgnoreCase(other.mTitle);
    }

	/**
	 * A null source leaves every field at its default: 0, false or null. The BigDecimal price and
	 * the enum print type are shared by reference, which is enough because both are immutable.
	 */
	public CartItemModifier(CartItemModifier modifier)
	{
		if (modifier != null)
		{
			this.mModifierNumber = modifier.getModifierNumber();
			this.mParentModifierNumber = modifier.getParentModifierNumber();
			this.mInventoryId = modifier.getInventoryId();
			this.mIsProduct = modifier.isProduct();
			this.mTitle = modifier.getTitle();
			this.mUnitPrice = modifier.getUnitPrice();
			this.mIsDefault = modifier.isDefault();
			this.mModifierPrintType = modifier.getModifierPrintType();
		}
	}
	
	public CartItemModifier(TransactionItemModifierDto modifierDto) throws Exception
	{
		// Collects every missing number before throwing, so one message names all of them. For
		// example, ModifierNumber 0 and ItemNumber -1 produce "TransactionItemModifierDto missing
		// required data: ModifierNumber ItemNumber". ItemNumber is only checked here and is not
		// stored.
		StringBuilder missingProps = new StringBuilder();
		if (modifierDto.getModifierNumber() <= 0)
		{
			missingProps.append(" ModifierNumber");
		}
		if (modifierDto.getItemNumber() <= 0)
		{
			missingProps.append(" ItemNumber");
		}
		if (missingProps.length() > 0)
		{
			throw new IllegalArgumentException("TransactionItemModifierDto missing required data:" + missingProps.toString());
		}
		
		setModifierNumber(modifierDto.getModifierNumber());
		// When the DTO has no parent number, mParentModifierNumber stays 0, and 0 then round-trips
		// through the Parcel.
		if (modifierDto.getParentModifierNumber() != null)
		{
			setParentModifierNumber(modifierDto.getParentModifierNumber());
		}
		setTitle(modifierDto.getModifierName());
		setUnitPrice(modifierDto.getUnitPrice());
		setModifierPrintType(modifierDto.getModifierPrintType());
		
		// A positive modifier id wins over a product id. With ModifierId 12 and ProductId 40, the
		// inventory id becomes 12 and isProduct is false. If neither id is positive, the
		// constructor throws and no instance is produced.
		if (modifierDto.getModifierId() != null && modifierDto.getModifierId() > 0)
		{
			setInventoryId(modifierDto.getModifierId());
			setProduct(false);
		}
		else if (modifierDto.getProductId() != null && modifierDto.getProductId() > 0)
		{
			setInventoryId(modifierDto.getProductId());
			setProduct(true);
		}
		else
		{
			throw new IllegalArgumentException("Modifier not designated as modifier or product");
		}
	}
	
	
	/**
	 * All fields keep their defaults, and mTitle stays null until setTitle is called.
	 */
	public CartItemModifier()
	{
		// do nothing
	}

	// ** NOTE ** this constructor is required for the Parcelable interface
	public CartItemModifier(Parcel in)
	{
		// Must mirror writeToParcel: two longs, an int, a boolean, a string, a BigDecimal, a
		// boolean, then the enum.
		mModifierNumber = in.readLong();
		mParentModifierNumber = in.readLong();
		mInventoryId = in.readInt();
		mIsProduct = iM3ParcelHelper.readBoolean(in);
		mTitle = in.readString();
		mUnitPrice = iM3ParcelHelper.readBigDecimal(in);
		mIsDefault = iM3ParcelHelper.readBoolean(in);
		// The enum and BigDecimal go through iM3ParcelHelper read and write pairs, so each side
		// must use the helper's matching method.
		mModifierPrintType = iM3ParcelHelper.readEnum(in, ModifierPrintType.class);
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
		out.writeLong(mModifierNumber);
		out.writeLong(mParentModifierNumber);
		out.writeInt(mInventoryId);
		iM3ParcelHelper.writeBoolean(out, mIsProduct);
		out.writeString(mTitle);
		iM3ParcelHelper.writeBigDecimal(out, mUnitPrice);
		iM3ParcelHelper.writeBoolean(out, mIsDefault);
		iM3ParcelHelper.writeEnum(out, mModifierPrintType);
	}

	// ** NOTE ** this is required for the Parcelable interface
	public static final Parcelable.Creator<CartItemModifier> CREATOR = new Parcelable.Creator<CartItemModifier>()
	{
		public CartItemModifier createFromParcel(Parcel in)
		{
			// Android calls this through CREATOR to restore a modifier; it delegates to the Parcel
			// constructor.
			return new CartItemModifier(in);
		}

		public CartItemModifier[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new CartItemModifier[size];
		}
	};
}
