/*
 * Holds styleable tables: int arrays of attribute ids, each paired with named int constants that
 * give an attribute's position within its array. A name such as iM3Keypad_iM3ShowCommas is the
 * index of that attribute in the iM3Keypad array. Each array and its index constants must change
 * together, or a lookup reads the wrong slot.
 */
package com.selbetia.toolkit;

public final class ToolkitAttrs
{
	public static final class Styleable
	{
		/**
		 * Declared with the bracket after the name, which Java treats the same as int[];
		 * CoordinatorLayout_keylines (0) and CoordinatorLayout_statusBarBackground (1) index its
		 * two entries.
		 */
		public static final int CoordinatorLayout[] = new int[]{
				2130968826,
				2130968982
		};
		/**
		 * Six entries, matched by FontFamily_fontProviderAuthority through
		 * FontFamily_fontProviderQuery at indices 0 to 5.
		 */
		public static final int[] FontFamily = new int[]{
				2130968753,
				2130968754,
				2130968755,
				2130968756,
				2130968757,
				2130968758
		};
		/**
		 * The first three entries are platform attributes, indexed by the android_-prefixed
		 * constants 0 to 2. The last three are indexed by FontFamilyFont_font, fontStyle and
		 * fontWeight at 3 to 5.
		 */
		public static final int[] FontFamilyFont = new int[]{
				android.R.attr.font,
				android.R.attr.fontWeight,
				android.R.attr.fontStyle,
				2130968751,
				2130968759,
				2130968760
		};
		/**
		 * Seven entries: the platform layout_gravity at index 0, then anchor through keyline at
		 * indices 1 to 6.
		 */
		public static final int[] CoordinatorLayout_Layout = new int[]{
				android.R.attr.layout_gravity,
				2130968830,
				2130968831,
				2130968832,
				2130968876,
				2130968888,
				2130968889
		};
		/**
		 * Seven entries, indexed 0 to 6 by the iM3DrawerView_ constants in declaration order.
		 */
		public static final int iM3DrawerView[] = new int[]{
				2130968775,
				2130968776,
				2130968777,
				2130968781,
				2130968785,
				2130968795,
				2130968806
		};
		/**
		 * Twenty-three entries, so the iM3Keypad_ constants run from iM3ButtonBackground at 0 to
		 * iM3ZeroPlaceholder at 22; adding an entry means renumbering every later constant.
		 */
		public static final int iM3Keypad[] = new int[]{
				2130968778,
				2130968779,
				2130968780,
				2130968782,
				2130968786,
				2130968787,
				2130968788,
				2130968789,
				2130968790,
				2130968791,
				2130968792,
				2130968793,
				2130968794,
				2130968796,
				2130968797,
				2130968798,
				2130968799,
				2130968800,
				2130968801,
				2130968802,
				2130968803,
				2130968804,
				2130968807
		};
		/**
		 * Two entries: the drawable tint at index 0 and the font at index 1.
		 */
		public static final int iM3TextView[] = new int[]{
				2130968783,
				2130968784
		};
		/**
		 * Index constants are grouped by array only loosely below, so check each prefix against
		 * its own array when editing.
		 */
		public static final int iM3TextView_iM3DrawableTint = 0;
		public static final int iM3TextView_iM3Font = 1;
		/**
		 * One entry, indexed by iM3TintImageView_iM3Tint = 0.
		 */
		public static final int iM3TintImageView[] = new int[]{
				2130968805
		};
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_anchor = 1;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
		public static final int CoordinatorLayout_Layout_layout_behavior = 3;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
		public static final int CoordinatorLayout_Layout_layout_keyline = 6;
		public static final int iM3TintImageView_iM3Tint = 0;
		public static final int iM3DrawerView_iM3AllowSingleTap = 0;
		public static final int iM3DrawerView_iM3AnimateOnClick = 1;
		public static final int iM3DrawerView_iM3BottomOffset = 2;
		public static final int iM3DrawerView_iM3Content = 3;
		public static final int iM3DrawerView_iM3Handle = 4;
		public static final int iM3DrawerView_iM3Orientation = 5;
		public static final int iM3DrawerView_iM3TopOffset = 6;
		public static final int iM3Keypad_iM3ButtonBackground = 0;
		public static final int iM3Keypad_iM3ButtonSpacing = 1;
		public static final int iM3Keypad_iM3ButtonTextStyle = 2;
		public static final int iM3Keypad_iM3DecimalPlaces = 3;
		public static final int iM3Keypad_iM3InvertNumbers = 4;
		public static final int iM3Keypad_iM3KeypadStyle = 5;
		public static final int iM3Keypad_iM3LeftButtonBackground = 6;
		public static final int iM3Keypad_iM3LeftButtonEnabled = 7;
		public static final int iM3Keypad_iM3LeftButtonImage = 8;
		public static final int iM3Keypad_iM3LeftButtonImageTint = 9;
		public static final int iM3Keypad_iM3LeftButtonText = 10;
		public static final int iM3Keypad_iM3LeftButtonTextStyle = 11;
		public static final int iM3Keypad_iM3MaximumValue = 12;
		public static final int iM3Keypad_iM3OutputFormat = 13;
		public static final int iM3Keypad_iM3OutputView = 14;
		public static final int iM3Keypad_iM3RightButtonBackground = 15;
		public static final int iM3Keypad_iM3RightButtonEnabled = 16;
		public static final int iM3Keypad_iM3RightButtonImage = 17;
		public static final int iM3Keypad_iM3RightButtonImageTint = 18;
		public static final int iM3Keypad_iM3RightButtonText = 19;
		public static final int iM3Keypad_iM3RightButtonTextStyle = 20;
		public static final int iM3Keypad_iM3ShowCommas = 21;
		public static final int iM3Keypad_iM3ZeroPlaceholder = 22;
	}
}
