/*
 * Sorts device identity strings into named families and finds the family for a given string. Each
 * identity string has three slash-separated parts. Each constant passes its strings to the
 * constructor, which copies them into that constant's own public list. getDeviceFamily walks the
 * constants in declaration order and returns the first one whose list holds a case-insensitive
 * match.
 */
package com.selbetia.pos.library.constants.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DeviceFamily
{
    PaxA80(
            "PAX/A80/A80"
    ),
    PaxA920(
            "PAX/CB03/A920"
    ),
    PaxE500(
            "PAX/tulip-e500/E500"
    ),
    VerifoneCarbon(
            "Verifone/Carbon_8/Verifone Carbon-8",
            "Verifone/Carbon_10/Verifone Carbon-10"
    ),
    EloPaypoint(
            "Freescale/sabresd_6dq/PayPoint ESY13P1",
            "Elo Touch Solutions/msm8953_64/Elo-PP-13",
            "Elo Touch Solutions/msm8953_64/Elo-PP-15"
    ),
    EloISeries(
            "Elo Touch Solutions/msm8960/msm8960",
            "Elo Touch Solutions/msm8953_64/Elo-i2-10Std",
            "Elo Touch Solutions/msm8953_64/Elo-i2-15Std"
    ),
    StandardTablet(
            "LENOVO/A10-70F/Lenovo TAB 2 A10-70F",
            "samsung/gtaxlwifi/SM-T580",
            "samsung/gtasliteltetmo/SM-T387T",
            "TCL/PIXI5-8_4G_TMO/9024W",
            "TCL/A3A_8_4G_TMO/9027W"
    );

    /**
     * Public and per constant, filled once by the constructor from the constant's arguments.
     */
    public List<String> deviceWhitelist;

    DeviceFamily(String... deviceNames) {
        // The field has no initializer, so it is always null at this point and the constructor
        // creates the list here.
        if (deviceWhitelist == null) {
            deviceWhitelist = new ArrayList<>();
        }
        if (deviceNames != null) {
            deviceWhitelist.addAll(Arrays.asList(deviceNames));
        }
    }

    /**
     * Returns null when no family lists the name. A null deviceName throws NullPointerException
     * from compareToIgnoreCase, because every family has at least one entry.
     */
    public static DeviceFamily getDeviceFamily(String deviceName) {
        for (DeviceFamily deviceFamily : DeviceFamily.values()) {
            if (deviceFamily.deviceWhitelist.size() > 0) {
                for (String familyMember : deviceFamily.deviceWhitelist) {
                    // The whole string must match, with case ignored: "pax/a80/a80" finds PaxA80,
                    // but "PAX/A80" finds nothing.
                    if (familyMember.compareToIgnoreCase(deviceName) == 0) {
                        return deviceFamily;
                    }
                }
            }
        }
        return null;
    }
}
