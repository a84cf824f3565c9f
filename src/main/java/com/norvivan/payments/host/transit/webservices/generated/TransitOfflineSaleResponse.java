package com.norvivan.payments.host.transit.webservices.generated;

import com.norvivan.payments.host.transit.webservices.TransitResponseCode;
import com.norvivan.payments.host.transit.webservices.TransitTransactionResponse;

import java.util.Date;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for OfflineSaleResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OfflineSaleResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ResponseCode" type="ResponseCode"/>
 *         &lt;element name="ResponseMessage" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TaskID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionTimestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="TransactionAmount" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ProcessedAmount" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TotalAmount" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CardType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MaskedCardNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Token" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ExpirationDate" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *         &lt;element name="AccountUpdaterResponseCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CustomerReceipt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MerchantReceipt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@Default(value = DefaultType.FIELD, required = false)
@Order(elements = {"status", "responseCode",
		"responseMessage", "taskID", "transactionID", "transactionTimestamp",
		"transactionAmount", "processedAmount", "totalAmount", 
		"cardType", "maskedCardNumber", "token", "expirationDate", 
		"accountUpdaterResponseCode", "customerReceipt", "merchantReceipt"})
@Root(name = "OfflineSaleResponse")
public class TransitOfflineSaleResponse
		implements TransitTransactionResponse {

	// Status, responseCode and responseMessage are required, so reading a response that lacks any
	// of them fails instead of leaving the field null.
	@Element(required = true)
	protected String status;
	@Element(required = true)
	protected TransitResponseCode responseCode;
	@Element(required = true)
	protected String responseMessage;
	// Every field from here on is optional and stays null when the response omits its element.
	protected String taskID;
	protected String transactionID;
	// Parsed by Simple XML from the schema's dateTime text; the time zone handling depends on the
	// transform in use.
	protected Date transactionTimestamp;
	// The response carries its amounts as Strings, unlike the BigDecimal used in the requests;
	// callers have to parse them themselves and cope with null.
	protected String transactionAmount;
	protected String processedAmount;
	protected String totalAmount;
	protected String cardType;
	protected String maskedCardNumber;
	protected String token;
	// Typed Object because the schema uses anyType, so callers get no fixed type from it.
	protected Object expirationDate;
	protected String accountUpdaterResponseCode;
	protected String customerReceipt;
	protected String merchantReceipt;

	/**
	 * Gets the value of the status property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getStatus() {
		// Part of the TransitTransactionResponse contract.
		return status;
	}

	/**
	 * Sets the value of the status property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Gets the value of the responseCode property.
	 *
	 * @return
	 *     possible object is
	 *     {@link TransitResponseCode }
	 *
	 */
	@Override
	public TransitResponseCode getResponseCode() {
		// Part of the TransitTransactionResponse contract; non-null after a successful read, since
		// the element is required.
		return responseCode;
	}

	/**
	 * Sets the value of the responseCode property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link TransitResponseCode }
	 *
	 */
	public void setResponseCode(TransitResponseCode value) {
		this.responseCode = value;
	}

	/**
	 * Gets the value of the responseMessage property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getResponseMessage() {
		// Part of the TransitTransactionResponse contract.
		return responseMessage;
	}

	// This response has no auth code field, so the interface method always returns null here;
	// callers must handle that.
	@Override
	public String getAuthCode() {
		return null;
	}

	// Always null for the same reason: this response has no host reference number field.
	@Override
	public String getHostReferenceNumber() { return null; }

	/**
	 * Sets the value of the responseMessage property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setResponseMessage(String value) {
		this.responseMessage = value;
	}

	/**
	 * Gets the value of the taskID property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getTaskID() {
		// Part of the TransitTransactionResponse contract; may be null.
		return taskID;
	}

	/**
	 * Sets the value of the taskID property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setTaskID(String value) {
		this.taskID = value;
	}

	/**
	 * Gets the value of the transactionID property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getTransactionID() {
		// Part of the TransitTransactionResponse contract; may be null.
		return transactionID;
	}

	/**
	 * Sets the value of the transactionID property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setTransactionID(String value) {
		this.transactionID = value;
	}

	/**
	 * Gets the value of the transactionTimestamp property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Date }
	 *
	 */
	@Override
	public Date getTransactionTimestamp() {
		// Part of the TransitTransactionResponse contract; may be null.
		return transactionTimestamp;
	}

	/**
	 * Sets the value of the transactionTimestamp property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Date }
	 *
	 */
	public void setTransactionTimestamp(Date value) {
		this.transactionTimestamp = value;
	}

	/**
	 * Gets the value of the transactionAmount property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getTransactionAmount() {
		return transactionAmount;
	}

	/**
	 * Sets the value of the transactionAmount property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setTransactionAmount(String value) {
		this.transactionAmount = value;
	}

	/**
	 * Gets the value of the processedAmount property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getProcessedAmount() {
		return processedAmount;
	}

	/**
	 * Sets the value of the processedAmount property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setProcessedAmount(String value) {
		this.processedAmount = value;
	}

	/**
	 * Gets the value of the totalAmount property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Sets the value of the totalAmount property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setTotalAmount(String value) {
		this.totalAmount = value;
	}

	/**
	 * Gets the value of the cardType property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getCardType() {
		// Part of the TransitTransactionResponse contract; here it is a String, unlike the Object
		// used in the request.
		return cardType;
	}

	/**
	 * Sets the value of the cardType property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setCardType(String value) {
		this.cardType = value;
	}

	/**
	 * Gets the value of the maskedCardNumber property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getMaskedCardNumber() {
		// Part of the TransitTransactionResponse contract.
		return maskedCardNumber;
	}

	/**
	 * Sets the value of the maskedCardNumber property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setMaskedCardNumber(String value) {
		this.maskedCardNumber = value;
	}

	/**
	 * Gets the value of the token property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Sets the value of the token property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setToken(String value) {
		this.token = value;
	}

	/**
	 * Gets the value of the expirationDate property.
	 *
	 * @return
	 *     possible object is
	 *     {@link Object }
	 *
	 */
	public Object getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Sets the value of the expirationDate property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link Object }
	 *
	 */
	public void setExpirationDate(Object value) {
		this.expirationDate = value;
	}

	/**
	 * Gets the value of the accountUpdaterResponseCode property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getAccountUpdaterResponseCode() {
		return accountUpdaterResponseCode;
	}

	/**
	 * Sets the value of the accountUpdaterResponseCode property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setAccountUpdaterResponseCode(String value) {
		this.accountUpdaterResponseCode = value;
	}

	/**
	 * Gets the value of the customerReceipt property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getCustomerReceipt() {
		// Part of the TransitTransactionResponse contract; may be null.
		return customerReceipt;
	}

	/**
	 * Sets the value of the customerReceipt property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setCustomerReceipt(String value) {
		this.customerReceipt = value;
	}

	/**
	 * Gets the value of the merchantReceipt property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	@Override
	public String getMerchantReceipt() {
		// Part of the TransitTransactionResponse contract; may be null.
		return merchantReceipt;
	}

	/**
	 * Sets the value of the merchantReceipt property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setMerchantReceipt(String value) {
		this.merchantReceipt = value;
	}

	// Prints every field, including the token and both receipts; fields that are null print as the
	// word null.
	@Override
	public String toString() {
		return "OfflineSaleResponse{" +
				"status='" + status + '\'' +
				", responseCode=" + responseCode +
				", responseMessage='" + responseMessage + '\'' +
				", taskID='" + taskID + '\'' +
				", transactionID='" + transactionID + '\'' +
				", transactionTimestamp=" + transactionTimestamp +
				", transactionAmount='" + transactionAmount + '\'' +
				", processedAmount='" + processedAmount + '\'' +
				", totalAmount='" + totalAmount + '\'' +
				", cardType='" + cardType + '\'' +
				", maskedCardNumber='" + maskedCardNumber + '\'' +
				", token='" + token + '\'' +
				", expirationDate=" + expirationDate +
				", accountUpdaterResponseCode='" + accountUpdaterResponseCode + '\'' +
				", customerReceipt='" + customerReceipt + '\'' +
				", merchantReceipt='" + merchantReceipt + '\'' +
				'}';
	}
}
