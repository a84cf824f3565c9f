/*
 * Groups a cart's behavior, transaction, tenders, cart objects, taxes and fees so they can be
 * handed around as one value.
 */
package com.selbetia.pos.library.domainobjects;

import java.util.List;

/**
 * A container for the values that make up a cart.
 */
public class CartValues {

   /**
    * Every field is null until its setter runs. The setters keep the given list itself rather than
    * a copy, so changes made through the caller's reference show up here.
    */
   private CartBehavior mCartBehavior;
   private TxDbTransaction mTransaction;
   private List<TxDbTender> mTenders;
   private List<CartObject> mCartObjects;
   private List<CartTax> mCartTaxes;
   private List<CartFee> mCartFees;

   public CartBehavior getCartBehavior() {
      return mCartBehavior;
   }
   public void setCartBehavior(CartBehavior cartBehavior) {
      mCartBehavior = cartBehavior;
   }
   public TxDbTransaction getTransaction() {
      return mTransaction;
   }
   public void setTransaction(TxDbTransaction transaction) {
      mTransaction = transaction;
   }
   public List<TxDbTender> getTenders() {
      return mTenders;
   }
   public void setTenders(List<TxDbTender> tenders) {
      mTenders = tenders;
   }
   public List<CartObject> getCartObjects() {
      return mCartObjects;
   }
   public void setCartObjects(List<CartObject> objects) {
      mCartObjects = objects;
   }
   public List<CartTax> getCartTaxes() {
      return mCartTaxes;
   }
   public void setCartTaxes(List<CartTax> taxes) {
      mCartTaxes = taxes;
   }
   public List<CartFee> getCartFees() {
      return mCartFees;
   }
   public void setCartFees(List<CartFee> fees) {
      mCartFees = fees;
   }

}
