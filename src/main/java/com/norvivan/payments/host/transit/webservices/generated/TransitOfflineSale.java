package com.norvivan.payments.host.transit.webservices.generated;

import com.norvivan.payments.host.transit.webservices.TransitTransactionRequest;

import java.math.BigDecimal;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for OfflineSale complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OfflineSale">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DeviceID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TransactionKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Manifest" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CardDataSource" type="CardDataSourceType"/>
 *         &lt;element name="TransactionAmount" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="CurrencyCode" type="CurrencyCodeType" minOccurs="0"/>
 *         &lt;element name="Track1Data" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Track2Data" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Track3Data" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EmulatedTrackData" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CardNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ExpirationDate" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CVV2" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CardType" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *         &lt;element name="MaskCardNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AddressLine1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Zip" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionMID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ExternalReferenceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OperatorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OrderNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ErrorReason" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DeveloperID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@Default(value = DefaultType.FIELD, required = false)
@Order(elements = {"deviceID", "transactionKey", "manifest",
		"cardDataSource", "transactionAmount", "currencyCode",
		"track1Data", "track2Data", "track3Data", "emulatedTrackData",
		"cardNumber", "expirationDate", "cvv2", "cardType", "maskCardNumber", "addressLine1", "zip",
		"transactionMID", "externalReferenceID", "operatorID", "orderNumber", "status",
		"errorReason", "developerID"})
