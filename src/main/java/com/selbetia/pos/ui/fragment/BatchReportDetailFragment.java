package com.selbetia.pos.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.cart.BatchReportLoader;
import com.selbetia.pos.library.domainobjects.BatchReportDetailed;

/**
 * An abstract class to load a batch detail report.
 *
 */
public abstract class BatchReportDetailFragment extends ViewStubFragment {

    /**
     * Loader results are posted through this handler so that onReportLoaded runs on the main
     * looper.
     */
    private Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        mainHandler = new Handler(application.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 134 is the loader id of the detailed report
        getActivity().getSupportLoaderManager().destroyLoader(134);
    }

    /**
     * Call this method to load a detailed report.
     *
     * @param batchReportNumber The number of the report to load.
     */
    protected void loadReport(long batchReportNumber) {
        // The loader id 134 must be the same here, on the next line and in the teardown call
        // above, or the wrong loader is used.
        getActivity().getSupportLoaderManager().restartLoader(134,  null, new ReportLoaderCallbacks(batchReportNumber));
        Loader<BatchReportDetailed> loader = getActivity().getSupportLoaderManager().getLoader(134);
        // In this branch onReportChanged is called here rather than from onCreateLoader.
        if (loader.isStarted()) {
            onReportChanged();
        }
    }

    /**
     * Called when the report is loaded. Implementers should consume this callback to display whatever they need to display.
     * @param report The report that was loaded.
     */
    protected abstract void onReportLoaded(BatchReportDetailed report);

    /**
     * Called when the report has changed and is no longer valid for display. It has either been invalidated by the loader or reloaded.
     * Implementers should consume this callback to clear displaying the previous report.
     */
    protected abstract void onReportChanged();

    private class ReportLoaderCallbacks implements LoaderManager.LoaderCallbacks<BatchReportDetailed> {

        /**
         * Each loadReport call creates its own callbacks object carrying the report number, and
         * the loader is built from it.
         */
        private long batchReportNumber;

        ReportLoaderCallbacks(long batchReportNumber) {
            this.batchReportNumber = batchReportNumber;
        }

        @Override
        public Loader<BatchReportDetailed> onCreateLoader(int id, Bundle args) {
            // Clears the previous report before a new loader starts.
            onReportChanged();
            return new BatchReportLoader(getActivity(), batchReportNumber);
        }

        @Override
        public void onLoadFinished(Loader<BatchReportDetailed> loader, final BatchReportDetailed data) {
            // The check runs before posting, so a runnable already queued can still reach
            // onReportLoaded after destruction has begun.
            if (!isBeingDestroyed) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReportLoaded(data);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<BatchReportDetailed> loader) {
            if (!isBeingDestroyed) {
                onReportChanged();
            }
        }
    }
}
