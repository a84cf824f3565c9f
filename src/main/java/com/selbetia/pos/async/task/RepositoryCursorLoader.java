/*
 * Cursor loader that queries tags from TagCache, optionally only active ones, with
 * CursorAsyncLoader keeping and re-delivering the cursor.
 */
package com.selbetia.pos.async.task;

import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.async.CursorAsyncLoader;
import com.selbetia.pos.library.cache.store.TagCache;

public class RepositoryCursorLoader extends CursorAsyncLoader {

    private TagCache repository;
    /**
     * Always replaced by the constructor argument; the true default is never observed.
     */
    private boolean activeOnly = true;

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public RepositoryCursorLoader(Context context, boolean activeOnly) {
        super(context);
        this.activeOnly = activeOnly;
    }

    @Override
    public Cursor loadData() {
        if (repository == null) {
            repository = new TagCache(app);
        }
        // The cache is built on first load and reused.
        return repository.queryTagsOn(activeOnly);
    }
}
