/*
 * Lets the user edit order-level details of the primary cart: order type, order name, server,
 * identifier, tax-exempt status and, when holding an order, whether pending station items are
 * sent. A side menu, either a swipe tab list or a vertical MenuItemAdapter list, picks the active
 * panel. handleMenuItemSelection routes each pick to a show*Grid method, and the matching
 * show*List or show*View method then swaps which of the option grid, details text and cards is
 * visible. Each choice is written to the cart through PrimaryCartManager, and the host activity
 * hears about it through OrderInformationFragmentCallbacks. Users and identifiers load on
 * background tasks after the views are built, so their menu items are marked Running until the
 * results arrive.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.constants.enums.DataTransferStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.IdentifierResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.GridSpacingDecoration;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.async.task.IdentifierTask;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.MenuItemAdapter;
import com.selbetia.pos.ui.adapters.OptionAdapter;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.SortableEntry;
import com.selbetia.pos.ui.views.ContentHeader;
import com.selbetia.pos.ui.views.CustomCheckBox;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.selbetia.toolkit.views.iM3EditText;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class OrderInformationFragment extends BaseFragment2
{
    public static final String TAG = OrderInformationFragment.class.getName();

    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null, and both notifyCallbacks and onDoneClicked check for null and log instead of calling.
     */
    private OrderInformationFragmentCallbacks orderInformationCallbacks;
    /**
     * Read in loadCartState from the "current_order_action" argument and null when there are no
     * arguments. Hold adds the station item and opens the station panel first; Checkout changes
     * the done labels and can hide the header's Done button.
     */
    private RegisterMainActivity.OrderAction orderAction;

    /**
     * Id of the chosen server. It is copied from the cart, replaced by serverClickListener and
     * compared in UserLoadTask to mark the matching entry as selected.
     */
    int userId;
    private String orderType;
    /**
     * Null whenever the order-name field holds only whitespace, because the text watcher in
     * setupOrderName stores the trimmed text or null.
     */
    private String orderName;
    private String identifierName;

    private TextView detailsText;
    private RecyclerView itemsGrid;
    private ContentHeader contentHeader;
    private EditText orderNameEdit;
    private Button doneButton;
    private ImageView sliderController;
    private CardView orderNameCard;
    private LinearLayout checkboxYesContainer;
    private LinearLayout checkboxNoContainer;
    private CardView stationCard;
    private LinearLayout taxExemptContainer;
    private iM3EditText taxExemptEdit;
    private ImageView clearTaxExemptButton;
    private CustomCheckBox taxExemptCheckBox;
    private CardView taxStatusCard;
    private iM3TextView identifierText;
    private iM3TextView taxStatusText;
    private iM3TextView stationText;
    private iM3TextView serverText;
    private iM3TextView orderTypeText;
    private CustomCheckBox checkboxYes;
    private CustomCheckBox checkboxNo;
    MenuItemAdapter menuListAdapter;
    private OptionAdapter gridAdapter;
    private RecyclerView menuList;
    private String taxExemptNumber;
    /**
     * Checkbox-driven flag, first set to true when the cart already holds a non-empty tax-exempt
     * number. isTaxExempt() uses this flag only in the book fair flavor; otherwise it uses whether
     * taxExemptNumber is non-empty.
     */
    private boolean taxExempt;
    /**
     * Computed only in setupOrderName for Hold orders. It decides whether the yes/no station
     * checkboxes are live or disabled with "No" forced.
     */
    private boolean hasPendingStationItems;
    /**
     * Option lists for the grid. identifiers and users stay null until their background task
     * finishes, and showIdentifierList and showServerList then show a "none" message instead of
     * the grid.
     */
    private List<SortableEntry> identifiers;
    List<SortableEntry> users;
    /**
     * Built lazily on the first showOrderTypeList call and reused afterwards.
     */
    private List<SortableEntry> orderTypes;
    /**
     * Ordinal of the panel last asked for; -1 matches none of the ids 0 to 4. refreshView passes
     * it back to selectMenuItem to reopen the same panel.
     */
    private int currentMenuAction = -1;
    
    /**
     * Created only in restricted mode. Much of the code tests this field for null, rather than
     * calling isRestrictedMode(), to decide which adapter is live; menuListAdapter is the other
     * one.
     */
    CustomTabAdapter swipeMenuAdapter;
    private SwipelessLinearLayoutManager swipeLayoutManager;
    private SwipeMenuLayout swipeMenuLayout;
    
    /**
     * Ordinals stored on each CustomMenuItem and used to find items whatever their list position.
     * As final ints with literal values they are constant expressions, so handleMenuItemSelection
     * can use them as case labels.
     */
    private final int orderTypeId = 0;
    private final int identifierId = 1;
    private final int serverId = 2;
    private final int taxStatusId = 3;
    private final int stationId = 4;

    /**
     * onOrderInformationDone passes whether the "Yes" station checkbox is checked. onDone fires
     * after individual saves, such as a tax status change or saveOrderInfo.
     */
    public interface OrderInformationFragmentCallbacks
    {
        void onOrderInformationDone(boolean sendToStation);
        void onDone();
    }

    /**
     * Static constructor that creates an instance of this fragment
     * Similar to a typical constructor
     */
    public static OrderInformationFragment newInstance()
    {
        // Sets no arguments, so orderAction stays null unless arguments are supplied before the
        // fragment is attached.
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        OrderInformationFragment frag = new OrderInformationFragment();
        return frag;
    }

    /**
     * Binds the hosting activity as this fragment's callbacks
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is only logged, leaving the callbacks null, so the fragment still
            // works but never reports back.
            orderInformationCallbacks = (OrderInformationFragmentCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement OrderInformationFragmentCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the same instance across configuration changes, so the loaded lists, the
        // cart-derived fields and currentMenuAction survive while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    /**
     * Reports an intermediate save to the host through onDone. It is called after tax changes and
     * from saveOrderInfo; a null callback is logged.
     */
    private void notifyCallbacks()
    {
        if (orderInformationCallbacks != null)
            orderInformationCallbacks.onDone();
        else
            PosLogger.logConfigWithTag(TAG, "mCallbacks is null");
    }

    /**
     * Hold shows "continue" on both the header and the bottom button. Otherwise the header always
     * shows "done", and the bottom button shows the checkout-confirm label only for Checkout.
     * Either view may be null, for example the header in restricted mode, and is then skipped.
     */
    public void updateDoneButtonText()
    {
        if(orderAction == RegisterMainActivity.OrderAction.Hold)
        {
            if(contentHeader != null)
                contentHeader.getBtnDone().setText(getString(R.string.label_continue));

            if(doneButton != null)
                doneButton.setText(getString(R.string.label_continue));
        }
        else
        {
            if(contentHeader != null)
                contentHeader.getBtnDone().setText(getString(R.string.done));

            if(doneButton != null)
            {
                if(orderAction == RegisterMainActivity.OrderAction.Checkout)
                    doneButton.setText(getString(R.string.cart_checkout_confirm));
                else
                    doneButton.setText(getString(R.string.done));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order of steps matters. Cart state must load before the header and menu are built,
        // because labels and item choices read orderAction and the cart fields. The menu views
        // must be bound before buildMenuItems uses menuList and swipeMenuLayout.
        View view = inflater.inflate(R.layout.order_information_fragment, container, false);

        DeviceHelper.hideSoftKeyboard(getActivity());

        loadCartState();
        // In restricted mode no header is set up, so contentHeader stays null and
        // updateDoneButtonText skips it.
        if (!isRestrictedMode())
            setupHeader(view);

        bindMenuViews(view);
        buildMenuItems();
        bindViews(view);
        setupOrderName();

        // Picks the first panel: Hold orders open the station panel, others open the order type
        // grid. Terminal devices skip this step and later open the server grid once users have
        // loaded.
        if(!AppSettings.isTerminalDevice())
        {
            if(orderAction == RegisterMainActivity.OrderAction.Hold)
                showStationGrid();
            else
                showOrderTypeGrid();
        }

        // Tax setup comes after the menu is built because its text watcher looks up the tax status
        // item in whichever adapter is live.
        setupTaxExempt();
        updateMenuForOrderType();
        // Both loads start last so the server and identifier menu items exist when they are marked
        // Running.
        loadUsers();
        loadIdentifiers();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        PosLogger.log(Level.FINE, TAG, "OnResume() OrderAction: " + orderAction);
    }

    public boolean isTaxExemptValid()
    {
        // False only when the exempt flag is set but the number is blank. && binds tighter than
        // ||, so, for example, taxExempt=true with number "  " gives !true || (true && false),
        // which is false.
        return !taxExempt || taxExemptNumber != null && !taxExemptNumber.trim().isEmpty();
    }

    /**
     * Persists the tax number, which is only written when exempt, and the current order name, then
     * fires onDone.
     */
    public void saveOrderInfo()
    {
        saveTaxExemptNumber();
        PrimaryCartManager.getPrimaryCart().setTransactionOrderName(orderName);
        notifyCallbacks();
    }

    private void setupHeader(View view)
    {
        contentHeader = (ContentHeader) view.findViewById(R.id.content_header);
        contentHeader.setTitle(getString(R.string.order_information, getString(AppSettings.getSaleLabelRes(false))));

        // When checkout requires order information, the header's Done button is hidden; otherwise
        // it is shown, wired to onDoneClicked and relabelled for the current action.
        if(orderAction == RegisterMainActivity.OrderAction.Checkout && AppSettings.isCheckoutOrderInfoRequired())
            contentHeader.getBtnDone().setVisibility(View.GONE);
        else
        {
            contentHeader.showDoneButton();
            contentHeader.getBtnDone().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onDoneClicked();
                }
            });
            updateDoneButtonText();
        }
    }

    private void loadCartState()
    {
        // Every field starts from the cart, so reopening the screen restores the earlier choices.
        Cart cart = PrimaryCartManager.getPrimaryCart();
        this.orderType = cart.getTransactionOrderType();
        this.userId = cart.getTransactionUserId();
        this.identifierName = cart.getTransactionIdentifierName();
        this.orderName = cart.getTransactionOrderName();
        this.taxExemptNumber = cart.getTransactionTaxExemptNumber();
        // The exempt flag is inferred from the stored number: a null or empty number means not
        // exempt.
        taxExempt = !TextUtils.isEmpty(taxExemptNumber);

        if (getArguments() != null)
            orderAction = (RegisterMainActivity.OrderAction) getArguments().getSerializable("current_order_action");
        PosLogger.logNested(Level.FINE, TAG, "Variables initialized \nOrder Type: " + orderType + "\nServer Id: " + userId + "\nOrder Identifier: " + identifierName + "\nOrder Name: " + orderName + "\nIs Tax Exempt: " + taxExempt + "\nOrder Action: " + orderAction);
    }

    private void bindMenuViews(View view)
    {
        // The summary text views are bound only in this configuration. Elsewhere they stay null,
        // and the update code falls back to changing the aliases of the menu items.
        if (AppSettings.isHardwareSetupRequired())
        {
            orderTypeText = (iM3TextView) view.findViewById(R.id.order_info_order_type);
            serverText = (iM3TextView) view.findViewById(R.id.order_info_server);
            identifierText = (iM3TextView) view.findViewById(R.id.order_info_identifier);
            taxStatusText = (iM3TextView) view.findViewById(R.id.order_info_tax_status);
            stationText = (iM3TextView) view.findViewById(R.id.order_info_station);
        }

        menuList = (RecyclerView) view.findViewById(R.id.menu_list_view);

        // The swipe layout's layout manager is set later in buildMenuItems because it needs the
        // adapter. The list path gets its vertical manager and 8dp item spacing here.
        if (isRestrictedMode())
        {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Initializing Menu View Components");
            swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu_layout);
        }
        else
        {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Initializing Menu View Components");
            menuList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            menuList.setLayoutManager(layoutManager);
        }
    }

    /**
     * Builds a new adapter on every call, which happens in onCreateView and refreshView, replacing
     * the previous one on menuList.
     */
    private void buildMenuItems()
    {
        List<CustomMenuItem> items = createMenuItems();
        
        if (isRestrictedMode())
        {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Building Menu List Items");
            // The swipe layout is sized to the item count so its positions line up with the
            // adapter's positions.
            swipeMenuLayout.setMenuSize(items.size());
            // A swipe and a tab tap both report a position and both go through onMenuItemClick, so
            // both pass the tax-exempt check.
            swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener()
            {
                @Override
                public void onPositionChanged(int itemIndex)
                {
                    onMenuItemClick(itemIndex);
                }
            });
            
            swipeMenuAdapter = new CustomTabAdapter(getContext(), items);
            swipeMenuAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener()
            {
                @Override
                public void onPositionSelected(int selectedIndex)
                {
                    onMenuItemClick(selectedIndex);
                }
            });
            swipeLayoutManager = new SwipelessLinearLayoutManager(getContext(), swipeMenuAdapter, swipeMenuLayout);
            menuList.setLayoutManager(swipeLayoutManager);
            menuList.setAdapter(swipeMenuAdapter);
        }
        else
        {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Building Menu List Items");
            menuListAdapter = new MenuItemAdapter(getActivity(), items);
            menuListAdapter.setListener(new MenuItemAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(int position)
                {
                    onMenuItemClick(position);
                }
            });
            menuList.setAdapter(menuListAdapter);
        }
    }

    /**
     * In book fair the item shows a fixed label with the order type as its alias. Otherwise the
     * name is a fixed label on lite, pay-at-table or register setups, and the field orderType (not
     * the parameter) elsewhere, with the order name as alias. Callers set the field before
     * calling.
     */
    private void populateMenuItemText(CustomMenuItem item, String orderType, String orderName)
    {
        if (FlavorUtils.isBookFairFlavor())
        {
            item.setName(getString(R.string.order_information_order_type));
            // An empty or null value shows the shared placeholder string instead of a blank alias.
            item.setAlias(TextUtils.isEmpty(orderType) ? getString(R.string.common_empty_placeholder) : orderType);
        }
        else
        {
            if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup())
                item.setName(getString(R.string.order_information_order_type_label));
            else
                item.setName(this.orderType);
            item.setAlias(TextUtils.isEmpty(orderName) ? getString(R.string.common_empty_placeholder) : orderName);
        }
    }

    /**
     * Items are added in a fixed order: order type (not on terminals), server (not in book fair),
     * identifier (not in book fair), tax status (if enabled) and station (Hold only). Lite,
     * pay-at-table and terminal devices stop after the server item. Because positions shift with
     * these conditions, later lookups go by ordinal, not index.
     */
    private List<CustomMenuItem> createMenuItems()
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");

        android.support.v4.app.FragmentActivity activity = getActivity();
        
        // add the menu items
        List<CustomMenuItem> items = new ArrayList<>();

        // order information
        CustomMenuItem item;

        if (!AppSettings.isTerminalDevice())
        {
            PosLogger.log(Level.FINE, TAG, "Adding [Order Type] Menu Item");
            
            item = new CustomMenuItem();
            item.setOrdinal(orderTypeId);
            item.setTabIndex(R.drawable.ic_order_type);
            populateMenuItemText(item, orderType, orderName);

            item.setIconDrawable(ButtonSelectors.aquaStates(getActivity()));
            item.setSelectedDrawable(ButtonSelectors.aquaDimStates(activity));
            item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
            items.add(item);

            // The summary line appears only when the hardware-setup text view exists and an order
            // type is already set.
            if (orderTypeText != null && orderType != null)
            {
                orderTypeText.setText(orderType);
                orderTypeText.setVisibility(View.VISIBLE);
            }
        }

        if (!FlavorUtils.isBookFairFlavor())
        {
            PosLogger.log(Level.FINE, TAG, "Adding [Server] Menu Item");
            
            item = new CustomMenuItem();
            item.setOrdinal(serverId);
            item.setTabIndex(R.drawable.ic_server_40);
            item.setName(AppSettings.getServerTypeName());
            String serverName = UserHelper.getUserDisplayName(userId, true);
            item.setAlias(serverName);

            item.setIconDrawable(ButtonSelectors.periwinkleStates(getActivity()));
            item.setSelectedDrawable(ButtonSelectors.periwinkleDimStates(activity));
            item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
            items.add(item);

            if (serverText != null && !TextUtils.isEmpty(serverName))
            {
                serverText.setText(serverName);
                serverText.setVisibility(View.VISIBLE);
            }
        }

        // Lite, pay-at-table and terminal devices offer only order type and server.
        if (AppSettings.isLiteOrPayAtTableOrTerminal())
            return items;

        if (!FlavorUtils.isBookFairFlavor())
        {
            PosLogger.log(Level.FINE, TAG, "Adding [Identifier] Menu Item");
            item = new CustomMenuItem();
            item.setOrdinal(identifierId);
            item.setTabIndex(R.drawable.ic_identifier);
            item.setName(getString(R.string.order_information_identifier));
            item.setAlias(TextUtils.isEmpty(identifierName) ? getString(R.string.common_empty_placeholder) : identifierName);

            item.setIconDrawable(ButtonSelectors.amberStates(getActivity()));
            item.setSelectedDrawable(ButtonSelectors.amberDimStates(activity));
            item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
            items.add(item);

            if (identifierText != null && !TextUtils.isEmpty(identifierName))
            {
                identifierText.setText(identifierName);
                identifierText.setVisibility(View.VISIBLE);
            }
        }

        // With a list passed in, addTaxStatusItem appends to the list under construction rather
        // than touching an adapter.
        if (AppSettings.isOrderTaxExemptEnabled())
            addTaxStatusItem(orderType, items);

        if (orderAction == RegisterMainActivity.OrderAction.Hold)
        {
            PosLogger.log(Level.FINE, TAG, "Adding [Station] Menu Item");
            
            item = new CustomMenuItem();
            item.setOrdinal(stationId);
            item.setTabIndex(R.drawable.ic_print_receipt_40);
            item.setName(getString(R.string.order_information_station));

            item.setIconDrawable(ButtonSelectors.stationStates(getActivity()));
            item.setSelectedDrawable(ButtonSelectors.stationDimStates(activity));
            item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
            items.add(item);
        }
        
        return items;
    }

    /**
     * Handles two cases. With a list it appends to that list while the menu is being built; with
     * null it edits the live adapter. In book fair the item exists only while the order type
     * equals FlavorUtils.getIndexedString(), and otherwise it is removed from the adapter whether
     * or not a list was passed. Outside book fair the item is always added when a list is given.
     */
    private void addTaxStatusItem(String orderType, List<CustomMenuItem> items)
    {
        PosLogger.logInvokedWith(Level.FINE, TAG, orderType, items);

        if (FlavorUtils.isBookFairFlavor())
        {
            boolean addTaxExemptItem = isCurrentOrderType(orderType);
            if (addTaxExemptItem)
            {
                if (items != null)
                {
                    PosLogger.logNested(Level.FINE, TAG, "Adding [Tax Status] Menu Item to List");
                    items.add(createTaxStatusItem());
                }
                else
                {
                    PosLogger.log(Level.FINE, TAG, "Adding [Tax Status] Menu Item to Adapter");
                    addMenuItem(createTaxStatusItem());
                }
            }
            else
            {
                PosLogger.log(Level.FINE, TAG, "Removing [Tax Status] Menu Item from Adapter");
                removeMenuItem(taxStatusId);
            }
        }
        else
        {
            if (items != null)
            {
                PosLogger.logNested(Level.FINE, TAG, "Adding [Tax Status] Menu Item to List");
                items.add(createTaxStatusItem());
            }
        }
    }
    
    /**
     * Adds an item to the live adapter unless one with the same ordinal is already there, where
     * position -1 or a null lookup means absent, so repeated calls add no duplicates. A missing
     * adapter is only logged.
     */
    private void addMenuItem(CustomMenuItem item)
    {
        PosLogger.logNested(Level.INFO, TAG, "Adding Menu Item with Name: " + item.getName());
        
        if (isRestrictedMode())
        {
            if (swipeMenuAdapter == null)
                PosLogger.logNested(Level.WARNING, TAG, "SwipeMenuAdapter is null");
            else if (swipeMenuAdapter.findPositionById(item.getOrdinal()) == -1)
                swipeMenuAdapter.addItem(item);
        }
        else
        {
            if (menuListAdapter == null)
                PosLogger.logNested(Level.WARNING, TAG, "MenuListAdapter is null");
            else if (menuListAdapter.findItemById(item.getOrdinal()) == null)
                menuListAdapter.addItem(item);
        }
    }
    
    /**
     * Removes by ordinal from whichever adapter is active. If the adapter is not built yet, for
     * example during the first buildMenuItems, it only logs a warning.
     */
    private void removeMenuItem(int itemOrdinal)
    {
        PosLogger.logNested(Level.INFO, TAG, "Removing Menu Item with ID: " + itemOrdinal);
        
        if (isRestrictedMode())
        {
            if (swipeMenuAdapter == null)
                PosLogger.logNested(Level.WARNING, TAG, "SwipeMenuAdapter is null");
            else
                swipeMenuAdapter.removeItemById(itemOrdinal);
        }
        else
        {
            if (menuListAdapter == null)
                PosLogger.logNested(Level.WARNING, TAG, "MenuListAdapter is null");
            else
                menuListAdapter.removeById(itemOrdinal);
        }
    }

    /**
     * Receives a list position, not an ordinal. The swipe path scrolls to that position first.
     * While the exemption is invalid, every item except tax status is blocked with a toast; for
     * example, a checked box with an empty number keeps the user on the tax panel.
     */
    private void onMenuItemClick(int itemIndex)
    {
        PosLogger.logInvokedWith(Level.FINE, TAG, itemIndex);

        CustomMenuItem menuItem;

        if (swipeMenuAdapter != null)
        {
            menuList.scrollToPosition(itemIndex);
            menuItem = swipeMenuAdapter.getItem(itemIndex);
        }
        else
            menuItem = menuListAdapter.getItem(itemIndex);

        if(menuItem.getOrdinal() != taxStatusId && !isTaxExemptValid())
            DeviceHelper.showToast(getString(R.string.order_information_tax_exempt_requirements), Toast.LENGTH_LONG);
        else
            handleMenuItemSelection(menuItem);
    }

    /**
     * Selects by ordinal and, unlike onMenuItemClick, skips the tax-exempt check. refreshView uses
     * it to reopen the current panel.
     */
    private void selectMenuItem(int itemOrdinal)
    {
        CustomMenuItem item;
        
        if (isRestrictedMode())
            item = swipeMenuAdapter.getItemById(itemOrdinal);
        else
            item = menuListAdapter.findItemById(itemOrdinal);

        handleMenuItemSelection(item);
    }

    /**
     * A null item, such as an ordinal the adapter no longer holds, is logged and ignored. Ordinals
     * outside the five ids fall through the switch and do nothing.
     */
    private void handleMenuItemSelection(CustomMenuItem item)
    {
        if (item == null)
        {
            PosLogger.logNested(Level.SEVERE, TAG, "Menu is null");
            return;
        }

        switch (item.getOrdinal())
        {
            case orderTypeId:
                {
                    showOrderTypeGrid();
                }
                break;

            case identifierId:
                {
                    showIdentifierGrid(item);
                }
                break;

            case serverId:
                {
                    showServerGrid(item);
                }
                break;

            case stationId:
                {
                    showStationGrid();
                }
                break;

            case taxStatusId:
                {
                    showTaxStatusGrid();
                }
                break;
        }
    }

    /**
     * Opens or closes the details panel and a dimmed background behind it; the slider icon turns
     * 180 degrees while open. Tapping the background calls back with forceHide true, which always
     * closes. Otherwise the panel toggles: visible becomes hidden, hidden becomes visible at 0.4
     * alpha.
     */
    private void toggleDetails(boolean forceHide)
    {
        View view = getView();
        
        View detailsContainer = view.findViewById(R.id.order_info_details_container);
        final View backgroundView = view.findViewById(R.id.order_info_background);
        backgroundView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleDetails(true);
            }
        });
        
        if (detailsContainer.getVisibility() == View.VISIBLE || forceHide)
        {
            detailsContainer.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            
            sliderController.setRotation(0);
        }
        else
        {
            detailsContainer.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.setAlpha(0.4f);
            
            sliderController.setRotation(180);
        }
    }

    /**
     * Also refreshes the tax summary line when it exists. The alias uses isTaxExempt(), so outside
     * book fair it reflects whether a number is present rather than the checkbox flag.
     */
    private CustomMenuItem createTaxStatusItem()
    {
        CustomMenuItem item = new CustomMenuItem();
        item.setOrdinal(taxStatusId);
        item.setTabIndex(R.drawable.ic_tax_status);
        item.setName(getString(R.string.order_information_tax_status));

        if (taxStatusText != null)
        {
            if (isTaxExempt())
                taxStatusText.setText(getString(R.string.order_information_tax_exempt_status_exempt));
            else
                taxStatusText.setText(getString(R.string.order_information_tax_exempt_status_not_exempt));

            taxStatusText.setVisibility(View.VISIBLE);
        }

        item.setAlias(!isTaxExempt() ? getString(R.string.order_information_tax_exempt_status_not_exempt) : getString(R.string.order_information_tax_exempt_status_exempt));

        item.setIconDrawable(ButtonSelectors.purpleStates(getActivity()));
        item.setSelectedDrawable(ButtonSelectors.purpleDimStates(getActivity()));
        item.setTextColors(ButtonSelectors.normalDrawableColors(getActivity()));

        return item;
    }

    /**
     * Binds the panel views. Hardware-setup layouts get a one-column list with 1dp spacing and a
     * slider that toggles the details panel. Other layouts get a grid whose span count is the
     * integer resource, with 8dp spacing.
     */
    private void bindViews(View view)
    {
        orderNameCard = (CardView) view.findViewById(R.id.order_name_content);
        stationCard = (CardView) view.findViewById(R.id.station_content);
        taxStatusCard = (CardView) view.findViewById(R.id.tax_status_content);
        detailsText = (TextView) view.findViewById(R.id.details);
        itemsGrid = (RecyclerView) view.findViewById(R.id.items);
        orderNameEdit = (EditText) view.findViewById(R.id.order_name);
        checkboxYesContainer = (LinearLayout) view.findViewById(R.id.checkbox_yes_container);
        checkboxNoContainer = (LinearLayout) view.findViewById(R.id.checkbox_no_container);
        checkboxYes = (CustomCheckBox) view.findViewById(R.id.checkbox_yes);
        checkboxNo = (CustomCheckBox) view.findViewById(R.id.checkbox_no);
        taxExemptContainer = (LinearLayout) view.findViewById(R.id.checkbox_tax_exempt_container);
        taxExemptCheckBox = (CustomCheckBox) view.findViewById(R.id.checkbox_tax_exempt);
        taxExemptEdit = (iM3EditText) view.findViewById(R.id.tax_exempt_number);
        clearTaxExemptButton = (ImageView) view.findViewById(R.id.btn_clear);
        doneButton = (Button) view.findViewById(R.id.current_btn_order_info_done);

        if (AppSettings.isHardwareSetupRequired())
        {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Configuring GridView Layout");
            
            sliderController = (ImageView) view.findViewById(R.id.order_info_slider_controller);
            sliderController.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    toggleDetails(false);
                }
            });

            itemsGrid.setLayoutManager(new LinearLayoutManager(getContext()));
            itemsGrid.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 1)));
        }
        else
        {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Configuring GridView Layout");
            
            int itemColumnWidth = getResources().getInteger(R.integer.grid_item_column_width);
            itemsGrid.setLayoutManager(new GridLayoutManager(getContext(), itemColumnWidth));
            itemsGrid.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 8), itemColumnWidth));
        }

        ((TextView) view.findViewById(R.id.txt_checkbox_tax_exempt)).setText(getString(R.string.order_information_tax_exempt_checkbox_text, getString(AppSettings.getSaleLabelRes(false)).toLowerCase()));

        if(!FlavorUtils.isBookFairFlavor())
            ((TextView) view.findViewById(R.id.txt_order_name)).setText(getString(R.string.order_information_order_name, getString(AppSettings.getSaleLabelRes(false))));
    }

    /**
     * Fills the order name and puts the cursor at its end, wires saving and, for Hold orders, the
     * station checkboxes, then sets up the bottom Done button. refreshView calls it again, so the
     * listeners are attached once per call.
     */
    private void setupOrderName()
    {
        if (!TextUtils.isEmpty(orderName))
        {
            orderNameEdit.setText(orderName);
            orderNameEdit.setSelection(orderNameEdit.getText().length());
        }
        
        orderNameEdit.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Blank or whitespace-only text clears orderName and shows the placeholder. The
                // list adapter's order type item, whose alias carries the order name outside book
                // fair, is refreshed only when the list adapter is in use.
                if (s != null)
                {
                    String alias;
                    if (s.toString().trim().length() == 0)
                    {
                        alias = getString(R.string.common_empty_placeholder);
                        orderName = null;
                    }
                    else
                    {
                        orderName = s.toString().trim();
                        alias = orderName;
                    }
                    
                    if (menuListAdapter != null)
                    {
                        menuListAdapter.findItemById(orderTypeId).setAlias(alias);
                        menuListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        
        orderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                // Save the order name as soon as the focus leaves the edit text
                if (!b && !isBeingDestroyed)
                    PrimaryCartManager.getPrimaryCart().setTransactionOrderName(orderName);
            }
        });

        // Items count as pending when they have a print station id above 0 and no print time yet.
        // The loop stops at the first one found.
        if (orderAction == RegisterMainActivity.OrderAction.Hold)
        {
            List<CartObject> items = PrimaryCartManager.getPrimaryCart().getItems();
            hasPendingStationItems = false;
            for (CartObject cartObject : items)
            {
                if (cartObject.getCartItem().getPrintStationId() > 0 && cartObject.getCartItem().getPrintDateTime() == null)
                {
                    hasPendingStationItems = true;
                    break;
                }
            }

            if (hasPendingStationItems)
            {
                // Each row toggles its own checkbox. The checkbox listeners call setStationSend,
                // which sets the pair to opposite states, so Yes and No behave as a radio pair.
                checkboxYesContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        checkboxYes.setChecked(!checkboxYes.isChecked());
                    }
                });

                checkboxYes.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(View v, boolean isChecked)
                    {
                        setStationSend(isChecked);
                    }
                });

                checkboxNoContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        checkboxNo.setChecked(!checkboxNo.isChecked());
                    }
                });

                checkboxNo.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(View v, boolean isChecked)
                    {
                        setStationSend(!isChecked);
                    }
                });
                // Simulates a tap on the Yes row, which toggles Yes and, through its listener,
                // sets the pair and refreshes the station view.
                checkboxYesContainer.performClick();
            }
            // Runs for every Hold order, so with no pending items the station view still appears,
            // with both boxes disabled and No checked.
            showStationView();
        }

        if (doneButton != null)
        {
            updateDoneButtonText();
            doneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onDoneClicked();
                }
            });
        }

        orderNameEdit.setHint(getString(R.string.order_information_order_name_hint, getString(AppSettings.getSaleLabelRes(false))));
    }

    private void setupTaxExempt()
    {
        if (AppSettings.isOrderTaxExemptEnabled())
        {
            // Text and checkbox state are set before their listeners are attached, so this restore
            // does not call setTaxExempt or the watcher.
            if (!TextUtils.isEmpty(taxExemptNumber))
                taxExemptEdit.setText(taxExemptNumber);
            taxExemptCheckBox.setChecked(taxExempt);

            // Tapping the row toggles the checkbox; checkbox changes go through setTaxExempt,
            // which updates the flag, the number, the cart and the callbacks.
            taxExemptContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    taxExemptCheckBox.setChecked(!taxExemptCheckBox.isChecked());
                }
            });

            taxExemptCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(View v, boolean isChecked)
                {
                    setTaxExempt(isChecked);
                }
            });

            taxExemptEdit.addTextChangedListener(new SimpleTextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Ignore changes while the flavor is active and no tax status item is shown
                    if ((FlavorUtils.isBookFairFlavor() && (swipeMenuAdapter != null ? swipeMenuAdapter.getItemById(taxStatusId) : menuListAdapter.findItemById(taxStatusId)) == null) || s == null)
                        return;

                    if (s.toString().trim().length() == 0)
                        taxExemptCheckBox.setChecked(false);
                    else
                    {
                        taxExemptCheckBox.setChecked(true);
                        taxExemptNumber = s.toString().trim();
                    }
                }
            });

            // Save tax exempt value as soon as the focus leaves the edit text
            taxExemptEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Leaving the field saves the number, which only happens when exempt, and
                    // reports onDone, unless the fragment is being destroyed.
                    if (!hasFocus && !isBeingDestroyed)
                    {
                        saveTaxExemptNumber();
                        notifyCallbacks();
                    }
                }
            });

            clearTaxExemptButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Emptying the field goes through the text watcher, which unchecks the box.
                    taxExemptEdit.setText("");
                }
            });

            // use the retained tax exempt number if we have it, otherwise use the flavor name
            if (PrimaryCartManager.getPrimaryCart().getTransactionTaxExemptNumber() != null)
                taxExemptEdit.setText(PrimaryCartManager.getPrimaryCart().getTransactionTaxExemptNumber());
            else
                taxExemptEdit.setText(FlavorUtils.getFlavorName());

            // Reset the tax status checkbox according to the designated flavor.
            if (FlavorUtils.isBookFairFlavor() && (swipeMenuAdapter != null ? swipeMenuAdapter.getItemById(taxStatusId) : menuListAdapter.findItemById(taxStatusId)) != null)
                taxExemptCheckBox.setChecked(FlavorUtils.isFlavorOptionOn());

            taxExemptEdit.setSelection(taxExemptEdit.getText().length());
        }
    }

    /**
     * Forces the two station boxes into opposite states and refreshes the station summary. For
     * example, checking No calls this with false, giving Yes unchecked and No checked.
     */
    private void setStationSend(boolean enabled)
    {
        if (enabled)
        {
            checkboxYes.setChecked(true);
            checkboxNo.setChecked(false);
        }
        else
        {
            checkboxYes.setChecked(false);
            checkboxNo.setChecked(true);
        }
        showStationView();
    }

    /**
     * In book fair, the swipe path resets the swipe layout to the current item count and scrolls
     * to the first item, because the tax item may have been added or removed. The list path
     * relabels the order type item with the fixed label and the type as its alias. Terminal
     * devices hide the menu and slider altogether.
     */
    private void updateMenuForOrderType()
    {
        PosLogger.logInvoked(Level.FINE, TAG);
        
        if (FlavorUtils.isBookFairFlavor())
        {
            if (swipeMenuAdapter != null)
            {
                swipeMenuLayout.resetWithMenuSize(swipeMenuAdapter.getItemCount());
                menuList.scrollToPosition(0);
            }
            else
            {
                CustomMenuItem item = menuListAdapter.findItemById(orderTypeId);
                item.setName(getString(R.string.order_information_order_type));
                item.setAlias(orderType);
            }
        }

        if (AppSettings.isTerminalDevice())
        {
            menuList.setVisibility(View.GONE);
            sliderController.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a checkbox state. When checked, the number comes from the edit field, and in book
     * fair a different order type is switched to the flavor's indexed type with a toast. When
     * unchecked, the number is cleared, and outside book fair the field is emptied too. The cart
     * always receives the number, null when not exempt, and onDone fires.
     */
    private void setTaxExempt(boolean isTaxExempt)
    {
        this.taxExempt = isTaxExempt;
        
        String status;
        if (isTaxExempt)
        {
            status = getString(R.string.order_information_tax_exempt_status_exempt);
            taxExemptNumber = taxExemptEdit.getText().toString().trim();
            
            // Uses the flavor index as the grid position passed to setOrderType.
            if (FlavorUtils.isBookFairFlavor() && !orderType.equals(FlavorUtils.getIndexedString()))
            {
                setOrderType(FlavorUtils.getIndexedString(), FlavorUtils.getFlavorIndex());
                DeviceHelper.showToast(getString(R.string.order_information_order_type_changed), Toast.LENGTH_LONG);
            }
        }
        else
        {
            status = getString(R.string.order_information_tax_exempt_status_not_exempt);
            taxExemptNumber = null;

            // Emptying the field re-enters the text watcher, which unchecks the box.
            if (!FlavorUtils.isBookFairFlavor())
                taxExemptEdit.setText("");
        }

        if (taxStatusText != null)
        {
            taxStatusText.setText(status);
            taxStatusText.setVisibility(View.VISIBLE);
        }
        else
        {
            menuListAdapter.findItemById(taxStatusId).setAlias(status);
            menuListAdapter.notifyDataSetChanged();
        }

        PrimaryCartManager.getPrimaryCart().setTransactionTaxExemptNumber(taxExemptNumber);

        // The flavor flag follows the checkbox only while the order type is the flavor's indexed
        // one.
        if (isCurrentOrderType(orderType))
            FlavorUtils.setFlavorFlag(taxExempt);

        notifyCallbacks();
    }

    /**
     * Null-safe: a null order type never matches.
     */
    private boolean isCurrentOrderType(final String theOrderType)
    {
        String currentOrderType = FlavorUtils.getIndexedString();
        return theOrderType != null && theOrderType.equals(currentOrderType);
    }

    /**
     * Writes only when exempt and never clears; clearing the cart's number is done by
     * setTaxExempt(false).
     */
    private void saveTaxExemptNumber()
    {
        if (isTaxExempt())
            PrimaryCartManager.getPrimaryCart().setTransactionTaxExemptNumber(taxExemptNumber);
    }

    private boolean isTaxExempt()
    {
        // For example, outside book fair with the flag set but a null number, this returns false,
        // and the flag is ignored.
        return FlavorUtils.isBookFairFlavor() ? taxExempt : !TextUtils.isEmpty(taxExemptNumber);
    }

    /**
     * Compares the adapter's current selection with the requested ordinal. A false result makes
     * each show*Grid method do nothing, so re-tapping the open item does not rebuild its panel.
     */
    private boolean isActionChanged(int newAction)
    {
        return swipeMenuAdapter != null ? swipeMenuAdapter.getSelectedId() != newAction : menuListAdapter.getSelectedId() != newAction;
    }

    private void showOrderTypeGrid()
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        
        // Recorded before the change check, so refreshView reopens this panel even when nothing
        // changed.
        currentMenuAction = orderTypeId;
        
        if (isActionChanged(currentMenuAction))
        {
            DeviceHelper.hideSoftKeyboard(getActivity());
            setSelectedMenu(currentMenuAction);

            // Clearing focus fires the tax field's focus listener, which saves the number before
            // the panel changes.
            taxExemptEdit.clearFocus();

            showOrderTypeList();
            updateMenuForOrderType();
        }
    }

    /**
     * Opens the server panel without a user tap. UserLoadTask calls it on terminal devices after
     * users have loaded.
     */
    final void selectServerItem()
    {
        CustomMenuItem item = swipeMenuAdapter != null ? swipeMenuAdapter.getItemById(serverId) : menuListAdapter.findItemById(serverId);
        showServerGrid(item);
    }

    private void showServerGrid(CustomMenuItem item)
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        
        currentMenuAction = serverId;
        if (isActionChanged(currentMenuAction))
        {
            DeviceHelper.hideSoftKeyboard(getActivity());
            
            // While users are still loading, the panel is refused with a toast naming the server
            // type, and the selection is left unchanged.
            if (item.getDataTransferStatus() == DataTransferStatus.Running)
                DeviceHelper.showToast(String.format(getString(R.string.order_information_server_in_progress), AppSettings.getServerTypeName()), Toast.LENGTH_SHORT);
            else
            {
                setSelectedMenu(currentMenuAction);

                // Clearing focus on both fields fires their focus listeners, saving the order name
                // and tax number first.
                orderNameEdit.clearFocus();
                taxExemptEdit.clearFocus();

                showServerList();
            }
        }
    }

    private void showIdentifierGrid(CustomMenuItem item)
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        
        currentMenuAction = identifierId;
        if (isActionChanged(currentMenuAction))
        {
            DeviceHelper.hideSoftKeyboard(getActivity());
            
            // Refused while identifiers are still loading, in the same way as the server panel.
            if (item.getDataTransferStatus() == DataTransferStatus.Running)
                DeviceHelper.showToast(getString(R.string.order_information_identifier_in_progress), Toast.LENGTH_SHORT);
            else
            {
                setSelectedMenu(currentMenuAction);

                orderNameEdit.clearFocus();
                taxExemptEdit.clearFocus();

                showIdentifierList();
            }
        }
    }

    private void showStationGrid()
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        
        currentMenuAction = stationId;
        if (isActionChanged(currentMenuAction))
        {
            DeviceHelper.hideSoftKeyboard(getActivity());
            setSelectedMenu(currentMenuAction);
            showStationView();
        }
    }

    private void showTaxStatusGrid()
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        
        currentMenuAction = taxStatusId;
        if (isActionChanged(currentMenuAction))
        {
            DeviceHelper.hideSoftKeyboard(getActivity());

            orderNameEdit.clearFocus();

            setSelectedMenu(currentMenuAction);
            showTaxStatusView();
        }
    }

    /**
     * Debounced to ignore rapid repeat taps. An invalid exemption blocks with a toast. Otherwise
     * the order name and tax number are saved and their focus listeners removed, so focus loss
     * during teardown does not save again. When exempt, onDone fires before onOrderInformationDone
     * reports the Yes station choice.
     */
    final void onDoneClicked()
    {
        if(isDebouncedClickAllowed())
        {
            if (!isTaxExemptValid())
                DeviceHelper.showToast(getString(R.string.order_information_tax_exempt_requirements), Toast.LENGTH_LONG);
            else
            {
                if (orderName != null)
                {
                    PrimaryCartManager.getPrimaryCart().setTransactionOrderName(orderName);
                    orderNameEdit.setOnFocusChangeListener(null);
                }

                if (isTaxExempt())
                {
                    saveTaxExemptNumber();
                    taxExemptEdit.setOnFocusChangeListener(null);
                    notifyCallbacks();
                }

                if (orderInformationCallbacks != null)
                    orderInformationCallbacks.onOrderInformationDone(isStationSend());
                else
                    PosLogger.logConfigWithTag(TAG, "mCallbacks is null");
            }
        }
    }

    /**
     * The swipe path selects by scrolling to the item's position; the list path highlights the
     * item by id.
     */
    private void setSelectedMenu(int selectedItemId)
    {
        if (swipeMenuAdapter != null)
            menuList.scrollToPosition(swipeMenuAdapter.findPositionById(selectedItemId));
        else
            menuListAdapter.selectById(selectedItemId);
    }

    private void showOrderTypeList()
    {
        PosLogger.logInvoked(Level.FINE, TAG);
        
        stationCard.setVisibility(View.GONE);
        detailsText.setVisibility(View.GONE);
        taxStatusCard.setVisibility(View.GONE);

        // Entries are marked selected by exact string match with the current order type, and the
        // list is not rebuilt on later visits.
        if (orderTypes == null)
        {
            orderTypes = new ArrayList<>();
            for (final String type : AppSettings.getOrderTypeNames())
            {
                SortableEntry wrapper = new SortableEntry(type, null, type.equals(orderType));
                orderTypes.add(wrapper);
            }
        }

        PosLogger.logNested(Level.FINE, TAG, orderTypes.size() + " Order Types - Configuring Grid View - mOrderType = " + orderType);
        // A new adapter is built on each visit, and gridAdapter is shared by all click listeners,
        // which read their option from whichever grid is showing.
        gridAdapter = new OptionAdapter(getActivity(), orderTypes, OptionAdapter.OptionType.OrderType);
        itemsGrid.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(orderTypeClickListener);

        // The order name card sits under the order type grid, except in book fair.
        if(!FlavorUtils.isBookFairFlavor())
            orderNameCard.setVisibility(View.VISIBLE);

        itemsGrid.setVisibility(View.VISIBLE);
    }

    private void showServerList()
    {
        orderNameCard.setVisibility(View.GONE);
        stationCard.setVisibility(View.GONE);
        taxStatusCard.setVisibility(View.GONE);

        // Null means the load has not finished or returned null; empty means no users. Both show
        // the "no server" text instead of a grid.
        if (users == null || users.size() == 0)
        {
            PosLogger.log(Level.FINE, TAG, "No Users - Hiding Grid View");
            
            detailsText.setText(String.format(getString(R.string.order_information_no_server), AppSettings.getServerTypeName()));
            itemsGrid.setVisibility(View.GONE);
            detailsText.setVisibility(View.VISIBLE);
        }
        else
        {
            PosLogger.log(Level.FINE, TAG, users.size() + " Users - Configuring Grid View");
            gridAdapter = new OptionAdapter(getActivity(), users, OptionAdapter.OptionType.Server);
            itemsGrid.setAdapter(gridAdapter);
            gridAdapter.setOnItemClickListener(serverClickListener);
            detailsText.setVisibility(View.GONE);
            itemsGrid.setVisibility(View.VISIBLE);
        }
    }

    private void showIdentifierList()
    {
        orderNameCard.setVisibility(View.GONE);
        stationCard.setVisibility(View.GONE);
        taxStatusCard.setVisibility(View.GONE);

        // Shows the "no identifier" text when the list is unloaded or empty.
        if (identifiers == null || identifiers.size() == 0)
        {
            PosLogger.log(Level.FINE, TAG, "No Identifiers - Hiding Grid View");
            detailsText.setText(getString(R.string.order_information_no_identifier));
            itemsGrid.setVisibility(View.GONE);
            detailsText.setVisibility(View.VISIBLE);
        }
        else
        {
            PosLogger.log(Level.FINE, TAG, identifiers.size() + " Identifiers - Configuring Grid View");
            gridAdapter = new OptionAdapter(getActivity(), identifiers, OptionAdapter.OptionType.Identifier);
            itemsGrid.setAdapter(gridAdapter);
            gridAdapter.setOnItemClickListener(identifierClickListener);
            detailsText.setVisibility(View.GONE);
            itemsGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With pending items, the subtext and selected state follow the Yes box. With none, both boxes
     * are disabled, No is forced checked and the subtext is "N/A". The result goes to the station
     * summary line or, without it, to the station menu item's alias.
     */
    private void showStationView()
    {
        orderNameCard.setVisibility(View.GONE);
        itemsGrid.setVisibility(View.GONE);
        detailsText.setVisibility(View.GONE);
        taxStatusCard.setVisibility(View.GONE);

        String subText;
        if (hasPendingStationItems)
        {
            if (isStationSend())
            {
                subText = getString(R.string.order_information_station_subtext_send);
                checkboxYes.setSelected(true);
            }
            else
            {
                subText = getString(R.string.order_information_station_subtext_do_not_send);
                checkboxNo.setSelected(true);
            }
        }
        else
        {
            checkboxYes.setEnabled(false);
            checkboxYes.setChecked(false);
            checkboxNo.setEnabled(false);
            checkboxNo.setChecked(true);
            subText = "N/A";
        }

        if (stationText != null)
        {
            stationText.setText(subText);
            stationText.setVisibility(View.VISIBLE);
        }
        else
        {
            menuListAdapter.findItemById(stationId).setAlias(subText);
            menuListAdapter.notifyDataSetChanged();
        }

        stationCard.setVisibility(View.VISIBLE);
    }

    private void showTaxStatusView()
    {
        orderNameCard.setVisibility(View.GONE);
        itemsGrid.setVisibility(View.GONE);
        detailsText.setVisibility(View.GONE);
        stationCard.setVisibility(View.GONE);

        // Re-applies the current flag to refresh the status text and cart. It has the same side
        // effects as a checkbox change: onDone fires, and in book fair the order type may be
        // switched.
        setTaxExempt(taxExempt);

        taxStatusCard.setVisibility(View.VISIBLE);
    }

    /**
     * The Yes checkbox alone decides the value sent in onOrderInformationDone.
     */
    private boolean isStationSend()
    {
        return checkboxYes.isChecked();
    }
    
    /**
     * Tapping the already selected type only logs. Outside book fair the type is set at once. In
     * book fair the tax status item follows the type: picking the flavor's type adds it, and
     * leaving that type removes it, after a confirm dialog when the order is exempt.
     */
    private final OptionAdapter.ItemClickListener orderTypeClickListener = new OptionAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick(final int position)
        {
            SortableEntry wrapper = gridAdapter.getOption(position);
            if (wrapper.isSelected())
                PosLogger.log(Level.INFO, TAG, "mOnItemClickOrderType - Wrapper is already selected");
            else
            {
                final String wrapperType = wrapper.getLabel();

                if (!FlavorUtils.isBookFairFlavor())
                {
                    // Set the order type immediately if the flavor is not active.
                    setOrderType(wrapperType, position);
                }
                else
                {
                    // If the order type that is clicked is the same order type that is tax exempt, go ahead and select the order type.
                    if (isCurrentOrderType(wrapperType))
                    {
                        setOrderType(wrapperType, position);
                        addMenuItem(createTaxStatusItem());
                        // Only when the tax field has text is the checkbox set to the flavor's
                        // option, which may turn exemption back on.
                        if (!TextUtils.isEmpty(taxExemptEdit.getText()))
                            taxExemptCheckBox.setChecked(FlavorUtils.isFlavorOptionOn());
                    }
                    // If the order type that is clicked is different from the current tax exempt order type, ask user before setting the tax status!
                    else if (taxExempt)
                    {
                        // OK switches the type, unchecks the box, which clears the number through
                        // setTaxExempt, and removes the tax item. Cancel has no listener and
                        // leaves everything as it was.
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                setOrderType(wrapperType, position);

                                taxExemptCheckBox.setChecked(false);

                                removeMenuItem(taxStatusId);
                            }
                        };
                        DialogHelper.showTwoButtonAlert(getActivity(), getString(R.string.confirm_action), getString(R.string.order_information_order_type_dialog_message),
                                getString(R.string.ok), positiveListener, getString(R.string.cancel), null);
                    }
                    else
                    {
                        setOrderType(wrapperType, position);
                        removeMenuItem(taxStatusId);
                    }
                }
            }
        }
    };

    /**
     * The field is set first because populateMenuItemText reads the field for the item name.
     * position is a grid index used to move the selection mark. A null type hides the summary
     * line, and the new type is always written to the cart.
     */
    private void setOrderType(String type, int position)
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked with: " + type + " / " + position);
        
        orderType = type;

        // update grid 
        gridAdapter.clearSelection();
        gridAdapter.selectOption(position);

        // update menu
        if (orderTypeText != null)
        {
            if (orderType == null)
                orderTypeText.setVisibility(View.GONE);
            else
            {
                orderTypeText.setText(orderType);
                orderTypeText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            CustomMenuItem item = menuListAdapter.findItemById(orderTypeId);
            populateMenuItemText(item, type, orderName);
            menuListAdapter.notifyDataSetChanged();
        }

        // save to cart
        PrimaryCartManager.getPrimaryCart().setTransactionOrderType(orderType);
    }

    /**
     * Tapping the selected server does nothing, so a server cannot be deselected. Otherwise the
     * entry's value becomes userId, and the label and id go to the summary and the cart.
     */
    private final OptionAdapter.ItemClickListener serverClickListener = new OptionAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            SortableEntry wrapper = gridAdapter.getOption(position);
            if (wrapper.isSelected())
                return;

            gridAdapter.clearSelection();
            gridAdapter.selectOption(position);

            userId = wrapper.getValue();

            if (serverText != null)
            {
                serverText.setText(wrapper.getLabel());
                serverText.setVisibility(View.VISIBLE);
            }
            else
            {
                menuListAdapter.findItemById(serverId).setAlias(wrapper.getLabel());
                menuListAdapter.notifyDataSetChanged();
            }

            PrimaryCartManager.getPrimaryCart().setTransactionUser(wrapper.getLabel(), userId);
        }
    };

    /**
     * Tapping an unselected entry selects it. Tapping the selected one clears the selection, so
     * identifierName becomes null and the placeholder shows. The cart receives the name, or null
     * after a deselect.
     */
    private final OptionAdapter.ItemClickListener identifierClickListener = new OptionAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            String alias;
            
            SortableEntry wrapper = gridAdapter.getOption(position);
            if (!wrapper.isSelected())
            {
                gridAdapter.clearSelection();
                gridAdapter.selectOption(position);

                identifierName = wrapper.getLabel();

                alias = identifierName;
            }
            else
            {
                gridAdapter.clearSelection();
                identifierName = null;

                alias = getString(R.string.common_empty_placeholder);
            }

            if (identifierText != null)
            {
                if (identifierName == null)
                    identifierText.setVisibility(View.GONE);
                else
                {
                    identifierText.setText(alias);
                    identifierText.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                menuListAdapter.findItemById(identifierId).setAlias(alias);
                menuListAdapter.notifyDataSetChanged();
            }

            PrimaryCartManager.getPrimaryCart().setTransactionIdentifierName(identifierName);
        }
    };

    /**
     * The thread pool executor lets this load run alongside the identifier load.
     */
    private void loadUsers()
    {
        // get list of users
        new UserLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marking the item Running makes showIdentifierGrid refuse with a toast until the task
     * completes. Only the list adapter is notified to redraw.
     */
    private void loadIdentifiers()
    {
        if (swipeMenuAdapter != null)
        {
            CustomMenuItem item = swipeMenuAdapter.getItemById(identifierId);
            if (item != null)
                item.setDataTransferStatus(DataTransferStatus.Running);
        }
        else
        {
            CustomMenuItem item = menuListAdapter.findItemById(identifierId);
            if (item != null)
            {
                item.setDataTransferStatus(DataTransferStatus.Running);
                menuListAdapter.notifyDataSetChanged();
            }
        }

        // build identifiers
        new IdentifierTask(getActivity())
        {
            @Override
            protected void onPostExecute(List<IdentifierResponseDto> identifierResponseDtos)
            {
                if (swipeMenuAdapter != null)
                {
                    CustomMenuItem item = swipeMenuAdapter.getItemById(identifierId);
                    if (item != null)
                        item.setDataTransferStatus(DataTransferStatus.Completed);
                }
                else
                {
                    CustomMenuItem item = menuListAdapter.findItemById(identifierId);
                    if (item != null)
                    {
                        item.setDataTransferStatus(DataTransferStatus.Completed);
                        menuListAdapter.notifyDataSetChanged();
                    }
                }

                // rebuild the identifier entries, marking the current one as selected
                identifiers = new ArrayList<>();
                // The list is rebuilt from the response names, with each entry selected when its
                // name equals identifierName and a null value. It is then sorted with
                // SortableEntry's natural order.
                for (IdentifierResponseDto resultObject : identifierResponseDtos)
                {
                    SortableEntry wrapper = new SortableEntry(resultObject.getName(), null, resultObject.getName().equals(identifierName));
                    identifiers.add(wrapper);
                }

                Collections.sort(identifiers);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Inner task that loads every user in the background. It marks the server item Running before
     * the load and Completed after, then builds the sorted users list for the server grid.
     */
    class UserLoadTask extends AsyncTask<Void, Void, List<UserResponseDto>>
    {
        @Override
        protected void onPreExecute()
        {
            if (swipeMenuAdapter != null)
            {
                CustomMenuItem item = swipeMenuAdapter.getItemById(serverId);
                if (item != null)
                    item.setDataTransferStatus(DataTransferStatus.Running);
            }
            else
            {
                CustomMenuItem item = menuListAdapter.findItemById(serverId);
                if (item != null)
                {
                    item.setDataTransferStatus(DataTransferStatus.Running);
                    menuListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected List<UserResponseDto> doInBackground(Void... params)
        {
            return UserHelper.getAllUsers();
        }

        @Override
        protected void onPostExecute(List<UserResponseDto> users)
        {
            // A null activity means the fragment has detached, so the result is dropped and only
            // logged.
            if (getActivity() != null)
            {
                if (swipeMenuAdapter != null)
                {
                    CustomMenuItem item = swipeMenuAdapter.getItemById(serverId);
                    if (item != null)
                        item.setDataTransferStatus(DataTransferStatus.Completed);
                }
                else
                {
                    CustomMenuItem item = menuListAdapter.findItemById(serverId);
                    if (item != null)
                    {
                        item.setDataTransferStatus(DataTransferStatus.Completed);
                        menuListAdapter.notifyDataSetChanged();
                    }
                }

                // A null result leaves users as it was. Each entry otherwise carries the display
                // name, the user id as its value and a selected flag set when the id matches
                // userId.
                if (users != null)
                {
                    OrderInformationFragment.this.users = new ArrayList<>();
                    for (UserResponseDto user : users)
                    {
                        SortableEntry wrapper = new SortableEntry(UserHelper.getUserDisplayName(user.getUserId(), true), user.getUserId(), user.getUserId() == userId);
                        OrderInformationFragment.this.users.add(wrapper);
                    }

                    Collections.sort(OrderInformationFragment.this.users);
                }

                // Terminal devices have no first panel opened in onCreateView, so the server grid
                // opens here once users exist.
                if (AppSettings.isTerminalDevice())
                    selectServerItem();
            }
            else
                PosLogger.logConfigWithTag(TAG, "Fragment Not Available : Skipping GetUsers PostExecutes");
        }
    }

    /**
     * Only works while a view exists. It rebuilds the header (outside hardware-setup layouts), the
     * menu adapters and the order name wiring, and reopens the panel in currentMenuAction.
     */
    public void refreshView()
    {
        PosLogger.logNested(Level.FINE, TAG, "Invoked");
        
        View v = getView();
        if (v != null)
        {
            if (!AppSettings.isHardwareSetupRequired())
                setupHeader(v);
            buildMenuItems();
            selectMenuItem(currentMenuAction);
            setupOrderName();
        }
    }
}
