/*
 * Extends TabLayout to style its tabs. It sets a bold font from the app's assets on tab text,
 * turns tab clicks on or off, swaps the background of a tab, and adds thin dividers between tabs.
 * Every method reaches the tabs through child 0 of the layout, treated as the strip that holds one
 * view per tab in position order. The font file name comes from the font_bold string resource and
 * is loaded from the assets fonts folder on every call that applies it.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.tmobile.pospro.R;

public class FontTabLayout extends TabLayout{

    public FontTabLayout(Context context) {
        super(context);
    }

    public FontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        // super.addTab runs first so the new tab's view already sits in the strip at
        // tab.getPosition() when it is styled.
        super.addTab(tab, setSelected);

        //apply the bold font to the text views of this tab
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.font_bold));

        // Child 0 is taken as the tab strip, which relies on how TabLayout arranges its own
        // children.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(tab.getPosition());
        // Every text view inside the tab gets the font wherever it sits, whereas applyBoldFont
        // assumes the label is child 1.
        for(int j = 0, length=tabView.getChildCount(); j < length; j++){
            View tabViewChild = tabView.getChildAt(j);
            if(tabViewChild instanceof AppCompatTextView){
                ((AppCompatTextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }

    public void setTabsEnabled(boolean enabled) {
        LinearLayout tabStrip = (LinearLayout) getChildAt(0);
        // A parent's enabled state does not pass to its children, so each tab view's clickable
        // flag is also set; true restores clicks.
        tabStrip.setEnabled(enabled);
        for (int i = 0; i < getTabCount(); i++) {
            tabStrip.getChildAt(i).setClickable(enabled);
        }
    }

    public void setTabBackground(int i, StateListDrawable background){
        LinearLayout strip = (LinearLayout) getChildAt(0);
        // ViewGroup.getChildAt returns null for an index outside the strip, so a position with no
        // tab is ignored.
        if(strip.getChildAt(i) != null){
            strip.getChildAt(i).setBackground(background);
        }
    }

    public void resetTabBackground(int i){
        LinearLayout strip = (LinearLayout) getChildAt(0);
        if(strip.getChildAt(i) != null){
            // The default selector drawable is loaded through the application instance rather than
            // this view's context.
            strip.getChildAt(i).setBackground(ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.tab_indicator_bg_selector));
        }
    }

    public void applyBoldFont(){

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.font_bold));

        LinearLayout strip = (LinearLayout) getChildAt(0);

        for(int i = 0, length = getTabCount(); i < length; i++) {

            ViewGroup tab = (ViewGroup) strip.getChildAt(i);

            // Child 1 of each tab is taken as its label; if that child is not an
            // AppCompatTextView, the cast throws ClassCastException.
            AppCompatTextView tabTextField = (AppCompatTextView) tab.getChildAt(1);

            tabTextField.setTypeface(typeface, Typeface.NORMAL);

        }

    }

    public void setupDividers() {

        LinearLayout strip = (LinearLayout) getChildAt(0);

        // SHOW_DIVIDER_MIDDLE draws dividers only between tabs, not before the first tab or after
        // the last.
        strip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(ContextCompat.getColor(getContext(), R.color.bg_divider));

        // The 1 by 1 pixel intrinsic size makes each divider one pixel wide in the horizontal
        // strip.
        drawable.setSize(1, 1);

        // 8 dp converted to pixels insets each divider from the top and bottom of the strip.
        strip.setDividerPadding(DisplayUtils.dpToPx(getContext(), 8));

        strip.setDividerDrawable(drawable);

    }

}
