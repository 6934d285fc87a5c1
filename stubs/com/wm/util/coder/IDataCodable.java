// Plain stand-in for the host server's interface of objects that turn to and from a data document.
package com.wm.util.coder;

import com.wm.data.IData;

/** An object that can be written to and read from an IData. */
public interface IDataCodable {

    /** @return this object as an IData. */
    IData getIData();

    /** Fills this object from an IData. */
    void setIData(IData data);
}
