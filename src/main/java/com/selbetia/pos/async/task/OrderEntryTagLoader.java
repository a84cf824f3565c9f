/*
 * Loader that fetches one order entry tag by id from TagCache on a worker thread, with
 * ParamsLoader caching and re-delivering it.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.TagCache;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;

public class OrderEntryTagLoader extends ParamsLoader {

    private TagCache repository;
    /**
     * Id passed to getById on every load.
     */
    private int entryTagId;

    @Override
    public Object loadInBackground() {
        return loadEntryTag();
    }

    public OrderEntryTagLoader(Context context, int entryTagId) {
        super(context, entryTagId);
        this.entryTagId = entryTagId;
    }

    public OrderEntryTagResponseDto loadEntryTag() {
        // The cache object is created on first load and reused afterwards.
        if (repository == null) {
            repository = new TagCache(app);
        }
        return repository.getById(entryTagId);
    }

}
