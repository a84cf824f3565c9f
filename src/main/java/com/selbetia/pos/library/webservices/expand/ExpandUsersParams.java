/*
 * Wraps a single flag: when it is set, toQueryString returns "?expand[]=users", and otherwise an
 * empty string.
 */
package com.selbetia.pos.library.webservices.expand;

import java.util.HashMap;
import java.util.Map;

public class ExpandUsersParams extends ExpandParams {
    private boolean users;

    public void setUsers(boolean users) {
        this.users = users;
    }

    @Override
    protected Map<String, Boolean> toParameterMap() {
        Map<String, Boolean> params = new HashMap<>();
        params.put("expand[]=users", this.users);
        return params;
    }
}
