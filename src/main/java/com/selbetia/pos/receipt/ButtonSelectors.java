/*
 * Builds StateListDrawables and ColorStateLists in code from colour resources, so backgrounds,
 * text and tints follow the selected and pressed states of their views. Every drawable is made by
 * buildStates and every colour list by colorStateList. The helpers between them only choose which
 * colour fills each state, darkening by DIM_FACTOR through DisplayUtils.darkenColor where needed.
 * Nothing is cached: each call resolves the resource again and returns a new object, so no two
 * views share the current state of one drawable.
 */
package com.selbetia.pos.receipt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.selbetia.pos.library.utils.DisplayUtils;
import com.tmobile.pospro.R;

/**
 * The colour and state lists of the app's buttons, built in code from the colours the resources
 * define. A "States" drawable shows its colour while selected or pressed and white otherwise; the
 * "DimStates" variant does the same with the colour darkened. A "DimPressedStates" drawable shows
 * the colour and darkens it while pressed. A "Colors" list gives text and tints in the colour,
 * turning white while selected or pressed, so they read on the matching "States" background.
 */
public class ButtonSelectors {

    /**
     * Opaque white as an ARGB int; the fallback colour of the States drawables and the active
     * colour of most Colors lists.
     */
    private static final int WHITE = 0xffffffff;

    /**
     * The same factor the menu mappers use for the pressed variant of a configured colour.
     */
    private static final float DIM_FACTOR = 0.75f;

    /**
     * Order matters: StateListDrawable picks the first entry whose states match, so if the null
     * fallback came earlier it would win in every state.
     */
    private static final Integer[] SELECTED_PRESSED_DEFAULT = new Integer[]{
            android.R.attr.state_selected, android.R.attr.state_pressed, null };

