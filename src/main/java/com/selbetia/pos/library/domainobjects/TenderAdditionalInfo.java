/*
 * Holds the per-tender details gathered from the card terminal and the payment gateway, with JSON
 * key names set by the SerializedName annotations and an Android Parcelable form for passing
 * instances between components. Values arrive in one of four ways: through plain setters, through
 * setGatewayValues (which copies a GatewayDto success result in one step), through the copy
 * constructor, or through the Parcel constructor. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel carries no field names. Apart from null handling, no
 * method checks or transforms values.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.CardDataSourceType;
import com.selbetia.pos.library.webservices.enums.SwiperType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Extends BaseDto, so the JSON form may also carry whatever BaseDto declares. Each field below is
 * serialized under the key in its annotation, not under the Java field name, so renaming a field
 * is harmless but changing an annotation changes the wire format.
 */
public class TenderAdditionalInfo extends BaseDto implements Parcelable {
    /**
     * Enum fields are parceled through the helper's readEnum and writeEnum rather than as strings.
     */
    @SerializedName("SwiperType")
    private SwiperType mSwiperType;

    /**
     * Terminal-side identifiers and raw data. They are copied verbatim by the copy constructor and
     * parceled as plain strings. setGatewayValues never changes them.
     */
    @SerializedName("TerminalBatchId")
    private String mTerminalBatchId;
    @SerializedName("TerminalTenderId")
    private String mTerminalTenderId;
    @SerializedName("TerminalTenderSafId")
    private String mTerminalTenderSafId;
    @SerializedName("TerminalTenderData")
    private String mTerminalTenderData;

    /**
     * Gateway response group. setGatewayValues fills it from the success part of a GatewayDto,
     * overwriting any earlier values with whatever that part holds, nulls included.
     */
    @SerializedName("GatewayIdentifier")
    private String mGatewayIdentifier;
    @SerializedName("GatewayGroupIdentifier")
    private String mGatewayGroupIdentifier;
    @SerializedName("GatewayCardToken")
    private String mGatewayCardToken;
    /**
     * The only mutable field type here. The copy constructor clones it instead of sharing the
     * reference, so changing one copy's Date cannot alter the other.
     */
    @SerializedName("GatewayAuthDateTime")
    private Date mGatewayAuthDateTime;
    @SerializedName("GatewayCvmResponseCode")
    private String mGatewayCvmResponseCode;
    @SerializedName("GatewayAuthResponse")
    private String mGatewayAuthResponse;
    @SerializedName("GatewayEMVIssuerIdentifier")
    private String mGatewayEMVIssuerIdentifier;
    @SerializedName("GatewayEMVIssuerAuthenticationData")
    private String mGatewayEMVIssuerAuthenticationData;
    @SerializedName("GatewayEMVIssuerScripts")
    private String mGatewayEMVIssuerScripts;

    @SerializedName("InvoiceNumber")
    private String mInvoiceNumber;
    /**
     * Primitive booleans, so an unset flag reads as false rather than null. Each is parceled
     * through the helper's readBoolean and writeBoolean pair.
     */
    @SerializedName("TenderHasAdjustedTip")
    private boolean mTenderHasAdjustedTip;
    @SerializedName("IsFailedToVoid")
    private boolean mIsFailedToVoid;
    @SerializedName("ErrorMessage")
    private String mErrorMessage;
    @SerializedName("GiftCardNumber")
    private String mGiftCardNumber;
    @SerializedName("CardExpMonth")
    private String mCardExpMonth;
    @SerializedName("CardExpYear")
    private String mCardExpYear;
    /**
     * Boxed so it can be null. The Parcel form writes null as -1 in place of the value.
     */
    @SerializedName("GiftCardGatewayRequestId")
    private Integer mGiftCardGatewayRequestId;
    @SerializedName("GiftCardBalance")
    private BigDecimal mGiftCardBalance;

    @SerializedName("CardDataSourceType")
    private CardDataSourceType mCardDataSourceType;

    //===============================================================================================
    // PROPERTIES
    //===============================================================================================

    public SwiperType getSwiperType() {
        return mSwiperType;
    }

    public void setSwiperType(SwiperType swiperType) {
        mSwiperType = swiperType;
    }

    public String getTerminalBatchId() {
        return mTerminalBatchId;
    }

    public void setTerminalBatchId(String terminalBatchId) {
        mTerminalBatchId = terminalBatchId;
    }

