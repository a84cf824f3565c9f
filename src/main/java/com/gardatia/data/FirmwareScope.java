/*
 * Three constants naming a firmware scope: overall, static software, or dynamic configuration.
 */
package com.gardatia.data;

public enum FirmwareScope {
    Overall,
    StaticSoftware,
    DynamicConfiguration
}
