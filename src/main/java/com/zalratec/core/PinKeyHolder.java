package com.zalratec.core;

/**
 * Holds the PIN key type used by the card reader.
 */
public abstract class PinKeyHolder {

	protected PinKeyType keyType;

	/**
	 * UNKNOWN is the value until a subclass assigns keyType.
	 */
	public enum PinKeyType {
		TDES_BLOCK_PIN,
		MASTER_SESSION_PIN,
		// Not Set.
		UNKNOWN
	}

	public PinKeyHolder() {
		this.keyType = PinKeyType.UNKNOWN;
	}

	public PinKeyType getKeyType() {
		return keyType;
	}
}
