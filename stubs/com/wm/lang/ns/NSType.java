// Plain stand-in for the host server's namespace node type.
package com.wm.lang.ns;

/** The type of a namespace node, by its text. */
public final class NSType {

    private final String _text;

    private NSType(String text) {
        _text = text;
    }

    /** @return the NSType of this text, null when the text is null. */
    public static NSType create(String text) {
        return text == null ? null : new NSType(text);
    }

    public String toString() {
        return _text;
    }

    public boolean equals(Object obj) {
        return obj instanceof NSType && _text.equals(((NSType) obj)._text);
    }

    public int hashCode() {
        return _text.hashCode();
    }
}
