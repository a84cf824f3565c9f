/*
 * Holds the settings for one payment method as a mutable BaseDto: three flags, two integers and
 * twelve strings, each with one getter and one setter. Every setter returns the same instance, so
 * values can be set in one chained expression, e.g. new
 * FlavorPaymentMethodBehavior().setDiscount(true).setAllowedCount(1). Nothing is validated or
 * derived; a field that is never set keeps the Java default of 0, false or null.
 */
package com.selbetia.pos.domainobjects;

import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class FlavorPaymentMethodBehavior extends BaseDto {

    /**
     * Stored and returned as given; 0 until setInventoryId is called.
     */
    private int mInventoryId;
    private boolean mIsDiscount;
    private boolean mIsApplyFirst;
    /**
     * The six removal strings are independent of each other and of the flags; any of them may be
     * null, and getters hand back null unchanged.
     */
    private String mRemovalTitle;
    private String mRemovalHeader;
    private String mRemovalFooter;
    private String mRemovalCustom1;
    private String mRemovalCustom2;
    private String mRemovalCustom3;
    private String mCartEmptyTitle;
    private String mCartEmptyMessage;
    private String mNegativeButtonText;
    private String mPositiveButtonText;
    /**
     * No range check is made, so zero or negative counts are kept exactly as passed.
     */
    private int mAllowedCount;
    private boolean mHasActionButton;
    private String mActionButtonTitle;
    private String mActionButtonProgress;

    /**
     * Leaves every field at its default, so callers fill in values through the chained setters.
     */
    public FlavorPaymentMethodBehavior() {
        // default constructor
    }

    public boolean isDiscount() {
        return mIsDiscount;
    }

    public FlavorPaymentMethodBehavior setDiscount(boolean isDiscount) {
        mIsDiscount = isDiscount;
        return this;
    }

    public int getInventoryId() {
        return mInventoryId;
    }

    public FlavorPaymentMethodBehavior setInventoryId(int inventoryId) {
        mInventoryId = inventoryId;
        return this;
    }

    public boolean isApplyFirst() {
        return mIsApplyFirst;
    }

    public FlavorPaymentMethodBehavior setApplyFirst(boolean applyFirst) {
        mIsApplyFirst = applyFirst;
        return this;
    }

    public String getRemovalTitle() {
        return mRemovalTitle;
    }

    public FlavorPaymentMethodBehavior setRemovalTitle(String removalTitle) {
        mRemovalTitle = removalTitle;
        return this;
    }

    public String getRemovalHeader() {
        return mRemovalHeader;
    }

    public FlavorPaymentMethodBehavior setRemovalHeader(String removalHeader) {
        mRemovalHeader = removalHeader;
        return this;
    }

    public String getRemovalFooter() {
        return mRemovalFooter;
    }

    public FlavorPaymentMethodBehavior setRemovalFooter(String removalFooter) {
        mRemovalFooter = removalFooter;
        return this;
    }

    public String getRemovalCustom1() {
        return mRemovalCustom1;
    }

    public FlavorPaymentMethodBehavior setRemovalCustom1(String removalCustom1) {
        mRemovalCustom1 = removalCustom1;
        return this;
    }

    public String getRemovalCustom2() {
        return mRemovalCustom2;
    }

    public FlavorPaymentMethodBehavior setRemovalCustom2(String removalCustom2) {
        mRemovalCustom2 = removalCustom2;
        return this;
    }

    public String getRemovalCustom3() {
        return mRemovalCustom3;
    }

    public FlavorPaymentMethodBehavior setRemovalCustom3(String removalCustom3) {
        mRemovalCustom3 = removalCustom3;
        return this;
    }

    public String getCartEmptyTitle() {
        return mCartEmptyTitle;
    }

    public FlavorPaymentMethodBehavior setCartEmptyTitle(String cartEmptyTitle) {
        mCartEmptyTitle = cartEmptyTitle;
        return this;
    }

    public String getCartEmptyMessage() {
        return mCartEmptyMessage;
    }

    public FlavorPaymentMethodBehavior setCartEmptyMessage(String cartEmptyMessage) {
        mCartEmptyMessage = cartEmptyMessage;
        return this;
    }

    public String getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public FlavorPaymentMethodBehavior setNegativeButtonText(String negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
        return this;
    }

    public String getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public FlavorPaymentMethodBehavior setPositiveButtonText(String positiveButtonText) {
        mPositiveButtonText = positiveButtonText;
        return this;
    }

    public int getAllowedCount() {
        return mAllowedCount;
    }

    public FlavorPaymentMethodBehavior setAllowedCount(int allowedCount) {
        mAllowedCount = allowedCount;
        return this;
    }

    public boolean hasActionButton() {
        return mHasActionButton;
    }

    /**
     * Writes the flag that hasActionButton reads; the action button title and progress strings are
     * stored separately and are not cleared when the flag is set to false.
     */
    public FlavorPaymentMethodBehavior setActionButton(boolean hasActionButton) {
        mHasActionButton = hasActionButton;
        return this;
    }

    public String getActionButtonTitle() {
        return mActionButtonTitle;
    }

    public FlavorPaymentMethodBehavior setActionButtonTitle(String actionButtonTitle) {
        mActionButtonTitle = actionButtonTitle;
        return this;
    }

    public String getActionButtonProgress() {
        return mActionButtonProgress;
    }

    public FlavorPaymentMethodBehavior setActionButtonProgress(String actionButtonProgress) {
        mActionButtonProgress = actionButtonProgress;
        return this;
    }
}
