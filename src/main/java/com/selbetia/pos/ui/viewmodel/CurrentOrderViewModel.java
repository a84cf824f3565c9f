/*
 * Holds the current order screen's typed amount, tax-free choice, item note and search text in a
 * ViewModel, so they survive the screen being recreated.
 */
package com.selbetia.pos.ui.viewmodel;

import android.arch.lifecycle.ViewModel;

import java.math.BigDecimal;

/**
 * Keeps the current order screen's manual entry (amount, tax-free flag, item note) and its search
 * text across configuration changes.
 */
public class CurrentOrderViewModel extends ViewModel {

    /**
     * All four fields start as null or false until the screen sets them, and nothing here checks
     * or rounds the amount.
     */
    private BigDecimal amount;
    private boolean taxFree;
    private String itemNote;
    private String searchText;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isTaxFree() {
        return taxFree;
    }

    public void setTaxFree(boolean taxFree) {
        this.taxFree = taxFree;
    }

    public String getItemNote() {
        return itemNote;
    }

    public void setItemNote(String itemNote) {
        this.itemNote = itemNote;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
