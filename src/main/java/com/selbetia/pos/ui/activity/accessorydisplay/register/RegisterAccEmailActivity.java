/*
 * Lets the customer type a receipt email address on the accessory display and sends it back as a
 * SendEmail command. onCreate prefills the field from the launching command, wires the views and
 * then builds the validator over the field. Domain buttons replace everything from the "@" on with
 * the button's label, and the clear icon empties the field. Both the Done button and the
 * keyboard's Done action validate the address before sending it.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.ui.validation.EmailValidationRule;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

public class RegisterAccEmailActivity extends RegisterAccessoryDisplayActivity implements View.OnClickListener
{
    /*************************************** Class Elements **********************************************/
    public static final String TAG = RegisterAccEmailActivity.class.getName();

    /*************************************** Instance Elements ********************************************/
    private String receiptEmail;

    private iM3FormEditText emailField;
    private Button gmailButton;
    private Button yahooButton;
    private Button aolButton;
    private Button mailButton;
    private Button doneButton;
    private ImageView clearButton;
    private FormValidator formValidator;

    /**
     * Returns the field text with surrounding whitespace trimmed; appendDomain and
     * startDisplayService read the address through it rather than from the raw text.
     */
    private String bindDisplayService()
    {
        return emailField.getText().toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_email_activity);

        AccessoryDisplayCommand command = getCommandExtra();
        // The command extra is dereferenced without a null check, so this screen must be launched
        // with one.
        receiptEmail = command.getReceiptEmail();

        unbindDisplayService();
        // Must run after the views are bound, because the validator attaches its rules to
        // emailField, which is null until then.
        clearSplashImage();
    }

    /*************************************** Private Methods *********************************************/
    private void unbindDisplayService()
    {
        TextView message = (TextView)findViewById(R.id.message);

        clearButton = (ImageView) findViewById(R.id.btn_clear);
        gmailButton = (Button) findViewById(R.id.btn_gmail);
        yahooButton = (Button) findViewById(R.id.btn_yahoo);
        aolButton = (Button) findViewById(R.id.btn_aol);
        mailButton = (Button) findViewById(R.id.btn_mail);
        doneButton = (Button)  findViewById(R.id.btn_done_email);

        gmailButton.setOnClickListener(this);
        yahooButton.setOnClickListener(this);
        aolButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        emailField = (iM3FormEditText) findViewById(R.id.email);
        setCompoundDrawableIcon(emailField, R.drawable.ic_email_receipt_40);
        emailField.setDrawableTint(ContextCompat.getColor(this, R.color.drawable_default));

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean retVal = false;
                // Only the IME Done action is consumed; returning false for any other action
                // leaves it to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    clearAdImage();
                    retVal = true;
                }
                return retVal;
            }
        });

        clearButton.setOnClickListener(this);
        SimpleTextWatcher textWatcher = new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Shows the clear icon and the accent tint while the field has text, and hides the
                // icon and restores the default tint when it is empty.
                if (s.length() > 0)
                {
                    clearButton.setVisibility(View.VISIBLE);
                    emailField.setDrawableTint(ContextCompat.getColor(RegisterAccEmailActivity.this, R.color.accent));
                }
                else
                {
                    clearButton.setVisibility(View.GONE);
                    emailField.setDrawableTint(ContextCompat.getColor(RegisterAccEmailActivity.this, R.color.drawable_default));
                }
            }
        };
        // The watcher is added before the prefilled email is set, so a prefilled address already
        // shows the clear icon and accent tint.
        emailField.addTextChangedListener(textWatcher);
        if(!TextUtils.isEmpty(receiptEmail))
        {
            emailField.setText(receiptEmail);
        }

        // getDimension returns pixels, while setTextSize(float) takes scaled pixels, so the value
        // is converted to dp first.
        message.setTextSize(DisplayUtils.pxToDp(this, getResources().getDimension(R.dimen.text_medium)));
        message.setText(getString(R.string.add_email_message).toUpperCase());

        doneButton.setText(getString(R.string.add_email));
    }

    private void clearSplashImage()
    {
        formValidator = new FormValidator();
        // Both rules are checked against emailField each time validate() is called.
        formValidator.addRules(emailField
                        , new NameFormatRule()
                        , new EmailValidationRule()
        );
    }

    /*************************************** Overrides *************************************************/
    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the stored fields; any other view is ignored.
        if(v == gmailButton)
        {
            appendDomain(gmailButton);
        }
        else if (v == yahooButton)
        {
            appendDomain(yahooButton);
        }
        else if (v == aolButton)
        {
            appendDomain(aolButton);
        }
        else if (v == mailButton)
        {
            appendDomain(mailButton);
        }
        else if (v == doneButton)
        {
            clearAdImage();
        }
        else if (v == clearButton)
        {
            emailField.setText("");
        }
    }

    private void appendDomain(Button domainButton)
    {
        if(bindDisplayService().contains("@"))
        {
            emailField.setText(bindDisplayService().substring(0, bindDisplayService().indexOf("@")));
        }
        emailField.append(domainButton.getText());
    }

    private void clearAdImage()
    {
        // If validation fails, no command is sent.
        if(formValidator.validate())
        {
            startDisplayService();
        }
    }

    protected void startDisplayService()
    {
        AccessoryDisplayCommand emailCommand = new AccessoryDisplayCommand();
        emailCommand.setCommandType(RegisterAccessoryDisplayCommand.SendEmail);
        // Sends the trimmed address, not the raw field text, through the base class's sendCommand.
        emailCommand.setReceiptEmail(bindDisplayService());

        sendCommand(emailCommand);
    }
}
