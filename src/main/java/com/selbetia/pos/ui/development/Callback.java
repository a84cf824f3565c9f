package com.selbetia.pos.ui.development;

/**
 * Callback for showing and hiding a loading indicator.
 */
interface Callback {


    /**
     * Shows the loading indicator.
     */
    void showLoading();


    /**
     * Hides the loading indicator.
     */
    void hideLoading();

}
