/*
 * Runs the register screen. It combines a ViewPager of order pages, a cart fragment tagged
 * register_cart, and one detail container whose single fragment (tagged register_detail) covers
 * the pages until closeDetail removes it. Every change to the primary cart ends in refreshCart,
 * which redraws the cart from PrimaryCartManager, hides the refund buttons and re-enables product
 * taps. Those changes come from product lookups, tax loads, cart details, held or combined orders
 * and activity results. selectedObject and detailOrderAction are shared between callbacks and are
 * cleared together in closeDetail. Choosing a completed order switches the cart to a read-only
 * view and sets completedCart for the refund buttons.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.selbetia.pos.async.cart.CartCombineTask;
import com.selbetia.pos.async.cart.CartSuspendTask;
import com.selbetia.pos.async.task.ProductLoader.ProductSearchType;
import com.selbetia.pos.async.tasks.StationPrinter;
import com.selbetia.pos.constants.enums.CheckoutFinishAction;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.cache.store.ProductModifierSetAssnDao;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxResponseDto;
import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ProductPriceHelper;
import com.selbetia.pos.ui.adapters.OrdersPagerAdapter;
import com.selbetia.pos.ui.dialog.GiftCardItemDialog;
import com.selbetia.pos.ui.fragment.BaseFragment2;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.selbetia.pos.ui.fragment.CompletedOrdersFragment;
import com.selbetia.pos.ui.fragment.CurrentOrderFragment;
import com.selbetia.pos.ui.fragment.DiscountFragment;
import com.selbetia.pos.ui.fragment.ModifiersFragment;
import com.selbetia.pos.ui.fragment.OpenOrdersFragment;
import com.selbetia.pos.ui.fragment.OrderInformationFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The register: the current, open and completed order pages (OrdersPagerAdapter) beside the cart
 * of the primary order (CartFragment). Products picked on the current order page or scanned are
 * added with their taxes, manual amounts become manual items, open orders can be taken up again,
 * and checkout hands the primary cart to CheckoutMainActivity. A selected cart item opens its
 * quantity, notes and modifiers (ModifiersFragment), a selected discount or the Discount button
 * the discounts (DiscountFragment), the Order Info button the order information; each opens over
 * the order pages and closes with Done or the back button.
 */