@Root(name = "OfflineSale")
public class TransitOfflineSale
    implements TransitTransactionRequest {

    // Required: the class default makes fields optional, so only fields annotated like this one
    // cause serialization to fail when null.
    @Element(required = true)
    protected String deviceID;
    protected String transactionKey;
    protected String manifest;
    // Required: a sale without a card data source cannot be serialized.
    @Element(required = true)
    protected TransitCardDataSourceType cardDataSource;
    // Required: a null amount makes serialization fail.
    @Element(required = true)
    protected BigDecimal transactionAmount;
    protected TransitCurrencyCodeType currencyCode;
    // Track data, card number, expiry and CVV2 are each optional; which of them a host needs is
    // decided by the caller, and nothing in this class checks them against each other or against
    // cardDataSource.
    protected String track1Data;
    protected String track2Data;
    protected String track3Data;
    protected String emulatedTrackData;
    protected String cardNumber;
    protected String expirationDate;
    protected String cvv2;
    // Typed Object because the schema uses anyType; how it is written depends on the runtime class
    // of the value Simple XML finds here.
    protected Object cardType;
    protected String maskCardNumber;
    protected String addressLine1;
    protected String zip;
    protected String transactionMID;
    protected String externalReferenceID;
    protected String operatorID;
    protected String orderNumber;
    protected String status;
    protected String errorReason;
    // Required, and it starts as the placeholder, so a request always carries some DeveloperID
    // unless the caller sets this field to null, in which case serialization fails.
    @Element(required = true)
    protected String developerID = "YOUR_DEVELOPER_ID";

    /**
     * Gets the value of the deviceID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getDeviceID() {
        // Part of the TransitTransactionRequest contract.
        return deviceID;
    }

    /**
     * Sets the value of the deviceID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeviceID(String value) {
        this.deviceID = value;
    }

    /**
     * Gets the value of the transactionKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getTransactionKey() {
        // Part of the TransitTransactionRequest contract; may be null.
        return transactionKey;
    }

    /**
     * Sets the value of the transactionKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionKey(String value) {
        this.transactionKey = value;
    }

    /**
     * Gets the value of the manifest property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getManifest() {
        // Part of the TransitTransactionRequest contract; may be null.
        return manifest;
    }

    /**
     * Sets the value of the manifest property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setManifest(String value) {
        this.manifest = value;
    }

    /**
     * Gets the value of the cardDataSource property.
     * 
     * @return
     *     possible object is
     *     {@link TransitCardDataSourceType }
     *     
     */
    public TransitCardDataSourceType getCardDataSource() {
        return cardDataSource;
    }

    /**
     * Sets the value of the cardDataSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransitCardDataSourceType }
     *     
     */
    public void setCardDataSource(TransitCardDataSourceType value) {
        this.cardDataSource = value;
    }

    /**
     * Gets the value of the transactionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * Sets the value of the transactionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTransactionAmount(BigDecimal value) {
        this.transactionAmount = value;
    }

    /**
     * Gets the value of the currencyCode property.
     * 
     * @return
     *     possible object is
     *     {@link TransitCurrencyCodeType }
     *     
     */
    public TransitCurrencyCodeType getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Sets the value of the currencyCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransitCurrencyCodeType }
     *     
     */
    public void setCurrencyCode(TransitCurrencyCodeType value) {
        this.currencyCode = value;
    }

    /**
     * Gets the value of the track1Data property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrack1Data() {
        return track1Data;
    }

    /**
     * Sets the value of the track1Data property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrack1Data(String value) {
        this.track1Data = value;
    }

    /**
     * Gets the value of the track2Data property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrack2Data() {
        return track2Data;
    }

    /**
     * Sets the value of the track2Data property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrack2Data(String value) {
        this.track2Data = value;
    }

    /**
     * Gets the value of the track3Data property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrack3Data() {
        return track3Data;
    }

    /**
     * Sets the value of the track3Data property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrack3Data(String value) {
        this.track3Data = value;
    }

    /**
     * Gets the value of the emulatedTrackData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmulatedTrackData() {
        return emulatedTrackData;
    }

    /**
     * Sets the value of the emulatedTrackData property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmulatedTrackData(String value) {
        this.emulatedTrackData = value;
    }

    /**
     * Gets the value of the cardNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Sets the value of the cardNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardNumber(String value) {
        this.cardNumber = value;
    }

    /**
     * Gets the value of the expirationDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the value of the expirationDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExpirationDate(String value) {
        this.expirationDate = value;
    }

    /**
     * Gets the value of the cvv2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCvv2() {
        return cvv2;
    }

    /**
     * Sets the value of the cvv2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCvv2(String value) {
        this.cvv2 = value;
    }

    /**
     * Gets the value of the cardType property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCardType() {
        // Returns whatever object was set, or was read during deserialization; callers have to
        // check its type before using it.
        return cardType;
    }

    /**
     * Sets the value of the cardType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCardType(Object value) {
        // Accepts any object; it must be one that Simple XML can serialize, or writing the request
        // fails.
        this.cardType = value;
    }

    /**
     * Gets the value of the maskCardNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaskCardNumber() {
        return maskCardNumber;
    }

    /**
     * Sets the value of the maskCardNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaskCardNumber(String value) {
        this.maskCardNumber = value;
    }

    /**
     * Gets the value of the addressLine1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddressLine1() {
        return addressLine1;
    }

    /**
     * Sets the value of the addressLine1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddressLine1(String value) {
        this.addressLine1 = value;
    }

    /**
     * Gets the value of the zip property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getZip() {
        return zip;
    }

    /**
     * Sets the value of the zip property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setZip(String value) {
        this.zip = value;
    }

    /**
     * Gets the value of the transactionMID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionMID() {
        return transactionMID;
    }

    /**
     * Sets the value of the transactionMID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionMID(String value) {
        this.transactionMID = value;
    }

    /**
     * Gets the value of the externalReferenceID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalReferenceID() {
        return externalReferenceID;
    }

    /**
     * Sets the value of the externalReferenceID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalReferenceID(String value) {
        this.externalReferenceID = value;
    }

    /**
     * Gets the value of the operatorID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperatorID() {
        return operatorID;
    }

    /**
     * Sets the value of the operatorID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOperatorID(String value) {
        this.operatorID = value;
    }

    /**
     * Gets the value of the orderNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Sets the value of the orderNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrderNumber(String value) {
        this.orderNumber = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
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
     * Gets the value of the errorReason property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorReason() {
        return errorReason;
    }

    /**
     * Sets the value of the errorReason property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorReason(String value) {
        this.errorReason = value;
    }

    /**
     * Gets the value of the developerID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeveloperID() {
        return developerID;
    }

    /**
     * Sets the value of the developerID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeveloperID(String value) {
        this.developerID = value;
    }

    // The card number, all track data, the expiry date and CVV2 are shown only as a placeholder
    // when set, so a log or message that prints this object does not expose that data.
    @Override
    public String toString() {
        // Null fields print as the word null; String fields are printed inside quotes, while enum,
        // number and Object fields are not.
        return "OfflineSale{" +
                "deviceID='" + deviceID + '\'' +
                ", transactionKey='" + transactionKey + '\'' +
                ", manifest='" + manifest + '\'' +
                ", cardDataSource=" + cardDataSource +
                ", transactionAmount=" + transactionAmount +
                ", currencyCode=" + currencyCode +
                ", track1Data=" + (track1Data == null ? null : "'****'") +
                ", track2Data=" + (track2Data == null ? null : "'****'") +
                ", track3Data=" + (track3Data == null ? null : "'****'") +
                ", emulatedTrackData=" + (emulatedTrackData == null ? null : "'****'") +
                ", cardNumber=" + (cardNumber == null ? null : "'****'") +
                ", expirationDate=" + (expirationDate == null ? null : "'****'") +
                ", cvv2=" + (cvv2 == null ? null : "'****'") +
                ", cardType=" + cardType +
                ", maskCardNumber='" + maskCardNumber + '\'' +
                ", addressLine1='" + addressLine1 + '\'' +
                ", zip='" + zip + '\'' +
                ", transactionMID='" + transactionMID + '\'' +
                ", externalReferenceID='" + externalReferenceID + '\'' +
                ", operatorID='" + operatorID + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", status='" + status + '\'' +
                ", errorReason='" + errorReason + '\'' +
                ", developerID='" + developerID + '\'' +
                '}';
    }
}
