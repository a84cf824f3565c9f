/*
 * Holds a list of receipt ad strings under the JSON key Base64ReceiptAds, with a copy constructor
 * that gives the copy its own list.
 */
package com.selbetia.pos.library.domainobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class TenderMetaData extends BaseDto
{
    @SerializedName("Base64ReceiptAds")
    private List<String> mBase64ReceiptAds;

    public TenderMetaData()
    {
        super();
    }

    /**
     * Copies into a new list, so adding or removing entries in either object's list leaves the
     * other unchanged; the strings themselves are shared. A null source, or a source whose list is
     * null, leaves this list null.
     */
    public TenderMetaData(TenderMetaData tenderMetaData)
    {
        super();

        if (tenderMetaData != null)
        {
            if (tenderMetaData.getBase64ReceiptAds() != null)
            {
                this.mBase64ReceiptAds = new ArrayList<>(tenderMetaData.getBase64ReceiptAds().size());
                this.mBase64ReceiptAds.addAll(tenderMetaData.getBase64ReceiptAds());
            }
        }
    }

    public List<String> getBase64ReceiptAds() {
        return mBase64ReceiptAds;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public TenderMetaData setBase64ReceiptAds(List<String> base64ReceiptAds) {
        mBase64ReceiptAds = base64ReceiptAds;
        return this;
    }
}
