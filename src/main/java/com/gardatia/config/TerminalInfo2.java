/*
 * Collects version and identity strings for one terminal, with file versions held as parsed
 * ReaderVersionInfo records. Instances are made only through Builder2. Its constructor takes the
 * hardware type, and its with methods parse or store each value into a private scratch instance.
 * build then copies those fields into a new TerminalInfo2, whose setters are private. toString
 * nests each version record's own JSON and skips nulls. equals compares the two version lists by
 * mutual containment and all other fields directly.
 */
package com.gardatia.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TerminalInfo2 implements Serializable {
	private String hardwareType;
	/**
	 * Null when the builder was given no boot version, or when parse rejected the text because it
	 * was not 64 characters long.
	 */
	private ReaderVersionInfo bootFileVersion;
	private ReaderVersionInfo controlFileVersion;
	/**
	 * Entries can be null, because each element comes from ReaderVersionInfo.parse, which returns
	 * null for text that is not 64 characters long.
	 */
	private List<ReaderVersionInfo> userFileVersions;
	private List<ReaderVersionInfo> parameterFileVersions;
	private String keyVersion;
	private String pedVersion;
	private String emvKernelVersion;
	private String fontFileVersion;
	private String productSerialNumber;
	private String bluetoothMacAddress;

	/**
	 * Used only by Builder2 to create its scratch instance.
	 */
	private TerminalInfo2() {
	}

	/**
	 * Copies each field from the builder's scratch instance. Lists are shared by reference, so a
	 * built object holds the same list object the builder keeps until a later with call replaces
	 * it.
	 */
	private TerminalInfo2(Builder2 builder) {
		setHardwareType(builder.mInfo.getHardwareType());
		setBootFileVersion(builder.mInfo.getBootFileVersion());
		setControlFileVersion(builder.mInfo.getControlFileVersion());
		setUserFileVersions(builder.mInfo.getUserFileVersions());
		setParameterFileVersions(builder.mInfo.getParameterFileVersions());
		setKeyVersion(builder.mInfo.getKeyVersion());
		setPedVersion(builder.mInfo.getPedVersion());
		setFontFileVersion(builder.mInfo.getFontFileVersion());
		setProductSerialNumber(builder.mInfo.getProductSerialNumber());
		setBluetoothMacAddress(builder.mInfo.getBluetoothMacAddress());
		setEmvKernelVersion(builder.mInfo.getEmvKernelVersion());
	}

	// <editor-fold desc="Getters">
	/**
	 * 获取硬件类型
	 */
	public String getHardwareType() {
		return hardwareType;
	}

	/**
	 * 获取Boot文件版本信息
	 */
	public ReaderVersionInfo getBootFileVersion() {
		return bootFileVersion;
	}

	/**
	 * 获取Control文件版本信息
	 */
	public ReaderVersionInfo getControlFileVersion() {
		return controlFileVersion;
	}

	/**
	 * 获取用户文件版本
	 */
	public List<ReaderVersionInfo> getUserFileVersions() {
		// Returns the stored list itself, not a copy. Changes made through it show up in this
		// object's equals, hashCode and toString.
		return userFileVersions;
	}

	/**
	 * 获取参数文件版本
	 */
	public List<ReaderVersionInfo> getParameterFileVersions() {
		return parameterFileVersions;
	}

	/**
	 * 获取密钥版本
	 */
	public String getKeyVersion() {
		return keyVersion;
	}

	/**
	 * 获取PED模块版本
	 */
	public String getPedVersion() {
		return pedVersion;
	}

	/**
	 * 获取字体文件版本
	 */
	public String getFontFileVersion() {
		return fontFileVersion;
	}

	/**
	 * 获取产品序列号
	 */
	public String getProductSerialNumber() {
		return productSerialNumber;
	}

	/**
	 * 获取蓝牙MAC地址
	 */
	public String getBluetoothMacAddress() {
		return bluetoothMacAddress;
	}

	/**
	 * 获取EMV内核版本
	 */
	public String getEmvKernelVersion() {
		return emvKernelVersion;
	}

	// </editor-fold>

	// <editor-fold desc="Setters">
	private void setHardwareType(String hardwareType) {
		this.hardwareType = hardwareType;
	}

	private void setBootFileVersion(ReaderVersionInfo bootFileVersion) {
		this.bootFileVersion = bootFileVersion;
	}

	private void setControlFileVersion(ReaderVersionInfo controlFileVersion) {
		this.controlFileVersion = controlFileVersion;
	}

	private void setUserFileVersions(List<ReaderVersionInfo> userFileVersions) {
		this.userFileVersions = userFileVersions;
	}

	private void setParameterFileVersions(
			List<ReaderVersionInfo> parameterFileVersions) {
		this.parameterFileVersions = parameterFileVersions;
	}

	private void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}

	private void setPedVersion(String pedVersion) {
		this.pedVersion = pedVersion;
	}

	private void setFontFileVersion(String fontFileVersion) {
		this.fontFileVersion = fontFileVersion;
	}

	private void setProductSerialNumber(String productSerialNumber) {
		this.productSerialNumber = productSerialNumber;
	}

	private void setBluetoothMacAddress(String bluetoothMacAddress) {
		this.bluetoothMacAddress = bluetoothMacAddress;
	}

	private void setEmvKernelVersion(String emvKernelVersion) {
		this.emvKernelVersion = emvKernelVersion;
	}

	// </editor-fold>

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Scalar fields are written only when set, so a terminal built with just a hardware
			// type serialises as {"hardware_type":...}.
			if (getEmvKernelVersion() != null)
				json.put("emv_kernel_version", getEmvKernelVersion());
			if (getHardwareType() != null) {
				json.put("hardware_type", getHardwareType());
			}

			if (getPedVersion() != null) {
				json.put("ped_version", getPedVersion());
			}
			if (getKeyVersion() != null) {
				json.put("key_version", getKeyVersion());
			}

			if (getFontFileVersion() != null) {
				json.put("font_file_version", getFontFileVersion());
			}
			if (getProductSerialNumber() != null) {
				json.put("product_serial_number", getProductSerialNumber());
			}

			if (getBluetoothMacAddress() != null) {
				json.put("bluetooth_mac_address", getBluetoothMacAddress());
			}

			// The record's JSON text is parsed back into an object so it nests as a JSON object
			// rather than as an escaped string.
			if (getBootFileVersion() != null) {
				json.put("boot_file_version", new JSONObject(
						getBootFileVersion().toString()));
			}

			if (getControlFileVersion() != null) {
				json.put("control_file_version", new JSONObject(
						getControlFileVersion().toString()));
			}

			// A null or empty list adds no user_file_version key, and neither does a list whose
			// entries are all null. Null entries in a mixed list are skipped, so the array can be
			// shorter than the list.
			if (getUserFileVersions() != null) {
				if (getUserFileVersions().size() != 0) {
					JSONArray jsonArrUserFile = new JSONArray();
					for (ReaderVersionInfo info : getUserFileVersions()) {
						if (info == null) {
							continue;
						}
						jsonArrUserFile.put(new JSONObject(info.toString()));
					}
					if (jsonArrUserFile.length() != 0) {
						json.put("user_file_version", jsonArrUserFile);
					}
				}
			}

			if (getParameterFileVersions() != null) {
				if (getParameterFileVersions().size() != 0) {
					JSONArray jsonArrayParamFile = new JSONArray();
					for (ReaderVersionInfo info : getParameterFileVersions()) {
						if (info == null) {
							continue;
						}
						jsonArrayParamFile.put(new JSONObject(info.toString()));
					}
					if (jsonArrayParamFile.length() != 0) {
						json.put("parameter_file_version", jsonArrayParamFile);
					}
				}
			}

		} catch (JSONException e) {
			// A JSON error is printed to standard error, and the keys added before it are still
			// returned.
			e.printStackTrace();
		}

		return json.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Accumulates all eleven fields in the same 31-based way; nested version records and lists
		// contribute their own hashCode.
		result = prime
				* result
				+ ((bluetoothMacAddress == null) ? 0 : bluetoothMacAddress
						.hashCode());
		result = prime * result
				+ ((bootFileVersion == null) ? 0 : bootFileVersion.hashCode());
		result = prime
				* result
				+ ((controlFileVersion == null) ? 0 : controlFileVersion
						.hashCode());
		result = prime
				* result
				+ ((emvKernelVersion == null) ? 0 : emvKernelVersion.hashCode());
		result = prime
				* result
				+ ((fontFileVersion == null) ? 0 : fontFileVersion.hashCode());
		result = prime * result
				+ ((hardwareType == null) ? 0 : hardwareType.hashCode());
		result = prime * result
				+ ((keyVersion == null) ? 0 : keyVersion.hashCode());
		result = prime
				* result
				+ ((parameterFileVersions == null) ? 0 : parameterFileVersions
						.hashCode());
		result = prime * result
				+ ((pedVersion == null) ? 0 : pedVersion.hashCode());
		result = prime
				* result
				+ ((productSerialNumber == null) ? 0 : productSerialNumber
						.hashCode());
		result = prime * result
				+ ((userFileVersions == null) ? 0 : userFileVersions.hashCode());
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
		TerminalInfo2 other = (TerminalInfo2) obj;
		if (bluetoothMacAddress == null) {
			if (other.bluetoothMacAddress != null)
				return false;
		} else if (!bluetoothMacAddress.equals(other.bluetoothMacAddress))
			return false;
		if (bootFileVersion == null) {
			if (other.bootFileVersion != null)
				return false;
		} else if (!bootFileVersion.equals(other.bootFileVersion))
			return false;
		if (controlFileVersion == null) {
			if (other.controlFileVersion != null)
				return false;
		} else if (!controlFileVersion.equals(other.controlFileVersion))
			return false;
		if (emvKernelVersion == null) {
			if (other.emvKernelVersion != null)
				return false;
		} else if (!emvKernelVersion.equals(other.emvKernelVersion))
			return false;
		if (fontFileVersion == null) {
			if (other.fontFileVersion != null)
				return false;
		} else if (!fontFileVersion.equals(other.fontFileVersion))
			return false;
		if (hardwareType == null) {
			if (other.hardwareType != null)
				return false;
		} else if (!hardwareType.equals(other.hardwareType))
			return false;
		if (keyVersion == null) {
			if (other.keyVersion != null)
				return false;
		} else if (!keyVersion.equals(other.keyVersion))
			return false;
		// The list check is mutual containsAll, so order and repeats are ignored: [a, b] equals
		// [b, a] and also [a, a, b].
		if (parameterFileVersions == null) {
			if (other.parameterFileVersions != null)
				return false;
		} else if (other.parameterFileVersions == null || !(parameterFileVersions
				.containsAll(other.parameterFileVersions) && other.parameterFileVersions
				.containsAll(parameterFileVersions)))
			return false;
		if (pedVersion == null) {
			if (other.pedVersion != null)
				return false;
		} else if (!pedVersion.equals(other.pedVersion))
			return false;
		if (productSerialNumber == null) {
			if (other.productSerialNumber != null)
				return false;
		} else if (!productSerialNumber.equals(other.productSerialNumber))
			return false;
		// The user file list follows the same mutual-containment rule, and a null list equals only
		// another null list.
		if (userFileVersions == null) {
			return other.userFileVersions == null;
		} else
			return other.userFileVersions != null && userFileVersions.containsAll(other.userFileVersions)
                    && other.userFileVersions.containsAll(userFileVersions);
	}

	/**
	 * Builder to build <code>TerminalInfo2</code> object.
	 */
	public static class Builder2 {
		/**
		 * Scratch instance the with methods write into; build reads from it but never returns it.
		 */
		private TerminalInfo2 mInfo;

		/**
		 * Initialize a new Builder object.
		 */
		public Builder2(String hardwareType) {
			// Hardware type is the only value required up front. Every other field stays null
			// unless its with method is called, and a later call for the same field replaces the
			// earlier value.
			mInfo = new TerminalInfo2();
			mInfo.setHardwareType(hardwareType);
		}

		/**
		 * set value for bootFileVersion
		 */
		public Builder2 withBootFileVersion(String hexString) {
			// Stores null without raising an error when the text is null or not exactly 64
			// characters, since parse returns null then.
			mInfo.setBootFileVersion(ReaderVersionInfo.parse(hexString));
			return this;
		}

		/**
		 * set value for controlFileVersion
		 */
		public Builder2 withControlFileVersion(String hexString) {
			mInfo.setControlFileVersion(ReaderVersionInfo.parse(hexString));
			return this;
		}

		/**
		 * set value for userFileVersions
		 */
		public Builder2 withUserFileVersions(List<String> hexString) {
			// The list must not be null, because toVersionList reads its size. An invalid entry
			// becomes a null element at the same index.
			mInfo.setUserFileVersions(toVersionList(hexString));
			return this;
		}

		/**
		 * set value for parameterFileVersions
		 */
		public Builder2 withParameterFileVersions(List<String> hexString) {
			mInfo.setParameterFileVersions(toVersionList(hexString));
			return this;
		}

		/**
		 * set value for keyVersion
		 */
		public Builder2 withKeyVersion(String keyVersion) {
			mInfo.setKeyVersion(keyVersion);
			return this;
		}

		/**
		 * set value for pedVersion
		 */
		public Builder2 withPedVersion(String pedVersion) {
			mInfo.setPedVersion(pedVersion);
			return this;
		}

		/**
		 * set value for emvKernelVersion
		 */
		public Builder2 withEmvKernelVersion(String emvKernelVersion) {
			mInfo.setEmvKernelVersion(emvKernelVersion);
			return this;
		}

		/**
		 * set value for fontFileVersion
		 */
		public Builder2 withFontFileVersion(String fontFileVersion) {
			mInfo.setFontFileVersion(fontFileVersion);
			return this;
		}

		/**
		 * set value for productSerialNumber
		 */
		public Builder2 withProductSerialNumber(String productSerialNumber) {
			mInfo.setProductSerialNumber(productSerialNumber);
			return this;
		}

		/**
		 * set value for bluetoothMacAddress
		 */
		public Builder2 withBluetoothMacAddress(String bluetoothMacAddress) {
			mInfo.setBluetoothMacAddress(bluetoothMacAddress);
			return this;
		}

		/**
		 * convert the list of hexstrings to a list of ReaderVersionInfo
		 */
		private ArrayList<ReaderVersionInfo> toVersionList(List<String> hexStrings) {
			// Builds a new list sized to the input and keeps input order; for example, a valid
			// 64-character string followed by "x" becomes a parsed record followed by null.
			ArrayList<ReaderVersionInfo> versions = new ArrayList<ReaderVersionInfo>(
					hexStrings.size());
			for (String string : hexStrings) {
				versions.add(ReaderVersionInfo.parse(string));
			}
			return versions;
		}

		/**
		 * build a <code>TerminalInfo2</code> object.
		 */
		public TerminalInfo2 build() {
			// Each call returns a new TerminalInfo2 holding the current values. The builder stays
			// usable for further with calls and builds.
			return new TerminalInfo2(this);
		}
	}

}
