/*
 * Callback interface passed to LoyaltyManager.initialize; it declares no methods.
 */
package com.selbetia.pos.library.services.loyalty;

public interface LoyaltyCallback {



}
