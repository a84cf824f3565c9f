/*
 * Turns a portal report configuration into a CustomMenuItem. When the config, its name or its
 * glyph is missing, it logs a severe message and returns null, so callers must handle a null
 * result.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.PortalReportConfigDto;
import com.selbetia.pos.receipt.ButtonSelectors;

import java.util.logging.Level;

public final class ReportMenuMapper {
	/**
	 * Checks run in the order config, name, glyph, and only the first failure is logged. A built
	 * item gets tab index -1, the config's ordinal and name, a font asset taken from the glyph
	 * type, the formatted glyph, and icon and selected state lists in the normal and 0.75-darkened
	 * colours with white as the default state.
	 */
	public static CustomMenuItem createMenuItem(PortalReportConfigDto config) {
		CustomMenuItem wrapper = null;
		if (config == null) {
			PosLogger.logNested(Level.SEVERE, "CustomMenuWrapperHelper", "Report Config is null!");
		}
		else if (config.getName() == null) {
			PosLogger.logNested(Level.SEVERE, "CustomMenuWrapperHelper", "Report Config Name is null!");
		}
		else if (config.getGlyph() == null) {
			PosLogger.logNested(Level.SEVERE, "CustomMenuWrapperHelper", "Report Config Glyph is null!");
		}
		else {
			wrapper = new CustomMenuItem();
			wrapper.setOrdinal(config.getOrdinal());
			wrapper.setName(config.getName());
			wrapper.setTabIndex(-1);
			wrapper.setFontAsset(config.getGlyphType().fontAsset);
			wrapper.setFormattedGlyph(config.getFormattedGlyph());

			int normalColor = config.getFormattedColor();
			int pressedColor = config.getDarkerFormattedColor(0.75f);
			wrapper.setIconDrawable(ButtonSelectors.buildStates(
					new Integer[]{ android.R.attr.state_selected,   android.R.attr.state_pressed,   null },
					new Integer[]{ normalColor,                     normalColor,                     0xffffffff }
			));
			wrapper.setSelectedDrawable(ButtonSelectors.buildStates(
					new Integer[]{ android.R.attr.state_selected,   android.R.attr.state_pressed,   null },
					new Integer[]{ pressedColor,                    pressedColor,                    0xffffffff }
			));
		}
		return wrapper;
	}
}
