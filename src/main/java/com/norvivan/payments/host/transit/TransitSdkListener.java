/*
 * Generic callback contract that receives either an error with its transaction result or a
 * response.
 */
package com.norvivan.payments.host.transit;

import com.norvivan.payments.host.transit.webservices.enums.TransitTransactionResult;

public interface TransitSdkListener<T> {

    void onError(T error, TransitTransactionResult transactionResult);

    void onTransitResponse(T response);
}
