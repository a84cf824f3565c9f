/*
 * Drives the register's discount screen: a menu of cart, item, manual and loyalty tabs switches
 * one content area between a progress bar, an empty message, a discount list and a manual-entry
 * card with a number pad. Discounts are fetched by an AsyncTask into a ViewModel, then filtered
 * per tab by level type. Picking one adds or removes a CartObject on the primary cart, mirrors it
 * to the customer display and payment terminal, and refreshes the applied list. The view is built
 * in one of two layouts chosen by restricted mode, each with its own menu adapter, and the tab,
 * scroll and selection helpers all branch on that flag. Callers may set a cart discount to edit,
 * or a scanned discount, before the view is created; both are kept across instance-state saves.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.task.DiscountTask;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.DataTransferStatus;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.FairType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.GridSpacingDecoration;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.CfdManager;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.adapters.AppliedDiscountsAdapter;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.DiscountAdapter;
import com.selbetia.pos.ui.adapters.MenuItemAdapter;
import com.selbetia.pos.ui.activity.DiscountDetailsActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.dialog.AmountPromptDialog;
import com.selbetia.pos.ui.dialog.PermissionOverrideDialogFragment;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.selbetia.pos.ui.views.ContentHeader;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The fragment is its own listener for two interfaces: onClick handles the currency and percent
 * toggles, and onNumberPadClick feeds the manual amount field. Cart changes are made through
 * PrimaryCartManager.getPrimaryCart() instead of fragment fields.
 */
public class DiscountFragment extends BaseFragment2 implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {

    public static final String TAG = DiscountFragment.class.getName();

    /**
     * Swipe container for the tab pages. It is assigned only by configurePortraitViews in
     * restricted mode, and configureMenu uses it only on that path.
     */
    private SwipeMenuLayout itemsContainer;
    private RecyclerView menuList;
    private RecyclerView itemsList;
    private ViewGroup secondaryContent;
    /**
     * Applied-discount list and its placeholder text are assigned only in configurePortraitViews;
     * refreshAppliedList toggles which of the two is visible.
     */
    private RecyclerView appliedDiscountsList;
    /**
     * Toggle for the slide-out panel; it is rotated 180 degrees while the panel is open and back
     * to 0 when it closes.
     */
    private ImageView sliderController;
    private TextView appliedDetails;
    private ProgressBar progressBar;
    /**
     * Message text in the content area, used for the empty and loyalty prompts by
     * showEmptyMessage.
     */
    private TextView details;

    /**
     * Card holding the description, amount and number pad. showManualContent is the only helper
     * that makes it visible, and the other three show helpers hide it.
     */
    private CardView manualContent;

    private EditText descriptionInput, amountInput;
    private TextView currencySymbol, percentSymbol;
    /**
     * Both watchers are built for the same amountInput. switchAmountMode keeps exactly one
     * attached, and the selected state of the symbol views tells the apply code whether the number
     * is a percent.
     */
    private CurrencyTextWatcher currencyWatcher, percentWatcher;

    /**
     * Only one of these two adapters is built: typesAdapter outside restricted mode and
     * menuAdapter inside it. loadDiscounts picks between them by testing typesAdapter for null.
     */
    private MenuItemAdapter typesAdapter;
    private CustomTabAdapter menuAdapter;

    private AppliedDiscountsAdapter appliedAdapter;

    /**
     * Replaced each time a cart, item or loyalty list is shown. The click listeners and
     * selectDiscountFromScan read it at call time, so they act on whichever tab's adapter is
     * current.
     */
    private DiscountAdapter discountAdapter;

    /**
     * Assigned in onAttach from the host activity.
     */
    private BaseFragment2.CartActionListener cartCallbacks;

    private DiscountViewModel viewModel;

    /**
     * Discount from a scan. loadDiscounts applies it once the fetch finishes, and
     * selectDiscountFromScan sets it back to null so a later fetch does not apply it a second
     * time.
     */
    private DiscountDto scannedDiscount;
    /**
     * Cart discount being edited. While it is non-null, applyManualDiscount updates this object
     * instead of creating a new one, and switching to the cart, item or loyalty tab drops it.
     */
    private CartObject editingCart;

    /**
     * Holds the fetched discount wrappers. Because it is obtained through ViewModelProviders, it
     * outlives configuration changes of the fragment, and as a static nested class it keeps no
     * implicit reference to the fragment.
     */
    public static class DiscountViewModel extends ViewModel {
        private List<DiscountWrapper> discountItems;
        private List<DiscountWrapper> loyaltyItems;

        public DiscountViewModel() {
            // Logs each construction, so a new instance in the log shows that earlier lists were
            // not kept.
            PosLogger.logNested(Level.FINE, TAG, "New ViewModel instance constructed = " + this);
        }
    }

    /* Lifecycle Methods and Constructors */
    public static DiscountFragment newInstance() {
        return new DiscountFragment();
    }

    /**
     * onCreateView reads this field, so it must be set before the view is created to open in edit
     * mode.
     */
    public void setCartObject(CartObject object) {
        this.editingCart = object;
    }

