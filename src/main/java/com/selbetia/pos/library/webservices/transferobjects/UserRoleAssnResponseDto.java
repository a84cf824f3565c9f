/*
 * Links a user id to a role id, with a pay rate for that pairing, mapped by Gson from UserId,
 * RoleId and PayRate. The PayRate BigDecimal stays null when absent, while the ids read as 0.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Represents data to be sent to or received from a web service
 * API
 */
public class UserRoleAssnResponseDto extends BaseDto {
    @SerializedName(value = "UserId")
    private int mUserId;
    @SerializedName(value = "RoleId")
    private int mRoleId;
    @SerializedName(value = "PayRate")
    private BigDecimal mPayRate;

    /* Getters & Setters */
    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getRoleId() {
        return mRoleId;
    }

    public void setRoleId(int roleId) {
        mRoleId = roleId;
    }

    public BigDecimal getPayRate() {
        return mPayRate;
    }

    public void setPayRate(BigDecimal payRate) {
        mPayRate = payRate;
    }
}
