/*
 * Bundles loyalty data, item alert details and transaction preferences for a transaction, mapped
 * to JSON keys by Gson. Its copy constructor builds separate copies of the nested objects. The two
 * string fields are shared with the source, which is harmless because strings are immutable, while
 * each nested object and list element is rebuilt through its own copy constructor. The setters and
 * getters pass references through unchanged, so a list passed in or returned is shared with the
 * caller.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.domainobjects.TransactionPrefs;

import java.util.ArrayList;
import java.util.List;

public class TransactionMetaDataDto extends BaseDto {
    @SerializedName("SpotOn")
    private String mSpotOn;
    @SerializedName("PassThruLoyaltyMetaData")
    private String mPassThruLoyaltyMetaData;
    @SerializedName("LoyaltyMetaData")
    private LoyaltyMetaDataDto mLoyaltyMetaData;
    @SerializedName("LoyaltyStateMetaData")
    private LoyaltyStateMetaDataDto mLoyaltyStateMetaData;
    @SerializedName("ItemAlertIndicatorDetails")
    private List<ItemAlertIndicatorDetail> mItemAlertIndicatorDetails;
    @SerializedName("TransactionPrefs")
    private TransactionPrefs mTransactionPrefs;

    public TransactionMetaDataDto() { }

    /**
     * Copy constructor.
     * @param toCopy
     */
    public TransactionMetaDataDto(TransactionMetaDataDto toCopy) {
        // A null source yields an object with every field null, the same as the no-argument
        // constructor.
        if (toCopy != null) {
            mSpotOn = toCopy.getSpotOn();
            mPassThruLoyaltyMetaData = toCopy.getPassThruLoyaltyMetaData();
            // The two loyalty objects here and the prefs below are always constructed, even when
            // the source value is null, so the result in that case rests with their copy
            // constructors.
            mLoyaltyMetaData = new LoyaltyMetaDataDto(toCopy.getLoyaltyMetaData());
            mLoyaltyStateMetaData = new LoyaltyStateMetaDataDto(toCopy.getLoyaltyStateMetaData());

            // The alert list is copied only when present, so a null source list stays null. Each
            // element is copied too, so changes to the copy's elements do not reach the source.
            if (toCopy.getItemAlertIndicatorDetails() != null) {
                mItemAlertIndicatorDetails = new ArrayList<>(toCopy.getItemAlertIndicatorDetails().size());
                for (ItemAlertIndicatorDetail itemAlertIndicatorDetail : toCopy.getItemAlertIndicatorDetails()) {
                    mItemAlertIndicatorDetails.add(new ItemAlertIndicatorDetail(itemAlertIndicatorDetail));
                }
            }

            mTransactionPrefs = new TransactionPrefs(toCopy.getTransactionPrefs());
        }
    }

    /* Getters & Setters */
    public String getSpotOn() {
        return mSpotOn;
    }

    public void setSpotOn(String spotOn) {
        mSpotOn = spotOn;
    }

    public String getPassThruLoyaltyMetaData() {
        return mPassThruLoyaltyMetaData;
    }

    public void setPassThruLoyaltyMetaData(String passThruLoyaltyMetaData) {
        mPassThruLoyaltyMetaData = passThruLoyaltyMetaData;
    }

    public LoyaltyMetaDataDto getLoyaltyMetaData() {
        return mLoyaltyMetaData;
    }

    public void setLoyaltyMetaData(LoyaltyMetaDataDto loyaltyMetaData) {
        mLoyaltyMetaData = loyaltyMetaData;
    }

    public LoyaltyStateMetaDataDto getLoyaltyStateMetaData() {
        return mLoyaltyStateMetaData;
    }

    public void setLoyaltyStateMetaData(LoyaltyStateMetaDataDto loyaltyStateMetaData) {
        mLoyaltyStateMetaData = loyaltyStateMetaData;
    }

    public List<ItemAlertIndicatorDetail> getItemAlertIndicatorDetails() {
        return mItemAlertIndicatorDetails;
    }

    public void setItemAlertIndicatorDetails(List<ItemAlertIndicatorDetail> itemAlertIndicatorDetails) {
        mItemAlertIndicatorDetails = itemAlertIndicatorDetails;
    }

    public TransactionPrefs getTransactionPrefs() {
        return mTransactionPrefs;
    }

    public void setTransactionPrefs(TransactionPrefs transactionPrefs) {
        mTransactionPrefs = transactionPrefs;
    }
}
