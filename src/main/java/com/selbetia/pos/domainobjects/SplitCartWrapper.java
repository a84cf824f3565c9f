/*
 * Builds and drives one split-order cart panel: it inflates a container view, attaches a
 * CartFragment to it under a random id, and tracks which cart objects the user has selected. The
 * selection list and the ready-to-move flag decide through updateViews which of the hold,
 * hold-and-send, create and move buttons are shown. Button clicks and selection changes are
 * reported to the owner through SplitCartWrapperCallbacks, passing mId so the owner can tell
 * several wrappers apart. Item removal and addition change mCart directly, then redraw the
 * fragment on the layout's message queue.
 */
package com.selbetia.pos.domainobjects;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SplitCartWrapper implements View.OnClickListener {

    /**
     * Random UUID string used both as the fragment tag and as the identifier passed back in
     * callbacks.
     */
    private final String mId;
    private Cart mCart;
    private boolean mScrollToBottom;
    private SplitCartWrapperCallbacks mCallbacks;
    private LinearLayout mCartLayout;
    private CartFragment mCartFragment;
    /**
     * Replaced wholesale by the list the fragment reports in onCartFragmentSelectObjects, not
     * copied.
     */
    private List<CartObject> mSelectedCartObjects;

    private ImageView mImgUnprintedItems;
    private Button mBtnHold;
    private Button mBtnHoldSend;
    private Button mBtnCreate;
    private Button mBtnMove;
    private boolean mIsReadyToMoveItems;

    public SplitCartWrapper(final FragmentActivity fragmentActivity, final LinearLayout parentView, final Cart cart, final boolean scrollToBottom, final SplitCartWrapperCallbacks callbacks) {
        if (fragmentActivity == null || parentView == null || cart == null || callbacks == null) {
            throw new IllegalArgumentException("Invalid FragmentActivity/LinearLayout/Cart/SplitOrderCartWrapperCallbacks");
        }

        mId = UUID.randomUUID().toString();

        LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.split_order_cart_container, parentView, false);

        mCart = cart;
        mScrollToBottom = scrollToBottom;
        mCallbacks = callbacks;

        // The lookup uses the freshly generated mId as tag, so it returns a fragment only if one
        // was already added under that tag.
        mCartFragment = (CartFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag(mId);
        if (mCartFragment == null) {
            mCartFragment = CartFragment.newInstance();

            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.cart_fragment_container);
            // The inflated layout carries fixed ids; giving this container a generated id keeps
            // each wrapper's fragment bound to its own container when several wrappers share one
            // activity.
            frameLayout.setId(View.generateViewId());

            // commit() is asynchronous, so the fragment's view does not exist yet; the cart is
            // handed over later in onCartFragmentViewCreated.
            fragmentActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(frameLayout.getId(), mCartFragment, mId)
                    .commit();
        }
        mCartFragment.setCallbacks(new WrapperCartFragmentCallbacks());

        TextView txtOrderInfo = (TextView) view.findViewById(R.id.txt_order_info);
        if (!TextUtils.isEmpty(mCart.getTransactionOrderName())) {
            txtOrderInfo.setText(mCart.getTransactionOrderName());
        } else {
            // Without an order name the label falls back to "<order type> <time>", with the
            // creation time formatted in the app's time zone, e.g. a creation at 15:45 shows "...
            // 3:45 PM".
            SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a", Locale.US);
            sdfTime.setTimeZone(AppSettings.getTimeZone());
            txtOrderInfo.setText(
                    String.format(Locale.getDefault(),
                            "%1$s %2$s",
                            mCart.getTransactionOrderType(),
                            sdfTime.format(mCart.getTransactionCreationDateTime())
                    )
            );
        }

        mImgUnprintedItems = (ImageView) view.findViewById(R.id.img_unprinted_items);
        ImageViewCompat.setImageTintList(mImgUnprintedItems, ButtonSelectors.scarletColors(fragmentActivity));

        mBtnHold = (Button) view.findViewById(R.id.btn_hold);
        // Generated ids keep the four buttons distinct across wrappers; onClick compares view
        // references, so it does not depend on these ids.
        mBtnHold.setId(View.generateViewId());
        mBtnHold.setOnClickListener(this);

        mBtnHoldSend = (Button) view.findViewById(R.id.btn_hold_send);
        mBtnHoldSend.setId(View.generateViewId());
        mBtnHoldSend.setOnClickListener(this);

        mBtnCreate = (Button) view.findViewById(R.id.btn_create);
        mBtnCreate.setText(fragmentActivity.getString(R.string.split_order_btn_create, fragmentActivity.getString(AppSettings.getSaleLabelRes(false))));
        mBtnCreate.setId(View.generateViewId());
        mBtnCreate.setOnClickListener(this);
        mBtnCreate.setTextColor(ButtonSelectors.burntOrangeColors(fragmentActivity));

        mBtnMove = (Button) view.findViewById(R.id.btn_move);
        mBtnMove.setId(View.generateViewId());
        mBtnMove.setOnClickListener(this);
        mBtnMove.setTextColor(ButtonSelectors.blueColors(fragmentActivity));

        mCartLayout = (LinearLayout) view;
        mSelectedCartObjects = new ArrayList<>();

        updateViews();
    }

    // Getters

    public String getId() {
        return mId;
    }

    public Cart getCart() {
        return mCart;
    }

    public LinearLayout getCartLayout() {
        return mCartLayout;
    }

    public CartFragment getCartFragment() {
        return mCartFragment;
    }

    public List<CartObject> getSelectedCartObjects() {
        return mSelectedCartObjects;
    }

    // Setters

    public void updateViews() {
        // Priority is selection first, then ready-to-move, then the default hold state; e.g. with
        // one item selected and the move flag set, only the create button is shown.
        if (!mSelectedCartObjects.isEmpty()) {
            mBtnCreate.setVisibility(View.VISIBLE);
            mBtnHold.setVisibility(View.GONE);
            mBtnHoldSend.setVisibility(View.GONE);
            mBtnMove.setVisibility(View.GONE);
        } else if (mIsReadyToMoveItems) {
            mBtnMove.setVisibility(View.VISIBLE);
            mBtnHold.setVisibility(View.GONE);
            mBtnHoldSend.setVisibility(View.GONE);
            mBtnCreate.setVisibility(View.GONE);
        } else {
            mBtnHold.setVisibility(View.VISIBLE);
            // The unprinted-items icon is toggled only in this default branch, so in the other two
            // states it keeps whatever visibility it last had.
            if (mCart.hasUnprintedItems()) {
                mImgUnprintedItems.setVisibility(View.VISIBLE);
                mBtnHoldSend.setVisibility(View.VISIBLE);
            } else {
                mImgUnprintedItems.setVisibility(View.GONE);
                mBtnHoldSend.setVisibility(View.GONE);
            }
            mBtnCreate.setVisibility(View.GONE);
            mBtnMove.setVisibility(View.GONE);
        }
    }

    public void setReadyToMoveItems(final boolean isReadyToMoveItems) {
        mIsReadyToMoveItems = isReadyToMoveItems;
        updateViews();
    }

    public void removeSelectedItems() {
        if (!mSelectedCartObjects.isEmpty()) {
            // Each selected object is removed from the cart before the selection is cleared, so
            // the owner is notified only after the cart no longer holds them.
            for (CartObject selectedCartPair : mSelectedCartObjects) {
                mCart.removeObject(selectedCartPair);
            }
            mSelectedCartObjects.clear();
            refreshCartFragment();
            updateViews();
            mCallbacks.onSelectedItemsUpdated();
        }
    }

    /**
     * Each map key supplies the cart item and its value supplies that item's tax list; a null or
     * empty map changes nothing. Unlike removeSelectedItems, this does not fire
     * onSelectedItemsUpdated.
     */
    public void addItems(final Map<CartObject, List<CartTax>> cartObjectPairs) {
        if (cartObjectPairs != null && !cartObjectPairs.isEmpty()) {
            for (CartObject cartObj : cartObjectPairs.keySet()) {
                mCart.addItem(cartObj.getCartItem(), cartObjectPairs.get(cartObj));
            }
            refreshCartFragment();
            updateViews();
        }
    }

    // View.OnClickListener

    @Override
    public void onClick(final View view) {
        if (view == mBtnHold) {
            mCallbacks.onHoldCart(mId);
        } else if (view == mBtnHoldSend) {
            mCallbacks.onHoldSendCart(mId);
        } else if (view == mBtnCreate) {
            // Both guards keep at least one item in this cart: with 3 items and 3 selected the
            // second toast shows, with 3 items and 2 selected the owner is asked to create a new
            // split cart.
            if (mCart.getCartObjects().size() == 1) {
                DeviceHelper.showToast("Can't create new order with last remaining item", Toast.LENGTH_LONG);
            } else if (mCart.getCartObjects().size() == mSelectedCartObjects.size()) {
                DeviceHelper.showToast("Can't create new order with all items selected", Toast.LENGTH_LONG);
            } else {
                mCallbacks.onCreateNewSplitCart();
            }
        } else if (view == mBtnMove) {
            mCallbacks.onAcquireSelectedItems(mId);
        }
    }

    // CartFragmentCallbacks

    private class WrapperCartFragmentCallbacks implements CartFragment.CartFragmentCallbacks {

        @Override
        public void onCartFragmentViewCreated(final CartFragment fragment) {
            // Runs once the fragment view exists, which is the earliest point setCart can be
            // applied after the asynchronous commit.
            mCartFragment.setCart(mCart, mScrollToBottom);
        }

        @Override
        public void onCartFragmentSelectObject(final CartFragment fragment, final CartObject cartObject) {

        }

        @Override
        public void onCartFragmentSelectObjects(final CartFragment fragment, final List<CartObject> cartObjects) {
            // Button visibility is not recalculated here; it follows only on a later updateViews
            // call.
            mSelectedCartObjects = cartObjects;
            mCallbacks.onSelectedItemsUpdated();
        }

        @Override
        public void onCartFragmentDeleteObject(final CartFragment fragment, final CartObject cartObject) {

        }
    }

    // Callback interface

    public interface SplitCartWrapperCallbacks {
        /**
         * Each wrapper-specific callback carries the wrapper id; onCreateNewSplitCart and
         * onSelectedItemsUpdated carry none.
         */
        void onHoldCart(String wrapperId);

        void onHoldSendCart(String wrapperId);

        void onCreateNewSplitCart();

        void onSelectedItemsUpdated();

        void onAcquireSelectedItems(String wrapperId);
    }

    // Private helper methods

    private void refreshCartFragment() {
        // Posting defers setCart to the layout's message queue, so it runs after the current cart
        // change finishes, and always without scrolling to the bottom.
        mCartLayout.post(new Runnable() {
            @Override
            public void run() {
                mCartFragment.setCart(mCart, false);
            }
        });
    }
}
