/*
 * Loads shift data in three forms (a cursor list, a list summary, and one shift by id) through the
 * activity's support LoaderManager, and routes each stage to abstract display hooks that a
 * subclass implements. A subclass calls a restart method with a loader id; the matching callbacks
 * show a loading state when the loader is created, run the load task, and post the result to a
 * main-looper Handler that picks the full or empty hook. The summary and detail loaders are
 * destroyed once their result arrives and skip callbacks after isBeingDestroyed is set, while the
 * list loader stays registered. The handler is made in onCreate, so loads must start after it.
 */
package com.selbetia.pos.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.timeclock.LoadShiftByIdTask;
import com.selbetia.pos.async.timeclock.LoadShiftCursorTask;
import com.selbetia.pos.async.timeclock.LoadShiftSummaryTask;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftListSummary;
import com.selbetia.pos.timeclock.query.ShiftQuery;

/**
 * Abstract fragment that allows easy implementation of a list of shifts.
 * Whoever is implementing the list should also implement the abstract methods so
 * that callbacks from the app fragment manager are routed properly to the implementation.
 */
public abstract class ShiftFragment extends ViewStubFragment {

    /**
     * Result hooks are posted here, so they run on the main thread after the loader callback has
     * returned.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(application.getMainLooper());
    }

    protected abstract void showLoadingSummary();

    protected abstract void showLoadingShift();

    protected abstract void showEmptyShiftList();

    protected abstract void showEmptyShift();

    /**
     * Called when a shift list is available to display.
     *
     * @param cursor              the results for the shift list
     * @param blockUserOnEmptyCat the flag the list loader was started with
     */
    protected abstract void showShiftList(Cursor cursor, boolean blockUserOnEmptyCat);

    /**
     * Called when a shift detail is available to display.
     *
     * @param shift the loaded shift
     */
    protected abstract void showShiftDetail(Shift shift);

    protected abstract void showShiftSummary(ShiftListSummary summary);

    /**
     * Called when the loading state affects the list UI.
     */
    protected abstract void setLoading(boolean loading);

    /**
     * Loaders are owned by the activity's LoaderManager, so ids are shared with every other user
     * of that manager.
     */
    protected void destroyLoader(int loaderId) {
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
    }

    /**
     * restartLoader replaces any loader with this id, so a new query discards the previous one's
     * pending result.
     */
    protected void restartShiftList(int loaderId, ShiftQuery searchFilter, boolean blockUserOnEmptyCat) {

        LoaderManager ym = getActivity().getSupportLoaderManager();
        ym.restartLoader(loaderId, null, new ShiftListLoaderCallbacks(searchFilter, blockUserOnEmptyCat));

        // If the loader is already running, the loading state is set here as well, with the same
        // flag the callbacks use.
        if (ym.getLoader(loaderId).isStarted()) {
            setLoading(blockUserOnEmptyCat);
        }
    }

    protected void restartShiftSummary(int loaderId, ShiftQuery searchFilter) {

        LoaderManager ym = getActivity().getSupportLoaderManager();
        ym.restartLoader(loaderId, null, new ShiftSummaryLoaderCallbacks(searchFilter));

        if (ym.getLoader(loaderId).isStarted()) {
            // The summary restart shows the summary loading state here, as its onCreateLoader
            // does.
            showLoadingSummary();
        }
    }

    protected void restartShiftDetail(int loaderId, long shiftId) {

        LoaderManager ym = getActivity().getSupportLoaderManager();
        ym.restartLoader(loaderId, null, new ShiftDetailLoaderCallbacks(shiftId));

        if (ym.getLoader(loaderId).isStarted()) {
            showLoadingShift();
        }
    }

    /**
     * The list loader is never destroyed after delivery, so it can call onLoadFinished more than
     * once for the same query.
     */
    private class ShiftListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private ShiftQuery shiftQuery;
        private boolean showLoadingOnStart;

        ShiftListLoaderCallbacks(ShiftQuery shiftQuery, boolean showLoadingOnStart) {
            this.shiftQuery = shiftQuery;
            this.showLoadingOnStart = showLoadingOnStart;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The loading flag is the blockUserOnEmptyCat value given to restartShiftList.
            setLoading(showLoadingOnStart);
            return new LoadShiftCursorTask(getContext(), shiftQuery);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the posted runnable runs, so a cursor closed in the
                    // meantime, a null cursor or zero rows all lead to showEmptyShiftList.
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        showShiftList(cursor, showLoadingOnStart);
                    } else {
                        showEmptyShiftList();
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Unlike the other two callbacks, this one has no isBeingDestroyed check.
            setLoading(showLoadingOnStart);
        }
    }

    private class ShiftSummaryLoaderCallbacks implements LoaderManager.LoaderCallbacks<ShiftListSummary> {

        private ShiftQuery shiftQuery;

        ShiftSummaryLoaderCallbacks(ShiftQuery shiftQuery) {
            this.shiftQuery = shiftQuery;
        }

        @Override
        public Loader<ShiftListSummary> onCreateLoader(int id, Bundle args) {
            showLoadingSummary();
            return new LoadShiftSummaryTask(getContext(), shiftQuery);
        }

        @Override
        public void onLoadFinished(Loader<ShiftListSummary> loader, final ShiftListSummary summary) {

            // ignore calls after onDestroy
            if (!isBeingDestroyed) {
                // Destroying the loader right after delivery means each restart gives one result,
                // and a reset of the finished loader is ignored once the fragment is destroyed.
                getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // notify shift summary ready
                        showShiftSummary(summary);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<ShiftListSummary> loader) {
            // ignore calls after onDestroy
            if (!isBeingDestroyed) {
                showLoadingSummary();
            }
        }
    }

    private class ShiftDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<Shift> {

        private long shiftId;

        ShiftDetailLoaderCallbacks(long shiftId) {
            this.shiftId = shiftId;
        }

        @Override
        public Loader<Shift> onCreateLoader(int id, Bundle args) {
            showLoadingShift();
            return new LoadShiftByIdTask(getContext(), shiftId);
        }

        @Override
        public void onLoadFinished(Loader<Shift> loader, final Shift shift) {

            // ignore calls after onDestroy
            if (!isBeingDestroyed) {
                getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // notify shift detail ready
                        if (shift != null) {
                            showShiftDetail(shift);
                        } else {
                            // A null result, for example when no shift has that id, shows the
                            // empty-shift state.
                            showEmptyShift();
                        }
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<Shift> loader) {

            // ignore calls after onDestroy
            if (!isBeingDestroyed) {
                // A reset while the fragment is alive shows the loading state again rather than
                // keeping the old shift.
                showLoadingShift();
            }
        }
    }
}
