/*
 * Loads a user's shift roles, the user's punch status and a single shift for a time-clock screen
 * through the support LoaderManager, under ids 124, 125 and 126. Each starter restarts its loader
 * with a callback holding the request id and calls the matching loading hook if the loader has
 * started. When a load finishes, the callback destroys the loader and posts the result to the main
 * looper. Roles and shifts reach subclasses as delivered, null included, while a null punch status
 * becomes false. The private destroyed flag, set in onDestroy, stops delivery once the activity is
 * gone.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.timeclock.LoadRolesTask;
import com.selbetia.pos.async.timeclock.LoadShiftTask;
import com.selbetia.pos.async.timeclock.PunchStatusTask;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.timeclock.domainobjects.Shift;

import java.util.List;

public abstract class ShiftLoadingActivity extends BaseSessionActivity {

	/**
	 * Main-looper handler created in onCreate; each onLoadFinished posts its hook through it.
	 */
	private Handler mainHandler;
	// Set once the activity is destroyed; loader results arriving later are ignored.
	private boolean destroyed;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainHandler = new Handler(app.getMainLooper());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// From here on, every onLoadFinished and onLoaderReset below returns without calling a
		// hook; the flag is private here, unlike in CartLoadingActivity.
		destroyed = true;
	}

	/**
	 * Id 124; onShiftRolesLoading can run both when the loader is created and when j() is
	 * true.
	 */
	protected void loadShiftRoles(int userId)
	{
		getSupportLoaderManager().restartLoader(124, null, new ShiftRolesCallback(userId));
		if (getSupportLoaderManager().getLoader(124).isStarted())
		{
			onShiftRolesLoading();
		}
	}

	/**
	 * Id 125; the permission check uses the punch status loader, and onPunchStatusLoading runs on
	 * create, on j() and on reset.
	 */
	protected void checkPermission(int userId)
	{
		getSupportLoaderManager().restartLoader(125, null, new PermissionCallback(userId));
		if (getSupportLoaderManager().getLoader(125).isStarted())
		{
			onPunchStatusLoading();
		}
	}

	/**
	 * Id 126; whatever Shift the loader returns, null included, goes straight to onShiftLoaded,
	 * since there is no failure hook.
	 */
	protected void loadShift(int shiftId)
	{
		getSupportLoaderManager().restartLoader(126, null, new ShiftCallback(shiftId));
		if (getSupportLoaderManager().getLoader(126).isStarted())
		{
			onShiftLoading();
		}
	}

	/**
	 * Each loading hook can fire from its starter, from onCreateLoader and from onLoaderReset;
	 * each loaded hook fires once per finished load, on the main looper.
	 */
	protected abstract void onShiftRolesLoading();
	protected abstract void onShiftRolesLoaded(List<RoleResponseDto> roles);

	protected abstract void onPunchStatusLoading();
	protected abstract void onPunchStatusLoaded(boolean isOnBreak);

	protected abstract void onShiftLoading();
	protected abstract void onShiftLoaded(Shift shift);


	private class ShiftRolesCallback implements LoaderManager.LoaderCallbacks<List<RoleResponseDto>> {

		private int userId;

		ShiftRolesCallback(int userId)
		{
			this.userId = userId;
		}

		@Override
		public Loader<List<RoleResponseDto>> onCreateLoader(int id, Bundle data)
		{
			onShiftRolesLoading();
			return new LoadRolesTask(ShiftLoadingActivity.this, userId);
		}

		@Override
		public void onLoadFinished(Loader<List<RoleResponseDto>> loader, final List<RoleResponseDto> roles)
		{
			if (!destroyed)
			{
				// Destroying the finished loader frees id 124 for the next loadShiftRoles call and
				// keeps this result from being delivered again.
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Roles are not checked for null, so onShiftRolesLoaded has to handle a
						// null list.
						onShiftRolesLoaded(roles);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<List<RoleResponseDto>> loader)
		{
			if (!destroyed)
			{
				onShiftRolesLoading();
			}
		}
	}

	private class PermissionCallback implements LoaderManager.LoaderCallbacks<Boolean> {

		private int userId;

		PermissionCallback(int userId)
		{
			this.userId = userId;
		}

		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle data)
		{
			onPunchStatusLoading();
			return new PunchStatusTask(ShiftLoadingActivity.this, userId);
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, final Boolean result)
		{
			if (!destroyed)
			{
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// A null status becomes false, so a missing answer reads the same as not
						// on break.
						if (result != null)
						{
							onPunchStatusLoaded(result);
						}
						else
						{
							onPunchStatusLoaded(false);
						}
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<Boolean> loader)
		{
			if (!destroyed)
			{
				onPunchStatusLoading();
			}
		}
	}

	private class ShiftCallback implements LoaderManager.LoaderCallbacks<Shift> {

		private int shiftId;

		ShiftCallback(int shiftId)
		{
			this.shiftId = shiftId;
		}

		@Override
		public Loader<Shift> onCreateLoader(int id, Bundle data)
		{
			onShiftLoading();
			return new LoadShiftTask(ShiftLoadingActivity.this, shiftId);
		}

		@Override
		public void onLoadFinished(Loader<Shift> loader, final Shift shift)
		{
			if (!destroyed)
			{
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// As with roles, a null Shift is passed through unchecked.
						onShiftLoaded(shift);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<Shift> loader)
		{
			if (!destroyed)
			{
				onShiftLoading();
			}
		}
	}
}
