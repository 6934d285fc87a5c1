package com.wm.ff.parse;

import java.util.Arrays;

/**
 * A record being composed. A delimited record keeps its field values by index in _list (a String,
 * a Composer for a composite, or a String[] of subfields); a positional record is written into a
 * buffer padded with spaces. toString gives the record text.
 */
public class Composer
{
    /**
     * Null until a field is put.
     */
    Object[] _list;
    /**
     * One past the highest field set to a non-null value.
     */
    int _highField;
    protected StringBuffer _buffer;
    protected DelimiterHolder _delimiters;

    public Composer() {
    }

    public void put(String value, int field) {
        putImpl(value, field);
    }

    public void put(Composer value, int field) {
        putImpl(value, field);
    }

    public void putImpl(Object value, int field) {
        ensureCapacity(field + 1);
        _list[field] = value;
        if (value != null && field >= _highField)
            _highField = field + 1;
    }

    private void ensureCapacity(int size) {
        if (_list == null)
            _list = new Object[Math.max(size, 16)];
        else if (_list.length < size)
            _list = Arrays.copyOf(_list, Math.max(size, _list.length * 2));
    }

    /**
     * Writes value at offset in the positional buffer, padded with spaces or cut to length. A
     * negative length writes the whole value; null writes spaces.
     */
    public void put(String value, int offset, int length) {
        String text = (value == null) ? "" : value;
        if (length < 0)
            length = text.length();
        else if (text.length() > length)
            text = text.substring(0, length);
        if (_buffer == null)
            _buffer = new StringBuffer();
        while (_buffer.length() < offset + length)
            _buffer.append(' ');
        for (int i = 0; i < length; i++)
            _buffer.setCharAt(offset + i, (i < text.length()) ? text.charAt(i) : ' ');
    }

    /**
     * Shifts the fields from field on one place right, leaving field empty. Nothing moves when no
     * field at or after it is set.
     */
    public void moveNthFieldDataToRight(int field) {
        if (_list == null || field >= _highField)
            return;
        ensureCapacity(_highField + 1);
        System.arraycopy(_list, field, _list, field + 1, _highField - field);
        _list[field] = null;
        _highField++;
    }

    public void setDelimiters(DelimiterHolder delimiters) {
        _delimiters = delimiters;
    }

    /**
     * The positional buffer when no field was put, else the fields joined with the field
     * delimiter of the DelimiterHolder.
     */
    public String toString() {
        if (_list == null)
            return (_buffer == null) ? "" : _buffer.toString();
        StringBuffer retval = new StringBuffer();
        render(retval, _delimiters, false);
        return retval.toString();
    }

    /**
     * A nested Composer is a composite: its fields go between subfield delimiters, its trailing
     * empty fields dropped. A String[] is joined with the subfield delimiter. Delimiters and the
     * release char inside a value are preceded by the release char.
     */
    void render(StringBuffer out, DelimiterHolder holder, boolean composite) {
        String separator = (holder == null) ? null
            : composite ? holder.getSubfieldDelimiter() : holder.getFieldDelimiter();
        String subSeparator = (holder == null) ? null : holder.getSubfieldDelimiter();
        int end = _highField;
        while (composite && end > 0 && isEmpty(_list[end - 1], holder))
            end--;
        for (int i = 0; i < end; i++) {
            if (i > 0 && separator != null)
                out.append(separator);
            Object value = _list[i];
            if (value instanceof Composer) {
                ((Composer) value).render(out, holder, true);
            } else if (value instanceof String[]) {
                String[] values = (String[]) value;
                for (int j = 0; j < values.length; j++) {
                    if (j > 0 && subSeparator != null)
                        out.append(subSeparator);
                    escape(out, values[j], holder);
                }
            } else if (value != null) {
                escape(out, value.toString(), holder);
            }
        }
    }

    private static boolean isEmpty(Object value, DelimiterHolder holder) {
        if (value instanceof Composer) {
            StringBuffer text = new StringBuffer();
            ((Composer) value).render(text, holder, true);
            value = text;
        }
        return value == null || value.toString().length() == 0;
    }

    private static void escape(StringBuffer out, String value, DelimiterHolder holder) {
        String release = (holder == null) ? null : holder.getReleaseCharacter();
        if (value == null || release == null || release.length() == 0) {
            if (value != null)
                out.append(value);
            return;
        }
        String[] specials = { holder.getRecordDelimiter(), holder.getFieldDelimiter(),
                              holder.getSubfieldDelimiter(), release };
        int i = 0;
        while (i < value.length()) {
            String found = null;
            for (String special : specials)
                if (special != null && special.length() > 0 && value.startsWith(special, i))
                    found = special;
            if (found == null) {
                out.append(value.charAt(i++));
            } else {
                out.append(release).append(found);
                i += found.length();
            }
        }
    }
}
