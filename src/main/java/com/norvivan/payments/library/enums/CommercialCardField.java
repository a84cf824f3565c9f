/*
 * Each constant bundles what a form or validator needs for one level 2 field, and fromKey maps a
 * key such as "ship_to_zip" back to its constant. The regex can be stricter than the length
 * bounds, so a value can pass the length check and still fail the pattern.
 */
package com.norvivan.payments.library.enums;

/**
 * The commercial-card (level 2) fields a gateway adjustment can carry, with what a form needs to
 * ask for each: key, description, hint, length limits, whether it must be filled and the pattern a
 * value must match.
 */
public enum CommercialCardField {
    PURCHASE_ORDER_NUMBER("purchase_order_number", "Purchase order number", "PO number", 1, 25, true, "^[A-Za-z0-9 -]{1,25}$"),
    SUPPLIER_REF_NUMBER("supplier_reference_number", "Supplier reference number", "Supplier reference", 1, 9, true, "^[A-Za-z0-9]{1,9}$"),
    CUSTOMER_REF_ID("customer_reference_id", "Customer reference ID", "Customer reference", 1, 17, true, "^[A-Za-z0-9 -]{1,17}$"),
    /**
     * The lengths allow 5 to 10 characters, but the pattern takes only 12345, 123456789 or
     * 12345-6789, so a 7-character value fails.
     */
    SHIP_TO_ZIP("ship_to_zip", "Ship-to ZIP code", "ZIP code", 5, 10, true, "^[0-9]{5}(-?[0-9]{4})?$"),
    CHARGE_DESCRIPTOR("charge_descriptor", "Charge descriptor", "Description of the charge", 1, 40, true, "^.{1,40}$");

    /**
     * The snake_case name that fromKey compares against.
     */
    public final String key;
    public final String description;
    public final String hint;
    public final int minLength;
    public final int maxLength;
    public final boolean required;
    public final String regex;

    CommercialCardField(String key, String description, String hint, int minLength, int maxLength, boolean required, String regex) {
        this.key = key;
        this.description = description;
        this.hint = hint;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.required = required;
        this.regex = regex;
    }

    /**
     * The field with that key, or null when no field has it.
     */
    public static CommercialCardField fromKey(String key) {
        // A linear scan over the five constants. A null key matches nothing, because
        // field.key.equals(null) is false, so it returns null.
        for (CommercialCardField field : values()) {
            if (field.key.equals(key)) {
                return field;
            }
        }
        return null;
    }
}
