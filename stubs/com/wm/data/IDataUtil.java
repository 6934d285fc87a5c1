// Plain stand-in for the host server's helpers over data document cursors.
package com.wm.data;

/** Static helpers over a cursor. */
public class IDataUtil {

    private IDataUtil() {
    }

    /**
     * Replaces the value of the first entry with this key, else appends an entry at the end. The
     * cursor is left on that entry.
     */
    public static void put(IDataCursor cur, String key, Object value) {
        if (!(cur instanceof BasicData.Cursor)) {
            throw new IllegalArgumentException("not a cursor of " + BasicData.class.getName());
        }
        ((BasicData.Cursor) cur).put(key, value);
    }

    /** @return the current value when it is a String, else null. */
    public static String getString(IDataCursor cur) {
        Object value = cur.getValue();
        return value instanceof String ? (String) value : null;
    }

    /** @return the current value when it is an IData, else null. */
    public static IData getIData(IDataCursor cur) {
        Object value = cur.getValue();
        return value instanceof IData ? (IData) value : null;
    }
}
