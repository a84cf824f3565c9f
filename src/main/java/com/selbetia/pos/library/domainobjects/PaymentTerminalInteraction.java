/*
 * Holds the state of one payment terminal interaction in a mutable object: an interaction type
 * plus optional lists, an amount, a confirmation flag and form data. Each value is read by a
 * getter and written by a setter that returns the same object, so calls can be chained. Nothing is
 * checked or copied: each setter stores the reference it is given.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.constants.enums.TerminalInteractionType;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class PaymentTerminalInteraction {
    private TerminalInteractionType mInteractionType;
    private List<String> mAids;
    /**
     * Integer rather than int, so null means no selection result has been recorded, which stays
     * distinct from 0.
     */
    private Integer mAidSelectionResult;
    private BigDecimal mTransactionAmount;
    /**
     * May be null, true or false; unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean mAmountConfirmationResult;
    private FormField[] mFormKeys;
    /**
     * Lookups in this map rely on FormField's equals and hashCode.
     */
    private Map<FormField, String> mFormResult;

    /**
     * Leaves every field null, including the interaction type.
     */
    public PaymentTerminalInteraction() {

    }

    /**
     * Sets only the type; every other field stays null until its setter runs.
     */
    public PaymentTerminalInteraction(TerminalInteractionType interactionType) {
        mInteractionType = interactionType;
    }

    public List<String> getAids() {
        return mAids;
    }

    /**
     * Returns this for chaining, e.g. new
     * PaymentTerminalInteraction(type).setAids(list).setTransactionAmount(amount) yields that same
     * instance.
     */
    public PaymentTerminalInteraction setAids(List<String> aids) {
        mAids = aids;
        return this;
    }

    public BigDecimal getTransactionAmount() {
        return mTransactionAmount;
    }

    public PaymentTerminalInteraction setTransactionAmount(BigDecimal transactionAmount) {
        mTransactionAmount = transactionAmount;
        return this;
    }

    public TerminalInteractionType getInteractionType() {
        return mInteractionType;
    }

    public PaymentTerminalInteraction setInteractionType(TerminalInteractionType interactionType) {
        mInteractionType = interactionType;
        return this;
    }

    public Integer getAidSelectionResult() {
        return mAidSelectionResult;
    }

    public PaymentTerminalInteraction setAidSelectionResult(Integer aidSelectionResult) {
        mAidSelectionResult = aidSelectionResult;
        return this;
    }

    public Boolean getAmountConfirmationResult() {
        return mAmountConfirmationResult;
    }

    public PaymentTerminalInteraction setAmountConfirmationResult(Boolean amountConfirmationResult) {
        mAmountConfirmationResult = amountConfirmationResult;
        return this;
    }

    public FormField[] getFormKeys() {
        return mFormKeys;
    }

    public PaymentTerminalInteraction setFormKeys(FormField[] formKeys) {
        mFormKeys = formKeys;
        return this;
    }

    public Map<FormField, String> getFormResult() {
        return mFormResult;
    }

    public PaymentTerminalInteraction setFormResult(Map<FormField, String> formResult) {
        mFormResult = formResult;
        return this;
    }
}
