/*
 * Background task that returns every identifier record from IdentifierTable, waiting for the
 * application to be enabled before handing the list back.
 */
package com.selbetia.pos.async.task;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.cache.store.IdentifierTable;
import com.selbetia.pos.library.webservices.transferobjects.IdentifierResponseDto;

import java.util.List;

public class IdentifierTask extends PosAsyncTask<Void, Void, List<IdentifierResponseDto>> {

    public IdentifierTask(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected List<IdentifierResponseDto> doInBackground(Void... params) {
        // A new table object is built on each run.
        IdentifierTable identifierList = new IdentifierTable(app);
        List<IdentifierResponseDto> identifierDtoList =
                identifierList.getAll();

        // The list is read first; only the return waits for initialization.
        waitForInit();

        return identifierDtoList;
    }


}
