/*
 * Checks the data sources, sinks and charset helpers made by FFFactory. A source given an encoding
 * is a byte source, so fixed-length records and FixedPosExtractor offsets count bytes of the
 * encoded text. A source with no encoding counts chars. Sub sources, mark and reset mixed with
 * readBytes, decode failures as EncodingException, and the output order of writers and sinks are
 * covered too.
 */
package com.wm.ff.parse.io;

import static org.junit.Assert.*;

import com.wm.ff.parse.FixedLengthParser;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.ParserBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import org.junit.Test;

public class FFFactoryTest {

  /**
   * Encodes the text with enc and reads it back in the same encoding.
   */
  static FFDataSource source(String text, String enc) throws IOException {
    return FFFactory.createDataSource(FFFactory.getInputStream(text, enc), enc);
  }

  /** The text of bytes [offset, offset + len) of the next fixed-length record. */
  static String field(ParsedElement record, int offset, int len) {
    return (String) new NodeExtractorImpl.FixedPosExtractor(offset, len)
      .getRawElement(record, null, null);
  }

  static ParsedElement record(FFDataSource src, int length) throws IOException {
    // A fresh ParserBase is made on each call, but the source keeps its position, so calls read
    // consecutive records.
    return new FixedLengthParser(length).getNextElement(src, new ParserBase(src, src.getEncoding()));
  }

  @Test
  public void byteSourceKeepsBytePositionsOfMultiByteText() throws IOException {
    // \u00e9 takes 2 bytes in UTF-8 and \u65e5 takes 3
    FFDataSource src = source("\u00e9\u65e5abc\u65e5\u65e5xy", "UTF-8");
    assertTrue(src.isByteSource());
    // Eight bytes are é (2), 日 (3) and "abc" (3).
    ParsedElement rec = record(src, 8);
    assertEquals("\u00e9\u65e5abc", rec.getRawData());
    assertEquals(8, rec.getRawSize());
    // Offset 2 skips é's two bytes, and length 3 is exactly the bytes of 日.
    assertEquals("\u65e5", field(rec, 2, 3));
    // A length of -1 takes the rest of the record from offset 5.
    assertEquals("abc", field(rec, 5, -1));
    rec = record(src, 8);
    // The second record is 日日 (6 bytes) plus "xy" (2 bytes).
    assertEquals("\u65e5\u65e5xy", rec.getRawData());
    // Bytes 3 to 6 are the second 日 and "x".
    assertEquals("\u65e5x", field(rec, 3, 4));
  }

  @Test
  public void byteRangeGivesTheCharsThatStartInsideIt() throws IOException {
    // a range cutting into a char keeps only the chars starting inside it
    ParsedElement rec = record(source("\u00e9\u65e5a", "UTF-8"), 6);
    // Bytes 1 and 2 are the last byte of é and the first of 日, and only 日 starts inside the range,
    // so it comes back whole.
    assertEquals("\u65e5", field(rec, 1, 2));
    // Bytes 3 and 4 lie inside 日, so no char starts there.
    assertEquals("", field(rec, 3, 2));
    // Offset 6 is past the last byte of this 6-byte record.
    assertNull(field(rec, 6, 1));
    // a surrogate pair is one 4-byte char
    rec = record(source("a\ud83d\ude00b", "UTF-8"), 6);
    // a (1) + the emoji (4) + b (1) = 6 bytes.
    assertEquals(6, rec.getRawSize());
    assertEquals("\ud83d\ude00", field(rec, 1, 4));
    assertEquals("b", field(rec, 5, 1));
    // escape sequences take bytes but give no char: ESC $ B before the kanji, ESC ( B after it
    rec = record(source("a\u65e5b", "ISO-2022-JP"), 10);
    assertEquals("a\u65e5b", rec.getRawData());
    // a (1) + ESC $ B (3) + 日 (2) + ESC ( B (3) + b (1) = 10 bytes.
    assertEquals(10, rec.getRawSize());
    // Bytes 1 to 5 hold ESC $ B and the kanji's two bytes.
    assertEquals("\u65e5", field(rec, 1, 5));
    // Bytes 6 to 8 are only ESC ( B, so no char is given; widening the range to 4 bytes reaches b.
    assertEquals("", field(rec, 6, 3));
    assertEquals("b", field(rec, 6, 4));
  }

