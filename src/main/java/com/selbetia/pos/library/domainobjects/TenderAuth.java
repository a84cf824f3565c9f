/*
 * Collects card data for a gateway authorization and stores each card value given to its setters
 * only in encrypted form. The public-key constructor generates a fresh secret key and IV, encrypts
 * both with the given public key, and keeps the results as mEncryptedKey and mEncryptedIv. Each
 * card setter then encrypts its input with that secret key and IV through encrypt, and the getters
 * return the ciphertext. An object built with the no-argument constructor can hold only the
 * unencrypted fields, because its encrypting setters throw on any non-empty input.
 */
package com.selbetia.pos.library.domainobjects;

import android.text.TextUtils;

import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.webservices.enums.SwiperMetaData;
import com.selbetia.pos.library.webservices.enums.SwiperType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Transferable object containing all the information needed for a gateway tender authorization transaction
 */
public class TenderAuth extends BaseDto {

    //===============================================================================================
    // PROPERTIES
    //===============================================================================================

    private String mEncryptedKey;
    private String mEncryptedIv;
    /**
     * These fields hold ciphertext produced by encrypt, never the plain value, since their setters
     * are the only code that assigns them.
     */
    private String mKeyedCardNumber;
    private String mKeyedExpirationMonth;
    private String mKeyedExpirationYear;
    private String mKeyedCvv;
    private String mKeyedAddress;
    private String mKeyedPostalCode;
    private String mSwipedTrack1Data;
    private String mSwipedTrack2Data;
    private String mSwipedTrack3Data;
    private String mSwipedTrackData;
    /**
     * Only the map's values are encrypted; the SwiperMetaData keys stay plain.
     */
    private Map<SwiperMetaData, String> mSwipedMetaData;
    private String mEmvData;                                                                        //the data found on EMV chip
    private SwiperType mSwiperType;
    /**
     * A plain flag with no encryption, settable on either kind of instance.
     */
    private boolean mEmvFallback;

    /**
     * Marked transient, so the raw key material is left out of Java serialization and out of
     * Gson's default field serialization. Only the encrypted key and IV travel with the object.
     */
    private transient PublicKey mPublicKey;
    private transient SecretKey mSecretKey;
    private transient byte[] mKeyIv;

    /**
     * Pre-auth values are stored as given, without encryption, unlike the keyed and swiped fields
     * above.
     */
    private String mPreauthGatewayIdentifier;                                                       //The Gateway unique ID for a transaction.
    private String mPreauthGatewayGroupIdentifier;                                                  //The unique ID shared by a group of transactions.
    private Date mPreauthGatewayAuthDateTime;                                                       //The date the transaction was authorized by the gateway.
    private String mPreauthGatewayAuthCode;                                                         //The authorization code returned by the gateway.
    private String mPreauthGatewayAuthResponse;                                                     //The detailed response returned by the gateway.
    private String mPreauthGatewayCardToken;                                                        //The card token returned by the gateway.

    //===============================================================================================
    // CONSTRUCTORS
    //===============================================================================================

    /**
     * {@link PublicKey} is needed for encryption of credit card number, expiration, and payment address information.
     * Used to encrypt the generated {@link SecretKey} and IV.
     *
     * @param publicKey PublicKey object used for encryption
     */
    public TenderAuth(PublicKey publicKey) throws Exception {
        // Order matters: the secret key and IV must exist before they are encrypted with the
        // public key below. Any failure in generation or encryption propagates out of the
        // constructor, so no instance is returned.
        mPublicKey = publicKey;
        mSecretKey = CryptoUtils.generateSecretKey();
        mKeyIv = CryptoUtils.generateIv();

        // The secret key and IV are encrypted separately, giving two values a receiver needs
        // before any card field can be decrypted.
        mEncryptedKey = CryptoUtils.encryptSecretKey(mSecretKey, mPublicKey);
        mEncryptedIv = CryptoUtils.encryptWithPublicKey(mKeyIv, mPublicKey);
    }

