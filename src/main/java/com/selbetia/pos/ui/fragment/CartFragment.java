package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.RefundProcessor;
import com.selbetia.pos.ui.adapters.CartAdapter;
import com.selbetia.pos.ui.misc.CartObjectWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Fragment that displays a cart: its objects, the amount labels, the item count and a tax summary.
 * <p/>
 * Supports regular and editing display modes. In editing mode, clicking a cart object will notify
 * callbacks with a CartFragmentCallbacks.onCartFragmentSelectObject() callback, and long-clicking
 * will notify the callbacks with a CartFragmentCallbacks.onCartFragmentDeleteObject() call.
 * <p/>
 * Additionally, displays an empty cart label when there are no entries and hides the cart list.
 * <p/>
 * When using this as a child fragment of a parent fragment or activity, the parent can hook up the
 * CartFragmentCallbacks listener callbacks by using setCallbacks(); otherwise the attached activity
 * is used when it implements them.
 */
public class CartFragment extends ViewStubFragment implements OnItemClickListener, OnItemLongClickListener {
    private static final String LOG_TAG = CartFragment.class.getName();

    public enum SelectionMode {None, Editable, MultiSelect}

    ;

    public interface CartFragmentCallbacks {
        public void onCartFragmentViewCreated(CartFragment fragment);

        public void onCartFragmentSelectObject(CartFragment fragment, CartObject cartObject);

        public void onCartFragmentSelectObjects(CartFragment fragment, List<CartObject> cartObjects);

        public void onCartFragmentDeleteObject(CartFragment fragment, CartObject cartObject);
    }

    private ListView receiptList;
    private TextView subtotalAmount;
    private TextView tipAmount;
    private TextView discountTotalAmount;
    private TextView totalAmount;
    private TextView itemCount;
    private TextView taxAmount;
    private TextView emptyCartLabel;
    private CartAdapter cartAdapter;
    private Context context;
    private ScrollView taxSummaryScroll;
    private ImageView taxSummaryImage;
    private View tipContainer;
    private View discountContainer;
    private boolean showSelection;
    private SelectionMode selectionMode;

    private boolean viewCreated;
    private CartFragmentCallbacks callbacks;
    private List<CartObjectWrapper> items;
    private Cart cart;                      // cart model shown in the UI
    private Cart rawCart;                   // original cart the displayed cart was built from in open refund mode
    private TransactionType transactionType;

    public boolean isViewCreated() {
        return this.viewCreated;
    }

    public void setCallbacks(CartFragmentCallbacks cb) {
        this.callbacks = cb;
    }

    public CartFragmentCallbacks getCallbacks() {
        return callbacks;
    }

    public void clearAdapterSelection() {
        if (cartAdapter != null) {
            cartAdapter.clearSelection();
        }
    }

    public void selectObject(CartObject cartObject) {
        clearAdapterSelection();
        if (cartAdapter != null && cartAdapter.getItems() != null) {
            for (CartObjectWrapper wrapper : cartAdapter.getItems()) {
                // Matches only when both objects are items or both are discounts and their object
                // numbers are equal, so an item never matches a discount with the same number.
                CartObject n = wrapper.getCartObject();
                if ((cartObject.isItem() && n.isItem() ||
                        (cartObject.isDiscount() && n.isDiscount())) &&
                        n.getObjectNumber() == cartObject.getObjectNumber()) {
                    wrapper.setSelected(true);
                    cartAdapter.notifyDataSetChanged();
                    // Stops at the first match, so at most one wrapper ends up selected.
                    return;
                }
            }
        }
    }

