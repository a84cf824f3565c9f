/*
 * Retained headless fragment that runs callbacks on the host activity's UI thread once it has
 * started. One lock guards the started flag and three lists: one-shot pending runnables, start
 * callbacks and stop callbacks. onActivityCreated sets started, runs each start callback, then
 * drains the pending queue in arrival order. onDetach runs each stop callback and clears started,
 * so later runWhenStarted calls queue again.
 */
package com.selbetia.toolkit.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Retained fragment that runs callbacks on the UI thread,
 * queueing them until it has been started.
 */
public class UiTaskFragment extends Fragment
{
	public static final String TAG = UiTaskFragment.class.getName();

	//==========================================
	// VARIABLES
	//==========================================

	private final Object lock = new Object();
	/**
	 * Read and written only while holding lock.
	 */
	private Boolean started = false;

	/**
	 * Pending entries are removed once run; start and stop entries stay until removeCallbacks.
	 */
	protected List<Runnable> pendingQueue = new LinkedList<>();
	protected List<Runnable> startQueue = new LinkedList<>();
	protected List<Runnable> stopQueue = new LinkedList<>();

	//==========================================
	// LIFECYCLE HOOKS
	//==========================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the queues and registered callbacks across activity
		// recreation.
		setRetainInstance(true);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		synchronized (lock)
		{
			for (Runnable runnable : stopQueue)
			{
				runOnUi(runnable);
			}
			started = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle outState)
	{
		super.onActivityCreated(outState);
		synchronized (lock)
		{
			started = true;
			for (Runnable runnable : startQueue)
			{
				runOnUi(runnable);
			}
			// Counting down the original size while removing the head runs entries first in, first
			// out.
			for (int i = pendingQueue.size(); i > 0; i--)
			{
				runOnUi(pendingQueue.remove(0));
			}
		}
	}

	//==========================================
	// METHODS
	//==========================================

	public boolean isStarted()
	{
		synchronized (lock)
		{
			return started;
		}
	}

	protected void queueRunnable(Runnable runnable)
	{
		synchronized (lock)
		{
			pendingQueue.add(runnable);
		}
	}

	public void addCallbacks(Runnable startCallback, Runnable stopCallback)
	{
		synchronized (lock)
		{
			// A callback registered after start runs at once and is still kept for later starts.
			if (started)
			{
				runOnUi(startCallback);
			}
			startQueue.add(startCallback);
			stopQueue.add(stopCallback);
		}
	}

	public void removeCallbacks(Runnable startCallback, Runnable stopCallback)
	{
		synchronized (lock)
		{
			// Removes the first matching entry; an absent one is ignored.
			startQueue.remove(startCallback);
			stopQueue.remove(stopCallback);
		}
	}

	/**
	 * Checking the state and queueing happen under one lock, so the state cannot change between
	 * them.
	 */
	public void runWhenStarted(Runnable runnable)
	{
		synchronized (lock)
		{
			// isStarted takes the same lock again, which is allowed because Java monitors are
			// reentrant.
			if (this.isStarted())
			{
				runOnUi(runnable);
			}
			else
			{
				queueRunnable(runnable);
			}
		}
	}

	protected void runOnUi(Runnable runnable)
	{
		// runOnUiThread runs immediately when already on the UI thread, otherwise it posts.
		getActivity().runOnUiThread(runnable);
	}
}
