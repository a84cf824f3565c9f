/*
 * Collects nine flags that choose which account-related objects a request should expand, such as
 * brand, organization, payment and receipt types. Callers turn flags on through the setters. The
 * inherited toQueryString then asks toParameterMap for a key-to-flag map and keeps only the keys
 * whose flag is true.
 */
package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

public class ExpandAccountParams extends ExpandParams {
    /**
     * Every flag starts false, so a new instance yields an empty query string until a setter turns
     * one on.
     */
    private boolean account;
    private boolean brand;
    private boolean organization;
    private boolean paymentTypes;
    private boolean paymentCardTypes;
    private boolean receiptTypes;
    private boolean timeClockConfiguration;
    private boolean supportedHardwareIds;
    private boolean agencyRegisterTemplates;

    public void setAccount(boolean account) {
        this.account = account;
    }

    public void setBrand(boolean brand) {
        this.brand = brand;
    }

    public void setOrganization(boolean organization) {
        this.organization = organization;
    }

    public void setPaymentTypes(boolean paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public void setPaymentCardTypes(boolean paymentCardTypes) {
        this.paymentCardTypes = paymentCardTypes;
    }

    public void setReceiptTypes(boolean receiptTypes) {
        this.receiptTypes = receiptTypes;
    }

    public void setTimeClockConfiguration(boolean timeClockConfiguration) {
        this.timeClockConfiguration = timeClockConfiguration;
    }

    public void setSupportedHardwareIds(boolean supportedHardwareIds) {
        this.supportedHardwareIds = supportedHardwareIds;
    }

    public void setAgencyRegisterTemplates(boolean agencyRegisterTemplates) {
        this.agencyRegisterTemplates = agencyRegisterTemplates;
    }

    @Override
    protected Map<String, Boolean> toParameterMap() {
        // A new HashMap is built on every call, so the order of keys in the query string follows
        // HashMap iteration, not the order of these puts. Example: with only brand and
        // receiptTypes set, the two keys are joined as "?…&…" in whichever order the map yields
        // them.
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=account", this.account);
        params.put("expand[]=brand", this.brand);
        params.put("expand[]=organization", this.organization);
        params.put("expand[]=paymenttypes", this.paymentTypes);
        params.put("expand[]=paymentcardtypes", this.paymentCardTypes);
        params.put("expand[]=receipttypes", this.receiptTypes);
        params.put("expand[]=timeclockconfiguration", this.timeClockConfiguration);
        params.put("expand[]=supportedhardwareids", this.supportedHardwareIds);
        params.put("expand[]=agencyregistertemplates", this.agencyRegisterTemplates);
        return params;
    }
}
