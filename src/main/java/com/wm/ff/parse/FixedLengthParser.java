package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Writer;

/**
 * Implementation of the fixed-length record parser.  Reads fixed amounts off the input stream
 * as a record.
 */

public class FixedLengthParser implements interfaces.RecordParser, IDataCodable {

    // IData keys for serialization/deserialization
    public static final String LENGTH_KEY = "RecordSize";

    /**
     * Record length in characters. It stays 0 until set by the constructor or setIData.
     */
    int _length = 0;

    public FixedLengthParser() {}

    public FixedLengthParser(int length) {
        _length = length;
    }

    public int getLength() {
        return _length;
    }

    // Localized Messages

    public static final String MSG_STREAM_TOO_SHORT = "000004.000000";
    public static final String MUST_BE_NATURAL_NUMBER = "000004.000001";

    /**
     * Reads next record based on FixedLengthRecordParser information
     * @return null when end of data is reached
     * @throws java.io.IOException
     */
    public ParsedElement getNextElement(FFDataSource src, ParseStatus status)
            throws IOException {
        ParsedElement retval = null;

        // check if status requires tracking of delimiters
        int[] delimiters = status.getDelimiters();
        // Without delimiter tracking, at most _length characters are read as the record. A short
        // final record is still returned, and null means nothing was left.
        if (delimiters == null) {

            // grab a data source at most LENGTH characters long
            FFDataSource subSrc = src.getSubDataSource(_length);

            char[] buf = new char[_length];
            int read = subSrc.read(buf, 0, buf.length);

            if (read > 0) { // there is something to parse
                String s = new String(buf, 0, read);
                retval = new FixedLengthParsedElement(s, subSrc.getBoundaryTracker(s), subSrc.getBytes());
            }

        } else { // we may have delimiters to watch for
            // The first delimiter slot is reset before the slice is parsed. The delimiter parser
            // then sees only this _length-character sub-source, and spaces inside it are kept.
            delimiters[0] = DelimiterExtractorContainer.NO_DELIMITER_INT;
            // suck up the first LENGTH characters
            FFDataSource subSrc = src.getSubDataSource(_length);

            ParseStatus tmpStatus = status.getTempStatus(subSrc);
            tmpStatus.setSkipWhiteSpace(false);

            DelimiterParser tmpParser = new DelimiterParser();
            retval = tmpParser.getNextElement(subSrc, tmpStatus);
            if (retval instanceof DelimitedParsedElement) {
                ((DelimitedParsedElement) retval).setBytes(subSrc.getBytes());
            }
            subSrc.close();
        }

        return retval;
    }

    /**
     * Writes the record, truncated or padded with spaces to the fixed length
     */
    public void appendRecord(String record, Writer w) throws IOException {
        // A null record writes nothing, not even padding. With _length 5, "ab" becomes "ab   " and
        // "abcdefg" becomes "abcde".
        if (record != null) {
            if (record.length() > _length) {
                record = record.substring(0, _length);
            }
            w.write(record);
            int len = record.length();
            for (int i = len; i < _length; i++) {
                w.write(" ");
            }
        }
    }

    /**
     * @return Full classpath name of the editor to use to edit this type of parser
     */
    public String getEditor() {
        return "com.wm.ff.ui.recordparser.FixedLengthRecordParser";
    }

    public void setIData(IData data) {
        // RecordSize is stored as a string. A missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        String tmp = (String) ValuesEmulator.get(data, LENGTH_KEY);
        _length = Integer.parseInt(tmp);
    }

    public IData getIData() {
        return IDataFactory.create(new Object[][]{ {"Type", "FixedLength"},
            {LENGTH_KEY, String.valueOf(_length)}});
    }

    /**
     * The sink is sized to exactly one record length.
     */
    public void setup(FFDataSink sink) {
        sink.setCapacity(_length);
    }

    public void startRecord(FFDataSink sink) {
        sink.startRecord();
    }

    public void endRecord(FFDataSink sink) throws IOException {
        sink.endRecord();
    }

    public Composer preProcessRecord(Composer cp, DelimiterHolder delimiterHolder) {
        return cp;
    }
}
