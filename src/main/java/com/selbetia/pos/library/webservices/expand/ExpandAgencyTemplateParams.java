package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries one flag for expanding agency register templates. It overrides toQueryString to choose a
 * prefix style based on agencyRegisterTemplatesEnabled.
 */
public class ExpandAgencyTemplateParams extends ExpandParams {
    private boolean agencyRegisterTemplatesEnabled;
    private boolean agencyRegisterTemplates;

    public void setAgencyRegisterTemplates(boolean agencyRegisterTemplates) {
        this.agencyRegisterTemplates = agencyRegisterTemplates;
    }

    @Override
    protected Map<String, Boolean> toParameterMap() {
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=agencyregistertemplates", this.agencyRegisterTemplates);
        return params;
    }

    @Override
    public String toQueryString() {
        String queryParameters;

        // When the enabled field is true the key comes out as "&expand[]=agencyregistertemplates".
        // Otherwise the inherited builder gives "?expand[]=agencyregistertemplates". With the
        // templates flag false, both paths return "".
        if (this.agencyRegisterTemplatesEnabled) {
            // every key is prefixed with "&" so the result can follow an existing query string
            StringBuilder builder = new StringBuilder();
            for (String key : toParameterMap().keySet()) {
                if (toParameterMap().get(key)) {
                    builder.append("&");
                    builder.append(key);
                }
            }
            queryParameters = builder.toString();
        } else {
            queryParameters = super.toQueryString();
        }

        return queryParameters;
    }
}
