/*
 * Maps a TransIT sale tax line to XML with the Simple XML framework, which reads and writes the
 * protected fields of the nested AdditionalTaxDetails directly, so the getters and setters serve
 * only Java callers.
 */
package com.norvivan.payments.host.transit.webservices.generated;

import com.norvivan.payments.host.transit.webservices.enums.TransitTaxCategoryType;

import java.math.BigDecimal;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Types a TransIT sale shares with the requests that adjust or void it.
 */
public class TransitSale {

    /**
     * One tax line of a sale: its category, amount and rate.
     */
    @Default(value = DefaultType.FIELD, required = false)
    @Order(elements = {"taxCategory", "taxAmount", "taxRate"})
    @Root(name = "additionalTaxDetails")
    public static class AdditionalTaxDetails {

        // DefaultType.FIELD turns every field into an element named after the field, so renaming a
        // field renames its XML element. Because required is false, a null field is left out on
        // write and stays null when its element is missing on read.
        protected TransitTaxCategoryType taxCategory;
        // BigDecimal keeps the amount and rate exact as given, and @Order fixes the element order
        // as category, amount, rate, whatever the field order.
        protected BigDecimal taxAmount;
        protected BigDecimal taxRate;

        public TransitTaxCategoryType getTaxCategory() {
            return taxCategory;
        }

        public void setTaxCategory(TransitTaxCategoryType value) {
            this.taxCategory = value;
        }

        public BigDecimal getTaxAmount() {
            return taxAmount;
        }

        public void setTaxAmount(BigDecimal value) {
            this.taxAmount = value;
        }

        public BigDecimal getTaxRate() {
            return taxRate;
        }

        public void setTaxRate(BigDecimal value) {
            this.taxRate = value;
        }
    }
}
