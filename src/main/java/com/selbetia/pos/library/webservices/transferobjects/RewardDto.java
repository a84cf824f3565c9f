/*
 * Carries one reward record between the POS library and a web service as a plain Gson-mapped bean.
 * Each private field is bound to a JSON key by @SerializedName, so the keys, not the field or
 * accessor names, must match the wire format. The class adds no logic beyond getters and setters,
 * and any parsing or serialising beyond these annotations comes from BaseDto and the Gson instance
 * that reads it.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;

public class RewardDto extends BaseDto {

    /**
     * The identifier is kept as a String, unlike the int ids of the other DTOs here, so it is
     * passed through without any numeric parsing.
     */
    @SerializedName("Id")
    private String mId;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Description")
    private String mDescription;

    /**
     * The JSON keys for these four fields end in TypeId while the fields hold enum constants, so
     * turning the sent value into a constant depends on how the Gson instance in use maps
     * DiscountMethodType, DiscountMode, DiscountLevelType and DiscountType.
     */
    @SerializedName("DiscountMethodTypeId")
    private DiscountMethodType mDiscountMethodType;

    @SerializedName("DiscountModeTypeId")
    private DiscountMode mDiscountMode;

    @SerializedName("DiscountLevelTypeId")
    private DiscountLevelType mDiscountLevelType;

    @SerializedName("DiscountTypeId")
    private DiscountType mDiscountType;

    /**
     * A primitive long, so when the key is missing from the JSON the field reads as 0 rather than
     * null.
     */
    @SerializedName("AssociatedItemNumber")
    private long mAssociatedItemNumber;

    /**
     * BigDecimal keeps the reward amount exact, without the binary rounding a double would add.
     */
    @SerializedName("Value")
    private BigDecimal mValue;

    @SerializedName("MetaData")
    private String mMetaData;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public DiscountMethodType getDiscountMethodType() {
        return mDiscountMethodType;
    }

    public void setDiscountMethodType(DiscountMethodType discountMethodType) {
        mDiscountMethodType = discountMethodType;
    }

    public DiscountMode getDiscountMode() {
        return mDiscountMode;
    }

    public void setDiscountMode(DiscountMode discountMode) {
        mDiscountMode = discountMode;
    }

    public DiscountLevelType getDiscountLevelType() {
        return mDiscountLevelType;
    }

    public void setDiscountLevelType(DiscountLevelType discountLevelType) {
        mDiscountLevelType = discountLevelType;
    }

    public DiscountType getDiscountType() {
        return mDiscountType;
    }

    public void setDiscountType(DiscountType discountType) {
        mDiscountType = discountType;
    }

    public long getAssociatedItemNumber() {
        return mAssociatedItemNumber;
    }

    public void setAssociatedItemNumber(long associatedItemNumber) {
        mAssociatedItemNumber = associatedItemNumber;
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public void setValue(BigDecimal value) {
        mValue = value;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

}
