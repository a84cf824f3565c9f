package com.norvivan.payments.host.transit.webservices.generated;

import com.norvivan.payments.host.transit.webservices.TransitTransactionRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for IncrementalAuth complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="IncrementalAuth">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DeviceID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TransactionKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Manifest" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ExternalReferenceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OperatorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionAmount" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="CurrencyCode" type="CurrencyCodeType" minOccurs="0"/>
 *         &lt;element name="CheckInDate" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="LodgingRoomRate" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="StayDuration" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="ExtraCharges" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="HotelCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="HotelFolioNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RoomNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FirstName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LastName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CompanyName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RateType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AgentCode" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="AgentName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ChargeType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PrestigiousPropertyIndicator" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ReservationNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LocationDetailName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LocationDetailAddress" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LocationDetailCity" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LocationDetailRegionCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LocationDetailCountryCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LocationDetailPostalCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DeveloperID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@Default(value = DefaultType.FIELD, required = false)
@Order(elements = {"deviceID", "transactionKey", "manifest", "transactionID", "externalReferenceID",
		"operatorID", "transactionAmount", "currencyCode", "checkInDate",
		"lodgingRoomRate", "stayDuration", "extraCharges", "hotelCode", "hotelFolioNumber",
		"roomNumber", "firstName", "lastName", "companyName", "rateType", "agentCode",
		"agentName", "chargeType", "prestigiousPropertyIndicator", "reservationNumber",
		"locationDetailName", "locationDetailAddress", "locationDetailCity",
		"locationDetailRegionCode", "locationDetailCountryCode", "locationDetailPostalCode",
		"developerID"})
