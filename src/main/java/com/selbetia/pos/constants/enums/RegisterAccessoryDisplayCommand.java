/*
 * Twenty accessory display commands: version and update control, alerts, images, and Goto or Send
 * screen steps.
 */
package com.selbetia.pos.constants.enums;

public enum RegisterAccessoryDisplayCommand {
    GetVersion, SendVersion, SelfUpdate, ShowAlert, DismissAlert,
    UpdateSplashImage, UpdateAdImage, GotoSplash,
    GotoCart, GotoPayment, SendPayment, GotoTip, SendTip,
    GotoSignature, SendSignature, GotoReceipt, SendReceipt,
    GotoEmail, SendEmail, GotoFinished
}
