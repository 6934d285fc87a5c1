/*
 * Tests how DelimiterParser reads and writes delimited records. Each reading test builds an
 * FFDataSource over UTF-8 bytes and a ParserBase that holds the delimiters, either set directly or
 * filled in by an extractor. It then calls getNextElement with that same source and status until
 * it returns null. The writing test prepares a Composer through preProcessRecord and checks both
 * appendRecord and the setup, startRecord, write, endRecord order on a sink.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import org.junit.Test;

public class DelimiterParserTest {

    static FFDataSource source(String data) throws Exception {
        return FFFactory.createDataSource(new ByteArrayInputStream(data.getBytes("UTF-8")), "UTF-8");
    }

    /**
     * The varargs give the delimiters by level, record first: status(src, '\r', ',') makes CR the
     * record delimiter and comma the field delimiter.
     */
    static ParserBase status(FFDataSource src, int... delims) {
        ParserBase status = new ParserBase(src, "UTF-8");
        status.setDelimiters(delims);
        return status;
    }

    /** Records, fields and subfields, with the release char, as EDIFACT sets them. */
    @Test
    public void readsRecordsFieldsAndSubfields() throws Exception {
        // The EDIFACT extractor makes quote end a record, plus split fields, colon split subfields
        // and question mark release the next char, so in FTX the released + ' : stay data.
        FFDataSource src = source("UNH+1+ORDERS:D:96A'FTX+a?+b?'c?:d:e'");
        ParserBase status = new ParserBase(src, "UTF-8");
        DelimiterExtractorContainer.getEDIFACTExtractor().getDelimiters(src, status);
        DelimiterParser parser = new DelimiterParser();

        ParsedElement e = parser.getNextElement(src, status);
        assertEquals("UNH+1+ORDERS:D:96A", e.getRawData());
        assertEquals(3, e.getChildCount());
        // With true getFieldString gives the whole field ORDERS:D:96A, with false only its first
        // subfield; get(2).get(2) is the third subfield, 96A.
        assertEquals("ORDERS:D:96A", e.getFieldString(2, true));
        assertEquals("ORDERS", e.getFieldString(2, false));
        assertEquals("96A", e.get(2).get(2).getRawData());
        // A field with no subfield delimiter in it still has one child here, unlike the case below
        // where no subfield delimiter is set at all.
        assertEquals(1, e.get(1).getChildCount());

        e = parser.getNextElement(src, status);
        // The record's raw data keeps the ? release chars, but field and subfield values come back
        // without them: c?:d does not split, while the unreleased :e does.
        assertEquals("FTX+a?+b?'c?:d:e", e.getRawData());
        assertEquals(2, e.getChildCount());
        assertEquals("a+b'c:d:e", e.getFieldString(1, true));
        assertEquals("a+b'c:d", e.get(1).get(0).getRawData());
        assertEquals("e", e.get(1).get(1).getRawData());
        assertNull(parser.getNextElement(src, status));
    }

    @Test
    public void recordEndsAtCrLfOnlyWhenTrueCRLF() throws Exception {
        // With trueCRLF a CR ends a record only when LF follows it, so c\rd\r keeps its lone CRs
        // and the CR LF after it ends the record; the last record needs no delimiter.
        FFDataSource src = source("a,b\r\nc\rd\r\r\nlast");
        ParserBase status = status(src, '\r', ',');
        status.setTrueCRLF(true);
        DelimiterParser parser = new DelimiterParser();
        ParsedElement e = parser.getNextElement(src, status);
        assertEquals("a,b", e.getRawData());
        assertEquals("b", e.getFieldString(1, true));
        assertEquals(0, e.get(1).getChildCount());
        assertEquals("c\rd\r", parser.getNextElement(src, status).getRawData());
        assertEquals("last", parser.getNextElement(src, status).getRawData());
        assertNull(parser.getNextElement(src, status));
    }

    @Test
    public void skipsWhiteSpaceBetweenRecordsAndKeepsEmptyRecords() throws Exception {
        // skipWhiteSpace drops the newline and spaces before B and after the last record; the
        // second quote of '' still makes an empty record with one field.
        FFDataSource src = source("A+1'\n  B+2''  \n");
        ParserBase status = status(src, '\'', '+');
        status.setSkipWhiteSpace(true);
        DelimiterParser parser = new DelimiterParser();
        assertEquals("A+1", parser.getNextElement(src, status).getRawData());
        assertEquals("B+2", parser.getNextElement(src, status).getRawData());
        ParsedElement empty = parser.getNextElement(src, status);
        assertEquals("", empty.getRawData());
        assertEquals(1, empty.getChildCount());
        assertNull(parser.getNextElement(src, status));
    }

    @Test
    public void quotedFieldKeepsItsDelimiters() throws Exception {
        // With " as quote escape, the first field keeps its comma and newline and "" inside it
        // gives one quote, b"c keeps its quote as data, and "" alone gives an empty field.
        FFDataSource src = source("\"x,\n\"\"y\"\"\",b\"c,\"\"\nnext");
        ParserBase status = status(src, '\n', ',');
        status.setQuoteEscape('"');
        DelimiterParser parser = new DelimiterParser();
        ParsedElement e = parser.getNextElement(src, status);
        assertEquals(3, e.getChildCount());
        assertEquals("x,\n\"y\"", e.getFieldString(0, true));
        assertEquals("b\"c", e.getFieldString(1, true));
        assertEquals("", e.getFieldString(2, true));
        assertEquals("next", parser.getNextElement(src, status).getRawData());
    }

    @Test
    public void writesRecordsWithTheirDelimiter() throws Exception {
        DelimiterParser parser = new DelimiterParser();
        Composer composer = parser.preProcessRecord(new Composer(),
            new DelimiterHolder("'", "+", ":", "?"));
        composer.put("NAD", 0);
        composer.put("a+b", 1);
        StringWriter w = new StringWriter();
        parser.appendRecord(composer.toString(), w);
        // Appending null adds nothing, so the output holds just the one record.
        parser.appendRecord(null, w);
        assertEquals("NAD+a?+b'", w.toString());

        StringWriter out = new StringWriter();
        FFDataSink sink = FFFactory.createEDIDataSink(out, 0, ' ');
        parser.setup(sink);
        parser.startRecord(sink);
        sink.write("UNT+2");
        parser.endRecord(sink);
        // endRecord writes the ' record delimiter after what was written since startRecord.
        assertEquals("UNT+2'", out.toString());
    }
}
