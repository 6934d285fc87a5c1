// Plain stand-in for the host server's by-key access to data documents.
package com.wm.data;

/** Reads and writes an IData by key. */
public class ValuesEmulator {

    private ValuesEmulator() {
    }

    /** @return the value of the first entry with this key, null when none. */
    public static Object get(IData data, String key) {
        IDataCursor cur = data.getCursor();
        try {
            return cur.first(key) ? cur.getValue() : null;
        } finally {
            cur.destroy();
        }
    }

    /** @return the value of the first entry with this key when it is a String, else null. */
    public static String getString(IData data, String key) {
        Object value = get(data, key);
        return value instanceof String ? (String) value : null;
    }

    /** Replaces the value of the first entry with this key, else appends an entry. */
    public static void put(IData data, String key, Object value) {
        IDataCursor cur = data.getCursor();
        IDataUtil.put(cur, key, value);
        cur.destroy();
    }
}
