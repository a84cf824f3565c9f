package com.norvivan.payments.host.propay.enums;

/**
 * The card reader that encrypted a card's track data. Stored as its ordinal, so constants must only
 * ever be added at the end.
 */
public enum ProPayEncryptingDeviceType {
    Unknown,
    MagTekM20,
    MagTekFlash,
    IdTechUniMag,
    RoamData,
    Ingenico
}
