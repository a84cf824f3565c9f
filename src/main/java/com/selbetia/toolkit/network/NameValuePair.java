/*
 * Holds a name/value string pair that can be passed between Android components inside a Parcel.
 * The public constructor rejects a null name but accepts a null value. Equality and hashing use
 * both fields, and two null values count as equal. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order: name, then value.
 */
package com.selbetia.toolkit.network;

import android.os.Parcel;
import android.os.Parcelable;

import cz.msebera.android.httpclient.util.LangUtils;

public class NameValuePair implements Parcelable {

    private String mName;
    private String mValue;

    public NameValuePair() {}

    public NameValuePair(String pName, String pValue) {
        if (pName == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        this.mName = pName;
        this.mValue = pValue;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other would swap name and value on arrival.
     */
    private NameValuePair(Parcel pParcel) {
        this.mName = pParcel.readString();
        this.mValue = pParcel.readString();
    }


    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }

    @Override
    public boolean equals(Object pObject) {
        boolean result = false;
        if (pObject != null) {
            if (this == pObject) {
                result = true;
            } else if (pObject instanceof NameValuePair) {
                NameValuePair nvp = (NameValuePair) pObject;
                // The name is compared with String.equals, and the value with LangUtils.equals,
                // which accepts nulls. So ("a", null) equals ("a", null), but not ("a", "").
                result = this.mName.equals(nvp.getName()) && LangUtils.equals(this.mValue, nvp.getValue());
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Starts from seed 17 and folds in each field with LangUtils.hashCode, which gives null a
        // fixed hash. Pairs that are equal under equals therefore hash alike.
        int hash = 17;
        hash = LangUtils.hashCode(hash, this.mName);
        hash = LangUtils.hashCode(hash, this.mValue);
        return hash;
    }

    /*
     * PARCELABLE
     */

    @Override
    public int describeContents() {
        // The pair holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pParcel, int pFlags) {
        pParcel.writeString(this.mName);
        pParcel.writeString(this.mValue);
    }

    public static final Parcelable.Creator<NameValuePair> CREATOR = new Parcelable.Creator<NameValuePair>() {
        @Override
        public NameValuePair createFromParcel(Parcel pParcel) {
            return new NameValuePair(pParcel);
        }

        @Override
        public NameValuePair[] newArray(int pSize) {
            return new NameValuePair[pSize];
        }
    };

}
