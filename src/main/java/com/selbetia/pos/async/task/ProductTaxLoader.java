/*
 * Loader that returns product tax records from ProductTaxDao on a worker thread: all of them, or
 * only those for one product id. ParamsLoader caches the list.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.ProductTaxDao;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxResponseDto;

import java.util.List;

public class ProductTaxLoader extends ParamsLoader {

    private ProductTaxDao repository;
    /**
     * -1 means no product filter; the Context-only constructor keeps it.
     */
    private int productId = -1;

    @Override
    public Object loadInBackground() {
        return loadProductTaxes();
    }

    public ProductTaxLoader(Context context, int productId) {
        super(context, productId);
        this.productId = productId;
    }

    /**
     * Loads every tax record.
     */
    public ProductTaxLoader(Context context) {
        super(context);
    }

    public List<ProductTaxResponseDto> loadProductTaxes() {
        if (repository == null) {
            repository = new ProductTaxDao(app);
        }
        List<ProductTaxResponseDto> productTaxes;
        // An explicit id of -1 passed to the other constructor also loads all records.
        if (productId == -1) {
            productTaxes = repository.getAll();
        } else {
            productTaxes = repository.getByProductId(productId);
        }
        return productTaxes;
    }
}
