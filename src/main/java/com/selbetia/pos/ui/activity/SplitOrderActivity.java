/*
 * Lets the user spread the primary cart's items across several in-memory carts and hold them,
 * optionally sending them to stations first. onCreate starts with one cart built from the primary
 * cart, and the SplitCartCallbacks move selected items between carts, create new carts and start
 * holds. A hold runs through holdCarts, startHold and a CartSplitTask. When the task ends, either
 * sendToStations walks the held carts one at a time through StationPrinter and
 * StationPrintCallbacks, or onHoldComplete runs at once. onHoldComplete clears the holdInProgress
 * flag and finishes with RESULT_OK once all carts were held or none has items left, while Back
 * finishes with RESULT_CANCELED.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.cart.CartSplitTask;
import com.selbetia.pos.async.tasks.StationPrinter;
import com.selbetia.pos.devices.StationUtils;
import com.selbetia.pos.domainobjects.SplitCartWrapper;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplitOrderActivity extends BaseSessionActivity {
    /**
     * Set by holdCarts and cleared only in onHoldComplete, so a second hold request made while one
     * is running is dropped, not queued.
     */
    private AtomicBoolean holdInProgress;
    /**
     * Primary transaction number captured by startHold; returned as the hold_all_action extra and
     * used to print the first cart when every cart is held.
     */
    private Long holdAllActionId;
    /**
     * True when holdIds covers every wrapper; decides whether a progress dialog is shown and
     * whether the screen closes after the hold.
     */
    private boolean allCartsSelected;
    /**
     * Copy of the ids being held in the current hold.
     */
    private List<String> holdIds;
    /**
     * Queue of held cart ids still to send; sendNextCartToStations reads the head and onCartSent
     * removes it.
     */
    private List<String> pendingStationIds;

    private HorizontalScrollView scrollContainer;
    private LinearLayout contentContainer;
    private TextView selectText;
    /**
     * Numbers split carts for their names; starts at 1 for the first cart and only ever rises, so
     * removing carts never reuses a number.
     */
    private int cartCounter;
    private List<SplitCartWrapper> cartWrappers;
    private MainNavigation navigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_order_activity);

        selectText = (TextView) findViewById(R.id.select_text);
        selectText.setText(getString(R.string.split_order_text, getString(AppSettings.getSaleLabelRes(false)).toLowerCase()));
        scrollContainer = (HorizontalScrollView) findViewById(R.id.scrolling_container);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        cartWrappers = new ArrayList<SplitCartWrapper>();

        setupNavigation();

        // Copy the primary cart's transaction fields into a new in-memory cart
        Cart newCart = PrimaryCartManager.createInMemoryCart(
                BatchManager.getCurrentBatchNumber(),
                PrimaryCartManager.getPrimaryCart().getTransactionOrderType(),
                PrimaryCartManager.getPrimaryCart().getTransactionOrderName(),
                PrimaryCartManager.getPrimaryCart().getTransactionIdentifierName(),
                PrimaryCartManager.getPrimaryCart().getTransactionUserId(),
                PrimaryCartManager.getPrimaryCart().getTransactionNotes(),
                PrimaryCartManager.getPrimaryCart().getTransactionPrefs());
        // The first wrapper always holds this copy of the primary cart; startHold
        // and the station send rely on index 0 being it.
        newCart.addCart(PrimaryCartManager.getPrimaryCart(), false);
        addCartWrapper(newCart, false);

        cartCounter = 1;
        holdInProgress = new AtomicBoolean(false);

        AnalyticsTracker.sendScreenView("Split Order");
    }

    private void setupNavigation() {
        navigation = (MainNavigation) findViewById(R.id.main_navigation);

        navigation.initLayout();

        // Set up Back button
        navigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    confirmCancel();
                }
            }
        });

        // Set up Hold/Send button
        navigation.getHoldSendAllButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    holdCarts(getAllWrapperIds(), true);
                }
            }
        });

        // Set up Hold button
        navigation.showHoldButtons();
        navigation.getHoldAllButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    holdCarts(getAllWrapperIds(), false);
                }
            }
        });
    }

    /**
     * Builds the wrapper, appends its layout to the row and registers it, then returns its id so
     * callers can target it, as onCreateNewSplitCart does when moving items in.
     */
    private String addCartWrapper(Cart cart, boolean isRecentlyCreated) {
        final SplitCartWrapper wrapper = new SplitCartWrapper(
                this,
                contentContainer,
                cart,
                isRecentlyCreated,
                new SplitCartCallbacks());
        wrapper.getCartFragment().setSelectionMode(CartFragment.SelectionMode.MultiSelect);
        contentContainer.addView(wrapper.getCartLayout());
        cartWrappers.add(wrapper);

        // Scroll right so the newly added cart is in view
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than run at once so the new layout has been measured and getRight
                // reflects its position.
                scrollContainer.smoothScrollTo(wrapper.getCartLayout().getRight(), wrapper.getCartLayout().getTop());
            }
        });
        updateCartCounter();
        return wrapper.getId();
    }

    /**
     * Shows the hint text only while one cart or none exists, and shows the send button when any
     * cart still has unprinted items.
     */
    private void updateCartCounter() {
        if (cartWrappers.size() <= 1)
            selectText.setVisibility(View.VISIBLE);
        else
            selectText.setVisibility(View.GONE);

        boolean sendVisible = false;
        for (SplitCartWrapper wrapper : cartWrappers)
            sendVisible = (wrapper.getCart().hasUnprintedItems()) ? true : sendVisible;
        if (sendVisible)
            navigation.showSendButton();
        else
            navigation.hideSendButton();
    }

    /**
     * With one cart the screen cancels at once; with more it asks first, and the second button
     * gets no listener, so choosing it does not cancel.
     */
    private void confirmCancel() {
        if (cartWrappers.size() > 1) {
            DialogHelper.showTwoButtonAlert(
                    this,
                    getString(R.string.please_confirm),
                    getString(R.string.split_order_cancel_confirm),
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelAndFinish();
                        }
                    },
                    getString(R.string.cancel),
                    null
            );
        } else {
            cancelAndFinish();
        }
    }

    /**
     * Gathers the selected items of every other cart, each with its taxes from the cart it came
     * from, removes them there, and adds them all to the destination in one call; the
     * destination's own selection stays where it is.
     */
    private void acquireSelectedItems(String destinationCartId) {
        Map<CartObject, List<CartTax>> allIncomingItems = new HashMap<CartObject, List<CartTax>>();
        SplitCartWrapper destinationWrapper = null;
        Iterator<SplitCartWrapper> iterator = cartWrappers.iterator();
        while (iterator.hasNext()) {
            SplitCartWrapper wrapper = iterator.next();
            if (!wrapper.getId().equals(destinationCartId)) {
                for (CartObject selectedItem : wrapper.getSelectedCartObjects())
                    allIncomingItems.put(
                            selectedItem,
                            wrapper.getCart().getAssociatedTaxesForItem(selectedItem));
                wrapper.removeSelectedItems();
                // A source cart emptied by the move leaves both the screen and the list; removing
                // through the iterator keeps the loop valid while doing so.
                if (wrapper.getCart().getObjectCount() == 0) {
                    contentContainer.removeView(wrapper.getCartLayout());
                    iterator.remove();
                }
            } else {
                destinationWrapper = wrapper;
            }
        }
        if (destinationWrapper != null)
            destinationWrapper.addItems(allIncomingItems);
    }

    private List<String> getAllWrapperIds() {
        List<String> list = new ArrayList<String>();
        for (SplitCartWrapper wrapper : cartWrappers)
            list.add(wrapper.getId());
        return list;
    }

    /**
     * Throws IllegalStateException for an id no wrapper has, such as one already removed.
     */
    private SplitCartWrapper findWrapper(String cartId) {
        for (SplitCartWrapper matchWrapper : cartWrappers)
            if (matchWrapper.getId().equals(cartId))
                return matchWrapper;
        throw new IllegalStateException("Invalid splitCartWrapperId: " + cartId);
    }

    private synchronized void holdCart(String cartId, boolean holdAndSend) {
        List<String> singleItemIdList = new ArrayList<String>();
        singleItemIdList.add(cartId);
        holdCarts(singleItemIdList, holdAndSend);
    }

    /**
     * compareAndSet lets only the first caller proceed until onHoldComplete resets the flag. The
     * id list is copied so the hold keeps its own list.
     */
    private synchronized void holdCarts(List<String> cartIds, boolean holdAndSend) {
        if (holdInProgress.compareAndSet(false, true)) {
            holdIds = new ArrayList<String>(cartIds);
            if (holdAndSend) {
                // Only hold-and-send fills the station queue.
                pendingStationIds = new ArrayList<String>(cartIds);
                startHold(true);
            } else {
                startHold(false);
            }
        }
    }

    private void startHold(final boolean isHoldAndSend) {
        // Holding one cart while three exist gives false, so no progress dialog is shown and the
        // other carts stay on screen afterwards.
        allCartsSelected = holdIds.size() == cartWrappers.size();
        holdAllActionId = PrimaryCartManager.getPrimaryTransactionNumber();

        if (allCartsSelected)
            DialogHelper.showProgress(this);

        List<Cart> destinationCarts = new ArrayList<Cart>();
        List<Cart> sourceCarts = new ArrayList<Cart>();

        // Held carts become the task's destination carts and the rest its source carts.
        for (SplitCartWrapper wrapper : cartWrappers) {
            if (holdIds.contains(wrapper.getId()))
                destinationCarts.add(wrapper.getCart());
            else
                sourceCarts.add(wrapper.getCart());
        }

        // The first wrapper's cart, the copy of the primary cart, goes to the task as its own
        // argument.
        Cart newCart = cartWrappers.get(0).getCart();
        CartSplitTask task = new CartSplitTask(this, destinationCarts, sourceCarts, newCart) {
            @Override
            protected void onPostExecute(Void taskResult) {
                // Runs when the split task ends; the branch either sends the held carts to
                // stations first or ends the hold now.
                if (isHoldAndSend)
                    ((SplitOrderActivity) getActivity()).sendToStations();
                else
                    ((SplitOrderActivity) getActivity()).onHoldComplete();
            }
        };

        task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends a hold, whether reached directly from the split task or after the last station send.
     */
    private void onHoldComplete() {
        // Dismiss the progress dialog
        DialogHelper.dismissProgress2(this);

        // When only some carts were held, remove their views
        if (!allCartsSelected) {
            // After a partial hold the held carts leave the screen; after a full hold they stay
            // because the screen finishes.
            for (String id : holdIds)
                removeWrapper(findWrapper(id));
        }

        DeviceHelper.showToast("Hold Complete", Toast.LENGTH_SHORT);

        pokeUploaderWithoutCart();

        // Cleared before the finish check so another hold can start if the screen stays open,
        // which it does only when some carts were held and another still has items.
        holdInProgress.set(false);

        // Close the screen once all carts were held or no cart has items left
        if (allCartsSelected || !anyCartHasObjects())
            finishWithHoldAction(holdAllActionId);
    }

    /**
     * Matches by id and takes the layout off the container as well as dropping the wrapper.
     */
    private void removeWrapper(SplitCartWrapper stopWrapper) {
        Iterator<SplitCartWrapper> iterator = cartWrappers.iterator();
        while (iterator.hasNext()) {
            SplitCartWrapper wrapper = iterator.next();
            if (wrapper.getId().equals(stopWrapper.getId())) {
                contentContainer.removeView(stopWrapper.getCartLayout());
                iterator.remove();
            }
        }
    }

    private boolean anyCartHasObjects() {
        for (SplitCartWrapper wrapper : cartWrappers) {
            if (wrapper.getCart().getObjectCount() > 0)
                return true;
        }
        return false;
    }

    private void sendToStations() {
        DialogHelper.showProgressMessage(this, "Sending Items to Station");
        sendNextCartToStations();
    }

    private void sendNextCartToStations() {
        // Walks pendingStationIds one cart at a time; each cart finishes through onCartSent,
        // which removes it from the list and calls back here.
        if (pendingStationIds.isEmpty()) {
            onHoldComplete();
        } else {
            SplitCartWrapper wrapper = findWrapper(pendingStationIds.get(0));
            // An empty cart has nothing to print and moves straight on to the next.
            if (wrapper.getCart().getObjectCount() == 0) {
                onCartSent();
            } else {
                // When every cart is held, the cart sharing the first wrapper's transaction number
                // prints under holdAllActionId, the primary transaction number; every other cart
                // prints under its own number.
                if (allCartsSelected && (wrapper.getCart().getTransactionNumber() == cartWrappers.get(0).getCart().getTransactionNumber())) {
                    new StationPrinter(holdAllActionId, new StationPrintCallbacks());
                } else {
                    new StationPrinter(wrapper.getCart().getTransactionNumber(), new StationPrintCallbacks());
                }
            }
        }
    }

    /**
     * The head id is used to refresh that cart's views before it is removed, so this order must
     * stay; then the next cart is sent or, once none is left, the hold completes.
     */
    private void onCartSent() {
        findWrapper(pendingStationIds.get(0)).updateViews();
        updateCartCounter();
        pendingStationIds.remove(0);
        sendNextCartToStations();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The extra is added only for a non-null number; RESULT_OK is set either way.
     */
    private void finishWithHoldAction(Long heldTransactionNumber) {
        Intent returnIntent = new Intent();
        if (heldTransactionNumber != null)
            returnIntent.putExtra("hold_all_action", heldTransactionNumber);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private class SplitCartCallbacks implements SplitCartWrapper.SplitCartWrapperCallbacks {

        @Override
        public void onSelectedItemsUpdated() {
            // If any cart has selected items, every cart is marked ready to receive them;
            // otherwise all are set not ready.
            boolean shouldUnselectAll = false;
            for (SplitCartWrapper wrapper : cartWrappers)
                shouldUnselectAll = (!wrapper.getSelectedCartObjects().isEmpty()) ? true : shouldUnselectAll;
            for (SplitCartWrapper wrapper : cartWrappers)
                wrapper.setReadyToMoveItems(shouldUnselectAll);
        }

        @Override
        public void onCreateNewSplitCart() {
            // Incremented first, so the first new cart is number 2.
            cartCounter++;

            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
            timeFormat.setTimeZone(AppSettings.getTimeZone());
            Date transactionTime = PrimaryCartManager.getPrimaryCart().getTransactionCreationDateTime();
            String orderType = PrimaryCartManager.getPrimaryCart().getTransactionOrderType();
            String orderName = PrimaryCartManager.getPrimaryCart().getTransactionOrderName();
            String newOrderName;
            // An order name of Table 4 with cartCounter 2 gives Table 4 - 2; with no name it uses
            // the order type and creation time in the app time zone, giving for example Dine In
            // 3:05 PM - 2.
            if (!TextUtils.isEmpty(orderName))
                newOrderName = String.format(Locale.getDefault(), "%1$s - %2$d", orderName, cartCounter);
            else
                newOrderName = String.format(Locale.getDefault(), "%1$s %2$s - %3$d", orderType, timeFormat.format(transactionTime), cartCounter);

            // Copy the primary cart's transaction fields into a new in-memory cart
            Cart newCart = PrimaryCartManager.createInMemoryCart(
                    BatchManager.getCurrentBatchNumber(),
                    orderType,
                    newOrderName,
                    PrimaryCartManager.getPrimaryCart().getTransactionIdentifierName(),
                    PrimaryCartManager.getPrimaryCart().getTransactionUserId(),
                    PrimaryCartManager.getPrimaryCart().getTransactionNotes(),
                    PrimaryCartManager.getPrimaryCart().getTransactionPrefs());
            // The wrapper is added before acquireSelectedItems so its id is the destination and
            // the selected items land in it.
            String returnedWrapperId = addCartWrapper(newCart, true);
            acquireSelectedItems(returnedWrapperId);
        }

        @Override
        public void onAcquireSelectedItems(String destinationCartId) {
            acquireSelectedItems(destinationCartId);
        }

        /**
         * Holds of a single cart, with or without sending, go through holdCart, so the
         * one-hold-at-a-time check applies to them too.
         */
        @Override
        public void onHoldCart(String stopWrapperId) {
            holdCart(stopWrapperId, false);
        }

        @Override
        public void onHoldSendCart(String stopWrapperId) {
            holdCart(stopWrapperId, true);
        }
    }

    private class StationPrintCallbacks implements StationPrinter.StationPrintListener {

        /**
         * Skipped and failed stations show the station's status message; start and success are
         * only logged.
         */
        @Override
        public void onStationSkipped(StationDto station) {
            String errorMessage = StationUtils.getStationStatusMessage(station);
            DeviceHelper.showToast(errorMessage, Toast.LENGTH_SHORT);
        }

        @Override
        public void onStationStarted(StationDto station) {
            String logMessage = StationUtils.getDisplayName(station) + " onPrintBegin";
            PosLogger.logConfigWithTag(logTag, logMessage);
        }

        @Override
        public void onStationError(StationDto station) {
            DeviceHelper.showToast(StationUtils.getStationStatusMessage(station), Toast.LENGTH_SHORT);
        }

        @Override
        public void onStationPrinted(StationDto station) {
            PosLogger.logConfigWithTag(logTag, StationUtils.getDisplayName(station) + " onPrintSuccess");
        }

        /**
         * Logs whether print times were updated, then advances the station queue.
         */
        @Override
        public void onCartFinished(Cart cart, boolean isPrinted) {
            PosLogger.logConfigWithTag(logTag, "onPrintJobComplete: printTimesUpdated: " + isPrinted);
            onCartSent();
        }
    }
}
