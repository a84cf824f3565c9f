/*
 * Loads four kinds of batch data through support-library loaders (a batch report, a map of integer
 * keys to strings, batch transfers and a user list) and hands each result to an abstract show
 * method that a subclass implements. Each load method restarts a loader under a fixed id (128,
 * 132, 129 or 130) with a callbacks object that captures its arguments. The callbacks signal a
 * loading state on creation or reset. On finish they destroy the loader and post the result to the
 * main looper. The destroyed flag, set in onDestroy, stops every callback from touching the
 * activity after teardown.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.cart.BatchReportLoader2;
import com.selbetia.pos.async.cart.BatchTransferLoader;
import com.selbetia.pos.async.cart.LoadTipLabelsTask;
import com.selbetia.pos.async.task.UserListLoader;
import com.selbetia.pos.library.domainobjects.BatchReport;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

public abstract class BatchReportActivity extends ProgressActivity {
	/**
	 * Set once in onDestroy and never cleared; every onLoadFinished and onLoaderReset checks it,
	 * so no result is shown and no loading state is signalled after teardown.
	 */
	private boolean destroyed;
	/**
	 * Handler on the application's main looper, created in onCreate; results are posted through it
	 * so the show methods run on the main thread.
	 */
	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uiHandler = new Handler(app.getMainLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Restarts loader 128 with fresh callbacks for this batch, so an earlier report load under the
	 * same id is replaced rather than reused.
	 */
	public void loadBatchReport(final long batchNumber, boolean showDialog) {
		PosLogger.logNested(Level.FINE, logTag, "Invoked with BatchNumber: " + batchNumber);

		LoaderManager manager = getSupportLoaderManager();
		manager.restartLoader(128, null, new BatchReportLoaderCallbacks(batchNumber, showDialog));
		// The loading state is signalled here only when the loader reports the state checked by
		// isStarted(). On a fresh create, the creation callback signals it instead.
		if(manager.getLoader(128).isStarted()) {
			onBatchReportLoading(showDialog);
		}
	}

	protected abstract void showBatchReport(BatchReport batchReport, boolean showDialog);

	/**
	 * Carries the batch number into BatchReportLoader2 and the dialog flag through to
	 * onBatchReportLoading and showBatchReport.
	 */
	private class BatchReportLoaderCallbacks implements LoaderManager.LoaderCallbacks<BatchReport> {
		private long batchNumber;
		private boolean showDialog;

		BatchReportLoaderCallbacks(long batchNumber, boolean showDialog) {
			this.batchNumber = batchNumber;
			this.showDialog = showDialog;
		}

		@Override
		public Loader<BatchReport> onCreateLoader(int id, Bundle args) {
			onBatchReportLoading(showDialog);
			return new BatchReportLoader2(BatchReportActivity.this, batchNumber);
		}

		@Override
		public void onLoadFinished(final Loader<BatchReport> loader, final BatchReport data) {
			if(!destroyed) {
				// The loader is destroyed before the post so it is not kept to redeliver this
				// result; the next loadBatchReport builds a new one through onCreateLoader.
				getSupportLoaderManager().destroyLoader(loader.getId());
				// Posting defers showBatchReport to a later turn of the main looper instead of
				// running it inside the loader callback.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showBatchReport(data, showDialog);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<BatchReport> loader) {
			if(!destroyed) {
				// A reset means the loaded data is gone, so the subclass is put back into its
				// loading state.
				onBatchReportLoading(showDialog);
			}
		}
	}

	protected abstract void showUserMap(HashMap<Integer, String> map, boolean showDialog);

	/**
	 * Same restart-and-check pattern as loadBatchReport under id 132; the loader built is
	 * LoadTipLabelsTask, and its integer-to-string map goes to showUserMap.
	 */
	public void loadUserMap(final long batchNumber, boolean showDialog) {
		LoaderManager manager = getSupportLoaderManager();
		manager.restartLoader(132, null, new UserMapLoaderCallbacks(batchNumber, showDialog));
		if(manager.getLoader(132).isStarted()) {
			onBatchReportLoading(showDialog);
		}
	}

	protected abstract void onBatchReportLoading(boolean showDialog);

	private class UserMapLoaderCallbacks implements LoaderManager.LoaderCallbacks<HashMap<Integer, String>> {
		private boolean showDialog;
		private long batchNumber;

		UserMapLoaderCallbacks(long batchNumber, boolean showDialog) {
			this.showDialog = showDialog;
			this.batchNumber = batchNumber;
		}

		@Override
		public Loader<HashMap<Integer, String>> onCreateLoader(int id, Bundle args) {
			// This loader reports its loading state through onUserMapLoading, not
			// onBatchReportLoading.
			onUserMapLoading(showDialog);
			return new LoadTipLabelsTask(BatchReportActivity.this, batchNumber);
		}

		@Override
		public void onLoadFinished(final Loader<HashMap<Integer, String>> loader, final HashMap<Integer, String> tipLabels) {
			if(!destroyed) {
				getSupportLoaderManager().destroyLoader(loader.getId());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showUserMap(tipLabels, showDialog);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<HashMap<Integer, String>> loader) {
			if(!destroyed) {
				onUserMapLoading(showDialog);
			}
		}
	}

	protected abstract void onUserMapLoading(boolean showDialog);

	protected abstract void showBatchTransfers(List<TxDbBatchTransfer> batchTransfers, boolean showDialog);

	/**
	 * Loads batch transfers under id 129; as in the other load methods, loading is signalled here
	 * only for a loader that already counts as started.
	 */
	protected void loadBatchTransfers(long batchNumber, boolean showDialog) {
		LoaderManager manager = getSupportLoaderManager();
		manager.restartLoader(129, null, new BatchTransferLoaderCallbacks(batchNumber, showDialog));
		if(manager.getLoader(129).isStarted()) {
			onBatchTransfersLoading(showDialog);
		}
	}

	private class BatchTransferLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<TxDbBatchTransfer>> {
		private long batchNumber;
		private boolean showDialog;

		BatchTransferLoaderCallbacks(long batchNumber, boolean showDialog) {
			this.batchNumber = batchNumber;
			this.showDialog = showDialog;
		}

		@Override
		public Loader<List<TxDbBatchTransfer>> onCreateLoader(int id, Bundle args) {
			// Batch transfers report their loading state through onBatchTransfersLoading.
			onBatchTransfersLoading(showDialog);
			return new BatchTransferLoader(BatchReportActivity.this, batchNumber);
		}

		@Override
		public void onLoadFinished(final Loader<List<TxDbBatchTransfer>> loader, final List<TxDbBatchTransfer> batchTransfers) {
			if(!destroyed) {
				getSupportLoaderManager().destroyLoader(loader.getId());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showBatchTransfers(batchTransfers, showDialog);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<List<TxDbBatchTransfer>> loader) {
			if(!destroyed) {
				onBatchTransfersLoading(showDialog);
			}
		}
	}

	protected abstract void onBatchTransfersLoading(boolean showDialog);

	protected abstract void showUsers(List<UserResponseDto> userList, boolean showDialog);

	/**
	 * Loads the user list under id 130; unlike the other three callbacks, its onCreateLoader
	 * signals nothing, so onUsersLoading runs only from this method or from a reset.
	 */
	protected void loadUsers(boolean showDialog) {
		LoaderManager manager = getSupportLoaderManager();
		manager.restartLoader(130, null, new UserLoaderCallbacks(showDialog));
		if(manager.getLoader(130).isStarted()) {
			onUsersLoading(showDialog);
		}
	}

	private class UserLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<UserResponseDto>> {
		private boolean showDialog;

		UserLoaderCallbacks(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		public Loader<List<UserResponseDto>> onCreateLoader(int id, Bundle args) {
			// UserListLoader is built from the activity alone, with no batch number.
			return new UserListLoader(BatchReportActivity.this);
		}

		@Override
		public void onLoadFinished(final Loader<List<UserResponseDto>> loader, final List<UserResponseDto> users) {
			if(!destroyed) {
				getSupportLoaderManager().destroyLoader(loader.getId());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showUsers(users, showDialog);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<List<UserResponseDto>> loader) {
			if(!destroyed) {
				onUsersLoading(showDialog);
			}
		}
	}

	protected abstract void onUsersLoading(boolean showDialog);
}
