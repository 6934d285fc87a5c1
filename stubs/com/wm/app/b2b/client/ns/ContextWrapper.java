// Plain stand-in for the host server's client context handed to node factories.
package com.wm.app.b2b.client.ns;

/** The context a node is created in; the stand-in carries nothing. */
public class ContextWrapper {
}
