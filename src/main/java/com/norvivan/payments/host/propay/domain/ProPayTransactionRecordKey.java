/*
 * String keys that name the fields of a transaction record, such as amounts, card details, payer
 * data, status and signature location, gathered in one final class of constants so every user
 * refers to the same key text.
 */
package com.norvivan.payments.host.propay.domain;

/**
 * Holds only static final String constants and declares no constructor, so each key is read
 * directly as ProPayTransactionRecordKey.NAME and so on.
 */
public final class ProPayTransactionRecordKey {

	public final static String ID = "transaction_id";

	public final static String TRANSACTION_TIME = "transaction_time";

	/**
	 * CARDHOLDER_NAME, NAME and CARD_NAME are three separate keys with different values, so a
	 * value stored under one is not found under another.
	 */
	public final static String CARDHOLDER_NAME = "cardholder_name";

	public final static String MASKED_PAN = "masked_pan";

	public final static String CARD_TYPE = "card_type";

	public final static String CARD_TYPE_NAME = "card_type_name";

	public final static String CARD_EXPIRATION_DATE = "expiration_date";

	public final static String AMOUNT = "amount";

	public final static String TIP = "tip";

	public final static String TAX = "tax";

	public final static String PAYER_ID = "payer_id";

	public final static String NAME = "name";

	public final static String EMAIL = "email";

	public final static String STATUS = "status";

	public final static String TRANSACTION_TYPE = "transaction_type";

	public final static String AUTH_CODE = "auth_code";

	public final static String PROCESS_OFFLINE = "process_offline";

	public final static String INVOICE = "invoice";

	public final static String DATE = "date";

	public final static String PAYMENT_METHOD_ID = "payment_method_id";

	public final static String CVV_CODE = "cvv_code";

	public final static String CARD_NAME = "card_name";

	public final static String POSTAL_CODE = "postal_code";

	public final static String STATE = "state";

	public final static String SIGNATURE_LOCATION = "signature_location";

	public final static String SHOULD_STORE_CARD = "should_store_card";
}