@Root(name = "IncrementalAuth")
public class TransitIncrementalAuth
    implements TransitTransactionRequest {

    // DeviceID is the only String the class marks required; with the class default of required =
    // false, every other field here may be left null and is then left out of the XML when
    // serialized.
    @Element(required = true)
    protected String deviceID;
    // Optional; when null the TransactionKey element is omitted from the request.
    protected String transactionKey;
    // Optional; when null the Manifest element is omitted from the request.
    protected String manifest;
    // Optional reference to an earlier transaction; when null the TransactionID element is
    // omitted.
    protected String transactionID;
    protected String externalReferenceID;
    // Optional; when null the OperatorID element is omitted.
    protected String operatorID;
    // Required like deviceID; serializing with a null amount makes Simple XML throw instead of
    // sending the request without an amount.
    @Element(required = true)
    protected BigDecimal transactionAmount;
    // Optional; when null the CurrencyCode element is omitted from the request.
    protected TransitCurrencyCodeType currencyCode;
    // Optional; the schema types CheckInDate as a date, but how a java.util.Date is turned into
    // text depends on the Simple XML transform in use, so it may also carry a time part.
    protected Date checkInDate;
    // Optional; a BigDecimal keeps its scale when written, so 80.5 and 80.50 appear as different
    // text.
    protected BigDecimal lodgingRoomRate;
    // Boxed so that "not set" (null, element omitted) stays distinct from a stay of 0.
    protected Integer stayDuration;
    
    // Inline means each entry is written as its own ExtraCharges element directly under
    // IncrementalAuth, with no wrapping element; a null or empty list writes none.
    @ElementList(inline = true, required = false)
    protected List<String> extraCharges;
    protected String hotelCode;
    protected String hotelFolioNumber;
    protected String roomNumber;
    protected String firstName;
    protected String lastName;
    protected String companyName;
    protected String rateType;
    // Boxed so that an unset agent code (null, element omitted) is not sent as 0.
    protected Integer agentCode;
    protected String agentName;
    protected String chargeType;
    protected String prestigiousPropertyIndicator;
    protected String reservationNumber;
    protected String locationDetailName;
    protected String locationDetailAddress;
    protected String locationDetailCity;
    protected String locationDetailRegionCode;
    protected String locationDetailCountryCode;
    protected String locationDetailPostalCode;
    // Every new instance starts with this placeholder and sends it unless setDeveloperID replaces
    // it; unlike in TransitOfflineSale, this field is optional, so setting it to null drops the
    // element altogether.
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
        // Part of the TransitTransactionRequest contract, so shared request code can read the
        // device without knowing the concrete type.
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
        // Part of the TransitTransactionRequest contract; may be null because the field is
        // optional.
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
        // Part of the TransitTransactionRequest contract; may be null because the field is
        // optional.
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
     * Gets the value of the transactionID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionID() {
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
     * Gets the value of the checkInDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getCheckInDate() {
        return checkInDate;
    }

    /**
     * Sets the value of the checkInDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setCheckInDate(Date value) {
        this.checkInDate = value;
    }

    /**
     * Gets the value of the lodgingRoomRate property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getLodgingRoomRate() {
        return lodgingRoomRate;
    }

    /**
     * Sets the value of the lodgingRoomRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setLodgingRoomRate(BigDecimal value) {
        this.lodgingRoomRate = value;
    }

    /**
     * Gets the value of the stayDuration property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getStayDuration() {
        return stayDuration;
    }

    /**
     * Sets the value of the stayDuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setStayDuration(Integer value) {
        this.stayDuration = value;
    }

    /**
     * Gets the value of the extraCharges property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the extraCharges property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExtraCharges().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getExtraCharges() {
        // Created on first access, so callers never get null here; a deserialized object with no
        // ExtraCharges elements may hold null until this getter runs.
        if (extraCharges == null) {
            // From here on the same list object is returned on every call, so adding to it changes
            // what gets serialized.
            extraCharges = new ArrayList<>();
        }
        return this.extraCharges;
    }

    /**
     * Gets the value of the hotelCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHotelCode() {
        return hotelCode;
    }

    /**
     * Sets the value of the hotelCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHotelCode(String value) {
        this.hotelCode = value;
    }

    /**
     * Gets the value of the hotelFolioNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHotelFolioNumber() {
        return hotelFolioNumber;
    }

    /**
     * Sets the value of the hotelFolioNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHotelFolioNumber(String value) {
        this.hotelFolioNumber = value;
    }

    /**
     * Gets the value of the roomNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRoomNumber() {
        return roomNumber;
    }

    /**
     * Sets the value of the roomNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRoomNumber(String value) {
        this.roomNumber = value;
    }

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstName(String value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the lastName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLastName(String value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the companyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Sets the value of the companyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompanyName(String value) {
        this.companyName = value;
    }

    /**
     * Gets the value of the rateType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRateType() {
        return rateType;
    }

    /**
     * Sets the value of the rateType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRateType(String value) {
        this.rateType = value;
    }

    /**
     * Gets the value of the agentCode property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAgentCode() {
        return agentCode;
    }

    /**
     * Sets the value of the agentCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAgentCode(Integer value) {
        this.agentCode = value;
    }

    /**
     * Gets the value of the agentName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * Sets the value of the agentName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAgentName(String value) {
        this.agentName = value;
    }

    /**
     * Gets the value of the chargeType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChargeType() {
        return chargeType;
    }

    /**
     * Sets the value of the chargeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChargeType(String value) {
        this.chargeType = value;
    }

    /**
     * Gets the value of the prestigiousPropertyIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrestigiousPropertyIndicator() {
        return prestigiousPropertyIndicator;
    }

    /**
     * Sets the value of the prestigiousPropertyIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrestigiousPropertyIndicator(String value) {
        this.prestigiousPropertyIndicator = value;
    }

    /**
     * Gets the value of the reservationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReservationNumber() {
        return reservationNumber;
    }

    /**
     * Sets the value of the reservationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReservationNumber(String value) {
        this.reservationNumber = value;
    }

    /**
     * Gets the value of the locationDetailName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationDetailName() {
        return locationDetailName;
    }

    /**
     * Sets the value of the locationDetailName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationDetailName(String value) {
        this.locationDetailName = value;
    }

    /**
     * Gets the value of the locationDetailAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationDetailAddress() {
        return locationDetailAddress;
    }

    /**
     * Sets the value of the locationDetailAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationDetailAddress(String value) {
        this.locationDetailAddress = value;
    }

    /**
     * Gets the value of the locationDetailCity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationDetailCity() {
        return locationDetailCity;
    }

    /**
     * Sets the value of the locationDetailCity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationDetailCity(String value) {
        this.locationDetailCity = value;
    }

    /**
     * Gets the value of the locationDetailRegionCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationDetailRegionCode() {
        return locationDetailRegionCode;
    }

    /**
     * Sets the value of the locationDetailRegionCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationDetailRegionCode(String value) {
        this.locationDetailRegionCode = value;
    }

    /**
     * Gets the value of the locationDetailCountryCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationDetailCountryCode() {
        return locationDetailCountryCode;
    }

    /**
     * Sets the value of the locationDetailCountryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationDetailCountryCode(String value) {
        this.locationDetailCountryCode = value;
    }

    /**
     * Gets the value of the locationDetailPostalCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationDetailPostalCode() {
        return locationDetailPostalCode;
    }

    /**
     * Sets the value of the locationDetailPostalCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationDetailPostalCode(String value) {
        this.locationDetailPostalCode = value;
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
        // Returns the placeholder default unless setDeveloperID was called.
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
        // Passing null removes DeveloperID from the XML, since this class does not mark the field
        // required.
        this.developerID = value;
    }

}
