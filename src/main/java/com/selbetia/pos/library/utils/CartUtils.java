package com.selbetia.pos.library.utils;

import com.selbetia.pos.library.domainobjects.CartObject;

import java.util.List;

/**
 *  Utility class for cart resource.
 */
public class CartUtils {

    /**
     * Determines if a list of cart objects contains a loyalty reward.
     *
     * @return true - if the list of cart objects contains a loyalty reward, otherwise false
     */
    public static boolean containsLoyaltyReward(List<CartObject> cartObjects) {
        // Needs a non-null list, and every entry must have a non-null cart discount, or a
        // NullPointerException is thrown.
        for (CartObject cartObj : cartObjects) {
            if (cartObj.getCartDiscount().isLoyaltyReward()) {
                return true;
            }
        }
        return false;
    }

}
