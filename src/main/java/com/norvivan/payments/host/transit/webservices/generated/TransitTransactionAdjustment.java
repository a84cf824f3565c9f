package com.norvivan.payments.host.transit.webservices.generated;

import com.norvivan.payments.host.transit.webservices.TransitTransactionRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Every field is an optional element unless marked otherwise, so a null field is left out of the
 * XML rather than sent empty. The element order below is the order they are written on the wire,
 * and each name must match a field exactly.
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
        "transactionID",
        "externalReferenceID",
        "operatorID",
        "isPartialShipment",
        "softDescriptor",
        "commercialCardLevel",
        "purchaseOrder",
        "chargeDescriptor",
        "customerRefID",
        "supplierReferenceNumber",
        "shipToZip",
        "developerID"})
@Root(name = "TransactionAdjustment")
public class TransitTransactionAdjustment implements TransitTransactionRequest {

    // deviceID is the only required element, so serializing with it null fails instead of sending
    // the request.
    @Element(required = true)
    protected String deviceID;
    protected String transactionKey;
    protected String manifest;
    // Money values are BigDecimal, so they are written with the scale they were given; 5 and 5.00
    // produce different text.
    protected BigDecimal transactionAmount;
    protected BigDecimal tip;
    protected BigDecimal salesTax;
    // Inline list: each entry is written as its own repeated element with no wrapping parent, and
    // an empty or null list writes nothing.
    @ElementList(inline = true, required = false)
    protected List<TransitSale.AdditionalTaxDetails> additionalTaxDetails;
    protected BigDecimal shippingCharges;
    protected String transactionID;
    protected String externalReferenceID;
    protected String operatorID;
    // Sent as a plain string, so the serializer passes through whatever text is set without
    // checking it.
    protected String isPartialShipment;
    protected String softDescriptor;
    protected String commercialCardLevel;
    protected String purchaseOrder;
    protected String chargeDescriptor;
    protected String customerRefID;
    protected String supplierReferenceNumber;
    protected String shipToZip;
    // Every new request carries this default unless setDeveloperID replaces it, and setting it to
    // null drops the element from the XML.
    protected String developerID = "DEVELOPER_ID_PLACEHOLDER";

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
        // The list is created on first access, so callers add entries through the returned list;
        // there is no setter. Calling this getter alone leaves an empty list, which still writes
        // no elements.
        if (additionalTaxDetails == null) {
            additionalTaxDetails = new ArrayList<TransitSale.AdditionalTaxDetails>();
        }
        return this.additionalTaxDetails;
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
     * Gets the value of the isPartialShipment property.
     *
     * @return possible object is {@link String }
     */
    public String getIsPartialShipment() {
        return isPartialShipment;
    }

    /**
     * Sets the value of the isPartialShipment property.
     *
     * @param value allowed object is {@link String }
     */
    public void setIsPartialShipment(String value) {
        this.isPartialShipment = value;
    }

    /**
     * Gets the value of the softDescriptor property.
     *
     * @return possible object is {@link String }
     */
    public String getSoftDescriptor() {
        return softDescriptor;
    }

    /**
     * Sets the value of the softDescriptor property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSoftDescriptor(String value) {
        this.softDescriptor = value;
    }

    /**
     * Gets the value of the commercialCardLevel property.
     *
     * @return possible object is {@link String }
     */
    public String getCommercialCardLevel() {
        return commercialCardLevel;
    }

    /**
     * Sets the value of the commercialCardLevel property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCommercialCardLevel(String value) {
        this.commercialCardLevel = value;
    }

    /**
     * Gets the value of the purchaseOrder property.
     *
     * @return possible object is {@link String }
     */
    public String getPurchaseOrder() {
        return purchaseOrder;
    }

    /**
     * Sets the value of the purchaseOrder property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPurchaseOrder(String value) {
        this.purchaseOrder = value;
    }

    /**
     * Gets the value of the chargeDescriptor property.
     *
     * @return possible object is {@link String }
     */
    public String getChargeDescriptor() {
        return chargeDescriptor;
    }

    /**
     * Sets the value of the chargeDescriptor property.
     *
     * @param value allowed object is {@link String }
     */
    public void setChargeDescriptor(String value) {
        this.chargeDescriptor = value;
    }

    /**
     * Gets the value of the customerRefID property.
     *
     * @return possible object is {@link String }
     */
    public String getCustomerRefID() {
        return customerRefID;
    }

    /**
     * Sets the value of the customerRefID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCustomerRefID(String value) {
        this.customerRefID = value;
    }

    /**
     * Gets the value of the supplierReferenceNumber property.
     *
     * @return possible object is {@link String }
     */
    public String getSupplierReferenceNumber() {
        return supplierReferenceNumber;
    }

    /**
     * Sets the value of the supplierReferenceNumber property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSupplierReferenceNumber(String value) {
        this.supplierReferenceNumber = value;
    }

    /**
     * Gets the value of the shipToZip property.
     *
     * @return possible object is {@link String }
     */
    public String getShipToZip() {
        return shipToZip;
    }

    /**
     * Sets the value of the shipToZip property.
     *
     * @param value allowed object is {@link String }
     */
    public void setShipToZip(String value) {
        this.shipToZip = value;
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

}
