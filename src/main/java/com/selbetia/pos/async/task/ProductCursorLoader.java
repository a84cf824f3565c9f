/*
 * Cursor loader over ProductCache that picks one of three queries from its constructor arguments:
 * by tag id, by code search or all products. CursorAsyncLoader keeps the cursor and re-delivers it
 * on restart.
 */
package com.selbetia.pos.async.task;

import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.async.CursorAsyncLoader;
import com.selbetia.pos.library.cache.store.ProductCache;

public class ProductCursorLoader extends CursorAsyncLoader {

    private ProductCache repository;
    /**
     * -1 means no tag filter.
     */
    private int productId = -1;
    private String productCode = null;

    /**
     * Same as the inherited loadInBackground, which also calls loadData.
     */
    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public ProductCursorLoader(Context context, int productId, String productCode) {
        super(context);
        this.productId = productId;
        this.productCode = productCode;
    }

    @Override
    public Cursor loadData() {
        if (repository == null) {
            repository = new ProductCache(app);
        }
        Cursor cursor;
        // A productId other than -1 wins over productCode. For example, (5, "abc") queries tag 5
        // and ignores the code.
        if (productId != -1) {
            cursor = repository.getProductsByTagId(productId, true);
        } else if (productCode != null) {
            // Used only when productId is -1.
            cursor = repository.searchProducts(productCode, true);
        } else {
            // With -1 and a null code, all products are queried. Every branch passes true as the
            // second argument.
            cursor = repository.getProducts(true);
        }
        return cursor;
    }
}