    public void setScannedDiscount(DiscountDto discount) {
        // onPostExecute in loadDiscounts reads this field, so it must be set before the fetch
        // completes.
        this.scannedDiscount = discount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so the ViewModel exists before loadDiscounts in onCreateView writes
        // discountItems.
        viewModel = obtainViewModel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement CartActionListener only causes a logged message, and
        // cartCallbacks stays null.
        try {
            cartCallbacks = (BaseFragment2.CartActionListener) activity;
        } catch (ClassCastException e) {
            PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement CartAttachedContentCallbacks");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the current tab's adapter from viewModel.discountItems each time the fragment
        // resumes.
        showSelectedMode();
    }

    @Override
    public void onPause() {
        // Closes any open open-amount prompt before pausing. Its listener holds a wrapper and
        // calls back into this fragment.
        dismissDialogByTag(AmountPromptDialog.TAG);
        super.onPause();
    }

    /**
     * Copies editingCart's discount into the manual tab and selects it. It needs a non-null
     * editingCart and initialised input views. Each performClick reaches switchAmountMode, which
     * resets the field to "0", so the value is written after the click. A stored percentage is a
     * fraction: 0.15 times 100 shows as 15. If both values are set, the percent branch runs last
     * and its value stays in the field.
     */
    public void populateFromCart() {
        String title = editingCart.getCartDiscount().getDescription();
        BigDecimal amount = editingCart.getCartDiscount().getSetAmount();
        BigDecimal percent = editingCart.getCartDiscount().getSetPercentage();
        // The default label is not copied in. The description stays blank, and applyManualDiscount
        // then saves the discount under the default label again.
        if (title != null && !title.equals(getResources().getString(R.string.label_manual_discount))) {
            descriptionInput.setText(title);
        }
        if (amount != null) {
            currencySymbol.performClick();
            amountInput.setText(CurrencyFormatter.format(false, amount));
        }
        if (percent != null) {
            percentSymbol.performClick();
            amountInput.setText(CurrencyFormatter.format(false, percent.multiply(new BigDecimal("100"))));
        }
        // selectManualTab does nothing when the manual tab is already selected.
        selectManualTab();
    }

    public void showCartDiscount() {
        selectCartTab();
    }

    /**
     * Runs after a discount leaves the cart. It unselects every wrapper whose id no longer matches
     * a cart discount's inventory id. It also zeroes the open amount that applyDiscountWrapper
     * wrote into the shared DTO, so the DTO no longer carries the earlier entry.
     */
    public void resetInvalidDiscounts() {
        if (viewModel.discountItems != null && viewModel.discountItems.size() > 0) {
            for (DiscountWrapper wrapper : viewModel.discountItems) {

                if (!isDiscountApplied(wrapper.getDiscount().getDiscountId())) {
                    wrapper.setSelected(false);
                    if (wrapper.getDiscount().isEnableAmountTimeOfUse()) {
                        wrapper.getDiscount().setSetAmount(BigDecimal.ZERO);
                    }
                    // The list is refreshed only while the manual card is hidden, and notify runs
                    // once for each wrapper that gets unselected.
                    if (null != discountAdapter && manualContent.getVisibility() != View.VISIBLE) {
                        discountAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Does nothing until the fragment and view are ready. The manual tab has no branch here,
     * because selectManualTab shows its card directly.
     */
    private void showSelectedMode() {
        if (isFragmentReady() && isViewAvailable()) {
            if (isMenuSelected(R.string.discount_cart)) {
                showCartDiscounts();
            } else if (isMenuSelected(R.string.discount_item)) {
                showItemDiscounts();
            } else if (isMenuSelected(R.string.discount_loyalty)) {
                showLoyaltyDiscounts();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order of the steps below matters: restoreState runs before anything reads
        // editingCart or scannedDiscount, and each later step uses views or adapters created by an
        // earlier one.
        View root = inflater.inflate(R.layout.discount_fragment, container, false);

        // Retrieve State (if any)
        restoreState(savedInstanceState);

        // Always hide the keyboard
        DeviceHelper.hideSoftKeyboard(getActivity());

        // Restricted mode builds the swipe pages and the applied-discount panel, and logs this as
        // portrait. Otherwise only the header with its Done button is set up.
        if (isRestrictedMode()) {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Configuring views");
            configurePortraitViews(root);
        } else {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Configuring views");
            configureLandscapeHeader(root);
        }

        // Must come before loadDiscounts, because onPreExecute notifies one of the adapters
        // created here and findMenuItem reads them.
        configureMenu(root);

        // Creates itemsList, details, progressBar and the manual inputs. showSelectedMode in the
        // task callback and populateFromCart below both use them.
        initInputViews(root);

        loadDiscounts();

        // In edit mode the manual tab is filled in. Otherwise the cart tab opens, and performClick
        // goes through onClick to switchAmountMode, which starts currency mode at "0".
        if (editingCart != null) {
            populateFromCart();
        } else {
            selectCartTab();
            currencySymbol.performClick();
        }

        // Runs after the initial tab is chosen, so the manual item is removed from whichever
        // adapter was built.
        hideManualIfNotRegular();

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // editingCart is saved even when it is null, and restoreState then reads null back.
        outState.putParcelable("register_manual_item", editingCart);
        if (scannedDiscount != null) {
            // The scanned discount is stored as JSON, and restoreState rebuilds it with Gson.
            outState.putString("discount_json", scannedDiscount.toJson());
        }
    }

    private void restoreState(Bundle state) {
        if (state != null) {
            editingCart = state.getParcelable("register_manual_item");
            String json = state.getString("discount_json");
            // A missing or empty entry leaves scannedDiscount as the setter left it.
            if (!TextUtils.isEmpty(json)) {
                scannedDiscount = GsonHelper.createGson().fromJson(json, DiscountDto.class);
            }

            PosLogger.logNested(Level.FINE, TAG, "Restored state..."
                    + "\nmCartObject = " + editingCart
                    + "\nmScannedDiscount = " + scannedDiscount);
        }
    }

    private DiscountViewModel obtainViewModel() {
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so the same instance
        // comes back after rotation until the fragment is finally destroyed.
        viewModel = ViewModelProviders.of(this).get(DiscountViewModel.class);
        return viewModel;
    }

    /* View Configuration */
    private void configurePortraitViews(View root) {

        // Dim overlay shown behind the slide-out panel while it is open.
        final View background = root.findViewById(R.id.background);

        appliedDetails = (TextView) root.findViewById(R.id.applied_discounts_detail);
        itemsContainer = (SwipeMenuLayout) root.findViewById(R.id.items_container);
        sliderController = (ImageView) root.findViewById(R.id.slider_controller);
        secondaryContent = (ViewGroup) root.findViewById(R.id.secondary_content);

        appliedDiscountsList = (RecyclerView) root.findViewById(R.id.applied_discounts);
        appliedDiscountsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts from the cart's current discounts, and refreshAppliedList later swaps
        // in a new list through setDiscounts.
        appliedAdapter = new AppliedDiscountsAdapter(getActivity(), PrimaryCartManager.getPrimaryCart().getDiscounts());

        // When the cart has no discounts, the layout's default visibility is kept.
        if (appliedAdapter.getItemCount() > 0) {
            appliedDetails.setVisibility(View.GONE);
            appliedDiscountsList.setVisibility(View.VISIBLE);
        }

        // Removing from the applied list takes the object out of the cart, hides progress and
        // redraws the list. It then tells the terminal, and resetInvalidDiscounts unselects the
        // matching catalog wrapper. The detail closes only when hardware setup is required.
        appliedAdapter.setOnDiscountRemovedListener(new AppliedDiscountsAdapter.OnDiscountRemovedListener() {
            @Override
            public void onDiscountRemoved(int position) {
                CartObject cartObject = appliedAdapter.getDiscount(position);
                PrimaryCartManager.getPrimaryCart().removeObject(cartObject);
                cartCallbacks.setProgressVisible(false);
                refreshAppliedList();
                // The terminal receives the cart as it is after removal, together with the removed
                // object.
                PaymentTerminalHelper.sendRemoveItem(getActivity(), PrimaryCartManager.getPrimaryCart(), cartObject);

                resetInvalidDiscounts();

                if (AppSettings.isHardwareSetupRequired()) {
                    closeRegisterDetail();
                }
            }
        });

        appliedDiscountsList.setAdapter(appliedAdapter);

        // Opening the panel rotates the toggle, brings the toggle and panel above the other views
        // and shows the background at 40% alpha. Closing reverses each of these steps.
        sliderController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryContent.getVisibility() == View.VISIBLE) {
                    secondaryContent.setVisibility(View.GONE);
                    sliderController.setRotation(0f);
                    background.setVisibility(View.GONE);
                } else {
                    secondaryContent.setVisibility(View.VISIBLE);
                    sliderController.setRotation(180f);
                    sliderController.bringToFront();
                    secondaryContent.bringToFront();
                    background.setVisibility(View.VISIBLE);
                    background.setAlpha(.4f);
                }
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty: consumes clicks on the background
            }
        });
    }

    private void configureLandscapeHeader(View root) {
        ContentHeader header = (ContentHeader) root.findViewById(R.id.content_header);
        header.setTitle(getString(R.string.discount));
        header.showDoneButton();
        // Debounced, so a double tap does not fire it twice. It asks for a cart refresh and then
        // reports the cart as cleared.
        header.getBtnDone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDebouncedClickAllowed()) {
                    cartCallbacks.onCartRefreshRequested();
                    cartCallbacks.onCartCleared();
                }
            }
        });
    }

