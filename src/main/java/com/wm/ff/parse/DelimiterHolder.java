package com.wm.ff.parse;

/**
 * The delimiters a record is written with. A null delimiter means there is none.
 */
public class DelimiterHolder {

    String _record;
    String _field;
    String _subfield;
    String _release;

    public DelimiterHolder(String record, String field, String subfield, String release) {
        _record = record;
        _field = field;
        _subfield = subfield;
        _release = release;
    }

    public String getRecordDelimiter() {
        return _record;
    }

    public String getFieldDelimiter() {
        return _field;
    }

    public String getSubfieldDelimiter() {
        return _subfield;
    }

    public String getReleaseCharacter() {
        return _release;
    }
}
