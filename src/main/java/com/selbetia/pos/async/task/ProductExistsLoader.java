/*
 * Loader that returns, on a worker thread, whether ProductCache reports required modifier sets for
 * a product id; ParamsLoader caches the Boolean.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.ProductCache;

public class ProductExistsLoader extends ParamsLoader {

    private ProductCache repository;
    private int productId;

    @Override
    public Object loadInBackground() {
        return loadProductExists();
    }

    public ProductExistsLoader(Context context, int productId) {
        super(context, productId);
        this.productId = productId;
    }

    /**
     * The result is whatever hasRequiredModifierSets returns for productId, not a plain lookup of
     * the product.
     */
    public Boolean loadProductExists() {
        if (repository == null) {
            repository = new ProductCache(app);
        }
        return repository.hasRequiredModifierSets(productId);
    }
}
