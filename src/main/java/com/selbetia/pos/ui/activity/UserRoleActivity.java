package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.y;
import android.support.v4.content.c;

import com.selbetia.pos.async.timeclock.LoadRolesTask;
import com.selbetia.pos.async.timeclock.PunchStatusTask;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;

import java.util.List;
import java.util.logging.Level;

/**
 * Loads user roles and punch status through loaders with ids 119 and 120.
 */
public abstract class UserRoleActivity extends BaseSessionActivity {

	/**
	 * Hooks are posted to the main looper so subclasses can touch views.
	 */
	private Handler mainHandler;
	// Set once the activity is destroyed; loader results arriving later are ignored.
	private boolean destroyed;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainHandler = new Handler(context.getMainLooper());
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

		// The timer hook runs both when the loader is created and when j() is true, so it can run
		// more than once per call.
		h().b(119, null, new UserRolesCallback(userId));
		if (h().b(119).j())
		{
			startSessionTimer();
		}
	}

	protected void checkUser(int userId)
	{
		PosLogger.logNested(Level.FINE, logTag, "Invoked with UserId: " + userId);

		h().b(120, null, new UserCheckCallback(userId));
		if (h().b(120).j())
		{
			initAuditLogging();
		}
	}

	protected abstract void startSessionTimer();
	protected abstract void onRolesLoaded(List<RoleResponseDto> roles);

	protected abstract void initAuditLogging();
	protected abstract void onTransactionsRequested(boolean isOnBreak);


	/**
	 * A null punch status is treated as false, so onTransactionsRequested always gets a definite
	 * value.
	 */
	private class UserCheckCallback implements y.a_2<Boolean> {

		private int userId;

		UserCheckCallback(int userId)
		{
			this.userId = userId;
		}

		@Override
		public c<Boolean> a(int id, Bundle data)
		{
			initAuditLogging();
			return new PunchStatusTask(UserRoleActivity.this, userId);
		}

		@Override
		public void a(c<Boolean> loader, final Boolean result)
		{
			// Results that arrive after onDestroy are dropped without destroying the loader.
			if (!destroyed)
			{
				h().a(loader.i());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						if (result != null)
						{
							onTransactionsRequested(result);
						}
						else
						{
							onTransactionsRequested(false);
						}
					}
				});
			}
		}

		@Override
		public void a(c<Boolean> loader)
		{
			if (!destroyed)
			{
				initAuditLogging();
			}
		}
	}

	/**
	 * Roles are passed on as given, null included; subclasses must handle a null list.
	 */
	private class UserRolesCallback implements y.a_2<List<RoleResponseDto>> {

		private int userId;

		UserRolesCallback(int userId)
		{
			this.userId = userId;
		}

		@Override
		public c<List<RoleResponseDto>> a(int id, Bundle data)
		{
			startSessionTimer();
			return new LoadRolesTask(UserRoleActivity.this, userId);
		}

		@Override
		public void a(c<List<RoleResponseDto>> loader, final List<RoleResponseDto> roles)
		{
			if (!destroyed)
			{
				h().a(loader.i());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						onRolesLoaded(roles);
					}
				});
			}
		}

		@Override
		public void a(c<List<RoleResponseDto>> loader)
		{
			if (!destroyed)
			{
				startSessionTimer();
			}
		}
	}
}
