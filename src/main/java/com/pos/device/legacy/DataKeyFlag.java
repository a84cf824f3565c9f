/*
 * Pairs a data element key with a flag that records whether it is valid; both values are set only
 * by the constructor.
 */
package com.pos.device.legacy;

import com.gardatia.data.DataElement;

final class DataKeyFlag {

    private DataElement dataKey;

    private boolean valid;

    public DataKeyFlag(DataElement dataKey, boolean valid) {
        this.dataKey = dataKey;
        this.valid = valid;
    }

    public DataElement getDataKey() {
        return this.dataKey;
    }

    public boolean isValid() {
        return this.valid;
    }
}
