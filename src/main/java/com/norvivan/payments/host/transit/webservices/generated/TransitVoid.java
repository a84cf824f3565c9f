package com.norvivan.payments.host.transit.webservices.generated;

import com.norvivan.payments.host.transit.webservices.TransitTransactionRequest;

import java.math.BigDecimal;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Fields are optional and null ones are omitted; the order below fixes the element sequence, so a
 * field added to the class must also be named here.
 */
@Default(required = false, value = DefaultType.FIELD)
@Order(elements = {
        "deviceID",
        "transactionKey",
        "manifest",
        "transactionAmount",
        "tip",
        "salesTax",
        "additionalTaxDetails",
        "shippingCharges",
        "currencyCode",
        "transactionID",
        "externalReferenceID",
        "operatorID",
        "tokenRequired",
        "productDetails",
        "developerID",
        "voidReason",
        "laneID"})
@Root(name = "Void")
public class TransitVoid implements TransitTransactionRequest {

    // Required: serializing a void with a null deviceID fails.
    @Element(required = true)
    protected String deviceID;
    protected String transactionKey;
    protected String manifest;
    protected BigDecimal transactionAmount;
    protected BigDecimal tip;
    protected BigDecimal salesTax;
    // Both lists are inline, so entries repeat at this level with no wrapper. Unlike the
    // adjustment request, the getters here may return null, so callers must set a list before
    // adding to it.
    @ElementList(inline = true, required = false)
    protected List<TransitSale.AdditionalTaxDetails> additionalTaxDetails;
    protected BigDecimal shippingCharges;
    protected TransitCurrencyCodeType currencyCode;
    protected String transactionID;
    protected String externalReferenceID;
    protected String operatorID;
    protected TransitTokenRequiredType tokenRequired;
    @ElementList(inline = true, required = false)
    protected List<TransitDebitReturn.ProductDetails> productDetails;
    // Stays at this default unless a caller overrides it.
    protected String developerID = "DEVELOPER_ID_PLACEHOLDER";
    // voidReason and laneID come after developerID in the element order, which differs from the
    // field order in TransitTransactionAdjustment.
    protected TransitVoidReason voidReason;
    protected String laneID;

    /**
     * Gets the value of the deviceID property.
     *
     * @return possible object is {@link String }
     */
    @Override
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Sets the value of the deviceID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDeviceID(String value) {
        this.deviceID = value;
    }

    /**
     * Gets the value of the transactionKey property.
     *
     * @return possible object is {@link String }
     */
    @Override
    public String getTransactionKey() {
        return transactionKey;
    }

    /**
     * Sets the value of the transactionKey property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTransactionKey(String value) {
        this.transactionKey = value;
    }

    /**
     * Gets the value of the manifest property.
     *
     * @return possible object is {@link String }
     */
    @Override
    public String getManifest() {
        return manifest;
    }

    /**
     * Sets the value of the manifest property.
     *
     * @param value allowed object is {@link String }
     */
    public void setManifest(String value) {
        this.manifest = value;
    }

    /**
     * Gets the value of the transactionAmount property.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * Sets the value of the transactionAmount property.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTransactionAmount(BigDecimal value) {
        this.transactionAmount = value;
    }

    /**
     * Gets the value of the tip property.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTip() {
        return tip;
    }

    /**
     * Sets the value of the tip property.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTip(BigDecimal value) {
        this.tip = value;
    }

    /**
     * Gets the value of the salesTax property.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getSalesTax() {
        return salesTax;
    }

    /**
     * Sets the value of the salesTax property.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setSalesTax(BigDecimal value) {
        this.salesTax = value;
    }

    /**
     * Gets the value of the additionalTaxDetails property.
     *
     * @return possible object is {@link List< AdditionalTaxDetails >}
     */
    public List<TransitSale.AdditionalTaxDetails> getAdditionalTaxDetails() {
        return this.additionalTaxDetails;
    }

    // The list is stored as given, so later changes to the caller's list show up in the request.
    public void setAdditionalTaxDetails(List<TransitSale.AdditionalTaxDetails> additionalTaxDetails) {
        this.additionalTaxDetails = additionalTaxDetails;
    }

    /**
     * Gets the value of the shippingCharges property.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getShippingCharges() {
        return shippingCharges;
    }

    /**
     * Sets the value of the shippingCharges property.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setShippingCharges(BigDecimal value) {
        this.shippingCharges = value;
    }

    /**
     * Gets the value of the currencyCode property.
     *
     * @return possible object is {@link TransitCurrencyCodeType }
     */
    public TransitCurrencyCodeType getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Sets the value of the currencyCode property.
     *
     * @param value allowed object is {@link TransitCurrencyCodeType }
     */
    public void setCurrencyCode(TransitCurrencyCodeType value) {
        this.currencyCode = value;
    }

    /**
     * Gets the value of the transactionID property.
     *
     * @return possible object is {@link String }
     */
    public String getTransactionID() {
        return transactionID;
    }

    /**
     * Sets the value of the transactionID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTransactionID(String value) {
        this.transactionID = value;
    }

    /**
     * Gets the value of the externalReferenceID property.
     *
     * @return possible object is {@link String }
     */
    public String getExternalReferenceID() {
        return externalReferenceID;
    }

    /**
     * Sets the value of the externalReferenceID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setExternalReferenceID(String value) {
        this.externalReferenceID = value;
    }

    /**
     * Gets the value of the operatorID property.
     *
     * @return possible object is {@link String }
     */
    public String getOperatorID() {
        return operatorID;
    }

    /**
     * Sets the value of the operatorID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOperatorID(String value) {
        this.operatorID = value;
    }

    /**
     * Gets the value of the tokenRequired property.
     *
     * @return possible object is {@link TransitTokenRequiredType }
     */
    public TransitTokenRequiredType getTokenRequired() {
        return tokenRequired;
    }

    /**
     * Sets the value of the tokenRequired property.
     *
     * @param value allowed object is {@link TransitTokenRequiredType }
     */
    public void setTokenRequired(TransitTokenRequiredType value) {
        this.tokenRequired = value;
    }

    /**
     * Gets the value of the productDetails property.
     *
     * @return possible object is {@link List< ProductDetails >}
     */
    public List<TransitDebitReturn.ProductDetails> getProductDetails() {
        return this.productDetails;
    }

    public void setProductDetails(List<TransitDebitReturn.ProductDetails> productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * Gets the value of the developerID property.
     *
     * @return possible object is {@link String }
     */
    public String getDeveloperID() {
        return developerID;
    }

    /**
     * Sets the value of the developerID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDeveloperID(String value) {
        this.developerID = value;
    }

    /**
     * Gets the value of the laneID property.
     *
     * @return possible object is {@link String }
     */
    public String getLaneID() {
        return laneID;
    }

    /**
     * Sets the value of the laneID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLaneID(String value) {
        this.laneID = value;
    }

    /**
     * Gets the value of the voidReason property.
     *
     * @return possible object is {@link TransitVoidReason }
     */
    public TransitVoidReason getVoidReason() {
        return voidReason;
    }

    /**
     * Sets the value of the voidReason property.
     *
     * @param voidReason allowed object is {@link TransitVoidReason }
     */
    public void setVoidReason(TransitVoidReason voidReason) {
        this.voidReason = voidReason;
    }
}
