/*
 * Generic base loader that caches its last result of type Params, following the same start,
 * deliver and reset cycle as CursorAsyncLoader for results that are not cursors. Loaders in this
 * package extend it raw and override loadInBackground. The constructors taking a boolean, int,
 * long or String all pass only the Context to the superclass.
 */
package com.selbetia.pos.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selbetia.pos.MainApplication;

public abstract class ParamsLoader<Params> extends AsyncTaskLoader<Params> {

    public static final MainApplication app = MainApplication.getInstance();
    private Params params;

    public ParamsLoader(Context context) {
        super(context);
    }

    public ParamsLoader(Context context, boolean paramsLoader) {
        super(context);
    }

    public ParamsLoader(Context context, int paramsLoader) {
        super(context);
    }

    public ParamsLoader(Context context, long paramsLoader) {
        super(context);
    }

    public ParamsLoader(Context context, String paramsLoader) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A cached result is re-delivered immediately on start.
        if (params != null) {
            deliverResult(params);
        }
        // A new load runs when content changed or nothing is cached yet.
        if (takeContentChanged() || params == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Params paramsList) {
        // Results arriving after reset are ignored, and results arriving while stopped are cached
        // for the next start.
        if (!isReset()) {
            this.params = paramsList;
            if (isStarted()) {
                super.deliverResult(params);
            }
        }
    }

    @Override
    protected void onReset() {
        // Cancels any running load and drops the cached result, so the next start loads again.
        onStopLoading();
        if (params != null) {
            params = null;
        }
    }

}
