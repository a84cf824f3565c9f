/*
 * Lets a clerk replace an existing gift card with a new one. The old card arrives through the
 * intent, either as a JSON swiped request or as a card number, and is stored in a
 * GiftCardViewModel that outlives configuration changes. On each resume the card reader and, when
 * usable, the scanner are attached, and the old card's balance is fetched with a swiped or a
 * gateway task whose result goes back into the view model and onto the screen. The new card number
 * comes from the number pad, a swipe or a scan, and a swipe also records an encrypted swiped
 * request. Pressing replace sends a swiped replace when both old and new swiped requests exist and
 * a gateway replace action otherwise; success returns RESULT_OK, after a summary dialog on
 * fixed-orientation devices.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.web.GatewayFetchTask;
import com.selbetia.pos.async.web.GiftCardActionTask;
import com.selbetia.pos.async.web.GiftSwipedReplaceTask;
import com.selbetia.pos.async.web.GiftSwipedTask;
import com.selbetia.pos.library.constants.enums.GiftCardItemAction;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedReplaceRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FragmentUtils;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.ui.dialog.GiftCardReplaceCardDialog;
import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.pos.ui.viewmodel.CardReaderEvent;
import com.selbetia.pos.ui.viewmodel.GiftCardViewModel;
import com.selbetia.pos.ui.viewmodel.ScannerEvent;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.logging.Level;

/**
 * The activity holds only views, the watcher and the dialog; state that must survive recreation
 * (old and new swiped requests, old card number, balance) lives in the view model.
 */