    /**
     * Leaves the public key, secret key and IV null, so encrypt rejects every call. Only swiper
     * type, the EMV fallback flag and the pre-auth values can be set on such an instance.
     */
    public TenderAuth() {
    }

    //===============================================================================================
    // HELPER METHODS
    //===============================================================================================

    /**
     * Encrypts card info with the generated secret key and IV.
     *
     * @param value Value to be encrypted
     * @return Encrypted value
     */
    private String encrypt(String value) throws Exception {
        // All three must be present, and only the public-key constructor sets them. Since they are
        // transient, an instance rebuilt by deserialization also lacks them and throws here.
        if (mPublicKey == null || mSecretKey == null || mKeyIv == null) {
            throw new IllegalStateException("Value cannot be set without encryption.  Did you use the right constructor?");
        }
        // Every value of one instance is encrypted with the same key and IV.
        return CryptoUtils.encryptValue(value, mSecretKey, mKeyIv);
    }

    //===============================================================================================
    // PROPERTIES
    //===============================================================================================

    public String getEncryptedKey() {
        return mEncryptedKey;
    }

    public String getEncryptedIv() {
        return mEncryptedIv;
    }

    public String getKeyedCardNumber() {
        return mKeyedCardNumber;
    }

    public SwiperType getSwiperType() {
        return mSwiperType;
    }

    public void setSwiperType(SwiperType swiperType) {
        mSwiperType = swiperType;
    }

    public void setKeyedCardNumber(String keyedCardNumber) throws Exception {
        // Null or empty input is ignored, here and in the other single-value encrypting setters.
        // An earlier value is kept, and an empty value never reaches encrypt or its missing-key
        // exception.
        if (!TextUtils.isEmpty(keyedCardNumber)) {
            mKeyedCardNumber = encrypt(keyedCardNumber);
        }
    }

    public String getKeyedExpirationMonth() {
        return mKeyedExpirationMonth;
    }

    public void setKeyedExpirationMonth(String keyedExpirationMonth) throws Exception {
        if (!TextUtils.isEmpty(keyedExpirationMonth)) {
            mKeyedExpirationMonth = encrypt(keyedExpirationMonth);
        }
    }

    public String getKeyedExpirationYear() {
        return mKeyedExpirationYear;
    }

    public void setKeyedExpirationYear(String keyedExpirationYear) throws Exception {
        if (!TextUtils.isEmpty(keyedExpirationYear)) {
            mKeyedExpirationYear = encrypt(keyedExpirationYear);
        }
    }

    public String getKeyedCvv() {
        return mKeyedCvv;
    }

    public void setKeyedCvv(String keyedCvv) throws Exception {
        if (!TextUtils.isEmpty(keyedCvv)) {
            mKeyedCvv = encrypt(keyedCvv);
        }
    }

    public String getKeyedAddress() {
        return mKeyedAddress;
    }

    public void setKeyedAddress(String keyedAddress) throws Exception {
        if (!TextUtils.isEmpty(keyedAddress)) {
            mKeyedAddress = encrypt(keyedAddress);
        }
    }

    public String getKeyedPostalCode() {
        return mKeyedPostalCode;
    }

    public void setKeyedPostalCode(String keyedPostalCode) throws Exception {
        if (!TextUtils.isEmpty(keyedPostalCode)) {
            mKeyedPostalCode = encrypt(keyedPostalCode);
        }
    }

    public String getSwipedTrack1Data() {
        return mSwipedTrack1Data;
    }

    public void setSwipedTrack1Data(String swipedTrack1Data) throws Exception {
        if (!TextUtils.isEmpty(swipedTrack1Data)) {
            mSwipedTrack1Data = encrypt(swipedTrack1Data);
        }
    }

    public String getSwipedTrack2Data() {
        return mSwipedTrack2Data;
    }

