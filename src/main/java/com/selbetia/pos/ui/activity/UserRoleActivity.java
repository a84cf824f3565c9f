/*
 * Loads a user's roles and punch status under loader ids 119 and 120, first logging each request's
 * user id at FINE level. Both starters restart their loader with a callback holding the user id
 * and call the loading hook if the loader has started. When a load finishes, the callback destroys
 * the loader and posts the result to the main looper for the subclass. Roles reach onRolesLoaded
 * as delivered, null included, and the destroyed flag set in onDestroy stops delivery after that.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.timeclock.LoadRolesTask;
import com.selbetia.pos.async.timeclock.PunchStatusTask;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;

import java.util.List;
import java.util.logging.Level;

public abstract class UserRoleActivity extends BaseSessionActivity {

	/**
	 * Created in onCreate on the application's main looper; both callbacks post their results
	 * through it.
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

		destroyed = true;
	}

	protected void loadRoles(int userId)
	{
		PosLogger.logNested(Level.FINE, logTag, "Invoked with UserId: " + userId);

		// The loading hook runs both when the loader is created and when j() is true, so it can run
		// more than once per call.
		getSupportLoaderManager().restartLoader(119, null, new UserRolesCallback(userId));
		if (getSupportLoaderManager().getLoader(119).isStarted())
		{
			onRolesLoading();
		}
	}

	/**
	 * Id 120; this starts PunchStatusTask for the user, so its outcome arrives as the on-break
	 * flag of onPunchStatusLoaded.
	 */
	protected void checkUser(int userId)
	{
		PosLogger.logNested(Level.FINE, logTag, "Invoked with UserId: " + userId);

		getSupportLoaderManager().restartLoader(120, null, new UserCheckCallback(userId));
		if (getSupportLoaderManager().getLoader(120).isStarted())
		{
			onPunchStatusLoading();
		}
	}

	protected abstract void onRolesLoading();
	protected abstract void onRolesLoaded(List<RoleResponseDto> roles);

	protected abstract void onPunchStatusLoading();
	protected abstract void onPunchStatusLoaded(boolean isOnBreak);


	/**
	 * A null punch status is treated as false, so onPunchStatusLoaded always gets a definite
	 * value.
	 */
	private class UserCheckCallback implements LoaderManager.LoaderCallbacks<Boolean> {

		private int userId;

		UserCheckCallback(int userId)
		{
			this.userId = userId;
		}

		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle data)
		{
			onPunchStatusLoading();
			return new PunchStatusTask(UserRoleActivity.this, userId);
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, final Boolean result)
		{
			if (!destroyed)
			{
				// Destroying the loader frees id 120 for the next checkUser call and keeps this
				// result from being delivered again.
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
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

	private class UserRolesCallback implements LoaderManager.LoaderCallbacks<List<RoleResponseDto>> {

		private int userId;

		UserRolesCallback(int userId)
		{
			this.userId = userId;
		}

		@Override
		public Loader<List<RoleResponseDto>> onCreateLoader(int id, Bundle data)
		{
			onRolesLoading();
			return new LoadRolesTask(UserRoleActivity.this, userId);
		}

		@Override
		public void onLoadFinished(Loader<List<RoleResponseDto>> loader, final List<RoleResponseDto> roles)
		{
			if (!destroyed)
			{
				// Frees id 119 for the next loadRoles call in the same way.
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// The roles list is passed on unchecked, so a null list reaches
						// onRolesLoaded as it is.
						onRolesLoaded(roles);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<List<RoleResponseDto>> loader)
		{
			if (!destroyed)
			{
				onRolesLoading();
			}
		}
	}
}
