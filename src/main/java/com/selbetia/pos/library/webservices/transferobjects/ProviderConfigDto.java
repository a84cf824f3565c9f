/*
 * Holds a provider type, a transaction key string and a map of string settings, each decoded from
 * JSON by its key.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.ProviderType;

import java.util.Map;

public class ProviderConfigDto extends BaseDto {

    @SerializedName("Type")
    private ProviderType mProviderType;

    @SerializedName("TransactionKey")
    private String mTransactionKey;

    /**
     * Gson builds this map from a JSON object whose values are strings; the getter returns the map
     * itself, so edits by a caller change this object.
     */
    @SerializedName("Data")
    private Map<String, String> mData;

    public ProviderType getProviderType() {
        return mProviderType;
    }

    public void setProviderType(ProviderType v) {
        mProviderType = v;
    }

    public String getTransactionKey() {
        return mTransactionKey;
    }

    public void setTransactionKey(String v) {
        mTransactionKey = v;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public void setData(Map<String, String> v) {
        mData = v;
    }
}
