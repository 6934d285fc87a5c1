// Plain stand-in for the host server's namespace node, the base of stored definitions.
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

/**
 * A named, typed node of a namespace. Its stored form, as Values or IData, carries its name
 * under "node_nsName" and its type under "node_type"; subclasses add their own keys.
 */
public class NSNode implements Cloneable {

    private static final String NAME_KEY = "node_nsName";
    private static final String TYPE_KEY = "node_type";

    private NSName _nsName;
    private NSType _type;

    public NSNode(Namespace ns, NSPackage pkg, NSName nsName, NSType type) {
        _nsName = nsName;
        _type = type;
    }

    /** Reads the name and type from the values itself; does not call setValues. */
    public NSNode(Namespace ns, Values values) {
        _nsName = NSName.create(values.getString(NAME_KEY));
        _type = NSType.create(values.getString(TYPE_KEY));
    }

    public NSName getNSName() {
        return _nsName;
    }

    /** @return new Values holding the name and type texts (each left out when null). */
    public Values getValues() {
        Values values = new Values();
        if (_nsName != null) {
            values.put(NAME_KEY, _nsName.toString());
        }
        if (_type != null) {
            values.put(TYPE_KEY, _type.toString());
        }
        return values;
    }

    /** Takes the name and type from the values; a missing key leaves that field as it was. */
    public void setValues(Values values) {
        String name = values.getString(NAME_KEY);
        if (name != null) {
            _nsName = NSName.create(name);
        }
        String type = values.getString(TYPE_KEY);
        if (type != null) {
            _type = NSType.create(type);
        }
    }

    /** @return a new IData holding the name and type texts (each left out when null). */
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor cur = data.getCursor();
        if (_nsName != null) {
            cur.insertAfter(NAME_KEY, _nsName.toString());
        }
        if (_type != null) {
            cur.insertAfter(TYPE_KEY, _type.toString());
        }
        cur.destroy();
        return data;
    }

    /** Takes the name and type from the data; a missing key leaves that field as it was. */
    public void setFromData(IData data) {
        String name = ValuesEmulator.getString(data, NAME_KEY);
        if (name != null) {
            _nsName = NSName.create(name);
        }
        String type = ValuesEmulator.getString(data, TYPE_KEY);
        if (type != null) {
            _type = NSType.create(type);
        }
    }

    /** @return a field copy of this node (Object.clone); subclasses refill their own fields. */
    public Object deepClone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
