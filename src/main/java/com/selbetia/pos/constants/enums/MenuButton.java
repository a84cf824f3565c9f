/*
 * Pairs each menu entry with an icon and a label as two int resource values, passed icon first,
 * the reverse of LaunchButton's label-then-icon order.
 */
package com.selbetia.pos.constants.enums;

import com.tmobile.pospro.R;

public enum MenuButton {
    /**
     * Uses the same label value as LaunchButton.GiftCards, with a menu icon of its own.
     */
    GiftCards(R.drawable.ic_gift_card_menu, R.string.launch_gift_card_management),

    SyncNow(R.drawable.ic_menu_sync, R.string.sync_now),
    Help(R.drawable.ic_menu_help, R.string.launch_help),
    Support(R.drawable.ic_menu_service, R.string.launch_support),
    RegisterSettings(R.drawable.ic_menu_register_settings, R.string.launch_register_settings),
    TrainingMode(R.drawable.ic_menu_training_mode, R.string.launch_scholastic_training_mode),
    LogOut(R.drawable.ic_menu_logout, R.string.log_out),
    LockScreen(R.drawable.ic_menu_lock, R.string.lock_screen),
    Scan(R.drawable.ic_menu_scanner, R.string.current_order_fragment_scan),
    Legal(R.drawable.ic_menu_legal, R.string.legal),
    Profile(R.drawable.ic_menu_profile, R.string.profile);

    /**
     * Public and not final, like LaunchButton's fields, so a write is seen by every reader.
     */
    public int iconResource;
    public int labelResource;

    MenuButton(int iconResource, int labelResource) {
        this.iconResource = iconResource;
        this.labelResource = labelResource;
    }
}
