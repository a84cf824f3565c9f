/*
 * Holds the data from a card read for a tender: a combined track string and three separate track
 * strings, key and IV strings, the reader type, a metadata map keyed by SwiperMetaData, EMV data
 * and a fallback flag. Fields map to JSON keys through SerializedName and are read and replaced
 * only by their plain accessors, with no validation linking one field to another.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.SwiperMetaData;
import com.selbetia.pos.library.webservices.enums.SwiperType;

import java.util.Map;

public class TenderSwipedCardDto extends BaseDto
{
    /**
     * This combined track value is kept beside the three separate tracks. Nothing here keeps it
     * consistent with them, so callers decide which ones to fill.
     */
    @SerializedName("TrackData")
    private String mTrackData;

    @SerializedName("Track1Data")
    private String mTrack1Data;

    @SerializedName("Track2Data")
    private String mTrack2Data;

    @SerializedName("Track3Data")
    private String mTrack3Data;

    @SerializedName("EncryptedKey")
    private String mEncryptedKey;

    @SerializedName("EncryptedIV")
    private String mEncryptedIv;

    @SerializedName("SwiperType")
    private SwiperType mSwiperType;

    /**
     * The map is stored by reference. setMetaData keeps the caller's instance and getMetaData
     * hands back that same instance, so later edits by either side show up in the DTO.
     */
    @SerializedName("MetaData")
    private Map<SwiperMetaData, String> mMetaData;

    @SerializedName("EMVData")
    private String mEmvData;

    /**
     * As a primitive, this reads as false whenever the JSON omits the key, so after
     * deserialization an absent flag cannot be told apart from an explicit false.
     */
    @SerializedName("EMVFallback")
    private boolean mEmvFallback;

    public String getEncryptedKey()
    {
        return mEncryptedKey;
    }

    public void setEncryptedKey(String encryptedKey)
    {
        this.mEncryptedKey = encryptedKey;
    }

    public String getEncryptedIv()
    {
        return mEncryptedIv;
    }

    public void setEncryptedIv(String encryptedIv)
    {
        this.mEncryptedIv = encryptedIv;
    }

    public String getTrack1Data()
    {
        return mTrack1Data;
    }

    public void setTrack1Data(String track1Data)
    {
        this.mTrack1Data = track1Data;
    }

    public String getTrack2Data()
    {
        return mTrack2Data;
    }

    public void setTrack2Data(String track2Data)
    {
        this.mTrack2Data = track2Data;
    }

    public String getTrack3Data()
    {
        return mTrack3Data;
    }

    public void setTrack3Data(String track3Data)
    {
        this.mTrack3Data = track3Data;
    }

    public String getTrackData()
    {
        return mTrackData;
    }

    public void setTrackData(String trackData)
    {
        this.mTrackData = trackData;
    }

    public SwiperType getSwiperType()
    {
        return mSwiperType;
    }

    public void setSwiperType(SwiperType swiperType)
    {
        this.mSwiperType = swiperType;
    }

    public Map<SwiperMetaData, String> getMetaData()
    {
        return mMetaData;
    }

    public void setMetaData(Map<SwiperMetaData, String> metaData)
    {
        this.mMetaData = metaData;
    }

    public String getEmvData()
    {
        return mEmvData;
    }

    public void setEmvData(String emvData)
    {
        this.mEmvData = emvData;
    }

    public boolean isEmvFallback()
    {
        return mEmvFallback;
    }

    public void setEmvFallback(boolean emvFallback)
    {
        this.mEmvFallback = emvFallback;
    }
}
