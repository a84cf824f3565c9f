package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds eight flags for expanding a user's details, parts of its account location and its agency.
 * toParameterMap turns them into query keys, and the inherited toQueryString keeps the true ones.
 */
public class ExpandUserParams extends ExpandParams {
    private boolean user;
    private boolean userPermissions;
    private boolean accountLocation;
    private boolean accountLocationPaymentTypes;
    private boolean accountLocationPaymentCardTypes;
    private boolean accountLocationAccount;
    private boolean agency;
    private boolean accountLocationReceiptTypes;

    public void setUser(boolean user) {
        this.user = user;
    }

    public void setAgency(boolean agency) {
        this.agency = agency;
    }

    @Override
    protected Map<String, Boolean> toParameterMap() {
        // These keys use capitalised names and dotted paths, e.g. accountLocationReceiptTypes
        // becomes "expand[]=AccountLocation.ReceiptTypes". The strings are sent exactly as
        // written, so a change of case changes the request.
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=User", this.user);
        params.put("expand[]=User.Permissions", this.userPermissions);
        params.put("expand[]=AccountLocation", this.accountLocation);
        params.put("expand[]=AccountLocation.PaymentTypes", this.accountLocationPaymentTypes);
        params.put("expand[]=AccountLocation.PaymentCardTypes", this.accountLocationPaymentCardTypes);
        params.put("expand[]=AccountLocation.Account", this.accountLocationAccount);
        params.put("expand[]=AccountLocation.ReceiptTypes", this.accountLocationReceiptTypes);
        params.put("expand[]=Agency", this.agency);
        return params;
    }
}
