/*
 * Links one fee to one tender by their long numbers, the same type as FeeDto's fee number. A fee
 * paid by several tenders, or a tender carrying several fees, needs one object per pair, and
 * missing keys read as 0.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class FeeTenderAssnDto extends BaseDto {

    //region Properties
    @SerializedName("FeeNumber")
    private long mFeeNumber;

    @SerializedName("TenderNumber")
    private long mTenderNumber;
    //endregion

    //region Getter/Setter Methods
    public long getFeeNumber() {
        return mFeeNumber;
    }

    public void setFeeNumber(long feeNumber) {
        mFeeNumber = feeNumber;
    }

    public long getTenderNumber() {
        return mTenderNumber;
    }

    public void setTenderNumber(long tenderNumber) {
        mTenderNumber = tenderNumber;
    }
    //endregion

}
