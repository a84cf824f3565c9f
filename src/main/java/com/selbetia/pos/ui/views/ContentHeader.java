/*
 * Builds a card header by inflating the content_header layout into itself and keeping its cancel,
 * negative, positive and done buttons, its title and its tab container. Tabs follow a set order of
 * calls: resetTabs clears the row, hides it and stores the selected-tab color. addTab then builds
 * each tab through TabViewFactory with that color, wraps its click listener with an audit entry
 * and shows the row. setTabSelected restyles the existing tabs by comparing their label text with
 * a string resource. Buttons are exposed through getters so callers can attach their own
 * listeners.
 */
package com.selbetia.pos.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.tmobile.pospro.R;

/**
 * Header card with cancel, negative, positive and done buttons, a title and an optional row of tabs.
 */
public class ContentHeader extends CardView {
    private static final String TAG = ContentHeader.class.getName();

    private Button btnPositive;

    private TextView title;

    private Button btnDone;

    private TextView btnNegative;

    private Button btnCancel;

    private ViewGroup tabContainer;

    private Context context;
    /**
     * This is a color resource ID, not a color value, since setTabSelected resolves it through
     * ContextCompat.getColor. It stays zero until resetTabs runs, so an addTab before any reset
     * passes zero to the factory.
     */
    private int selectedTabColor;

    public ContentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated views to the card, so the findViewById
        // calls below search the card's own subtree.
        View view = inflater.inflate(R.layout.content_header, this);

        this.context = context;

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnNegative = (TextView) view.findViewById(R.id.btn_negative);

        // back icon
        Drawable backIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_back, btnNegative.getContext().getTheme());

        // Puts the back icon on the left at its intrinsic size and leaves the other three sides
        // empty.
        btnNegative.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);

        btnPositive = (Button) view.findViewById(R.id.btn_positive);
        title = (TextView) view.findViewById(R.id.title);
        btnDone = (Button) view.findViewById(R.id.btn_done);
        tabContainer = (ViewGroup) view.findViewById(R.id.tab_factory_container);
    }

    /**
     * Clear the list of tabs.  Good to call before adding a group of 'new' tabs.
     * @param selectedTabColor Color to use for selected tabs.
     */
    public void resetTabs(int selectedTabColor) {
        // Removing the tab views also drops the click wrappers that addTab attached. The row stays
        // hidden until the next addTab.
        tabContainer.removeAllViews();
        tabContainer.setVisibility(View.GONE);

        this.selectedTabColor = selectedTabColor;
    }

    /**
     * Adds a tab to the tab row and shows the row.
     *
     * @param tabStringResId Resource ID of tab label string.
     * @param isSelected Tab is currently selected?
     * @param isFirst First tab in list?
     * @param isLast Last tab in list?
     * @param listener Listener to attach.
     */
    public void addTab(
            @StringRes final int tabStringResId,
            final boolean isSelected,
            final boolean isFirst,
            final boolean isLast,
            final View.OnClickListener listener) {

        // isFirst and isLast are passed straight to the factory and are not worked out here, so
        // callers must match them to the order in which they add tabs.
        View tabView = TabViewFactory.createTabView(this.context, tabContainer, tabStringResId, this.selectedTabColor,
                isSelected, isFirst, isLast);

        // Pass clicks through to the listener and record them in the audit log
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the click is still written to the audit log.
                if (listener != null) {
                    listener.onClick(v);
                }

                // The label is looked up at click time from the resource ID held in the final
                // parameter.
                AuditLogger.logDebug(TAG, AuditEvent.Generic,
                        "onClick TabFactory: " + ContentHeader.this.context.getResources().getString(tabStringResId));
            }
        });

        tabContainer.addView(tabView);
        // Each addTab makes the row visible again after resetTabs has hidden it.
        tabContainer.setVisibility(View.VISIBLE);
    }

    public void setTabSelected(@StringRes int tabStringResId) {
        // Each child must contain views with the ids tab, tab_label and tab_indicator_selected; if
        // any is missing, the lookup gives null and the styling calls below fail.
        for (int i = 0, len = tabContainer.getChildCount(); i < len; i++) {
            View child = tabContainer.getChildAt(i);

            ViewGroup tabRoot = (ViewGroup) child.findViewById(R.id.tab);
            TextView tabLabel = (TextView) child.findViewById(R.id.tab_label);
            View tabIndicator = child.findViewById(R.id.tab_indicator_selected);

            // Tabs are matched by their displayed text. Two tabs with the same label would both be
            // styled as selected, and a label changed after creation would no longer match.
            if (tabLabel.getText().toString().equals(context.getResources().getString(tabStringResId))) {
                tabRoot.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_factory_selected));
                tabLabel.setTextColor(ContextCompat.getColor(context, this.selectedTabColor));
                tabIndicator.setBackgroundColor(ContextCompat.getColor(context, this.selectedTabColor));
                tabIndicator.setVisibility(View.VISIBLE);
            }
            else {
                // Every non-matching tab gets the normal background and label color and loses its
                // indicator, so calling again with another ID moves the selection.
                tabRoot.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_factory_selector));
                tabLabel.setTextColor(ContextCompat.getColor(context, R.color.tab_factory_normal_label));
                tabIndicator.setVisibility(View.GONE);
            }
        }
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public void showCancelButton() {
        btnCancel.setVisibility(View.VISIBLE);
    }

    public TextView getBtnNegative() {
        return btnNegative;
    }

    public Button getBtnPositive() {
        return btnPositive;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String titleStr){
        title.setText(titleStr);
    }

    public Button getBtnDone() {
        return btnDone;
    }

    public void showDoneButton() {
        btnDone.setVisibility(View.VISIBLE);
    }
}
