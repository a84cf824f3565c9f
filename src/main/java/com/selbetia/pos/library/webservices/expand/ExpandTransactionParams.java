/*
 * Maps fourteen transaction expansion flags to "expand[]=" keys for the inherited toQueryString,
 * which writes only the keys whose flag is true.
 */
package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

public class ExpandTransactionParams extends ExpandParams {
    /**
     * The all flag is sent as its own key, "expand[]=all"; setting it does not switch on any of
     * the other flags.
     */
    private boolean all;
    private boolean parentTransaction;
    private boolean accountLocation;
    private boolean batch;
    private boolean serverUser;
    private boolean register;
    private boolean tenders;
    private boolean items;
    private boolean discounts;
    private boolean taxes;
    private boolean itemModifiers;
    private boolean itemDiscounts;
    private boolean itemTaxes;
    private boolean notes;

    @Override
    protected Map<String, Boolean> toParameterMap() {
        // Item-level options use a dotted path under items, e.g. itemModifiers becomes
        // "expand[]=items.modifiers", kept apart from the top-level "expand[]=discounts" and
        // "expand[]=taxes". The key order in the output follows HashMap iteration.
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=all", this.all);
        params.put("expand[]=parenttransaction", this.parentTransaction);
        params.put("expand[]=accountlocation", this.accountLocation);
        params.put("expand[]=batch", this.batch);
        params.put("expand[]=register", this.register);
        params.put("expand[]=serveruser", this.serverUser);
        params.put("expand[]=tenders", this.tenders);
        params.put("expand[]=discounts", this.discounts);
        params.put("expand[]=taxes", this.taxes);
        params.put("expand[]=items", this.items);
        params.put("expand[]=items.modifiers", this.itemModifiers);
        params.put("expand[]=items.discounts", this.itemDiscounts);
        params.put("expand[]=items.taxes", this.itemTaxes);
        params.put("expand[]=notes", this.notes);
        return params;
    }
}
