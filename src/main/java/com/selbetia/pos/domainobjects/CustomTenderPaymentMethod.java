/*
 * Pairs a custom tender response DTO with the behavior settings used for it. The object is built
 * through setters that each return this, so the calls can be chained.
 */
package com.selbetia.pos.domainobjects;

import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;

public class CustomTenderPaymentMethod {

	private CustomTenderResponseDto mCustomTender;
	private CustomTenderPaymentMethodBehavior mBehavior;



	// ==============================================================================================
	// Builders
	// ==============================================================================================

	public CustomTenderPaymentMethod() {
	}


	// ==============================================================================================
	// Getters & Setters
	// ==============================================================================================

	public CustomTenderResponseDto getCustomTender() {
		return mCustomTender;
	}

	/**
	 * Returns this rather than void so construction reads as one chain, e.g. new
	 * CustomTenderPaymentMethod().setCustomTender(dto).setBehavior(b). Either value may be left
	 * null.
	 */
	public CustomTenderPaymentMethod setCustomTender(CustomTenderResponseDto customTender) {
		mCustomTender = customTender;
		return this;
	}

	public CustomTenderPaymentMethodBehavior getBehavior() {
		return mBehavior;
	}

	public CustomTenderPaymentMethod setBehavior(CustomTenderPaymentMethodBehavior behavior) {
		mBehavior = behavior;
		return this;
	}

}
