/*
 * Collects the device types a feature supports through chainable add methods, and answers a
 * support query for each type. Every add goes through addSupportedDeviceType, which creates the
 * list on first use and skips a type already present, logging it instead. The two preset methods
 * add groups of types. Calling supportLandscapeDeviceTypes then supportPortraitDeviceTypes yields
 * Pro, Register, Lite, PayAtTable and Terminal, with the second Register add skipped and logged.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 *-------------------------------------------------------------------------------------------------
 * DESCRIPTION:
 * This model is a holder for the hardware's device type capabilities to be used in the ability to
 *  select which flavors are supported in the various apps.
 *
 * -------------------------------------------------------------------------------------------------
 */
public class HardwareDeviceTypeCapabilities {

    /**
     * Built from getClass(), so a subclass logs under its own class name.
     */
    private final String TAG = getClass().getName();

    /**
     * Null until the first add, then holds each type at most once, in the order it was first
     * added.
     */
    private List<DeviceType> mDeviceTypes;

    /**
     * The null check makes an instance with nothing added report every type as unsupported instead
     * of throwing.
     */
    public boolean isProSupported() {
        return mDeviceTypes != null && mDeviceTypes.contains(DeviceType.AndroidPro);
    }

    public HardwareDeviceTypeCapabilities addProSupport() {
        addSupportedDeviceType(DeviceType.AndroidPro);
        return this;
    }

    public boolean isRegisterSupported() {
        return mDeviceTypes != null && mDeviceTypes.contains(DeviceType.AndroidRegister);
    }

    public HardwareDeviceTypeCapabilities addRegisterSupport() {
        addSupportedDeviceType(DeviceType.AndroidRegister);
        return this;
    }

    public boolean isPayAtTableSupported() {
        return mDeviceTypes != null && mDeviceTypes.contains(DeviceType.AndroidPayAtTable);
    }

    public HardwareDeviceTypeCapabilities addPayAtTableSupport() {
        addSupportedDeviceType(DeviceType.AndroidPayAtTable);
        return this;
    }

    public boolean isLiteSupported() {
        return mDeviceTypes != null && mDeviceTypes.contains(DeviceType.AndroidLite);
    }

    public HardwareDeviceTypeCapabilities addLiteSupport() {
        addSupportedDeviceType(DeviceType.AndroidLite);
        return this;
    }

    public boolean isMobileSupported() {
        return mDeviceTypes != null && mDeviceTypes.contains(DeviceType.Mobile);
    }

    public HardwareDeviceTypeCapabilities addMobileSupport() {
        addSupportedDeviceType(DeviceType.Mobile);
        return this;
    }

    public boolean isTerminalSupported() {
        return mDeviceTypes != null && mDeviceTypes.contains(DeviceType.AndroidTerminal);
    }

    public HardwareDeviceTypeCapabilities addTerminalSupport() {
        addSupportedDeviceType(DeviceType.AndroidTerminal);
        return this;
    }

    /**
     * Creates the list lazily and appends type unless it is already present. A repeat leaves the
     * list unchanged and only writes a config log line.
     */
    private void addSupportedDeviceType(DeviceType type) {
        if (mDeviceTypes == null) {
            mDeviceTypes = new ArrayList<>();
            mDeviceTypes.add(type);
        } else {
            // The contains check keeps the list free of repeats, so calling an add twice or
            // chaining both presets still leaves one entry per type.
            if (!mDeviceTypes.contains(type)) {
                mDeviceTypes.add(type);
            } else {
                PosLogger.logConfigWithTag(TAG, "addSupportedDeviceType - DeviceType (" + type.name() + ") already supported");
            }
        }
    }

    @SuppressWarnings("unused")
    public List<DeviceType> getSupportedDeviceTypes() {
        // With nothing added, this returns a new empty list that the object does not keep, so
        // items added to it are not seen later. Once a type has been added, the stored list itself
        // is returned.
        return mDeviceTypes != null ? mDeviceTypes : new ArrayList<>();
    }

    public HardwareDeviceTypeCapabilities supportLandscapeDeviceTypes() {
        addProSupport();
        addRegisterSupport();
        return this;
    }

    /**
     * Register is also in the landscape preset. After the landscape preset has run, this Register
     * add is the duplicate that gets skipped and logged.
     */
    public HardwareDeviceTypeCapabilities supportPortraitDeviceTypes() {
        addLiteSupport();
        addPayAtTableSupport();
        addTerminalSupport();
        addRegisterSupport();
        return this;
    }
}
