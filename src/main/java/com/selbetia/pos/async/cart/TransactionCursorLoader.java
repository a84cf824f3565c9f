/*
 * Returns a cursor over transactions matching the given query, run on the loader's background
 * thread. The database access object is created on first use. The query also receives the primary
 * cart's transaction number, as PrimaryCartManager reports it when called with false.
 */
package com.selbetia.pos.async.cart;

import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.async.CursorAsyncLoader;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.receipt.PrimaryCartManager;

public class TransactionCursorLoader extends CursorAsyncLoader {

  private CartDatabaseWriter dao;
  private TransactionQuery request;

  @Override
  public Object loadInBackground() {
    return loadData();
  }

  public TransactionCursorLoader(Context context, TransactionQuery request) {
    super(context);
    this.request = request;
  }

  @Override
  public Cursor loadData() {
    if (dao == null) {
      dao = new CartDatabaseWriter(app);
    }
    return dao.queryWithFilter(request, PrimaryCartManager.getPrimaryTransactionNumberAllowingDemo(false));
  }

}
