/*
 * Captures a signature for a checkout total and returns it as a Base64 string under
 * "checkout_encoded_signature" in an OK result. The string can come from three places: the
 * on-screen SignatureView, terminalListener's onResponse, or a SendSignature command from the
 * accessory display, whose bitmap is PNG-compressed and Base64-encoded. Every source goes through
 * onSignatureCaptured, which stores the string and finishes. The total read from the intent feeds
 * the balance text, the navigation title and the accessory's signature screen, so it must be read
 * before any of them.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.SignatureView;
import com.tmobile.pospro.R;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class EnterSignatureActivity extends BaseSessionActivity implements View.OnClickListener {
    public  static final String TAG     = EnterSignatureActivity.class.getName();

    private       Button          nextButton;
    private       Button          clearButton;
    private       BigDecimal      totalAmount;
    /**
     * Set in onSignatureCaptured just before finishWithResult reads it.
     */
    private       String          encodedSignature;
    private       SignatureView   signatureView;
    private       ImageView       signatureImage;
    /**
     * When set, it is told to cancel its signature prompt on Back and when an on-screen signature
     * is submitted.
     */
    private       PaymentTerminalListener terminal;

    /**
     * A terminal response is treated like any other captured signature. The action and message
     * callbacks only log.
     */
    private EmptyPaymentTerminalListener terminalListener = new EmptyPaymentTerminalListener() {
        @Override
        public void onResponse(PaymentTerminalResponse response) {
            onSignatureCaptured(response.getBase64Signature());
        }

        @Override
        public void onAction(PaymentTerminalAction action) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnCancel: " + action);
        }

        @Override
        public void onMessage(String generalError, String debugMessage) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnError:" + generalError);
            if(!TextUtils.isEmpty(debugMessage)){
                // The debug text goes to the audit log only when it is not empty. The general
                // error is always logged.
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "iM3TerminalOnError:" + debugMessage);
            }
        }
    };

    //=====================================================
    //  Android Lifecycle
    //=====================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checkout_signature_activity);

        // Must run before setupNavigation and the balance text, because both of them format
        // totalAmount. It throws if the intent has no "checkout_total_amount" extra.
        readIntentExtras();

        setupNavigation();

        signatureView = (SignatureView) findViewById(R.id.signatureview);
        signatureImage = (ImageView) findViewById(R.id.signature_image);
        clearButton = (Button) findViewById(R.id.clear_signature_button);
        nextButton = (Button) findViewById(R.id.next_button);

        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        TextView balanceDueText = (TextView) findViewById(R.id.balance);
        if(balanceDueText != null) {
            balanceDueText.setText(CurrencyFormatter.format(true, totalAmount));
        }

        TextView cardMemberAgreement = (TextView) findViewById(R.id.signature_agreement);
        cardMemberAgreement.setText(AppSettings.getCardholderAgreement());
    }

    @Override
    public void onDestroy(){
        terminalListener = null;
        super.onDestroy();
    }

    private void readIntentExtras(){
        // A missing total fails right away with a clear message, instead of letting a null amount
        // reach the currency formatting and the accessory command.
        if(getIntent().getSerializableExtra("checkout_total_amount") == null) {
            throw new IllegalStateException("CHECKOUT_TOTAL_AMOUNT intent extra is null");
        }

        totalAmount = (BigDecimal) getIntent().getSerializableExtra("checkout_total_amount");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The view is cleared after super has saved state, wiping the strokes currently drawn.
        signatureView.clear();
    }

    private void setupNavigation(){
        MainNavigation navBar = (MainNavigation) findViewById(R.id.main_navigation);

        navBar.enableBackButton();
        navBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back cancels the terminal prompt first, then finishes without calling setResult,
                // so the caller gets Android's default RESULT_CANCELED.
                if(terminal != null) {
                    terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptSignature));
                }
                finish();
            }
        });

        // The total appears in the navigation title only when the app setting enables it. The
        // balance text shows it either way.
        if(AppSettings.showNavigationTotal())
        {
            navBar.setTitleText(CurrencyFormatter.format(true, totalAmount),true, true);
            navBar.showTitle();
        }
    }

    //=====================================================
    //  Listener Methods
    //=====================================================

    @Override
    public void onClick(View view) {
        if(isClickAllowed()) {
            // The clicked view's resource entry name is logged before any action, so every
            // permitted click is traced.
            PosLogger.logConfigWithTag(TAG, "ONCLICK: " + getResources().getResourceEntryName(view.getId()));
            if (view == clearButton) {
                signatureView.clear();
            }
            else if (view == nextButton) {
                submitSignature();
            }
        }
    }

    private void submitSignature() {
        // A blank pad shows a toast and keeps the screen open, so an empty signature is never
        // returned from this path.
        if (signatureView.isEmpty()) {
            DeviceHelper.showToast(getString(R.string.checkout_signature_blank_signature), Toast.LENGTH_SHORT);
        }
        else {
            // The terminal's prompt is cancelled because the on-screen signature is used instead.
            if(terminal != null) {
                terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptSignature));
            }
            // The drawing is encoded with fixed arguments passed to SignatureView.
            String signature = signatureView.getEncodedSignature(300, 100, true, 4);
            onSignatureCaptured(signature);
        }
    }

    /**
     * The single exit for all three sources. The first one to arrive finishes the activity with
     * its signature.
     */
    private void onSignatureCaptured(String encodedSignature){
        this.encodedSignature = encodedSignature;
        finishWithResult();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("checkout_encoded_signature", encodedSignature);
        setResult(RESULT_OK, data);
        finish();
    }

    //=====================================================
    //  Accessory Display Methods
    //=====================================================

    @Override
    protected void gotoAccessorySplash() {
        // Both splash hooks point the accessory display at the signature screen, so it keeps
        // asking for a signature while this activity is shown.
        gotoAccessorySignature();
    }

    @Override
    protected void resetAccessorySplash() {
        gotoAccessorySignature();
    }

    private void gotoAccessorySignature(){
        // If the accessory display is not ready, no command is sent. The on-screen pad and the
        // terminal still work.
        if(isAccessoryDisplayReady()) {
            AccessoryDisplayCommand accessoryCommand = new AccessoryDisplayCommand();

            accessoryCommand.setCommandType(RegisterAccessoryDisplayCommand.GotoSignature);
            accessoryCommand.setSignatureTotal(totalAmount);
            accessoryCommand.setSignatureCardholderAgreement(AppSettings.getCardholderAgreement());

            accessoryDisplay.sendCommand(accessoryCommand);
        }
    }

    @Override
    protected void onAccessoryCommandQueued(AccessoryDisplayCommand command) {
        // Only SendSignature is handled here. Every other command falls through to the base class.
        if(command.getCommandType() == RegisterAccessoryDisplayCommand.SendSignature) {
            Bitmap signature = command.getSignatureImage();
            // The received bitmap is shown on screen before the activity finishes with it.
            signatureImage.setImageBitmap(signature);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect. NO_WRAP keeps the Base64
            // string on a single line.
            signature.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            onSignatureCaptured(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
        }
        else {
            super.onAccessoryCommandQueued(command);
        }
    }
}