    private void configureMenu(View root) {
        menuList = (RecyclerView) root.findViewById(R.id.menu_list_view);
        // Default vertical manager; the restricted branch replaces it with
        // SwipelessLinearLayoutManager.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        menuList.setLayoutManager(manager);

        List<CustomMenuItem> menuItems = buildMenuItems();

        // In restricted mode the tab strip and the swipe container stay in step in both
        // directions: swiping to a page or tapping a tab both call handleMenuClick with that
        // position's item. Loyalty is removed in both layouts, so only the cart, item and manual
        // tabs can be reached from the menu.
        if (isRestrictedMode()) {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Configuring Menu Adapter");
            menuAdapter = new CustomTabAdapter(getActivity(), menuItems);
            menuAdapter.removeItemById(R.string.discount_loyalty);

            // The page count comes from the menuItems list built above.
            itemsContainer.setMenuSize(menuItems.size());
            itemsContainer.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                @Override
                public void onPositionChanged(int position) {
                    handleMenuClick((CustomMenuItem) menuAdapter.getRawItem(position));
                }
            });

            menuAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int position) {
                    handleMenuClick((CustomMenuItem) menuAdapter.getRawItem(position));
                }
            });

            SwipelessLinearLayoutManager swipeableManager = new SwipelessLinearLayoutManager(getActivity(), menuAdapter, itemsContainer);
            menuList.setLayoutManager(swipeableManager);
            menuList.setAdapter(menuAdapter);
        } else {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Configuring Types Adapter");
            // Outside restricted mode a plain item list is used, with 8dp spacing between entries.
            typesAdapter = new MenuItemAdapter(getActivity(), menuItems);
            typesAdapter.removeById(R.string.discount_loyalty);

            typesAdapter.setListener(new MenuItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CustomMenuItem item = typesAdapter.getItem(position);
                    handleMenuClick(item);
                }
            });

            menuList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
            menuList.setAdapter(typesAdapter);
        }
    }

    /**
     * Ordinal holds a string resource id that doubles as the menu id for lookups, isMenuSelected
     * and the switch in handleMenuClick, while tab index holds a drawable id. The order is cart,
     * item, manual, loyalty. Lite and pay-at-table devices get only the cart and manual entries.
     */
    private List<CustomMenuItem> buildMenuItems() {
        FragmentActivity context = getActivity();

        List<CustomMenuItem> items = new ArrayList<>();

        CustomMenuItem cart = new CustomMenuItem();
        cart.setOrdinal(R.string.discount_cart);
        cart.setTabIndex(R.drawable.ic_general_discount_40);
        cart.setName(getString(R.string.discount_cart));
        cart.setIconDrawable(ButtonSelectors.burntOrangeStates(getActivity()));
        cart.setSelectedDrawable(ButtonSelectors.burntOrangeDimStates(getActivity()));
        cart.setTextColors(ButtonSelectors.normalDrawableColors(context));
        items.add(cart);

        if(!AppSettings.isLiteOrPayAtTableDevice()) {
            CustomMenuItem item = new CustomMenuItem();
            item.setOrdinal(R.string.discount_item);
            item.setTabIndex(R.drawable.ic_general_discount_40);
            item.setName(getString(R.string.discount_item));
            item.setIconDrawable(ButtonSelectors.orangeStates(getActivity()));
            item.setSelectedDrawable(ButtonSelectors.orangeDimStates(getActivity()));
            item.setTextColors(ButtonSelectors.normalDrawableColors(context));
            items.add(item);
        }

        CustomMenuItem manual = new CustomMenuItem();
        manual.setOrdinal(R.string.discount_manual);
        manual.setTabIndex(R.drawable.ic_manual_entry);
        manual.setName(getString(R.string.discount_manual));
        manual.setIconDrawable(ButtonSelectors.plumStates(getActivity()));
        manual.setSelectedDrawable(ButtonSelectors.plumDimStates(getActivity()));
        manual.setTextColors(ButtonSelectors.normalDrawableColors(context));
        items.add(manual);

        if(!AppSettings.isLiteOrPayAtTableDevice()) {
            CustomMenuItem loyalty = new CustomMenuItem();
            loyalty.setOrdinal(R.string.discount_loyalty);
            loyalty.setTabIndex(R.drawable.ic_legacy_loyalty);
            loyalty.setName(getString(R.string.discount_loyalty));
            loyalty.setIconDrawable(ButtonSelectors.blueStates(getActivity()));
            loyalty.setSelectedDrawable(ButtonSelectors.blueDimStates(getActivity()));
            loyalty.setTextColors(ButtonSelectors.normalDrawableColors(context));
            items.add(loyalty);
        }

        return items;
    }

    private void initInputViews(View root) {
        details = (TextView) root.findViewById(R.id.details);
        itemsList = (RecyclerView) root.findViewById(R.id.items);
        progressBar = (ProgressBar) root.findViewById(R.id.items_progress);

        // Manual Entry Content
        manualContent = (CardView) root.findViewById(R.id.manual_content);
        amountInput = (EditText) root.findViewById(R.id.amount);
        descriptionInput = (EditText) root.findViewById(R.id.discount_description);
        // Both watchers target amountInput. Neither is attached until switchAmountMode adds one.
        currencyWatcher = new CurrencyTextWatcher(amountInput, 1, AppConstants.maxPaymentAmount, false, false, 6);
        percentWatcher = new CurrencyTextWatcher(amountInput, 2, AppConstants.percentScale, true, false, 6);

        currencySymbol = (TextView) root.findViewById(R.id.currency_symbol);
        currencySymbol.setOnClickListener(this);

        percentSymbol = (TextView) root.findViewById(R.id.percent_symbol);
        percentSymbol.setOnClickListener(this);

        // With hardware setup required, discounts appear in a single-column list with 1dp spacing.
        // Otherwise they appear in a grid whose column count comes from resources, with 8dp
        // spacing.
        if (AppSettings.isHardwareSetupRequired()) {
            itemsList.setLayoutManager(new LinearLayoutManager(getContext()));
            itemsList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 1), true));
        } else {
            int columns = getResources().getInteger(R.integer.grid_item_column_width);
            itemsList.setLayoutManager(new GridLayoutManager(getContext(), columns));
            itemsList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 8), columns));
        }

        NumberPadLayout numberPad = (NumberPadLayout) root.findViewById(R.id.manual_entry_keypad);
        numberPad.setOnNumberPadClickListener(this);
    }

    // Manual discounts are only offered for regular fairs
    private void hideManualIfNotRegular() {
        // Portrait uses menuAdapter and landscape uses typesAdapter.
        if (FlavorUtils.isBookFairFlavor() && !FlavorUtils.getFairType().equals(FairType.Regular)) {
            // Book fair builds for fairs other than Regular lose the manual tab from whichever
            // adapter was built.
            if (isRestrictedMode()) {
                menuAdapter.removeItemById(R.string.discount_manual);
            } else {
                typesAdapter.removeById(R.string.discount_manual);
            }
        }
    }

    /* Event Handlers */
    private void handleMenuClick(CustomMenuItem menuItem) {
        // A null item is logged with a stack trace, and the tab does not change.
        if (menuItem == null) {
            PosLogger.logThrowableWithTag(TAG, new RuntimeException("handleMenuItemClick() CustomMenuWrapper is null"));
        } else {
            // Cases are the string resource ids set as ordinals in buildMenuItems. Any other id is
            // ignored.
            switch (menuItem.getOrdinal()) {
                case R.string.discount_cart:
                    selectCartTab();
                    break;
                case R.string.discount_item:
                    selectItemTab();
                    break;
                case R.string.discount_manual:
                    selectManualTab();
                    break;
                case R.string.discount_loyalty:
                    selectLoyaltyTab();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two symbol views are routed here, and only when the debounce allows the click.
        if (isDebouncedClickAllowed()) {
            if (v == currencySymbol || v == percentSymbol) {
                switchAmountMode(v);
            }
        }
    }

    @Override
    public void onNumberPadClick(int number) {
        // Pad codes: 10 appends "00"; 11 deletes, as does 14 when hardware setup is required; 12
        // applies the discount; any other code is appended as its digits. For example, presses of
        // 1, 2 and 10 append "1", "2" and "00", and each change goes through the attached watcher.
        if (number == 10) {
            amountInput.append("00");
        } else if (number == 11
                || (AppSettings.isHardwareSetupRequired() && number == 14)) {
            // Deletion is sent as a synthetic DEL key press, so the field handles it like a
            // keyboard backspace at the cursor.
            KeyEvent ev = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            amountInput.dispatchKeyEvent(ev);
        } else if (number == 12) {
            // Without the permission, an override prompt is shown, and granting it calls
            // applyManualDiscount. The wrapper passed to the callback is not used.
            if (UserHelper.hasPermission(Permission.RegisterApplyManualDiscount)) {
                applyManualDiscount();
            } else {
                DialogHelper.showPermissionPromptWithCallback(getActivity(),
                        Permission.RegisterApplyManualDiscount,
                        new PermissionOverrideDialogFragment.OverrideListener() {
                            @Override
                            public void onOverrideGranted(DiscountWrapper wrapper) {
                                applyManualDiscount();
                            }
                        });
            }
        } else {
            amountInput.append(String.valueOf(number));
        }
    }

    /**
     * Clears both selections and both watchers, then attaches one. The selected symbol is what
     * applyManualDiscount and createManualCartDiscount read to choose percent. Resetting to "0"
     * keeps a value typed in one mode from being read in the other.
     */
    private void switchAmountMode(View v) {
        currencySymbol.setSelected(false);
        percentSymbol.setSelected(false);

        amountInput.removeTextChangedListener(currencyWatcher);
        amountInput.removeTextChangedListener(percentWatcher);
        if (v == currencySymbol) {
            amountInput.addTextChangedListener(currencyWatcher);
            currencySymbol.setSelected(true);
        } else if (v == percentSymbol) {
            amountInput.addTextChangedListener(percentWatcher);
            percentSymbol.setSelected(true);
        }
        amountInput.setText("0");
    }

    private void applyManualDiscount() {
        // The parsed amount must be above zero. Zero, which is the value right after a mode
        // switch, gets the denial toast.
        if (CurrencyFormatter.parse(amountInput.getText().toString()).compareTo(BigDecimal.ZERO) > 0) {
            if (editingCart != null) {
                // Update a cart discount that we selected to edit
                String title = descriptionInput.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    title = getResources().getString(R.string.label_manual_discount);
                }
                // In percent mode, 15 becomes 0.15 at CurrencyFormatter's scale and rounding mode
                // and is passed as the percent, with the amount left null.
                if (percentSymbol.isSelected()) {
                    updateCartDiscount(title, null, CurrencyFormatter
                            .parse(amountInput.getText().toString())
                            .divide(new BigDecimal("100"),
                                    CurrencyFormatter.getScale(),
                                    CurrencyFormatter.getRoundingMode()));
                } else {
                    updateCartDiscount(title, CurrencyFormatter
                            .parse(amountInput.getText().toString()), null);
                }
            } else {
                // Book fair builds allow at most one manual discount in the cart.
                if (FlavorUtils.isBookFairFlavor()) {
                    // Only one manual discount can be applied.
                    if (PrimaryCartManager.getPrimaryCart().containsManualDiscounts()) {
                        DeviceHelper.showToast(getString(R.string.discount_manual_discount_restriction),  Toast.LENGTH_LONG);
                    } else {
                        // Create a new cart discount
                        createManualCartDiscount();
                    }
                } else {
                    // Create a new cart discount
                    createManualCartDiscount();
                }
            }
        } else {
            DeviceHelper.showToast(getString(R.string.discount_zero_discount_denied), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds an order-level manual discount from the inputs and adds it only if the cart is ready.
     */
    private void createManualCartDiscount() {

        CartDiscount cartDiscount = new CartDiscount();
        cartDiscount.setLevelType(DiscountLevelType.Order);
        cartDiscount.setMethodType(DiscountMethodType.None);
        cartDiscount.setMode(DiscountMode.Manual);

        // A blank description gets the default label; otherwise the text is trimmed.
        String title = TextUtils.isEmpty(descriptionInput.getText().toString()) ?
                getString(R.string.label_manual_discount) : descriptionInput.getText().toString().trim();

        cartDiscount.setName(title);
        cartDiscount.setDescription(title);

        // A percent entry is stored as a fraction: 20 becomes 0.20 after dividing by 100 at
        // CurrencyFormatter's scale and rounding mode. An amount entry is stored as parsed.
        if (percentSymbol.isSelected()) {
            cartDiscount.setType(DiscountType.Percentage);
            cartDiscount.setSetPercentage(CurrencyFormatter.parse(amountInput.getText().toString()).divide(new BigDecimal("100"), CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode()));
        } else {
            cartDiscount.setType(DiscountType.Amount);
            cartDiscount.setSetAmount(CurrencyFormatter.parse(amountInput.getText().toString()));
        }

        // isDiscountApplied and getDiscountByInventoryId match on this field, so this entry lines
        // up with a catalog wrapper only if that wrapper's id is -1.
        cartDiscount.setInventoryId(-1);

        // If the cart is not ready, the built discount is dropped and a toast is shown.
        if (PrimaryCartManager.isPrimaryCartReadyForDiscounts()) {
            applyCartDiscount(new CartObject(cartDiscount));
        } else {
            DeviceHelper.showToast(getString(R.string.discount_cart_not_ready), Toast.LENGTH_LONG);
        }
    }

    /**
     * Stamps the creation time, adds the object to the cart and redraws the applied list, then
     * resets the manual inputs before notifying outside devices. An amount shows on the customer
     * display negated, so 5.00 is formatted as -5.00; a percentage goes through the
     * percentage_string template.
     */
    protected void applyCartDiscount(CartObject object) {
        object.setCreationDateTime(System.currentTimeMillis());

        PrimaryCartManager.getPrimaryCart().addObject(object);
        cartCallbacks.setProgressVisible(true);
        refreshAppliedList();
        resetManualInput();

        if (object.getCartDiscount().getSetAmount() != null) {
            CfdManager.displayMessage(getActivity(), object.getCartDiscount().getDescription(),
                    CurrencyFormatter.format(true, object.getCartDiscount().getSetAmount().negate()));
        } else if (object.getCartDiscount().getSetPercentage() != null) {
            CfdManager.displayMessage(getActivity(), object.getCartDiscount().getDescription(),
                    String.format(getString(R.string.percentage_string),
                            PercentFormatter.formatPercent(object.getCartDiscount().getSetPercentage())));
        }
        PaymentTerminalHelper.sendAddItem(getActivity(), PrimaryCartManager.getPrimaryCart(), object);

        // In restricted mode, the register detail closes after the discount is applied.
        if (isRestrictedMode()) {
            closeRegisterDetail();
        }
    }

    /**
     * Runs only when hardware setup is required. It uses appliedDiscountsList, appliedDetails and
     * appliedAdapter, which configurePortraitViews assigns.
     */
    private void refreshAppliedList() {
        if (AppSettings.isHardwareSetupRequired()) {
            List<CartObject> orderObjects = PrimaryCartManager.getPrimaryCart().getDiscounts();
            if (orderObjects.size() == 0) {
                appliedDiscountsList.setVisibility(View.GONE);
                appliedDetails.setVisibility(View.VISIBLE);
            } else {
                appliedAdapter.setDiscounts(orderObjects);
                appliedDiscountsList.setVisibility(View.VISIBLE);
                appliedDetails.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Edits editingCart in place through the cart manager. A value is pushed only when it was
     * unset before or differs by compareTo, so 5.0 and 5.00 count as equal and are not rewritten.
     * A null argument leaves that kind of value alone. The title is compared with the discount's
     * name.
     */
    protected void updateCartDiscount(String title, BigDecimal amount, BigDecimal percent) {
        if (!title.equals(editingCart.getCartDiscount().getName())) {
            PrimaryCartManager.getPrimaryCart().setItemTitle(editingCart, title);
        }
        if (amount != null) {
            if (editingCart.getCartDiscount().getSetAmount() != null) {
                if (amount.compareTo(editingCart.getCartDiscount().getSetAmount()) != 0) {
                    PrimaryCartManager.getPrimaryCart().setDiscountSetValues(editingCart, amount, null);
                }
            } else {
                PrimaryCartManager.getPrimaryCart().setDiscountSetValues(editingCart, amount, null);
            }
        }
        if (percent != null) {
            if (editingCart.getCartDiscount().getSetPercentage() != null) {
                if (percent.compareTo(editingCart.getCartDiscount().getSetPercentage()) != 0) {
                    PrimaryCartManager.getPrimaryCart().setDiscountSetValues(editingCart, null, percent);
                }
            } else {
                PrimaryCartManager.getPrimaryCart().setDiscountSetValues(editingCart, null, percent);
            }
        }

        // clearEditingCart sets editingCart to null, so it runs after every read of it above. The
        // display message uses the local arguments.
        cartCallbacks.setProgressVisible(false);
        refreshAppliedList();
        clearEditingCart();

        if (amount != null) {
            CfdManager.displayMessage(getActivity(), title,
                    CurrencyFormatter.format(true, amount.negate()));
        } else if (percent != null) {
            CfdManager.displayMessage(getActivity(), title,
                    String.format(getString(R.string.percentage_string),
                            PercentFormatter.formatPercent(percent)));
        }

        if (isRestrictedMode()) {
            closeRegisterDetail();
        }
    }

    /**
     * Drops the edit target, asks the host to refresh the cart, and resets the manual inputs.
     */
    private void clearEditingCart() {
        editingCart = null;
        cartCallbacks.onCartRefreshRequested();
        resetManualInput();
    }

    private void resetManualInput() {
        DeviceHelper.hideSoftKeyboard(getActivity());
        descriptionInput.clearFocus();
        descriptionInput.setText("");
        // Goes through onClick to switchAmountMode, returning to currency mode with "0" in the
        // amount field.
        currencySymbol.performClick();
    }

    private void selectCartTab() {
        // Does nothing if the cart tab is already selected. Leaving an edit by switching tabs
        // discards it without saving.
        if (!isMenuSelected(R.string.discount_cart)) {
            DeviceHelper.hideSoftKeyboard(getActivity());
            scrollToMenuItem(R.string.discount_cart);
            showCartDiscounts();
            if (editingCart != null) {
                clearEditingCart();
            }
        }
    }

    private void selectItemTab() {
        if (!isMenuSelected(R.string.discount_item)) {
            DeviceHelper.hideSoftKeyboard(getActivity());
            scrollToMenuItem(R.string.discount_item);
            showItemDiscounts();
            if (editingCart != null) {
                clearEditingCart();
            }
        }
    }

    private void selectManualTab() {
        // Neither hides the keyboard nor clears editingCart, because editing happens on this tab.
        if (!isMenuSelected(R.string.discount_manual)) {
            scrollToMenuItem(R.string.discount_manual);
            showManualContent();
        }
    }

    private void selectLoyaltyTab() {
        if (!isMenuSelected(R.string.discount_loyalty)) {
            DeviceHelper.hideSoftKeyboard(getActivity());
            scrollToMenuItem(R.string.discount_loyalty);
            showLoyaltyDiscounts();
            if (editingCart != null) {
                clearEditingCart();
            }
        }
    }


    /* Helper Methods */
    private void scrollToMenuItem(int ordinal) {
        // In restricted mode the menu list scrolls to the item, and -1 means the item is not in
        // the adapter, as with the removed loyalty tab. Otherwise the item is selected by id.
        if (isRestrictedMode()) {
            int position = menuAdapter.findPositionById(ordinal);
            if (position != -1) {
                menuList.scrollToPosition(position);
            }
        } else {
            typesAdapter.selectById(ordinal);
        }
    }

    private boolean isMenuSelected(int menuOrdinal) {
        // Reads the selection from whichever of the two adapters was built.
        return isRestrictedMode() ? (menuAdapter.getSelectedId() == menuOrdinal) : (typesAdapter.getSelectedId() == menuOrdinal);
    }

    /**
     * Each of the four show helpers leaves exactly one of itemsList, details, progressBar and
     * manualContent visible.
     */
    private void showProgress() {
        itemsList.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
        manualContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showEmptyMessage(String message) {
        itemsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        manualContent.setVisibility(View.GONE);
        details.setText(message);
        details.setVisibility(View.VISIBLE);
    }

    private void showList() {
        details.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        manualContent.setVisibility(View.GONE);

        itemsList.setVisibility(View.VISIBLE);
    }

    private void showManualContent() {
        details.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        itemsList.setVisibility(View.GONE);

        manualContent.setVisibility(View.VISIBLE);
    }

    private void closeRegisterDetail() {
        // Closes by clicking the register header's back button. Under any other host activity this
        // does nothing.
        if (getActivity() instanceof RegisterMainActivity) {
            ((RegisterMainActivity)getActivity()).getRegisterHeader().getBackButton().performClick();
        }
    }

    /* Data Transfer Methods */
    private void loadDiscounts() {
        // onPreExecute marks the cart and item tabs Running so showCartDiscounts and
        // showItemDiscounts show progress; the loyalty tab is not marked.
        DiscountTask task = new DiscountTask(getActivity()) {
            @Override
            protected void onPreExecute() {
                CustomMenuItem item = findMenuItem(R.string.discount_cart);
                CustomMenuItem transaction = findMenuItem(R.string.discount_item);
                if (item != null) {
                    item.setDataTransferStatus(DataTransferStatus.Running);
                }
                if (transaction != null) {
                    transaction.setDataTransferStatus(DataTransferStatus.Running);
                }
                // Only one of the two adapters exists, so the other branch is never the one that
                // is null.
                if (typesAdapter != null) {
                    typesAdapter.notifyDataSetChanged();
                } else {
                    menuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPostExecute(List<DiscountDto> discounts) {
                CustomMenuItem item = findMenuItem(R.string.discount_cart);
                CustomMenuItem transaction = findMenuItem(R.string.discount_item);
                if (item != null) {
                    item.setDataTransferStatus(DataTransferStatus.Completed);
                }
                if (transaction != null) {
                    transaction.setDataTransferStatus(DataTransferStatus.Completed);
                }
                if (typesAdapter != null) {
                    typesAdapter.notifyDataSetChanged();
                } else {
                    menuAdapter.notifyDataSetChanged();
                }

                // A null result keeps whatever discountItems the ViewModel already held, while a
                // non-null result replaces it completely. Each wrapper starts selected if the cart
                // already holds a discount with that id.
                if (discounts != null) {
                    viewModel.discountItems = new ArrayList<>();
                    for (DiscountDto d : discounts) {
                        DiscountWrapper wrapper = new DiscountWrapper(d, isDiscountApplied(d.getDiscountId()), UserHelper.canManageUser(d.getDiscountId()), -1);
                        // Book fair builds skip the discount whose id equals
                        // FlavorUtils.getFlavorCount().
                        if (FlavorUtils.isBookFairFlavor() && d.getDiscountId() == FlavorUtils.getFlavorCount()) {
                            continue;
                        }
                        viewModel.discountItems.add(wrapper);
                    }
                }

                // Handle a scanned discount
                if (scannedDiscount != null) {
                    // The scanned discount's tab is selected and shown first, so discountAdapter
                    // holds that tab's wrappers when selectDiscountFromScan searches it.
                    if (scannedDiscount.getDiscountLevelType() == DiscountLevelType.Order) {
                        scrollToMenuItem(R.string.discount_cart);
                    } else {
                        scrollToMenuItem(R.string.discount_item);
                    }
                    showSelectedMode();
                    selectDiscountFromScan(scannedDiscount);
                } else {
                    showSelectedMode();
                }
            }
        };
        // The task is given AsyncTask's shared thread-pool executor.
        task.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private CustomMenuItem findMenuItem(int ordinal) {
        // Returns null when the id is not in the adapter, which the callers check.
        return isRestrictedMode() ? menuAdapter.getItemById(ordinal) : typesAdapter.findItemById(ordinal);
    }

    /* Discount/Cart Query Methods */
    private boolean isDiscountApplied(int id) {
        // True when any cart discount's inventory id equals id; a null or empty discount list
        // gives false.
        List<CartObject> objects = PrimaryCartManager.getPrimaryCart().getDiscounts();
        if (objects != null && objects.size() > 0) {
            for (CartObject cartObject : objects) {
                if (cartObject.getCartDiscount().getInventoryId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /* Display Methods */
    private void showCartDiscounts() {
        // Shows progress while the fetch runs. It shows the empty message when nothing was fetched
        // or when no discount is order-level, and otherwise builds a new adapter over the
        // order-level wrappers.
        CustomMenuItem item = findMenuItem(R.string.discount_cart);
        if (item != null && item.getDataTransferStatus() == DataTransferStatus.Running) {
            showProgress();
        } else if (viewModel.discountItems == null || viewModel.discountItems.size() == 0) {
            showEmptyMessage(getString(R.string.discount_empty));
        } else {
            List<DiscountWrapper> wrappers = new ArrayList<>();
            for (DiscountWrapper wrapper : viewModel.discountItems) {
                if (wrapper.getDiscount().getDiscountLevelType() == DiscountLevelType.Order) {
                    wrappers.add(wrapper);
                }
            }
            if (wrappers.size() > 0) {
                discountAdapter = new DiscountAdapter(getActivity(), wrappers, DiscountAdapter.DiscountScope.Order);
                itemsList.setAdapter(discountAdapter);
                discountAdapter.setListener(cartClickListener);
                showList();
            } else {
                showEmptyMessage(getString(R.string.discount_empty));
            }
        }
    }

    /**
     * Cart-tab taps toggle the tapped order discount in the current adapter, subject to the
     * debounce.
     */
    private DiscountAdapter.OnDiscountClickListener cartClickListener = new DiscountAdapter.OnDiscountClickListener() {
        @Override
        public void onItemClick(int position) {
            if (isDebouncedClickAllowed()) {
                DiscountWrapper discount = discountAdapter.getItem(position);
                toggleOrderDiscount(discount);
            }
        }
    };

    /**
     * The item tab gets every discount whose level type is not Order.
     */
    private void showItemDiscounts() {
        CustomMenuItem item = findMenuItem(R.string.discount_item);
        if (item != null && item.getDataTransferStatus() == DataTransferStatus.Running) {
            showProgress();
        } else if (viewModel.discountItems == null || viewModel.discountItems.size() == 0) {
            showEmptyMessage(getString(R.string.discount_empty));
        } else {
            List<DiscountWrapper> wrappers = new ArrayList<>();
            for (DiscountWrapper wrapper : viewModel.discountItems) {
                if (wrapper.getDiscount().getDiscountLevelType() != DiscountLevelType.Order) {
                    wrappers.add(wrapper);
                }
            }
            if (wrappers.size() > 0) {
                discountAdapter = new DiscountAdapter(getActivity(), wrappers, DiscountAdapter.DiscountScope.Item);
                itemsList.setAdapter(discountAdapter);
                discountAdapter.setListener(itemClickListener);
                showList();
            } else {
                showEmptyMessage(getString(R.string.discount_empty));
            }
        }
    }

    private DiscountAdapter.OnDiscountClickListener itemClickListener = new DiscountAdapter.OnDiscountClickListener() {
        @Override
        public void onItemClick(int position) {
            if (isDebouncedClickAllowed()) {
                DiscountWrapper discount = discountAdapter.getItem(position);
                toggleItemDiscount(discount);
            }
        }
    };

    /**
     * Switches to the tab matching the discount's level when needed, then looks the discount up in
     * the current adapter and toggles it. Scanning a discount that is already applied therefore
     * removes it. scannedDiscount is cleared even when no matching wrapper is found.
     */
    public void selectDiscountFromScan(DiscountDto discount) {
        // Switch to the page matching the discount's level
        if (discount.getDiscountLevelType() == DiscountLevelType.Order && !isMenuSelected(R.string.discount_cart)) {
            scrollToMenuItem(R.string.discount_cart);
            showSelectedMode();
        } else if (discount.getDiscountLevelType() != DiscountLevelType.Order && !isMenuSelected(R.string.discount_item)) {
            scrollToMenuItem(R.string.discount_item);
            showSelectedMode();
        }

        DiscountWrapper wrapper = discountAdapter != null ? discountAdapter.findItem(discount) : null;

        if (wrapper != null) {
            if (wrapper.getDiscount().getDiscountLevelType() == DiscountLevelType.Order) {
                toggleOrderDiscount(wrapper);
            } else {
                toggleItemDiscount(wrapper);
            }
        }
        scannedDiscount = null;
    }

    /**
     * Applying needs a ready cart. Discounts that are not auto-applied go through the permission
     * dialog first, and both paths end in applyDiscountWithPrompt.
     */
    private void toggleOrderDiscount(final DiscountWrapper wrapper) {
        if (!wrapper.isSelected()) {
            if (PrimaryCartManager.isPrimaryCartReadyForDiscounts()) {
                if (!wrapper.isAutoApplied()) {
                    DialogHelper.showPermissionFragment(getActivity(), wrapper, new PermissionOverrideDialogFragment.OverrideListener() {
                        @Override
                        public void onOverrideGranted(DiscountWrapper wrapper) {
                            applyDiscountWithPrompt(wrapper);
                        }
                    });
                } else {
                    applyDiscountWithPrompt(wrapper);
                }
            } else {
                DeviceHelper.showToast(getString(R.string.discount_cart_not_ready), Toast.LENGTH_LONG);
            }
        } else {
            // Removal unselects the wrapper and zeroes any open amount. It then finds the cart
            // object by discount id, takes it out of the cart and tells the terminal.
            wrapper.setSelected(false);
            if (wrapper.getDiscount().isEnableAmountTimeOfUse()) {
                wrapper.getDiscount().setSetAmount(BigDecimal.ZERO);
            }

            discountAdapter.notifyDataSetChanged();
            CartObject object = PrimaryCartManager.getPrimaryCart().getDiscountByInventoryId(wrapper.getDiscount().getDiscountId());
            PrimaryCartManager.getPrimaryCart().removeObject(object);
            cartCallbacks.setProgressVisible(false);
            refreshAppliedList();
            PaymentTerminalHelper.sendRemoveItem(getActivity(), PrimaryCartManager.getPrimaryCart(), object);

            if (isRestrictedMode()) {
                closeRegisterDetail();
            }
        }
    }

    /**
     * Item discounts are not added to the cart here; DiscountDetailsActivity receives them
     * instead. Unselecting one removes it from the cart as the order path does, but leaves the
     * detail open.
     */
    private void toggleItemDiscount(final DiscountWrapper wrapper) {
        if (!wrapper.isSelected()) {
            if (!wrapper.isAutoApplied()) {
                DialogHelper.showPermissionFragment(getActivity(), wrapper, new PermissionOverrideDialogFragment.OverrideListener() {
                    @Override
                    public void onOverrideGranted(DiscountWrapper wrapper) {
                        openDiscountDetails(wrapper.getDiscount());
                    }
                });
            } else {
                openDiscountDetails(wrapper.getDiscount());
            }
        } else {
            wrapper.setSelected(false);
            discountAdapter.notifyDataSetChanged();
            CartObject object = PrimaryCartManager.getPrimaryCart().getDiscountByInventoryId(wrapper.getDiscount().getDiscountId());
            PrimaryCartManager.getPrimaryCart().removeObject(object);
            cartCallbacks.setProgressVisible(false);
            refreshAppliedList();
            PaymentTerminalHelper.sendRemoveItem(getActivity(), PrimaryCartManager.getPrimaryCart(), object);
        }
    }

    private void openDiscountDetails(DiscountDto discount) {
        Intent intent = new Intent(getActivity(), DiscountDetailsActivity.class);
        intent.putExtra("discount_details_discount", new CartObject(discount));
        // Started from the activity, so the result with request code 224 reaches the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 224);
    }

    private void applyDiscountWithPrompt(final DiscountWrapper wrapper) {
        // Open-amount discounts need a Pro device, and on other devices they only show a toast.
        // Cancelling the prompt leaves the wrapper unselected.
        if (wrapper.getDiscount().isEnableAmountTimeOfUse()) {
            if (!AppSettings.isProDevice()) {
                DeviceHelper.showToast(getString(R.string.discount_not_available), Toast.LENGTH_SHORT);
            } else {
                AmountPromptDialog dialog = AmountPromptDialog.newInstance();
                dialog.setTitle(getString(R.string.discount_open_amount_title));
                dialog.setMessage(getString(R.string.discount_open_amount_message));
                dialog.setType(AmountPromptDialog.AmountPromptType.Price);
                dialog.setListener(new AmountPromptDialog.AmountPromptListener() {
                    @Override
                    public void onAmountSet(BigDecimal amount) {
                        applyDiscountWrapper(wrapper, amount);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getFragmentManager(), AmountPromptDialog.TAG);
            }
        } else {
            applyDiscountWrapper(wrapper, null);
        }
    }

    /**
     * The entered amount is written into the shared DTO before the CartDiscount is built from it,
     * so the cart copy carries it and is flagged as an open amount.
     */
    private void applyDiscountWrapper(DiscountWrapper wrapper, BigDecimal amount) {
        DiscountDto discount = wrapper.getDiscount();
        if (amount != null) {
            discount.setSetAmount(amount);
        }

        wrapper.setSelected(true);
        discountAdapter.notifyDataSetChanged();

        CartDiscount cartDiscount = new CartDiscount(discount);
        cartDiscount.setMethodType(DiscountMethodType.None);
        if (amount != null) {
            cartDiscount.getAdditionalInfo().setOpenAmount(true);
        }

        switch (discount.getDiscountType()) {
            case Amount:
                CfdManager.displayMessage(getActivity(), discount.getName(),
                        CurrencyFormatter.format(true, discount.getSetAmount().negate()));
                break;
            case Percentage:
                CfdManager.displayMessage(getActivity(), discount.getName(),
                        String.format(getString(R.string.percentage_string),
                                PercentFormatter.formatPercent(discount.getSetPercentage())));
                break;
            default:
                // Other discount types are logged here, but the discount is still added to the
                // cart.
                PosLogger.logConfigWithTag(TAG, "createAndApplyCartDiscount : Whoops, invalid discount type");
        }

        CartObject cartObject = new CartObject(cartDiscount);
        PrimaryCartManager.getPrimaryCart().addObject(cartObject);
        cartCallbacks.setProgressVisible(true);
        refreshAppliedList();
        PaymentTerminalHelper.sendAddItem(getActivity(), PrimaryCartManager.getPrimaryCart(), cartObject);

        if (isRestrictedMode()) {
            closeRegisterDetail();
        }
    }

    /**
     * A transaction without a customer loyalty id shows the attach-customer prompt before any
     * fetch-status or list check.
     */
    private void showLoyaltyDiscounts() {
        CustomMenuItem item = findMenuItem(R.string.discount_loyalty);
        if (TextUtils.isEmpty(PrimaryCartManager.getPrimaryCart().getTransactionCustomerLoyaltyId())) {
            showEmptyMessage(getString(R.string.discount_loyalty_attach_customer));
        } else if (item != null && item.getDataTransferStatus() == DataTransferStatus.Running) {
            showProgress();
        } else if (viewModel.loyaltyItems == null || viewModel.loyaltyItems.size() == 0) {
            showEmptyMessage(getString(R.string.discount_loyalty_none));
        } else {
            discountAdapter = new DiscountAdapter(getActivity(), viewModel.loyaltyItems, DiscountAdapter.DiscountScope.Loyalty);
            itemsList.setAdapter(discountAdapter);
            showList();
        }
    }
}
