/*
 * Supplies the fragments and titles for an order pager whose layout depends on one flag. With
 * showCompleted false there are three pages: current at 0, open at 1 and completed at 2. With it
 * true there are two: current at 0 and completed at 1. getItem builds fresh fragments, and
 * instantiateItem also sees fragments the superclass hands back without calling getItem, so both
 * record the instance in the matching typed field that the getters return. The index methods
 * expose the same position mapping that getItem and getPageTitle hard-code, so the three must
 * change together.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.fragment.CompletedOrdersFragment;
import com.selbetia.pos.ui.fragment.CurrentOrderFragment;
import com.selbetia.pos.ui.fragment.OpenOrdersFragment;
import com.tmobile.pospro.R;

import java.util.logging.Level;

/**
 * Provides the current, open and completed order pages. The open
 * page is left out when only completed orders are shown.
 */
public class OrdersPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = OrdersPagerAdapter.class.getName();

    /**
     * Fragment last reported as primary by setPrimaryItem; null until the pager first calls it.
     */
    private Fragment activeFragment;
    /**
     * When true, the open page is dropped and completed moves from position 2 to 1; getCount,
     * getItem, getPageTitle and the index methods all read it.
     */
    private boolean showCompleted = false;

    public Fragment getActiveFragment() {
        return activeFragment;
    }

    /**
     * Last current-order fragment created by getItem or handed back at index 0 by instantiateItem;
     * null before that page has been instantiated.
     */
    private CurrentOrderFragment currentFragment;
    public CurrentOrderFragment getCurrentFragment() {
        return currentFragment;
    }

    private OpenOrdersFragment openFragment;
    public OpenOrdersFragment getOpenFragment() {
        return openFragment;
    }

    private CompletedOrdersFragment completedFragment;
    public CompletedOrdersFragment getCompletedFragment() {
        return completedFragment;
    }

    public OrdersPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may reuse an existing fragment instead of calling getItem, so capturing
        // the result here keeps the typed fields pointing at the instance actually attached to the
        // pager.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);

        // Compares against the index methods rather than literals so the cast follows the flag:
        // with showCompleted true, getOpenIndex is -1 and never matches, so position 1 falls
        // through to the completed branch.
        if (getCurrentIndex() == position) {
            currentFragment = (CurrentOrderFragment)fragment;
        } else if (getOpenIndex() == position) {
            openFragment = (OpenOrdersFragment)fragment;
        } else if (getCompletedIndex() == position) {
            completedFragment = (CompletedOrdersFragment)fragment;
        }

        PosLogger.logNested(Level.INFO, TAG, "Returning Fragment Instance: " + fragment);

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Example: with showCompleted false, position 1 gives an OpenOrdersFragment and position 2
        // a CompletedOrdersFragment; with it true, position 1 gives the completed one. Any
        // position outside 0 to 2 returns null.
        switch (position) {
            case 0:
                currentFragment = CurrentOrderFragment.newInstance();
                fragment = currentFragment;
                break;
            case 1:
                if (showCompleted) {
                    completedFragment = CompletedOrdersFragment.newInstance();
                    fragment = completedFragment;
                } else {
                    openFragment = OpenOrdersFragment.newInstance();
                    fragment = openFragment;
                }
                break;
            case 2:
                completedFragment = CompletedOrdersFragment.newInstance();
                fragment = completedFragment;
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "Returning NULL getItem");
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Mirrors getItem's mapping so each title matches its page; unknown positions give a null
        // title.
        switch (position) {
            case 0:
                title = MainApplication.getInstance().getResources().getString(R.string.main_navigation_current);
                break;
            case 1:
                if (showCompleted) {
                    title = MainApplication.getInstance().getResources().getString(R.string.main_navigation_completed);
                } else {
                    title = MainApplication.getInstance().getResources().getString(R.string.main_navigation_open);
                }
                break;
            case 2:
                title = MainApplication.getInstance().getResources().getString(R.string.main_navigation_completed);
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "Returning NULL getPageTitle");
                break;
        }

        return title;
    }

    @Override
    public int getCount() {
        // Two pages when the open page is dropped, otherwise three; this bounds the positions the
        // other methods are asked about.
        return showCompleted ? 2 : 3;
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

    /**
     * Only flips the flag; getCount, getItem, titles and index methods pick up the new value on
     * their next call.
     */
    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
    }

    public int getCurrentIndex() {
        return 0;
    }

    public int getOpenIndex() {
        // -1 marks the open page as absent, so no valid position can match it.
        return showCompleted ? -1 : 1;
    }

    public int getCompletedIndex() {
        return showCompleted ? 1 : 2;
    }
}
