/*
 * Collects the configured custom transaction fields before checkout. buildCustomFields creates a
 * fresh FormValidator and has CustomFieldBuilder add the field rows to the container. Continue
 * validates that form, turns the rows into a JSON list of transaction fields and starts
 * CheckoutMainActivity for a result. On return, the fields are rebuilt after a finished checkout,
 * or result 309 is passed back to the caller.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbetia.pos.constants.enums.CheckoutFinishAction;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomFieldDto;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.CustomFieldBuilder;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionInformationActivity extends BaseSessionActivity implements View.OnClickListener {

  private LinearLayout customFieldsContainer;
  private Button continueButton;
  /**
   * Replaced on every buildCustomFields call; onContinueClicked validates whichever instance is
   * current.
   */
  private FormValidator customFieldsForm;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.transaction_information_activity);

    setUpNavigation();
    initViews();
    buildCustomFields();
  }

  private void setUpNavigation() {
      // The training header is shown only when AuthSettings reports training mode.
      if (AuthSettings.isTrainingMode())
      {
          showTrainingModeHeader(true);
      }

    MainNavigation mainNavigation = (MainNavigation) this.findViewById(R.id.main_navigation);
    mainNavigation.setTitle(getString(R.string.transaction_information_title));

    mainNavigation.showBackButton();

    mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        DeviceHelper.hideSoftKeyboard(TransactionInformationActivity.this);
        finish();
      }
    });
  }

  private void initViews() {
    customFieldsContainer = (LinearLayout) findViewById(R.id.custom_fields_container);
    continueButton = (Button) findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if(isClickAllowed()) {
      if (v == continueButton) {
        onContinueClicked();
      }
    }
  }

  private void onContinueClicked()
  {
    DeviceHelper.hideSoftKeyboard(TransactionInformationActivity.this);

    // An invalid form does nothing further; the keyboard is hidden first either way.
    boolean formIsValid = customFieldsForm.validate();
    if (formIsValid)
    {
      openCheckout();
    }
  }

  private void openCheckout() {
      Intent checkoutIntent = new Intent(this, CheckoutMainActivity.class);
      checkoutIntent.putExtra("checkout_transaction_custom_fields", buildCustomFieldsJson());

      startActivityForResult(checkoutIntent, 214);
  }

  private String buildCustomFieldsJson() {
    // Raw list of whatever toTransactionField returns, with one entry per row in container order.
    List transactionFields = new ArrayList();

    for (int i = 0; i < customFieldsContainer.getChildCount(); i++) {
      LinearLayout fieldRow = (LinearLayout) customFieldsContainer.getChildAt(i);
      CustomFieldDto customFieldDto = (CustomFieldDto) fieldRow.getTag();
      // Relies on each row being a LinearLayout tagged with its CustomFieldDto and holding the
      // EditText at child index 1; any other row shape fails the casts. Values are trimmed, so a
      // value of only spaces becomes an empty string.
      EditText fieldValue = (EditText) fieldRow.getChildAt(1);

      transactionFields.add(CustomFieldBuilder.toTransactionField(customFieldDto, fieldValue.getText().toString().trim()));
    }

    String transactionFieldsJson = GsonHelper
            .createGsonWithExclusion(false)
            .toJson(transactionFields);

    return transactionFieldsJson;
  }

  private List<CustomFieldDto> loadCustomFields()  {
    return CustomFieldBuilder.getCustomFields();
  }

  private void buildCustomFields() {
    customFieldsForm = new FormValidator();
    List<CustomFieldDto> customFields = loadCustomFields();
    new CustomFieldBuilder()
            .setFields(customFields)
            .setContainer(customFieldsContainer)
            .setValidator(customFieldsForm)
            .buildFields(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 214:
        // A successful checkout with a finish action other than None rebuilds the fields with a
        // new validator. RESULT_OK with no data or no action changes nothing.
        if (resultCode == RESULT_OK) {
          if (data != null) {
            CheckoutFinishAction finishAction = (CheckoutFinishAction)data.getSerializableExtra("checkout_finish_action");
            if (finishAction != null && finishAction != CheckoutFinishAction.None)
            {
              buildCustomFields();

            }
          }
        } else if (resultCode == 309) {
          // Code 309 is passed back unchanged, and this screen closes.
          setResult(resultCode);
          finish();
        }
        break;
    }
  }
}
