package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records that end at the record delimiter of the status and splits them into fields and
 * subfields at its field and subfield delimiters. A char after the release char is data, and
 * inside a quoted part (the quote escape char) delimiters are data. Writes records followed by
 * the record delimiter of the DelimiterHolder given to preProcessRecord.
 */
public class DelimiterParser implements interfaces.RecordParser, IDataCodable {

    /** A delimiter that is not set */
    static final int NONE = -1;

    /** The delimiters the records are written with */
    DelimiterHolder _holder;

    public DelimiterParser() {}

    /**
     * Reads the next record: white space before it is skipped when the status says so, and it
     * ends at the record delimiter (CR followed by LF when the status says trueCRLF) or at the
     * end of the data.
     * @return an element whose raw data is the record text (without its delimiter), whose
     * children are the fields and whose fields' children are the subfields (when a subfield
     * delimiter is set); null when no data is left
     */
    public ParsedElement getNextElement(FFDataSource src, ParseStatus status)
            throws IOException {
        int[] delims = status.getDelimiters();
        boolean tradacoms = status.isTradacoms();
        int record = delimiter(delims, 0);
        // TRADACOMS: the separator after the segment tag ends field 0 only
        int tagSeparator = tradacoms ? delimiter(delims, 1) : NONE;
        int field = delimiter(delims, tradacoms ? 2 : 1);
        int subfield = delimiter(delims, tradacoms ? 3 : 2);
        int release = delimiter(status.getReleaseChar());
        int quote = delimiter(status.getQuoteEscape());
        boolean crlf = status.trueCRLF();

        int c = src.read();
        if (status.skipWhiteSpace()) {
            while (c != -1 && Character.isWhitespace((char) c))
                c = src.read();
        }
        if (c == -1)
            return null;

        StringBuilder raw = new StringBuilder();
        Splitter fields = new Splitter(subfield != NONE);
        boolean inTag = tagSeparator != NONE;
        boolean quoted = false;
        // true right after a closing quote: a quote there is a doubled, literal quote
        boolean closed = false;
        while (c != -1) {
            if (quoted) {
                raw.append((char) c);
                if (c == quote) {
                    quoted = false;
                    closed = true;
                } else {
                    fields.data(c);
                }
                c = src.read();
                continue;
            }
            if (c == quote && (closed || fields.atStart())) {
                raw.append((char) c);
                if (closed)
                    fields.data(c);
                quoted = true;
                closed = false;
                c = src.read();
                continue;
            }
            closed = false;
            if (c == record) {
                if (!crlf)
                    break;
                // CR ends the record only before LF; otherwise both are data (no peeking)
                int next = src.read();
                if (next == '\n')
                    break;
                raw.append((char) c);
                fields.data(c);
                c = next;
                continue;
            }
            raw.append((char) c);
            if (c == release) {
                int next = src.read();
                if (next == -1) {
                    // nothing to release: the char stays data
                    fields.data(c);
                    break;
                }
                raw.append((char) next);
                fields.data(next);
            } else if (c == field || (inTag && c == tagSeparator)) {
                fields.endField();
                inTag = false;
            } else if (c == subfield) {
                fields.endSubfield(c);
            } else {
                fields.data(c);
            }
            c = src.read();
        }
        String text = raw.toString();
        // hands the chars read to a new tracker, so a byte source does not keep them all
        src.getBoundaryTracker(text);
        return fields.getElement(text);
    }

    /** The delimiter at index, or NONE when the array lacks it or it means "no delimiter". */
    static int delimiter(int[] delims, int index) {
        if (delims == null || index >= delims.length)
            return NONE;
        return delimiter(delims[index]);
    }

    /** Values below 1 and 0xFFFF (a -1 narrowed to a char) mean "no delimiter". */
    static int delimiter(int value) {
        return (value <= 0 || value == 0xFFFF) ? NONE : value;
    }

    /**
     * Collects the fields and subfields of a record as its chars come. The text of a field is
     * its data with the subfield delimiters but without release and quote chars.
     */
    static class Splitter {
        final boolean _subfields;
        final List _fields = new ArrayList();
        final StringBuilder _field = new StringBuilder();
        final List _subs = new ArrayList();
        final StringBuilder _sub = new StringBuilder();
        /** false at the start of a field or subfield, where a quote opens a quoted part */
        boolean _started = false;

        Splitter(boolean subfields) {
            _subfields = subfields;
        }

        boolean atStart() {
            return !_started;
        }

        void data(int c) {
            _field.append((char) c);
            _sub.append((char) c);
            _started = true;
        }

        void endSubfield(int delim) {
            _subs.add(_sub.toString());
            _sub.setLength(0);
            _field.append((char) delim);
            _started = false;
        }

        void endField() {
            DelimitedParsedElement f = new DelimitedParsedElement(_field.toString());
            if (_subfields) {
                _subs.add(_sub.toString());
                for (int i = 0; i < _subs.size(); i++)
                    f.add(new DelimitedParsedElement((String) _subs.get(i)));
            }
            _fields.add(f);
            _field.setLength(0);
            _sub.setLength(0);
            _subs.clear();
            _started = false;
        }

        DelimitedParsedElement getElement(String text) {
            endField();
            DelimitedParsedElement retval = new DelimitedParsedElement(text);
            for (int i = 0; i < _fields.size(); i++)
                retval.add((ParsedElement) _fields.get(i));
            return retval;
        }
    }

    /**
     * Writes the record followed by the record delimiter of the holder given to
     * preProcessRecord. A null record writes nothing.
     */
    public void appendRecord(String record, Writer w) throws IOException {
        if (record != null) {
            w.write(record);
            String delim = getRecordDelimiter();
            if (delim != null)
                w.write(delim);
        }
    }

    /** Remembers the holder for writing and gives it to the composer. */
    public Composer preProcessRecord(Composer composer, DelimiterHolder delimiterHolder) {
        _holder = delimiterHolder;
        composer.setDelimiters(delimiterHolder);
        return composer;
    }

    String getRecordDelimiter() {
        return _holder == null ? null : _holder.getRecordDelimiter();
    }

    public String getEditor() {
        return "com.wm.ff.ui.recordparser.DelimitedRecordParser";
    }

    public void setup(FFDataSink sink) {
        // nothing to set up: records have no fixed size
    }

    public void startRecord(FFDataSink sink) {
        sink.startRecord();
    }

    /** Writes the record delimiter to the sink, then ends the record. */
    public void endRecord(FFDataSink sink) throws IOException {
        String delim = getRecordDelimiter();
        if (delim != null)
            sink.write(delim);
        sink.endRecord();
    }

    /** The parser has no settings of its own. */
    public void setIData(IData data) {
    }

    public IData getIData() {
        return IDataFactory.create(new Object[][]{ {TYPE_KEY, "Delimited"} });
    }
}
