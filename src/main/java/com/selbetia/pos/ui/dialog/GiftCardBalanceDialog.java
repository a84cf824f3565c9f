package com.selbetia.pos.ui.dialog;

import com.selbetia.pos.library.domainobjects.TxDbTender;

import java.math.BigDecimal;

/**
 * Gift card balance check of a tip adjustment. Only its host callback is used: the host activity implements
 * {@link BalanceCheckListener}.
 */
public class GiftCardBalanceDialog extends BaseDialogFragment {

    public static final String TAG = GiftCardBalanceDialog.class.getName();

    public interface BalanceCheckListener {
        void onSufficientBalance(BigDecimal enteredAmount, BigDecimal currentBalance, TxDbTender tender);

        void onBalanceChecked();

        void onInsufficientBalanceYes(BigDecimal modifiedAmount, TxDbTender tender);

        void onInsufficientBalanceNo();
    }
}
