/*
 * Holds the modulus, exponent and public key strings read from JSON under their matching keys, and
 * does not parse their content.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class RegisterKeyResponseDto extends BaseDto {

	/**
	 * All three stay null if the response omits them, so callers must check before using them.
	 */
	@SerializedName("Modulus")
	private String mModulus;
	
	@SerializedName("Exponent")
	private String mExponent;
	
	@SerializedName("PublicKey")
	private String mPublicKey;
	
	public RegisterKeyResponseDto() {
		
	}
	
	public String getModulus() {
		return mModulus;
	}
	
	public void setModulus(String modulus) {
		this.mModulus = modulus;
	}
	
	public String getExponent() {
		return mExponent;
	}
	
	public void setExponent(String exponent) {
		this.mExponent = exponent;
	}
	
	public String getPublicKey() {
		return mPublicKey;
	}
	
	public void setPublicKey(String publicKey) {
		this.mPublicKey = publicKey;
	}
	
}
