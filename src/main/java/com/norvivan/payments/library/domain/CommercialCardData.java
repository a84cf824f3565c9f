/*
 * Wraps a map from CommercialCardField to string values and gives it value semantics. Two
 * instances are equal when their maps are equal, and hashCode and toString both delegate to the
 * map.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.CommercialCardField;

import java.util.Map;
import java.util.Objects;

public class CommercialCardData {

    private Map<CommercialCardField, String> mCommercialCardDataValues;

    public Map<CommercialCardField, String> getCommercialCardDataValues() {
        return mCommercialCardDataValues;
    }

    /**
     * Keeps the caller's map by reference, so later changes to that map show up in this object's
     * equals, hashCode and toString.
     */
    public void setCommercialCardDataValues(Map<CommercialCardField, String> commercialCardDataValues) {
        this.mCommercialCardDataValues = commercialCardDataValues;
    }

    @Override
    public boolean equals(Object aO) {
        boolean result;
        // The getClass check means a subclass instance never equals this class; two instances
        // whose maps are both null compare equal.
        if (this == aO) result = true;
        else if (aO == null || getClass() != aO.getClass()) result = false;
        else {
            CommercialCardData that = (CommercialCardData) aO;
            result = Objects.equals(mCommercialCardDataValues, that.mCommercialCardDataValues);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Objects.hash over one value gives 31 plus the map's hash, or exactly 31 when the map is
        // null.
        return Objects.hash(mCommercialCardDataValues);
    }

    @Override
    public String toString() {
        return "CommercialCardData{" +
                "mCommercialCardDataValues=" + mCommercialCardDataValues +
                '}';
    }
}
