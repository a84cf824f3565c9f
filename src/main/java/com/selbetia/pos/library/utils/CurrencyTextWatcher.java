/*
 * Reformats an EditText's text in place on every change, according to a numeric input mode. Mode 1
 * reads the digits as cents and shows US currency. Modes 2 and 3 keep digits and dots, and can
 * round to a whole number or cap the value. Mode 4 reads the digits as thousandths. The
 * constructor sets the keyboard type and action and adds listeners that keep the cursor at the
 * end. onTextChanged rewrites the text only when the formatted result differs from the current
 * text, and afterTextChanged then moves the cursor to the end.
 */
package com.selbetia.pos.library.utils;

import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * CurrencyTextWatcher
 * <p/>
 * Formats EditText fields to different currency formats
 * as specified by the inputMode
 */
public class CurrencyTextWatcher
        implements TextWatcher
{
    private final EditText editText;

    private final int inputMode;
    private final BigDecimal maxValue;
    private final boolean integerOnly;
    private final boolean showCurrencySymbol;
    private final int imeAction;

    private boolean emptyAllowed;
    private boolean autoFormat = true;

    /**
     * Latest parsed amount, overwritten on each formatting pass.
     */
    private BigDecimal value;
    private NumberFormat currencyFormat;

    /**
     * Side effects on the EditText happen here: input type, IME action, click listener and focus
     * listener; the watcher itself is not added to the field.
     */
    public CurrencyTextWatcher(EditText editText, int inputMode, BigDecimal maxValue, boolean integerOnly, boolean showCurrencySymbol,
                               int imeAction)
    {
        this.editText = editText;
        this.inputMode = inputMode;
        this.maxValue = maxValue;
        this.integerOnly = integerOnly;
        this.showCurrencySymbol = showCurrencySymbol;
        this.imeAction = imeAction;

        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Only NEXT and DONE are applied; any other imeAction value leaves the field's IME options
        // unchanged.
        if(imeAction == EditorInfo.IME_ACTION_NEXT)
        {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        else if(imeAction == EditorInfo.IME_ACTION_DONE)
        {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Move cursor to end upon request for edit or focus
        this.editText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.setSelection(editText.getText().length());
            }
        });
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one, normally the main thread.
        final Handler handler = new Handler();
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(hasFocus)
                {
                    // Posting defers the cursor move until the current focus event has been
                    // handled.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            editText.setSelection(editText.getText().length());
                        }
                    });
                }
            }
        });
    }

    /**
     * When true, an empty field stays empty instead of being refilled with zeros. In mode 1 the
     * "00" left after deleting from "$0.00" to "$0.0" is cleared too.
     */
    public void setEmptyAllowed(boolean emptyAllowed)
    {
        this.emptyAllowed = emptyAllowed;
    }

    /**
     * On by default; while off, typed text is left as entered.
     */
    public void setAutoFormat(boolean autoFormat)
    {
        this.autoFormat = autoFormat;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // While off, every mode is skipped, so text set while auto-formatting is off stays
        // unformatted until the next change with it on.
        if(!autoFormat)
        {
            return;
        }
        // Dollar mode
        if(inputMode == 1)
        {
            // Typed "$1.234" gives "1234"; the dot and symbol are dropped, so every digit counts
            // as cents.
            String cleanString = "" + s.toString().replaceAll("[^\\d]", "");

            // If empty string or 0.00, may need to override empty allowed
            if(emptyAllowed && (cleanString.equals("00") || TextUtils.isEmpty(cleanString)))
            {
                // Clearing the text triggers another change, which then arrives empty and returns
                // on the check above.
                if(cleanString.equals("00"))
                {
                    editText.setText("");
                }

                return;
            }

            StringBuilder cleanStrBuilder = new StringBuilder(cleanString);
            // Strips extra leading zeros but keeps at least three digits: "0012" becomes "012".
            while((cleanStrBuilder.length() > 3) && (cleanStrBuilder.charAt(0) == '0'))
            {
                cleanStrBuilder.deleteCharAt(0);
            }

            // Pads to three digits so there is always a whole part: "5" becomes "005".
            while(cleanStrBuilder.length() < 3)
            {
                cleanStrBuilder.insert(0, '0');
            }

            // The dot goes before the last two digits: "1234" becomes "12.34", shown as "$12.34",
            // and "005" becomes "0.05".
            cleanStrBuilder.insert((cleanStrBuilder.length() - 2), '.');

            // Format our string to display currency as a decimal format
            value = new BigDecimal(cleanStrBuilder.toString());
            // Rebuilt on every pass, so showCurrencySymbol is applied each time.
            currencyFormat = DecimalFormat.getCurrencyInstance(CurrencyFormatter.usLocale);

            // Blanking the currency symbol keeps grouping and decimals, so 1234.5 is shown as
            // "1,234.50".
            if(!showCurrencySymbol)
            {
                DecimalFormatSymbols symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
                symbols.setCurrencySymbol("");
                ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(symbols);
            }

            value.setScale(currencyFormat.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP);

            // Zero or negative becomes 0; above a non-null maxValue the value is capped at
            // maxValue.
            if(!(value.compareTo(BigDecimal.ZERO) > 0))
            {
                value = BigDecimal.ZERO;
            }
            else if((maxValue != null) && (value.compareTo(maxValue) > 0))
            {
                value = maxValue;
            }

            // Writing only when the text differs stops the loop, because a rewrite fires
            // onTextChanged again on this watcher.
            if(!editText.getText().toString().equals(currencyFormat.format(value.doubleValue())))
            {
                editText.setText(currencyFormat.format(value.doubleValue()));
            }
        }
        // Integer and decimal modes
        else if((inputMode == 2) || (inputMode == 3))
        {
            // With emptyAllowed false, an empty field falls through to the no-digit branch and
            // becomes "0".
            if(emptyAllowed && TextUtils.isEmpty(editText.getText().toString()))
            {
                return;
            }

            String cleanString = editText.getText().toString();
            // Keeps digits and dots only, so "1,250.5" becomes "1250.5".
            cleanString = cleanString.replaceAll("[^\\d.]", "");

            if(cleanString.matches(".*\\d.*"))
            {
                if(cleanString.length() > 0)
                {
                    if(integerOnly)
                    {
                        // Rounds half up through a double and an int cast: "12.6" becomes 13 and
                        // "12.4" becomes 12.
                        double temp = Double.parseDouble(cleanString);
                        long rounded = Math.round(temp);
                        String tempStr = String.valueOf((int) rounded);
                        value = new BigDecimal(tempStr);
                    }
                    else
                    {
                        value = new BigDecimal(cleanString);
                    }
                }

                // Over the cap, the text is replaced with maxValue's plain string; integer
                // rewriting is then skipped.
                if((maxValue != null) && (value.compareTo(maxValue) > 0))
                {
                    if(!editText.getText().toString().equals(maxValue.toString()))
                    {
                        editText.setText(maxValue.toString());
                    }
                }
                else if(integerOnly && !editText.getText().toString().equals(value.toString()))
                {
                    editText.setText(value.toString());
                }
            }
            else
            {
                // Text with no digit at all, such as "." or "", is replaced with "0".
                editText.setText("0");
                value = BigDecimal.ZERO;
            }
        }
        // Three decimal places mode
        else if(inputMode == 4)
        {
            // Same digit-only approach as mode 1, but with three decimal places and no currency
            // format or cap.
            String cleanString = "" + s.toString().replaceAll("[^\\d]", "");
            StringBuilder cleanStrBuilder = new StringBuilder(cleanString);

            // Keeps at least four digits: "01234" becomes "1234", which becomes "1.234"; "5" is
            // padded to "0005" and becomes "0.005".
            while((cleanStrBuilder.length() > 4) && (cleanStrBuilder.charAt(0) == '0'))
            {
                cleanStrBuilder.deleteCharAt(0);
            }

            while(cleanStrBuilder.length() < 4)
            {
                cleanStrBuilder.insert(0, '0');
            }

            cleanStrBuilder.insert((cleanStrBuilder.length() - 3), '.');

            // Format our string as a three-place decimal
            value = new BigDecimal(cleanStrBuilder.toString());

            // Compares against BigDecimal.toString, which keeps all three decimals, for example
            // "0.500".
            if(!editText.getText().toString().equals(value.toString()))
            {
                editText.setText(value.toString());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Runs after every change, including changes made by this watcher, so the cursor stays
        // after the last character.
        editText.setSelection(editText.getText().length());
    }
}
