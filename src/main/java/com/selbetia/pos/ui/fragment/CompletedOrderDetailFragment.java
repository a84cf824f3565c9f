/*
 * Shows one completed transaction (status, completion time, comment, server error and its items
 * through a nested CartFragment), or an empty-state message when no cart is bound. Views are bound
 * in onContentViewReady, which ViewStubFragment calls once the stub content inflates. In
 * restricted mode the detail text views are looked up in the activity's layout instead of this
 * fragment's. Callers bind a cart with setCart, drop it with clearCart or refresh it with
 * reloadCart, and each of these ends in bindCart, which switches between the detail and empty
 * states. showLoading hides both states and shows the progress bar.
 */
package com.selbetia.pos.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CompletedOrderDetailFragment extends ViewStubFragment {

    public static final String TAG = CompletedOrderDetailFragment.class.getName();

    private LinearLayout detailsContainer;
    private TextView statusText;
    private TextView dateText;
    private TextView commentText;
    private TextView errorText;
    private FrameLayout cartContainer;
    private TextView emptyCartLabel;
    private TextView trainingTopLabel;
    private TextView trainingBottomLabel;

    /**
     * Created lazily on the first reloadCart and then reused; it is only asked whether a
     * transaction number is still stored.
     */
    private CartDatabaseWriter transactionCache;
    private CartFragment cartFragment;
    private ProgressBar progressBar;

    /**
     * Transaction currently on screen; null means the empty state is showing. The error click
     * listener reads this field when it is clicked.
     */
    private Cart cart;

    /**
     * No arguments are set here; content arrives later through setCart.
     */
    public static CompletedOrderDetailFragment newInstance() {
        return new CompletedOrderDetailFragment();
    }

    public Cart getCart() {
        return cart;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.completed_orders_transaction_fragment;
    }

    @Override
    protected void onContentViewReady(View rootView, Bundle savedInstanceState) {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Restricted mode is on when it is forced, when hardware setup is required, or on a phone
        // or portrait layout. In that mode the detail views belong to the activity layout, so this
        // fragment never changes detailsContainer visibility there.
        if (isRestrictedMode()) {
            detailsContainer = (LinearLayout) getActivity().findViewById(R.id.completed_orders_transaction_details_container);
            statusText = (TextView) getActivity().findViewById(R.id.transaction_status);
            dateText = (TextView) getActivity().findViewById(R.id.transaction_datetime);
            commentText = (TextView) getActivity().findViewById(R.id.transaction_comment);
            errorText = (TextView) getActivity().findViewById(R.id.transaction_error);
            errorText.setTextColor(ButtonSelectors.scarletColors(getActivity()));
        } else {
            detailsContainer = (LinearLayout) rootView.findViewById(R.id.transaction_status_container);
            statusText = (TextView) rootView.findViewById(R.id.transaction_status);
            dateText = (TextView) rootView.findViewById(R.id.transaction_datetime);
            commentText = (TextView) rootView.findViewById(R.id.transaction_comment);
            errorText = (TextView) rootView.findViewById(R.id.transaction_error);
            errorText.setTextColor(ButtonSelectors.scarletColors(getActivity()));
        }

        cartContainer = (FrameLayout) rootView.findViewById(R.id.completed_orders_cart_fragment_container);
        emptyCartLabel = (TextView) rootView.findViewById(R.id.empty_cart_label);

        // Needs emptyCartLabel, so it must run after that view is found.
        updateEmptyText();

        // Looking the tag up first reuses an instance the FragmentManager already holds, so
        // recreating the view does not add a second cart fragment into the same container.
        cartFragment = (CartFragment) getFragmentManager().findFragmentByTag("COMPLETED_ORDER_TEMP_CART");

        if (cartFragment == null) {
            cartFragment = CartFragment.newInstance();
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .add(R.id.completed_orders_cart_fragment_container, cartFragment,
                            "COMPLETED_ORDER_TEMP_CART").commit();
        }

        // The training labels are only found when training mode is on at inflation, and bindCart
        // toggles them under the same check.
        if (AuthSettings.isTrainingMode()) {
            trainingTopLabel = (TextView) rootView.findViewById(R.id.training_mode_label_transaction_top);
            trainingBottomLabel = (TextView) rootView.findViewById(R.id.training_mode_label_transaction_bottom);

            trainingTopLabel.setVisibility(View.VISIBLE);
            trainingBottomLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses one of three empty texts: a three-part message for the book fair flavor when open
     * refund is on, a formatted action-plus-sale message for other flavors with open refund, or an
     * uppercased sale message otherwise.
     */
    private void updateEmptyText() {
        final String salesCheckLabel = getString(AppSettings.getSaleLabelRes(false));

        if (AppSettings.isOpenRefundEnabled()) {

            // Only the middle part is bolded with FontSpan; the other two branches bold the whole
            // label through its typeface.
            if (FlavorUtils.isBookFairFlavor()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.completed_orders_transaction_container_empty_open_refund_1));

                SpannableString ss2 = new SpannableString(getString(R.string.completed_orders_transaction_container_empty_open_refund_2));
                ss2.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getContext())), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(ss2);

                ssb.append(getString(R.string.completed_orders_transaction_container_empty_open_refund_3));

                emptyCartLabel.setText(ssb);

            } else {

                // The format takes the action label first and then the sale label.
                emptyCartLabel.setText(getString(R.string.completed_orders_transaction_container_empty_open_refund_format, getEmptyActionLabel(), salesCheckLabel));
                emptyCartLabel.setTypeface(emptyCartLabel.getTypeface(), Typeface.BOLD);
            }

        } else {
            emptyCartLabel.setText(getString(R.string.completed_orders_transaction_container_empty, salesCheckLabel).toUpperCase());
            emptyCartLabel.setTypeface(emptyCartLabel.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Retail accounts get the select-sale text, and every other account type gets the select-order
     * text.
     */
    private String getEmptyActionLabel() {
        final String action;
        if (AppSettings.getAccountType() == AccountType.Retail) {
            action = getString(R.string.select_sale);
        } else {
            action = getString(R.string.select_order);
        }
        return action;
    }

    /**
     * Does nothing until the content is inflated and a cart is bound. It re-reads the cart by
     * transaction number so that stored changes appear, and falls back to the empty state if that
     * number is no longer stored.
     */
    public void reloadCart() {
        if (isContentInflated() && cart != null) {

            if (transactionCache == null) {
                transactionCache = new CartDatabaseWriter(application);
            }

            if (transactionCache.exists(cart.getTransactionNumber())) {
                setCart(PrimaryCartManager.loadCart(cart.getTransactionNumber()));
            } else {
                setCart((Cart) null);
            }
        }
    }

    /**
     * Expects onContentViewReady to have run, since the views are assigned there. The progress bar
     * stays visible until a non-null cart is bound, because the empty branch of bindCart leaves it
     * as is.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);

        if (!isRestrictedMode()) {
            detailsContainer.setVisibility(View.GONE);
        }

        cartContainer.setVisibility(View.GONE);
        emptyCartLabel.setVisibility(View.GONE);
    }

    public void setCart(Cart cart) {
        this.cart = cart;
        bindCart();
    }

    /**
     * Has the same effect as setCart(null).
     */
    public void clearCart() {
        this.cart = null;
        bindCart();
    }

    private void bindCart() {

        // Handle cart detail being ready
        if (cart != null) {

            // Shows the status display name followed by the number, for example " #1042" for
            // transaction 1042.
            statusText.setText(cart.getTransactionStatusType().displayName + " #" + cart.getTransactionNumber());

            if (cart.getTransactionCompletionDateTime() != null) {
                // The pattern is applied in the app's configured time zone, so a 14:05 completion
                // shows its time as "2:05 PM".
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy @ h:mm a", Locale.getDefault());
                sdf.setTimeZone(AppSettings.getTimeZone());

                dateText.setText(sdf.format(cart.getTransactionCompletionDateTime()));
                dateText.setVisibility(View.VISIBLE);
            } else {
                dateText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(cart.getTransactionComments())) {
                commentText.setText(cart.getTransactionComments());
                commentText.setVisibility(View.VISIBLE);
            } else {
                commentText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(cart.getTransactionErrorMessage())) {
                errorText.setVisibility(View.VISIBLE);

                // The listener reads the cart field at click time, so the dialog shows the error
                // of whichever cart is bound at that moment.
                detailsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showTitledAlert(getActivity(),
                                getString(R.string.dialog_server_returned_error_title),
                                cart.getTransactionErrorMessage());
                    }
                });

            } else {
                errorText.setVisibility(View.GONE);
                // Removing the listener keeps an earlier cart's error dialog from opening for a
                // cart that has no error.
                detailsContainer.setOnClickListener(null);
            }

            cartFragment.setCart(cart, false);

            progressBar.setVisibility(View.GONE);

            if (!isRestrictedMode()) {
                detailsContainer.setVisibility(View.VISIBLE);
            }

            emptyCartLabel.setVisibility(View.GONE);
            cartContainer.setVisibility(View.VISIBLE);

            // The training labels are hidden while a transaction is shown and come back in the
            // empty state.
            if (AuthSettings.isTrainingMode()) {
                trainingTopLabel.setVisibility(View.GONE);
                trainingBottomLabel.setVisibility(View.GONE);
            }

        } else { // Handle cart detail being cleared/deselected

            if (!isRestrictedMode()) {
                detailsContainer.setVisibility(View.GONE);
            }

            // The listener is cleared even in restricted mode, where the container stays visible
            // in the activity layout.
            detailsContainer.setOnClickListener(null);

            emptyCartLabel.setVisibility(View.VISIBLE);
            cartContainer.setVisibility(View.GONE);

            if (AuthSettings.isTrainingMode()) {
                trainingTopLabel.setVisibility(View.VISIBLE);
                trainingBottomLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
