/*
 * Only declares an empty sub-interface of GiftCardDialog.TenderOperationListener; every behavior
 * comes unchanged from GiftCardDialog.
 */
package com.selbetia.pos.ui.dialog;

/**
 * Gift card balance check of a tip adjustment. The check itself runs in {@link GiftCardDialog}; its host callback is
 * the same one, so {@link BalanceCheckListener} is {@link GiftCardDialog.TenderOperationListener} under the name the
 * host activity implements.
 */
public class GiftCardBalanceDialog extends GiftCardDialog {

    public interface BalanceCheckListener extends GiftCardDialog.TenderOperationListener {
    }
}
