/*
 * Describes one custom tender configuration from the server: id, name, revision time, active
 * state, cash drawer, cashback settings, virtual terminal and wallet flags, and nested details
 * with dynamic field definitions. Gson fills it from the annotated keys, and its copy constructor
 * duplicates the mutable parts, chaining into CustomTenderDetailsResponseDto and from there into
 * CustomTenderDynamicFieldsResponseDto.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class CustomTenderResponseDto extends BaseDto {
    /**
     * Id is a primitive int, so a missing key reads as 0.
     */
    @SerializedName("Id")
    private int mId;

    @SerializedName("Name")
    private String mName;

    /**
     * The revision time is a java.util.Date, which is mutable, and the getter hands out the stored
     * instance, so changes made through it alter this object.
     */
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("Active")
    private boolean mIsActive;

    @SerializedName("OpenCashDrawer")
    private boolean mIsOpenCashDrawer;

    @SerializedName("AllowCashback")
    private boolean mIsAllowCashback;

    @SerializedName("LimitCashback")
    private boolean mIsLimitCashback;

    /**
     * The maximum cashback amount is a BigDecimal that stays null when the key is absent, while
     * the boolean cashback flags default to false.
     */
    @SerializedName("MaximumCashbackAmount")
    private BigDecimal mMaximumCashbackAmount;

    @SerializedName("IsVirtualTerminal")
    private boolean mIsVirtualTerminal;

    @SerializedName("IsWallet")
    private boolean mIsWallet;

    @SerializedName("Details")
    private CustomTenderDetailsResponseDto mDetails;

    public CustomTenderResponseDto() {
    }

    /**
     * The date is rebuilt from its millisecond value because a Date can be changed in place, and
     * the details go through their own copy constructor, so the copy shares only immutable values
     * and enum constants with the source. A null source leaves id 0, every flag false and every
     * reference null, and a null date or details stays null.
     */
    public CustomTenderResponseDto(CustomTenderResponseDto source) {
        if (source != null){
            this.mId = source.getId();
            this.mName = source.getName();
            if (source.getRevisionDateTime() != null){
                this.mRevisionDateTime = new Date(source.getRevisionDateTime().getTime());
            }
            this.mIsActive = source.isActive();
            this.mIsOpenCashDrawer = source.isOpenCashDrawer();
            this.mIsAllowCashback = source.isAllowCashback();
            this.mIsLimitCashback = source.isLimitCashback();
            this.mMaximumCashbackAmount = source.getMaximumCashbackAmount();
            this.mIsVirtualTerminal = source.isVirtualTerminal();
            this.mIsWallet = source.isWallet();
            if (source.getDetails() != null){
                this.mDetails = new CustomTenderDetailsResponseDto(source.getDetails());
            }
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        this.mRevisionDateTime = revisionDateTime;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        this.mIsActive = active;
    }

    public boolean isOpenCashDrawer() {
        return mIsOpenCashDrawer;
    }

    public void setOpenCashDrawer(boolean openCashDrawer) {
        this.mIsOpenCashDrawer = openCashDrawer;
    }

    public boolean isAllowCashback() {
        return mIsAllowCashback;
    }

    public void setAllowCashback(boolean allowCashback) {
        this.mIsAllowCashback = allowCashback;
    }

    public boolean isLimitCashback() {
        return mIsLimitCashback;
    }

    public void setLimitCashback(boolean limitCashback) {
        this.mIsLimitCashback = limitCashback;
    }

    public BigDecimal getMaximumCashbackAmount() {
        return mMaximumCashbackAmount;
    }

    public void setMaximumCashbackAmount(BigDecimal maximumCashbackAmount) {
        this.mMaximumCashbackAmount = maximumCashbackAmount;
    }

    public boolean isVirtualTerminal() {
        return mIsVirtualTerminal;
    }

    public void setVirtualTerminal(boolean virtualTerminal) {
        this.mIsVirtualTerminal = virtualTerminal;
    }

    public boolean isWallet() {
        return mIsWallet;
    }

    public void setWallet(boolean wallet) {
        this.mIsWallet = wallet;
    }

    public CustomTenderDetailsResponseDto getDetails() {
        return mDetails;
    }

    public void setDetails(CustomTenderDetailsResponseDto details) {
        this.mDetails = details;
    }
}
