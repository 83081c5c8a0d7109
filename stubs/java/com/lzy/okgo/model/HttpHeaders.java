/*
 * Stand-in for OkGo's header set (com.lzy.okgo.model.HttpHeaders, an outside library no registry serves).
 * An ordered name -> value map; a later put of the same name replaces the value.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String name, String value) {
        if (name != null) {
            values.put(name, value);
        }
    }

    /** The headers in insertion order (a null value means "send no such header"). */
    public Map<String, String> asMap() {
        return values;
    }
}
