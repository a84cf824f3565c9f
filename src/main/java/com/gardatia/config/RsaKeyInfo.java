/*
 * Holds the parts of one RSA public key record as hex strings, and encode joins them into a single
 * hex record in the order given by the format note on the class. Values are set only through the
 * five-argument constructor, since there are no setters. equals and hashCode compare all five
 * fields.
 */
package com.gardatia.config;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * CAPK 数据格式如下：
 * <ul>
 * <li>1. RID
 * <li>2. 公钥索引
 * <li>3. 模长 (1 Bytes)
 * <li>4. 模 (可变长度 Bytes)
 * <li>5. 指数 (可变长度 Bytes)
 * <li>6. 散列值 (可选, 可空, 20 Bytes)
 * </ul>
 */
public final class RsaKeyInfo implements Serializable {
	private String rid, keyIndex, modulus, exponent, checksum;

	/**
	 * Leaves every field null; encode on such an instance fails when it reads the modulus length.
	 */
	public RsaKeyInfo() {

	}

	public RsaKeyInfo(String rid, String keyIndex, String modulus,
			String exponent, String checksum) {
		this.rid = rid;
		this.keyIndex = keyIndex;
		this.modulus = modulus;
		this.exponent = exponent;
		this.checksum = checksum;
	}

	public String getRid() {
		return rid;
	}

	public String getKeyIndex() {
		return keyIndex;
	}

	public String getModulus() {
		return modulus;
	}

	public String getExponent() {
		return exponent;
	}

	public String getChecksum() {
		return checksum;
	}

	/**
	 * Requires a non-null modulus. Its byte count is the hex length halved, so 256 hex digits give
	 * "80", while a modulus over 255 bytes gives three digits instead of two.
	 */
	public String encode() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getRid());
		sb.append(getKeyIndex());
		// 模的字节长度
		sb.append(String.format("%02X", getModulus().length() / 2));
		// 模
		sb.append(getModulus());
		// Both spellings of the exponent 65537 are written as "FF"; any other exponent is written
		// as given.
		if ("010001".equals(exponent) || "10001".equals(exponent)) {
			// 指数
			sb.append("FF");
		} else {
			// 指数
			sb.append(getExponent());
		}

		// TextUtils.isEmpty treats null and "" alike, so either gets 40 zero digits, which fill
		// the 20-byte hash slot.
		if (!TextUtils.isEmpty(getChecksum())) {
			// 散列值
			sb.append(getChecksum());
		} else {
			// 空散列值
			sb.append("0000000000000000000000000000000000000000");
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((keyIndex == null) ? 0 : keyIndex.hashCode());
		result = prime * result
				+ ((checksum == null) ? 0 : checksum.hashCode());
		result = prime * result
				+ ((exponent == null) ? 0 : exponent.hashCode());
		result = prime * result + ((modulus == null) ? 0 : modulus.hashCode());
		result = prime * result + ((rid == null) ? 0 : rid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RsaKeyInfo other = (RsaKeyInfo) obj;
		if (keyIndex == null) {
			if (other.keyIndex != null)
				return false;
		} else if (!keyIndex.equals(other.keyIndex))
			return false;
		if (checksum == null) {
			if (other.checksum != null)
				return false;
		} else if (!checksum.equals(other.checksum))
			return false;
		if (exponent == null) {
			if (other.exponent != null)
				return false;
		} else if (!exponent.equals(other.exponent))
			return false;
		if (modulus == null) {
			if (other.modulus != null)
				return false;
		} else if (!modulus.equals(other.modulus))
			return false;
		if (rid == null) {
			return other.rid == null;
		} else return rid.equals(other.rid);
	}
}
