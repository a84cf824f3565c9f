/*
 * Carries one command and its payload for an accessory display as a flat set of fields that Gson
 * maps to the quoted JSON keys. Blank lines split the fields into groups: cart, alert, splash and
 * ad images, swiper and payment, tender auth with swiped card and tip data, signature, and receipt
 * choice. Every setter only stores its argument and every getter returns it. There are no checks,
 * defaults or links between fields, so the code that builds and reads a command decides which
 * fields are filled for each command type.
 */
package com.selbetia.pos.domainobjects;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TenderAuth;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;
import java.util.List;

public class AccessoryDisplayCommand extends BaseDto {

	@SerializedName("CommandType")
	private RegisterAccessoryDisplayCommand mCommandType;
	/**
	 * This is a primitive int, so an unset version reads as 0 rather than null.
	 */
	@SerializedName("Version")
	private int mVersion;
	@SerializedName("Cart")
	private Cart mCart;

	@SerializedName("AlertMessage")
	private String mAlertMessage;
	/**
	 * The primitives in this group default to false and 0, so a command built without setting them
	 * carries exactly those values.
	 */
	@SerializedName("AlertShowProgress")
	private boolean mAlertShowProgress;
	@SerializedName("AlertSelfDismissSeconds")
	private int mAlertSelfDismissSeconds;

	/**
	 * Both image locations are plain strings, and nothing here checks their form or whether they
	 * are present.
	 */
	@SerializedName("SplashImageUrl")
	private String mSplashImageUrl;
	@SerializedName("AdImageUrl")
	private String mAdImageUrl;

	@SerializedName("SwiperDescription")
	private String mSwiperDescription;
	@SerializedName("PaymentType")
	private PaymentType mPaymentType;
	@SerializedName("TenderMethod")
	private TenderMethod mTenderMethod;
	@SerializedName("PaymentCardType")
	private PaymentCardType mPaymentCardType;
	/**
	 * Modulus and Exponent are held as strings, and this class never parses or combines them.
	 */
	@SerializedName("Modulus")
	private String mModulus;
	@SerializedName("Exponent")
	private String mExponent;

	/**
	 * The JSON key TxDbTenderAuth differs from the field and accessor names, so search by that key
	 * when tracing this value through serialized payloads.
	 */
	@SerializedName("TxDbTenderAuth")
	private TenderAuth mTenderAuth;
	/**
	 * The three swiped-card strings are stored exactly as given, and this class does no masking or
	 * formatting.
	 */
	@SerializedName("SwipedMaskedCardNumber")
	private String mSwipedMaskedCardNumber;
	@SerializedName("SwipedExpirationDate")
	private String mSwipedExpirationDate;
	@SerializedName("SwipedCardholderName")
	private String mSwipedCardholderName;
	@SerializedName("TipSubtotal")
	private BigDecimal mTipSubtotal;
	/**
	 * Percentages and amounts are two independent lists: nothing here keeps them the same length
	 * or in matching order, and either may be null.
	 */
	@SerializedName("TipPercentages")
	private List<BigDecimal> mTipPercentages;
	@SerializedName("TipAmounts")
	private List<BigDecimal> mTipAmounts;
	/**
	 * Nothing checks that the selected amount is one of the entries in TipAmounts.
	 */
	@SerializedName("TipAmountSelected")
	private BigDecimal mTipAmountSelected;

	/**
	 * The signature total is a BigDecimal, like the tip fields, so the amount keeps its exact
	 * decimal scale.
	 */
	@SerializedName("SignatureTotal")
	private BigDecimal mSignatureTotal;
	@SerializedName("SignatureRedactedInfo")
	private String mSignatureRedactedInfo;
	@SerializedName("SignatureCardholderAgreement")
	private String mSignatureCardholderAgreement;
	/**
	 * The Bitmap is held by reference, so while this command is reachable the bitmap stays
	 * reachable too.
	 */
	@SerializedName("SignatureImage")
	private Bitmap mSignatureImage;

	@SerializedName("ReceiptTypes")
	private List<ReceiptType> mReceiptTypes;
	/**
	 * Nothing ties the chosen type to the offered ReceiptTypes list, and the e-mail string is not
	 * validated.
	 */
	@SerializedName("ReceiptChosenType")
	private ReceiptType mReceiptChosenType;
	@SerializedName("ReceiptEmail")
	private String mReceiptEmail;



	// ==============================================================================================
	// Getters & Setters
	// ==============================================================================================

	public RegisterAccessoryDisplayCommand getCommandType() {
		return mCommandType;
	}

