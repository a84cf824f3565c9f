/*
 * Offers the customer a receipt choice on the accessory display: email, print, or none through
 * Done. The launching command lists the allowed receipt types. The cards are styled and wired
 * first, and then only the allowed ones are made visible. Each choice sends a SendReceipt command
 * whose chosen type is Email, Print or None; the print and done choices call showAlert first.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.tmobile.pospro.R;

import java.util.List;

public class RegisterAccReceiptActivity extends RegisterAccessoryDisplayActivity implements View.OnClickListener
{
    /*************************************** Instance Elements ********************************************/
    private List<ReceiptType> receiptTypes;
    private Button doneButton;
    private CardView emailCard;
    private CardView printCard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_receipt_activity);

        // Views must be bound first, because unbindDisplayService changes the visibility of
        // emailCard and printCard.
        bindDisplayService();

        AccessoryDisplayCommand command = getCommandExtra();
        // The command extra must be present, but the list it returns may be null.
        receiptTypes = command.getReceiptTypes();

        unbindDisplayService();
    }

    /*************************************** Private Methods *********************************************/
    private void bindDisplayService()
    {
        emailCard = (CardView) findViewById(R.id.btn_email);
        // Each card's first child is cast to LinearLayout, so the layout must keep that child
        // first. The background and tint selectors are applied to this inner layout, not to the
        // card.
        LinearLayout emailLayout = (LinearLayout) emailCard.getChildAt(0);
        emailLayout.setBackground(ButtonSelectors.lightBlueStates(this));
        ImageView emailImage = (ImageView) emailLayout.findViewById(R.id.image_email);
        ImageViewCompat.setImageTintList(emailImage, ButtonSelectors.lightBlueColors(this));
        TextView emailText = (TextView) emailLayout.findViewById(R.id.txt_email);
        emailText.setTextColor(ButtonSelectors.lightBlueColors(this));

        printCard = (CardView) findViewById(R.id.btn_print);
        LinearLayout printLayout = (LinearLayout) printCard.getChildAt(0);
        printLayout.setBackground(ButtonSelectors.amberStates(this));
        ImageView printImage = (ImageView) printLayout.findViewById(R.id.image_print);
        ImageViewCompat.setImageTintList(printImage, ButtonSelectors.amberColors(this));
        TextView printText = (TextView) printLayout.findViewById(R.id.txt_print);
        printText.setTextColor(ButtonSelectors.amberColors(this));

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setBackground(ButtonSelectors.mintDimPressedStates(this));

        emailCard.setOnClickListener(this);
        printCard.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void unbindDisplayService()
    {
        // Cards are only ever made visible here. With a null list, or with no Email or Print
        // entry, they keep the visibility set in the layout, and any other type is skipped.
        if (receiptTypes != null)
        {
            for (ReceiptType receiptType : receiptTypes)
            {
                if (receiptType.equals(ReceiptType.Email))
                {
                    emailCard.setVisibility(View.VISIBLE);
                }
                else if (receiptType.equals(ReceiptType.Print))
                {
                    printCard.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*************************************** Overrides *************************************************/
    @Override
    public void onClick(View view)
    {
        // Views are matched by identity against the stored fields.
        if(view == emailCard)
        {
            startDisplayService();
        }
        else if(view == printCard)
        {
            clearSplashImage();
        }
        else if(view == doneButton)
        {
            clearAdImage();
        }
    }

    protected void startDisplayService()
    {
        AccessoryDisplayCommand emailCommand = new AccessoryDisplayCommand();
        emailCommand.setCommandType(RegisterAccessoryDisplayCommand.SendReceipt);
        // No alert is shown before the email choice is sent, unlike the print and done choices.
        emailCommand.setReceiptChosenType(ReceiptType.Email);

        sendCommand(emailCommand);
    }

    private void clearSplashImage()
    {
        // showAlert is called before the Print choice goes out; the command carries only its type
        // and the chosen receipt type.
        showAlert(null, true, 0);

        AccessoryDisplayCommand printCommand = new AccessoryDisplayCommand();
        printCommand.setCommandType(RegisterAccessoryDisplayCommand.SendReceipt);
        printCommand.setReceiptChosenType(ReceiptType.Print);


        sendCommand(printCommand);
    }

    private void clearAdImage()
    {
        showAlert(null, true, 0);

        AccessoryDisplayCommand done = new AccessoryDisplayCommand();
        done.setCommandType(RegisterAccessoryDisplayCommand.SendReceipt);
        // Done reports None as the chosen receipt type.
        done.setReceiptChosenType(ReceiptType.None);


        sendCommand(done);
    }
}