    public static CartFragment newInstance() {
        CartFragment f = new CartFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start with an empty item list
        populateItems(null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // A listener set earlier through setCallbacks takes priority over the activity.
        if (this.callbacks == null) {
            try {
                this.callbacks = (CartFragmentCallbacks) activity;
            } catch (ClassCastException e) {
                PosLogger.logConfigWithTag(LOG_TAG, activity.toString() + " doesn't implement CartFragmentCallbacks");
            }
        }
    }

    @Override
    protected void onContentViewReady(View view, Bundle savedInstanceState) {
        this.cartAdapter = new CartAdapter(this.context, this.cart, this.items, showSelection, selectionMode, this.transactionType, new CartAdapter.OnCartItemDeleteListener() {
            @Override
            public void onDelete(CartObject cartObject) {
                // Delete is ignored for an object that is currently selected.
                if(callbacks != null && !cartAdapter.isCartObjectSelected(cartObject)) {
                    callbacks.onCartFragmentDeleteObject(CartFragment.this,findOriginalObject(cartObject));
                }
            }
        });

        this.receiptList = (ListView) view.findViewById(R.id.receipt_list);
        emptyCartLabel = (TextView) view.findViewById(R.id.empty_cart_label);
        this.receiptList.setAdapter(this.cartAdapter);
        this.receiptList.setOnItemClickListener(this);
        this.receiptList.setOnItemLongClickListener(this);
        this.subtotalAmount = (TextView) view.findViewById(R.id.receipt_subtotal_amount);
        this.discountContainer = view.findViewById(R.id.discount_container);
        this.discountTotalAmount = (TextView) view.findViewById(R.id.receipt_discounttotal_amount);
        this.taxAmount = (TextView) view.findViewById(R.id.receipt_tax_amount);
        this.tipContainer = view.findViewById(R.id.tip_container);
        this.tipAmount = (TextView) view.findViewById(R.id.receipt_tip_amount);
        this.totalAmount = (TextView) view.findViewById(R.id.receipt_total_amount);
        this.itemCount = (TextView) view.findViewById(R.id.receipt_item_count);
        this.taxSummaryScroll = (ScrollView) view.findViewById(R.id.tax_summary_scroll_container);
        this.taxSummaryImage = (ImageView) view.findViewById(R.id.tax_summary_image);
        ImageViewCompat.setImageTintList(this.taxSummaryImage, ButtonSelectors.textNormalColors(getActivity()));

        this.taxSummaryImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taxSummaryScroll.isShown()) {
                    hideTaxSummary();
                } else {
                    if (hasTaxOrFees()) {
                        taxSummaryImage.setRotation(180);
                        taxSummaryImage.setSelected(true);
                        taxSummaryScroll.setVisibility(View.VISIBLE);
                    } else {
                        //If the tax summary is empty, just display a little toast
                        DeviceHelper.showToast(getString(R.string.cart_no_tax_summary), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        // If we're in training mode, display the cart label
        if (AuthSettings.isTrainingMode() && !isRestrictedMode()) {
            view.findViewById(R.id.training_mode_label_top).setVisibility(View.VISIBLE);
            view.findViewById(R.id.training_mode_label_bottom).setVisibility(View.VISIBLE);
        }
        // The flag is set only after every view is bound, because updateCart returns early until
        // it is true and otherwise uses these views.
        this.viewCreated = true;
        if (callbacks != null) {
            callbacks.onCartFragmentViewCreated(this);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.cart_fragment;
    }

    /**
     * Hides the tax summary list via the ScrollView view containing it.
     */
    private void hideTaxSummary() {
        taxSummaryImage.setRotation(0);
        taxSummaryImage.setSelected(false);
        taxSummaryScroll.setVisibility(View.GONE);
    }

    /**
     * Internal method populating the list adapter items to match the cartObjects list
     *
     * @param cartObjects
     */
    private void populateItems(List<CartObject> cartObjects, CartObject selected) {
        if (cartObjects == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>();
            BigDecimal itemCountWithQuantity = BigDecimal.ZERO;
            for (CartObject item : cartObjects) {
                CartObjectWrapper newObject = new CartObjectWrapper(item, false);
                //If we know there is a selection, setSelected to true for the given CartObject
                if (item == selected) {
                    newObject.setSelected(true);
                }
                items.add(newObject);
                if (item.isItem()) {
                    // Uses absolute quantities, so negative quantities still add to the count. For
                    // example, quantities 2 and -3 give a count of 5.
                    itemCountWithQuantity = itemCountWithQuantity.add(FlavorUtils.getCartItemQuantity(item).abs());
                }
            }
            // Writes the count back onto the displayed cart, which the item count label then
            // reads; cart must be non-null whenever cartObjects is non-null.
            cart.setItemCountWithQty(itemCountWithQuantity);

            // In open refund mode the raw cart gets the same count, so both carts agree.
            if (PrimaryCartManager.isPrimaryCartOpenRefundPending() && rawCart != null) {
                rawCart.setItemCountWithQty(itemCountWithQuantity);
            }
        }
    }

    public SelectionMode getSelectionMode() {
        return this.selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        if (this.cartAdapter != null) {
            this.cartAdapter.setDisplayMode(this.selectionMode);
        }
    }

    /**
     * Whether to display the selection in the cart or not
     *
     * @param showSelection
     */
    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
        if (this.cartAdapter != null) {
            this.cartAdapter.setShowUnprinted(this.showSelection);
        }
    }

    /**
     * Accessor for the member Cart object used by this fragment
     *
     * @return
     */
    public Cart getCart() {
        return this.cart;
    }

    /**
     * Called to populate the cart with items.
     *
     * @param cart         The root-level cart object, with all objects to be displayed
     * @param updateScroll Whether to update the scroll to the bottom of the list
     */
    public void setCart(Cart cart, boolean updateScroll) {
        updateCart(cart, null, updateScroll);
    }

    /**
     * Called to populate the cart with items.
     *
     * @param cart         The root-level cart object, with all objects to be displayed
     * @param updateScroll Whether to update the scroll to the bottom of the list
     */
    public void updateCart(Cart cart, CartObject selectedObj, boolean updateScroll) {
        if (!viewCreated) {
            PosLogger.logConfigWithTag(LOG_TAG, "Fragment not ready, skipping refresh");
            return;
        }
        boolean newTransaction = true;
        if (this.cart != null) {
            // Only a different transaction number counts as a new transaction. When no cart was
            // shown before, newTransaction stays true.
            if (this.cart.getTransactionNumber() != cart.getTransactionNumber()) {
                newTransaction = true;
            } else {
                newTransaction = false;
            }
        }
        if (PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
            // In open refund mode the display cart is built from the passed cart, and the passed
            // cart is kept as rawCart so that callbacks can receive the original objects.
            this.cart = RefundProcessor.createOpenRefundCart(cart);
            this.rawCart = cart;
        } else {
            this.cart = cart;
            this.rawCart = null;
        }
        // This must run before the labels below, because it sets the item count they read and
        // rebuilds items.
        populateItems(this.cart.getCartObjects(), selectedObj);

        // The amount labels
        subtotalAmount.setText(CurrencyFormatter.format(false, this.cart.getSubtotal()));
        if (this.cart.containsDiscounts()) {
            discountTotalAmount.setText(CurrencyFormatter.format(false, this.cart.getDiscountTotal()));
            discountContainer.setVisibility(View.VISIBLE);
        } else {
            discountContainer.setVisibility(View.GONE);
        }
        //Taxes and fees are shown together as the tax amount.
        BigDecimal taxPlusFeeAmount = this.cart.getTaxAmount().add(this.cart.getTotalFees());
        taxAmount.setText(CurrencyFormatter.format(false, taxPlusFeeAmount));

        // The summary is collapsed when the transaction changes or when there is nothing to list,
        // so an open summary never carries over between transactions.
        if (newTransaction || !hasTaxOrFees()) {
            hideTaxSummary();
        }
        if (this.cart.getTotalTips().compareTo(BigDecimal.ZERO) != 0) {
            tipAmount.setText(CurrencyFormatter.format(false, this.cart.getTotalTips()));
            tipContainer.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
        totalAmount.setText(CurrencyFormatter.format(true, this.cart.getGrandTotal()));

        // Update item count
        itemCount.setText(String.format(this.application.getResources().getQuantityString(
                        R.plurals.cart_item_count,
                        this.cart.getItemCountWithQty().intValue()),
                this.cart.getItemCountWithQty().intValue()));


        // If there are actually items, display them as such; else, display an "empty cart" label
        if (this.items.size() > 0) {
            setEmptyLabelVisibility(View.GONE);
            this.receiptList.setVisibility(View.VISIBLE);
            populateTaxSummary();

            // Update the receipt item list
            this.cartAdapter.clear();
            // The adapter is refilled only when items exist; an empty cart leaves the old adapter
            // contents behind the hidden list.
            this.cartAdapter.addAll(this.items);
            this.cartAdapter.setCart(this.cart);
            this.cartAdapter.setTransactionType(this.transactionType);
            this.cartAdapter.notifyDataSetChanged();
            if (updateScroll) {
                // Scrolls to the position equal to the item count, which is at or just past the
                // last row.
                this.receiptList.smoothScrollToPosition(this.cartAdapter.getCount());
            }
        } else {
            clearTaxSummary();
            this.receiptList.setVisibility(View.GONE);
            setEmptyLabelVisibility(View.VISIBLE);
        }

        // Hide the bottom training mode label for the open order temp cart
        if (getTag().equals("OPEN_ORDER_TEMP_CART") && getView() != null) {
            View trainingModeLabel = getView().findViewById(R.id.training_mode_label_bottom);
            if (trainingModeLabel != null) {
                trainingModeLabel.setVisibility(View.GONE);
            }
        }
    }

    private void setEmptyLabelVisibility(int visibility) {
        if (emptyCartLabel == null) {
            PosLogger.logConfigWithTag(LOG_TAG, "setEmptyCartLabel: mEmptyCartLabel member variable is null. Returning.");
        } else {
            if (visibility == View.VISIBLE) {
                if (PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
                    emptyCartLabel.setText(getString(R.string.open_refund_cart_empty_label));
                } else {
                    emptyCartLabel.setText(getString(R.string.cart_empty_label));
                }
            }
            emptyCartLabel.setVisibility(visibility);
        }
    }

    /**
     * Utility method to find the original CartObject per the following criteria:
     * "If we're in open refund mode, find the matching regular order mode cartobject.
     * If found, return the original. Otherwise, return the new one."
     *
     * @param cartObject to find in the non open refund cart model
     */
    private CartObject findOriginalObject(CartObject cartObject) {

        CartObject result = cartObject;

        // The object is returned unchanged unless a raw cart exists, it is an OpenRefund
        // transaction, and a display cart is set.
        if (rawCart == null || rawCart.getTransactionType() != TransactionType.OpenRefund || cart == null) {
            //if not open refund, do nothing
            //no raw cart...nothing to do
        } else {
            //Attempt to find the object in the original cart
            for (CartObject originalObject : rawCart.getCartObjects()) {
                // Matches by object number alone, and the first match wins.
                if (originalObject.getObjectNumber() == cartObject.getObjectNumber()) {
                    //We found it. Use this instead.
                    result = originalObject;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the scroll's container layout used to hold the tax summary items
     **/
    private LinearLayout getTaxSummaryContainer() {
        // Assumes the first child of the scroll view is a LinearLayout.
        return (LinearLayout) taxSummaryScroll.getChildAt(0);
    }

    /**
     * Removes all children from the scroller layout
     */
    private void clearTaxSummary() {
        getTaxSummaryContainer().removeAllViews();
    }

    /**
     * Returns true if the current cart has either taxes or fees associated.
     *
     * @return true if the current cart has either taxes or fees associated, else false.
     */
    private boolean hasTaxOrFees() {
        // Taxes count only when the transaction has no tax exempt number, but fees always count.
        // This matches what populateTaxSummary shows.
        return ((this.cart.getTaxes() != null && this.cart.getTaxes().size() > 0 && TextUtils.isEmpty(this.cart.getTransactionTaxExemptNumber())) ||
                (this.cart.getFees() != null && this.cart.getFees().size() > 0));
    }

    /**
     * Runs around and populates the sidebar with a list of the types and
     * amounts of taxes of the current cart.
     */
    private void populateTaxSummary() {
        if (hasTaxOrFees()) {
            // The summary is cleared before rows are added, so refreshing it never duplicates
            // them.
            clearTaxSummary();
            //If there is a tax exempt number for the order, don't display the taxes.
            if (TextUtils.isEmpty(this.cart.getTransactionTaxExemptNumber())) {
                List<CartTax> taxes = this.cart.getTaxes();
                if (taxes != null) {
                    // Sorts the cart's own tax list in place, which also reorders it for everyone
                    // else who holds it.
                    Collections.sort(taxes);
                    for (CartTax tax : taxes) {
                        View taxSummaryItem = LayoutInflater.from(getActivity()).inflate(
                                R.layout.cart_tax_summary_list_item,
                                getTaxSummaryContainer(),
                                false);

                        ((TextView) taxSummaryItem.findViewById(R.id.tax_name_and_rate))
                                .setText(
                                        String.format(getString(R.string.cart_tax_summary_format),
                                                tax.getName(),
                                                PercentFormatter.formatPercent(tax.getRate())));

                        ((TextView) taxSummaryItem.findViewById(R.id.tax_amount))
                                .setText(CurrencyFormatter.format(false, tax.getAmount()));
                        getTaxSummaryContainer().addView(taxSummaryItem);
                    }
                }
            }
            List<CartFee> fees = this.cart.getFees();
            if (fees != null) {
                // Populate fees info - Use the map so fees with the same name and rate are added together
                TreeMap<String, BigDecimal> feeMap = new TreeMap<String, BigDecimal>();
                for (CartFee fee : fees) {
                    String feeName = String.format(getString(R.string.cart_tax_summary_format),
                            fee.getName(),
                            PercentFormatter.formatPercent(fee.getSetPercentage()));
                    // Fees whose formatted name and rate are the same share one row with their
                    // amounts summed. For example, two fees of 1.00 and 0.50 with the same label
                    // show as 1.50.
                    if (feeMap.containsKey(feeName)) {
                        BigDecimal newAmount = feeMap.get(feeName).add(fee.getAmount() != null ? fee.getAmount() : BigDecimal.ZERO);
                        feeMap.put(feeName, newAmount);
                    } else {
                        BigDecimal amount = fee.getAmount();
                        // A null amount on the first fee of a name is stored as zero.
                        if (amount == null) {
                            amount = BigDecimal.ZERO;
                        }
                        feeMap.put(feeName, amount);
                    }
                }
                // Populate the sidebar
                for (String key : feeMap.keySet()) {
                    View taxSummaryItem = LayoutInflater.from(getActivity()).inflate(
                            R.layout.cart_tax_summary_list_item,
                            getTaxSummaryContainer(),
                            false);

                    ((TextView) taxSummaryItem.findViewById(R.id.tax_name_and_rate))
                            .setText(key);                              // The "Tax Name (x.x%)" text
                    ((TextView) taxSummaryItem.findViewById(R.id.tax_amount))
                            .setText(CurrencyFormatter.format(false, feeMap.get(key)));    // The "$$$" price text
                    getTaxSummaryContainer().addView(taxSummaryItem);
                }
            }
        } else {
            clearTaxSummary();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection clicks are acted on only on AndroidPro and AndroidRegister devices, and only
        // when callbacks is set.
        if ((AppSettings.getDeviceType() == DeviceType.AndroidPro || AppSettings.getDeviceType() == DeviceType.AndroidRegister) && callbacks != null) {
            final CartObjectWrapper object = this.cartAdapter.getItem(position);
            if (selectionMode == SelectionMode.Editable) {
                //If we can find the raw cart data, get the original so the raw data can be operated on
                if (!object.isSelected()) {
                    callbacks.onCartFragmentSelectObject(this, findOriginalObject(object.getCartObject()));
                }

            } else if (selectionMode == SelectionMode.MultiSelect) {
                //If we can find the raw cart data, get the original so the raw data can be operated on
                //we are toggling the current selection between selected and unselected.
                object.setSelected(!object.isSelected());
                List<CartObject> selectedObjects = new ArrayList<>();
                //Add the selected items to the selected objects list.
                List<CartObjectWrapper> currentlySelectedObjects = cartAdapter.getSelectedItems();
                if (currentlySelectedObjects != null) {
                    for (CartObjectWrapper currentSelection : currentlySelectedObjects) {
                        //set the original objects in the selected objects
                        selectedObjects.add(findOriginalObject(currentSelection.getCartObject()));
                    }
                }
                cartAdapter.notifyDataSetChanged();
                callbacks.onCartFragmentSelectObjects(this, selectedObjects);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectionMode == SelectionMode.Editable) {

            final CartObject object = this.cartAdapter.getItem(position).getCartObject();

            if (callbacks != null && !cartAdapter.isCartObjectSelected(object)) {
                callbacks.onCartFragmentDeleteObject(CartFragment.this,findOriginalObject(object));
            }

        } else {
            PosLogger.logConfigWithTag(LOG_TAG, "Cart fragment not editable");
        }
        // Always reports the long click as consumed, so no normal click follows it, even when the
        // cart is not editable.
        return true;
    }
}
