package com.selbetia.pos.constants.enums;

/**
 * Basic checkout multifunction task to indicate which type is needed
 */
public enum CheckoutMultiFunctionType {
    /** More options */
    More,
    /** Authorize card, which may or may not have a balance */
    Authorize,
    /** Handle split balance and either the balance payment or the remainder */
    SplitBalance
}
