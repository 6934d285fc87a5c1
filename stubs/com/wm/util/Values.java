// Plain stand-in for the host server's key/value table used to store nodes.
package com.wm.util;

import java.util.LinkedHashMap;

/** A table of values by key, in the order the keys were first put. */
public class Values {

    private final LinkedHashMap<String, Object> _map = new LinkedHashMap<>();

    public Values() {
    }

    /** @return the value of this key when it is a String, else null. */
    public String getString(String key) {
        Object value = _map.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** Sets the value of this key, replacing any earlier one. */
    public void put(String key, Object value) {
        _map.put(key, value);
    }
}
