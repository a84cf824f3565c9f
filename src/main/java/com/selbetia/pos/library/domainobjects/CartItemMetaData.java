package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

/**
 * CartItemMetaData holds the gift card "meta data" which may be stored on a cart item.
 */
public class CartItemMetaData extends BaseDto implements Parcelable
{
	/**
	 * The Gift Card number (Gift Card Account Number)
	 */
	@SerializedName("GiftCardNumber")
	private String mGiftCardNumber;
	/**
	 * The gift card meta data type
	 */
	@SerializedName("GiftMetaDataTypeId")
	private GiftCardMetaDataType mGiftCardMetaDataType;
	/**
	 * The security code of the gift card
	 */
	@SerializedName("GiftCardSecurityCode")
	private String mGiftCardSecurityCode;
	/**
	 * The swiped request string of the gift card
	 */
	@SerializedName("GiftCardSwipedRequest")
	private String mGiftCardSwipedRequest;
	/**
	 * The amount for this Gift Card Transaction
	 */
	@SerializedName("GiftCardAmount")
	private BigDecimal mGiftCardAmount;
	/**
	 * The approval code that was returned from the Gateway when processing this particular Gift Card TransactionItem
	 */
	@SerializedName("GiftCardApprovalCode")
	private String mGiftCardApprovalCode;
	/**
	 * The identifier returned back from the Gateway when processing this particular Gift Card TransactionItem
	 */
	@SerializedName("GiftCardGatewayRequestId")
	private Integer mGiftCardGatewayRequestId;
	
	public String getGiftCardNumber()
	{
		return mGiftCardNumber;
	}

	public void setGiftCardNumber(String giftCardNumber)
	{
		mGiftCardNumber = giftCardNumber;
	}

	public GiftCardMetaDataType getGiftCardMetaDataType()
	{
		return mGiftCardMetaDataType;
	}

	public void setGiftCardMetaDataType(GiftCardMetaDataType giftCardMetaDataType)
	{
		mGiftCardMetaDataType = giftCardMetaDataType;
	}

	public String getGiftCardSecurityCode()
	{
		return mGiftCardSecurityCode;
	}

	public void setGiftCardSecurityCode(String giftCardSecurityCode)
	{
		mGiftCardSecurityCode = giftCardSecurityCode;
	}

	public String getGiftCardSwipedRequest()
	{
		return mGiftCardSwipedRequest;
	}

	public void setGiftCardSwipedRequest(String giftCardSwipedRequest)
	{
		mGiftCardSwipedRequest = giftCardSwipedRequest;
	}

	public BigDecimal getGiftCardAmount()
	{
		return mGiftCardAmount;
	}

	public void setGiftCardAmount(BigDecimal giftCardAmount)
	{
		mGiftCardAmount = giftCardAmount;
	}

	public String getGiftCardApprovalCode()
	{
		return mGiftCardApprovalCode;
	}

	public void setGiftCardApprovalCode(String giftCardApprovalCode)
	{
		mGiftCardApprovalCode = giftCardApprovalCode;
	}

	public Integer getGiftCardGatewayRequestId()
	{
		return mGiftCardGatewayRequestId;
	}

	public void setGiftCardGatewayRequestId(Integer giftCardGatewayRequestId)
	{
		mGiftCardGatewayRequestId = giftCardGatewayRequestId;
	}

	public CartItemMetaData()
	{
		// do nothing
	}
	
	/**
	 * Copy constructor; a null source leaves every field null. The amount is a BigDecimal and the
	 * strings are immutable, so sharing them is harmless; the enum is shared by reference.
	 */
	public CartItemMetaData(CartItemMetaData itemMetaData)
	{
		if (itemMetaData != null)
		{
			this.mGiftCardNumber = itemMetaData.getGiftCardNumber();
			this.mGiftCardMetaDataType = itemMetaData.getGiftCardMetaDataType();
			this.mGiftCardSecurityCode = itemMetaData.getGiftCardSecurityCode();
			this.mGiftCardSwipedRequest = itemMetaData.getGiftCardSwipedRequest();
			this.mGiftCardAmount = itemMetaData.getGiftCardAmount();
			this.mGiftCardApprovalCode = itemMetaData.getGiftCardApprovalCode();
			this.mGiftCardGatewayRequestId = itemMetaData.getGiftCardGatewayRequestId();
		}
	}
	
	// ** NOTE ** this constructor is required for the Parcelable interface
	public CartItemMetaData(Parcel in)
	{
		mGiftCardNumber = in.readString();
		// The type is written as its key, with -1 for null; what fromKey returns for -1 or an
		// unknown key decides whether null survives the round trip.
		mGiftCardMetaDataType = GiftCardMetaDataType.fromKey(in.readInt());
		mGiftCardSecurityCode = in.readString();
		mGiftCardSwipedRequest = in.readString();
		mGiftCardAmount = iM3ParcelHelper.readBigDecimal(in);
		mGiftCardApprovalCode = in.readString();
		// The gateway request id is nullable; -1 on the parcel stands for null, so a real id of -1
		// would come back as null.
		int giftCardGatewayRequestId = in.readInt();
		mGiftCardGatewayRequestId = (giftCardGatewayRequestId == -1) ? null : giftCardGatewayRequestId;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Write order must match the Parcel constructor exactly; nullable values are encoded with
		// -1 sentinels for the type and request id, and the amount goes through the helper so the
		// read side can restore it.
		out.writeString(mGiftCardNumber);
		// Null type is written as -1 so the reader always finds an int in this slot.
		out.writeInt((mGiftCardMetaDataType != null) ? mGiftCardMetaDataType.key : -1);
		out.writeString(mGiftCardSecurityCode);
		out.writeString(mGiftCardSwipedRequest);
		iM3ParcelHelper.writeBigDecimal(out, mGiftCardAmount);
		out.writeString(mGiftCardApprovalCode);
		out.writeInt((mGiftCardGatewayRequestId != null) ? mGiftCardGatewayRequestId : -1);
	}

	// ** NOTE ** this is required for the Parcelable interface
	public static final Parcelable.Creator<CartItemMetaData> CREATOR = new Parcelable.Creator<CartItemMetaData>()
	{
		public CartItemMetaData createFromParcel(Parcel in)
		{
			return new CartItemMetaData(in);
		}

		public CartItemMetaData[] newArray(int size) {
			return new CartItemMetaData[size];
		}
	};
}
