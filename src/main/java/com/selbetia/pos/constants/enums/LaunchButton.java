/*
 * Gives each launch screen button four int resource values, label, icon, color and background, in
 * that constructor order, read by callers straight from the public fields. Several constants reuse
 * another's values, so changing one entry's arguments does not carry over to its look-alikes.
 */
package com.selbetia.pos.constants.enums;

import com.tmobile.pospro.R;

public enum LaunchButton {
    Orders(R.string.launch_orders, R.drawable.ic_orders_launch, R.color.color_mint, R.drawable.launch_bg_orders),
    /**
     * Same icon, color and background as Orders; only the label changes, to the portrait label
     * that OrdersRegisterPortrait also uses.
     */
    OrdersPayAtTable(R.string.launch_orders_portrait, R.drawable.ic_orders_launch, R.color.color_mint, R.drawable.launch_bg_orders),
    OrdersRegisterPortrait(R.string.launch_orders_portrait, R.drawable.ic_orders_launch, R.color.color_peach, R.drawable.launch_bg_orders_register_portrait),
    Sale(R.string.launch_sale, R.drawable.ic_sale_launch, R.color.color_mint, R.drawable.launch_bg_orders),
    /**
     * All four values equal Sale's, so the two are told apart only by the constant itself, such as
     * in a switch or equality check.
     */
    SaleTerminal(R.string.launch_sale, R.drawable.ic_sale_launch, R.color.color_mint, R.drawable.launch_bg_orders),
    History(R.string.launch_history, R.drawable.ic_history_launch, R.color.color_aqua, R.drawable.launch_bg_history),
    Management(R.string.launch_management, R.drawable.ic_management_launch, R.color.color_purple, R.drawable.launch_bg_management),
    GiftCards(R.string.launch_gift_card_management, R.drawable.ic_gift_card_launch, R.color.color_marigold, R.drawable.launch_bg_gift_card),
    TimeClock(R.string.launch_timeclock, R.drawable.ic_timeclock_launch, R.color.color_aqua, R.drawable.launch_bg_timeclock),
    Reporting(R.string.launch_reporting, R.drawable.ic_reporting_launch, R.color.color_pink, R.drawable.launch_bg_reporting),
    Loyalty(R.string.launch_loyalty, R.drawable.ic_legacy_loyalty_launch, R.color.color_blue, R.drawable.launch_bg_loyalty),
    /**
     * Shares icon, color and background with Loyalty and differs only in label.
     */
    ExternalLoyalty(R.string.launch_external_loyalty, R.drawable.ic_legacy_loyalty_launch, R.color.color_blue, R.drawable.launch_bg_loyalty),
    Admin(R.string.launch_admin, R.drawable.ic_admin_launch, R.color.color_launch_admin, R.drawable.launch_bg_admin),
    FairInfo(R.string.launch_scholastic_fair_info, R.drawable.ic_fair_info_launch, R.color.color_scarlet, R.drawable.launch_bg_fair_info),
    Items(R.string.launch_items, R.drawable.ic_items_launch, R.color.color_aqua, R.drawable.launch_bg_items),
    /**
     * Borrows the loyalty background and blue color but keeps its own label and icon.
     */
    Training(R.string.launch_training, R.drawable.ic_training, R.color.color_blue, R.drawable.launch_bg_loyalty),
    More(R.string.launch_more, R.drawable.ic_more_launch, R.color.color_periwinkle, R.drawable.launch_bg_more);

    /**
     * Not final, so a write here changes the button for every later reader in the process.
     */
    public int labelResource;
    public int iconResource;
    public int colorResource;
    public int backgroundResource;

    LaunchButton(int labelResource, int iconResource, int colorResource, int backgroundResource) {
        this.labelResource = labelResource;
        this.iconResource = iconResource;
        this.colorResource = colorResource;
        this.backgroundResource = backgroundResource;
    }
}
