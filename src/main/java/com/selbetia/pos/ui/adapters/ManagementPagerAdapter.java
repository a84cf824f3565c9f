/*
 * Supplies the pages of the management screen's pager: cash drawer, adjust tips, end of day and
 * reports, of which only some are shown. The constructor reads AppSettings once and fixes each
 * page's position and the page count. getItem, instantiateItem and getPageTitle then compare a
 * position against those indices to decide which page it is. The adapter keeps a reference to each
 * page's fragment and to the page set as primary, so callers can reach them through the getters.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.ui.fragment.AdjustTipsFragment;
import com.selbetia.pos.ui.fragment.CashDrawerFragment;
import com.selbetia.pos.ui.fragment.EndOfDayFragment;
import com.selbetia.pos.ui.fragment.ReportsFragment;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class ManagementPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = ManagementPagerAdapter.class.getName();

    /**
     * Positions are fixed in the constructor and never recomputed, so a later change to
     * AppSettings does not affect an existing adapter.
     */
    private int cashDrawerPageIndex;
    private int adjustTipsPageIndex;
    private int endOfDayPageIndex;
    private int reportsPageIndex;

    @Deprecated
    public int getReportsPageIndex() {
        return reportsPageIndex;
    }

    public int getEndOfDayPageIndex() {
        return endOfDayPageIndex;
    }

    public int getAdjustTipsPageIndex() {
        return adjustTipsPageIndex;
    }

    public int getCashDrawerPageIndex() {
        return cashDrawerPageIndex;
    }

    /**
     * The fragment last passed to setPrimaryItem, which is the pager's current page; null until
     * the pager first sets one.
     */
    private Fragment currentFragment;

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private CashDrawerFragment cashDrawerFragment;

    public CashDrawerFragment getCashDrawerFragment() {
        return cashDrawerFragment;
    }

    private AdjustTipsFragment adjustTipsFragment;

    public AdjustTipsFragment getAdjustTipsFragment() {
        return adjustTipsFragment;
    }

    private EndOfDayFragment endOfDayFragment;

    public EndOfDayFragment getEndOfDayFragment() {
        return endOfDayFragment;
    }

    private ReportsFragment reportsFragment;

    public ReportsFragment getReportsFragment() {
        return reportsFragment;
    }

    private boolean restaurantTips;
    private int pageCount;

    public ManagementPagerAdapter(FragmentManager fm) {
        super(fm);

        PosLogger.logNested(Level.FINE, TAG, "New PagerAdapter instance constructed = " + this);

        TipMethod tipMethod = AppSettings.getTipMethod();
        // Only TipMethod.Restaurant counts; any other method, including null, leaves the adjust
        // tips page out.
        restaurantTips = TipMethod.Restaurant.equals(tipMethod);

        // A page index of -1 means the page is not shown
        if (AppSettings.isHardwareSetupRequired()) {
            // Without a cash drawer page the others move up by one: restaurant tips on a device
            // other than pay-at-table give tips 0, end of day 1, reports 2 and three pages;
            // otherwise tips are dropped, giving end of day 0, reports 1 and two pages. A
            // pay-at-table device never gets the tips page here, even with restaurant tips.
            cashDrawerPageIndex = -1;
            if (restaurantTips && AppSettings.getDeviceType() != DeviceType.AndroidPayAtTable) {
                adjustTipsPageIndex = 0;
                endOfDayPageIndex = 1;
                reportsPageIndex = 2;
                pageCount = 3;
            } else {
                adjustTipsPageIndex = -1;
                endOfDayPageIndex = 0;
                reportsPageIndex = 1;
                pageCount = 2;
            }
        } else {
            // With the cash drawer at 0, restaurant tips give tips 1, end of day 2, reports 3 and
            // four pages; without them end of day 1, reports 2 and three pages.
            cashDrawerPageIndex = 0;
            if (restaurantTips) {
                adjustTipsPageIndex = 1;
                endOfDayPageIndex = 2;
                reportsPageIndex = 3;
                pageCount = 4;
            } else {
                adjustTipsPageIndex = -1;
                endOfDayPageIndex = 1;
                reportsPageIndex = 2;
                pageCount = 3;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter may return a fragment restored from saved state without
        // calling getItem, so the cached page references are refreshed here as well. Each cast
        // relies on getItem having built that fragment type at that position.
        Fragment instance = (Fragment) super.instantiateItem(container, position);
        if (cashDrawerPageIndex == position) {
            cashDrawerFragment = (CashDrawerFragment) instance;
        } else if (adjustTipsPageIndex == position) {
            adjustTipsFragment = (AdjustTipsFragment) instance;
        } else if (endOfDayPageIndex == position) {
            endOfDayFragment = (EndOfDayFragment) instance;
        } else if (reportsPageIndex == position) {
            reportsFragment = (ReportsFragment) instance;
        }

        PosLogger.logNested(Level.INFO, TAG, "Returning Fragment Instance: " + instance);

        return instance;
    }

    @Override
    public Fragment getItem(int position) {
        // A plain Fragment is returned for a position matching no page index, after the
        // out-of-range position is logged instead of thrown.
        Fragment instance = new Fragment();
        if (position == cashDrawerPageIndex) {
            cashDrawerFragment = CashDrawerFragment.newInstance();
            instance = cashDrawerFragment;
        } else if (position == adjustTipsPageIndex) {
            adjustTipsFragment = AdjustTipsFragment.newInstance();
            instance = adjustTipsFragment;
        } else if (position == endOfDayPageIndex) {
            endOfDayFragment = EndOfDayFragment.newInstance();
            instance = endOfDayFragment;
        } else if (position == reportsPageIndex) {
            reportsFragment = ReportsFragment.newInstance();
            instance = reportsFragment;
        } else {
            PosLogger.logThrowableWithTag(TAG, new IndexOutOfBoundsException("Position not supported: " + position));
        }

        PosLogger.logNested(Level.INFO, TAG, "Returning New Fragment Instance: " + instance);
        return instance;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for a position matching no page.
        CharSequence title = null;
        if (position == cashDrawerPageIndex) {
            title = MainApplication.getInstance().getResources().getString(R.string.management_navigation_cash_drawer);
        } else if (position == adjustTipsPageIndex) {
            title = MainApplication.getInstance().getResources().getString(R.string.management_navigation_adjust_tips);
        } else if (position == endOfDayPageIndex) {
            title = MainApplication.getInstance().getResources().getString(R.string.management_navigation_end_of_day);
        } else if (position == reportsPageIndex) {
            title = MainApplication.getInstance().getResources().getString(R.string.management_navigation_reports);
        } else {
            PosLogger.logConfigWithTag(TAG, "Returning NULL getPageTitle");
        }
        return title;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the fragment the pager makes primary so getCurrentFragment follows page changes;
        // the super call still runs so the base class can update the fragments' menu visibility
        // and user-visible hint.
        if (getCurrentFragment() != object) {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
