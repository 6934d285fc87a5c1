// Plain stand-in for the host server's reference from one namespace node to another.
package com.wm.lang.ns;

/** A reference to a node by name; the referenced node's type is taken and not kept. */
public class NSReference {

    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName _reference;

    public NSReference(NSName reference, NSType type) {
        _reference = reference;
    }

    public NSName getReference() {
        return _reference;
    }
}