	public void setCommandType(RegisterAccessoryDisplayCommand commandType) {
		mCommandType = commandType;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public String getAlertMessage() {
		return mAlertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		mAlertMessage = alertMessage;
	}

	public boolean isAlertShowProgress() {
		return mAlertShowProgress;
	}

	public void setAlertShowProgress(boolean alertShowProgress) {
		mAlertShowProgress = alertShowProgress;
	}

	public int getAlertSelfDismissSeconds() {
		return mAlertSelfDismissSeconds;
	}

	public void setAlertSelfDismissSeconds(int alertSelfDismissSeconds) {
		mAlertSelfDismissSeconds = alertSelfDismissSeconds;
	}

	public String getSplashImageUrl() {
		return mSplashImageUrl;
	}

	public void setSplashImageUrl(String splashImageUrl) {
		mSplashImageUrl = splashImageUrl;
	}

	public String getAdImageUrl() {
		return mAdImageUrl;
	}

	public void setAdImageUrl(String adImageUrl) {
		mAdImageUrl = adImageUrl;
	}

	public Cart getCart() {
		return mCart;
	}

	public void setCart(Cart cart) {
		mCart = cart;
	}

	public String getSwiperDescription() {
		return mSwiperDescription;
	}

	public void setSwiperDescription(String swiperDescription) {
		mSwiperDescription = swiperDescription;
	}

	public PaymentType getPaymentType() {
		return mPaymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		mPaymentType = paymentType;
	}

	public TenderMethod getTenderMethod() {
		return mTenderMethod;
	}

	public void setTenderMethod(TenderMethod tenderMethod) {
		mTenderMethod = tenderMethod;
	}

	public PaymentCardType getPaymentCardType() {
		return mPaymentCardType;
	}

	public void setPaymentCardType(PaymentCardType paymentCardType) {
		mPaymentCardType = paymentCardType;
	}

	public String getModulus() {
		return mModulus;
	}

	public void setModulus(String modulus) {
		mModulus = modulus;
	}

	public String getExponent() {
		return mExponent;
	}

	public void setExponent(String exponent) {
		mExponent = exponent;
	}

	public TenderAuth getTenderAuth() {
		return mTenderAuth;
	}

	public void setTenderAuth(TenderAuth tenderAuth) {
		mTenderAuth = tenderAuth;
	}

	public String getSwipedMaskedCardNumber() {
		return mSwipedMaskedCardNumber;
	}

	public void setSwipedMaskedCardNumber(String swipedMaskedCardNumber) {
		mSwipedMaskedCardNumber = swipedMaskedCardNumber;
	}

	public String getSwipedExpirationDate() {
		return mSwipedExpirationDate;
	}

	public void setSwipedExpirationDate(String swipedExpirationDate) {
		mSwipedExpirationDate = swipedExpirationDate;
	}

	public String getSwipedCardholderName() {
		return mSwipedCardholderName;
	}

	public void setSwipedCardholderName(String swipedCardholderName) {
		mSwipedCardholderName = swipedCardholderName;
	}

	public BigDecimal getTipSubtotal() {
		return mTipSubtotal;
	}

	public void setTipSubtotal(BigDecimal tipSubtotal) {
		mTipSubtotal = tipSubtotal;
	}

	public List<BigDecimal> getTipPercentages() {
		return mTipPercentages;
	}

	public void setTipPercentages(List<BigDecimal> tipPercentages) {
		// Stores the caller's list reference, not a copy, so later changes to that list show up in
		// this command; the other list setters do the same.
		mTipPercentages = tipPercentages;
	}

	public List<BigDecimal> getTipAmounts() {
		return mTipAmounts;
	}

	public void setTipAmounts(List<BigDecimal> tipAmounts) {
		mTipAmounts = tipAmounts;
	}

	public BigDecimal getTipAmountSelected() {
		return mTipAmountSelected;
	}

	public void setTipAmountSelected(BigDecimal tipAmountSelected) {
		mTipAmountSelected = tipAmountSelected;
	}

	public BigDecimal getSignatureTotal() {
		return mSignatureTotal;
	}

	public void setSignatureTotal(BigDecimal signatureTotal) {
		mSignatureTotal = signatureTotal;
	}

	public String getSignatureRedactedInfo() {
		return mSignatureRedactedInfo;
	}

	public void setSignatureRedactedInfo(String signatureRedactedInfo) {
		mSignatureRedactedInfo = signatureRedactedInfo;
	}

	public String getSignatureCardholderAgreement() {
		return mSignatureCardholderAgreement;
	}

	public void setSignatureCardholderAgreement(String signatureCardholderAgreement) {
		mSignatureCardholderAgreement = signatureCardholderAgreement;
	}

	public Bitmap getSignatureImage() {
		return mSignatureImage;
	}

	public void setSignatureImage(Bitmap signatureImage) {
		mSignatureImage = signatureImage;
	}

	public List<ReceiptType> getReceiptTypes() {
		return mReceiptTypes;
	}

	public void setReceiptTypes(List<ReceiptType> receiptTypes) {
		mReceiptTypes = receiptTypes;
	}

	public ReceiptType getReceiptChosenType() {
		return mReceiptChosenType;
	}

	public void setReceiptChosenType(ReceiptType receiptChosenType) {
		mReceiptChosenType = receiptChosenType;
	}

	public String getReceiptEmail() {
		return mReceiptEmail;
	}

	public void setReceiptEmail(String receiptEmail) {
		mReceiptEmail = receiptEmail;
	}

}
