// Plain stand-in for the host server's reference from one namespace node to another.
package com.wm.lang.ns;

/** A reference to a node by name, with the referenced node's type (may be null). */
public class NSReference {

    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName _reference;
    private final NSType _type;

    public NSReference(NSName reference, NSType type) {
        _reference = reference;
        _type = type;
    }

    public NSName getReference() {
        return _reference;
    }
}
