package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.ff.parse.io.CharFFDataSink;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import org.junit.Test;

public class FixedAndVariableLengthTest {

  static FFDataSource source(byte[] data, String enc) throws IOException {
    return FFFactory.createDataSource(new ByteArrayInputStream(data), enc);
  }

  @Test
  public void fixedLengthRecordsFromByteAndCharSources() throws IOException {
    for (String enc : new String[] {"UTF-8", null}) {
      FFDataSource src = source("abcdefgh".getBytes("US-ASCII"), enc);
      assertEquals("UTF-8".equals(enc), src.isByteSource());
      ParserBase status = new ParserBase(src, enc);
      FixedLengthParser parser = new FixedLengthParser(3);
      assertEquals("abc", parser.getNextElement(src, status).getRawData());
      assertEquals("def", parser.getNextElement(src, status).getRawData());
      ParsedElement last = parser.getNextElement(src, status);
      assertEquals("gh", last.getRawData());
      assertEquals(2, last.getRawSize());
      assertNull(parser.getNextElement(src, status));
    }
  }

  @Test
  public void fixedLengthSlicesSplitIntoFieldsWithAFieldDelimiter() throws IOException {
    FFDataSource src = source("a:b,c\nd,,e".getBytes("US-ASCII"), "UTF-8");
    ParserBase status = new ParserBase(src, "UTF-8");
    // the record delimiter is ignored: each slice is one record
    status.setDelimiters(new int[] {'\n', ',', ':'});
    status.setSkipWhiteSpace(true);
    FixedLengthParser parser = new FixedLengthParser(5);
    ParsedElement rec = parser.getNextElement(src, status);
    assertEquals("a:b,c", rec.getRawData());
    assertEquals(2, rec.getChildCount());
    // a whole field keeps its subfield delimiters; its value is its first subfield
    assertEquals("a:b", rec.getFieldString(0, true));
    assertEquals("a", rec.getFieldString(0, false));
    assertEquals("c", rec.getFieldString(1, false));
    assertNull(rec.getFieldString(2, true));
    rec = parser.getNextElement(src, status);
    assertEquals("\nd,,e", rec.getRawData());
    assertEquals(3, rec.getChildCount());
    assertEquals("\nd", rec.getFieldString(0, true));
    assertEquals("", rec.getFieldString(1, true));
    assertNull(parser.getNextElement(src, status));
  }

  @Test
  public void fixedLengthWritingPadsAndCuts() throws IOException {
    FixedLengthParser parser = new FixedLengthParser(5);
    StringWriter w = new StringWriter();
    parser.appendRecord("ab", w);
    parser.appendRecord("abcdefg", w);
    parser.appendRecord(null, w);
    assertEquals("ab   abcde", w.toString());

    // a sink pads to the record length only when asked to pad
    for (int pad = 0; pad < 2; pad++) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      FFDataSink sink = FFFactory.createFFDataSink(out, "UTF-8", pad, '.');
      parser.setup(sink);
      parser.startRecord(sink);
      sink.write("ab");
      parser.endRecord(sink);
      sink.flush();
      assertEquals(pad == 0 ? "ab" : "ab...", out.toString("UTF-8"));
    }
  }

  @Test
  public void variableLengthRecordsWrittenAndReadBack() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CharFFDataSink sink = (CharFFDataSink) FFFactory.createFFDataSink(out, "UTF-8", 0, ' ');
    VariableLengthParser parser = new VariableLengthParser();
    parser.appendRecord("h\u00e9llo", sink);
    parser.startRecord(sink);
    sink.write("abc");
    parser.endRecord(sink);
    sink.flush();
    byte[] data = out.toByteArray();
    // the prefix counts the bytes of the body
    assertArrayEquals(new byte[] {0, 6}, new byte[] {data[0], data[1]});
    assertEquals(13, data.length);

    FFDataSource src = source(data, "UTF-8");
    ParserBase status = new ParserBase(src, "UTF-8");
    ParsedElement rec = parser.getNextElement(src, status);
    assertEquals("h\u00e9llo", rec.getRawData());
    assertEquals("\u0000\u0006", rec.getPrependRawData());
    assertEquals("abc", parser.getNextElement(src, status).getRawData());
    assertNull(parser.getNextElement(src, status));
  }

  @Test
  public void variableLengthTruncationAndPlainWritersAreIOExceptions() throws IOException {
    byte[][] data = {{0}, {0, 5, 'a', 'b'}};
    String[] keys = {"000014.000002", "000014.000003"};
    for (int i = 0; i < data.length; i++) {
      FFDataSource src = source(data[i], "UTF-8");
      try {
        new VariableLengthParser().getNextElement(src, new ParserBase(src, "UTF-8"));
        fail("no IOException");
      } catch (IOException e) {
        assertEquals(Util.getMessage(keys[i]), e.getMessage());
      }
    }
    try {
      new VariableLengthParser().appendRecord("a", new StringWriter());
      fail("no IOException");
    } catch (IOException e) {
      assertEquals(Util.getMessage("000014.000004"), e.getMessage());
    }
  }
}