  @Test
  public void charSourceCountsCharsAndSubSourcesTakeItsUnits() throws IOException {
    // no encoding: the platform default, whatever it keeps of the text
    String text = FFFactory.decode(FFFactory.encode("\u00e9\u65e5ab", null), null);
    FFDataSource chars = source(text, null);
    assertFalse(chars.isByteSource());
    assertNull(chars.getBoundaryTracker("x"));
    ParsedElement rec = record(chars, 3);
    // The raw size of a char source's record is in chars.
    assertEquals(3, rec.getRawSize());
    assertEquals(text.substring(1, 3), field(rec, 1, 2));

    // a byte source's sub source holds bytes, a char source's chars
    FFDataSource bytes = source("\u00e9\u65e5", "UTF-8");
    // Takes é's two bytes from the byte source.
    FFDataSource sub = bytes.getSubDataSource(2);
    assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xA9}, sub.getBytes());
    assertEquals('\u00e9', sub.read());
    assertEquals(-1, sub.read());
    // Asking for more bytes than remain still gives the 日 that is left.
    assertEquals('\u65e5', bytes.getSubDataSource(9).read());

    // Now that the source is exhausted, a sub source comes back as the shared empty source.
    FFDataSource empty = bytes.getSubDataSource(1);
    assertSame(FFDataSource.EMPTY_DATA_SOURCE, empty);
    // the shared empty source is closed by parsers and must stay usable
    empty.close();
    assertEquals(-1, FFDataSource.EMPTY_DATA_SOURCE.read(new char[1], 0, 1));
  }

  @Test
  public void readBytesTakeTheBytesAfterTheCharsRead() throws IOException {
    byte[] data = {(byte) 0xC3, (byte) 0xA9, 'b', 0, 5};
    FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream(data), "UTF-8");
    src.mark(10);
    assertEquals('\u00e9', src.read());
    assertEquals('b', src.read());
    src.reset();
    assertEquals('\u00e9', src.read());
    byte[] buf = new byte[3];
    // After é has been read, readBytes returns the raw bytes that follow, including 0 and 5,
    // without decoding them.
    assertEquals(3, src.readBytes(buf, 0, 3));
    assertArrayEquals(new byte[] {'b', 0, 5}, buf);
  }

  @Test
  public void badBytesAreEncodingExceptions() throws IOException {
    // Each key is the expected message prefix for the input at the same index: 0xFF never appears
    // in UTF-8, and E6 97 is a three-byte sequence cut off at the end of the input.
    String[] keys = {"000021.000001", "000021.000000"};
    byte[][] data = {{'a', (byte) 0xFF, 'b'}, {'a', (byte) 0xE6, (byte) 0x97}};
    for (int i = 0; i < data.length; i++) {
      FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream(data[i]), "UTF-8");
      assertEquals('a', src.read());
      try {
        src.read();
        fail("no EncodingException");
      } catch (EncodingException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("[" + keys[i] + "]"));
      }
    }
  }

  @Test
  public void encodingHelpersUseTheJdkCharsets() throws IOException {
    byte[] latin = FFFactory.encode("\u00e9", "ISO-8859-1");
    assertArrayEquals(new byte[] {(byte) 0xE9}, latin);
    assertEquals("\u00e9", FFFactory.decode(latin, "ISO-8859-1"));
    // no encoding is the platform default, as for a status without one
    assertEquals("ab", FFFactory.decode("ab".getBytes(), null));
    try {
      FFFactory.encode("a", "no-such-charset");
      fail("encoded in an unknown charset");
    } catch (UnsupportedEncodingException e) {
      // expected
    }

    String[] all = FFFactory.getEncodings();
    assertTrue(Arrays.asList(all).contains("UTF-8"));
    String[] sorted = all.clone();
    Arrays.sort(sorted);
    // getEncodings returns the names already sorted.
    assertArrayEquals(sorted, all);

    assertTrue(FFFactory.canEncode('e', "US-ASCII"));
    assertFalse(FFFactory.canEncode('\u00e9', "US-ASCII"));
    // An unknown charset gives false, whereas encode throws for it.
    assertFalse(FFFactory.canEncode('e', "no-such-charset"));
  }

  @Test
  public void readersWritersAndSinksWriteInTheirEncoding() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Writer w = FFFactory.getWriter(out, "UTF-16BE");
    w.write("\u00e9");
    w.flush();
    // é in UTF-16BE is 00 E9.
    assertArrayEquals(new byte[] {0, (byte) 0xE9}, out.toByteArray());
    Reader r = FFFactory.getReader(new ByteArrayInputStream(out.toByteArray()), "UTF-16BE");
    assertTrue(r.markSupported());
    assertEquals('\u00e9', r.read());

    // text before the record, the padded record and raw bytes come out in order
    out.reset();
    // With capacity 3 and '*' padding, the one-byte é record is padded with two '*' when endRecord
    // is called.
    FFDataSink sink = FFFactory.createFFDataSink(out, "ISO-8859-1", 1, '*');
    sink.setCapacity(3);
    sink.write("<");
    sink.startRecord();
    sink.write("\u00e9");
    // The record bytes so far, before padding.
    assertArrayEquals(new byte[] {(byte) 0xE9}, sink.getRecordBytes());
    sink.endRecord();
    sink.writeBytes(new byte[] {1});
    sink.flush();
    assertArrayEquals(new byte[] {'<', (byte) 0xE9, '*', '*', 1}, out.toByteArray());

    // without a stream, raw bytes are decoded into the writer
    StringWriter sw = new StringWriter();
    // This sink writes to a Writer and has no byte stream.
    CharFFDataSink edi = (CharFFDataSink) FFFactory.createEDIDataSink(sw, 0, ' ');
    edi.write("a");
    // Raw bytes are decoded as UTF-8 and land between "a" and "b" in order.
    edi.getRawStream().write("\u00e9".getBytes("UTF-8"));
    edi.startRecord();
    edi.write("b");
    edi.endRecord();
    assertEquals("a\u00e9b", sw.toString());
  }
}
