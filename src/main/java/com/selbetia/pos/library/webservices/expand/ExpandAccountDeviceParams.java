/*
 * Holds two flags for expanding account locations and account devices and maps them to "expand[]="
 * keys. The inherited toQueryString joins only the keys whose flag is true.
 */
package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

public class ExpandAccountDeviceParams extends ExpandParams {
    private boolean accountLocations;
    private boolean accountDevices;

    public void setAccountLocations(boolean accountLocations) {
        this.accountLocations = accountLocations;
    }

    public void setAccountDevices(boolean accountDevices) {
        this.accountDevices = accountDevices;
    }

    @Override
    protected Map<String, Boolean> toParameterMap() {
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=accountlocations", this.accountLocations);
        params.put("expand[]=accountdevices", this.accountDevices);
        return params;
    }
}
