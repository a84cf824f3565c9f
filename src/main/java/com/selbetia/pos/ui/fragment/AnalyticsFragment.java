/*
 * Builds the analytics page as a web view fragment whose arguments carry the portal address from
 * the app settings and a lock flag set to true.
 */
package com.selbetia.pos.ui.fragment;

import android.os.Bundle;

import com.selbetia.pos.receipt.AppSettings;

/**
 * The analytics page of the reports: the brand's back-office portal, locked to it.
 */
public class AnalyticsFragment extends WebViewFragment {

    public static AnalyticsFragment newInstance() {
        AnalyticsFragment fragment = new AnalyticsFragment();
        Bundle args = new Bundle();
        args.putString("web_view_url", AppSettings.getBrandPortalUrl());
        args.putBoolean("lock_web_view", true);
        fragment.setArguments(args);
        return fragment;
    }
}