    public String getTerminalTenderId() {
        return mTerminalTenderId;
    }

    public void setTerminalTenderId(String terminalTenderId) {
        mTerminalTenderId = terminalTenderId;
    }

    public String getTerminalTenderSafId() {
        return mTerminalTenderSafId;
    }

    public void setTerminalTenderSafId(String terminalTenderSafId) {
        mTerminalTenderSafId = terminalTenderSafId;
    }

    public String getTerminalTenderData() {
        return mTerminalTenderData;
    }

    public void setTerminalTenderData(String terminalTenderData) {
        mTerminalTenderData = terminalTenderData;
    }

    public String getGatewayIdentifier() {
        return mGatewayIdentifier;
    }

    public void setGatewayIdentifier(String gatewayIdentifier) {
        mGatewayIdentifier = gatewayIdentifier;
    }

    public String getGatewayGroupIdentifier() {
        return mGatewayGroupIdentifier;
    }

    public void setGatewayGroupIdentifier(String gatewayGroupIdentifier) {
        mGatewayGroupIdentifier = gatewayGroupIdentifier;
    }

    public String getGatewayCardToken() {
        return mGatewayCardToken;
    }

    public void setGatewayCardToken(String gatewayCardToken) {
        mGatewayCardToken = gatewayCardToken;
    }

    public Date getGatewayAuthDateTime() {
        return mGatewayAuthDateTime;
    }

    public void setGatewayAuthDateTime(Date gatewayAuthDateTime) {
        mGatewayAuthDateTime = gatewayAuthDateTime;
    }

    public String getGatewayCvmResponseCode() {
        return mGatewayCvmResponseCode;
    }

    public void setGatewayCvmResponseCode(String gatewayCvmResponseCode) {
        mGatewayCvmResponseCode = gatewayCvmResponseCode;
    }

    public String getGatewayAuthResponse() {
        return mGatewayAuthResponse;
    }

    public void setGatewayAuthResponse(String gatewayAuthResponse) {
        mGatewayAuthResponse = gatewayAuthResponse;
    }

    public String getGatewayEMVIssuerIdentifier() {
        return mGatewayEMVIssuerIdentifier;
    }

    public void setGatewayEMVIssuerIdentifier(String gatewayEMVIssuerIdentifier) {
        mGatewayEMVIssuerIdentifier = gatewayEMVIssuerIdentifier;
    }

    public String getGatewayEMVIssuerAuthenticationData() {
        return mGatewayEMVIssuerAuthenticationData;
    }

    public void setGatewayEMVIssuerAuthenticationData(String gatewayEMVIssuerAuthenticationData) {
        mGatewayEMVIssuerAuthenticationData = gatewayEMVIssuerAuthenticationData;
    }

    public String getGatewayEMVIssuerScripts() {
        return mGatewayEMVIssuerScripts;
    }

