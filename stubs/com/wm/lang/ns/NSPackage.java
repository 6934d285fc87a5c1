// Plain stand-in for the host server's package that namespace nodes belong to.
package com.wm.lang.ns;

/** A package of nodes, known by name. */
public class NSPackage {

    private final String _name;

    public NSPackage(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