public class RegisterMainActivity extends CartLoadingActivity implements CurrentOrderFragment.Callbacks,
        CartFragment.CartFragmentCallbacks, OpenOrdersFragment.OpenOrdersFragmentCallbacks,
        BaseFragment2.CartActionListener, OrderInformationFragment.OrderInformationFragmentCallbacks,
        CompletedOrdersFragment.CompletedOrdersCallbacks {

    public static final String TAG = RegisterMainActivity.class.getName();

    /**
     * The fragment manager keeps fragments under these tags, so later lookups and a recreated
     * activity find the same cart and detail fragments.
     */
    private static final String CART_FRAGMENT_TAG = "register_cart";
    private static final String DETAIL_FRAGMENT_TAG = "register_detail";
    /**
     * Request codes tell onActivityResult which screen returned; they must stay distinct from each
     * other, including the one DiscountFragment uses.
     */
    private static final int REQUEST_CHECKOUT = 209;
    // DiscountFragment starts DiscountDetailsActivity for an item discount under this code.
    private static final int REQUEST_DISCOUNT_DETAILS = 224;
    private static final int REQUEST_SPLIT_ORDER = 218;
    private static final int REQUEST_REFUND = 217;

    /**
     * What the order information screen completes: holding the order or checking it out.
     */
    public enum OrderAction {
        Hold, Checkout
    }

    private ViewPager viewPager;
    private OrdersPagerAdapter pagerAdapter;
    private View cartContainer;
    private View detailContainer;
    /**
     * The cart row that is highlighted and edited by the open detail; refreshCart passes it back
     * to the cart fragment, and closeDetail or deleting that row clears it.
     */
    private CartObject selectedObject;
    // What the open order information completes (null: it only edits the order).
    private OrderAction detailOrderAction;
    // The completed order the cart shows, the one the refund buttons refund.
    private Cart completedCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main_activity);

        // A primary cart must exist before any fragment, button or refresh reads it.
        if (PrimaryCartManager.getPrimaryCart() == null) {
            PrimaryCartManager.recreatePrimaryCart();
        }

        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.setTitle(getString(AppSettings.getSaleLabelRes(false)));
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button first closes an open cart detail, then the register.
                if (detailContainer.getVisibility() == View.VISIBLE) {
                    closeDetail();
                } else {
                    finish();
                }
            }
        });

        // The home screen's button: History shows only the completed orders, PayAtTable opens on the
        // open orders, Orders on the current order.
        LaunchButton mode = (LaunchButton) getIntent().getSerializableExtra("register_main_mode");
        // With no mode extra the mode is null, so completed orders are hidden and the pager stays
        // on its first page.
        pagerAdapter = new OrdersPagerAdapter(getSupportFragmentManager());
        // Set before setAdapter, so the pager is built with the completed page already decided.
        pagerAdapter.setShowCompleted(mode == LaunchButton.History);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        if (mode == LaunchButton.History) {
            viewPager.setCurrentItem(pagerAdapter.getCompletedIndex());
        } else if (mode == LaunchButton.OrdersPayAtTable) {
            viewPager.setCurrentItem(pagerAdapter.getOpenIndex());
        }

        cartContainer = findViewById(R.id.register_cart_column);
        detailContainer = findViewById(R.id.register_detail_container);
        // After recreation the fragment manager restores the cart fragment, so it is only added on
        // a fresh start.
        if (getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG) == null) {
            addFragment(R.id.cart_fragment_container, CartFragment.newInstance(), CART_FRAGMENT_TAG);
        }
        findViewById(R.id.register_btn_discount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without a cart object, unlike a discount selected in the cart.
                showDetail(DiscountFragment.newInstance());
            }
        });
        findViewById(R.id.register_btn_order_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action opens the order information for editing only; its Done completes
                // nothing.
                showOrderInformation(null);
            }
        });
        findViewById(R.id.register_btn_split).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful split comes back through onActivityResult, which returns to the
                // current order.
                startActivityForResult(new Intent(RegisterMainActivity.this, SplitOrderActivity.class), REQUEST_SPLIT_ORDER);
            }
        });
        findViewById(R.id.btn_refund_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund buttons are only visible after a completed order has set
                // completedCart, which startRefund reads.
                startRefund(RefundItemsMainActivity.class);
            }
        });
        findViewById(R.id.btn_refund_amount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefund(PartialAmountRefundMainActivity.class);
            }
        });
        findViewById(R.id.register_btn_hold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order information (station, name) comes first; its Continue holds the order.
                if (PrimaryCartManager.isCartEmpty()) {
                    DeviceHelper.showToast(getString(R.string.register_hold_cart_empty), Toast.LENGTH_SHORT);
                } else {
                    showOrderInformation(OrderAction.Hold);
                }
            }
        });
        findViewById(R.id.register_btn_combine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                combineOrders();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The Open page lists the held orders each time it is shown; the cart shows the current order.
                if (position == pagerAdapter.getOpenIndex() && pagerAdapter.getOpenFragment() != null) {
                    pagerAdapter.getOpenFragment().selectDefaultOption(false);
                }
                // false: switching pages redraws the cart without scrolling it.
                refreshCart(false);
            }
        });
        // Key events start enabled; onScannerToggled flips this flag.
        keyEventsEnabled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from checkout, refunds or splits redraws the cart and scrolls it.
        refreshCart();
    }

    private void refreshCart() {
        refreshCart(true);
    }

    /**
     * Redraws the editable cart with the highlighted row kept; updateScroll goes to the cart
     * fragment, true after items are added and false after in-place edits. It also closes any busy
     * dialog and hides the refund buttons, so a completed order shown in the cart is always
     * replaced by the primary cart.
     */
    private void refreshCart(boolean updateScroll) {
        // Every async path here ends in a refresh, so this closes the dialog from showBusy.
        DialogHelper.dismissProgress2(this);
        findViewById(R.id.register_refund_buttons).setVisibility(View.GONE);
        CartFragment cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        // Until the cart fragment is found by its tag, only the other refresh steps run.
        if (cartFragment != null) {
            cartFragment.setSelectionMode(CartFragment.SelectionMode.Editable);
            cartFragment.updateCart(PrimaryCartManager.getPrimaryCart(), selectedObject, updateScroll);
        }
        // The product just picked is in the cart (or refused): the tiles take taps again.
        if (pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().setProductClickEnabled(true);
        }
    }

    /**
     * Opens a cart detail (item, discounts, order information) over the order pages.
     */
    private void showDetail(Fragment fragment) {
        // Replacing rather than adding keeps exactly one detail in the container.
        replaceFragment(R.id.register_detail_container, fragment, DETAIL_FRAGMENT_TAG);
        detailContainer.setVisibility(View.VISIBLE);
    }

    private void showOrderInformation(OrderAction action) {
        // Kept so onOrderInformationDone knows whether to hold or check out once the detail
        // closes.
        detailOrderAction = action;
        OrderInformationFragment fragment = OrderInformationFragment.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("current_order_action", action);
        fragment.setArguments(args);
        showDetail(fragment);
    }

    private void closeDetail() {
        Fragment detail = getSupportFragmentManager().findFragmentByTag(DETAIL_FRAGMENT_TAG);
        if (detail != null) {
            // The detail is removed, not just hidden, so the next showDetail starts with a new
            // fragment.
            getSupportFragmentManager().beginTransaction().remove(detail).commit();
        }
        detailContainer.setVisibility(View.GONE);
        // Cleared here, so onOrderInformationDone must read the action before calling closeDetail.
        detailOrderAction = null;
        DeviceHelper.hideSoftKeyboard(this);
        selectedObject = null;
        refreshCart(false);
    }

    private void showBusy() {
        DialogHelper.showProgress(this);
    }

    // region Called by the register's fragments

    /**
     * The register's navigation bar.
     */
    public MainNavigation getMainNavigation() {
        return mainNavigation;
    }

    /**
     * Returns the same navigation bar as getMainNavigation, as does getRegisterHeader.
     */
    public MainNavigation getHeaderBar() {
        return mainNavigation;
    }

    public MainNavigation getRegisterHeader() {
        return mainNavigation;
    }

    /**
     * True while the open orders page is shown.
     */
    public boolean isOpenOrdersShown() {
        return viewPager.getCurrentItem() == pagerAdapter.getOpenIndex();
    }

    /**
     * Back to the current order page with the primary cart.
     */
    public void configureContentState() {
        viewPager.setCurrentItem(pagerAdapter.getCurrentIndex());
        refreshCart();
    }

    public void onSliderCollapsed() {
        // The cart column gives way while the slider is expanded and returns when it collapses.
        cartContainer.setVisibility(View.VISIBLE);
    }

    public void onSliderExpanded() {
        cartContainer.setVisibility(View.GONE);
    }

    // endregion

    // region Adding items

    @Override
    public void addProduct(ProductResponseDto product, BigDecimal productPrice) {
        // A product with a message shows it first; its loader hands the product back.
        if (product.getMessageId() > 0) {
            // The loader fetches the message and hands the product back through onProductAdded or
            // onProductAddFailed, both of which end in addItemForProduct.
            addProductToCart(product.getMessageId(), product, productPrice);
        } else {
            addItemForProduct(product, productPrice);
        }
    }

    /**
     * Builds a one-unit item from the product; a null price falls back to the product's unit
     * price. Gift cards go through their dialog before the tax lookup, other items go straight to
     * it.
     */
    private void addItemForProduct(ProductResponseDto product, BigDecimal price) {
        CartItem cartItem = new CartItem();
        cartItem.setQuantity(BigDecimal.ONE);
        cartItem.setInventoryId(product.getId());
        cartItem.setTitle(product.getProductName());
        cartItem.setUnitPrice(price != null ? price : product.getUnitPrice());
        cartItem.getAdditionalInfo().setCategoryId(product.getCategoryId());
        cartItem.setGiftCard(product.isGiftCard());
        cartItem.setDiscountable(product.isDiscountable());
        cartItem.setCost(product.getCost());
        cartItem.setTrackable(product.isTrackable());
        cartItem.setAllowPartial(product.isAllowPartial());
        cartItem.setPrintStationId(product.getStationId());
        if (product.isGiftCard()) {
            promptGiftCard(product.getId(), cartItem);
        } else {
            loadItemTaxes(product.getId(), cartItem);
        }
    }

    /**
     * A gift card sold here asks for its card number, amount and action (activate or reload); checkout then
     * activates or reloads it with them.
     */
    private void promptGiftCard(final int productId, CartItem cartItem) {
        GiftCardItemDialog dialog = GiftCardItemDialog.newInstance();
        dialog.setCartItem(cartItem);
        dialog.setListener(new GiftCardItemDialog.GiftCardItemListener() {
            @Override
            public void onCancel() {
                // Nothing is added, but the refresh re-enables the product tiles.
                refreshCart(false);
            }

            @Override
            public void onGiftCardSet(CartItem giftCard) {
                loadItemTaxes(productId, giftCard);
            }
        });
        dialog.show(getSupportFragmentManager(), GiftCardItemDialog.TAG);
    }

    /**
     * A null tax list gives an empty list; each tax's id is stored as the CartTax inventory id.
     */
    private static List<CartTax> toCartTaxes(List<ProductTaxResponseDto> taxDtos) {
        List<CartTax> cartTaxes = new ArrayList<>();
        if (taxDtos != null) {
            for (ProductTaxResponseDto taxDto : taxDtos) {
                CartTax cartTax = new CartTax();
                cartTax.setInventoryId(taxDto.getTaxId());
                cartTax.setName(taxDto.getName());
                cartTax.setRate(taxDto.getRate());
                cartTaxes.add(cartTax);
            }
        }
        return cartTaxes;
    }

    @Override
    public void addManualEntry(BigDecimal amount, String itemNote, boolean taxFree) {
        CartItem cartItem = new CartItem();
        cartItem.setQuantity(BigDecimal.ONE);
        // Manual items come from no product, so they carry -1 as both inventory and category id.
        cartItem.setInventoryId(-1);
        // A null or empty note falls back to the generic manual item label.
        cartItem.setTitle(itemNote != null && itemNote.length() > 0 ? itemNote : getString(R.string.label_manual_item));
        cartItem.getAdditionalInfo().setCategoryId(-1);
        cartItem.setUnitPrice(amount);
        cartItem.setGiftCard(false);
        cartItem.setDiscountable(true);
        cartItem.setTrackable(false);
        cartItem.setAllowPartial(true);
        if (taxFree) {
            // Tax-free amounts skip the tax lookup and go straight into the cart.
            PrimaryCartManager.getPrimaryCart().addItem(cartItem);
            refreshCart();
        } else {
            loadCartItemTaxes(cartItem);
        }
    }

    @Override
    public void onScannerToggled() {
        keyEventsEnabled = !keyEventsEnabled;
    }

    @Override
    public void onCheckout() {
        // An empty cart never reaches checkout or the order information.
        if (PrimaryCartManager.isCartEmpty()) {
            DeviceHelper.showToast(getString(R.string.register_cart_empty), Toast.LENGTH_SHORT);
        } else if (AppSettings.isCheckoutOrderInfoRequired()) {
            // The order information comes first; its completion starts checkout.
            showOrderInformation(OrderAction.Checkout);
        } else {
            startCheckout();
        }
    }

    private void startCheckout() {
        startActivityForResult(new Intent(this, CheckoutMainActivity.class), REQUEST_CHECKOUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DISCOUNT_DETAILS && resultCode == Activity.RESULT_OK) {
            // DiscountDetailsActivity put the item discount in the primary cart.
            refreshCart(true);
        }
        if (requestCode == REQUEST_SPLIT_ORDER && resultCode == Activity.RESULT_OK) {
            // The split carts were held: the register goes on with what is left of the order.
            configureContentState();
        }
        // The receipt screen receives the refund transaction number from the result, or -1 if it
        // is absent.
        if (requestCode == REQUEST_REFUND && resultCode == Activity.RESULT_OK) {
            // The refund is done: its receipt shows (print, email or done).
            startActivity(new Intent(this, CheckoutReceiptActivity.class).putExtra("refund_transaction_number", data.getLongExtra("refund_transaction_number", -1L)));
        }
        // A result with no data is ignored, leaving the register as it was.
        if (requestCode == REQUEST_CHECKOUT && resultCode == Activity.RESULT_OK && data != null) {
            CheckoutFinishAction action = (CheckoutFinishAction) data.getSerializableExtra(CheckoutBaseActivity.EXTRA_CHECKOUT_FINISH_ACTION);
            // A finished order is replaced by a new, empty one.
            if (action == CheckoutFinishAction.Reset || action == CheckoutFinishAction.ResetShowOrderComplete) {
                PrimaryCartManager.recreatePrimaryCart();
                if (action == CheckoutFinishAction.ResetShowOrderComplete) {
                    DeviceHelper.showToast(getString(R.string.register_toast_order_complete), Toast.LENGTH_SHORT);
                }
            }
            // Any other finish action keeps the primary cart as it is; either way the register
            // returns to the current order page.
            configureContentState();
        }
    }

    @Override
    public void onTextSubmitted(String text) {
        // A scanned code is looked up as product code first, then as part number.
        loadProduct(text, ProductSearchType.ProductCode);
    }

    // endregion

    // region CartLoadingActivity

    @Override
    protected void onProductFound(ProductResponseDto productResponseDto) {
        // The lookup dialog closes before the product goes down the same path as a tapped product.
        DialogHelper.dismissProgress2(this);
        addProduct(productResponseDto, ProductPriceHelper.getProductPrice(productResponseDto));
    }

    @Override
    protected void onProductLookupFailed(ProductSearchType productSearchType, String scanbarcode) {
        // Each code is tried twice: a miss as product code retries it as part number, and only a
        // miss there shows the not-found toast.
        if (productSearchType == ProductSearchType.ProductCode) {
            loadProduct(scanbarcode, ProductSearchType.PartNumber);
        } else {
            DialogHelper.dismissProgress2(this);
            DeviceHelper.showToast(getString(R.string.register_product_not_found, scanbarcode), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void showLookupProgress() {
        showBusy();
    }

    @Override
    protected void startActivateTerminal(CartObject shoppingCartObject) {
        // Gift cards sold here are activated at checkout.
        DeviceHelper.showToast(getString(R.string.register_gift_card_activated_at_checkout), Toast.LENGTH_SHORT);
    }

    @Override
    protected void showCartSaveProgress() {
        showBusy();
    }

    @Override
    protected void onItemTaxesLoaded(int scanId, CartItem cartItem, List<ProductTaxResponseDto> taxResponseDtoList) {
        // Product items arrive here with the taxes loaded for their product id.
        PrimaryCartManager.getPrimaryCart().addItem(cartItem, toCartTaxes(taxResponseDtoList));
        refreshCart();
    }

    @Override
    protected void onItemTaxesFailed(int scanId, CartItem cartItem) {
        // Without its taxes the item is still sold; the taxes are missing from the order.
        PosLogger.logConfigWithTag(TAG, "Item taxes not loaded for inventory id " + scanId);
        PrimaryCartManager.getPrimaryCart().addItem(cartItem);
        refreshCart();
    }

    @Override
    protected void showItemTaxProgress() {
        showBusy();
    }

    @Override
    protected void onTaxesLoaded(CartItem cartItem, List<ProductTaxResponseDto> taxResponseDtoList) {
        // Manual items arrive here with the taxes loaded through loadCartItemTaxes.
        PrimaryCartManager.getPrimaryCart().addItem(cartItem, toCartTaxes(taxResponseDtoList));
        refreshCart();
    }

    @Override
    protected void onTaxesFailed(CartItem cartItem) {
        // A manual item whose taxes could not be loaded is added without them.
        PrimaryCartManager.getPrimaryCart().addItem(cartItem);
        refreshCart();
    }

    @Override
    protected void showTaxProgress() {
        showBusy();
    }

    @Override
    protected void onProductAdded(ProductResponseDto productResponseDto, BigDecimal price, MessageDto messageDto) {
        DialogHelper.dismissProgress2(this);
        // The product's message is shown, then the item is built as usual.
        DeviceHelper.showToast(messageDto.getText(), Toast.LENGTH_LONG);
        addItemForProduct(productResponseDto, price);
    }

    @Override
    protected void onProductAddFailed(ProductResponseDto productResponseDto, BigDecimal price) {
        // The product's message could not be loaded; the product is added without it.
        addItemForProduct(productResponseDto, price);
    }

    @Override
    protected void showAddProductProgress() {
        showBusy();
    }

    // endregion

    // region CartFragment.CartFragmentCallbacks

    @Override
    public void onCartFragmentViewCreated(CartFragment fragment) {
        // Rows of the register's cart are selected with a tap and deleted with a long press.
        refreshCart(false);
    }

    @Override
    public void onCartFragmentSelectObject(CartFragment fragment, CartObject cartObject) {
        // The row is highlighted before the detail opens, so the cart and the detail show the same
        // object.
        selectedObject = cartObject;
        fragment.updateCart(PrimaryCartManager.getPrimaryCart(), cartObject, false);
        if (cartObject.isItem()) {
            // An item opens on its modifiers when its product has modifier sets, else on quantity and notes.
            ModifiersFragment modifiers = ModifiersFragment.newInstance();
            modifiers.setCartObject(cartObject);
            // The cursor is only used for its count and is closed right after.
            Cursor modifierSets = new ProductModifierSetAssnDao(this).getByProductId(cartObject.getCartItem().getInventoryId());
            modifiers.setInitialTab(modifierSets.getCount() > 0 ? 2 : 1);
            modifierSets.close();
            showDetail(modifiers);
        } else if (cartObject.isDiscount()) {
            DiscountFragment discounts = DiscountFragment.newInstance();
            discounts.setCartObject(cartObject);
            showDetail(discounts);
        }
    }

    @Override
    public void onCartFragmentSelectObjects(CartFragment fragment, List<CartObject> cartObjects) {
        // Zero or several selected rows leave nothing highlighted.
        selectedObject = cartObjects != null && cartObjects.size() == 1 ? cartObjects.get(0) : null;
        fragment.updateCart(PrimaryCartManager.getPrimaryCart(), selectedObject, false);
    }

    @Override
    public void onCartFragmentDeleteObject(CartFragment fragment, CartObject cartObject) {
        PrimaryCartManager.getPrimaryCart().removeObject(cartObject);
        // The deleted row can no longer stay highlighted or be passed back to the cart fragment.
        if (cartObject == selectedObject) {
            selectedObject = null;
        }
        refreshCart();
    }

    // endregion

    // region BaseFragment2.CartActionListener: the cart details change the primary cart

    @Override
    public void onCartItemAdded(CartObject cartObject) {
        // A modifier was picked or taken off the item: the cart prices the item's modifiers again.
        List<CartItemModifier> modifiers = cartObject.getCartItem().getModifiers();
        // A null modifier list is passed as empty, so the cart clears the item's modifiers.
        PrimaryCartManager.getPrimaryCart().setItemModifiers(cartObject, modifiers != null ? modifiers : new ArrayList<CartItemModifier>());
        refreshCart(false);
    }

    @Override
    public void onCartItemRemoved(CartObject cartObject) {
        // The item's note was saved.
        PrimaryCartManager.getPrimaryCart().setItemComments(cartObject, cartObject.getCartItem().getComments());
        refreshCart(false);
    }

    @Override
    public void onCartItemsUpdated(CartObject cartObject, List<CartObject> cartObjects) {
        // The item's quantity changed; the discounts it no longer qualifies for leave the cart.
        if (cartObjects != null) {
            for (CartObject discount : cartObjects) {
                PrimaryCartManager.getPrimaryCart().removeObject(discount);
            }
        }
        // The quantity is set after the disqualified discounts are removed.
        PrimaryCartManager.getPrimaryCart().setItemQuantity(cartObject, cartObject.getCartItem().getQuantity());
        refreshCart(false);
    }

    @Override
    public void onCartCleared() {
        // Closing the detail also clears the selection and redraws the emptied cart.
        closeDetail();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // A discount was added (true: the cart scrolls to it) or removed.
        refreshCart(visible);
    }

    @Override
    public void onCartRefreshRequested() {
        refreshCart(false);
    }

    // endregion

    // region OrderInformationFragment.OrderInformationFragmentCallbacks

    @Override
    public void onDone() {
        // Order name or tax exemption saved.
        refreshCart(false);
    }

    @Override
    public void onOrderInformationDone(boolean sendToStation) {
        // Read before closeDetail, which clears detailOrderAction.
        OrderAction action = detailOrderAction;
        closeDetail();
        if (action == OrderAction.Checkout) {
            startCheckout();
        } else if (action == OrderAction.Hold) {
            holdOrder(sendToStation);
        }
    }

    // endregion

    // region OpenOrdersFragment.OpenOrdersFragmentCallbacks

    @Override
    public void onTransactionSelected(boolean addToExisting, long transactionNumber) {
        // Every tap on a held order; a single selection loads it and comes back through onCartSelected.
        PosLogger.logConfigWithTag(TAG, "Open order tapped: " + transactionNumber);
    }

    @Override
    public void onCartSelected(boolean addToExisting, Cart cart) {
        // The held order is taken up again as the current order.
        PrimaryCartManager.setPrimaryCart(cart);
        // Returns to the current order page and redraws the cart with the taken-up order.
        configureContentState();
    }

    @Override
    public void onOpenOrdersEmpty(boolean addToExisting) {
        // The pager stays on the Open page even when it has no orders.
        viewPager.setCurrentItem(pagerAdapter.getOpenIndex());
    }

    @Override
    public void onOptionChanged(boolean addToExisting) {
        refreshCart();
    }

    @Override
    public void onSelectionChanged(boolean addToExisting) {
        refreshCart();
    }

    // endregion

    // region CompletedOrdersFragment.CompletedOrdersCallbacks: the cart shows the chosen completed order

    @Override
    public void onCartSelected(Cart cart) {
        CartFragment cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (cart == null) {
            // A null cart means nothing is chosen, and the cart goes back to the primary order.
            onSelectionCleared();
        } else if (cartFragment != null) {
            // A completed order is only shown, not edited.
            cartFragment.setSelectionMode(CartFragment.SelectionMode.None);
            cartFragment.setCart(cart, false);
            // The completed order shown can be refunded, by items or by an amount.
            completedCart = cart;
            findViewById(R.id.register_refund_buttons).setVisibility(View.VISIBLE);
        }
    }

    private void startRefund(Class<? extends RefundBaseActivity> refundScreen) {
        Intent intent = new Intent(this, refundScreen);
        // The refund screen starts from the completed order's transaction number; its OK result
        // carries the refund transaction number for the receipt.
        intent.putExtra("parent_transaction_number", completedCart.getTransactionNumber());
        startActivityForResult(intent, REQUEST_REFUND);
    }

    @Override
    public void onSelectionCleared() {
        refreshCart(false);
    }

    @Override
    public void onCompletedOrdersEmpty() {
        refreshCart(false);
    }

    // endregion

    // region Hold and combine

    private void holdOrder(final boolean sendToStation) {
        // The busy dialog stays up until onPostExecute ends in refreshCart.
        showBusy();
        new CartSuspendTask(this, PrimaryCartManager.getPrimaryCart()) {
            @Override
            protected void onPostExecute(final Cart held) {
                // Station receipts are queued on the held cart only when asked for and when it has
                // unprinted items.
                if (held != null && sendToStation && held.hasUnprintedItems()) {
                    held.queueAction(new Runnable() {
                        @Override
                        public void run() {
                            new StationPrinter(held, null);
                        }
                    }, "printStationReceipts");
                }
                // The held order waits on the Open page; the register starts a new one.
                if (held != null) {
                    // A null result means the hold failed, so the primary cart keeps the order.
                    PrimaryCartManager.recreatePrimaryCart();
                }
                refreshCart();
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First tap: the Open page takes several orders; second tap: the chosen orders become the first one.
     */
    private void combineOrders() {
        // Each tap moves one step: go to the Open page, turn on multi-select, demand two or more
        // selections, then combine.
        final OpenOrdersFragment openOrders = pagerAdapter.getOpenFragment();
        if (viewPager.getCurrentItem() != pagerAdapter.getOpenIndex() || openOrders == null) {
            viewPager.setCurrentItem(pagerAdapter.getOpenIndex());
        } else if (!openOrders.isMultiSelectMode()) {
            openOrders.setMultiSelectEnabled(true);
        } else if (!openOrders.hasMultipleSelections()) {
            DeviceHelper.showToast(getString(R.string.open_orders_transaction_container_combine_incomplete), Toast.LENGTH_SHORT);
        } else {
            showBusy();
            new CartCombineTask(this, openOrders.getSelectedTransactionNumbers()) {
                @Override
                protected void onPostExecute(Long combined) {
                    // Multi-select is turned off whether or not the combine worked.
                    openOrders.setMultiSelectEnabled(false);
                    if (combined != null) {
                        // The combined order is loaded by its transaction number and taken up as
                        // the current order.
                        onCartSelected(false, PrimaryCartManager.loadCart(combined));
                    } else {
                        refreshCart();
                    }
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // endregion

    // region Tender, gift card and loyalty hooks: the register itself takes no payment

    @Override
    protected void beginGatewayCall(TenderAction action, int gatewayRetryCount) {
        // A gateway call only shows the retry-attempt dialog for its attempt count.
        showRetryAttemptDialog(gatewayRetryCount);
    }

    @Override
    protected void onTenderResponse(TxDbTender tender, TenderAction action, Response<GatewayDto> response) {
        // Whatever the gateway answers, the register closes the progress and shows the server-busy
        // dialog.
        cancelProgress();
        showServerBusyDialog();
    }

    @Override
    protected void onTenderAction(TxDbTender tender, TenderAction action) {
        cancelProgress();
        showErrorDialog(getString(R.string.communicationerror_message));
    }

    @Override
    protected void onTenderActionWithFee(TxDbTender tender, TenderAction action, CartFee fee) {
        refreshCart();
    }

    @Override
    protected void onTenderFailure(TxDbTender tender, TenderAction action, Response<GatewayDto> response, String failureMessageTitle, String failureMessage, boolean isTerminalDialog) {
        cancelProgress();
        showResponseError(response);
    }

    @Override
    protected void onCashRefundRequested(TxDbTender tender) {
        cancelProgress();
        // Cash refunds are not done on the register; the toast points to checkout.
        DeviceHelper.showToast(getString(R.string.register_refund_at_checkout), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onErrorMessage(String message) {
        DeviceHelper.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    protected void onCancelRequested() {
        // These flows need nothing on the register but a redraw of the cart.
        refreshCart();
    }

    @Override
    protected void onRetryRequested() {
        refreshCart();
    }

    @Override
    protected void onReversalsComplete() {
        refreshCart();
    }

    @Override
    protected void onActivationsComplete() {
        refreshCart();
    }

    @Override
    protected void onNoGiftCards() {
        refreshCart();
    }

    @Override
    protected void proceedWithAction(LoyaltyAction action) {
        refreshCart();
    }

    @Override
    protected void continueFlow() {
        refreshCart();
    }

    // endregion
}
