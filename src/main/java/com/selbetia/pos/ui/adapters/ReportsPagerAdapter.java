/*
 * Supplies a two-page reports pager, with batch reports at position 0 and analytics at 1. getItem
 * creates a fresh fragment for a page and stores it in the matching field, and getPageTitle
 * compares against the same index fields, so batchIndex and analyticsIndex alone define the page
 * order. setPrimaryItem keeps a reference to the page the pager currently shows.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.fragment.AnalyticsFragment;
import com.selbetia.pos.ui.fragment.ReportsFragment;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class ReportsPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = ReportsPagerAdapter.class.getName();

    private Fragment activeFragment;
    public Fragment getActiveFragment() {
        return activeFragment;
    }

    private ReportsFragment reportsFragment;
    public ReportsFragment getReportsFragment() {
        return reportsFragment;
    }

    private AnalyticsFragment analyticsFragment;
    public AnalyticsFragment getAnalyticsFragment() {
        return analyticsFragment;
    }

    public ReportsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Page positions; getItem and getPageTitle both compare against these fields, so swapping them
     * swaps fragments and titles together.
     */
    private int batchIndex = 0;
    public int getBatchIndex() { return batchIndex; }
    private int analyticsIndex = 1;
    public int getAnalyticsIndex() { return analyticsIndex; }

    /**
     * Covers positions 0 and 1; any other position gets null from getItem and getPageTitle.
     */
    private int pageCount = 2;

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // Each call builds a new instance and overwrites the stored reference, so
        // getReportsFragment and getAnalyticsFragment return the fragments created most recently.
        if(position == batchIndex) {
            reportsFragment = ReportsFragment.newInstance();
            fragment = reportsFragment;
        } else if (position == analyticsIndex) {
            analyticsFragment = AnalyticsFragment.newInstance();
            fragment = analyticsFragment;
        } else {
            PosLogger.log(Level.WARNING, TAG, "getItem() Returning NULL");
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        if(position == batchIndex) {
            title = MainApplication.getInstance().getResources().getString(R.string.reporting_navigation_batch_reports);
        } else if (position == analyticsIndex) {
            title = MainApplication.getInstance().getResources().getString(R.string.reporting_navigation_analytics);
        } else {
            PosLogger.log(Level.WARNING, TAG, "getPageTitle() Returning NULL");
        }

        return title;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only the stored reference is guarded; the superclass call still runs on every
        // invocation.
        if (getActiveFragment() != object) {
            activeFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