public class GiftCardManagementReplaceActivity extends BaseSessionActivity implements View.OnClickListener,
    GiftCardReplaceCardDialog.ReplaceCardListener, NumberPadLayout.OnNumberPadClickListener
{
   private TextView oldCardBalanceView;
   private ProgressBar oldCardBalanceProgressBar;
   private EditText cardNumberField;
   private TextView keypadHeader;
   private NumberPadLayout numberPad;

   private Button cancelButton;
   private Button replaceButton;

   /**
    * Summary dialog shown after a successful replace on fixed-orientation devices; its
    * onReplaceDone callback is what finishes the activity there.
    */
   private GiftCardReplaceCardDialog dialog;
   /**
    * Stays null when the old card came from a swipe, because the watcher is only created for
    * manual entry.
    */
   private TextWatcher cardNumberWatcher;
   private GiftCardViewModel viewModel;

   @Override
   protected boolean isSignatureActivityLocked()
   {
      return super.isSignatureActivityLocked();
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.gift_card_replace_activity);

      // The view model must be assigned before readIntentExtras runs, because that method writes
      // the intent extras into it.
      viewModel = restoreViewModel();
      oldCardBalanceView = (TextView)findViewById(R.id.old_card_balance);
      oldCardBalanceProgressBar = (ProgressBar)findViewById(R.id.old_card_balance_progressbar);
      cardNumberField = (EditText)findViewById(R.id.gift_card_number);
      setStartDrawable(cardNumberField, R.drawable.ic_gift_card_40);

      keypadHeader = (TextView)findViewById(R.id.keypad_header);
      numberPad = (NumberPadLayout)findViewById(R.id.keypad);

      cancelButton = (Button)findViewById(R.id.btn_cancel);
      replaceButton = (Button)findViewById(R.id.btn_replace);

      // Runs on every creation; since the view model survives rotation, the same intent values are
      // written into it again.
      readIntentExtras();
      setupNavigation();

      // Assign click listeners
      numberPad.setOnNumberPadClickListener(this);
      cancelButton.setOnClickListener(this);
      replaceButton.setOnClickListener(this);

      TextView oldCardNumber = (TextView)findViewById(R.id.old_card_number);

      if(oldCardNumber != null)
         oldCardNumber.setText(viewModel.getCardNumber());

      // A swiped old card locks the field, so the new number can only come from the reader or
      // scanner; manual mode keeps the field editable and watches it.
      if(viewModel.getSwipedRequest() != null)
      {
         keypadHeader.setText(getString(R.string.gift_card_management_message_replace_swipe));
         cardNumberField.setEnabled(false);
      }
      else
      {
         keypadHeader.setText(getString(R.string.gift_card_management_message_replace_manual));
         cardNumberWatcher = new TextWatcher()
         {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
               // A manual edit drops the swiped new card and clears the field
               if(viewModel.getNewSwipedRequest() != null)
               {
                  // The request is cleared before setText(null), which fires this watcher again;
                  // the second pass sees a null request and does nothing, so there is no
                  // recursion. Programmatic updates in setCardNumber detach the watcher, so only
                  // keypad or keyboard edits reach here.
                  viewModel.setNewSwipedRequest(null);
                  cardNumberField.setText(null);
               }
            }
         };
         cardNumberField.addTextChangedListener(cardNumberWatcher);
      }

      // The observers are bound to this activity's lifecycle, so LiveData delivers events only
      // while it is at least started.
      viewModel.getCardReaderEvents().observe(this, createCardReaderObserver());
      viewModel.getScannerEvents().observe(this, createScannerObserver());

      AnalyticsTracker.sendScreenView("Replace Gift Card");
   }

   /**
    * Observes card reader events
    */
   private Observer<CardReaderEvent> createCardReaderObserver()
   {
      return new Observer<CardReaderEvent>()
      {
         @Override
         public void onChanged(@Nullable final CardReaderEvent dto)
         {
            // A null event is logged as a throwable and otherwise ignored.
            if(dto == null)
            {
               PosLogger.logThrowableWithTag(logTag, new RuntimeException("Observed a null event emitted from lifecycle framework"));
            }
            else
            {
               // Only a completed decode and an error change the screen; the other statuses are
               // just logged.
               final String status = dto.getStatus();
               if("OnReadyForSwipe".equals(status))
               {
                  PosLogger.logConfigWithTag(logTag, "iM3CardReaderOnReadyForSwipe");
               }
               else if("OnSwipeDetected".equals(status))
               {
                  PosLogger.logConfigWithTag(logTag, "iM3CardReaderOnSwipeDetected");
               }
               else if("OnDecodeCompleted".equals(status))
               {
                  PosLogger.logConfigWithTag(logTag, "iM3CardReaderOnDecodeCompleted");
                  // The decoded number plus raw track data becomes the new card's swiped request
                  // in onCardRead.
                  onCardRead(dto.getCardNumber(), dto.getTrackData());
               }
               else if("OnError".equals(status))
               {
                  PosLogger.logConfigWithTag(logTag, "iM3CardReaderOnError");
                  showReadError();
               }
            }
         }
      };
   }

   /**
    * Observes scanner events
    */
   private Observer<ScannerEvent> createScannerObserver()
   {
      return new Observer<ScannerEvent>()
      {
         @Override
         public void onChanged(@Nullable final ScannerEvent dto)
         {
            if(dto == null)
            {
               PosLogger.logThrowableWithTag(logTag, new RuntimeException("Observed a null event emitted from lifecycle framework"));
            }
            else
            {
               final String status = dto.getStatus();
               if("OnEnable".equals(status))
               {
                  PosLogger.logConfigWithTag(logTag, "iM3ScannerOnEnable");
               }
               else if("OnScan".equals(status))
               {
                  // Scanned data has no track data, so it goes through onTextSubmitted to
                  // onCardRead with a null track, which drops any earlier swiped request for the
                  // new card.
                  PosLogger.logConfigWithTag(logTag, "iM3ScannerOnScan: " + dto.getData());
                  // Handle scanned data
                  onTextSubmitted(dto.getData());
               }
               else if("OnError".equals(status))
               {
                  PosLogger.logConfigWithTag(logTag, "iM3ScannerOnError: " + dto.getError());
                  showReadError();
               }
            }
         }
      };
   }

   private void setupNavigation()
   {
      mainNavigation = (MainNavigation)findViewById(R.id.main_navigation);
      mainNavigation.hideAllButtons();
      mainNavigation.setTitle(getString(R.string.gift_card_management_replace_title));
      mainNavigation.showBackButton();

      // Back uses the same click gate as the cancel button and finishes without setting a result,
      // so the caller gets RESULT_CANCELED.
      mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            if(isClickAllowed())
               finish();
         }
      });
   }

   private void readIntentExtras()
   {
      // Swiped requests
      if(getIntent().getStringExtra("gift_card_management_swiped_gift_request") != null)
      {
         // The swiped request is passed as JSON and rebuilt with the shared Gson setup; a missing
         // extra leaves the view model's current value in place.
         viewModel.setSwipedRequest(GsonHelper.
            createGson().
            fromJson(getIntent().getStringExtra("gift_card_management_swiped_gift_request"), GiftSwipedRequestDto.class));
      }

      // Card number
      if(getIntent().getStringExtra("gift_card_management_card_number_text") != null)
         viewModel.setCardNumber(getIntent().getStringExtra("gift_card_management_card_number_text"));
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Reader and scanner are attached here and detached in onPause, so only the resumed activity
      // receives their events.
      viewModel.attachCardReader(this);

      if(viewModel.getCardReader() != null)
         viewModel.getCardReader().enable();

      // Enable scanner if usable
      if(ScannerManager.isScannerUsable())
      {
         viewModel.attachScanner(this);

         if(viewModel.getScanner() != null)
            viewModel.getScanner().enable();
      }

      // The balance is fetched again on every resume, not only on creation.
      loadBalance();
   }

   @Override
   protected void onPause()
   {
      viewModel.detachCardReader();
      viewModel.detachScanner();
      super.onPause();
   }

   private void updateKeypadHeader()
   {
      String old = getString(R.string.gift_card_management_current_gift_card);
      String has = getString(R.string.gift_card_management_has_balance);
      String content = String.format(getString(R.string.gift_card_management_replace_header),
         old,
         viewModel.getCardNumber(),
         has,
         formatBalance());

      final SpannableString message = new SpannableString(content);
      // The span offsets assume the formatted header is the old label, one separator character,
      // the card number, two characters, the has label, and then the balance. Example: a
      // 17-character label and a 16-digit number give oldStart 18 and oldEnd 34; a 12-character
      // has label then gives hasStart 34 + 2 + 12 = 48, and the bold balance runs from 48 for the
      // length of formatBalance().
      int oldStart = old.length() + 1;
      int oldEnd = oldStart + viewModel.getCardNumber().length();
      int hasStart = oldEnd + 2 + has.length();

      message.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)), oldStart, oldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      message.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)), hasStart, hasStart + formatBalance().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      keypadHeader.setText(message);
   }

   /**
    * Loads the old card's balance from the swiped request or the card number
    */
   private void loadBalance()
   {
      // Fixed-orientation devices show the balance inside the keypad header, using whatever
      // balance the view model holds now; other devices swap the balance view for a progress bar
      // until refreshScreen runs.
      if(isFixedOrientationDevice())
         updateKeypadHeader();
      else
      {
         oldCardBalanceProgressBar.setVisibility(View.VISIBLE);
         oldCardBalanceView.setVisibility(View.GONE);
      }

      // Use the swiped balance
      if(viewModel.getSwipedRequest() != null)
      {
         // onPostExecute runs on the UI thread, and getActivity() is cast back to this class to
         // hand over the result; the thread pool executor lets the task run in parallel with other
         // AsyncTasks.
         new GiftSwipedTask(this, viewModel.getSwipedRequest())
         {
            @Override
            protected void onPostExecute(final Response<GiftResponseDto> response)
            {
               ((GiftCardManagementReplaceActivity)getActivity()).handleSwipedBalance(response);
            }
         }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
      // Use the manual balance
      else
      {
         new GatewayFetchTask(this, viewModel.getCardNumber())
         {
            @Override
            protected void onPostExecute(final Response<GatewayDto> response)
            {
               ((GiftCardManagementReplaceActivity)getActivity()).handleGatewayBalance(response);
            }
         }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
   }

   private void handleSwipedBalance(Response<GiftResponseDto> response)
   {
      // A failed lookup stores null, which formatBalance renders as the not-available string.
      if(response.isSuccessful())
         viewModel.setBalance(response.getDto().getAmount());
      else
         viewModel.setBalance((BigDecimal)null);

      refreshScreen();
   }

   private void handleGatewayBalance(final Response<GatewayDto> response)
   {
      // A gateway reply counts only when it is successful and carries a success part; anything
      // else clears the balance.
      if(!response.isSuccessful() || response.getDto().getSuccess() == null)
         viewModel.setBalance((BigDecimal)null);
      else
         viewModel.setBalance(response.getDto().getSuccess().getGiftCardRemainingBalance());

      refreshScreen();
   }

   /**
    * Refresh the screen
    */
   private void refreshScreen()
   {
      if(isFixedOrientationDevice())
         updateKeypadHeader();
      else
      {
         oldCardBalanceProgressBar.setVisibility(View.GONE);
         oldCardBalanceView.setVisibility(View.VISIBLE);
         oldCardBalanceView.setText(formatBalance());
      }
   }

   @Override
   public void onClick(View view)
   {
      // Clicks act only when isClickAllowed returns true; cancel finishes without a result, like
      // the back button.
      if(isClickAllowed())
      {
         if(view == cancelButton)
            finish();
         else if(view == replaceButton)
            showConfirmation();
      }
   }

   private GiftCardViewModel restoreViewModel()
   {
      // ViewModelProviders scopes the model to this activity, so the same instance comes back
      // after a configuration change and its state carries over.
      viewModel = ViewModelProviders.of(this).get(GiftCardViewModel.class);

      viewModel.setBatchEnabled(false);
      viewModel.logState("restoreViewModel()", viewModel);
      return viewModel;
   }

   private void setCardNumber(String number)
   {
      // The watcher is detached around the programmatic setText, so a swiped or scanned number
      // does not wipe the swiped request that onCardRead has just stored. The cursor is then moved
      // to the end of the text.
      cardNumberField.removeTextChangedListener(cardNumberWatcher);
      cardNumberField.setText(number);
      cardNumberField.setSelection(cardNumberField.getText().toString().length());
      cardNumberField.addTextChangedListener(cardNumberWatcher);
   }

   /**
    * Validates the entry and sends the replace request
    */
   private void showConfirmation()
   {
      // An empty or whitespace-only entry sends nothing and repeats the instruction for the
      // current mode.
      if(TextUtils.isEmpty(cardNumberField.getText().toString().trim()))
      {
         // use swiped
         if(viewModel.getSwipedRequest() != null)
            DeviceHelper.showToast(getString(R.string.gift_card_management_message_replace_swipe), Toast.LENGTH_SHORT);
         // use manual
         else
            DeviceHelper.showToast(getString(R.string.gift_card_management_message_replace_manual), Toast.LENGTH_SHORT);
      }
      else
      {
         // Show progress dialog
         DialogHelper.showProgress(this);

         // Use the swiped data
         if(viewModel.getSwipedRequest() != null && viewModel.getNewSwipedRequest() != null)
         {
            // The swiped replace is used only when both old and new cards were swiped. A scanned
            // or typed new number, or a swipe whose request could not be built, falls through to
            // the gateway path.
            GiftSwipedReplaceRequestDto dto = new GiftSwipedReplaceRequestDto();
            dto.setOldCardRequest(viewModel.getSwipedRequest());
            dto.setNewCardRequest(viewModel.getNewSwipedRequest());

            new GiftSwipedReplaceTask(this, dto)
            {
               @Override
               protected void onPostExecute(final Response<StatusResponseDto> response)
               {
                  ((GiftCardManagementReplaceActivity)getActivity()).handleSwipedReplaceResult(response);
               }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
         }
         // Use the manual data
         else
         {
            // The gateway path identifies the old card by number and sends the entered new number,
            // with the view model's balance as the requested amount; that balance is null when the
            // lookup failed or has not returned yet.
            GatewayDto dto = new GatewayDto();
            dto.setCardNumber(viewModel.getCardNumber());
            dto.setGiftCardReplaceNewCardNumber(cardNumberField.getText().toString());
            dto.setGiftCardRequestedAmount(viewModel.getBalance());

            new GiftCardActionTask(this, null, GiftCardItemAction.Replace, dto, 0)
            {
               @Override
               protected void onPostExecute(final Response<GatewayDto> response)
               {
                  ((GiftCardManagementReplaceActivity)getActivity()).handleGatewayReplaceResult(response);
               }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
         }
      }
   }

   private void handleSwipedReplaceResult(Response<StatusResponseDto> response)
   {
      // Dismiss progress
      DialogHelper.dismissProgress2(this);

      // Failures are checked in order: no DTO shows a communication error, not found shows the
      // gift-card-not-set alert, and any other failure shows the response's own error.
      if(response.isSuccessful())
      {
         // Fixed-orientation devices show a summary dialog first, and the result is returned from
         // onReplaceDone. Other devices return RESULT_OK straight away.
         if(isFixedOrientationDevice())
            showConfirmationDialog();
         else
            finishWithResult();
      }
      else if(response.isDtoNull())
         DialogHelper.showCommunicationErrorDefault(this);
      else if(response.isNotFound())
         DialogHelper.showTitledAlert(this,
            getString(R.string.gift_card_not_set_dialog_title),
            getString(R.string.gift_card_not_set_dialog_message));
      else
         DialogHelper.showResponseError(this, response);
   }

   private void handleGatewayReplaceResult(Response<GatewayDto> response)
   {
      // Dismiss progress
      DialogHelper.dismissProgress2(this);

      // Success also needs the gateway's success part; a successful response without it falls
      // through to the error branches below.
      if(response.isSuccessful() && response.getDto().getSuccess() != null)
      {
         if(isFixedOrientationDevice())
            showConfirmationDialog();
         else
            finishWithResult();
      }
      else if(response.isDtoNull())
         DialogHelper.showCommunicationErrorDefault(this);
      else if(response.isNotFound())
         DialogHelper.showTitledAlert(this,
            getString(R.string.gift_card_not_set_dialog_title),
            getString(R.string.gift_card_not_set_dialog_message));
      else
         DialogHelper.showResponseError(this, response);
   }

   private void showConfirmationDialog()
   {
      PosLogger.logNested(Level.FINE, logTag, "Invoked");

      // getOrAddFragment reuses a dialog already registered under the tag instead of adding a
      // second one. The balance shown for the new card is the old card's fetched balance.
      dialog = FragmentUtils.getOrAddFragment(getSupportFragmentManager(), GiftCardReplaceCardDialog.TAG, GiftCardReplaceCardDialog.newInstance());
      dialog.setNewCardNumber(cardNumberField.getText().toString());
      dialog.setOldCardNumber(viewModel.getCardNumber());
      dialog.setNewCardBalance(formatBalance());
      dialog.show(getSupportFragmentManager(), GiftCardReplaceCardDialog.TAG);
   }

   private String formatBalance()
   {
      // A null balance, from a failed or pending lookup, shows the not-available string instead of
      // an amount.
      return viewModel.getBalance() != null ? CurrencyFormatter.format(true, viewModel.getBalance()) : getString(R.string.not_available);
   }

   protected void finishWithResult()
   {
      // The result intent carries no extras, so callers can only read the result code.
      setResult(Activity.RESULT_OK, new Intent());
      finish();
   }

   @Override
   public void onNumberPadClick(final int which)
   {
      // Number Pad is only allowed for manual entry gift cards
      if(viewModel.getSwipedRequest() != null)
         DeviceHelper.showToast(getString(R.string.gift_card_management_swipe_required), Toast.LENGTH_SHORT);
      else
      {
         // 15 is the double zero key, 14 the back key
         if(which == 15)
            cardNumberField.append("00");
         else if(which == 14)
         {
            // The synthetic delete press goes through the field's normal key handling and removes
            // one character before the cursor, like a keyboard backspace. Like every keypad edit,
            // it fires the watcher, which first discards a swiped new card.
            KeyEvent event = new KeyEvent(0,0,0, KeyEvent.KEYCODE_DEL,0,0,0,0,6);
            cardNumberField.dispatchKeyEvent(event);
         }
         else
            cardNumberField.append(String.valueOf(which));
      }
   }

   @Override
   public void onReplaceDone()
   {
      // Called by the summary dialog, so on fixed-orientation devices RESULT_OK is returned only
      // once that dialog reports completion.
      finishWithResult();
   }

   @Override
   public void onTextSubmitted(String text)
   {
      // Any text submitted to the activity, scanner data included, is treated as a new card number
      // without track data.
      super.onTextSubmitted(text);
      onCardRead(text, null);
   }

   /**
    * Triggered by card reader or scanner
    */
   private void onCardRead(String cardNumber, String track2)
   {
      // A null number means nothing usable was read; only the error toast is shown, and the
      // current entry is left unchanged.
      if(cardNumber != null)
      {
         // A swipe's track data, encrypted with the register key, is the new card's swiped request;
         // a scan carries none, so a swipe read before it no longer stands for the number shown.
         viewModel.setNewSwipedRequest(null);
         if(track2 != null)
         {
            try
            {
               GiftSwipedRequestDto newSwipedRequest = new GiftSwipedRequestDto(AuthSettings.getPublicKey());
               newSwipedRequest.setTrackData(track2);
               viewModel.setNewSwipedRequest(newSwipedRequest);
            }
            catch(Exception e)
            {
               // If the request cannot be built, the error is logged and the number is still
               // shown, so a later replace takes the gateway path.
               PosLogger.logThrowableWithTag(logTag, e);
            }
         }
         setCardNumber(cardNumber);
      }
      else
         showReadError();
   }

   private void showReadError()
   {
      // Shared by both observers' error statuses and by a null read in onCardRead.
      DeviceHelper.showToast(getString(R.string.unable_to_read_card), Toast.LENGTH_SHORT);
   }
}
