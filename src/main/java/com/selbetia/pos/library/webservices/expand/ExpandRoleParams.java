/*
 * Holds flags for expanding a role's permissions and role assignments, sent as
 * "expand[]=permissions" and "expand[]=roleassns". The inherited toQueryString keeps only those
 * set to true.
 */
package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

public class ExpandRoleParams extends ExpandParams {
    private boolean permissions;
    private boolean roleAssignments;

    public void setPermissions(boolean permissions) {
        this.permissions = permissions;
    }

    public void setRoleAssignments(boolean roleAssignments) {
        this.roleAssignments = roleAssignments;
    }

    @Override
    protected Map<String, Boolean> toParameterMap() {
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=permissions", this.permissions);
        params.put("expand[]=roleassns", this.roleAssignments);
        return params;
    }
}
