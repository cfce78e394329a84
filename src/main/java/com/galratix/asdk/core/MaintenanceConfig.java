/*
 * Holds the maintenance flag and message read from a map of parsed response values. The flag must
 * be present as a BigDecimal: a missing flag throws NullPointerException, any other type throws
 * ClassCastException, and a fraction is truncated, so 1.9 becomes 1.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public final class MaintenanceConfig implements Serializable {

    private static final long serialVersionUID = 2494071796840751598L;

    private int flag;

    private String message;

    public MaintenanceConfig(final Map<String, Object> maintenance) {
        this.flag = ((BigDecimal) maintenance.get("flag")).intValue();
        this.message = (String) maintenance.get("message");
    }

    public int getFlag() {
        return this.flag;
    }

    public String getMessage() {
        return this.message;
    }
}
