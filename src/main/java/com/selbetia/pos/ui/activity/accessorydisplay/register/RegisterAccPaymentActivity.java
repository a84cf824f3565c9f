/*
 * Inflates the payment screen of the accessory display and reads the payment type from the
 * launching command.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.os.Bundle;
import android.widget.TextView;

import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.tmobile.pospro.R;

public class RegisterAccPaymentActivity extends RegisterAccessoryDisplayActivity
{
    /*************************************** Instance Elements ********************************************/
    private TextView swipeMessage;
    private PaymentType paymentType;

    /*************************************** Overrides *************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_payment_activity);

        swipeMessage = (TextView) findViewById(R.id.swipe_card_message);

        AccessoryDisplayCommand command = getCommandExtra();

        // The command extra must be present, because getPaymentType is called on it without a null
        // check.
        paymentType = command.getPaymentType();
    }
}
