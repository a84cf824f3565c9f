/*
 * Shows the lines being refunded from a sale and the refund totals, using two carts the host sets:
 * the original cart and the refund cart. The host activity must implement the callback interface,
 * which the fragment calls once its views are found. Both carts must be set before refreshItems is
 * called; otherwise it shows the empty state with zero totals right away. refreshItems pairs each
 * refund line with its original line on a background thread, then fills the list and totals on the
 * main thread, but only while the fragment is resumed.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.ui.adapters.SelectedRefundItemsAdapter;
import com.selbetia.pos.ui.misc.CartItemWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RefundItemsFragment extends BaseFragment2 {

    private RefundItemsItemFragmentCallbacks callbacks;
    private Cart originalCart;
    private Cart refundCart;

    private ListView itemList;
    private FrameLayout progressContainer;
    private TextView emptyView;
    private TextView subtotalView;
    private LinearLayout discountContainer;
    private TextView discountTotalView;
    private TextView taxAmountView;
    private TextView totalAmountView;
    /**
     * True only between onResume and onPause; the background task checks it before touching any
     * view, and drops its result when false.
     */
    private boolean resumed;

    private SelectedRefundItemsAdapter adapter;

    public void setOriginalCart(Cart cart) {
        this.originalCart = cart;
    }

    public void setRefundCart(Cart cart) {
        this.refundCart = cart;
    }

    public static RefundItemsFragment newInstance() {
        RefundItemsFragment fragment = new RefundItemsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the cast failure is only logged
            // and callbacks keeps its previous value.
            callbacks = (RefundItemsItemFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            PosLogger.logConfigWithTag(tag, activity.toString() + " doesn't implement RefundItemsItemFragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.refund_items_tender_items_fragment, container, false);

        itemList = (ListView) v.findViewById(R.id.selected_items_list);
        progressContainer = (FrameLayout) v.findViewById(R.id.item_list_progress_container);
        emptyView = (TextView) v.findViewById(R.id.empty_selected_items);
        subtotalView = (TextView)v.findViewById(R.id.receipt_subtotal_amount);
        discountContainer = (LinearLayout)v.findViewById(R.id.discount_container);
        discountTotalView = (TextView)v.findViewById(R.id.receipt_discounttotal_amount);
        taxAmountView = (TextView)v.findViewById(R.id.receipt_tax_amount);
        totalAmountView = (TextView)v.findViewById(R.id.receipt_total_amount);

        // Put a 16dp margin around the totals container.
        //
        LinearLayout lay = (LinearLayout)v.findViewById(R.id.totals_container);

        // The cast requires the totals container's parent in this layout to be a RelativeLayout,
        // or a ClassCastException is thrown.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)lay.getLayoutParams();
        int margin = DisplayUtils.dpToPx(getActivity(), 16);
        rl.setMargins(margin, margin, margin, margin);
        // Changing margins on the existing params object does not relayout by itself, so a new
        // layout pass is requested.
        lay.requestLayout();


        // Adapt the receipt totals view: relabel the total and hide the item count
        // and the tax summary image.
        //
        TextView receiptTotalLabel = (TextView)v.findViewById(R.id.receipt_total_label);
        receiptTotalLabel.setText(getString(R.string.refund_items_refund_total));

        View v2 = v.findViewById(R.id.receipt_item_count);
        v2.setVisibility(View.GONE);

        ImageView iv = (ImageView)v.findViewById(R.id.tax_summary_image);
        iv.setVisibility(View.GONE);


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has found every view, so the host can call refreshItems from
        // this callback without hitting unset view fields.
        callbacks.onItemsFragmentReady(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public void refreshItems() {

        if (originalCart != null && refundCart != null) {

            // The thread pool executor runs this task alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new AsyncTask<Void, Void, List<CartItemWrapper>>() {

                @Override
                protected List<CartItemWrapper> doInBackground(Void... params) {

                    List<CartObject> originalItems = originalCart.getItems();
                    List<CartObject> refundItems = refundCart.getItems();

                    List<CartItemWrapper> itemWrappers = new ArrayList<CartItemWrapper>();

                    // The same partial-refund flag is passed to every wrapper built below.
                    boolean partialRefund = originalCart.getTransactionStatusType() == TransactionStatusType.PartiallyRefunded;

                    // Result order follows the refund cart; a refund line whose parent number
                    // matches no original item number is left out, and only the first matching
                    // original line is used because of the break.
                    for (CartObject refundItem : refundItems) {

                        CartItem refundCartItem = refundItem.getCartItem();

                        for (CartObject originalItem : originalItems) {

                            CartItem originalCartItem = originalItem.getCartItem();

                            if (refundCartItem.getParentItemNumber() == originalCartItem.getItemNumber()) {

                                CartItemWrapper c = new CartItemWrapper(false, refundCartItem, false, true, partialRefund);
                                // The absolute values make the sign of the refund quantity
                                // irrelevant; for an original quantity of 3 and a refund quantity
                                // of -1 or 1, the extended price field gets 1 and the quantity
                                // gets 3 - 1 = 2.
                                c.setExtendedPrice(refundCartItem.getQuantity().abs());
                                c.setQuantity(originalCartItem.getQuantity().subtract(refundCartItem.getQuantity().abs()));
                                // The adjusted total is likewise stored without its sign.
                                c.setAdjustment(refundCartItem.getAdjustedTotal().abs());
                                itemWrappers.add(c);
                                break;
                            }
                        }
                    }

                    return itemWrappers;
                }

                @Override
                protected void onPostExecute(final List<CartItemWrapper> result) {

                    // When the fragment is not resumed, nothing is shown, including the progress
                    // container, which stays visible.
                    if (resumed) {
                        if (result.size() > 0) {
                            adapter = new SelectedRefundItemsAdapter(getActivity(), result);
                            itemList.setAdapter(adapter);
                            emptyView.setVisibility(View.GONE);
                            itemList.setVisibility(View.VISIBLE);
                            // Totals come from the refund cart, not the original cart.
                            updateTotals(refundCart);
                        } else {
                            updateTotals(null);
                            itemList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        progressContainer.setVisibility(View.GONE);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // This branch runs on the caller's thread at once, so the views must already exist.
            itemList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            updateTotals(null);
        }
    }


    /**
     * A null cart shows zero for every amount and hides the discount row; otherwise subtotal, tax
     * and grand total are shown without their sign.
     */
    private void updateTotals(Cart cart) {

        if (cart != null) {
            subtotalView.setText(CurrencyFormatter.format(false, cart.getSubtotal().abs()));
            taxAmountView.setText(CurrencyFormatter.format(false, cart.getTaxAmount().abs()));
            BigDecimal discountAmt = cart.getDiscountTotal();

            // The discount row is hidden when the discount is null or zero; a discount of 5.00 is
            // shown as -5.00 and one of -5.00 as 5.00, because only negate is applied.
            if (discountAmt != null && discountAmt.abs().compareTo(BigDecimal.ZERO) > 0) {
                discountContainer.setVisibility(View.VISIBLE);
                discountTotalView.setText(CurrencyFormatter.format(false, discountAmt.negate()));
            } else {
                discountContainer.setVisibility(View.GONE);
            }

            totalAmountView.setText(CurrencyFormatter.format(true, cart.getGrandTotal().abs()));
        }
        else {
            subtotalView.setText(CurrencyFormatter.format(false, BigDecimal.ZERO));
            taxAmountView.setText(CurrencyFormatter.format(false, BigDecimal.ZERO));
            discountContainer.setVisibility(View.GONE);
            totalAmountView.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        }
    }

    /**
     * The host activity implements this; it is told when the fragment's views are ready so it can
     * supply the carts and refresh.
     */
    public interface RefundItemsItemFragmentCallbacks {
        public void onItemsFragmentReady(RefundItemsFragment refundItemsFragment);
    }
}
