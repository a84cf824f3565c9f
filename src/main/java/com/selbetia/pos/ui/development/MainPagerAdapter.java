/*
 * Supplies the four playground fragments to a ViewPager and keeps a reference to each one by
 * position, so the activity can send visibility events to them. FragmentStatePagerAdapter calls
 * getItem only when it has no fragment for a position. instantiateItem runs for new and restored
 * fragments alike, so the cache is refreshed there. dispatchTabVisible2 and dispatchTabHidden2
 * look up the cached fragment through getFragmentAt and call showLoading or hideLoading on it.
 * Positions 0 to 3 map to NEWS, EVENT_LOG, CUSTOMERS and REPORTS in every lookup method.
 */
package com.selbetia.pos.ui.development;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public static final String LOG_TAG = DebugUtils.makeTag(DebugUtils.makeUniqueName("MainPagerAdapter"));

    /**
     * Updated by setPrimaryItem and used only in log messages.
     */
    private Fragment currentFragment;

    private DevelopmentPlaygroundFragment newsFragment;
    private DevelopmentPlaygroundFragment eventLogFragment;
    private DevelopmentPlaygroundFragment customersFragment;
    private DevelopmentPlaygroundFragment reportsFragment;

    private DevelopmentPlaygroundFragment getNewsFragment() {
        return newsFragment;
    }

    private DevelopmentPlaygroundFragment getEventLogFragment() {
        return eventLogFragment;
    }

    private DevelopmentPlaygroundFragment getCustomersFragment() {
        return customersFragment;
    }

    private DevelopmentPlaygroundFragment getReportsFragment() {
        return reportsFragment;
    }

    MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;

        // Super returns the fragment already held or restored, or calls getItem. Caching
        // afterwards overwrites whatever getItem stored with the instance actually attached.
        fragment = (Fragment) super.instantiateItem(container, position);

        if (position == 0) {
            newsFragment = (DevelopmentPlaygroundFragment) fragment;
        } else if (1 == position) {
            eventLogFragment = (DevelopmentPlaygroundFragment) fragment;
        } else if (2 == position) {
            customersFragment = (DevelopmentPlaygroundFragment) fragment;
        } else if (3 == position) {
            reportsFragment = (DevelopmentPlaygroundFragment) fragment;
        }

        PosLogger.logNested(Level.INFO, LOG_TAG, "Returning Fragment Instance: " + fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 3 logs an IndexOutOfBoundsException instead of throwing, and
        // returns this plain Fragment.
        Fragment fragment = new Fragment();

        if (position == 0) {
            newsFragment = DevelopmentPlaygroundFragment.newInstance(DevelopmentPlaygroundFragment.FragmentType.NEWS);
            fragment = newsFragment;

        } else if (1 == position) {
            eventLogFragment = DevelopmentPlaygroundFragment.newInstance(DevelopmentPlaygroundFragment.FragmentType.EVENT_LOG);
            fragment = eventLogFragment;

        } else if (2 == position) {
            customersFragment = DevelopmentPlaygroundFragment.newInstance(DevelopmentPlaygroundFragment.FragmentType.CUSTOMERS);
            fragment = customersFragment;

        } else if (3 == position) {
            reportsFragment = DevelopmentPlaygroundFragment.newInstance(DevelopmentPlaygroundFragment.FragmentType.REPORTS);
            fragment = reportsFragment;

        } else {
            PosLogger.logThrowableWithTag(LOG_TAG, new IndexOutOfBoundsException("Position not supported: " + position));
        }

        PosLogger.logNested(Level.INFO, LOG_TAG, "Returning New Fragment Instance: " + fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unknown positions give a null title.
        String title = null;

        if (position == 0) {
            title = DevelopmentPlaygroundFragment.FragmentType.NEWS.label;
        } else if (1 == position) {
            title = DevelopmentPlaygroundFragment.FragmentType.EVENT_LOG.label;
        } else if (2 == position) {
            title = DevelopmentPlaygroundFragment.FragmentType.CUSTOMERS.label;
        } else if (3 == position) {
            title = DevelopmentPlaygroundFragment.FragmentType.REPORTS.label;
        } else {
            PosLogger.logNested(Level.SEVERE, LOG_TAG, "Returning NULL");
        }

        return title;
    }

    @Override
    public int getCount() {
        // Has to match the four positions handled by getItem, getPageTitle and getFragmentAt.
        return 4;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The ViewPager passes the current page's object here when it updates its pages.
        currentFragment = (Fragment) object;
    }

    void dispatchTabVisible2(int position) {
        PosLogger.logNested(Level.INFO, LOG_TAG, "FragmentPagerPosition = " + position
                + "; CurrentFragment = " + currentFragment);

        // Null until the fragment at that position has been instantiated; the warning branch
        // covers that case.
        Callback fragment = getFragmentAt(position);

        if (fragment != null) {
            fragment.showLoading();
        } else {
            PosLogger.log(Level.WARNING, LOG_TAG, "dispatchTabVisible() "
                    + "Tab @ FragmentPagerPosition " + position + " is null!");
        }
    }

    void dispatchTabHidden2(int position) {
        PosLogger.logNested(Level.INFO, LOG_TAG, "FragmentPagerPosition = " + position
                + "; CurrentFragment = " + currentFragment);

        Callback fragment = getFragmentAt(position);

        if (fragment != null) {
            fragment.hideLoading();
        } else {
            PosLogger.log(Level.WARNING, LOG_TAG, "dispatchTabHidden() "
                    + "Tab @ FragmentPagerPosition " + position + " is null!");
        }
    }

    /**
     * Reads only the cache and never creates a fragment. Unsupported positions give null.
     */
    private Callback getFragmentAt(int position) {
        DevelopmentPlaygroundFragment fragment = null;

        if (position == 0) {
            fragment = getNewsFragment();
        } else if (1 == position) {
            fragment = getEventLogFragment();
        } else if (2 == position) {
            fragment = getCustomersFragment();
        } else if (3 == position) {
            fragment = getReportsFragment();
        } else {
            PosLogger.logNested(Level.WARNING, LOG_TAG, "FragmentPagerPosition is not supported: " + position);
        }

        return fragment;
    }

}
