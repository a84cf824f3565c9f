/*
 * Lets the user choose which items of an earlier sale to refund and how much of each, then builds
 * a refund transaction and opens RefundItemsTenderActivity for it. A loaded Cart arrives in
 * onCartPrinted, which splits its items into refundable and non-refundable wrapper lists and shows
 * them on the left. Taps on that list, and the quantity dialog's toggleItem callback, add, replace
 * or remove entries in a second list of selected wrappers shown on the right. The calculate button
 * then runs startRefundCalculation on a background thread, which turns the selections into
 * negative quantities on an in-memory refund cart and writes its totals. The refund number is kept
 * in refundTransactionNumber2 so that transaction can be deleted if tendering returns without
 * RESULT_OK.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.RefundProcessor;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.ui.adapters.RefundItemsAdapter;
import com.selbetia.pos.ui.adapters.SelectedRefundItemsAdapter;
import com.selbetia.pos.ui.dialog.QuantityDialogFragment;
import com.selbetia.pos.ui.misc.CartItemWrapper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Launched when processing a refund at the item level.
 */
public class RefundItemsMainActivity extends RefundBaseActivity implements QuantityDialogFragment.QuantityDialogCallbacks {

    /** Progress Container */
    private FrameLayout     progressContainer;

    /** Selected Items List */
    private TextView        emptySelectedText;
    /**
     * Right-hand list of chosen items; it alternates visibility with emptySelectedText.
     */
    private ListView        selectedItemsList;

    /** Adapters */
    private RefundItemsAdapter          itemsAdapter;
    /**
     * Replaced by a new instance on every change to the selection; the calculate button reads its
     * item list to decide whether anything is selected.
     */
    private SelectedRefundItemsAdapter  selectedItemsAdapter;

    /** Data Objects */
    private List<CartItemWrapper>       itemWrappers;
    /**
     * Wrappers shown on the left: a header-led block of refundable items followed by a header-led
     * block of items with nothing left to refund.
     */
    private List<CartItemWrapper>       selectedWrappers;

    /** Tender The Refund */
    private long                        refundTransactionNumber2;

    /** Slider Toggle */
    private ImageView                   sliderController;

    /**
     * The cart number passed to loadCart is parentTransactionNumber, the sale being refunded, not
     * a refund transaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_items_main_activity);
        setupNavigation();
        setupViews();
        loadCart(parentTransactionNumber);
        AnalyticsTracker.sendScreenView("Itemized Refund - Item Selection");
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        progressContainer   = (FrameLayout) findViewById(R.id.items_list_progress_container);
        emptySelectedText   = (TextView) findViewById(R.id.empty_selected_items);
        selectedItemsList   = (ListView) findViewById(R.id.selected_items_list);
        sliderController    = (ImageView) findViewById(R.id.refund_items_slider_controller);

        // The refund is only calculated when at least one item is in the selected list; otherwise
        // a toast asks the user to select one.
        Button btnCalculateRefund = (Button) findViewById(R.id.btn_calculate_refund);
        btnCalculateRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through isDelayedClickAllowed with 4000L, so repeated taps cannot
                // start several refund calculations at once.
                if(isDelayedClickAllowed(4000L)){
                    if (selectedItemsAdapter!=null && selectedItemsAdapter.getItems()!=null && selectedItemsAdapter.getItems().size()>0) {
                        startRefundCalculation();
                    } else {
                        DeviceHelper.showToast(getString(R.string.refund_items_select_item), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        // The slider control may be absent from some layouts, so it is null-checked before wiring
        // the toggle.
        if (sliderController!=null) {
            sliderController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSection(sliderController, R.id.refund_items_details_container, R.id.refund_items_background);
                }
            });
        }

        TextView header = (TextView) findViewById(R.id.txt_order_info_header);
        if (header!=null){
            // getSaleLabelRes(false) supplies a string resource whose text is inserted into the
            // order-information header format.
            String refundableLabel = getString(AppSettings.getSaleLabelRes(false));
            header.setText(getString(R.string.refund_items_order_information, refundableLabel));
        }
    }

    @Override
    protected void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The steps run in a fixed order: cart2 must be set before anything reads its totals, and
     * finishWithRefundTotals must build itemWrappers before setupItemsList gives them to an
     * adapter.
     */
    @Override
    protected void onCartPrinted(Cart cart) {
        cart2 = cart;
        progressContainer.setVisibility(View.GONE);
        finishWithRefundTotals();
        showHeader(cart2.getTransactionUsername(), cart2.getTransactionRegisterName());
        cancelAndFinish();
        setupItemsList();
        // Passing null resets the selected panel to its empty label without touching
        // selectedWrappers.
        updateSelectedItems(null, false);
    }

