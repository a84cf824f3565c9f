/*
 * Pages the time clock screen: the clock itself, the user's shifts and, for users with time clock
 * management permission, all shifts. It keeps a reference to each page's fragment, set both when
 * getItem creates one and when instantiateItem returns one, so callers can reach the live
 * fragments. It also tracks the page currently shown. Returning POSITION_NONE makes the pager
 * rebuild its pages on every data change, which is what lets a change to the page count take
 * effect.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.fragment.MyShiftsFragment;
import com.selbetia.pos.ui.fragment.TimeClockAllShiftsFragment;
import com.selbetia.pos.ui.fragment.TimeClockFragment;
import com.tmobile.pospro.R;

import java.util.logging.Level;

/**
 * Page adapter for the Time Clock page.
 * 
 */
public class TimeClockPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
	public static final String TAG = TimeClockPagerAdapter.class.getName();
	
	/**
	 * Controls whether a third page exists. It is set from the permission at construction and
	 * changes later only through setCanManageTimeClock.
	 */
	private boolean showAllShiftsPage;

	private TimeClockFragment timeClockFragment;
	private MyShiftsFragment myShiftsFragment;
	private TimeClockAllShiftsFragment allShiftsFragment;
	private Fragment currentItem;

	public TimeClockPagerAdapter(FragmentManager _fm, int _userId)
	{
		super(_fm);
		
		showAllShiftsPage = UserHelper.hasPermissionFor(_userId, Permission.RegisterTimeClockManagement);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The superclass may hand back a fragment it already holds without calling getItem, so the
		// page fields are updated here as well.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);

		if (position == 0)
		{
			timeClockFragment = (TimeClockFragment) fragment;
		}
		else if (1 == position)
		{
			myShiftsFragment = (MyShiftsFragment) fragment;
		}
		else if (2 == position)
		{
			allShiftsFragment = (TimeClockAllShiftsFragment) fragment;
		}

		PosLogger.logNested(Level.INFO, TAG, "Returning Fragment Instance: " + fragment);
		return fragment;
	}

	@Override
	public Fragment getItem(int _position)
	{
		// Positions other than 0 to 2 get a blank Fragment.
		Fragment fragment = new Fragment();

		switch (_position)
		{
			case 0:
				timeClockFragment = TimeClockFragment.newInstance();
				fragment = timeClockFragment;
				break;
	
			case 1:
				myShiftsFragment = MyShiftsFragment.newInstance();
				fragment = myShiftsFragment;
				break;
	
			case 2:
				allShiftsFragment = TimeClockAllShiftsFragment.newInstance();
				fragment = allShiftsFragment;
				break;
		}
		
		PosLogger.logNested(Level.INFO, TAG, "Returning New Fragment Instance: " + fragment);
		return fragment;
	}
	
	public Fragment getPrimaryItem()
	{
		return currentItem;
	}

	public TimeClockFragment getTimeClockFragment()
	{
		return timeClockFragment;
	}

	public MyShiftsFragment getMyShiftsFragment()
	{
		return myShiftsFragment;
	}

	public TimeClockAllShiftsFragment getAllShiftsFragment()
	{
		return allShiftsFragment;
	}

	@Override
	public CharSequence getPageTitle(int _position)
	{
		String title;
		
		switch (_position)
		{
			case 0:
				title = MainApplication.getInstance().getResources().getString(R.string.time_clock_navigation_time_clock);
				break;
	
			case 1:
				title = MainApplication.getInstance().getResources().getString(R.string.time_clock_navigation_my_shifts);
				break;
	
			case 2:
				title = MainApplication.getInstance().getResources().getString(R.string.time_clock_navigation_all_shifts);
				break;
	
			default:
				PosLogger.logConfigWithTag(TAG, "Returning NULL getPageTitle");
				title = null;
		}
		
		return title;
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// Every existing page counts as removed, so notifyDataSetChanged recreates all fragments.
		return POSITION_NONE;
	}

	@Override
	public int getCount()
	{
		return (showAllShiftsPage) ? 3 : 2;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		// Stores the fragment the pager reports as shown before passing the call to the
		// superclass.
		if (getPrimaryItem() != object)
		{
			currentItem = (Fragment) object;
		}

		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Changes only the flag; the pager adds or drops the all-shifts page only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setCanManageTimeClock(boolean canManageTimeClock)
	{
		this.showAllShiftsPage = canManageTimeClock;
	}
	
}
