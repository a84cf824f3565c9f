/*
 * Runs a three-step first-run setup: choose a location, then an application (device) type, then a
 * register. onCreate starts loadAccount, and onAccountLoaded turns the account's locations and
 * device types into list adapters. Choosing a location rebuilds the device list, choosing a device
 * type calls loadRegisters, and onRegistersLoaded builds the register list. Each step reads the
 * inherited selection fields through hasLocation, hasDevice and hasRegister. Phone or portrait
 * layouts use a swipeable tab strip with a progress header, while other layouts use a menu list
 * beside a grid. The screen ends with RESULT_OK from onRegisterSaved, RESULT_CANCELED when the
 * user backs out, or one of the codes 300 to 303 when loading fails.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.transferobjects.AccountDeviceDto;
import com.selbetia.pos.library.webservices.transferobjects.AccountLocationResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AccountResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.ui.adapters.AccountDeviceAdapter;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.LocationListAdapter;
import com.selbetia.pos.ui.adapters.MenuItemAdapter;
import com.selbetia.pos.ui.adapters.RegisterListAdapter;
import com.selbetia.pos.ui.misc.AccountDeviceWrapper;
import com.selbetia.pos.ui.misc.AccountLocationWrapper;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.RegisterItem;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.selbetia.toolkit.views.iM3Button;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Setup screen that walks through three steps: location (0), application type (1) and register
 * (2). Steps advance only through the selections held in the inherited fields. userId holds the
 * location id, deviceTypeKey the device type key, selectedRegisterId the register id, storeName the register
 * name and orderNumberSeries the order number series. -1 in any of these id fields means nothing is
 * selected.
 */
public class InitialSetupActivity extends BaseSetupActivity implements View.OnClickListener
{
  /*=============================================
   = Public Fields                               =
   =============================================*/
  public static final String TAG = InitialSetupActivity.class.getName();

  /*=============================================
   = Private Fields                            =
   =============================================*/
  //Adapters
  private CustomTabAdapter menuAdapter;
  /**
   * Set only in non-phone layouts. menuAdapter, swipeMenuLayout and swipelessLayoutManager are set
   * only in phone or portrait layouts, so any code that touches one of them must sit behind the
   * same DeviceHelper.isPhoneOrPortrait check.
   */
  private MenuItemAdapter menuGridAdapter;
  /**
   * Built by buildLocationList and stays null until the account has at least one location.
   */
  private LocationListAdapter locationAdapter;
  /**
   * Rebuilt for each chosen location by buildDeviceList. It is null when that location has no
   * named device types, or after clearDeviceSelection(true) discards it.
   */
  private AccountDeviceAdapter deviceAdapter;
  /**
   * A null adapter tells showRegisterItems to show the no-registers message instead of a list.
   */
  private RegisterListAdapter registerAdapter;
  //Views
  private LinearLayout currentSetupContainer;
  private LinearLayout progressMenuContainer;
  private iM3TextView storeNameView;
  private iM3TextView appTypeView;
  private iM3TextView registerNameView;
  private iM3Button saveButton;
  private iM3TextView progressSetupLabel;
  private iM3TextView progressSetupCount;
  private ImageView progressSetupIcon;
  private SwipeMenuLayout swipeMenuLayout;
  private RecyclerView menuRecyclerView;
  private RecyclerView itemsRecyclerView;
  /**
   * Created only in non-phone layouts. Phone or portrait uses a plain LinearLayoutManager instead.
   */
  private GridLayoutManager gridLayoutManager;
  private SwipelessLinearLayoutManager swipelessLayoutManager;
  private ProgressBar itemsProgress;
  private TextView detailsView;
  //Downloaded Data
  private Response accountResponse;
  /**
   * Both downloaded responses are kept so onSaveInstanceState can parcel them and restoreState can
   * rebuild every list without a new request.
   */
  private Response registerResponse;
  private List<AccountLocationResponseDto> accountLocations;
  /**
   * The device types of the chosen location, which buildDeviceList reads. It is set to null when
   * the location selection is cleared.
   */
  private List<DeviceType> selectedDeviceTypes;
  private List<RegisterResponseDto> registers;
  //Misc
  private int selectedMenuItemPosition = -1;

