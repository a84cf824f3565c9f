package com.gardatia.data;

import java.util.Locale;

/**
 * This enumeration provides the list of reader models.
 */
public enum ReaderModel {

	G4x("G4x/G5x"),
	RP350x("RP3xx", "RP35"),
	RP750x("RP7xx", "RP75"),
	// Non-Identifiable or Not Supported device.
	UNKNOWN("Unknown"),
	RP450c("RP4xx", "RP45"),
	MOBY3000("MOBY3000", "MOBY-3000"),
	RP45BT("RP45BT"),
	MOBY8500("MOBY8500", "MOBY-8500"),
	RP45USB("RP45USB");

	private String displayName;
	private String[] aliases;

	/**
	 * Aliases are stored upper-cased in the US locale, so "Moby-3000" would become "MOBY-3000".
	 * The display name keeps its case.
	 */
	ReaderModel(String displayName, String... names) {
		this.displayName = displayName;
		// Process Aliases.
		aliases = new String[names.length];
		for (int i = names.length - 1; i >= 0; i--) {
			aliases[i] = names[i].toUpperCase(Locale.US);
		}
	}
}
