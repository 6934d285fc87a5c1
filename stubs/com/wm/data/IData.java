// Plain stand-in for the host server's data document type: an ordered list of key/value
// entries in which a key may repeat.
package com.wm.data;

/** An ordered list of key/value entries; keys may repeat. */
public interface IData {

    /** @return a new cursor standing before the first entry. */
    IDataCursor getCursor();
}
