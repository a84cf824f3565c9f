package com.selbetia.toolkit.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.selbetia.toolkit.utils.iM3VersionHelper;

import java.util.concurrent.Executor;

/**
 * AsyncTask wrapper whose callbacks are routed through a retained
 * UiTaskFragment, so they run on the UI thread once it has started.
 */
public abstract class FragmentAsyncTask<Params, Progress, Result>
{
	/**
	 * Shared with every task created under the same tag, since the constructor reuses any fragment
	 * already registered under it.
	 */
	private UiTaskFragment fragment;
	private BackgroundTask task;

	private Runnable startCallback = new Runnable()
	{
		@Override
		public void run()
		{
			onResumed();
		}
	};

	private Runnable stopCallback = new Runnable()
	{
		@Override
		public void run()
		{
			onPaused();
		}
	};

	//==========================================
	// LIFE CYCLE
	//==========================================

	public FragmentAsyncTask(FragmentActivity activity)
	{
		this(activity, UiTaskFragment.TAG);
	}

	/**
	 * Reuses the fragment found under fragmentTag or registers a new one, so tasks that share a
	 * tag share one queue.
	 */
	public FragmentAsyncTask(FragmentActivity activity, String fragmentTag)
	{
		super();
		FragmentManager fManager = activity.getSupportFragmentManager();
		this.fragment = (UiTaskFragment) fManager.findFragmentByTag(fragmentTag);
		if (fragment == null)
		{
			fragment = new UiTaskFragment();
			fManager.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss();
		}
		// If the fragment is already started, addCallbacks runs onResumed straight away as well as
		// keeping it for later starts.
		fragment.addCallbacks(startCallback, stopCallback);
		task = new BackgroundTask();
	}

	//==========================================
	// MAIN OVERRIDES
	//==========================================

	protected void onPreExecute()
	{
	}

	protected abstract Result doInBackground(Params... params);

	protected void onResumed()
	{
		// do nothing
	}

	protected void onPaused()
	{
		// do nothing
	}

	@SuppressWarnings("unchecked")
	protected void onProgress(Progress... progress)
	{
		// do nothing
	}

	protected void onPostExecute(Result result)
	{
		// do nothing
	}

	protected void onCancelledHook()
	{
		// do nothing
	}

	//==========================================
	// MAIN AsyncTask SIMULATION
	//==========================================

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FragmentAsyncTask<Params, Progress, Result> execute(Executor executor, Params... params)
	{
		// Below HONEYCOMB the executor argument is ignored and the platform default is used.
		if (iM3VersionHelper.isAtLeastSdkVersion(Build.VERSION_CODES.HONEYCOMB))
		{
			task.executeOnExecutor(executor, params);
		}
		else
		{
			task.execute(params);
		}
		return this;
	}

	//==========================================
	// TASK INTERFACES
	//==========================================

	public FragmentActivity getActivity()
	{
		// Can change over time because the fragment outlives the object that created it; read it
		// when needed rather than caching it.
		return fragment.getActivity();
	}

	public void publishProgress2(Progress... progress)
	{
		task.publishUpdate(progress);
	}

	//==========================================
	// ASYNC TASK OVERRIDES
	//==========================================

	protected class BackgroundTask extends AsyncTask<Params, Progress, Result>
	{

		@Override
		protected void onPreExecute()
		{
			// Every callback goes through runWhenStarted, so onPreExecute, onProgress, onPostExecute
			// and onCancelledHook may run late, in order, once the fragment starts.
			fragment.runWhenStarted(new Runnable()
			{
				@Override
				public void run()
				{
					FragmentAsyncTask.this.onPreExecute();
				}
			});
		}

		@Override
		protected Result doInBackground(Params... params)
		{
			return FragmentAsyncTask.this.doInBackground(params);
		}

		protected void publishUpdate(Progress... progress)
		{
			publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(final Progress... values)
		{
			fragment.runWhenStarted(new Runnable()
			{
				@Override
				public void run()
				{
					onProgress(values);
				}
			});
		}

		@Override
		protected void onPostExecute(final Result result)
		{
			// The pause and resume hooks are removed before onPostExecute is queued, so they never
			// fire after the task has finished.
			fragment.removeCallbacks(startCallback, stopCallback);
			fragment.runWhenStarted(new Runnable()
			{
				@Override
				public void run()
				{
					FragmentAsyncTask.this.onPostExecute(result);
				}
			});
		}

		@Override
		protected void onCancelled()
		{
			// Cancellation ends the hooks the same way as success; only one of onPostExecute or
			// onCancelledHook is queued.
			fragment.removeCallbacks(startCallback, stopCallback);
			fragment.runWhenStarted(new Runnable()
			{
				@Override
				public void run()
				{
					onCancelledHook();
				}
			});
		}
	}
}
