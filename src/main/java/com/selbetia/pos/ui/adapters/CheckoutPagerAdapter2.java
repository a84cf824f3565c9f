/*
 * Backs a two-page checkout pager: page 0 is the cart and page 1 the payments page. It keeps
 * references to both fragments, and to the one currently primary, so callers can reach them
 * directly. The references are also refreshed in instantiateItem, because a
 * FragmentStatePagerAdapter can restore fragments from saved state without calling getItem.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.selbetia.pos.ui.fragment.PaymentFragment;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class CheckoutPagerAdapter2 extends FragmentStatePagerAdapter {

    /* Debugging Stuff */

    public static final String TAG = CheckoutPagerAdapter2.class.getName();

    private CartFragment cartFragment;
    private PaymentFragment paymentFragment;

    /**
     * The fragment last reported as primary by the pager; null until the first setPrimaryItem
     * call.
     */
    private Fragment primaryFragment;

    public CheckoutPagerAdapter2(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public CartFragment getCartFragment() {
        return cartFragment;
    }

    public PaymentFragment getPaymentFragment() {
        return paymentFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns an existing or restored fragment, or calls getItem to make one.
        // Either way the cart and payment fields are updated here.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);

        if (position == 0) {
            cartFragment = (CartFragment)fragment;
        } else if(1 == position){
            paymentFragment = (PaymentFragment) fragment;
        }

        PosLogger.logNested(Level.INFO, TAG, "Returning Fragment Instance: " + fragment);

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A plain Fragment is returned for unsupported positions after the error is logged;
        // nothing is thrown.
        Fragment fragment = new Fragment();
        switch (position) {
            case 0:{
                cartFragment = CartFragment.newInstance();
                fragment = cartFragment;
                break;
            }
            case 1:{
                paymentFragment = PaymentFragment.newInstance();
                fragment = paymentFragment;
                break;
            }
            default: {
                PosLogger.logThrowableWithTag(TAG, new IndexOutOfBoundsException("Position not supported: " + position));
            }
        }

        PosLogger.logNested(Level.INFO, TAG, "Returning New Fragment Instance: " + fragment);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 get a null title.
        String title = null;

        switch (position) {
            case 0:
                title = MainApplication.getInstance().getResources().getString(R.string.payment_method_items);
                break;
            case 1:
                title = MainApplication.getInstance().getResources().getString(R.string.payment_method_payments);
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "Returning NULL getPageTitle");
                break;
        }

        return title;
    }

    @Override
    public int getCount() {
        // Fixed at 2, matching the two cases handled in getItem and getPageTitle.
        final int maxTabCount = 2;

        return maxTabCount;
    }

    // Remembers the fragment passed in as the current primary one
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Compares references, so the field is reassigned only when a different fragment becomes
        // primary.
        if(getPrimaryFragment() != object) {
            primaryFragment = (Fragment)object;
        }

        super.setPrimaryItem(container, position, object);
    }
}
