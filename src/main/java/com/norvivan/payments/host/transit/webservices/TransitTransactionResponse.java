package com.norvivan.payments.host.transit.webservices;

import java.util.Date;

/**
 * <p>
 * This interface should be implemented on all raw/coded Transit responses
 * </p>
 */
public interface TransitTransactionResponse {

    //region Methods

    // Method for ResponseCode
    TransitResponseCode getResponseCode();

    // Method for ResponseMessage
    String getResponseMessage();

    // Method for TransactionID
    String getTransactionID();

    // Method for Status
    String getStatus();

    // Method for TaskID
    String getTaskID();

    // Method for CardType
    String getCardType();

    // Method for HostReferenceNumber
    String getHostReferenceNumber();

    // Method for MaskedCardNumber
    String getMaskedCardNumber();

    // Method for AuthCode
    String getAuthCode();

    // Method for TransactionTimestamp
    Date getTransactionTimestamp();

    // Method for CustomerReceipt
    String getCustomerReceipt();

    // Method for MerchantReceipt
    String getMerchantReceipt();

    //endregion

}
