/*
 * Loads the batch transfer records for one batch number from the cart database on the loader's
 * background thread, creating the database access object on first use.
 */
package com.selbetia.pos.async.cart;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;

import java.util.List;

public class BatchTransferLoader extends ParamsLoader {

  private CartDatabaseWriter dao;
  private long batchNumber;

  public BatchTransferLoader(Context context, long batchNumber) {
    super(context, batchNumber);
    this.batchNumber = batchNumber;
  }

  @Override
  public Object loadInBackground() {
    return loadTransfers();
  }

  public List<TxDbBatchTransfer> loadTransfers() {
    if (dao == null) {
      dao = new CartDatabaseWriter(app);
    }
    return dao.getBatchTransfers(batchNumber);
  }

}
