/*
 * Gson fills the private fields by reflection from the keys named in the SerializedName
 * annotations.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;

/**
 * One reward in a customer's loyalty record; the wire form of LegacyLoyaltyReward. The counts are
 * boxed, so a missing key means no requirement or limit.
 */
public class LegacyLoyaltyRewardResponseDto extends BaseDto
{
    @SerializedName("Id")
    private String mId;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("ImageUrl")
    private String mImageUrl;
    /**
     * BigDecimal keeps the money value exact, where a double could round it.
     */
    @SerializedName("MonetaryValue")
    private BigDecimal mMonetaryValue;
    /**
     * The JSON key ends in Id but the field is the DiscountType enum, so how the number becomes a
     * constant depends on the enum handling of the Gson instance in use.
     */
    @SerializedName("DiscountTypeId")
    private DiscountType mDiscountType;
    @SerializedName("DiscountLevelTypeId")
    private DiscountLevelType mDiscountLevelType;
    @SerializedName("PointsRequired")
    private Integer mPointsRequired;
    @SerializedName("MinItemCount")
    private Integer mMinItemCount;
    @SerializedName("MaxItemCount")
    private Integer mMaxItemCount;
}
