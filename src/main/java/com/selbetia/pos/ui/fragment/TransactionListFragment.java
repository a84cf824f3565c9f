package com.selbetia.pos.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.cart.CartLoader;
import com.selbetia.pos.async.cart.TransactionCursorLoader;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.query.TransactionQuery;

import java.util.logging.Level;

/**
 * Abstract fragment that allows easy implementation of a list of transactions.
 * Whoever is implementing the list should also implement the abstract methods so
 * that callbacks from the app fragment manager are routed properly to the implementation.
 */
public abstract class TransactionListFragment extends ViewStubFragment {

    /**
     * Results are reposted to the main looper so the abstract show methods always run on the UI
     * thread.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(application.getMainLooper());
    }

    /**
     * Called when the transaction detail loader starts or is reset.
     */
    protected abstract void showEmptyTransactionList();

    /**
     * Method that should be overriden to display an empty state.
     * An empty state can be an empty transaction list or empty cart.
     */
    protected abstract void showEmptyState(boolean ignoreEmptyWarning);

    /**
     * Called when a transaction list is available to display.
     *
     * @param cursor              the results for the transaction list
     * @param ignoreEmptyWarning  true to ignore any warning if the list is empty
     * @param blockUserOnEmptyCat true to block the user interface if a list is empty
     */
    protected abstract void showTransactionList(Cursor cursor, boolean ignoreEmptyWarning, boolean blockUserOnEmptyCat);

    /**
     * Called when a transaction detail is available to display.
     *
     * @param cart the transaction detail cart object
     */
    protected abstract void showCart(Cart cart);

    /**
     * Called when the loading state affects the list UI.
     */
    protected abstract void setLoading(boolean loading);

    /**
     * Subclasses call this to tear down a list or detail loader they started with the same id.
     */
    protected void destroyLoader(int loaderId) {
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
    }

    protected void restartTransactionList(int loaderId, TransactionQuery searchFilter, boolean showLoadingOnStart, boolean blockUserOnEmptyCat) {
        // ignore calls after onDestroy
        if (isBeingDestroyed) {
            PosLogger.logNested(Level.FINE, tag, "mIsBeingDestroyed is TRUE, exiting");
            return;
        }

        // searchFilter must not be null; it is dereferenced here before any loader is created.
        PosLogger.logNested(Level.FINE, tag, "restarting with search filter " + searchFilter.toQueryString());

        LoaderManager ym = getActivity().getSupportLoaderManager();
        ym.restartLoader(loaderId, null, new TransactionListLoaderCallbacks(searchFilter, showLoadingOnStart, blockUserOnEmptyCat));

        // The loading state is set here only when the loader is already running; otherwise
        // onCreateLoader sets it.
        if (ym.getLoader(loaderId).isStarted()) {
            setLoading(showLoadingOnStart);
        }
    }

    protected void restartTransactionDetail(int loaderId, long txNumber) {
        // ignore calls after onDestroy
        if (isBeingDestroyed) {
            PosLogger.logNested(Level.FINE, tag, "mIsBeingDestroyed is TRUE, exiting");
            return;
        }

        PosLogger.logNested(Level.FINE, tag, "restarting with tx number " + String.valueOf(txNumber));

        LoaderManager ym = getActivity().getSupportLoaderManager();
        ym.restartLoader(loaderId, null, new CartDetailLoaderCallbacks(txNumber));

        // Mirrors the list version: a running detail loader clears the list display right away.
        if (ym.getLoader(loaderId).isStarted()) {
            showEmptyTransactionList();
        }
    }

    /**
     * Holds the query and both flags per restart, so each restart gets its own callbacks with its
     * own settings.
     */
    private class TransactionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private TransactionQuery searchFilter;
        private boolean shouldShowEmptyWarning;
        private boolean shouldBlockTransactionListOnEmpty;

        TransactionListLoaderCallbacks(TransactionQuery searchFilter, boolean shouldShowEmptyWarning, boolean shouldBlockTransactionListOnEmpty) {
            this.searchFilter = searchFilter;
            this.shouldShowEmptyWarning = shouldShowEmptyWarning;
            this.shouldBlockTransactionListOnEmpty = shouldBlockTransactionListOnEmpty;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The empty-warning flag doubles as the loading indicator flag, both at creation and
            // at reset.
            setLoading(shouldShowEmptyWarning);
            PosLogger.log(Level.FINE, tag, "TransactionList - onCreateLoader()");
            return new TransactionCursorLoader(getContext(), searchFilter);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
            PosLogger.log(Level.FINE, tag, "TransactionList - onLoadFinished()");

            // ignore calls after onDestroy
            if (isBeingDestroyed) {
                PosLogger.log(Level.FINE, tag, "mIsBeingDestroyed is TRUE, exiting");
                return;
            }

            // The destroyed check runs before posting; a destroy between the post and run is not
            // rechecked.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cursor != null) {
                        final int count = cursor.getCount();
                        final boolean isClosed = cursor.isClosed();
                        PosLogger.log(Level.FINE, tag, "TransactionList Cursor count = " + count + " Cursor closed = " + isClosed);
                        // A closed cursor counts as empty, as does a null cursor, so
                        // showTransactionList only ever receives an open cursor with rows.
                        if (count > 0 && !isClosed) {
                            showTransactionList(cursor, shouldShowEmptyWarning, shouldBlockTransactionListOnEmpty);
                        } else {
                            // Only the blocking flag is passed on for empty results; the
                            // empty-warning flag is not used on this path.
                            showEmptyState(shouldBlockTransactionListOnEmpty);
                        }
                    } else {
                        PosLogger.log(Level.FINE, tag, "TransactionList - Cursor null");
                        showEmptyState(shouldBlockTransactionListOnEmpty);
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            PosLogger.log(Level.FINE, tag, "TransactionList - onLoaderReset()");
            setLoading(shouldShowEmptyWarning);
        }
    }

    private class CartDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cart> {

        private long txNumber;

        CartDetailLoaderCallbacks(long txNumber) {
            this.txNumber = txNumber;
        }

        @Override
        public Loader<Cart> onCreateLoader(int id, Bundle args) {
            showEmptyTransactionList();
            PosLogger.log(Level.FINE, tag, "TransactionDetail - onCreateLoader()");
            return new CartLoader(getContext(), txNumber);
        }

        @Override
        public void onLoadFinished(Loader<Cart> loader, final Cart cart) {

            PosLogger.log(Level.FINE, tag, "TransactionDetail - onLoadFinished()");

            // ignore calls after onDestroy
            if (isBeingDestroyed) {
                PosLogger.log(Level.FINE, tag, "mIsBeingDestroyed is TRUE, exiting");
                return;
            }

            // The detail loader is destroyed as soon as one result arrives, so later data changes
            // do not deliver another cart.
            getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // notify transaction detail ready
                    PosLogger.log(Level.FINE, tag, "TransactionDetail - cart detail ready");
                    // The cart may be null if the loader found nothing; showCart must accept null.
                    showCart(cart);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Cart> loader) {

            // ignore calls after onDestroy
            if (!isBeingDestroyed) {
                PosLogger.log(Level.FINE, tag, "TransactionDetail - onLoaderReset()");
                showEmptyTransactionList();
            }
        }
    }
}
