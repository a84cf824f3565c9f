package com.selbetia.pos.library.domainobjects.calculation;

import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;

import java.util.List;

/**
 * Holds calculated cart resource
 */
public interface CalculatedCart {

    /**
     * @return The transaction for this cart.
     */
    TxDbTransaction getTransaction();

    /**
     * @return The item details for this cart.
     */
    List<CartObject> getCartObjects();

    /**
     * @return The gift card items for this cart.
     */
    List<CartObject> getGiftCardObjects();

    /**
     * The setter for the gift card items.
     */
     void setGiftCardObjects(List<CartObject> giftCardObjects);

    /**
     * @return The calculated tenders for this cart.
     */
    List<TxDbTender> getTenders();

    /**
     * @return The calculated cart fees for this cart.
     */
    List<CartFee> getCartFees();

}
