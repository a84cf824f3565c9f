/*
 * Runs a gift card screen where staff check a balance, deactivate a card or replace it, either
 * from a card number (typed, swiped or scanned) or through a payment terminal. onCreate gets the
 * view model and subscribes to its card reader and scanner event streams. onResume attaches the
 * reader and scanner, then builds either the terminal views or the standard views depending on the
 * terminal gift card setting; onPause detaches them again. Read card data flows through
 * onCardDataRead into the number field, and the action buttons open a balance dialog, a deactivate
 * dialog or the replace activity. Terminal actions go through runTerminalAction, which configures
 * one shared TerminalDialogFragment. On fixed-orientation devices the standard flow has two steps:
 * an action list, then a keypad for the chosen action, with the back button stepping back.
 */
package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.FragmentUtils;
import com.selbetia.pos.receipt.KeyEventHandler;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.dialog.GiftCardDeactivateDialog;
import com.selbetia.pos.ui.dialog.GiftCardDialog;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.selbetia.pos.ui.viewmodel.CardReaderEvent;
import com.selbetia.pos.ui.viewmodel.GiftCardViewModel;
import com.selbetia.pos.ui.viewmodel.ScannerEvent;
import com.selbetia.pos.ui.views.CustomCheckBox;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.toolkit.views.iM3EditText;
import com.tmobile.pospro.R;

import java.util.logging.Level;

/**
 * Implements its own click handling, the number pad listener and the callbacks of the balance and
 * deactivate dialogs, so those dialogs report results back into this activity.
 */
