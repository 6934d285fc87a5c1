// Plain stand-in for the host server's namespace name ("folder.sub:node").
package com.wm.lang.ns;

import com.wm.util.Name;

/** A namespace name: the interface (folder) before the colon, the node after it. */
public final class NSName {

    private final String _text;

    private NSName(String text) {
        _text = text;
    }

    /** @return the NSName of this text, null when the text is null. */
    public static NSName create(String text) {
        return text == null ? null : new NSName(text);
    }

    /** @return the text before ':', empty when there is no colon (a node at the root). */
    public Name getInterfaceName() {
        int colon = _text.indexOf(':');
        return Name.create(colon < 0 ? "" : _text.substring(0, colon));
    }

    /** @return the text after ':', the whole text when there is no colon. */
    public Name getNodeName() {
        int colon = _text.indexOf(':');
        return Name.create(colon < 0 ? _text : _text.substring(colon + 1));
    }

    public String toString() {
        return _text;
    }

    public boolean equals(Object obj) {
        return obj instanceof NSName && _text.equals(((NSName) obj)._text);
    }

    public int hashCode() {
        return _text.hashCode();
    }
}
