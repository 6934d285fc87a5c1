// Plain stand-in for the host server's name value object.
package com.wm.util;

/** A name; equal to another Name of the same text. */
public final class Name {

    private final String _text;

    private Name(String text) {
        _text = text;
    }

    /** @return a Name for this text, null when the text is null. */
    public static Name create(String text) {
        return text == null ? null : new Name(text);
    }

    public String toString() {
        return _text;
    }

    public boolean equals(Object obj) {
        return obj instanceof Name && _text.equals(((Name) obj)._text);
    }

    public int hashCode() {
        return _text.hashCode();
    }
}
