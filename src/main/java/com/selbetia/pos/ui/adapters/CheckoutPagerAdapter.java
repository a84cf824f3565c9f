/*
 * Supplies the two pages of a refund pager, an items page at position 0 and a payments page at
 * position 1. The state pager can restore fragments instead of calling getItem, so instantiateItem
 * re-records whichever instance the pager hands back for each page. setPrimaryItem tracks the page
 * on screen. Callers should read the live fragments through the getters, not through getItem.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.fragment.RefundItemsFragment;
import com.selbetia.pos.ui.fragment.RefundPaymentsFragment;
import com.tmobile.pospro.R;

public class CheckoutPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
	public static final String TAG = CheckoutPagerAdapter.class.getName();

	/**
	 * Last object passed to setPrimaryItem; it stays null until the pager first sets a primary
	 * page.
	 */
	private Fragment currentFragment;
	private RefundItemsFragment itemsFragment;
	private RefundPaymentsFragment paymentsFragment;

	public CheckoutPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public Fragment getCurrentFragment()
	{
		return currentFragment;
	}

	public RefundItemsFragment getItemsFragment()
	{
		return itemsFragment;
	}
	
	public RefundPaymentsFragment getPaymentsFragment()
	{
		return paymentsFragment;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Each call creates a new fragment; instantiateItem records the instance the pager
		// actually uses, restored or new, so the getters may be null before the pager asks for
		// it.
		Fragment fragment = null;
		switch (position)
		{
		case 0:
			itemsFragment = RefundItemsFragment.newInstance();
			fragment = itemsFragment;
			break;

		case 1:
			paymentsFragment = RefundPaymentsFragment.newInstance();
			fragment = paymentsFragment;
			break;

		default:
			PosLogger.logConfigWithTag(TAG, "Returning NULL getItem");
			break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Titles come from the application-wide resources, not from a fragment context. Any
		// position other than 0 or 1 is logged and returns null.
		String title = null;
		switch (position)
		{
		case 0:
			title = MainApplication.getInstance().getResources()
					.getString(R.string.payment_method_items);
			break;

		case 1:
			title = MainApplication.getInstance().getResources()
					.getString(R.string.payment_method_payments);
			break;

		default:
			PosLogger.logConfigWithTag(TAG, "Returning NULL getPageTitle");
			break;
		}

		return title;
	}

	@Override
	public int getCount()
	{
		// Tabs: Items, Payments
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Object item = super.instantiateItem(container, position);
		// Both the position and the class are checked. A fragment of an unexpected type is still
		// returned to the pager but does not replace the stored reference.
		if (position == 0 && item instanceof RefundItemsFragment)
		{
			itemsFragment = (RefundItemsFragment) item;
		}
		else if (position == 1 && item instanceof RefundPaymentsFragment)
		{
			paymentsFragment = (RefundPaymentsFragment) item;
		}
		return item;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		// Only the reference changes here; the superclass call below runs for every call, changed
		// or not.
		if (getCurrentFragment() != object)
		{
			currentFragment = (Fragment) object;
		}
		super.setPrimaryItem(container, position, object);
	}
}
