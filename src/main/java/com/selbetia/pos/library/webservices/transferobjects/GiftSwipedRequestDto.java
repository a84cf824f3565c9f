/*
 * Builds the JSON body for a swiped gift card: track strings, swiper metadata, and the encrypted
 * key and IV that the receiver uses to decrypt them. The no-argument constructor stores every
 * value as given, for data that is already encrypted. The PublicKey constructor generates a secret
 * key and IV and encrypts both with the public key, and from then on every track and metadata
 * setter encrypts its input with them. The transient flag set at construction decides which path
 * each setter takes.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.SwiperMetaData;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class GiftSwipedRequestDto extends BaseDto {

    @SerializedName("TrackData")
    private String mTrackData;
    @SerializedName("Track1Data")
    private String mTrack1Data;
    @SerializedName("Track2Data")
    private String mTrack2Data;
    @SerializedName("Track3Data")
    private String mTrack3Data;
    @SerializedName("MetaData")
    private Map<SwiperMetaData, String> mMetaData;
    @SerializedName("EncryptedKey")
    private String mEncryptedKey;
    @SerializedName("EncryptedIV")
    private String mEncryptedIv;

    /**
     * Key material used only on this device. It is transient, so Java serialization and, under
     * Gson's default rules, the JSON skip it, leaving only the encrypted forms on the wire.
     */
    private transient PublicKey mPublicKey;
    private transient SecretKey mSecretKey;
    private transient byte[] mKeyIv;

    /**
     * Protected so the metadata subclass can set it after calling the no-argument super
     * constructor, which sets it to true first.
     */
    protected transient boolean mIsAlreadyEncrypted;

    public GiftSwipedRequestDto() {
        super();
        mIsAlreadyEncrypted = true;
    }

    public GiftSwipedRequestDto(PublicKey pPublicKey) throws Exception {
        super();
        initEncryptionData(pPublicKey);
        mIsAlreadyEncrypted = false;
    }

    protected void initEncryptionData(PublicKey pPublicKey) throws Exception {
        mPublicKey = pPublicKey;

        // Order matters here: the key and IV must exist before they are encrypted with the public
        // key, and encrypt later requires all three values to be set.
        mSecretKey = CryptoUtils.generateSecretKey();
        mKeyIv = CryptoUtils.generateIv();
        mEncryptedKey = CryptoUtils.encryptSecretKey(mSecretKey, mPublicKey);
        mEncryptedIv = CryptoUtils.encryptWithPublicKey(mKeyIv, mPublicKey);
    }

    public String getEncryptedKey() {
        return mEncryptedKey;
    }

    public String getEncryptedIv() {
        return mEncryptedIv;
    }

    public void setEncryptedIv(String pEncryptedIv) {
        // In encrypting mode the key and IV are fixed by initEncryptionData, so outside values are
        // refused and only logged, not thrown.
        if (mIsAlreadyEncrypted) {
            mEncryptedIv = pEncryptedIv;
        } else {
            PosLogger.logConfig("Wrong constructor used - EncryptedIv not set.");
        }
    }

    public void setEncryptedKey(String pEncryptedKey) {
        if (mIsAlreadyEncrypted) {
            mEncryptedKey = pEncryptedKey;
        } else {
            PosLogger.logConfig("Wrong constructor used - EncryptedKey not set.");
        }
    }

    public String getTrack1Data() {
        return mTrack1Data;
    }

    public void setTrack1Data(String pTrack1Data) throws Exception {
        if (mIsAlreadyEncrypted) {
            mTrack1Data = pTrack1Data;
        } else if (!TextUtils.isEmpty(pTrack1Data)) {
            mTrack1Data = encrypt(pTrack1Data);
        }
    }

    public String getTrack2Data() {
        return mTrack2Data;
    }

    public void setTrack2Data(String pTrack2Data) throws Exception {
        if (mIsAlreadyEncrypted) {
            mTrack2Data = pTrack2Data;
        } else if (!TextUtils.isEmpty(pTrack2Data)) {
            mTrack2Data = encrypt(pTrack2Data);
        }
    }

    public String getTrack3Data() {
        return mTrack3Data;
    }

    public void setTrack3Data(String pTrack3Data) throws Exception {
        if (mIsAlreadyEncrypted) {
            mTrack3Data = pTrack3Data;
        } else if (!TextUtils.isEmpty(pTrack3Data)) {
            mTrack3Data = encrypt(pTrack3Data);
        }
    }

    public String getTrackData() {
        return mTrackData;
    }

    public void setTrackData(String pTrackData) throws Exception {
        if (mIsAlreadyEncrypted) {
            mTrackData = pTrackData;
        } else if (!TextUtils.isEmpty(pTrackData)) {
            mTrackData = encrypt(pTrackData);
        }
    }

    public Map<SwiperMetaData, String> getMetaData() {
        return mMetaData;
    }

    public void setMetaData(Map<SwiperMetaData, String> pMetaData) throws Exception {
        if (mIsAlreadyEncrypted) {
            mMetaData = pMetaData;
        } else {
            // Set to null first so a null argument clears the map. Entries with null values are
            // dropped: a two-key input where one value is null yields a map holding only the other
            // key's encrypted value.
            mMetaData = null;
            if (pMetaData != null) {
                mMetaData = new HashMap<SwiperMetaData, String>();

                for (SwiperMetaData swiperMetaData : pMetaData.keySet()) {
                    if (pMetaData.get(swiperMetaData) != null) {
                        mMetaData.put(
                                swiperMetaData,
                                encrypt(pMetaData.get(swiperMetaData)));
                    }
                }
            }
        }
    }

    /**
     * Encrypts the given value with the secret key and IV
     * generated in initEncryptionData and returns the encrypted value.
     */
    private String encrypt(String pURLEncodedDataToEncrypt) throws Exception {
        // Guards against encrypting before initEncryptionData has run; the exception propagates
        // out of whichever setter called this method.
        if (mPublicKey != null && mSecretKey != null && mKeyIv != null) {
            return CryptoUtils.encryptValue(pURLEncodedDataToEncrypt, mSecretKey, mKeyIv);
        } else {
            throw new IllegalStateException("Value cannot be set without encryption.  Did you use the right constructor?");
        }
    }

}
