/*
 * Subclasses supply a layout id and get onContentViewReady once it is inflated. The view counts as
 * active only from then until onDestroyView, and both the tender loader's results and
 * isInputEnabled follow that flag. Each restart of the tender loader replaces the running one
 * under a single loader id, sets loading and calls onLoading. When the load finishes, loading is
 * cleared and onEmpty or onReady is called, unless the view is already gone.
 */
package com.selbetia.pos.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetia.pos.async.cart.LoadTenderCursorTask;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

/**
 * Base of the management screens (adjust tips, end of day). It inflates the content layout, tracks whether the view
 * is still active, and loads the open tenders of a batch through {@link LoadTenderCursorTask}, reporting the result
 * to {@link #onLoading()}, {@link #onEmpty()} or {@link #onReady(Cursor)}.
 */
public abstract class BaseFragment extends BaseFragment2 {

    /**
     * One id serves every tender load, so restartLoader drops the previous batch or user query and
     * only the latest one reports back.
     */
    private static final int TENDER_LIST_LOADER = 136;

    private boolean viewActive;
    private boolean loading;

    protected abstract int getContentLayoutId();

    protected abstract void onContentViewReady(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        onContentViewReady(view, savedInstanceState);
        // Set after onContentViewReady, so isViewActive is still false while subclasses set up
        // their views.
        viewActive = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears the view down, so any load finishing from here on is
        // dropped.
        viewActive = false;
        super.onDestroyView();
    }

    /**
     * True between the creation and the destruction of the view while the fragment is added.
     */
    protected boolean isViewActive() {
        return viewActive && isAdded() && !isBeingDestroyed;
    }

    protected boolean isFragmentVisible() {
        return isViewActive() && isVisible();
    }

    /**
     * Input is taken only while the view is active and no tender list is loading.
     */
    public boolean isInputEnabled() {
        return isViewActive() && !loading;
    }

    /**
     * Loads the open tenders of a batch created by one user; a batch number of zero or less loads the tenders that are
     * not terminal captured, a user id of zero or less loads every creator's tenders.
     */
    protected void restartTenderListLoader(long batchNumber, int userId) {
        PosLogger.logNested(Level.FINE, tag, "batchNumber = " + batchNumber + ", userId = " + userId);
        // No args bundle is used; the batch and user travel in a new callbacks object made for
        // each restart.
        getLoaderManager().restartLoader(TENDER_LIST_LOADER, null, new TenderListLoaderCallbacks(batchNumber, userId));
    }

    /**
     * Loads the open tenders of every user in the batch.
     */
    protected void restartBatchTenderListLoader(long batchNumber) {
        restartTenderListLoader(batchNumber, 0);
    }

    /**
     * Loads every open tender that is not terminal captured, whoever created it.
     */
    protected void restartFinalizeAllLoader() {
        // Passes -1 and 0, the values restartTenderListLoader reads as no batch and every user.
        restartTenderListLoader(-1L, 0);
    }

    /**
     * Whether every open tender of the batch listed for the given user was created by the current user.
     */
    protected boolean tendersBelongToUser(long batchNumber, int userId, int currentUserId) {
        return new CartDatabaseWriter(getActivity().getApplicationContext()).hasNoOpenTenders(batchNumber, userId, currentUserId);
    }

    protected void onLoading() {
    }

    protected void onEmpty() {
    }

    protected void onReady(Cursor cursor) {
    }

    protected void onNoPendingTenders() {
    }

    protected void onPendingTendersLoaded(Cursor cursor) {
    }

    protected void onPendingTendersLoadFailed() {
    }

    private class TenderListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private final long batchNumber;
        private final int userId;

        TenderListLoaderCallbacks(long batchNumber, int userId) {
            this.batchNumber = batchNumber;
            this.userId = userId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // restartLoader calls onCreateLoader on every restart, so loading is set and onLoading
            // runs before each load.
            loading = true;
            onLoading();
            return new LoadTenderCursorTask(getActivity(), batchNumber, userId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Cleared before the view check, so loading never stays set after a load ends, even
            // when its result is dropped.
            loading = false;
            // Results that arrive after the view is gone are dropped.
            if (!isViewActive()) {
                return;
            }
            // A null cursor and a cursor with no rows are both reported as empty.
            if (cursor == null || cursor.getCount() == 0) {
                onEmpty();
            } else {
                onReady(cursor);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // A reset load also ends the loading state, so input is not left disabled.
            loading = false;
        }
    }
}
