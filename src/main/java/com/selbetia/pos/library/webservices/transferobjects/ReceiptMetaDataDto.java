/*
 * Holds a flat set of receipt metadata strings that Gson maps to and from JSON through the key in
 * each @SerializedName annotation. Every value is a plain String with no parsing or validation
 * here, so any formatting, decoding or range check happens wherever these values are produced or
 * printed. A no-argument constructor serves Gson and callers that fill the object field by field,
 * and a copy constructor clones another instance value by value.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

/**
 * Overrides nothing from BaseDto, so all behaviour it inherits applies unchanged.
 */
public class ReceiptMetaDataDto extends BaseDto {
	
	/**
	 * The annotation string, not the Java field name, fixes the wire format: renaming mAid leaves
	 * the JSON unchanged, while editing "Aid" changes the key the other side must use.
	 */
	@SerializedName("Aid")
	private String mAid;
	
	@SerializedName("EmvChipIndicator")
	private String mEmvChipIndicator;
	
	@SerializedName("ApplicationPrefName")
	private String mApplicationPrefName;
	
	@SerializedName("ApplicationLabel")
	private String mApplicationLabel;
	
	@SerializedName("PinStatement")
	private String mPinStatement;
	
	@SerializedName("Cryptogram")
	private String mCryptogram;
	
	@SerializedName("TerminalVerificationResults")
	private String mTerminalVerificationResults;
	
	@SerializedName("TransactionStatusInformation")
	private String mTransactionStatusInformation;
	
	@SerializedName("BankIdentifier")
	private String mBankIdentifier;
	
	@SerializedName("TerminalIdentifier")
	private String mTerminalIdentifier;
	
	@SerializedName("MerchantIdentifier")
	private String mMerchantIdentifier;
	
	@SerializedName("IssuerApplicationData")
	private String mIssuerApplicationData;
	
	@SerializedName("AuthorizationResponseCode")
	private String mAuthorizationResponseCode;
	
	/**
	 * Leaves every field null; Gson creates the instance through a no-argument constructor like
	 * this one and then sets only the keys present in the JSON, so absent keys stay null.
	 */
	public ReceiptMetaDataDto() {
		
	}
	
	/**
	 * Copies all thirteen fields from the source through its getters, so a subclass that overrides
	 * a getter decides what is copied. Strings are immutable, so sharing the references means a
	 * later setter call on either object never changes the other. A null source is accepted and
	 * yields the same all-null state as the no-argument constructor.
	 */
	public ReceiptMetaDataDto(ReceiptMetaDataDto receiptMetaDataDto) {
		if (receiptMetaDataDto != null) {
			this.mAid = receiptMetaDataDto.getAid();
			this.mEmvChipIndicator = receiptMetaDataDto.getEmvChipIndicator();
			this.mApplicationPrefName = receiptMetaDataDto.getApplicationPrefName();
			this.mApplicationLabel = receiptMetaDataDto.getApplicationLabel();
			this.mPinStatement = receiptMetaDataDto.getPinStatement();
			this.mCryptogram = receiptMetaDataDto.getCryptogram();
			this.mTerminalVerificationResults = receiptMetaDataDto.getTerminalVerificationResults();
			this.mTransactionStatusInformation = receiptMetaDataDto.getTransactionStatusInformation();
			this.mBankIdentifier = receiptMetaDataDto.getBankIdentifier();
			this.mTerminalIdentifier = receiptMetaDataDto.getTerminalIdentifier();
			this.mMerchantIdentifier = receiptMetaDataDto.getMerchantIdentifier();
			this.mIssuerApplicationData = receiptMetaDataDto.getIssuerApplicationData();
			// A field added to this class must also be copied here, or copies will silently leave
			// it null.
			this.mAuthorizationResponseCode = receiptMetaDataDto.getAuthorizationResponseCode();
		}
	}

	public String getAid() {
		return mAid;
	}

	public void setAid(String mAid) {
		this.mAid = mAid;
	}

	public String getEmvChipIndicator() {
		return mEmvChipIndicator;
	}

	public void setEmvChipIndicator(String mEmvChipIndicator) {
		this.mEmvChipIndicator = mEmvChipIndicator;
	}

	public String getApplicationPrefName() {
		return mApplicationPrefName;
	}

	public void setApplicationPrefName(String mApplicationPrefName) {
		this.mApplicationPrefName = mApplicationPrefName;
	}

	public String getApplicationLabel() {
		return mApplicationLabel;
	}

	public void setApplicationLabel(String mApplicationLabel) {
		this.mApplicationLabel = mApplicationLabel;
	}

	public String getPinStatement() {
		return mPinStatement;
	}

	public void setPinStatement(String mPinStatement) {
		this.mPinStatement = mPinStatement;
	}

	public String getCryptogram() {
		return mCryptogram;
	}

	public void setCryptogram(String mCryptogram) {
		this.mCryptogram = mCryptogram;
	}

	public String getTerminalVerificationResults() {
		return mTerminalVerificationResults;
	}

	public void setTerminalVerificationResults(String mTerminalVerificationResults) {
		this.mTerminalVerificationResults = mTerminalVerificationResults;
	}

	public String getTransactionStatusInformation() {
		return mTransactionStatusInformation;
	}

	public void setTransactionStatusInformation(String mTransactionStatusInformation) {
		this.mTransactionStatusInformation = mTransactionStatusInformation;
	}

	public String getBankIdentifier() {
		return mBankIdentifier;
	}

	public void setBankIdentifier(String mBankIdentifier) {
		this.mBankIdentifier = mBankIdentifier;
	}

	public String getTerminalIdentifier() {
		return mTerminalIdentifier;
	}

	public void setTerminalIdentifier(String mTerminalIdentifier) {
		this.mTerminalIdentifier = mTerminalIdentifier;
	}

	public String getMerchantIdentifier() {
		return mMerchantIdentifier;
	}

	public void setMerchantIdentifier(String mMerchantIdentifier) {
		this.mMerchantIdentifier = mMerchantIdentifier;
	}

	public String getIssuerApplicationData() {
		return mIssuerApplicationData;
	}

	public void setIssuerApplicationData(String mIssuerApplicationData) {
		this.mIssuerApplicationData = mIssuerApplicationData;
	}

	public String getAuthorizationResponseCode() {
		return mAuthorizationResponseCode;
	}

	public void setAuthorizationResponseCode(String mAuthorizationResponseCode) {
		this.mAuthorizationResponseCode = mAuthorizationResponseCode;
	}

}
