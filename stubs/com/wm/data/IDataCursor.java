// Plain stand-in for the host server's cursor over a data document.
package com.wm.data;

/**
 * Moves over the entries of an IData. A fresh cursor stands before the first entry; a move that
 * finds nothing leaves the position unchanged.
 */
public interface IDataCursor {

    /** Moves to the first entry. @return false, position unchanged, when there is none. */
    boolean first();

    /** Moves to the first entry with this key. @return false, position unchanged, when none. */
    boolean first(String key);

    /** Moves to the next entry. @return false, position unchanged, at the end. */
    boolean next();

    /**
     * Moves to the next entry with this key, searching after the current position.
     * @return false, position unchanged, when none follows.
     */
    boolean next(String key);

    /** @return true when an entry follows the current position. */
    boolean hasMoreData();

    /** @return the key of the current entry, null when the cursor is on none. */
    String getKey();

    /** @return the value of the current entry, null when the cursor is on none. */
    Object getValue();

    /** Inserts right after the current position (index 0 from a fresh cursor) and moves onto it. */
    void insertAfter(String key, Object value);

    /** Inserts before the current entry (index 0 from a fresh cursor) and moves onto it. */
    void insertBefore(String key, Object value);

    /** Releases the cursor; it then stands before the first entry again. */
    void destroy();
}