  /*=============================================
   = Public Methods                              =
   =============================================*/
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The order below matters. Views must be looked up before the menu and navigation bar use
    // them, and restoreState must run last because it calls selectStep, which needs the
    // adapters and layout managers already in place.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.initial_setup_activity);
    //Gather UI layout
    setupViews();
    //Configuring navigation menu
    setupMenu();
    //Configuring navigation bar
    setupNavigationBar();
    // The account result arrives in onAccountLoaded. On a restore, restoreState below also
    // rebuilds the lists from the parcelled responses.
    loadAccount();
    //Restoring activity if needed
    restoreState(savedInstanceState);
    // Turned off last, once the screen is set up: from here the idle timer no longer starts, so
    // the screen saver does not open over initial setup.
    disableIdleTimeout();
  }

  @Override
  protected boolean isSignatureActivityLocked()
  {
    // Adds no behaviour and defers to the base class check.
    return super.isSignatureActivityLocked();
  }

  /*=============================================
   = Private Methods                           =
   =============================================*/
  private void setupNavigationBar()
  {
    //Navigation Bar
    mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
    mainNavigation.enableBackButton();
    mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // In phone or portrait layout, back first returns from the current-setup panel to the step
        // menu. Only from the menu does it ask for confirmation before leaving.
        if (DeviceHelper.isPhoneOrPortrait())
        {
          if (currentSetupContainer.getVisibility() == View.VISIBLE)
          {
            showProgressMenu();
          }
          else
          {
            DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // The caller learns that setup was abandoned.
                setResult(Activity.RESULT_CANCELED);
                finish();
              }
            };
            DialogHelper.showTwoButtonAlert(InitialSetupActivity.this,
                    getString(R.string.initial_setup_content_header_title),
                    getString(R.string.initial_setup_exit_dialog_message),
                    getString(R.string.yes), positiveClickListener,
                    getString(R.string.no), null);
          }
        }
        else
        {
          // Wide layouts leave at once, without a confirmation dialog.
          setResult(Activity.RESULT_CANCELED);
          finish();
        }
      }
    });
    mainNavigation.setTitle(getString(R.string.initial_setup_content_header_title));
    mainNavigation.updateLayout();
  }

  private void setupViews()
  {
    itemsProgress = (ProgressBar) findViewById(R.id.items_progress);
    detailsView = (TextView) findViewById(R.id.details);
    storeNameView = (iM3TextView) findViewById(R.id.store_name);
    appTypeView = (iM3TextView) findViewById(R.id.app_type);
    registerNameView = (iM3TextView) findViewById(R.id.register_name);
    saveButton = (iM3Button) findViewById(R.id.btn_save);
    // The activity's own onClick filters by view identity, so only this button triggers a save.
    saveButton.setOnClickListener(this);
    //Current Setup Panel
    progressMenuContainer = (LinearLayout) findViewById(R.id.progress_menu_container);
    currentSetupContainer = (LinearLayout) findViewById(R.id.current_setup_container);
    itemsRecyclerView = (RecyclerView) findViewById(R.id.items);
    menuRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_menu);
    progressSetupLabel = (iM3TextView) findViewById(R.id.progress_setup_label);
    progressSetupCount = (iM3TextView) findViewById(R.id.progress_setup_count);
    progressSetupIcon = (ImageView) findViewById(R.id.progress_setup_icon);
    //Items RecyclerView
    if (DeviceHelper.isPhoneOrPortrait())
    {
      // Phone or portrait lists items one per row. Other layouts use a grid whose column count
      // comes from an integer resource.
      PosLogger.logNested(Level.FINE, TAG, "[Phone] Configuring RecyclerView[Items] with LinearLayoutManager");
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      itemsRecyclerView.setLayoutManager(layoutManager);
    }
    else
    {
      PosLogger.logNested(Level.FINE, TAG, "[Tablet] Configuring RecyclerView[Items] with GridLayoutManager");
      gridLayoutManager = new GridLayoutManager(this,
              getResources().getInteger(R.integer.initial_setup_grid_item_column_width));
      itemsRecyclerView.setLayoutManager(gridLayoutManager);
    }
    // Until a selection names them, all three summary views show the default placeholder text.
    setLocationName((String) null);
    setDeviceTypeName((String) null);
    setRegisterName(null);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle out)
  {
    super.onSaveInstanceState(out);
    // Every selection is saved, including -1 for none, under keys that restoreState must read back
    // unchanged. The two responses are parcelled as well, so the lists can be rebuilt on restore.
    out.putInt("initial_setup_selected_menu_item", selectedMenuItemPosition);
    out.putInt("initial_setup_selected_location_id", userId);
    out.putInt("initial_setup_selected_device_id", deviceTypeKey);
    out.putInt("initial_setup_selected_register_id", selectedRegisterId);
    out.putString("initial_setup_selected_register_name", storeName);
    out.putInt("initial_setup_selected_register_order_number_series", orderNumberSeries);
    out.putParcelable("initial_setup_account_response", accountResponse);
    out.putParcelable("initial_setup_register_response", registerResponse);
  }

  /**
   * Builds the three step entries. Their list positions 0, 1 and 2 are the step numbers used by
   * selectStep, highlightMenuItem and updateProgressHeader, so keep this order.
   */
  private void setupMenu()
  {
    List<CustomMenuItem> menuItems = new ArrayList<>();
    CustomMenuItem item = new CustomMenuItem();
    item.setOrdinal(R.string.initial_setup_grid_menu_choose_location);
    item.setTabIndex(R.drawable.ic_step_1);
    item.setIconDrawable(ButtonSelectors.accentStates(this));
    item.setTextColors(ButtonSelectors.normalDrawableColors(this));
    item.setName(getString(R.string.initial_setup_grid_menu_choose_location));
    menuItems.add(item);
    item = new CustomMenuItem();
    item.setOrdinal(R.string.initial_setup_grid_menu_choose_application_type);
    item.setTabIndex(R.drawable.ic_step_2);
    item.setIconDrawable(ButtonSelectors.accentStates(this));
    item.setTextColors(ButtonSelectors.normalDrawableColors(this));
    item.setName(getString(R.string.initial_setup_grid_menu_choose_application_type));
    menuItems.add(item);
    item = new CustomMenuItem();
    item.setOrdinal(R.string.initial_setup_grid_menu_assign_register);
    item.setTabIndex(R.drawable.ic_step_3);
    item.setIconDrawable(ButtonSelectors.accentStates(this));
    item.setTextColors(ButtonSelectors.normalDrawableColors(this));
    item.setName(getString(R.string.initial_setup_grid_menu_assign_register));
    menuItems.add(item);
    // In phone or portrait layout, a swipe on the SwipeMenuLayout and a tap on a tab take the same
    // path: scroll the tab strip, then switch step. setMenuSize gives the swipe layout its number
    // of positions, here 3.
    if (DeviceHelper.isPhoneOrPortrait())
    {
      PosLogger.logNested(Level.FINE, TAG, "[Phone] Configuring RecyclerView[Menu] with SwipelessLinearLayoutManager");
      swipeMenuLayout = (SwipeMenuLayout) findViewById(R.id.swipe_menu_layout);
      swipeMenuLayout.setMenuSize(menuItems.size());
      swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener()
      {
        @Override
        public void onPositionChanged(int position)
        {
          menuRecyclerView.scrollToPosition(position);
          selectStep(position);
        }
      });
      SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this,
              R.dimen.recycler_view_linear_item_decoration_space);
      menuAdapter = new CustomTabAdapter(this, menuItems);
      menuAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener()
      {
        @Override
        public void onPositionSelected(int position)
        {
          menuRecyclerView.scrollToPosition(position);
          selectStep(position);
        }
      });
      swipelessLayoutManager = new SwipelessLinearLayoutManager(this, menuAdapter, swipeMenuLayout);
      menuRecyclerView.setLayoutManager(swipelessLayoutManager);
      menuRecyclerView.setAdapter(menuAdapter);
      // In this branch the spacing decoration goes only on the items list, not on the tab strip.
      itemsRecyclerView.addItemDecoration(itemDecoration);
    }
    else
    {
      PosLogger.logNested(Level.FINE, TAG, "[Tablet] Configuring RecyclerView[Menu] with LinearLayoutManager");
      SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, R.dimen.recycler_view_grid_item_decoration_space);
      // In other layouts a vertical menu list switches the step on tap, with no separate scrolling
      // as in the phone branch.
      menuGridAdapter = new MenuItemAdapter(this, menuItems, true);
      menuGridAdapter.setListener(new MenuItemAdapter.OnItemClickListener()
      {
        @Override
        public void onItemClick(int position)
        {
          selectStep(position);
        }
      });
      itemsRecyclerView.addItemDecoration(itemDecoration);
      // The same decoration instance spaces both the items grid and the menu list.
      menuRecyclerView.addItemDecoration(itemDecoration);
      menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      menuRecyclerView.setAdapter(menuGridAdapter);
    }
  }

  private void restoreState(Bundle savedInstanceState)
  {
    // On a first launch the bundle is null, nothing is restored, and the screen waits for
    // onAccountLoaded.
    if (savedInstanceState != null)
    {
      // This is a local variable that shadows the field. The field is set afterwards through
      // selectStep.
      int selectedMenuItemPosition = savedInstanceState.getInt("initial_setup_selected_menu_item");
      // The selections are restored before any list is built, because the build methods mark the
      // wrapper whose id matches these fields as selected.
      userId = savedInstanceState.getInt("initial_setup_selected_location_id");
      deviceTypeKey = savedInstanceState.getInt("initial_setup_selected_device_id");
      selectedRegisterId = savedInstanceState.getInt("initial_setup_selected_register_id");
      storeName = savedInstanceState.getString("initial_setup_selected_register_name");
      orderNumberSeries = savedInstanceState.getInt("initial_setup_selected_register_order_number_series");
      accountResponse = savedInstanceState.getParcelable("initial_setup_account_response");
      if (accountResponse != null)
      {
        // The location list comes from the parcelled account response rather than from a new
        // download.
        accountLocations = ((AccountResponseDto) accountResponse.getDto()).getLocations();
        if (accountLocations != null && accountLocations.size() > 0)
        {
          //Account Location List
          buildLocationList();
        }
        // mapAccountDeviceTypes2 runs before buildDeviceList because buildDeviceList looks up
        // names in deviceNames. The device list is built only when a location is already chosen,
        // for example one restored through userId.
        mapAccountDeviceTypes2(((AccountResponseDto) accountResponse.getDto()).getDevices());
        if (deviceNames != null && hasLocation())
        {
          //Account Device List
          buildDeviceList();
        }
      }
      registerResponse = savedInstanceState.getParcelable("initial_setup_register_response");
      if (registerResponse != null)
      {
        // The register list is rebuilt only from a response that was saved. Without one,
        // registerAdapter stays null and step 2 shows its message.
        registers = ((RegisterListResponseDto) registerResponse.getDto()).getRegisters();
        if (registers != null && registers.size() > 0)
        {
          buildRegisterList();
        }
      }
      // The step is restored last, once the adapters exist. A saved -1, the value before any step
      // was picked, falls through selectStep to the location step, and highlightMenuItem then
      // stores 0.
      selectStep(selectedMenuItemPosition);
      PosLogger.logNested(Level.FINE, TAG,
              "Restored state...\n" +
                      "selectedMenuItemPosition = " + selectedMenuItemPosition + "\n" +
                      "mSelectedAccountLocationId = " + userId + "\n" +
                      "mSelectedDeviceTypeId = " + deviceTypeKey + "\n" +
                      "mSelectedRegisterId = " + selectedRegisterId + "\n" +
                      "mSelectedRegisterName = " + storeName + "\n" +
                      "mSelectedRegisterOrderNumberSeries = " + orderNumberSeries + "\n" +
                      "mResponseAccount = " + accountResponse + "\n" +
                      "mResponseRegister = " + registerResponse);
    }
  }

  /**
   * Stores the position, then the matching select*Step method highlights the menu entry and fills
   * the item list. Any value other than 1 or 2 shows the location step.
   */
  private void selectStep(int position)
  {
    PosLogger.logNested(Level.FINE, TAG,
            "Updating selected menu item position to: " + position);
    selectedMenuItemPosition = position;
    if (position == 0)
    {
      selectLocationStep();
    }
    else if (position == 1)
    {
      selectDeviceStep();
    }
    else if (position == 2)
    {
      selectRegisterStep();
    }
    else
    {
      selectLocationStep();
    }
  }

  private void showCurrentSetup()
  {
    // Call only in phone or portrait layout, because swipeMenuLayout is null otherwise.
    currentSetupContainer.setVisibility(View.VISIBLE);
    progressMenuContainer.setVisibility(View.GONE);
    swipeMenuLayout.setVisibility(View.GONE);
    menuRecyclerView.setVisibility(View.GONE);
  }

  private void showProgressMenu()
  {
    // Phone or portrait only, for the same reason as showCurrentSetup.
    currentSetupContainer.setVisibility(View.GONE);
    progressMenuContainer.setVisibility(View.VISIBLE);
    swipeMenuLayout.setVisibility(View.VISIBLE);
    menuRecyclerView.setVisibility(View.VISIBLE);
  }

  //BaseSetupActivity Overrides
  @Override
  protected void onRegistersLoaded(Response<RegisterListResponseDto> response)
  {
    PosLogger.logNested(Level.FINE,
            TAG, "Invoked with response: " + response);
    // Each failure ends the activity through a finish helper: a null response gives 301,
    // Unauthorized gives 300, and any other non-OK status gives 302. Only an OK response reaches
    // the register list.
    if (response == null)
    {
      finishWithNoResponse();
    }
    else if (response.getHttpStatusCode() == HttpStatusCode.Unauthorized)
    {
      finishUnauthorized();
    }
    else if (response.getHttpStatusCode() != HttpStatusCode.OK)
    {
      finishWithResponseError(response);
    }
    else
    {
      // The response is kept so the register list survives a configuration change.
      registerResponse = response;
      registers = response.getDto().getRegisters();
      if (registers != null && registers.size() > 0)
      {
        buildRegisterList();
      }
      else
      {
        // An empty or missing register list drops the adapter, so the register step shows the
        // no-registers message rather than an old list.
        registerAdapter = null;
      }
      // Re-shows the current step. When this follows highlightMenuItem(2) in onAccountLoaded or a
      // device click, the position is 2, so the new register list appears.
      selectStep(selectedMenuItemPosition);
      // If all three selections are already set, saving runs without a click. For example, one
      // location, one named device type and one register are each auto-selected by their build
      // methods, so setup finishes on its own.
      if (hasLocation() && hasDevice() && hasRegister())
      {
        PosLogger.logNested(Level.INFO, TAG,
                "Location & Device Type & Register selected; Invoking: handleSaveClicked()");
        handleSaveClicked2();
      }
    }
  }

  @Override
  protected void onRegisterSaved()
  {
    // RESULT_OK with an empty Intent reports to the caller that setup completed.
    setResult(Activity.RESULT_OK, new Intent());
    finish();
  }

  @Override
  protected void showLoadingProgress()
  {
    // The loading state hides both the message and the list. Together with showItemsGrid and
    // showMessage, it leaves exactly one of the three views visible.
    detailsView.setVisibility(View.GONE);
    itemsRecyclerView.setVisibility(View.GONE);
    itemsProgress.setVisibility(View.VISIBLE);
  }

  private void showItemsGrid()
  {
    detailsView.setVisibility(View.GONE);
    itemsProgress.setVisibility(View.GONE);
    itemsRecyclerView.setVisibility(View.VISIBLE);
  }

  private void showMessage(String message)
  {
    itemsRecyclerView.setVisibility(View.GONE);
    itemsProgress.setVisibility(View.GONE);
    detailsView.setText(message);
    detailsView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onAccountLoaded(Response<AccountResponseDto> response)
  {
    // Unlike onRegistersLoaded, a missing status code is treated the same as a missing response.
    if (response == null || response.getHttpStatusCode() == null)
    {
      finishWithNoResponse();
    }
    else if (response.getHttpStatusCode() == HttpStatusCode.Unauthorized)
    {
      finishUnauthorized();
    }
    else if (response.getHttpStatusCode() != HttpStatusCode.OK)
    {
      finishWithResponseError(response);
    }
    else
    {
      accountResponse = response;
      // accountId is set only from an OK response.
      accountId = response.getDto().getId();
      accountLocations = response.getDto().getLocations();
      if (accountLocations != null && accountLocations.size() > 0)
      {
        //Account Location List
        buildLocationList();
        // Device type names are mapped only when there are locations to show.
        mapAccountDeviceTypes2(response.getDto().getDevices());
        //At least one location must have device types assigned
        boolean hasDeviceTypes = false;
        // Looks for any location with at least one associated device type and stops at the first
        // one found.
        for (AccountLocationResponseDto location : accountLocations)
        {
          if (location.getAssociatedDeviceTypes() != null
                  && location.getAssociatedDeviceTypes().size() > 0)
          {
            hasDeviceTypes = true;
            break;
          }
        }
        // Both checks end setup with code 303 and a message formatted with the app_name_system
        // string. A null deviceNames after mapping is checked before the per-location test.
        if (deviceNames == null)
        {
          finishWithMessage(String.format(getString(R.string.initial_setup_no_device_types_error),
                  getString(R.string.app_name_system)));
          return;
        }
        else if (!hasDeviceTypes)
        {
          finishWithMessage(String.format(getString(R.string.initial_setup_no_location_device_types_error),
                  getString(R.string.app_name_system)));
          return;
        }
        // buildLocationList may already have set userId, either for a single location or for a
        // restored choice, so the device list can be built here.
        if (hasLocation())
        {
          //Account Device List
          buildDeviceList();
        }
        // Routing after load: with a location and a device type, go to the register step and load
        // registers; with only a location, go to the device step; with neither, show the current
        // step.
        if (hasLocation() && hasDevice())
        {
          // Only the highlight and selectedMenuItemPosition change here. The register list appears
          // when onRegistersLoaded calls selectStep with that position, now 2.
          highlightMenuItem(2);
          loadRegisters();
        }
        else if (hasLocation())
        {
          selectDeviceStep();
        }
        else
        {
          selectStep(selectedMenuItemPosition);
        }
      }
      else
      {
        // An account with no locations ends setup with code 303.
        finishWithMessage(getString(R.string.initial_setup_no_locations_error));
      }
    }
  }

  private void buildLocationList()
  {
    // Requires accountLocations to be non-null. Its callers also ensure it holds at least one
    // entry.
    List<AccountLocationWrapper> wrappers = new ArrayList<>();
    if (accountLocations.size() == 1)
    {
      PosLogger.logNested(Level.FINE, TAG,
              "There is only one Account Location; Selecting first element as default...");
      // With exactly one location, that location is preselected and userId is overwritten, so the
      // user never chooses. Its device types and name are filled in at the same time.
      AccountLocationResponseDto accountLocation = accountLocations.get(0);
      wrappers.add(new AccountLocationWrapper(accountLocation, true));
      userId = accountLocation.getId();
      selectedDeviceTypes = accountLocation.getAssociatedDeviceTypes();
      setLocationName(accountLocation.getName());
    }
    else
    {
      PosLogger.logNested(Level.FINE,
              TAG, "Building AccountLocationWrappers for List size: "
              + accountLocations.size());
      for (AccountLocationResponseDto accountLocation : accountLocations)
      {
        wrappers.add(new AccountLocationWrapper(accountLocation, isSelectedLocation(accountLocation)));
        // With several locations, only the one matching a real selection fills selectedDeviceTypes
        // and the summary name. When userId is -1, both stay unset.
        if (userId != -1 && userId == accountLocation.getId())
        {
          selectedDeviceTypes = accountLocation.getAssociatedDeviceTypes();
          setLocationName(accountLocation.getName());
        }
      }
    }
    if (wrappers.size() > 0)
    {
      PosLogger.logNested(Level.FINE,
              TAG, "Creating new AccountLocationAdapter");
      // Sorting uses the wrappers' natural ordering after they are marked, so adapter positions
      // may differ from the order in the response.
      Collections.sort(wrappers);
      locationAdapter = new LocationListAdapter(this, wrappers);
    }
    else
    {
      PosLogger.logNested(Level.WARNING,
              TAG, "mListAccountLocation is Empty");
    }
  }

  private boolean isSelectedLocation(AccountLocationResponseDto location)
  {
    return location.getId() == userId;
  }

  private void buildDeviceList()
  {
    List<AccountDeviceWrapper> accountDeviceWrappers = new ArrayList<>();
    // deviceNames must be non-null whenever selectedDeviceTypes has entries. Only types that have
    // a name become rows. For example, types with keys 1, 2 and 5, where only 1 and 5 have names,
    // give two rows.
    if (selectedDeviceTypes != null && selectedDeviceTypes.size() > 0)
    {
      PosLogger.logNested(Level.FINE,
              TAG, "Building AccountDeviceWrappers for List size: "
              + selectedDeviceTypes.size());
      for (DeviceType deviceType : selectedDeviceTypes)
      {
        PosLogger.log(Level.FINE, TAG,
                "initAccountDeviceAdapter() DeviceType = " + deviceType);
        if (deviceNames.get(deviceType.key) != null)
        {
          AccountDeviceDto deviceDto = new AccountDeviceDto();
          deviceDto.setDeviceType(deviceType);
          deviceDto.setName(deviceNames.get(deviceType.key));
          accountDeviceWrappers.add(new AccountDeviceWrapper(deviceDto, isSelectedDevice(deviceDto)));
          // Fills the summary name for a type that was already chosen, such as a restored
          // deviceTypeKey.
          if (deviceTypeKey != -1 && deviceTypeKey == deviceType.key)
          {
            setDeviceTypeName(deviceDto.getName());
          }
        }
      }
    }
    if (accountDeviceWrappers.size() > 0)
    {
      PosLogger.logNested(Level.FINE,
              TAG, "Creating new AccountDeviceAdapter");
      Collections.sort(accountDeviceWrappers);
      deviceAdapter = new AccountDeviceAdapter(this,
              accountDeviceWrappers);
      // A single remaining type is selected in the adapter, in the wrapper and in deviceTypeKey,
      // so the device step needs no tap.
      if (accountDeviceWrappers.size() == 1)
      {
        AccountDeviceWrapper device = accountDeviceWrappers.get(0);
        deviceAdapter.selectItem(0);
        device.setSelected(true);
        deviceTypeKey = device.getDevice().getDeviceType().key;
        setDeviceTypeName(device.getDevice().getName());
      }
    }
    else
    {
      // A null adapter makes showDeviceItems show the no-device-types dialog, and its OK button
      // cancels setup.
      deviceAdapter = null;
      PosLogger.logNested(Level.WARNING, TAG, "No Devices for this Location");
    }
  }

  private boolean isSelectedDevice(AccountDeviceDto device)
  {
    return device.getDeviceType().key == deviceTypeKey;
  }

  /**
   * Same pattern as the locations. A single register is auto-selected along with its name and
   * order number series. A null series keeps the previous orderNumberSeries value.
   */
  private void buildRegisterList()
  {
    List<RegisterItem> wrappers = new ArrayList<>();
    // Requires a non-empty list. Both callers check that registers has at least one entry.
    if (registers.size() == 1)
    {
      RegisterResponseDto register = registers.get(0);
      wrappers.add(new RegisterItem(register, true));
      selectedRegisterId = register.getId();
      storeName = register.getName();
      if (register.getOrderNumberSeries() != null)
      {
        orderNumberSeries = register.getOrderNumberSeries();
      }
      setRegisterName(register.getName());
    }
    else
    {
      PosLogger.logNested(Level.FINE,
              TAG, "Building RegisterWrappers for List size: "
              + registers.size());
      for (RegisterResponseDto register : registers)
      {
        wrappers.add(new RegisterItem(register, isSelectedRegister(register)));
        // Unlike the single-register case, storeName and orderNumberSeries are not set here. They
        // keep their restored or earlier values.
        if (selectedRegisterId != -1 && selectedRegisterId == register.getId())
        {
          setRegisterName(register.getName());
        }
      }
    }
    if (wrappers.size() > 0)
    {
      PosLogger.logNested(Level.FINE,
              TAG, "Creating new RegisterAdapter");
      Collections.sort(wrappers);
      registerAdapter = new RegisterListAdapter(this, wrappers);
    }
    else
    {
      PosLogger.logNested(Level.WARNING,
              TAG, "mListRegister is Empty");
    }
  }

  private boolean isSelectedRegister(RegisterResponseDto register)
  {
    return register.getId() == selectedRegisterId;
  }

  /*=============================================
   = UI Methods                               =
   =============================================*/
  private void showLocationItems()
  {
    if (accountLocations == null || accountLocations.size() == 0)
    {
      showMessage(getString(R.string.initial_setup_no_locations_error));
    }
    else if (locationAdapter != null)
    {
      // The click listener is attached again each time the step is shown, and the item list
      // switches to this adapter.
      itemsRecyclerView.setAdapter(locationAdapter);
      locationAdapter.setOnLocationClickListener(new LocationListAdapter.OnLocationClickListener()
      {
        @Override
        public void onLocationClicked(int position)
        {
          AccountLocationWrapper accountWrapper = locationAdapter.getLocation(position);
          if (accountWrapper == null)
          {
            PosLogger.logNested(Level.SEVERE, TAG,
                    "AccountLocationWrapper is null @ position: " + position);
          }
          else if (accountWrapper.isSelected())
          {
            // Tapping the chosen location tries to clear it. clearLocationSelection(true) refuses
            // with a toast when there is only one location. Because of &&, the device and register
            // selections are cleared only when the location clear succeeds;
            // clearDeviceSelection(true) itself always returns true.
            if (clearLocationSelection(true) && clearDeviceSelection(true))
            {
              clearRegisterSelection();
            }
            if (DeviceHelper.isPhoneOrPortrait())
            {
              // Refreshes the header so it shows the placeholder text or the unchanged name.
              updateProgressHeader(0);
            }
          }
          else
          {
            // Before a different location is marked, the old mark is dropped without a toast, the
            // previous device adapter is discarded, and any chosen register is cleared.
            clearLocationSelection(false);
            clearDeviceSelection(true);
            clearRegisterSelection();
            locationAdapter.selectLocation(accountWrapper);
            userId = accountWrapper.getLocation().getId();
            setLocationName(accountWrapper.getLocation().getName());
            selectedDeviceTypes = accountWrapper.getLocation().getAssociatedDeviceTypes();
            // The new location's device list is rebuilt. If it holds exactly one type,
            // buildDeviceList selects that type and the flow goes straight to loading registers.
            buildDeviceList();
            if (hasDevice())
            {
              highlightMenuItem(2);
              loadRegisters();
            }
            else
            {
              selectDeviceStep();
            }
          }
        }
      });
      PosLogger.logNested(Level.FINE, TAG, "Invoking: showGridView()");
      showItemsGrid();
    }
    else
    {
      PosLogger.logNested(Level.WARNING,
              TAG, "mAdapterAccountLocation is NULL");
    }
  }

  private void showDeviceItems()
  {
    // The device step needs a location. Without one it shows a message instead of the list.
    if (!hasLocation())
    {
      showMessage(getString(R.string.initial_setup_location_required));
    }
    else if (deviceAdapter != null)
    {
      itemsRecyclerView.setAdapter(deviceAdapter);
      deviceAdapter.setListener(new AccountDeviceAdapter.OnDeviceSelectedListener()
      {
        @Override
        public void onItemSelected(int position)
        {
          AccountDeviceWrapper accountDevice = deviceAdapter.getItem(position);
          if (accountDevice == null)
          {
            PosLogger.logNested(Level.SEVERE, TAG,
                    "AccountDeviceWrapper is null @ position: " + position);
          }
          else if (accountDevice.isSelected())
          {
            // clearDeviceSelection(false) refuses with a toast when there is only one device type.
            // The register is cleared only when the device clear succeeds.
            if (clearDeviceSelection(false))
            {
              clearRegisterSelection();
            }
            if (DeviceHelper.isPhoneOrPortrait())
            {
              updateProgressHeader(1);
            }
          }
          else
          {
            // A new type clears any chosen register before it is selected, then registers are
            // fetched for it. The list is shown through onRegistersLoaded once the response
            // arrives.
            clearDeviceSelection(false);
            clearRegisterSelection();
            deviceAdapter.selectItem(position);
            deviceTypeKey = accountDevice.getDevice().getDeviceType().key;
            setDeviceTypeName(accountDevice.getDevice().getName());
            highlightMenuItem(2);
            loadRegisters();
          }
        }
      });
      PosLogger.logNested(Level.FINE, TAG, "Invoking: showGridView()");
      showItemsGrid();
    }
    else
    {
      // Reached with a location but no device adapter. The OK button cancels setup.
      DialogHelper.showTitledAlertWithButton(this,
              getString(R.string.initial_setup_no_device_types_header),
              String.format(
                      getString(R.string.initial_setup_no_selected_location_device_types_error),
                      getString(R.string.app_name_system)),
              getString(R.string.ok),
              new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  setResult(Activity.RESULT_CANCELED);
                  finish();
                }
              });
      PosLogger.logConfigWithTag(TAG,
              "determineAccountLocationVisualState : mAdapterAccountLocation is NULL");
    }
  }

  private void showRegisterItems()
  {
    // Checked in order: with both earlier selections and no adapter, show the no-registers
    // message; with both and an adapter, show the list; otherwise name the first missing
    // selection.
    if (hasLocation() && hasDevice() && registerAdapter == null)
    {
      showMessage(getString(R.string.initial_setup_no_registers));
    }
    else if (hasLocation() && hasDevice() && registerAdapter != null)
    {
      itemsRecyclerView.setAdapter(registerAdapter);
      registerAdapter.setOnRegisterSelectedListener(new RegisterListAdapter.OnRegisterSelectedListener()
      {
        @Override
        public void onItemSelected(int position)
        {
          RegisterItem registerWrapper = registerAdapter.getItem(position);
          if (registerWrapper == null)
          {
            PosLogger.logNested(Level.SEVERE, TAG,
                    "RegisterWrapper is null @ position: " + position);
          }
          else if (registerWrapper.isChecked())
          {
            // Tapping the checked register only deselects it. Registers have no single-item lock
            // like locations and device types.
            clearRegisterSelection();
            if (DeviceHelper.isPhoneOrPortrait())
            {
              updateProgressHeader(2);
            }
          }
          else
          {
            // The old choice is cleared first, so at most one register stays checked.
            clearRegisterSelection();
            registerAdapter.selectItem(position);
            selectedRegisterId = registerWrapper.getRegister().getId();
            storeName = registerWrapper.getRegister().getName();
            // A null series keeps the previous orderNumberSeries, which is -1 after
            // clearRegisterSelection.
            if (registerWrapper.getRegister().getOrderNumberSeries() != null)
            {
              orderNumberSeries = registerWrapper.getRegister().getOrderNumberSeries();
            }
            setRegisterName(registerWrapper.getRegister().getName());
            if (DeviceHelper.isPhoneOrPortrait())
            {
              // On phones, choosing a register switches to the current-setup summary panel.
              showCurrentSetup();
            }
          }
        }
      });
      PosLogger.logNested(Level.FINE, TAG, "Invoking: showGridView()");
      showItemsGrid();
    }
    else if (!hasLocation())
    {
      showMessage(getString(R.string.initial_setup_location_required));
    }
    else
    {
      showMessage(getString(R.string.initial_setup_location_device_required));
    }
  }

  @Override
  public void onClick(View v)
  {
    // isClickAllowed gates the save, and the identity check ignores any other view routed to this
    // listener.
    if (isClickAllowed() && saveButton == v)
    {
      handleSaveClicked2();
    }
  }

  /**
   * Checks the selections in step order and names the first missing one. Only a complete selection
   * proceeds to registerAuthenticated.
   */
  private void handleSaveClicked2()
  {
    if (hasLocation())
    {
      if (hasDevice())
      {
        if (hasRegister())
        {
          registerAuthenticated();
        }
        else
        {
          DeviceHelper.showToast(getString(R.string.initial_setup_select_register),
                  Toast.LENGTH_SHORT);
        }
      }
      else
      {
        DeviceHelper.showToast(getString(R.string.initial_setup_select_device),
                Toast.LENGTH_SHORT);
      }
    }
    else
    {
      DeviceHelper.showToast(getString(R.string.initial_setup_select_location),
              Toast.LENGTH_SHORT);
    }
  }

  private void selectLocationStep()
  {
    highlightMenuItem(0);
    showLocationItems();
  }

  private void selectDeviceStep()
  {
    highlightMenuItem(1);
    showDeviceItems();
  }

  private void selectRegisterStep()
  {
    highlightMenuItem(2);
    showRegisterItems();
  }

  /**
   * Sets the step and its highlight without filling the item list. This lets callers mark step 2
   * before registers arrive. Phones scroll the tab strip and refresh the header; other layouts
   * highlight the menu row.
   */
  private void highlightMenuItem(int position)
  {
    PosLogger.logNested(Level.FINE, TAG,
            "Updating selected menu item position to: " + position);
    selectedMenuItemPosition = position;
    if (DeviceHelper.isPhoneOrPortrait())
    {
      menuRecyclerView.scrollToPosition(position);
      updateProgressHeader(position);
    }
    else
    {
      menuGridAdapter.selectPosition(position);
    }
  }

  /**
   * Phone or portrait only, because menuAdapter is null otherwise. The title is copied from the
   * step's summary view, so it shows either the chosen name or the placeholder. For example,
   * position 1 shows appTypeView's text and passes 2 and 3 to the counter format with the
   * three-item menu.
   */
  private void updateProgressHeader(int position)
  {
    String title = getString(R.string.initial_setup_current_setup_default_value);
    int icon = -1;
    if (position == 0)
    {
      title = storeNameView.getText().toString();
      icon = R.drawable.ic_store_initial_setup;
    }
    else if (position == 1)
    {
      title = appTypeView.getText().toString();
      icon = R.drawable.ic_app_type_initial_setup;
    }
    else if (position == 2)
    {
      title = registerNameView.getText().toString();
      icon = R.drawable.ic_register_initial_setup;
    }
    progressSetupLabel.setText(title);
    progressSetupIcon.setImageResource(icon);
    progressSetupCount.setText(String.format(getString(R.string.initial_setup_progress_status_counter),
            position + 1, menuAdapter.getItemCount()));
  }

  /**
   * Each finish helper gives the caller its own result code: 301 for no response, 300 for
   * unauthorized, 302 with the Response under response_error, and 303 with a message under
   * other_error.
   */
  private void finishWithNoResponse()
  {
    setResult(301);
    finish();
  }

  private void finishUnauthorized()
  {
    setResult(300);
    finish();
  }

  private void finishWithResponseError(Response response)
  {
    Intent data = new Intent();
    data.putExtra("response_error", response);
    setResult(302, data);
    finish();
  }

  private void finishWithMessage(String message)
  {
    Intent data = new Intent();
    data.putExtra("other_error", message);
    setResult(303, data);
    finish();
  }

  private boolean hasLocation()
  {
    // -1 marks no selection. Any value of 0 or more counts as chosen, and the same rule holds in
    // hasDevice and hasRegister.
    return userId > -1;
  }

  private boolean hasDevice()
  {
    return deviceTypeKey > -1;
  }

  private boolean hasRegister()
  {
    return selectedRegisterId > -1;
  }

  /*=============================================
   = Account Location Name                       =
   =============================================*/
  private void setLocationName(String name)
  {
    PosLogger.logNested(Level.FINE, TAG,
            "Name: " + name);
    // A null or empty name falls back to the placeholder, which updateProgressHeader then copies
    // while nothing is chosen.
    if (!TextUtils.isEmpty(name))
    {
      storeNameView.setText(name);
    }
    else
    {
      storeNameView.setText(R.string.initial_setup_current_setup_default_value);
    }
  }

  /*=============================================
   = Account Device Name                       =
   =============================================*/
  private void setDeviceTypeName(String name)
  {
    PosLogger.logNested(Level.FINE, TAG,
            "Type: " + name);
    if (!TextUtils.isEmpty(name))
    {
      appTypeView.setText(name);
    }
    else
    {
      appTypeView.setText(R.string.initial_setup_current_setup_default_value);
    }
  }

  /*=============================================
   = Register Name                           =
   =============================================*/
  private void setRegisterName(String name)
  {
    PosLogger.logNested(Level.FINE, TAG,
            "Register: " + name);
    if (!TextUtils.isEmpty(name))
    {
      registerNameView.setText(name);
    }
    else
    {
      registerNameView.setText(R.string.initial_setup_current_setup_default_value);
    }
  }

  /**
   * Returns false when there is nothing to choose between: no adapter, or a single location that
   * stays selected. Only showMessage decides whether the user sees a toast about it.
   */
  private boolean clearLocationSelection(boolean showMessage)
  {
    PosLogger.logNested(Level.FINE, TAG, "Invoked");
    boolean hasOptions = true;
    if (locationAdapter != null && locationAdapter.getItemCount() > 1)
    {
      locationAdapter.clearSelection();
      userId = -1;
      // Dropping the device types means buildDeviceList produces no rows until another location is
      // chosen.
      selectedDeviceTypes = null;
      setLocationName((String) null);
    }
    else if (showMessage)
    {
      DeviceHelper.showToast(getString(R.string.initial_setup_cannot_clear_location),
              Toast.LENGTH_SHORT);
      hasOptions = false;
    }
    else
    {
      hasOptions = false;
    }
    return hasOptions;
  }

  /**
   * With hasNewLocation true it always succeeds and discards the adapter, since those device types
   * belong to the old location. With false it clears only when there are at least two types;
   * otherwise it shows a toast and returns false.
   */
  private boolean clearDeviceSelection(boolean hasNewLocation)
  {
    PosLogger.logNested(Level.FINE, TAG, "Invoked");
    boolean isOptional = true;
    if (hasNewLocation)
    {
      if (deviceAdapter != null)
      {
        deviceAdapter.clearSelection();
        deviceAdapter = null;
      }
      deviceTypeKey = -1;
      setDeviceTypeName((String) null);
    }
    else if (deviceAdapter != null && deviceAdapter.getItemCount() > 1)
    {
      deviceAdapter.clearSelection();
      deviceTypeKey = -1;
      setDeviceTypeName((String) null);
    }
    else
    {
      DeviceHelper.showToast(getString(R.string.initial_setup_cannot_clear_product_type),
              Toast.LENGTH_SHORT);
      isOptional = false;
    }
    return isOptional;
  }

  private void clearRegisterSelection()
  {
    PosLogger.logNested(Level.FINE, TAG, "Invoked");
    // Acts only when a register list exists. Without one, the register fields are left unchanged.
    if (registerAdapter != null)
    {
      registerAdapter.clearSelection();
      selectedRegisterId = -1;
      storeName = null;
      // -1 resets the series, so a register chosen later with a null series leaves it at -1.
      orderNumberSeries = -1;
      setRegisterName(null);
    }
  }
}
