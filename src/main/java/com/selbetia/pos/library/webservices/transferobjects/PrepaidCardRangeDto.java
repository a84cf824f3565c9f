/*
 * Holds one prepaid card range from JSON: start and end bin strings, an issuer name, a card type
 * and a range id, mapped by Gson through the SerializedName keys. It has only getters and setters
 * and makes no range checks, so nothing here keeps the start from being after the end.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;

public class PrepaidCardRangeDto extends BaseDto {

    /**
     * The bins are strings, so leading zeros and length survive; comparing them as strings orders
     * them by character, not by number.
     */
    @SerializedName("StartBin")
    private String mStartBin;
    @SerializedName("EndBin")
    private String mEndBin;
    @SerializedName("IssuerName")
    private String mIssuerName;
    @SerializedName("PaymentCardTypeId")
    private PaymentCardType mPaymentCardType;
    /**
     * Integer, so a missing id stays null; the field name drops the Id suffix but it holds
     * PrepaidCardRangeId.
     */
    @SerializedName("PrepaidCardRangeId")
    private Integer mPrepaidCardRange;

    public String getStartBin() {
        return mStartBin;
    }

    public void setStartBin(String startBin) {
        mStartBin = startBin;
    }

    public String getEndBin() {
        return mEndBin;
    }

    public void setEndBin(String endBin) {
        mEndBin = endBin;
    }

    public String getIssuerName() {
        return mIssuerName;
    }

    public void setIssuerName(String issuerName) {
        mIssuerName = issuerName;
    }

    public PaymentCardType getPaymentCardType() {
        return mPaymentCardType;
    }

    public void setPaymentCardType(PaymentCardType paymentCardType) {
        mPaymentCardType = paymentCardType;
    }

    public Integer getPrepaidCardRange() {
        return mPrepaidCardRange;
    }

    public void setPrepaidCardRange(Integer prepaidCardRange) {
        mPrepaidCardRange = prepaidCardRange;
    }

}
