/*
 * Links one discount to one user by their int ids, with the same shape as DiscountProductAssnDto
 * but a UserId key in place of ProductId; missing keys read as 0.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class DiscountUserDto extends BaseDto {

    //region Properties
    @SerializedName("DiscountId")
    private int mDiscountId;

    @SerializedName("UserId")
    private int mUserId;
    //endregion

    //region Getter/Setter Methods
    public int getDiscountId() {
        return mDiscountId;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
    //endregion

}
