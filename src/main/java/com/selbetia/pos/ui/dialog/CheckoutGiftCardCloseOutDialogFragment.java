/*
 * Reuses the cash tender dialog layout to show a gift card close-out: the amount covered, the
 * card's remaining balance, and a single Done button. It inherits the parent's lifecycle, so
 * onResume still calls the overridden updateViews and still handles the cash drawer. onAttach adds
 * a requirement that the host implement GiftCardCloseOutCallbacks on top of the parent's check.
 * setResponse must supply the terminal response before the dialog resumes, and that response is
 * not saved with instance state.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

public class CheckoutGiftCardCloseOutDialogFragment extends CheckoutCashTenderDialogFragment {

    public static final String TAG5 = CheckoutGiftCardCloseOutDialogFragment.class.getName();

    private GiftCardCloseOutCallbacks closeOutCallbacks;
    private PaymentTerminalResponse giftCardResponse;
    private TextView titleText2;
    private TextView cashTenderedLabel2;
    private TextView orderRemainingLabel2;

    public void setResponse(final PaymentTerminalResponse pGiftCardResponse) {
        giftCardResponse = pGiftCardResponse;
    }

    public static CheckoutGiftCardCloseOutDialogFragment newCloseOutInstance() {
        return new CheckoutGiftCardCloseOutDialogFragment();
    }

    @Override
    public void onAttach(final Activity pActivity) {
        // super.onAttach runs first, so a host other than the two activities the parent exempts
        // must also implement CashTenderCallbacks.
        super.onAttach(pActivity);

        // The activity or fragment must implement our interface so we can communicate with it.  Throw an exception
        // if the parent class isn't using the proper callback.
        try {
            closeOutCallbacks = (GiftCardCloseOutCallbacks) pActivity;
        }
        catch (final ClassCastException cce) {
            throw new IllegalStateException(pActivity.toString()
                    + " doesn't implement CheckoutGiftCardCloseOutDialogFragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        View view = super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        // These are the same title and label views the parent binds, looked up again from the
        // inflated view for this subclass.
        titleText2 = (TextView) view.findViewById(R.id.title);
        cashTenderedLabel2 = (TextView) view.findViewById(R.id.cash_tendered_label);
        orderRemainingLabel2 = (TextView) view.findViewById(R.id.order_remaining_label);

        return view;
    }

    @Override
    protected void updateViews() {
        titleText2.setText(getString(R.string.checkout_gift_card_close_out_title));
        cashTenderedLabel2.setText(getString(R.string.checkout_gift_card_close_out_tender));
        orderRemainingLabel2.setText(getString(R.string.checkout_gift_card_close_out_remaining_balance));
        cancelButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finishButton.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.common_floating_button_width);
        params.weight = 0;
        finishButton.setLayoutParams(params);
        finishButton.setText(getString(R.string.done));
        // The tendered line is the approved amount plus the close-out balance; for example, 30
        // approved with a balance of 5 shows 35. Both the remaining and change lines show that 5.
        cashTenderedAmountText.setText(CurrencyFormatter.format(true, new BigDecimal(giftCardResponse.getApprovedAmount()).add(giftCardResponse.getGiftCardCloseOutBalance())));
        orderRemainingAmountText.setText(CurrencyFormatter.format(true, giftCardResponse.getGiftCardCloseOutBalance()));
        changeAmountText.setText(CurrencyFormatter.format(true, giftCardResponse.getGiftCardCloseOutBalance()));
    }

    @Override
    public void onClick(final View pView) {
        // The parent's onClick is not called, so only the finish button does anything here; the
        // dialog is dismissed before onCloseOutDone.
        if (pView == finishButton) {
            dismiss();
            closeOutCallbacks.onCloseOutDone();
        }
    }

    public interface GiftCardCloseOutCallbacks {

        void onCloseOutDone();

    }

}
