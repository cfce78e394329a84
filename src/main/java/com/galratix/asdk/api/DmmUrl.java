/*
 * JSON-mapped bean pairing a URL type, such as the canvas, touch and mobile constants, with its
 * value; JSONHint fixes the JSON property names as type and value.
 */
package com.galratix.asdk.api;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class DmmUrl implements Serializable {

    public static final String TYPE_CANVAS = "canvas";

    public static final String TYPE_TOUCH = "touch";

    public static final String TYPE_MOBILE = "mobile";

    private static final long serialVersionUID = 8322109350537564157L;

    private String type;

    private String value;

    /**
     * The no-argument constructor lets the JSON decoder create instances before filling them
     * through the setters.
     */
    public DmmUrl() {
    }

    public DmmUrl(String type, String value) {
        this.type = type;
        this.value = value;
    }

    @JSONHint(name = "type")
    public String getType() {
        return type;
    }

    @JSONHint(name = "type")
    public void setType(String type) {
        this.type = type;
    }

    @JSONHint(name = "value")
    public String getValue() {
        return value;
    }

    @JSONHint(name = "value")
    public void setValue(String value) {
        this.value = value;
    }

}
