// Plain stand-in for the host server's package that namespace nodes belong to.
package com.wm.lang.ns;

/** A package of nodes; its name is taken and not kept. */
public class NSPackage {

    public NSPackage(String name) {
    }
}
