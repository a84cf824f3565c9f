/*
 * Loader that fetches one message by id from MessageTable on a worker thread, with ParamsLoader
 * caching and re-delivering the result.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.MessageTable;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;

public class MessageLoader extends ParamsLoader {

    private MessageTable repository;
    /**
     * Id looked up on every load.
     */
    private int messageId;

    @Override
    public Object loadInBackground() {
        return loadMessage();
    }

    public MessageLoader(Context context, int messageId) {
        super(context, messageId);
        this.messageId = messageId;
    }

    public MessageDto loadMessage() {
        // The table object is created on first load and kept for later reloads.
        if (repository == null) {
            repository = new MessageTable(app);
        }
        return repository.getById(messageId);
    }

}
