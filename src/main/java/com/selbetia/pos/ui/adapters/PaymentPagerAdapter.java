/*
 * Supplies the pages of a ViewPager. A terminal device gets a single payment page; otherwise page
 * 0 is the order detail page and page 1 is the payment page. getItem creates new fragments, while
 * instantiateItem records whatever instance the FragmentManager actually returns, so the
 * menuFragment and paymentFragment fields point to the live pages. refreshFragments pushes data
 * changes to those pages. setPrimaryItem tracks the current page until freeze is called, after
 * which updates to the primary item stop.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.ui.fragment.CompletedOrderDetailFragment;
import com.selbetia.pos.ui.fragment.PaymentFragment;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class PaymentPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = PaymentPagerAdapter.class.getName();

    /**
     * Once freeze sets this, nothing here sets it back to false.
     */
    private boolean frozen;

    private CompletedOrderDetailFragment menuFragment;
    private PaymentFragment paymentFragment;
    private Fragment currentFragment;

    public PaymentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getCurrentFragment(){
        return currentFragment;
    }

    public CompletedOrderDetailFragment getMenuFragment() {
        return menuFragment;
    }

    public PaymentFragment getPaymentFragment() {
        return paymentFragment;
    }

    /**
     * Either page may still be null before it has been instantiated, and only the pages that exist
     * are refreshed.
     */
    public void refreshFragments(){
        if(menuFragment != null){
            menuFragment.reloadCart();
        }
        if(paymentFragment != null){
            paymentFragment.onDataChanged();
        }
    }

    public void freeze(){
        frozen = true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an existing or restored fragment without calling getItem.
        // Reassigning the fields here keeps them on the instance actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                // The page type at position 0 depends on isTerminalDevice. It must agree with
                // getItem, getPageTitle and getCount, or the casts here fail.
                if(AppSettings.isTerminalDevice()) {
                    paymentFragment = (PaymentFragment) fragment;
                } else {
                    menuFragment = (CompletedOrderDetailFragment) fragment;
                }
                break;

            case 1:
                paymentFragment = (PaymentFragment) fragment;
                break;

            default:
                break;
        }
        PosLogger.logNested(Level.INFO, TAG, "Returning Fragment Instance: " + fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                if(AppSettings.isTerminalDevice()) {
                    paymentFragment = PaymentFragment.newInstance();
                    fragment = paymentFragment;
                } else {
                    menuFragment = CompletedOrderDetailFragment.newInstance();
                    fragment = menuFragment;
                }
                break;

            case 1:
                paymentFragment = PaymentFragment.newInstance();
                fragment = paymentFragment;
                break;

            // Positions past getCount have no page and return null.
            default:
                PosLogger.logConfigWithTag(TAG, "Returning NULL getItem");
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        switch (position) {
            case 0:
                // Position 0 is titled "payments" on terminal devices and "items" otherwise,
                // matching the fragment getItem creates for it.
                title = (AppSettings.isTerminalDevice()) ? MainApplication.getInstance().getResources().getString(R.string.payment_method_payments) :
                        MainApplication.getInstance().getResources().getString(R.string.payment_method_items);
                break;

            case 1:
                title = MainApplication.getInstance().getResources().getString(R.string.payment_method_payments);
                break;

            default:
                PosLogger.logConfigWithTag(TAG, "Returning NULL getPageTitle");
                title = null;
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        // One page on terminal devices, two otherwise, which keeps position 1 out of reach on
        // terminals.
        return (AppSettings.isTerminalDevice()) ? 1 : 2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // While frozen, the super call is skipped as well, so the base class stops updating which
        // page is primary.
        if (!frozen) {
            if (getCurrentFragment() != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
