/*
 * Fills a gift-card cart item from a dialog with a card number, an amount, and a choice of
 * Activate or Reload. The caller must set the cart item and listener before showing the dialog.
 * onCreateView offers the item's positive unit price as the amount. A click on Activate or Reload
 * checks the number first, then the amount. On success it writes both into the same cart item,
 * dismisses the dialog and passes the item to onGiftCardSet. Cancel, back and an outside touch
 * call onCancel.
 */
package com.selbetia.pos.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Asks for the card of a gift card sold at the register: its number, the amount, and whether it is activated or
 * reloaded. The item gets what checkout's activation (GiftCardFlowActivity) and the receipt read: the card number,
 * amount and type in its meta data, the last four digits and the action in its additional info, the amount as its
 * price.
 */
public class GiftCardItemDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = GiftCardItemDialog.class.getName();

    public interface GiftCardItemListener {
        void onCancel();

        void onGiftCardSet(CartItem cartItem);
    }

    /**
     * Must be non-null before the view is created. The item is changed in place, and this same
     * instance goes to the listener.
     */
    private CartItem cartItem;
    /**
     * Must be set before any click or cancel, because it is called with no null check.
     */
    private GiftCardItemListener listener;

    private EditText numberEdit;
    private EditText amountEdit;
    private Button activateButton;
    private Button reloadButton;
    private Button cancelButton;

    public static GiftCardItemDialog newInstance() {
        return new GiftCardItemDialog();
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public void setListener(GiftCardItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_card_item_dialog_fragment, container, false);
        numberEdit = (EditText) view.findViewById(R.id.gift_card_number);
        amountEdit = (EditText) view.findViewById(R.id.gift_card_amount);
        activateButton = (Button) view.findViewById(R.id.btn_activate);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        cancelButton = (Button) view.findViewById(R.id.btn_negative);
        activateButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A product with a price offers it as the amount.
        if (cartItem.getUnitPrice() != null && cartItem.getUnitPrice().signum() > 0) {
            amountEdit.setText(cartItem.getUnitPrice().setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        if (v == cancelButton) {
            dismiss();
            listener.onCancel();
            return;
        }
        // Only one error shows per click: a blank number is reported before the amount is looked
        // at.
        String number = numberEdit.getText().toString().trim();
        BigDecimal amount = parseAmount(amountEdit.getText().toString());
        if (TextUtils.isEmpty(number)) {
            numberEdit.setError(getString(R.string.gift_card_management_enter_gift_card_number));
        } else if (amount == null) {
            amountEdit.setError(getString(R.string.register_gift_card_amount_invalid));
        } else {
            // Every click that gets here is Activate or Reload, so any button other than Activate
            // means Reload.
            GiftCardMetaDataType type = (v == activateButton) ? GiftCardMetaDataType.Activate : GiftCardMetaDataType.Reload;
            cartItem.getMetaData().setGiftCardNumber(number);
            cartItem.getMetaData().setGiftCardAmount(amount);
            cartItem.getMetaData().setGiftCardMetaDataType(type);
            // The receipt reads the action as the type's key.
            cartItem.getAdditionalInfo().setLast4Digits(CardUtils.getLastFour(number));
            cartItem.getAdditionalInfo().setGiftCardAction(String.valueOf(type.key));
            // The price becomes the card amount: entering 30 for a product priced 25 makes the
            // item 30.00.
            cartItem.setUnitPrice(amount);
            dismiss();
            // Dismissed before the callback, which gets the same changed item.
            listener.onGiftCardSet(cartItem);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancel();
    }

    /**
     * @return the amount rounded to cents, or null when the text is not a number above zero
     */
    private static BigDecimal parseAmount(String text) {
        try {
            // Rounding comes before the sign check, so "0.004" rounds to 0.00 and is rejected,
            // while "0.005" becomes 0.01 and is kept. Empty or non-numeric text throws and yields
            // null.
            BigDecimal value = new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
