/*
 * Loads custom tenders through a support LoaderManager loader and hands the result to subclasses
 * through onLoadStarted and onTendersLoaded. Each loadCustomTenders call restarts loader 127 with
 * a callbacks object carrying the refresh flag. The result is delivered by destroying the loader
 * and posting onTendersLoaded to the main looper, and the destroyed flag set in onDestroy stops
 * delivery once the activity is gone.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.task.CustomTenderLoader;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;

import java.util.List;

public abstract class TenderLoaderActivity extends LoyaltyFlowActivity {

    private Handler mainHandler;
    private boolean destroyed;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application's main looper; loaded results are posted through it.
        mainHandler = new Handler(app.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    protected void loadCustomTenders(final boolean isOnline) {
        // 127 is the loader id of the custom tenders loader
        getSupportLoaderManager().restartLoader(127, null, new TenderLoaderCallbacks(isOnline));
        // onCreateLoader also calls onLoadStarted when restartLoader creates the loader, so this
        // check can call it a second time in the same call.
        if (getSupportLoaderManager().getLoader(127).isStarted()) {
            onLoadStarted();
        }
    }

    private class TenderLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<CustomTenderResponseDto>> {
        /**
         * Takes the isOnline value given to loadCustomTenders and is passed on to
         * CustomTenderLoader.
         */
        private boolean forceRefresh;

        TenderLoaderCallbacks(final boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public Loader<List<CustomTenderResponseDto>> onCreateLoader(final int id, final Bundle args) {
            onLoadStarted();
            return new CustomTenderLoader(TenderLoaderActivity.this, forceRefresh);
        }

        @Override
        public void onLoadFinished(final Loader<List<CustomTenderResponseDto>> loader, final List<CustomTenderResponseDto> tenders) {
            if (!destroyed) {
                // The loader is destroyed once its result arrives, so the next loadCustomTenders call
                // builds a new loader with the new forceRefresh value.
                getSupportLoaderManager().destroyLoader(loader.getId());
                // Posting defers onTendersLoaded to a later main-thread message, after
                // destroyLoader has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTendersLoaded(tenders);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(final Loader<List<CustomTenderResponseDto>> loader) {
            // A reset while the activity is still alive is reported to subclasses as a new load
            // start.
            if (!destroyed) {
                onLoadStarted();
            }
        }
    }

    protected abstract void onLoadStarted();

    protected abstract void onTendersLoaded(List<CustomTenderResponseDto> tenders);
}
