/*
 * Supplies the pages of a training module's ViewPager, where each Dimensions entry becomes a
 * TrainingModuleFragment that the FragmentStatePagerAdapter base class creates when needed. The
 * constructor reads the account type, then builds the page list once. The take-payments module
 * adds a device-specific sequence chosen by device type, orientation and register hardware setup.
 * Every module then ends with one expanded page. addPage chooses the retail or restaurant variant
 * of each page, and getItem attaches the callback to each fragment it creates.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.fragment.TrainingModuleFragment;
import com.selbetia.pos.ui.misc.Dimensions;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TrainingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tag for log messages.
     */
    private static final String TAG = TrainingPagerAdapter.class.getName();

    /**
     * Built once in the constructor and never changed, so getCount stays the same for the
     * adapter's lifetime.
     */
    private List<Dimensions> pages;
    /**
     * Read by addPage while pages are built.
     */
    private AccountType accountType;
    private TrainingModuleFragment.Callbacks listener;

    public TrainingPagerAdapter(FragmentManager fragmentManager, int trainingModuleLabelId, TrainingModuleFragment.Callbacks listener) {
        super(fragmentManager);
        PosLogger.logNested(Level.FINE, TAG, "New PagerAdapter instance constructed = "
                + this + " with ID: " + trainingModuleLabelId);

        // Must be assigned before initPages runs; otherwise addPage would see null and always pick
        // the restaurant variant.
        accountType = AppSettings.getAccountType();
        this.listener = listener;
        initPages(trainingModuleLabelId);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the page at this position and gives it the
        // callback, so clicks in any page reach the same listener.
        TrainingModuleFragment fragment = TrainingModuleFragment.newInstance(pages.get(position));
        PosLogger.logNested(Level.INFO, TAG, "Returning New Fragment Instance: " + fragment);
        fragment.setCallback(listener);

        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    private void initPages(int trainingModuleLabelId) {
        pages = new ArrayList<>();
        // Only the take-payments module gets device pages; for any other label id the pager has a
        // single page, the expanded one.
        if (trainingModuleLabelId == R.string.training_module_take_payments) {
            addDeviceSpecificPages();
        }
        // The last page is built with the no-argument constructor and marked expanded; it is added
        // for every module.
        Dimensions lastPage = new Dimensions();
        lastPage.setExpanded(true);
        pages.add(lastPage);
    }

    private void addDeviceSpecificPages() {
        DeviceType deviceType = AppSettings.getDeviceType();
        // Pro devices, and Register devices that are not in portrait, get the Pro sequence. A
        // portrait Register, or any type not named here, falls through to the register-hardware
        // check. If that also fails, only the expanded page is added. Example: a Pro device on a
        // Retail account gets 4 retail-or-shared pages plus the last one, 5 in all.
        if ((deviceType == DeviceType.AndroidPro) || ((deviceType == DeviceType.AndroidRegister) && !DeviceHelper.isPortrait())) {
            addProPages();
        } else if (deviceType == DeviceType.AndroidLite) {
            addLitePages();
        } else if (deviceType == DeviceType.AndroidPayAtTable) {
            addPayAtTablePages();
        } else if (deviceType == DeviceType.AndroidTerminal) {
            addTerminalPages();
        } else if (AppSettings.isRegisterHardwareSetup()) {
            addRegisterPages();
        }
    }

    private void addProPages() {
        // Adds four pages: launch, orders, card, and receipt.
        addPage(R.drawable.training_module_pro_completeorder_launch_restaurant, R.string.training_module_pro_completeorder_launch_restaurant,
                R.drawable.training_module_pro_completeorder_launch_retail, R.string.training_module_pro_completeorder_launch_retail);
        addPage(R.drawable.training_module_pro_completeorder_orders_restaurant, R.string.training_module_pro_completeorder_orders,
                R.drawable.training_module_pro_completeorder_orders_retail, R.string.training_module_pro_completeorder_orders);
        // -1 for both retail ids means the card page is the same for restaurant and retail
        // accounts.
        addPage(R.drawable.training_module_pro_completeorder_creditcard, R.string.training_module_pro_completeorder_creditcard,
                -1, -1);
        addPage(R.drawable.training_module_pro_completeorder_receipt_restaurant, R.string.training_module_pro_completeorder_receipt_restaurant,
                R.drawable.training_module_pro_completeorder_receipt_retail, R.string.training_module_pro_completeorder_receipt_retail);
    }

    private void addLitePages() {
        // Adds five pages; the launch, sale and cart pages reuse one drawable for both variants,
        // so only their labels differ.
        addPage(R.drawable.training_module_lite_completeorder_launch, R.string.training_module_lite_completeorder_launch_restaurant,
                R.drawable.training_module_lite_completeorder_launch, R.string.training_module_lite_completeorder_launch_retail);
        addPage(R.drawable.training_module_lite_completeorder_sale, R.string.training_module_lite_completeorder_sale_restaurant,
                R.drawable.training_module_lite_completeorder_sale, R.string.training_module_lite_completeorder_sale_retail);
        addPage(R.drawable.training_module_lite_completeorder_cart, R.string.training_module_lite_completeorder_cart_restaurant,
                R.drawable.training_module_lite_completeorder_cart, R.string.training_module_lite_completeorder_cart_retail);
        addPage(R.drawable.training_module_lite_completeorder_creditcard, R.string.training_module_lite_completeorder_creditcard,
                -1, -1);
        addPage(R.drawable.training_module_lite_completeorder_receipt_restaurant, R.string.training_module_lite_completeorder_receipt_restaurant,
                R.drawable.training_module_lite_completeorder_receipt_retail, R.string.training_module_lite_completeorder_receipt_retail);
    }

    private void addPayAtTablePages() {
        // Adds five pages, with shared drawables for orders and cart and a shared card page.
        addPage(R.drawable.training_module_payattable_completeorder_launch_restaurant, R.string.training_module_payattable_completeorder_launch_restaurant,
                R.drawable.training_module_payattable_completeorder_launch_retail, R.string.training_module_payattable_completeorder_launch_retail);
        addPage(R.drawable.training_module_payattable_completeorder_orders, R.string.training_module_payattable_completeorder_orders_restaurant,
                R.drawable.training_module_payattable_completeorder_orders, R.string.training_module_payattable_completeorder_orders_retail);
        addPage(R.drawable.training_module_payattable_completeorder_cart, R.string.training_module_payattable_completeorder_cart_restaurant,
                R.drawable.training_module_payattable_completeorder_cart, R.string.training_module_payattable_completeorder_cart_retail);
        addPage(R.drawable.training_module_payattable_completeorder_creditcard, R.string.training_module_payattable_completeorder_creditcard,
                -1, -1);
        addPage(R.drawable.training_module_payattable_completeorder_receipt_restaurant, R.string.training_module_payattable_completeorder_receipt_restaurant,
                R.drawable.training_module_payattable_completeorder_receipt_retail, R.string.training_module_payattable_completeorder_receipt_retail);
    }

    private void addTerminalPages() {
        // Adds three pages: launch with a shared drawable, card, and receipt.
        addPage(R.drawable.training_module_terminal_completeorder_launch, R.string.training_module_terminal_completeorder_launch_restaurant,
                R.drawable.training_module_terminal_completeorder_launch, R.string.training_module_terminal_completeorder_launch_retail);
        addPage(R.drawable.training_module_terminal_completeorder_creditcard, R.string.training_module_terminal_completeorder_creditcard,
                -1, -1);
        addPage(R.drawable.training_module_terminal_completeorder_receipt_restaurant, R.string.training_module_terminal_completeorder_receipt_restaurant,
                R.drawable.training_module_terminal_completeorder_receipt_retail, R.string.training_module_terminal_completeorder_receipt_retail);
    }

    private void addRegisterPages() {
        // Adds five pages for the register-portrait sequence, sharing drawables for launch, sale
        // and cart.
        addPage(R.drawable.training_module_registerportrait_completeorder_launch, R.string.training_module_registerportrait_completeorder_launch_restaurant,
                R.drawable.training_module_registerportrait_completeorder_launch, R.string.training_module_registerportrait_completeorder_launch_retail);
        addPage(R.drawable.training_module_registerportrait_completeorder_sale, R.string.training_module_registerportrait_completeorder_sale_restaurant,
                R.drawable.training_module_registerportrait_completeorder_sale, R.string.training_module_registerportrait_completeorder_sale_retail);
        addPage(R.drawable.training_module_registerportrait_completeorder_cart, R.string.training_module_registerportrait_completeorder_cart_restaurant,
                R.drawable.training_module_registerportrait_completeorder_cart, R.string.training_module_registerportrait_completeorder_cart_retail);
        addPage(R.drawable.training_module_registerportrait_completeorder_creditcard, R.string.training_module_registerportrait_completeorder_creditcard,
                -1, -1);
        addPage(R.drawable.training_module_registerportrait_completeorder_receipt_restaurant, R.string.training_module_registerportrait_completeorder_receipt_restaurant,
                R.drawable.training_module_registerportrait_completeorder_receipt_retail, R.string.training_module_registerportrait_completeorder_receipt_retail);
    }

    // Retail accounts get the retail variant when one is given (-1 means none).
    private void addPage(int restaurantIconId, int restaurantLabelId, int retailIconId, int retailLabelId) {
        Dimensions page;
        // The retail variant needs both retail ids set and a Retail account. Any other account
        // type, including null, gets the restaurant ids. For example, addPage(A, B, -1, -1) always
        // yields the page for A and B.
        if (retailIconId != -1 && retailLabelId != -1 && accountType == AccountType.Retail) {
            page = new Dimensions(retailIconId, retailLabelId);
        } else {
            page = new Dimensions(restaurantIconId, restaurantLabelId);
        }
        // Pages are appended, so pager order is the order of the addPage calls, followed by the
        // expanded page that initPages adds.
        pages.add(page);
    }
}
