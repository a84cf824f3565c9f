/*
 * Holds the texts of a removal prompt: a title, two body lines, and the labels of the negative and
 * positive buttons. Each setter stores its string and returns this, so a whole behavior can be
 * built in one chained expression.
 */
package com.selbetia.pos.domainobjects;

public class CustomTenderPaymentMethodBehavior {
	/**
	 * All five texts start null and stay null unless set, and no setter trims, checks or defaults
	 * its argument.
	 */
	private String mRemovalTitle;
	private String mRemovalText1;
	private String mRemovalText2;
	private String mNegativeButtonText;
	private String mPositiveButtonText;



	// ==============================================================================================
	// Builders
	// ==============================================================================================

	public CustomTenderPaymentMethodBehavior() {
	}


	// ==============================================================================================
	// Getters & Setters
	// ==============================================================================================

	public String getRemovalTitle() {
		return mRemovalTitle;
	}

	/**
	 * Returning this allows chains like setRemovalTitle(...).setRemovalText1(...). Call order does
	 * not matter because each setter touches only its own field.
	 */
	public CustomTenderPaymentMethodBehavior setRemovalTitle(String removalTitle) {
		mRemovalTitle = removalTitle;
		return this;
	}

	public String getRemovalText1() {
		return mRemovalText1;
	}

	public CustomTenderPaymentMethodBehavior setRemovalText1(String removalText1) {
		mRemovalText1 = removalText1;
		return this;
	}

	public String getRemovalText2() {
		return mRemovalText2;
	}

	public CustomTenderPaymentMethodBehavior setRemovalText2(String removalText2) {
		mRemovalText2 = removalText2;
		return this;
	}

	public String getNegativeButtonText() {
		return mNegativeButtonText;
	}

	public CustomTenderPaymentMethodBehavior setNegativeButtonText(String negativeButtonText) {
		mNegativeButtonText = negativeButtonText;
		return this;
	}

	public String getPositiveButtonText() {
		return mPositiveButtonText;
	}

	public CustomTenderPaymentMethodBehavior setPositiveButtonText(String positiveButtonText) {
		mPositiveButtonText = positiveButtonText;
		return this;
	}

}
