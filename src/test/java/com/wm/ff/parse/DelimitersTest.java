/*
 * Tests how DelimiterExtractorContainer fills a ParserBase with delimiters and format values read
 * from the start of the data, and that DelimiterParser then reads the same source from its first
 * byte. The read helper builds a fresh source and status on each call, so nothing carries over
 * between reads. Cases cover the EDI extractor on X12, on EDIFACT with and without UNA, and on
 * TRADACOMS data; a fixed record delimiter; extractors loaded from raw IData; and the IOException
 * for input that is too short or unknown.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

public class DelimitersTest {

    /**
     * An X12 ISA header whose characters set the delimiters checked below: * after ISA separates
     * fields, > separates subfields and the closing ~ ends the record, so substring(0, 105) is the
     * record without its ~.
     */
    static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         "
        + "*ZZ*RECEIVER       *210101*1200*U*00401*000000001*0*P*>~";

    FFDataSource src;
    ParserBase status;

    /**
     * Each call replaces src and status, so one test can read a second input with the same
     * container.
     */
    void read(DelimiterExtractorContainer container, String data) throws Exception {
        src = FFFactory.createDataSource(new ByteArrayInputStream(data.getBytes("UTF-8")), "UTF-8");
        status = new ParserBase(src, "UTF-8");
        container.getDelimiters(src, status);
    }

    /** The EDI extractor finds the X12 delimiters; the parser then reads from the start. */
    @Test
    public void findsX12DelimitersFromTheISA() throws Exception {
        read(DelimiterExtractorContainer.getEDIExtractor(), ISA + "GS*PO*A>B~IEA*1~");
        // Delimiters come back as record, field, subfield; a release char of -1 means none is set.
        // IEA, the tag of the last segment here, is reported as the last valid key.
        assertArrayEquals(new int[] {'~', '*', '>'}, status.getDelimiters());
        assertEquals("IEA", status.getLastValidKey());
        assertEquals(-1, status.getReleaseChar());
        assertFalse(status.isTradacoms());
        DelimiterParser parser = new DelimiterParser();
        ParsedElement isa = parser.getNextElement(src, status);
        assertEquals(ISA.substring(0, 105), isa.getRawData());
        assertEquals("ISA", isa.getFieldString(0, true));
        ParsedElement gs = parser.getNextElement(src, status);
        // In GS*PO*A>B field 2 is A>B, and > splits it so that subfield 1 is B.
        assertEquals("B", gs.get(2).get(1).getRawData());
    }

    @Test
    public void fixedRecordDelimiter() throws Exception {
        read(DelimiterExtractorContainer.getFixedRecordDelimiterExtractor('\n'), "a,b\nc");
        // Only the record delimiter is set and field and subfield are -1, so the comma stays
        // inside the record data.
        assertArrayEquals(new int[] {'\n', -1, -1}, status.getDelimiters());
        assertEquals("a,b", new DelimiterParser().getNextElement(src, status).getRawData());
    }

    @Test
    public void edifactWithUNAReadsItsServiceString() throws Exception {
        // The UNA string gives, in order, subfield |, field *, decimal , and release #, and ~ then
        // ends records. A#*B is therefore the single field A*B, and the UNA string comes back as a
        // first record.
        read(DelimiterExtractorContainer.getEDIExtractor(), "UNA|*,# ~UNB*UNOA|1*A#*B~UNZ*1~");
        assertArrayEquals(new int[] {'~', '*', '|'}, status.getDelimiters());
        assertEquals('#', status.getReleaseChar());
        assertEquals(",", ValuesEmulator.getString(status.getFormatInfo(), "DecimalCharacter"));
        assertEquals("UNZ", status.getLastValidKey());
        DelimiterParser parser = new DelimiterParser();
        assertEquals("UNA|*,# ", parser.getNextElement(src, status).getRawData());
        ParsedElement unb = parser.getNextElement(src, status);
        assertEquals("UNOA", unb.getFieldString(1, false));
        assertEquals("A*B", unb.getFieldString(2, true));
    }

    @Test
    public void edifactWithoutUNAUsesTheDefaults() throws Exception {
        read(DelimiterExtractorContainer.getEDIExtractor(), "UNB+UNOA:1+SENDER'");
        // Without UNA the EDIFACT defaults apply: ' record, + field, : subfield, ? release, with
        // no decimal character in the format info.
        assertArrayEquals(new int[] {'\'', '+', ':'}, status.getDelimiters());
        assertEquals('?', status.getReleaseChar());
        assertNull(ValuesEmulator.get(status.getFormatInfo(), "DecimalCharacter"));
    }

    @Test
    public void tradacomsSplitsTheTagAtTheSeparator() throws Exception {
        // TRADACOMS data gets four delimiters, the first = set apart as the tag separator.
        // STX=ANA:1+A=B thus gives the tag STX, ANA:1 with subfield 1 equal to 1, and A=B, whose =
        // stays data.
        read(DelimiterExtractorContainer.getEDIExtractor(), "STX=ANA:1+A=B'END=1'");
        assertTrue(status.isTradacoms());
        assertArrayEquals(new int[] {'\'', '=', '+', ':'}, status.getDelimiters());
        assertEquals("END", status.getLastValidKey());
        ParsedElement stx = new DelimiterParser().getNextElement(src, status);
        assertEquals(3, stx.getChildCount());
        assertEquals("STX", stx.getFieldString(0, true));
        assertEquals("1", stx.get(1).get(1).getRawData());
        assertEquals("A=B", stx.getFieldString(2, true));
    }

    @Test
    public void tooShortOrUnknownDataIsAnError() throws Exception {
        // Each case pairs an input with a code its IOException message must contain: two inputs
        // cut off too early, and one that starts with an unrecognised tag.
        String[][] cases = {{"UN", "000019.000001"}, {ISA.substring(0, 60), "000019.000001"},
            {"XYZ+1'", "000019.000002"}};
        for (String[] c : cases) {
            try {
                read(DelimiterExtractorContainer.getEDIExtractor(), c[0]);
                fail(c[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }

    /** Raw IData: a CR LF record delimiter, a tagged field delimiter and a raw format extractor. */
    @Test
    public void rawIDataExtractorsAndTrueCRLF() throws Exception {
        // Raw extractor IData: type 1 sets the CR LF record delimiter, and type 2 takes the field
        // delimiter at Position 0 after the HDR tag, which is | in HDR|x!.
        IData[] extractors = {
            IDataFactory.create(new Object[][] {{"DelimiterType", "1"}, {"Delimiter", "\r\n"}}),
            IDataFactory.create(new Object[][] {{"DelimiterType", "2"}, {"RecordTag", "HDR"}, {"Position", "0"}})};
        // The type 5 format extractor reads Position 2 after the HDR tag: in HDR|x! position 0 is
        // |, 1 is x and 2 is !, stored under the Name Mark.
        IData format = IDataFactory.create(new Object[][] {{"Name", "Mark"},
            {"FormatExtractor", IDataFactory.create(new Object[][] {{"DelimiterType", "5"}, {"RecordTag", "HDR"}, {"Position", "2"}})}});
        DelimiterExtractorContainer container = new DelimiterExtractorContainer();
        container.setRawIData(IDataFactory.create(new Object[][] {{"Extractors", extractors},
            {"FormatInfo", new IData[] {format}}}));
        read(container, "HDR|x!\r\nA|b\r\n");
        // The two-char CR LF record delimiter is kept as CR with trueCRLF set, so a lone CR would
        // not end a record.
        assertTrue(status.trueCRLF());
        assertEquals(Arrays.toString(new int[] {'\r', '|', -1}), Arrays.toString(status.getDelimiters()));
        assertEquals("!", ValuesEmulator.getString(status.getFormatInfo(), "Mark"));
        DelimiterParser parser = new DelimiterParser();
        assertEquals("HDR|x!", parser.getNextElement(src, status).getRawData());
        assertEquals("b", parser.getNextElement(src, status).getFieldString(1, true));
        // Data without the tag has no field delimiter and no format value.
        read(container, "ABC|x!\r\n");
        assertEquals(Arrays.toString(new int[] {'\r', -1, -1}), Arrays.toString(status.getDelimiters()));
        assertNull(ValuesEmulator.get(status.getFormatInfo(), "Mark"));

        // An extractor copied through getIData is equal to the original, but a CR record extractor
        // built directly is not equal to this CR LF one.
        DelimiterExtractor crlf = container.getDelimiterExtractor(DelimiterExtractor.RECORD);
        DelimiterExtractor copy = new DelimiterExtractor.ExtractorImpl();
        copy.setIData(crlf.getIData());
        assertEquals(crlf, copy);
        assertNotEquals(new DelimiterExtractor.ExtractorImpl('\r', DelimiterExtractor.RECORD), copy);
    }
}
