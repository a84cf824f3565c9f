/*
 * Base for the expand option classes: each subclass supplies a key-to-flag map. toQueryString
 * joins the true keys, the first with "?" and the rest with "&", e.g. "?k1&k2", or returns "" when
 * none is true.
 */
package com.selbetia.pos.library.webservices.expand;

import java.util.Map;

public abstract class ExpandParams {
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        for (String key : toParameterMap().keySet()) {
            if (toParameterMap().get(key)) {
                builder.append(builder.length() > 0 ? "&" : "?");
                builder.append(key);
            }
        }
        return builder.toString();
    }

    protected abstract Map<String, Boolean> toParameterMap();
}
