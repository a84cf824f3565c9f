/*
 * Carries the result of one cardholder interaction. The EmvStep it answers is set once by the
 * constructor. A selected AID index, a final-amount confirmation and commercial card data all
 * start as null and are filled in later through setters.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.EmvStep;

public class CardholderInteractionResult {
    /**
     * Final and assigned only in the constructor, so one result object always reports the same
     * EmvStep.
     */
    private final EmvStep mCardholderInteractionType;
    private CommercialCardData mCommercialCardData;
    /**
     * Boxed types, so null means the value was never set; auto-unboxing an unset value into a
     * boolean or int throws NullPointerException.
     */
    private Boolean mFinalAmountConfirmed;
    private Integer mSelectedAidIndex;

    public CardholderInteractionResult(EmvStep cardholderInteractionType) {
        mCardholderInteractionType = cardholderInteractionType;
    }

    public EmvStep getCardholderInteractionType() {
        return mCardholderInteractionType;
    }

    public Integer getSelectedAidIndex() {
        return mSelectedAidIndex;
    }

    public void setSelectedAidIndex(Integer aSelectedAidIndex) {
        mSelectedAidIndex = aSelectedAidIndex;
    }

    public Boolean getFinalAmountConfirmed() {
        return mFinalAmountConfirmed;
    }

    public void setFinalAmountConfirmed(Boolean aFinalAmountConfirmed) {
        mFinalAmountConfirmed = aFinalAmountConfirmed;
    }

    public CommercialCardData getCommercialCardData() {
        return mCommercialCardData;
    }

    public void setCommercialCardData(CommercialCardData aCommercialCardData) {
        mCommercialCardData = aCommercialCardData;
    }
}
