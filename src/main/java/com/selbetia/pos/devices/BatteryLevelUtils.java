/*
 * Classifies a battery percentage into ordered bands and maps the band to a drawable
 * (getBatteryIcon) or a color resource (getBatteryColor). Both methods test the bands top-down in
 * a ternary chain, so the first matching predicate wins.
 */
package com.selbetia.pos.devices;

import com.tmobile.pospro.R;

/**
 *
 * Utility class for battery level icons and colors.
 *
 */
public class BatteryLevelUtils
{
    /**
     * Exact match only, so 100 is full but 99 is not; getBatteryColor never consults this band.
     */
    private static boolean isFull(long batteryPercentage)
    {
        return batteryPercentage == 100;
    }

    private static boolean isHigh(long batteryPercentage)
    {
        // No upper bound, so 100 also satisfies this. That is why getBatteryIcon tests isFull
        // first, while getBatteryColor shows 100 as green.
        return batteryPercentage > 70;
    }

    private static boolean isMedium(long batteryPercentage)
    {
        return batteryPercentage > 30 && batteryPercentage <= 70;
    }

    public static boolean isLow(long batteryPercentage)
    {
        // Narrow band of 26 to 30: for example 28 is low and maps to the orange icon and color,
        // while 25 falls to critical.
        return batteryPercentage > 25 && batteryPercentage <= 30;
    }

    public static boolean isCritical(long batteryPercentage)
    {
        // Also covers zero and negative values, so any input below 26 ends here.
        return batteryPercentage <= 25;
    }

    public static int getBatteryIcon(long batteryPercentage)
    {
        return isFull(batteryPercentage) ? R.drawable.ic_terminal_flow_battery_full :
                isHigh(batteryPercentage) ? R.drawable.ic_terminal_flow_battery_green :
                        isMedium(batteryPercentage) ? R.drawable.ic_terminal_flow_battery_yellow :
                                isLow(batteryPercentage) ? R.drawable.ic_terminal_flow_battery_orange :
                                        isCritical(batteryPercentage) ? R.drawable.ic_terminal_flow_battery_red :
                                                R.drawable.ic_terminal_flow_battery_empty;
    }

    public static int getBatteryColor(long batteryPercentage)
    {
        return isHigh(batteryPercentage) ? R.color.battery_level_green :
                isMedium(batteryPercentage) ? R.color.battery_level_yellow :
                        isLow(batteryPercentage) ? R.color.battery_level_orange :
                                isCritical(batteryPercentage) ? R.color.battery_level_red :
                                        R.color.battery_level_empty;
    }
}
