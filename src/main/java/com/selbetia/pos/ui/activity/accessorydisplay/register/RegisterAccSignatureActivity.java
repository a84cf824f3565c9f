/*
 * Collects the customer's signature on the accessory display and sends it as a SendSignature
 * command. The launching command supplies the total, shown as currency, and the cardholder
 * agreement text. Clear wipes the pad. Next either warns about a blank signature or sends the
 * captured image.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.views.SignatureView;
import com.tmobile.pospro.R;

public class RegisterAccSignatureActivity extends RegisterAccessoryDisplayActivity implements View.OnClickListener
{
    /*************************************** Instance Elements ********************************************/
    private SignatureView signatureView;
    private Button clearButton;
    private Button nextButton;

    /*************************************** Overrides *************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_signature_activity);

        signatureView = (SignatureView) findViewById(R.id.signatureview);

        clearButton = (Button) findViewById(R.id.clear_signature_button);
        nextButton = (Button) findViewById(R.id.next_button);

        nextButton.setBackground(ButtonSelectors.mintDimPressedStates(this));

        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The command extra must be present, because its total and agreement text are read without
        // null checks.
        AccessoryDisplayCommand command = getCommandExtra();

        TextView balanceText = (TextView)findViewById(R.id.balance);
        balanceText.setText(CurrencyFormatter.format(true, command.getSignatureTotal()));
        TextView agreementText = (TextView)findViewById(R.id.signature_agreement);
        agreementText.setText(command.getSignatureCardholderAgreement());
    }

    @Override
    public void onClick(View view)
    {
        if(view == clearButton)
        {
            signatureView.clear();
        }
        else if (view == nextButton)
        {
            // For a blank pad nothing is sent; the warning alert is shown and the pad is left as
            // it is.
            if(signatureView.isBlank())
            {
                showAlert(getString(R.string.checkout_signature_blank_signature), false, 3);
            }
            else
            {
                showAlert(null, true, 0);

                AccessoryDisplayCommand command = new AccessoryDisplayCommand();
                command.setCommandType(RegisterAccessoryDisplayCommand.SendSignature);
                // The image is taken from the view when Next is pressed, so the command holds
                // whatever was drawn at that moment.
                command.setSignatureImage(signatureView.getSignatureImage(300, 100, true, 4));

                sendCommand(command);
            }

        }
    }
}