    public void setSwipedTrack2Data(String swipedTrack2Data) throws Exception {
        if (!TextUtils.isEmpty(swipedTrack2Data)) {
            mSwipedTrack2Data = encrypt(swipedTrack2Data);
        }
    }

    public String getSwipedTrack3Data() {
        return mSwipedTrack3Data;
    }

    public void setSwipedTrack3Data(String swipedTrack3Data) throws Exception {
        if (!TextUtils.isEmpty(swipedTrack3Data)) {
            mSwipedTrack3Data = encrypt(swipedTrack3Data);
        }
    }

    public String getSwipedTrackData() {
        return mSwipedTrackData;
    }

    public void setSwipedTrackData(String swipedTrackData) throws Exception {
        if (!TextUtils.isEmpty(swipedTrackData)) {
            mSwipedTrackData = encrypt(swipedTrackData);
        }
    }

    public Map<SwiperMetaData, String> getSwipedMetaData() {
        return mSwipedMetaData;
    }

    public void setSwipedMetaData(Map<SwiperMetaData, String> data) throws Exception {
        // Cleared first, so a null argument removes any earlier map. A non-null map is rebuilt
        // fresh: null values are dropped and the rest encrypted, so {key1: "x", key2: null}
        // becomes {key1: encrypt("x")}. An empty string value is still encrypted, unlike in the
        // single-value setters.
        mSwipedMetaData = null;
        if (data != null) {
            mSwipedMetaData = new HashMap<>();
            for (SwiperMetaData key : data.keySet()) {
                if (data.get(key) != null) {
                    mSwipedMetaData.put(key, encrypt(data.get(key)));
                }
            }
        }
    }

    public String getEmvData() {
        return mEmvData;
    }

    /**
     * Follows the same rule as the other encrypting setters: empty input is skipped and any
     * earlier EMV data stays.
     */
    public void setEmvData(String value) throws Exception {
        if (!TextUtils.isEmpty(value)) {
            mEmvData = encrypt(value);
        }
    }

    public boolean isEmvFallback() {
        return mEmvFallback;
    }

    public void setEmvFallback(boolean emvFallback) {
        mEmvFallback = emvFallback;
    }

    public String getPreauthGatewayIdentifier() {
        return mPreauthGatewayIdentifier;
    }

    public void setPreauthGatewayIdentifier(String preauthGatewayIdentifier) {
        mPreauthGatewayIdentifier = preauthGatewayIdentifier;
    }

    public String getPreauthGatewayGroupIdentifier() {
        return mPreauthGatewayGroupIdentifier;
    }

    public void setPreauthGatewayGroupIdentifier(String preauthGatewayGroupIdentifier) {
        mPreauthGatewayGroupIdentifier = preauthGatewayGroupIdentifier;
    }

    public Date getPreauthGatewayAuthDateTime() {
        return mPreauthGatewayAuthDateTime;
    }

    public void setPreauthGatewayAuthDateTime(Date preauthGatewayAuthDateTime) {
        mPreauthGatewayAuthDateTime = preauthGatewayAuthDateTime;
    }

    public String getPreauthGatewayAuthCode() {
        return mPreauthGatewayAuthCode;
    }

    public void setPreauthGatewayAuthCode(String preauthGatewayAuthCode) {
        mPreauthGatewayAuthCode = preauthGatewayAuthCode;
    }

    public String getPreauthGatewayAuthResponse() {
        return mPreauthGatewayAuthResponse;
    }

    public void setPreauthGatewayAuthResponse(String preauthGatewayAuthResponse) {
        mPreauthGatewayAuthResponse = preauthGatewayAuthResponse;
    }

    public String getPreauthGatewayCardToken() {
        return mPreauthGatewayCardToken;
    }

    public void setPreauthGatewayCardToken(String preauthGatewayCardToken) {
        mPreauthGatewayCardToken = preauthGatewayCardToken;
    }
}
