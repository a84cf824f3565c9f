/*
 * Background task that adjusts the cached quantity on hand of every trackable product in a cart.
 * It adds each item's quantity when addQuantity is true and subtracts it otherwise. The
 * constructor builds its own list of new CartObject copies, so later changes to the caller's list
 * are not seen. doInBackground reads each product from ProductCache and writes the new quantity
 * back, and the Boolean result reports whether every write succeeded.
 */
package com.selbetia.pos.async.task;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.cache.store.ProductCache;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartStockCheckTask extends PosAsyncTask<Void, Void, Boolean> {

    private List<CartObject> cartItems;
    /**
     * True adds item quantities to stock, false subtracts them.
     */
    private boolean addQuantity;

    public CartStockCheckTask(FragmentActivity activity, List<CartObject> list, boolean addQuantity) {
        super(activity);
        //Clone items
        if (list != null) {
            // A null list leaves cartItems null; doInBackground then updates nothing and returns
            // true.
            cartItems = new ArrayList<>(list.size());
            for (CartObject item : list) {
                cartItems.add(new CartObject(item));
            }
        }
        this.addQuantity = addQuantity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ProductCache repository = new ProductCache(app);
        boolean result = true;
        if (cartItems != null) {
            for (CartObject cartObject : cartItems) {
                // Entries that are not items are skipped, as are items whose product is not in the
                // cache or is not trackable.
                if (cartObject.isItem()) {
                    CartItem cartItem = cartObject.getCartItem();
                    int productId = cartItem.getInventoryId();
                    ProductResponseDto product = repository.getProductById(productId);
                    if (product != null) {
                        // Update the quantity on hand for any trackable product by the item's quantity
                        if (product.isTrackable()) {
                            BigDecimal currentQuantity = product.getQuantityOnHand();
                            // A missing quantity on hand counts as zero, so subtracting an item
                            // quantity of 2 stores -2.
                            if (currentQuantity == null) {
                                currentQuantity = BigDecimal.ZERO;
                            }
                            BigDecimal newQuantity;
                            if (addQuantity) {
                                newQuantity = currentQuantity.add(cartItem.getQuantity());
                            } else {
                                newQuantity = currentQuantity.subtract(cartItem.getQuantity());
                            }
                            // A failed write sets result to false, but the loop continues and the
                            // remaining products are still updated. Earlier writes stay in place.
                            if (!repository.updateQuantityOnHand(productId, newQuantity)) {
                                result = false;
                            }
                        }
                    }
                }
            }
        }

        // Runs after all updates, so the stock changes are made even while the application is not
        // yet enabled.
        waitForInit();
        return result;
    }

}
