/*
 * Carries a tip amount for one tender, identified by tender id, either through Gson or as an
 * org.json object built by getJsonObject. The attached TenderDto is transient, so neither form
 * sends it; it travels with this object only in memory.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.PosLogger;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTenderTipRequestDto extends BaseDto {
    @SerializedName(value = "Id")
    private long mTenderId;
    @SerializedName(value = "Tip")
    private BigDecimal mTipAmount;
    private transient TenderDto mTender;

    /* Getters & Setters */
    public long getTenderId() {
        return mTenderId;
    }

    public void setTenderId(long tenderId) {
        mTenderId = tenderId;
    }

    public BigDecimal getTipAmount() {
        return mTipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        mTipAmount = tipAmount;
    }

    public TenderDto getTender() {
        return mTender;
    }

    public void setTender(TenderDto tender) {
        mTender = tender;
    }

    /**
     * Creates a JSONObject with Tender data values.
     * @return JSONObject
     */
    public JSONObject getJsonObject() {
        // The keys Id and Tip match the @SerializedName values, so both forms agree. A
        // JSONException is logged and the object is returned holding whatever was put before the
        // failure. A null tip leaves the Tip key out, because org.json removes a key whose value
        // is put as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", mTenderId);
            jsonObject.put("Tip", mTipAmount);
        } catch (JSONException e) {
            PosLogger.logException(e);
        }

        return jsonObject;
    }
}
