/*
 * Base loader that runs loadData() on a worker thread and keeps the returned Cursor, so a
 * restarted loader shows the kept cursor at once. It queries again only when content changed or
 * nothing is kept. deliverResult casts the untyped result back to Cursor and routes it through
 * deliverCursor.
 */
package com.selbetia.pos.async;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.selbetia.pos.MainApplication;

public abstract class CursorAsyncLoader extends AsyncTaskLoader {

    public static final MainApplication app = MainApplication.getInstance();
    /**
     * Last cursor delivered before reset, re-sent by onStartLoading.
     */
    private Cursor cursor;

    @Override
    public void deliverResult(Object data) {
        deliverCursor((Cursor) data);
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public abstract Cursor loadData();

    public CursorAsyncLoader(Context context) {
        super(context);
    }

    public void deliverCursor(Cursor cursor) {
        // After reset the result is dropped and not kept. While stopped it is kept but not
        // forwarded until the next start.
        if (!isReset()) {
            this.cursor = cursor;

            if (isStarted()) {
                super.deliverResult(cursor);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverCursor(cursor);
        }
        // takeContentChanged also clears the pending-change flag. A kept cursor is shown first,
        // then a fresh load replaces it.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

    }

}