public class GiftCardManagementActivity extends BaseSessionActivity implements View.OnClickListener, GiftCardDialog.CheckBalanceListener,
                                                                                           GiftCardDeactivateDialog.DeactivateListener,
                                                                                           NumberPadLayout.OnNumberPadClickListener {

  private static final String TAG = "GiftCardManagement";
  /**
   * Request code passed to startActivityForResult in openReplaceCard; onActivityResult matches it
   * to handle the replace activity's result.
   */
  private static final int REQUEST_REPLACE_CARD = 215;

  /**
   * Entry views for the three actions. On fixed-orientation devices a tap opens the keypad step
   * for that action; on other devices it runs the action at once.
   */
  private View                  balanceButton;
  private View                  deactivateButton;
  private View                  replaceButton;
  private iM3EditText           cardNumberInput;
  private NumberPadLayout       keypad;
  /**
   * Kept in a field so setCardNumber can detach it while writing a read number, and so a later
   * setupStandardViews can remove the old instance before adding a new one.
   */
  private TextWatcher           cardNumberWatcher;
  private LinearLayout          keypadContainer;
  private LinearLayout          buttonsContainer;
  /**
   * The three per-action buttons exist only on fixed-orientation devices. showActionMode leaves at
   * most one of them visible, and the tint watcher uses that visibility to pick the field's icon
   * color.
   */
  private Button                balanceActionButton;
  private Button                deactivateActionButton;
  private Button                replaceActionButton;
  private LinearLayout          terminalLayout;
  private LinearLayout          manualEntryContainer;
  private CardView              terminalBalanceCard;
  private CardView              terminalDeactivateCard;
  private CardView              terminalReplaceCard;
  private CustomCheckBox        manualEntrySwitch;
  /**
   * Holds whichever TerminalDialogFragment runTerminalAction last found or added under its tag.
   */
  private TerminalDialogFragment paymentTerminal;

  private GiftCardViewModel viewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gift_card_management_activity);

    // The view model comes from ViewModelProviders, so it is the same instance across
    // configuration changes. restoreViewModel() also resets its cleared flag. It must run
    // before the observers below are attached and before onResume() touches the card reader or
    // scanner.
    viewModel = restoreViewModel();

    // The back listener set up here reads keypadContainer and buttonsContainer only when tapped,
    // so it is safe to install it before those fields are assigned.
    setupNavigation();

    // Looked up once here because the back button and both view setup paths use them; setup itself
    // runs later, in onResume.
    keypadContainer = (LinearLayout)findViewById(R.id.keypad_container);
    terminalLayout = (LinearLayout)findViewById(R.id.gift_card_management_terminal_layout);

    // LiveData delivers events to these observers only while the activity is at least started, and
    // removes them when it is destroyed.
    viewModel.getCardReaderEvents().observe(this, createCardReaderObserver());
    viewModel.getScannerEvents().observe(this, createScannerObserver());

    AnalyticsTracker.sendScreenView("Gift Card Management");
  }

  @Override
  protected boolean isSignatureActivityLocked() {
    // Only delegates to the inherited lock check, so behaviour is the same as the base activity.
    return super.isSignatureActivityLocked();
  }

  /**
   * The title depends on whether the device has a fixed orientation. The subtitle prompting for an
   * action is shown only on lite or pay-at-table devices, or with the register hardware setup.
   */
  private void setupNavigation() {
    mainNavigation = (MainNavigation)findViewById(R.id.main_navigation);
    mainNavigation.reset();
    if(isFixedOrientationDevice()){
      mainNavigation.setTitle(getString(R.string.gift_card_management_gift_card));
    }
    else{
      mainNavigation.setTitle(getString(R.string.gift_card_management_title));
    }
    if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup()) {
      mainNavigation.setSubtitle(getString(R.string.gift_card_management_choose_gift_card_action), true);
      mainNavigation.showSubtitle();
    }
    mainNavigation.showBackButton();
    mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // On a fixed-orientation device in one of those setups, back from the keypad step returns
        // to the action list and restores the list's title and subtitle instead of leaving. In
        // every other case back closes the activity.
        if (isClickAllowed()) {
          if(isFixedOrientationDevice()){
            if(keypadContainer.getVisibility() == View.VISIBLE && (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup())) {
              keypadContainer.setVisibility(View.GONE);
              buttonsContainer.setVisibility(View.VISIBLE);
              mainNavigation.setTitle(getString(R.string.gift_card_management_gift_card));
              if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup()) {
                mainNavigation.setSubtitle(getString(R.string.gift_card_management_choose_gift_card_action), true);
              }
            }
            else{
              finish();
            }
          }
          else{
            finish();
          }
        }
      }
    });
  }

  /**
   * Runs on every onResume, so views are rebound and button visibility is recomputed from the
   * current gateway capabilities each time the screen returns.
   */
  private void setupStandardViews() {
    cardNumberInput = (iM3EditText)findViewById(R.id.gift_card_number);
    setStartDrawable(cardNumberInput, R.drawable.ic_gift_card_40);
    keypad = (NumberPadLayout)findViewById(R.id.keypad);
    cardNumberInput.setDrawableTint(ContextCompat.getColor(this, R.color.color_grey));
    String hint;
    TextView keypadHeader = (TextView)findViewById(R.id.keypad_header);
    // onResume attaches the card reader before calling this, so the hint shows whether swiping is
    // available at that moment or only manual entry.
    if(viewModel.getCardReader() != null) {
      hint = getString(R.string.gift_card_management_swiper_message);
    }
    else {
      hint = getString(R.string.gift_card_management_manual_only_message);
    }
    if(keypadHeader != null){
      keypadHeader.setText(hint);
    }

    balanceButton = findViewById(R.id.btn_check_balance);
    deactivateButton = findViewById(R.id.btn_deactivate);
    replaceButton = findViewById(R.id.btn_replace_card);

    boolean supportsBalanceInquiry = false;
    boolean supportsDeactivate = false;
    boolean supportsReplace = false;

    // Each flag is set at most once, so repeated capabilities are harmless. For example, with
    // [Deactivate, BalanceInquiry, Replace, ...] all three flags are true after the third item and
    // the loop stops early.
    for (GatewayGiftCardCapabilities capability : AppSettings.getGiftCardCapabilities()) {
      if (!supportsBalanceInquiry && capability == GatewayGiftCardCapabilities.BalanceInquiry) {
        supportsBalanceInquiry = true;
      }
      if (!supportsDeactivate && capability == GatewayGiftCardCapabilities.Deactivate) {
        supportsDeactivate = true;
      }
      if (!supportsReplace && capability == GatewayGiftCardCapabilities.Replace) {
        supportsReplace = true;
      }
      if (supportsBalanceInquiry && supportsDeactivate && supportsReplace) {
        break;
      }
    }
    if (supportsBalanceInquiry) {
      balanceButton.setVisibility(View.VISIBLE);
      balanceButton.setOnClickListener(this);
    }
    else {
      balanceButton.setVisibility(View.GONE);
    }

    if (supportsDeactivate) {
      deactivateButton.setVisibility(View.VISIBLE);
      deactivateButton.setOnClickListener(this);
    }
    else {
      deactivateButton.setVisibility(View.GONE);
    }

    if (supportsReplace) {
      replaceButton.setVisibility(View.VISIBLE);
      replaceButton.setOnClickListener(this);
    }
    else {
      replaceButton.setVisibility(View.GONE);
    }

    // With neither deactivate nor replace the whole row is hidden. With replace alone, the replace
    // button gets an 8 dp bottom margin in place of the missing deactivate button.
    if (!supportsDeactivate && !supportsReplace) {
      findViewById(R.id.deactivate_replace_button_container).setVisibility(View.GONE);
    }
    else if (!supportsDeactivate && supportsReplace) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)replaceButton.getLayoutParams();
      params.setMargins(0, 0, 0, DisplayUtils.dpToPx(this, 8));
      replaceButton.requestLayout();
    }

    if (keypad != null) {
      keypad.setOnNumberPadClickListener(this);
    }

    // The previous watcher is removed first, so repeated resumes do not stack several clearing
    // watchers on the field.
    if (cardNumberWatcher != null) {
      cardNumberInput.removeTextChangedListener(cardNumberWatcher);
    }
    cardNumberWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any edit after a swipe drops the swiped request and empties the field, so a hand-edited
        // number is never sent paired with swiped data. setText(null) re-enters this method, but
        // by then the request is null, so the recursion stops after one level.
        if (viewModel.getSwipedRequest() != null) {
          viewModel.setSwipedRequest((GiftSwipedRequestDto)null);
          cardNumberInput.setText(null);
        }
      }
    };
    cardNumberInput.addTextChangedListener(cardNumberWatcher);

    cardNumberInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // The icon tint follows the chosen action on fixed-orientation devices: mint for balance,
        // firebrick for deactivate, orange otherwise. It is mint on other devices and grey
        // whenever the field is empty. The action buttons are assigned further down this method,
        // before any text change can fire this watcher.
        if (!TextUtils.isEmpty(cardNumberInput.getText().toString())) {
          if(isFixedOrientationDevice()) {
            if (balanceActionButton.getVisibility() == View.VISIBLE) {
              cardNumberInput.setDrawableTint(ContextCompat.getColor(GiftCardManagementActivity.this, R.color.color_mint));
            }
            else if (deactivateActionButton.getVisibility() == View.VISIBLE) {
              cardNumberInput.setDrawableTint(ContextCompat.getColor(GiftCardManagementActivity.this, R.color.color_firebrick));
            }
            else {
              cardNumberInput.setDrawableTint(ContextCompat.getColor(GiftCardManagementActivity.this, R.color.color_orange));
            }
          }
          else{
            cardNumberInput.setDrawableTint(ContextCompat.getColor(GiftCardManagementActivity.this, R.color.color_mint));
          }
        }
        else{
          cardNumberInput.setDrawableTint(ContextCompat.getColor(GiftCardManagementActivity.this, R.color.color_grey));
        }
      }
    });

    // Fixed-orientation devices start on the action list, with the keypad hidden, and style each
    // entry button in its action's color.
    if(isFixedOrientationDevice()){
      PosLogger.logNested(Level.FINE, TAG, "[Portrait] Configuring Views for Portrait Device Type");
      buttonsContainer = (LinearLayout)findViewById(R.id.container_management_buttons);
      balanceActionButton = (Button)findViewById(R.id.btn_check_balance_action);
      deactivateActionButton = (Button)findViewById(R.id.btn_deactivate_action);
      replaceActionButton = (Button)findViewById(R.id.btn_replace_card_action);

      balanceActionButton.setOnClickListener(this);
      deactivateActionButton.setOnClickListener(this);
      replaceActionButton.setOnClickListener(this);

      balanceButton.setBackground(ButtonSelectors.mintStates(this));
      ImageViewCompat.setImageTintList((ImageView)findViewById(R.id.image_check_balance), ButtonSelectors.mintColors(this));
      ((TextView)findViewById(R.id.txt_check_balance)).setTextColor(ButtonSelectors.mintColors(this));

      deactivateButton.setBackground(ButtonSelectors.scarletStates(this));
      ImageViewCompat.setImageTintList((ImageView)findViewById(R.id.image_deactivate), ButtonSelectors.scarletColors(this));
      ((TextView)findViewById(R.id.txt_deactivate)).setTextColor(ButtonSelectors.scarletColors(this));

      replaceButton.setBackground(ButtonSelectors.amberStates(this));
      ImageViewCompat.setImageTintList((ImageView)findViewById(R.id.image_replace), ButtonSelectors.amberColors(this));
      ((TextView)findViewById(R.id.txt_replace)).setTextColor(ButtonSelectors.amberColors(this));

      buttonsContainer.setVisibility(View.VISIBLE);
      keypadContainer.setVisibility(View.GONE);

      // Pay-at-table and terminal device types skip the action list by simulating a balance tap,
      // which opens the balance keypad step. The tap has no effect unless balance inquiry is
      // supported, since only then is the click listener set.
      if(AppSettings.getDeviceType() == DeviceType.AndroidPayAtTable || AppSettings.isTerminalDevice()) {
        balanceButton.performClick();
      }

      if(AuthSettings.isPaxA80Terminal()){
        paxA80Terminal = true;
      }
    }
    else{
      PosLogger.logNested(Level.FINE, TAG, "[Landscape] Configuring Views for Landscape Device Type");
      terminalLayout.setVisibility(View.GONE);
      keypadContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Styles the three terminal action cards. With a terminal device, the terminal helper decides
   * which cards and whether manual entry are offered; without one, all three cards show and manual
   * entry is hidden.
   */
  private void setupTerminalViews() {
    manualEntryContainer = (LinearLayout)findViewById(R.id.manual_entry_container);
    terminalBalanceCard = (CardView)findViewById(R.id.btn_terminal_check_balance);
    terminalDeactivateCard = (CardView)findViewById(R.id.btn_terminal_deactivate);
    terminalReplaceCard = (CardView)findViewById(R.id.btn_terminal_replace);
    manualEntrySwitch = (CustomCheckBox)findViewById(R.id.manual_entry_switch);

    terminalBalanceCard = (CardView)findViewById(R.id.btn_terminal_check_balance);
    LinearLayout balanceLayout = (LinearLayout)terminalBalanceCard.getChildAt(0);
    balanceLayout.setBackground(ButtonSelectors.mintStates(this));
    ImageViewCompat.setImageTintList((ImageView)balanceLayout.findViewById(R.id.image_terminal_check_balance), ButtonSelectors.mintColors(this));
    ((TextView)balanceLayout.findViewById(R.id.txt_terminal_check_balance)).setTextColor(ButtonSelectors.mintColors(this));

    terminalDeactivateCard = (CardView)findViewById(R.id.btn_terminal_deactivate);
    LinearLayout deactivateLayout = (LinearLayout)terminalDeactivateCard.getChildAt(0);
    deactivateLayout.setBackground(ButtonSelectors.scarletStates(this));
    ImageViewCompat.setImageTintList((ImageView)deactivateLayout.findViewById(R.id.image_terminal_deactivate), ButtonSelectors.scarletColors(this));
    ((TextView)deactivateLayout.findViewById(R.id.txt_terminal_deactivate)).setTextColor(ButtonSelectors.scarletColors(this));

    terminalReplaceCard = (CardView)findViewById(R.id.btn_terminal_replace);
    LinearLayout replaceLayout = (LinearLayout)terminalReplaceCard.getChildAt(0);
    replaceLayout.setBackground(ButtonSelectors.amberStates(this));
    ImageViewCompat.setImageTintList((ImageView)replaceLayout.findViewById(R.id.image_terminal_replace), ButtonSelectors.amberColors(this));
    ((TextView)replaceLayout.findViewById(R.id.txt_terminal_replace)).setTextColor(ButtonSelectors.amberColors(this));

    if (PaymentTerminalHelper.hasTerminalDevice()) {

      PosLogger.logNested(Level.FINE, TAG, "[Terminal] Configuring Views for Terminal Device Type");
      if (PaymentTerminalHelper.isTerminalManualEntrySupported()) {
        manualEntryContainer.setVisibility(View.VISIBLE);
      }
      else {
        manualEntryContainer.setVisibility(View.GONE);
      }

      if (PaymentTerminalHelper.isGiftCardCheckBalanceSupported()) {
        terminalBalanceCard.setVisibility(View.VISIBLE);
      }
      else {
        terminalBalanceCard.setVisibility(View.GONE);
      }

      if (PaymentTerminalHelper.isGiftCardDeactivateSupported()) {
        terminalDeactivateCard.setVisibility(View.VISIBLE);
      }
      else {
        terminalDeactivateCard.setVisibility(View.GONE);
      }

      if (PaymentTerminalHelper.isGiftCardReplaceSupported()) {
        terminalReplaceCard.setVisibility(View.VISIBLE);
      }
      else {
        terminalReplaceCard.setVisibility(View.GONE);
      }
    }
    else {
      PosLogger.logNested(Level.FINE, TAG, "[Non-Terminal] Configuring Views for Standard Device Type");
      terminalReplaceCard.setVisibility(View.VISIBLE);
      terminalBalanceCard.setVisibility(View.VISIBLE);
      terminalDeactivateCard.setVisibility(View.VISIBLE);
      // INVISIBLE keeps the layout space, but isShown() then returns false, so isManualEntry() is
      // false; the switch is also unchecked.
      manualEntryContainer.setVisibility(View.INVISIBLE);
      manualEntrySwitch.setChecked(false);
    }

    terminalBalanceCard.setOnClickListener(this);
    terminalDeactivateCard.setOnClickListener(this);
    terminalReplaceCard.setOnClickListener(this);

    // The terminal layout replaces the keypad, so no card number field is bound in this mode.
    keypadContainer.setVisibility(View.GONE);
    terminalLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onKey2(KeyEvent event) {
    // Hardware key events are mapped by KeyEventHandler to number pad keys and then handled like
    // pad taps; the handled result is not used here.
    forwardKeyEvent(event);
  }

  @Override
  protected void onResume() {
    // The reader and scanner are attached before the views are built, so the standard hint
    // reflects the attached reader. The scanner is attached only when ScannerManager reports it
    // usable.
    super.onResume();
    viewModel.attachCardReader(this);
    if (viewModel.getCardReader() != null) {
      viewModel.getCardReader().startReading();
    }

    if (ScannerManager.isScannerUsable()){
      viewModel.attachScanner(this);
      if (viewModel.getScanner() != null) {
        viewModel.getScanner().enable();
      }
    }

    if(AppSettings.isTerminalGiftCardProcessing()) {
      PosLogger.logNested(Level.FINE, TAG, "[Terminal] Configuring Views for Terminal Device Type");
      setupTerminalViews();
    }
    else {
      PosLogger.logNested(Level.FINE, TAG, "[Non-Terminal] Configuring Views for Standard Device Type");
      setupStandardViews();
    }
  }

  @Override
  protected void onPause() {
    // Mirrors onResume: the reader and scanner are released on every pause and attached again on
    // resume.
    viewModel.detachCardReader();
    viewModel.detachScanner();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Ends the payment terminal session when the activity is destroyed.
    PaymentTerminalHelper.endSession(this);
    super.onDestroy();
  }

  /**
   * Selects which terminal request runTerminalAction builds.
   */
  public enum Action {
    CheckBalance,
    Deactivate,
    Replace,
  }

  @Override
  public void onClick(View v) {
    // All taps pass the isClickAllowed gate first. Entry buttons open the keypad step on
    // fixed-orientation devices, terminal cards start terminal requests, and the per-action
    // buttons run the keypad-path action. Terminal deactivate first asks for confirmation through
    // the dialog.
    if (isClickAllowed()) {
      if(v == balanceButton) {
        if(isFixedOrientationDevice()) {
          showActionMode(v);
        }
        else {
          checkCardBalance();
        }
      }
      else if (v == deactivateButton) {
        if(isFixedOrientationDevice()) {
          showActionMode(v);
        }
        else {
          deactivateCard();
        }
      }
      else if (v == replaceButton) {
        if(isFixedOrientationDevice()) {
          showActionMode(v);
        }
        else {
          replaceCard();
        }
      }
      else if (v == terminalBalanceCard) {
        checkBalanceFromTerminal();
      }
      else if (v == terminalDeactivateCard) {
        showDeactivateDialog();
      }
      else if (v == terminalReplaceCard) {
        replaceCardFromTerminal();
      }
      else if(v == balanceActionButton) {
        checkCardBalance();
      }
      else if(v == deactivateActionButton) {
        deactivateCard();
      }
      else if(v == replaceActionButton) {
        replaceCard();
      }
    }
  }

  /**
   * Assigns the field as well as returning it, so the view model is usable in the rest of
   * onCreate.
   */
  private GiftCardViewModel restoreViewModel() {
    viewModel = ViewModelProviders.of(this).get(GiftCardViewModel.class);
    viewModel.setCleared(false);
    viewModel.logEvent("restoreViewModel()", viewModel);
    return viewModel;
  }

  /**
   * Hides all three action buttons and then shows only the one matching the tapped entry view.
   * Clearing the field also fires the clearing watcher, so a swiped request from an earlier action
   * does not carry over.
   */
  private void showActionMode(View v) {
    PosLogger.logNested(Level.FINE, TAG, "Invoked with type: " + v);
    buttonsContainer.setVisibility(View.GONE);
    keypadContainer.setVisibility(View.VISIBLE);
    cardNumberInput.setText(null);
    balanceActionButton.setVisibility(View.GONE);
    deactivateActionButton.setVisibility(View.GONE);
    replaceActionButton.setVisibility(View.GONE);

    if(v == balanceButton){
      balanceActionButton.setVisibility(View.VISIBLE);
      mainNavigation.setTitle((getString(R.string.gift_card_management_gift_card_balance)));
      if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup()) {
        mainNavigation.setSubtitle(getString(R.string.gift_card_management_enter_gift_card_number), true);
      }
    }
    else if (v == deactivateButton) {
      deactivateActionButton.setVisibility(View.VISIBLE);
      mainNavigation.setTitle(getString(R.string.gift_card_management_deactivate_gift_card));
      if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup()) {
        mainNavigation.setSubtitle(getString(R.string.gift_card_management_enter_gift_card_number_deactivate), true);
      }
    }
    else if (v == replaceButton) {
      replaceActionButton.setVisibility(View.VISIBLE);
      mainNavigation.setTitle(getString(R.string.gift_card_management_replace_title));
      if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup()) {
        mainNavigation.setSubtitle(getString(R.string.gift_card_management_enter_gift_card_number_replace), true);
      }
    }
  }

  /**
   * The field must be non-empty. When the view model holds a swiped request, that request goes to
   * the dialog instead of the typed number.
   */
  private void checkCardBalance() {
    PosLogger.logNested(Level.FINE, TAG, "Invoked");
    String cardHash = cardNumberInput.getText().toString().trim();
    if (TextUtils.isEmpty(cardHash)) {
      DeviceHelper.showToast(getString(R.string.gift_card_management_enter_card_number), Toast.LENGTH_SHORT);
    }
    else {
      GiftCardDialog giftCardDialog = GiftCardDialog.newInstance();
      if (viewModel.getSwipedRequest() != null) {
        giftCardDialog.setSwipedRequest(viewModel.getSwipedRequest());
      }
      else {
        giftCardDialog.setCardNumber(cardHash);
      }
      giftCardDialog.show(getSupportFragmentManager(), GiftCardDialog.TAG);
    }
  }

  private void checkBalanceFromTerminal() {
    runTerminalAction(Action.CheckBalance, isManualEntry());
  }

  /**
   * isShown() is true only if the container and all its ancestors are visible, so a checked switch
   * inside a hidden container does not count as manual entry.
   */
  private boolean isManualEntry() {
    return manualEntryContainer.isShown() && manualEntrySwitch.isChecked();
  }

  private void setCardNumber(String cardNumber) {
    // cardNumberInput is assigned only in setupStandardViews(). When terminal gift card processing
    // set up the terminal views instead, the field is null, and a read card is reported as a read
    // error.
    if (cardNumberInput == null) {
      showCardReadError();
    }
    else {
      // The watcher is detached during the write so a read number does not trigger its
      // clear-after-swipe logic. The caret is then placed at the end of the new text.
      cardNumberInput.removeTextChangedListener(cardNumberWatcher);
      cardNumberInput.setText(cardNumber);
      cardNumberInput.setSelection(cardNumberInput.getText().toString().length());
      cardNumberInput.addTextChangedListener(cardNumberWatcher);
    }
  }

  /**
   * Same rules as checkCardBalance: the field must be non-empty, and a swiped request takes
   * precedence over the typed number.
   */
  private void deactivateCard() {
    PosLogger.logNested(Level.FINE, TAG, "Invoked");
    String cardHash = cardNumberInput.getText().toString().trim();
    if (TextUtils.isEmpty(cardHash)) {
      DeviceHelper.showToast(getString(R.string.gift_card_management_enter_card_number), Toast.LENGTH_SHORT);
    }
    else {
      GiftCardDeactivateDialog giftCardDeactivateDialog = GiftCardDeactivateDialog.newInstance();
      if (viewModel.getSwipedRequest() != null) {
        giftCardDeactivateDialog.setSwipedRequest(viewModel.getSwipedRequest());
      }
      else {
        giftCardDeactivateDialog.setCardNumber(cardHash);
      }
      giftCardDeactivateDialog.show(getSupportFragmentManager(), GiftCardDeactivateDialog.TAG);
    }
  }

  private void showDeactivateDialog() {
    GiftCardDeactivateDialog dialog = GiftCardDeactivateDialog.newInstance();
    // Terminal mode lets the dialog confirm without a card number. On confirm it calls back into
    // onDeactivationConfirmed(), which runs the terminal deactivate.
    dialog.setAlreadyDeactivated(true);
    dialog.show(getSupportFragmentManager(), GiftCardDeactivateDialog.TAG);
  }

  @Override
  public void onLiteDone() {
    // on fixed-orientation devices, return to the action list
    if(isFixedOrientationDevice()){
      mainNavigation.getBackButton().performClick();
    }
  }

  @Override
  public void onDeactivated() {
    // On fixed-orientation devices the simulated back tap leaves the keypad step, because the
    // keypad is visible at this point, and returns to the action list.
    DeviceHelper.showToast(getString(R.string.gift_card_management_deactivate_success), Toast.LENGTH_SHORT);
    if(isFixedOrientationDevice()){
      mainNavigation.getBackButton().performClick();
    }
  }

  @Override
  public void onDeactivationConfirmed() {
    // The manual entry state is read when the dialog confirms, not when the deactivate card was
    // tapped.
    runTerminalAction(Action.Deactivate, isManualEntry());
  }

  private void replaceCard() {
    PosLogger.logNested(Level.FINE, TAG, "Invoked");
    // The swiped request may be null; openReplaceCard adds it to the intent only when present.
    String cardNumberText = cardNumberInput.getText().toString().trim();
    if (TextUtils.isEmpty(cardNumberText)) {
      DeviceHelper.showToast(getString(R.string.gift_card_management_enter_card_number), Toast.LENGTH_SHORT);
    }
    else {
      openReplaceCard(viewModel.getSwipedRequest(), cardNumberText);
    }
  }

  private void replaceCardFromTerminal() {
    runTerminalAction(Action.Replace, isManualEntry());
  }

  /**
   * getOrAddFragment reuses a fragment already added under the tag. Each request carries the
   * flavor list, and its tender method is Manual only for manual entry, otherwise null.
   * Cancellation callbacks do nothing, so a cancel simply closes the terminal flow.
   */
  private void runTerminalAction(Action action, boolean isManualEntry) {
    PosLogger.logNested(Level.FINE, TAG, "Invoked with action: " + action);

    paymentTerminal = FragmentUtils.getOrAddFragment(getSupportFragmentManager(), TerminalDialogFragment.TAG, TerminalDialogFragment.newInstance());
    switch (action) {
      case CheckBalance:
        paymentTerminal.configure(new PaymentTerminalRequest(PaymentTerminalAction.CheckBalance)
                                          .setCustomData(FlavorUtils.getFlavorList())
                                          .setTenderMethod(isManualEntry ? TenderMethod.Manual : null),
                                  new TerminalDialogFragment.TerminalDialogCallbacks() {
          @Override
          public void onResponse(PaymentTerminalResponse response) {
            // The terminal response itself is handed to a new balance dialog for display.
            GiftCardDialog giftCardDialog = GiftCardDialog.newInstance();
            giftCardDialog.setTerminalResponse(response);
            giftCardDialog.show(getSupportFragmentManager(), GiftCardDialog.TAG);
          }

          @Override
          public void onTerminalCancelled(PaymentTerminalAction action, String reason) {
          }
        });
        break;

      case Deactivate:
        paymentTerminal.configure(new PaymentTerminalRequest(PaymentTerminalAction.Deactivate)
                                          .setCustomData(FlavorUtils.getFlavorList())
                                          .setTenderMethod(isManualEntry ? TenderMethod.Manual : null),
                                  new TerminalDialogFragment.TerminalDialogCallbacks() {
          @Override
          public void onResponse(PaymentTerminalResponse response) {
            // A successful terminal deactivate shares the keypad path's completion handling:
            // onDeactivated() shows the success toast and returns to the action list.
            onDeactivated();
          }

          @Override
          public void onTerminalCancelled(PaymentTerminalAction action, String reason) {
          }
        });
        break;

      case Replace:
        paymentTerminal.configure(new PaymentTerminalRequest(PaymentTerminalAction.Replace)
                                          .setCustomData(FlavorUtils.getFlavorList())
                                          .setTenderMethod(isManualEntry ? TenderMethod.Manual : null),
                                  new TerminalDialogFragment.TerminalDialogCallbacks() {
          @Override
          public void onResponse(PaymentTerminalResponse response) {
            // A replace response only produces a success toast; no other state on this screen
            // changes.
            DeviceHelper.showToast(getString(R.string.gift_card_management_replace_card_success), Toast.LENGTH_SHORT);
          }

          @Override
          public void onTerminalCancelled(PaymentTerminalAction action, String reason) {
          }
        });
        break;
    }

    paymentTerminal.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
  }

  /**
   * Returns KeyEventHandler's handled flag to the caller.
   */
  private boolean forwardKeyEvent(KeyEvent keyEvent) {
    return KeyEventHandler.handleKeyEvent(keyEvent, new KeyEventHandler.KeyListener() {
      @Override
      public void onKey(int key) {
        onNumberPadClick(key);
      }
    });
  }

  //from NumberPadLayout.OnNumberPadClickListener
  @Override
  public void onNumberPadClick(int key) {
    // Key 15 appends "00", key 14 dispatches a soft-keyboard delete so the field removes the
    // character before the caret, key 13 clears the field, and any other key is appended as its
    // decimal digits (key 7 appends "7"). Each change runs the field's text watchers.
    if (key == 15) {
      cardNumberInput.append("00");
    }
    else if (key == 14) {
      KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                       KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
      cardNumberInput.dispatchKeyEvent(keyEvent);
    }
    else if (key == 13) {
      cardNumberInput.setText("");
    }
    else {
      cardNumberInput.append(String.valueOf(key));
    }
  }

  /**
   * The swiped request travels as JSON under its own extra only when present; the card text is
   * always included. The result returns through onActivityResult with REQUEST_REPLACE_CARD.
   */
  protected void openReplaceCard(GiftSwipedRequestDto giftSwipedRequestDto, String cardNumberText) {
    Intent intent = new Intent(this, GiftCardManagementReplaceActivity.class);
    if (giftSwipedRequestDto != null) {
      intent.putExtra("gift_card_management_swiped_gift_request", giftSwipedRequestDto.toJson());
    }
    intent.putExtra("gift_card_management_card_number_text", cardNumberText);
    startActivityForResult(intent, REQUEST_REPLACE_CARD);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // On fixed-orientation devices the titles are reset whatever the result. Only RESULT_OK shows
    // the success toast and clears the number field.
    switch (requestCode) {
      case REQUEST_REPLACE_CARD:
        if(isFixedOrientationDevice()){
          mainNavigation.setTitle(getString(R.string.gift_card_management_gift_card));
          if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isRegisterHardwareSetup()) {
            mainNavigation.setSubtitle(getString(R.string.gift_card_management_choose_gift_card_action), true);
          }
        }
        if (resultCode == RESULT_OK) {
          DeviceHelper.showToast(getString(R.string.gift_card_management_replace_card_success), Toast.LENGTH_SHORT);
          cardNumberInput.setText(null);
        }
        break;
      default:
        PosLogger.logConfigWithTag(TAG, "onActivityResult - no matching requestCode");
        break;
    }
  }

  private Observer<ScannerEvent> createScannerObserver() {
    return new Observer<ScannerEvent>() {
      @Override
      public void onChanged(ScannerEvent e) {
        // A null event is logged as an exception and otherwise ignored.
        if (e == null) {
          PosLogger.logThrowableWithTag(TAG,
                                        new RuntimeException("Observed a null event emitted from lifecycle framework"));
        }
        else {
          // Actions are matched as plain strings, so any action not named here is ignored without
          // logging.
          String action = e.getAction();
          if ("OnEnable".equals(action)) {
            PosLogger.logConfigWithTag(TAG, "iM3ScannerOnEnable");
          }
          else if ("OnScan".equals(action)) {
            // scanned card data is not written to the log
            PosLogger.logConfigWithTag(TAG, "iM3ScannerOnScan");
            // Scanned text takes the same path as typed submissions: it goes through
            // onTextSubmitted and then into onCardDataRead without an expiration date.
            onTextSubmitted(e.getData());
          }
          else if ("OnError".equals(action)) {
            PosLogger.logConfigWithTag(TAG, "iM3ScannerOnError: " + e.getError());
            showCardReadError();
          }
        }
      }
    };
  }

  @Override
  public void onTextSubmitted(String scanData) {
    // The base handling runs first, then the text is treated as a read card number.
    super.onTextSubmitted(scanData);
    onCardDataRead(scanData, null);
  }

  private Observer<CardReaderEvent> createCardReaderObserver() {
    return new Observer<CardReaderEvent>() {
      @Override
      public void onChanged(CardReaderEvent e) {
        if (e == null) {
          PosLogger.logThrowableWithTag(TAG,
                                        new RuntimeException("Observed a null event emitted from lifecycle framework"));
        }
        else {
          String action = e.getAction();
          if ("OnReadyForSwipe".equals(action)) {
            PosLogger.logConfigWithTag(TAG, "iM3CardReaderOnReadyForSwipe");
          }
          else if ("OnSwipeDetected".equals(action)) {
            PosLogger.logConfigWithTag(TAG, "iM3CardReaderOnSwipeDetected");
          }
          else if ("OnDecodeCompleted".equals(action)) {
            PosLogger.logConfigWithTag(TAG, "iM3CardReaderOnDecodeCompleted");
            // The expiration date is passed along, but onCardDataRead does not use it.
            onCardDataRead(e.getCardNumber(), e.getExpirationDate());
          }
          else if ("OnError".equals(action)) {
            PosLogger.logConfigWithTag(TAG, "iM3CardReaderOnError");
            showCardReadError();
          }
        }
      }
    };
  }

  private void onCardDataRead(String cardNumber, String cardExpirationDate) {
    // A null card number from either source counts as a failed read and shows the error toast.
    if (cardNumber != null) {
      setCardNumber(cardNumber);
    }
    else {
      showCardReadError();
    }
  }

  /**
   * Shared error toast for reader errors, scanner errors, null card data, and a read arriving when
   * no number field is bound.
   */
  private void showCardReadError() {
    DeviceHelper.showToast(getString(R.string.unable_to_read_card), Toast.LENGTH_SHORT);
  }
}
