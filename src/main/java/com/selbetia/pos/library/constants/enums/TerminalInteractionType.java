/*
 * Lists kinds of interaction a terminal can ask for during a transaction, as plain constants.
 */
package com.selbetia.pos.library.constants.enums;

public enum TerminalInteractionType
{
    AidSelection,
    AmountConfirmation,
    ConnectToAudioJack,
    FormFields
}
