/*
 * Bundles discount definitions and discount-to-user links in one JSON response; relating a link to
 * its discount means matching DiscountUserDto.getDiscountId against DiscountDto.getDiscountId.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscountResponseDto extends BaseDto {

    //region Properties
    @SerializedName("Discounts")
    private List<DiscountDto> mDiscounts;

    /**
     * The key is Users, but each element is a discount-to-user link, not a user record.
     */
    @SerializedName("Users")
    private List<DiscountUserDto> mDiscountUsers;
    //endregion

    //region Getter/Setter Methods
    public List<DiscountDto> getDiscounts() {
        return mDiscounts;
    }

    public void setDiscounts(List<DiscountDto> discounts) {
        mDiscounts = discounts;
    }

    public List<DiscountUserDto> getDiscountUsers() {
        return mDiscountUsers;
    }

    public void setDiscountUsers(List<DiscountUserDto> discountUsers) {
        mDiscountUsers = discountUsers;
    }
    //endregion

}