    /**
     * One colour per state; a null state is the fallback that matches any state, so it goes last.
     */
    public static StateListDrawable buildStates(Integer[] states, Integer[] colors) {
        // The states and colours arrays are paired by index and must be the same length; a shorter
        // colours array throws ArrayIndexOutOfBoundsException.
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            int[] stateSet = (states[i] == null) ? new int[0] : new int[]{ states[i] };
            // The Integer colour is unboxed here, so a null colour throws NullPointerException;
            // only the states may be null.
            drawable.addState(stateSet, new ColorDrawable(colors[i]));
        }
        return drawable;
    }

    /**
     * Normal colour by default, the active colour while selected or pressed.
     */
    public static ColorStateList colorStateList(int normalColor, int activeColor) {
        // Rows are matched top to bottom like a StateListDrawable, so selected is tested first,
        // then pressed, and the empty set catches everything else; the two active rows share one
        // colour.
        return new ColorStateList(
                new int[][]{ new int[]{ android.R.attr.state_selected }, new int[]{ android.R.attr.state_pressed }, new int[0] },
                new int[]{ activeColor, activeColor, normalColor });
    }

    /**
     * The colour of the first state's drawable, or transparent when it is not a plain colour.
     */
    public static int firstChildColor(StateListDrawable drawable) {
        // A null or empty list is checked before index 0 is read, so both give transparent instead
        // of throwing.
        Drawable child = (drawable != null && drawable.getStateCount() > 0) ? drawable.getStateDrawable(0) : null;
        // For a list built by states(c), index 0 is the selected entry, so this returns c itself;
        // for pressedStates and the DimStates lists it returns the darkened colour.
        return (child instanceof ColorDrawable) ? ((ColorDrawable) child).getColor() : Color.TRANSPARENT;
    }

    public static ColorDrawable getColorDrawable(Context context, int colorResId) {
        // One colour with no state handling; each call makes a new drawable.
        return new ColorDrawable(color(context, colorResId));
    }

    // region Built from a colour resource or value

    public static StateListDrawable resourceStates(Context context, int colorResId) {
        // The resource colour while selected or pressed and white otherwise; resourceColors gives
        // the text that goes on it.
        return states(color(context, colorResId));
    }

    public static ColorStateList resourceColors(Context context, int colorResId) {
        // The same resource as resourceStates but inverted: the colour is the resting state and
        // white the active one, so text and background swap together.
        return colorStateList(color(context, colorResId), WHITE);
    }

    /**
     * The colour itself, darkened while pressed.
     */
    public static StateListDrawable resourcePressedStates(Context context, int color) {
        // Expects a colour value that is already resolved, for example from
        // ContextCompat.getColor, not an R.color id.
        return pressedStates(color);
    }

    public static StateListDrawable resourcePressedDimStates(Context context, int color) {
        // Unlike pressedStates, the resting state is white instead of the colour, and there is no
        // selected entry, so selection does not change it: only a press shows the darkened colour.
        return buildStates(new Integer[]{ android.R.attr.state_pressed, null },
                new Integer[]{ DisplayUtils.darkenColor(color, DIM_FACTOR), WHITE });
    }

    // endregion

    // region Text and tint colours

    public static ColorStateList normalDrawableColors(Context context) {
        // The default drawable colour at rest, white while selected or pressed, so icons match the
        // States backgrounds.
        return colorStateList(color(context, R.color.drawable_default), WHITE);
    }

    public static ColorStateList defaultDrawableColors(Context context) {
        int drawableColor = color(context, R.color.drawable_default);
        // Unlike normalDrawableColors, the active colour is the default one darkened by DIM_FACTOR
        // instead of white.
        return colorStateList(drawableColor, DisplayUtils.darkenColor(drawableColor, DIM_FACTOR));
    }

    public static ColorStateList textNormalColors(Context context) {
        return colorStateList(color(context, R.color.text_normal), WHITE);
    }

    public static ColorStateList textInverseColors(Context context) {
        int inverse = color(context, R.color.text_inverse);
        // As in defaultDrawableColors, the active state darkens the inverse colour rather than
        // switching to white.
        return colorStateList(inverse, DisplayUtils.darkenColor(inverse, DIM_FACTOR));
    }

    public static ColorStateList textDarkGrayColors(Context context) {
        return colorStateList(color(context, R.color.text_dark_gray), WHITE);
    }

    /**
     * Normal text that turns white only while pressed, for labels on a pressed background.
     */
    public static ColorStateList pressedTextColors(Context context) {
        // Only two rows, so a view that is selected but not pressed keeps the normal text colour.
        return new ColorStateList(new int[][]{ new int[]{ android.R.attr.state_pressed }, new int[0] },
                new int[]{ WHITE, color(context, R.color.text_normal) });
    }

    public static ColorStateList getMenuIconTint(Context context) {
        // Returns normalDrawableColors unchanged; changing the menu tint here affects only the
        // callers of this method.
        return normalDrawableColors(context);
    }

    public static ColorStateList getRemoveTint(Context context) {
        // Scarlet at rest and white while selected or pressed.
        return scarletColors(context);
    }

    public static ColorStateList mintDividerColors(Context context) {
        int mint = color(context, R.color.color_mint);
        // The normal and active colours are the same, so this list looks the same in every state.
        return colorStateList(mint, mint);
    }

    public static ColorStateList deepTealTextColors(Context context) {
        int deepTeal = color(context, R.color.color_deep_teal);
        // As with mintDividerColors, the state has no effect; deepTealColors is the variant that
        // turns white.
        return colorStateList(deepTeal, deepTeal);
    }

    // endregion

    // region Discount rows: order discounts burnt orange, item discounts orange, loyalty blue

    public static StateListDrawable getOrderDiscountBackground(Context context) {
        // Burnt orange text on a white background at rest; while pressed, the background darkens
        // and getOrderDiscountTextColor does not switch to white, because that list turns white
        // only for selected or pressed and the press does both.
        return resourcePressedDimStates(context, color(context, R.color.color_burnt_orange));
    }

    public static ColorStateList getOrderDiscountTextColor(Context context) {
        return burntOrangeColors(context);
    }

    public static StateListDrawable getItemDiscountBackground(Context context) {
        // The same pairing in the color_im3orange resource; its text list comes straight from
        // resourceColors.
        return resourcePressedDimStates(context, color(context, R.color.color_im3orange));
    }

    public static ColorStateList getItemDiscountTextColor(Context context) {
        return resourceColors(context, R.color.color_im3orange);
    }

    public static StateListDrawable getLoyaltyDiscountBackground(Context context) {
        // Loyalty rows use the blue resource, and their text comes from blueColors, so they follow
        // the same pressed and resting pattern.
        return resourcePressedDimStates(context, color(context, R.color.color_blue));
    }

    public static ColorStateList getLoyaltyDiscountTextColor(Context context) {
        return blueColors(context);
    }

    // endregion

    public static StateListDrawable getEnterBackground(Context context) {
        // Mint at rest that darkens while pressed; unlike the discount backgrounds, there is no
        // white resting state.
        return mintDimPressedStates(context);
    }

    // region Named colours

    public static StateListDrawable accentStates(Context context) { return resourceStates(context, R.color.accent); }

    /**
     * Each colour offers up to four forms: States (colour or white), DimStates (darkened colour or
     * white), DimPressedStates (the colour, darker while pressed) and Colors (text that turns
     * white); not every colour has all four.
     */
    public static StateListDrawable amberStates(Context context) { return resourceStates(context, R.color.color_amber); }
    public static StateListDrawable amberDimStates(Context context) { return dimStates(context, R.color.color_amber); }
    /**
     * Resolves the resource here, because pressedStates takes a colour value and not an id.
     */
    public static StateListDrawable amberDimPressedStates(Context context) { return pressedStates(color(context, R.color.color_amber)); }
    public static ColorStateList amberColors(Context context) { return resourceColors(context, R.color.color_amber); }

    public static StateListDrawable aquaStates(Context context) { return resourceStates(context, R.color.color_aqua); }
    public static StateListDrawable aquaDimStates(Context context) { return dimStates(context, R.color.color_aqua); }
    public static StateListDrawable aquaDimPressedStates(Context context) { return pressedStates(color(context, R.color.color_aqua)); }
    public static ColorStateList aquaColors(Context context) { return resourceColors(context, R.color.color_aqua); }

    public static StateListDrawable blueStates(Context context) { return resourceStates(context, R.color.color_blue); }
    public static StateListDrawable blueDimStates(Context context) { return dimStates(context, R.color.color_blue); }
    public static ColorStateList blueColors(Context context) { return resourceColors(context, R.color.color_blue); }

    public static StateListDrawable burntOrangeStates(Context context) { return resourceStates(context, R.color.color_burnt_orange); }
    public static StateListDrawable burntOrangeDimStates(Context context) { return dimStates(context, R.color.color_burnt_orange); }
    public static ColorStateList burntOrangeColors(Context context) { return resourceColors(context, R.color.color_burnt_orange); }

    public static StateListDrawable deepTealStates(Context context) { return resourceStates(context, R.color.color_deep_teal); }
    public static ColorStateList deepTealColors(Context context) { return resourceColors(context, R.color.color_deep_teal); }

    public static StateListDrawable greenStates(Context context) { return resourceStates(context, R.color.color_green); }
    public static ColorStateList greenColors(Context context) { return resourceColors(context, R.color.color_green); }

    public static StateListDrawable lightBlueStates(Context context) { return resourceStates(context, R.color.color_light_blue); }
    public static StateListDrawable lightBlueDimStates(Context context) { return dimStates(context, R.color.color_light_blue); }
    public static ColorStateList lightBlueColors(Context context) { return resourceColors(context, R.color.color_light_blue); }

    public static StateListDrawable mintStates(Context context) { return resourceStates(context, R.color.color_mint); }
    public static StateListDrawable mintDimStates(Context context) { return dimStates(context, R.color.color_mint); }
    public static StateListDrawable mintDimPressedStates(Context context) { return pressedStates(color(context, R.color.color_mint)); }
    public static ColorStateList mintColors(Context context) { return resourceColors(context, R.color.color_mint); }

    public static StateListDrawable orangeStates(Context context) { return resourceStates(context, R.color.color_orange); }
    public static StateListDrawable orangeDimStates(Context context) { return dimStates(context, R.color.color_orange); }

    public static StateListDrawable peachStates(Context context) { return resourceStates(context, R.color.color_peach); }
    public static StateListDrawable peachDimStates(Context context) { return dimStates(context, R.color.color_peach); }

    public static StateListDrawable periwinkleStates(Context context) { return resourceStates(context, R.color.color_periwinkle); }
    public static StateListDrawable periwinkleDimStates(Context context) { return dimStates(context, R.color.color_periwinkle); }
    public static StateListDrawable periwinkleDimPressedStates(Context context) { return pressedStates(color(context, R.color.color_periwinkle)); }

    public static StateListDrawable pinkStates(Context context) { return resourceStates(context, R.color.color_pink); }
    public static StateListDrawable pinkDimStates(Context context) { return dimStates(context, R.color.color_pink); }

    public static StateListDrawable plumStates(Context context) { return resourceStates(context, R.color.color_plum); }
    public static StateListDrawable plumDimStates(Context context) { return dimStates(context, R.color.color_plum); }

    public static StateListDrawable purpleStates(Context context) { return resourceStates(context, R.color.color_purple); }
    public static StateListDrawable purpleDimStates(Context context) { return dimStates(context, R.color.color_purple); }

    public static StateListDrawable scarletStates(Context context) { return resourceStates(context, R.color.color_scarlet); }
    public static StateListDrawable scarletDimStates(Context context) { return dimStates(context, R.color.color_scarlet); }
    public static ColorStateList scarletColors(Context context) { return resourceColors(context, R.color.color_scarlet); }

    public static StateListDrawable stationStates(Context context) { return resourceStates(context, R.color.color_station); }
    public static StateListDrawable stationDimStates(Context context) { return dimStates(context, R.color.color_station); }

    // endregion

    private static int color(Context context, int colorResId) {
        // Every resource read in this class goes through here; an unknown id makes
        // ContextCompat.getColor throw Resources.NotFoundException.
        return ContextCompat.getColor(context, colorResId);
    }

    private static StateListDrawable states(int color) {
        // Selected and pressed both take the colour and everything else is white, following the
        // order of SELECTED_PRESSED_DEFAULT.
        return buildStates(SELECTED_PRESSED_DEFAULT, new Integer[]{ color, color, WHITE });
    }

    private static StateListDrawable dimStates(Context context, int colorResId) {
        // The colour is darkened before states is called, so the white fallback stays unchanged
        // while both active states get the darker colour.
        return states(DisplayUtils.darkenColor(color(context, colorResId), DIM_FACTOR));
    }

    private static StateListDrawable pressedStates(int color) {
        // The resting entry keeps the colour as it was; there is no selected entry, so these
        // drawables ignore selection.
        return buildStates(new Integer[]{ android.R.attr.state_pressed, null },
                new Integer[]{ DisplayUtils.darkenColor(color, DIM_FACTOR), color });
    }
}
