/*
 * Loader that fetches one product from ProductCache, either by numeric id or by a string matched
 * as a product code or a part number. The constructor used decides which fields are set, and
 * loadProduct picks the query from them. ParamsLoader caches the result.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.ProductCache;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;

public class ProductLoader extends ParamsLoader {

    private ProductCache repository;
    private int productId;
    private String productCode;
    /**
     * Set only by the string constructor, and read only when productCode is non-null.
     */
    private ProductSearchType searchType;

    @Override
    public Object loadInBackground() {
        return loadProduct();
    }

    /**
     * Selects the field that the string constructor's value is matched against.
     */
    public enum ProductSearchType {
        ProductCode,
        PartNumber
    }

    /**
     * Leaves productCode null, so loads go by id.
     */
    public ProductLoader(Context context, int productId) {
        super(context, productId);
        this.productId = productId;
    }

    /**
     * productId stays 0 here, but it is not read while productCode is non-null.
     */
    public ProductLoader(Context context, ProductSearchType type, String productCode) {
        super(context, productCode);
        this.productCode = productCode;
        this.searchType = type;
    }

    public ProductResponseDto loadProduct() {
        if (repository == null) {
            repository = new ProductCache(app);
        }
        ProductResponseDto product;
        // A non-null productCode always takes the string path, whatever productId holds.
        if (productCode != null) {
            if (searchType == ProductSearchType.ProductCode) {
                product = repository.getProductByCode(productCode);
            } else {
                product = repository.getProductByPartNumber(productCode);
            }
        } else {
            product = repository.getProductById(productId);
        }
        return product;
    }
}