    public void setGatewayEMVIssuerScripts(String gatewayEMVIssuerScripts) {
        mGatewayEMVIssuerScripts = gatewayEMVIssuerScripts;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public boolean isTenderHasAdjustedTip() {
        return mTenderHasAdjustedTip;
    }

    public void setTenderHasAdjustedTip(boolean tenderHasAdjustedTip) {
        mTenderHasAdjustedTip = tenderHasAdjustedTip;
    }

    public boolean isFailedToVoid() {
        return mIsFailedToVoid;
    }

    public void setFailedToVoid(boolean failedToVoid) {
        mIsFailedToVoid = failedToVoid;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getGiftCardNumber() {
        return mGiftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        mGiftCardNumber = giftCardNumber;
    }

    public String getCardExpMonth() {
        return mCardExpMonth;
    }

    public void setCardExpMonth(String cardExpMonth) {
        mCardExpMonth = cardExpMonth;
    }

    public String getCardExpYear() {
        return mCardExpYear;
    }

    public void setCardExpYear(String cardExpYear) {
        mCardExpYear = cardExpYear;
    }

    public Integer getGiftCardGatewayRequestId() {
        return mGiftCardGatewayRequestId;
    }

    public void setGiftCardGatewayRequestId(Integer giftCardGatewayRequestId) {
        mGiftCardGatewayRequestId = giftCardGatewayRequestId;
    }

    public BigDecimal getGiftCardBalance() {
        return mGiftCardBalance;
    }

    public void setGiftCardBalance(BigDecimal giftCardBalance) {
        mGiftCardBalance = giftCardBalance;
    }

    public CardDataSourceType getCardDataSourceType() {
        return mCardDataSourceType;
    }

    public void setCardDataSourceType(CardDataSourceType cardDataSourceType) {
        mCardDataSourceType = cardDataSourceType;
    }

    //===============================================================================================
    // CONSTRUCTORS
    //===============================================================================================

    public TenderAdditionalInfo() {
    }

    /**
     * Builds a field-by-field copy. A null argument yields an instance with every field left at
     * its default. Strings, enums, Integer and BigDecimal are immutable, so sharing their
     * references between the two copies is enough.
     */
    public TenderAdditionalInfo(TenderAdditionalInfo other) {
        if (other != null) {
            mSwiperType = other.getSwiperType();
            mTerminalBatchId = other.getTerminalBatchId();
            mTerminalTenderId = other.getTerminalTenderId();
            mTerminalTenderSafId = other.getTerminalTenderSafId();
            mTerminalTenderData = other.getTerminalTenderData();
            mGatewayIdentifier = other.getGatewayIdentifier();
            mGatewayGroupIdentifier = other.getGatewayGroupIdentifier();
            mGatewayCardToken = other.getGatewayCardToken();
            // The guard is needed because getTime on a null Date would throw. A null auth time
            // stays null in the copy.
            if (other.getGatewayAuthDateTime() != null) {
                mGatewayAuthDateTime = new Date(other.getGatewayAuthDateTime().getTime());
            }
            mGatewayCvmResponseCode = other.getGatewayCvmResponseCode();
            mGatewayAuthResponse = other.getGatewayAuthResponse();
            mGatewayEMVIssuerIdentifier = other.getGatewayEMVIssuerIdentifier();
            mGatewayEMVIssuerAuthenticationData = other.getGatewayEMVIssuerAuthenticationData();
            mGatewayEMVIssuerScripts = other.getGatewayEMVIssuerScripts();
            mInvoiceNumber = other.getInvoiceNumber();
            mTenderHasAdjustedTip = other.isTenderHasAdjustedTip();
            mIsFailedToVoid = other.isFailedToVoid();
            mErrorMessage = other.getErrorMessage();
            mGiftCardNumber = other.getGiftCardNumber();
            mCardExpMonth = other.getCardExpMonth();
            mCardExpYear = other.getCardExpYear();
            mGiftCardGatewayRequestId = other.getGiftCardGatewayRequestId();
            mGiftCardBalance = other.getGiftCardBalance();
            mCardDataSourceType = other.getCardDataSourceType();
        }
    }

    //===============================================================================================
    // PARCELABLE
    //===============================================================================================

    public static final Creator<TenderAdditionalInfo> CREATOR = new Creator<TenderAdditionalInfo>() {
        @Override
        public TenderAdditionalInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields back in writeToParcel's
            // order.
            return new TenderAdditionalInfo(in);
        }

        @Override
        public TenderAdditionalInfo[] newArray(int size) {
            // Part of the Parcelable contract for arrays. The elements start as null.
            return new TenderAdditionalInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. If a field is added, removed
     * or moved in one method but not the other, every later read lands on the wrong value or type.
     */
    public TenderAdditionalInfo(Parcel in) {
        mSwiperType = iM3ParcelHelper.readEnum(in, SwiperType.class);
        mTerminalBatchId = in.readString();
        mTerminalTenderId = in.readString();
        mTerminalTenderSafId = in.readString();
        mTerminalTenderData = in.readString();
        mGatewayIdentifier = in.readString();
        mGatewayGroupIdentifier = in.readString();
        mGatewayCardToken = in.readString();
        mGatewayAuthDateTime = iM3ParcelHelper.readDate(in);
        mGatewayCvmResponseCode = in.readString();
        mGatewayAuthResponse = in.readString();
        mGatewayEMVIssuerIdentifier = in.readString();
        mGatewayEMVIssuerAuthenticationData = in.readString();
        mGatewayEMVIssuerScripts = in.readString();
        mInvoiceNumber = in.readString();
        mTenderHasAdjustedTip = iM3ParcelHelper.readBoolean(in);
        mIsFailedToVoid = iM3ParcelHelper.readBoolean(in);
        mErrorMessage = in.readString();
        mGiftCardNumber = in.readString();
        mCardExpMonth = in.readString();
        mCardExpYear = in.readString();
        // The Integer travels as a raw int, with -1 standing for null. For example, a written null
        // becomes -1 and reads back as null, while 42 round-trips as 42.
        int integerNullCheck = in.readInt();
        mGiftCardGatewayRequestId = integerNullCheck == -1 ? null : integerNullCheck;
        mGiftCardBalance = iM3ParcelHelper.readBigDecimal(in);
        mCardDataSourceType = iM3ParcelHelper.readEnum(in, CardDataSourceType.class);
    }

    @Override
    public int describeContents() {
        // Returns 0, the Parcelable value for contents with no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read by the Parcel constructor. The flags argument is not
        // used.
        iM3ParcelHelper.writeEnum(dest, mSwiperType);
        dest.writeString(mTerminalBatchId);
        dest.writeString(mTerminalTenderId);
        dest.writeString(mTerminalTenderSafId);
        dest.writeString(mTerminalTenderData);
        dest.writeString(mGatewayIdentifier);
        dest.writeString(mGatewayGroupIdentifier);
        dest.writeString(mGatewayCardToken);
        iM3ParcelHelper.writeDate(dest, mGatewayAuthDateTime);
        dest.writeString(mGatewayCvmResponseCode);
        dest.writeString(mGatewayAuthResponse);
        dest.writeString(mGatewayEMVIssuerIdentifier);
        dest.writeString(mGatewayEMVIssuerAuthenticationData);
        dest.writeString(mGatewayEMVIssuerScripts);
        dest.writeString(mInvoiceNumber);
        iM3ParcelHelper.writeBoolean(dest, mTenderHasAdjustedTip);
        iM3ParcelHelper.writeBoolean(dest, mIsFailedToVoid);
        dest.writeString(mErrorMessage);
        dest.writeString(mGiftCardNumber);
        dest.writeString(mCardExpMonth);
        dest.writeString(mCardExpYear);
        // Parcel.writeInt takes a primitive int, so null is written as -1. Unboxing happens only
        // on the non-null branch, which avoids a NullPointerException.
        dest.writeInt(mGiftCardGatewayRequestId == null ? -1 : mGiftCardGatewayRequestId);
        iM3ParcelHelper.writeBigDecimal(dest, mGiftCardBalance);
        iM3ParcelHelper.writeEnum(dest, mCardDataSourceType);
    }

    //===============================================================================================
    // HELPER METHODS
    //===============================================================================================

    public void setGatewayValues(GatewayDto gatewayResult) {
        // Does nothing when the result or its success part is null, so any fields set earlier keep
        // their values.
        if(gatewayResult != null && gatewayResult.getSuccess() != null) {
            setGatewayIdentifier(gatewayResult.getSuccess().getGatewayIdentifier());
            setGatewayGroupIdentifier(gatewayResult.getSuccess().getGatewayGroupIdentifier());
            setGatewayCardToken(gatewayResult.getSuccess().getGatewayCardToken());
            // A missing gateway auth time falls back to the device's current time, so after this
            // branch the auth date is never null.
            if (gatewayResult.getSuccess().getGatewayAuthDateTime() == null) {
                setGatewayAuthDateTime(new Date());
            }else {
                setGatewayAuthDateTime(gatewayResult.getSuccess().getGatewayAuthDateTime());
            }
            setGatewayCvmResponseCode(gatewayResult.getSuccess().getCvmResponseCode());
            setGatewayAuthResponse(gatewayResult.getSuccess().getResponseText());
            setGatewayEMVIssuerIdentifier(gatewayResult.getSuccess().getEMVIssuerId());
            setGatewayEMVIssuerAuthenticationData(gatewayResult.getSuccess().getEMVIssuerAuthenticationData());
            setGatewayEMVIssuerScripts(gatewayResult.getSuccess().getEMVIssuerScripts());

            // The invoice number and card data source come from the GatewayDto itself, while the
            // gift card request id comes from its success part. Terminal fields, the error
            // message, both flags, the gift card number, the expiry and the balance are left
            // untouched here.
            setInvoiceNumber(gatewayResult.getInvoiceNumber());
            setGiftCardGatewayRequestId(gatewayResult.getSuccess().getGiftCardGatewayRequestId());
            setCardDataSourceType(gatewayResult.getCardDataSourceType());
        }
    }
}
