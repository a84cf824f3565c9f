/*
 * Holds a merchant's loyalty program settings as a data object whose fields Gson reads from and
 * writes to the JSON keys named in each @SerializedName, which differ from the field names.
 * Besides plain getters and setters, a copy constructor builds a separate snapshot of another
 * instance, giving it its own list of look-up types while sharing the other field values. The
 * Integer and BigDecimal fields stay null when unset, whereas the boolean flags fall back to
 * false.
 */
package com.selbetia.pos.library.domainobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LoyaltyPrefs extends BaseDto
{
    /**
     * Gson matches the JSON key "LoyaltyProviderTypeId" to this field, so renaming the field is
     * harmless but changing the annotation changes which key is read and written.
     */
    @SerializedName( "LoyaltyProviderTypeId" )
    private LoyaltyProviderType mLoyaltyProviderType;
    @SerializedName( "ExternalLoyaltyMerchantId" )
    private String              mExternalLoyaltyMerchantId;
    /**
     * The wire key is "ShowLoyaltyPrompt", not the longer field name, so both must be kept in mind
     * when searching payloads.
     */
    @SerializedName( "ShowLoyaltyPrompt" )
    private boolean             mShowLoyaltyPromptOnCheckout;
    /**
     * Stays null when the key is absent; the copy constructor keeps that null rather than turning
     * it into an empty list.
     */
    @SerializedName( "LoyaltyLookUpTypes" )
    private List< LoyaltyLookUpType > mLoyaltyLookUpTypes;
    @SerializedName( "ProgramName" )
    private String              mProgramName;
    /**
     * Boxed so an absent value stays null and can be told apart from an explicit 0.
     */
    @SerializedName( "RedemptionThreshold" )
    private Integer             mRedemptionThreshold;
    @SerializedName( "PointValue" )
    private BigDecimal          mPointValue;
    @SerializedName( "VIPMinTransactions" )
    private Integer             mVipMinTransactions;
    @SerializedName( "VIPMinSpent" )
    private BigDecimal          mVipMinSpent;
    /**
     * A primitive flag: an absent key leaves false, so "missing" and "false" look the same here.
     */
    @SerializedName( "PrintMsgOnReceipt" )
    private boolean             mIsPrintMessageOnReceipt;
    @SerializedName( "IsActive" )
    private boolean             mIsActive;

    /**
     * Gson can build instances through this constructor before filling fields from JSON.
     */
    public LoyaltyPrefs( ){ }

    /**
     * Copies every field of source; only the look-up type list gets a new container, all other
     * values are shared references.
     */
    public LoyaltyPrefs( final LoyaltyPrefs source )
    {
        // A null source yields the same state as the no-arg constructor: null references and false
        // flags.
        if ( source != null )
        {
            mLoyaltyProviderType            = source.getLoyaltyProviderType();
            mExternalLoyaltyMerchantId      = source.getExternalLoyaltyMerchantId();
            mShowLoyaltyPromptOnCheckout    = source.isShowLoyaltyPromptOnCheckout();
            // A null list on the source is carried over as null.
            if ( source.getLoyaltyLookUpTypes() != null )
            {
                // The new list is sized to the source and filled with the same elements, so adding
                // to or removing from either list later does not affect the other, though the
                // elements themselves are shared.
                mLoyaltyLookUpTypes = new ArrayList<>( source.getLoyaltyLookUpTypes().size() );
                mLoyaltyLookUpTypes.addAll( source.getLoyaltyLookUpTypes() );
            }
            // String, Integer and BigDecimal are immutable, so copying these references is enough
            // to keep the two objects from changing each other.
            mProgramName                    = source.getProgramName();
            mRedemptionThreshold            = source.getRedemptionThreshold();
            mPointValue                     = source.getPointValue();
            mVipMinTransactions             = source.getVipMinTransactions();
            mVipMinSpent                    = source.getVipMinSpent();
            mIsPrintMessageOnReceipt        = source.isPrintMessageOnReceipt();
            mIsActive                       = source.isActive();
        }
    }


    public LoyaltyProviderType getLoyaltyProviderType( )
    {
        return mLoyaltyProviderType;
    }


    public void setLoyaltyProviderType( final LoyaltyProviderType pLoyaltyProviderType )
    {
        mLoyaltyProviderType = pLoyaltyProviderType;
    }


    public String getExternalLoyaltyMerchantId( )
    {
        return mExternalLoyaltyMerchantId;
    }


    public void setExternalLoyaltyMerchantId( final String pExternalLoyaltyMerchantId )
    {
        mExternalLoyaltyMerchantId = pExternalLoyaltyMerchantId;
    }


    public boolean isShowLoyaltyPromptOnCheckout( )
    {
        return mShowLoyaltyPromptOnCheckout;
    }


    public void setShowLoyaltyPromptOnCheckout( final boolean pShowLoyaltyPromptOnCheckout )
    {
        mShowLoyaltyPromptOnCheckout = pShowLoyaltyPromptOnCheckout;
    }


    /**
     * Returns the stored list itself, so a caller that modifies it changes this object; may be
     * null.
     */
    public List< LoyaltyLookUpType > getLoyaltyLookUpTypes( )
    {
        return mLoyaltyLookUpTypes;
    }


    /**
     * Stores the given reference without copying and accepts null.
     */
    public void setLoyaltyLookUpTypes( final List< LoyaltyLookUpType > pLoyaltyLookUpTypes )
    {
        mLoyaltyLookUpTypes = pLoyaltyLookUpTypes;
    }


    public String getProgramName( )
    {
        return mProgramName;
    }


    public void setProgramName( final String pProgramName )
    {
        mProgramName = pProgramName;
    }


    /**
     * May return null; unboxing the result into an int would then throw NullPointerException.
     */
    public Integer getRedemptionThreshold( )
    {
        return mRedemptionThreshold;
    }


    public void setRedemptionThreshold( final Integer pRedemptionThreshold )
    {
        mRedemptionThreshold = pRedemptionThreshold;
    }


    /**
     * Null when never set or when the JSON lacked "PointValue".
     */
    public BigDecimal getPointValue( )
    {
        return mPointValue;
    }


    public void setPointValue( final BigDecimal pPointValue )
    {
        mPointValue = pPointValue;
    }


    public Integer getVipMinTransactions( )
    {
        return mVipMinTransactions;
    }


    public void setVipMinTransactions( final Integer pVipMinTransactions )
    {
        mVipMinTransactions = pVipMinTransactions;
    }


    /**
     * Null when never set or when the JSON lacked "VIPMinSpent".
     */
    public BigDecimal getVipMinSpent( )
    {
        return mVipMinSpent;
    }


    public void setVipMinSpent( final BigDecimal pVipMinSpent )
    {
        mVipMinSpent = pVipMinSpent;
    }


    public boolean isPrintMessageOnReceipt( )
    {
        return mIsPrintMessageOnReceipt;
    }


    public void setPrintMessageOnReceipt( final boolean pIsPrintMessageOnReceipt )
    {
        mIsPrintMessageOnReceipt = pIsPrintMessageOnReceipt;
    }


    public boolean isActive( )
    {
        return mIsActive;
    }


    public void setActive( final boolean pIsActive )
    {
        mIsActive = pIsActive;
    }
}