    /**
     * Shows the sale's full grand total under the total-paid label, not the amount still
     * refundable.
     */
    @Override
    protected void updateTotalPaid() {
        amountLabel.setText(getString(R.string.refund_items_total_paid));
        amountValue.setText(CurrencyFormatter.format(true, cart2.getGrandTotal()));
        amountValue.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray));
    }

    /**
     * Only when hardware setup is required does this configure the main navigation: it shows the
     * sale grand total, sets the subtitle "Refund Items", shows the back button and hides the
     * menu.
     */
    private void cancelAndFinish() {
        if (AppSettings.isHardwareSetupRequired()){
            mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
            BigDecimal grandTotal = cart2.getGrandTotal();
            mainNavigation.setTotalAmount(CurrencyFormatter.format(true, grandTotal),
                    true, true);
            SpannableString title = new SpannableString("Refund Items");
            mainNavigation.setSubTitle(title);
            mainNavigation.showBackButton();
            mainNavigation.hideMenuButton();
        }
    }

    /**
     * Rebuilds itemWrappers from cart2; if cart2 or its items are null it only logs, leaving
     * itemWrappers as it was.
     */
    private void finishWithRefundTotals() {

        if (cart2 !=null) {
            if (cart2.getItems()!=null) {
                // A partially refunded status is passed to every wrapper, header rows included.
                boolean isPartialTransaction = cart2.getTransactionStatusType() == TransactionStatusType.PartiallyRefunded;

                // Sort List Into Items With Quantities [eligible for refund] and Items With Zero Quantities [not available for refund]
                List<CartItemWrapper> refundableItems     = new ArrayList<>();
                List<CartItemWrapper> nonRefundableItems  = new ArrayList<>();
                for (CartObject item: cart2.getItems()) {
                    CartItem cartItem = item.getCartItem();
                    // A missing refunded quantity counts as zero, so an item never refunded has
                    // its whole quantity available.
                    BigDecimal refundedQty = (cartItem.getRefundedQuantity() != null) ? cartItem.getRefundedQuantity() : BigDecimal.ZERO;
                    // Remaining quantity decides the group: quantity 3 with 1 refunded leaves 2
                    // and is refundable; quantity 2 with 2 refunded leaves 0 and is not.
                    if (cartItem.getQuantity().subtract(refundedQty).compareTo(BigDecimal.ZERO)>0) {
                        refundableItems.add(new CartItemWrapper(false, cartItem, false, true, isPartialTransaction));
                    } else {
                        nonRefundableItems.add(new CartItemWrapper(false, cartItem, false, false, isPartialTransaction));
                    }
                }

                // Put a header wrapper in front of each list that has items
                if (refundableItems.size()>0) {
                    // The header is inserted at index 0 only after the loop, so it always precedes
                    // that group's items; an empty group gets no header.
                    refundableItems.add(0, new CartItemWrapper(true, null, false, true, isPartialTransaction));
                } else {
                    PosLogger.logConfigWithTag(logTag, "createTransactionItemWrappers - refundableItems is of size 0");
                }

                if (nonRefundableItems.size()>0) {
                    nonRefundableItems.add(0, new CartItemWrapper(true, null, false, false, isPartialTransaction));
                } else {
                    PosLogger.logConfigWithTag(logTag, "createTransactionItemWrappers - nonRefundableItems is of size 0");
                }

                // The list is cleared rather than recreated when it already exists, so reloading
                // the cart does not append duplicate rows.
                if (itemWrappers ==null) {
                    itemWrappers = new ArrayList<>();
                } else {
                    itemWrappers.clear();
                }

                itemWrappers.addAll(refundableItems);
                itemWrappers.addAll(nonRefundableItems);

            } else {
                PosLogger.logConfigWithTag(logTag, "createTransactionItemWrappers exited - cart2.getItems() is NULL");
            }
        } else {
            PosLogger.logConfigWithTag(logTag, "createTransactionItemWrappers exited - cart2 is NULL");
        }
    }

    /**
     * Initialize the Adapter For The Item WrapperList.
     */
    protected void setupItemsList() {
        // The wrapper list stays null if the transaction or its items were null; that case shows
        // the empty label.
        if (itemWrappers != null && itemWrappers.size()>0) {
            // An item-click listener is attached only when there are rows to show.
            itemsAdapter = new RefundItemsAdapter(this, itemWrappers);
            itemsList.setAdapter(itemsAdapter);
            itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    final CartItemWrapper item = (CartItemWrapper) itemsAdapter.getItem(position);
                    // Rows that are fully refunded ignore taps entirely; rows not included show a
                    // toast instead.
                    boolean isFullyRefunded = item.isFullyRefunded();
                    if (!isFullyRefunded) {
                        if (item.isIncluded()) {
                            // One unit is 0.001 for items that allow partial quantities and 1
                            // otherwise.
                            BigDecimal oneQuantity = (item.getCartItem().isAllowPartial()) ? new BigDecimal("0.001") : BigDecimal.ONE;
                            // compareTo is used so that scale does not matter: a quantity of 1.000
                            // matches ONE. Only an item whose original quantity is exactly one
                            // unit toggles on tap; any other quantity opens the dialog.
                            if (item.getCartItem().getQuantity().compareTo(oneQuantity) == 0) {
                                if (!item.isSelected()) {
                                    item.setSelected(true);
                                    // The extended price field holds the refund quantity here;
                                    // startRefundCalculation later reads it back as the quantity
                                    // to refund.
                                    item.setExtendedPrice(oneQuantity);
                                    item.setQuantity(BigDecimal.ZERO);
                                    // The adjustment is unit price times refund quantity, e.g.
                                    // 4.50 × 1 = 4.50.
                                    item.setAdjustment(item.getCartItem().getUnitPrice().multiply(item.getExtendedPrice()));
                                    updateSelectedItems(item, false);
                                } else {
                                    item.setSelected(false);
                                    item.setExtendedPrice(BigDecimal.ZERO);
                                    item.setQuantity(oneQuantity);
                                    item.setAdjustment(BigDecimal.ZERO);
                                    updateSelectedItems(item, true);
                                }

                                itemsAdapter.notifyDataSetChanged();
                            } else {
                                // For larger quantities the dialog sets the refund amount and
                                // reports back through toggleItem.
                                showQuantityDialog(item);
                            }
                        } else {
                            DeviceHelper.showToast(getString(R.string.refund_items_non_refundable_clicked), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });

            emptyItemsLabel.setVisibility(View.GONE);
            itemsList.setVisibility(View.VISIBLE);

        } else {
            // Reached when the cart or its items were null or produced no wrappers.
            itemsList.setVisibility(View.GONE);
            emptyItemsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fragment tag lookup stops rapid repeated taps from stacking a second quantity dialog.
     */
    private void showQuantityDialog(CartItemWrapper item) {
        QuantityDialogFragment qDialog = (QuantityDialogFragment)getSupportFragmentManager().findFragmentByTag(QuantityDialogFragment.TAG);
        if (qDialog==null) {
            qDialog = QuantityDialogFragment.newInstance();
            qDialog.setItem(item);
            qDialog.show(getSupportFragmentManager(), QuantityDialogFragment.TAG);
        } else {
            PosLogger.logConfigWithTag(logTag, "showQuantityDialog : Quantity Dialog Already Showing");
        }
    }

    /**
     * Called back by QuantityDialogFragment after it has set the wrapper's extended price.
     */
    @Override
    public void toggleItem(CartItemWrapper item) {
        // A zero extended price means the dialog left no quantity to refund, so the item is
        // deselected and removed from the panel.
        if (item.getExtendedPrice().compareTo(BigDecimal.ZERO)==0) {
            // No refund quantity, deselect the item
            item.setSelected(false);
            // Call Update
            updateSelectedItems(item, true);
        } else {
            // Refund quantity chosen, select the item
            item.setSelected(true);
            // Call Update
            updateSelectedItems(item, false);
        }
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * updatedItem null only resets the panel view; removeItem true drops the matching entry and
     * false inserts or replaces it. Entries match by item number.
     */
    private void updateSelectedItems(final CartItemWrapper updatedItem, boolean removeItem) {
        if (updatedItem==null) {
            // We are clearing the list and returning to empty
            if (selectedItemsList !=null) {
                selectedItemsList.setVisibility(View.GONE);
                emptySelectedText.setVisibility(View.VISIBLE);
            }
        } else {
            if (selectedWrappers == null) {
                selectedWrappers = new ArrayList<>();
            }

            if (removeItem) {
                // Delete Item If Added
                for (CartItemWrapper myItem: selectedWrappers) {
                    // Removing inside the for-each is followed immediately by break, so the loop
                    // never continues over the modified list.
                    if (myItem.getCartItem().getItemNumber()==updatedItem.getCartItem().getItemNumber()) {
                        selectedWrappers.remove(myItem);
                        break;
                    }
                }
            } else {
                // Add Item If Not Added
                boolean isFound = false;
                // An indexed loop allows replacing the entry in place, so a re-edited item keeps
                // its position in the panel.
                for (int i=0;i<selectedWrappers.size();i++) {
                    CartItemWrapper myItem = selectedWrappers.get(i);
                    if (myItem.getCartItem().getItemNumber()==updatedItem.getCartItem().getItemNumber()) {
                        isFound = true;
                        selectedWrappers.remove(i);
                        selectedWrappers.add(i, updatedItem);
                        break;
                    }
                }
                // Items not yet present are appended at the end.
                if (!isFound) {
                    selectedWrappers.add(updatedItem);
                }
            }

            if (selectedWrappers.size()>0) {
                // A fresh adapter is created even when the list view is missing, so the calculate
                // button still sees the current selection.
                selectedItemsAdapter = new SelectedRefundItemsAdapter(this, selectedWrappers);
                if (selectedItemsList !=null) {
                    selectedItemsList.setAdapter(selectedItemsAdapter);
                    emptySelectedText.setVisibility(View.GONE);
                    selectedItemsList.setVisibility(View.VISIBLE);
                }
            } else if (selectedItemsList !=null) {
                selectedItemsList.setVisibility(View.GONE);
                emptySelectedText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a progress message and does the database work off the UI thread; onPostExecute then
     * continues on the UI thread through onRefundCalculated.
     */
    private void startRefundCalculation() {
        DialogHelper.showProgressMessage(this, getString(R.string.refund_items_calculating_refund));

        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor.
        new AsyncTask<Void, Void, Long> () {
            @Override
            protected Long doInBackground(Void... params) {
                // Create Refund Transaction
                long refundTransaction = RefundProcessor.createRefundTransaction(cart2.getTransactionNumber());

                // Create a Temp Refund Cart held in memory
                Cart refundCart = PrimaryCartManager.loadCartWithBehavior(refundTransaction, FlavorUtils.getCartBehavior()
                        .setInMemoryOnly(true)
                        .setCalculatingRefund(true));

                // The refund transaction is removed from the database right after the in-memory
                // cart is loaded from it.
                CartDatabaseWriter cartDatabaseWriter = new CartDatabaseWriter(MainApplication.getInstance());
                cartDatabaseWriter.removeTransaction(refundTransaction);

                // Each refund-cart item is linked to its selection by comparing the wrapper's item
                // number with the refund item's parent item number.
                for (CartObject item: refundCart.getItems()) {
                    BigDecimal itemRefundQty = BigDecimal.ZERO;
                    boolean isChecked = false;
                    for (CartItemWrapper refundItem: selectedItemsAdapter.getItems()) {
                        if (refundItem.getCartItem().getItemNumber()== item.getCartItem().getParentItemNumber()) {
                            // Carry over the already refunded quantity
                            if (refundItem.getCartItem().getRefundedQuantity()!=null) {
                                item.getCartItem().setRefundedQuantity(refundItem.getCartItem().getRefundedQuantity());
                            }

                            // Get the Refund Quantity
                            itemRefundQty = refundItem.getExtendedPrice();

                            // Flag that the Item was Checked
                            isChecked = true;

                            // Stop Iterating So Found Value isn't ever Overriden
                            break;
                        }
                    }

                    if (isChecked) {
                        // Quantities are compared by absolute value, so a refund line of -3 with 3
                        // selected is left unchanged, while 2 selected becomes -2.
                        if (item.getCartItem().getQuantity().abs().compareTo(itemRefundQty.abs())!= 0) {
                            refundCart.setItemQuantity(item, itemRefundQty.negate());
                        }
                    } else {
                        // Item is not selected, make sure to take it out of the current items collection
                        refundCart.removeObject(item);
                    }
                }
                // The in-memory-only flag is cleared once the item quantities have been adjusted
                // and before the totals are written.
                refundCart.setInMemoryOnly(false);

                // Update Refund Data in Database
                BigDecimal totalDiscount    = BigDecimal.ZERO;
                // Discount, tax and adjustments are written as zero, so the total passed on is the
                // cart's total due plus its fees.
                BigDecimal totalTax         = BigDecimal.ZERO;
                BigDecimal totalAdjustments = BigDecimal.ZERO;
                BigDecimal totalFees = refundCart.getTotalFees();

                // Update the Refund Totals with the Refund Cart Totals in the DB
                RefundProcessor.updateRefundTotals(refundTransaction, totalDiscount, totalTax, totalAdjustments,
                        refundCart.getTotalDue().add(totalTax).add(totalFees), new Date(), UserHelper.getUserId());
                return refundTransaction;
            }

            // The result is the new refund transaction number, later used to open the tender
            // screen and for cleanup on cancel.
            @Override
            protected void onPostExecute(Long refundTransactionNumber) {
                onRefundCalculated(refundTransactionNumber);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Dismisses the calculation progress before starting the tender screen, which receives both
     * the parent and the refund transaction numbers.
     */
    private void launchTenderActivity() {
        DialogHelper.dismissProgress2(this);

        Intent intent = new Intent(this, RefundItemsTenderActivity.class);
        intent.putExtra("parent_transaction_number", parentTransactionNumber);
        intent.putExtra("refund_transaction_number", refundTransactionNumber2);
        startActivityForResult(intent, 219);
    }

    /**
     * The request code is not checked; any result from a started activity is handled the same way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the tender result data is passed back to this activity's caller and this
        // screen closes.
        if (resultCode== Activity.RESULT_OK) {
            // If we were successful, propogate that to the calling activity from this result
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Check if refund transaction was created
            PosLogger.logConfigWithTag(logTag, "onActivityResult: Refund Items Tender Canceled");
            // The field is still 0 until a calculation has finished, so a cancel before that
            // deletes nothing.
            if (refundTransactionNumber2>0) {
                PosLogger.logConfigWithTag(logTag, "onActivityResult: Deleting refund transaction...");
                CartDatabaseWriter cartDatabaseWriter = new CartDatabaseWriter(MainApplication.getInstance());
                cartDatabaseWriter.removeTransaction(refundTransactionNumber2);
            }
        }
    }

    /**
     * Stores the number before launching, because launchTenderActivity and onActivityResult read
     * it from the field.
     */
    private void onRefundCalculated(Long refundTransactionNumber) {
        refundTransactionNumber2 = refundTransactionNumber;
        launchTenderActivity();
    }

    @Override
    protected void beginGatewayCall(TenderAction tenderAction, int cartLabelRes) {

    }

    @Override
    protected void onTenderActionWithFee(TxDbTender tender, TenderAction tenderAction, CartFee fee) {

    }

    @Override
    protected void onTenderAction(TxDbTender tender, TenderAction tenderAction) {

    }

    @Override
    protected void onTenderResponse(TxDbTender tender, TenderAction tenderAction, Response<GatewayDto> userAuthResponse) {

    }

    @Override
    protected void onTenderFailure(TxDbTender tender, TenderAction tenderAction, Response<GatewayDto> response,
                                   String gatewayName, String transactionId, boolean isTransactionForm) {

    }
}
