/*
 * Shows one order's cart read-only inside a dialog, with a header giving the order number,
 * identifier and creation time, and reports whether the user confirmed or cancelled. configure
 * supplies the title, message, order id and callbacks, and onCreateView builds the header and adds
 * a child CartFragment. When that fragment's view is created, it triggers a cart load under loader
 * id 133 on the activity's LoaderManager. While the load runs, showLoading hides the header and
 * cart and disables the positive button. When the Cart arrives, the loader is destroyed and
 * showCart is posted to the main looper to fill the views and re-enable confirming; the optional
 * message appears only for carts that contain discounts.
 */
package com.selbetia.pos.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.async.cart.CartLoader;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * <code>DialogFragment</code> instance which displays its own <code>Cart</code> data based off a provided
 * {@link #configure(String, String, long, CartDialogCallbacks)} method.
 */
public class CartDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = CartDialogFragment.class.getName();
    private LinearLayout cartHeaderContainer;
    private FrameLayout cartProgressContainer;
    private FrameLayout cartFragmentContainer;
    private TextView orderNumberText;
    private TextView identifierText;
    private TextView creationTimeText;
    /**
     * Built in onCreateView with the device locale but the app's configured time zone, so creation
     * times show in that zone. showCart uses it, so it must exist before a load finishes.
     */
    private SimpleDateFormat dateFormat;
    private TextView messageText;
    private View messageDivider;
    private Button negativeButton;
    private String titleText;
    private String messageBody;
    private Button positiveButton;
    /**
     * The order whose cart is loaded and passed to onConfirm. It is saved and restored together
     * with the title and message, so a recreated dialog points at the same order.
     */
    private long orderId;
    /**
     * May be null, as after recreation; onClick then only dismisses the dialog.
     */
    private CartDialogCallbacks callbacks;
    /**
     * Bound to the application's main looper. onLoadFinished posts showCart through it, so view
     * updates run on the main thread after the loader callback has returned.
     */
    private Handler handler;

    public static CartDialogFragment newInstance() {
        return new CartDialogFragment();
    }

    /**
     * Must be called before the dialog is shown: onCreateView reads the title and message, and the
     * loader and onLoadFinished use orderId and the handler set here. A recreated dialog calls it
     * itself from its saved state.
     */
    public void configure(final String pTitleText, final String pMessageBody, final long pOrderId, final CartDialogCallbacks pCallbacks) {
        titleText = pTitleText;
        messageBody = pMessageBody;
        orderId = pOrderId;
        callbacks = pCallbacks;
        // app comes from the base class. Each configure call makes a new handler, including the
        // call from onCreate after recreation.
        handler = new Handler(app.getMainLooper());
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // A dialog recreated by the system gets no configure call, so it takes back what the last
        // one saved; its callbacks cannot be saved and stay unset.
        if (pSavedInstanceState != null) {
            configure(pSavedInstanceState.getString("title"), pSavedInstanceState.getString("message"), pSavedInstanceState.getLong("order_id"), null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        // Only the title, message and order id are written here. Callbacks and the loaded Cart are
        // not saved.
        pOutState.putString("title", titleText);
        pOutState.putString("message", messageBody);
        pOutState.putLong("order_id", orderId);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.cart_dialog_fragment, pContainer, false);

        // Pattern: two-digit month, day and year, the literal text ' @ ', then the unpadded
        // 12-hour time and the AM/PM marker.
        dateFormat = new SimpleDateFormat("MM/dd/yy' @ 'h:mm a", Locale.getDefault());
        dateFormat.setTimeZone(AppSettings.getTimeZone());
        cartProgressContainer = (FrameLayout) view.findViewById(R.id.cart_dialog_cart_progress_container);
        cartFragmentContainer = (FrameLayout) view.findViewById(R.id.cart_dialog_cart_fragment_container);
        cartHeaderContainer = (LinearLayout) view.findViewById(R.id.cart_dialog_cart_header_container);
        orderNumberText = (TextView) view.findViewById(R.id.transaction_order_type_order_number);
        identifierText = (TextView) view.findViewById(R.id.transaction_identifier);
        creationTimeText = (TextView) view.findViewById(R.id.transaction_creation_time);

        // The title view keeps its layout-default visibility unless a non-empty title was
        // configured.
        if (!TextUtils.isEmpty(titleText)) {
            TextView titleTv = (TextView) view.findViewById(R.id.title);
            titleTv.setText(titleText);
            titleTv.setVisibility(View.VISIBLE);
        }

        // The message is looked up and filled only when one exists, and it is not made visible
        // here; showMessage reveals it later, only for carts with discounts. Leaving messageText
        // null is how showMessage knows there is nothing to show.
        if (!TextUtils.isEmpty(messageBody)) {
            messageText = (TextView) view.findViewById(R.id.message);
            messageText.setText(messageBody);
            messageDivider = view.findViewById(R.id.message_cart_divider);
        }

        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(this);

        // Reuses a CartFragment the child manager already holds under this tag, as after
        // recreation, so a second one is not added to the container.
        CartFragment cartFragment = (CartFragment) getChildFragmentManager().findFragmentByTag("CART_DIALOG_TEMP_CART");
        if (cartFragment == null) {
            cartFragment = CartFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.cart_dialog_cart_fragment_container, cartFragment, "CART_DIALOG_TEMP_CART")
                    .commit();
        }

        // Set on both a new and a reused fragment, because this listener is what calls loadCart
        // once the fragment's view exists.
        cartFragment.setCallbacks(new CartFragmentListener());

        // disable cancel on outside clicks
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    /**
     * A click has effect only when the base class allows it. Every allowed click dismisses first.
     * The negative button also destroys loader 133 before onCancel, and the positive button hands
     * the configured orderId to onConfirm; with null callbacks, dismissal is all that happens.
     */
    public void onClick(View pView) {
        if (super.isClickAllowed()) {
            dismiss();
            if (callbacks != null) {
                if (pView == negativeButton) {
                    getActivity().getSupportLoaderManager().destroyLoader(133);
                    callbacks.onCancel();
                }
                else if (pView == positiveButton) {
                    callbacks.onConfirm(orderId);
                }
            }
        }
    }

    private void loadCart(final long pOrderId, final CartFragment pCartFragment) {
        // Uses the activity's LoaderManager rather than the fragment's, so id 133 is shared across
        // that activity. restartLoader replaces any earlier loader under that id with one bound to
        // this order and fragment.
        getActivity().getSupportLoaderManager().restartLoader(133, null, new CartLoaderCallbacks(pOrderId, pCartFragment));

        if (getActivity().getSupportLoaderManager().getLoader(133).isStarted()) {
            // the loader is already running, so show the progress state
            showLoading();
        }
    }

    /**
     * Hides the header and cart behind the progress container and disables confirming, so
     * onConfirm cannot fire before a cart is shown. showCart reverses each of these four changes.
     */
    private void showLoading() {
        cartHeaderContainer.setVisibility(View.GONE);
        cartFragmentContainer.setVisibility(View.GONE);
        cartProgressContainer.setVisibility(View.VISIBLE);
        positiveButton.setEnabled(false);
    }

    /**
     * Fills the cart fragment and header from a loaded Cart, then switches back from the progress
     * state. Selection display is turned off in the cart fragment, and the listener ignores
     * selection and delete events.
     */
    private void showCart(final Cart pCart, final CartFragment pCartFragment) {
        if (pCart.containsDiscounts()) {
            showMessage();
        }

        pCartFragment.setCart(pCart, false);
        pCartFragment.setShowSelection(false);

        // The order line is built from the open-order string resource with three arguments: the
        // transaction order type, the app's sale label, and the batch order number.
        orderNumberText.setText(getString(R.string.open_order_transaction_order_type_order_number,
                pCart.getTransactionOrderType(),
                getString(AppSettings.getSaleLabelRes(false)),
                pCart.getBatchOrderNumber()));

        String identifierName = pCart.getTransactionIdentifierName();
        // The else branch hides the identifier explicitly, so an identifier made visible by an
        // earlier showCart does not stay on screen for a cart without one.
        if (!TextUtils.isEmpty(identifierName)) {
            identifierText.setText(identifierName);
            identifierText.setVisibility(View.VISIBLE);
        }
        else {
            identifierText.setVisibility(View.GONE);
        }

        // The creation time is formatted with dateFormat and inserted into the created-at string
        // resource.
        creationTimeText.setText(String.format(getString(R.string.open_order_created_at), dateFormat.format(pCart.getTransactionCreationDateTime())));

        cartProgressContainer.setVisibility(View.GONE);
        cartHeaderContainer.setVisibility(View.VISIBLE);
        cartFragmentContainer.setVisibility(View.VISIBLE);
        positiveButton.setEnabled(true);
    }

    /**
     * Does nothing when no message was configured. messageDivider is assigned only alongside
     * messageText, so it is set whenever this branch runs.
     */
    private void showMessage() {
        if (messageText != null) {
            messageText.setVisibility(View.VISIBLE);
            messageDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener interface used to handle button callbacks.
     */
    public interface CartDialogCallbacks {

        /**
         * Callback when the positive button is clicked.
         */
        void onConfirm(long pOrderId);

        /**
         * Callback when the negative button is clicked.
         */
        void onCancel();

    }

    /**
     * Internal listener class to detect callback when the CartFragment view is first created.  When this occurs,
     * it starts loading the Cart.
     */
    private class CartFragmentListener implements CartFragment.CartFragmentCallbacks {

        @Override
        public void onCartFragmentViewCreated(final CartFragment pCartFragment) {
            // The cart for orderId is loaded only once the child fragment reports its view
            // created, and again each time it reports this.
            loadCart(orderId, pCartFragment);
        }

        @Override
        public void onCartFragmentSelectObject(final CartFragment pCartFragment, final CartObject pCartObject) {
            // no-op
        }

        @Override
        public void onCartFragmentSelectObjects(final CartFragment pCartFragment, final List<CartObject> pCartObject) {
            // no-op
        }

        @Override
        public void onCartFragmentDeleteObject(final CartFragment pCartFragment, final CartObject pCartObject) {
            // no-op
        }

    }

    /**
     * Internal callback class that allows the DialogFragment to load its own Cart data.
     */
    private class CartLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cart> {

        /**
         * Each instance holds the order id and fragment from the loadCart call that made it, so
         * the loader and the result use those values rather than later field values.
         */
        private CartFragment cartFragment;
        private long orderId;

        CartLoaderCallbacks(final long pOrderId, final CartFragment pCartFragment) {
            orderId = pOrderId;
            cartFragment = pCartFragment;
        }

        @Override
        public Loader<Cart> onCreateLoader(final int pId, final Bundle pArgs) {
            // Called when the LoaderManager creates a new loader for id 133, so the progress state
            // appears as the load begins.
            showLoading();
            return new CartLoader(getContext(), orderId);
        }

        @Override
        public void onLoadFinished(final Loader<Cart> pLoader, final Cart pCart) {
            // isDestroyed comes from the base class; once it is set, the result is dropped and the
            // loader left alone. Otherwise the loader is destroyed right away, so it does not
            // deliver again, and showCart is posted rather than called directly, so view changes
            // happen after this callback returns.
            if (!isDestroyed) {
                getActivity().getSupportLoaderManager().destroyLoader(pLoader.getId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCart(pCart, cartFragment);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(final Loader<Cart> pLoader) {
            // A reset loader means its data is gone, so the dialog falls back to the progress
            // state unless it has been destroyed.
            if (!isDestroyed) {
                showLoading();
            }
        }

    }

}
