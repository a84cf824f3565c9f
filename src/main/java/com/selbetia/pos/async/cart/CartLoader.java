/*
 * Loads a cart through PrimaryCartManager for the transaction number given to the constructor, on
 * the loader's background thread. The constructor leaves the reference number unset, so loadCart
 * skips the receipt-identifier lookup and loads by transaction number.
 */
package com.selbetia.pos.async.cart;

import android.content.Context;
import android.text.TextUtils;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;

public class CartLoader extends ParamsLoader {

  private CartDatabaseWriter dao;
  private long transactionNumber;
  private String referenceNumber;

  public CartLoader(Context context, long transactionNumber) {
    super(context, transactionNumber);
    this.transactionNumber = transactionNumber;
    this.referenceNumber = null;
  }

  @Override
  public Object loadInBackground() {
    return loadCart();
  }

  public Cart loadCart() {
    Cart cart;
    if (!TextUtils.isEmpty(referenceNumber)) {
      if (dao == null) {
        dao = new CartDatabaseWriter(app);
      }
      // Resolves the reference number to a transaction number before loading.
      long number = dao.getNumberByReceiptIdentifier(referenceNumber);
      cart = PrimaryCartManager.loadCart(number);
    }
    else {
      cart = PrimaryCartManager.loadCart(transactionNumber);
    }
    return cart;
  }

}
