package com.norvivan.payments.host.transit.webservices.generated;

import java.math.BigDecimal;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Types a TransIT debit return shares with the requests that void it.
 */
public class TransitDebitReturn {

    /**
     * One returned product: its code, name, price and quantity.
     */
    @Default(value = DefaultType.FIELD, required = false)
    @Order(elements = {"productCode", "productName", "price", "quantity"})
    @Root(name = "productDetails")
    public static class ProductDetails {

        protected String productCode;
        protected String productName;
        protected BigDecimal price;
        protected Integer quantity;

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String value) {
            this.productCode = value;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String value) {
            this.productName = value;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public void setPrice(BigDecimal value) {
            this.price = value;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public void setQuantity(Integer value) {
            this.quantity = value;
        }
    }
}
