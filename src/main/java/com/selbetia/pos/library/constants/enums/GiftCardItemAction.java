/*
 * Names the operations that can be applied to a single gift card item.
 */
package com.selbetia.pos.library.constants.enums;

public enum GiftCardItemAction {
    Activate,
    Deactivate,
    Reload,
    Unload,
    Replace
}
