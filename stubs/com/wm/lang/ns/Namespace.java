// Plain stand-in for the host server's namespace: the nodes known by name.
package com.wm.lang.ns;

import java.util.HashMap;

/** Holds nodes by the text of their NSName. */
public class Namespace {

    private final HashMap<String, NSNode> _nodes = new HashMap<>();

    public Namespace() {
    }

    /** Adds the node under its NSName text, replacing any node of that name. */
    public synchronized void putNode(NSNode node) {
        _nodes.put(node.getNSName().toString(), node);
    }

    /** @return the node of that name, null when none. */
    public synchronized NSNode getNode(String nsName) {
        return _nodes.get(nsName);
    }
}
