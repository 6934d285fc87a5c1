package com.wm.ff.parse.io;

import com.softwareag.g11n.io.charset.wmCharset;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Does the charset work with the JDK's charsets. Byte sources are made only for a named,
 * supported encoding; the other methods take a null encoding as the platform default, as the
 * record parsers do. An unsupported encoding gives null.
 */
public class FFFactory_JVM14 implements FFFactory_JVM14_INF {

  public FFFactory_JVM14() {
    //empty
  }

  /**
   * The JDK charset of that name, the platform default for null, or null when the name is not
   * a supported charset.
   */
  protected static Charset getCharset(String encoding) {
    if (encoding == null) {
      return Charset.defaultCharset();
    }
    try {
      if (Charset.isSupported(encoding)) {
        return Charset.forName(encoding);
      }
    } catch (IllegalArgumentException e) {
      // an illegal name is not supported either
    }
    return null;
  }

  public FFDataSink createFFDataSink(OutputStream out, String encoding, int pad, char padChar) {
    Charset cs = getCharset(encoding);
    if (cs == null) {
      return null;
    }
    return new CharFFDataSink(new OutputStreamWriter(out, cs), out, pad, padChar, encoding);
  }

  /**
   * A source that tracks the bytes of each char, or null (a char source is then made) when the
   * encoding is null or not supported.
   */
  public FFDataSource getFFDataSource(InputStream in, String encoding, boolean isBinaryData) {
    if (encoding == null || getCharset(encoding) == null) {
      return null;
    }
    return new ByteFFDataSource(in, wmCharset.forName(encoding), true);
  }

  public byte[] encode(String toEncode, String encoding) {
    Charset cs = getCharset(encoding);
    return cs == null ? null : toEncode.getBytes(cs);
  }

  public Reader getReader(InputStream in, String encoding) {
    Charset cs = getCharset(encoding);
    return cs == null ? null : new InputStreamReader(in, cs);
  }

  public Writer getWriter(OutputStream out, String encoding) {
    Charset cs = getCharset(encoding);
    return cs == null ? null : new OutputStreamWriter(out, cs);
  }

  public InputStream getInputStream(String string, String encoding) {
    Charset cs = getCharset(encoding);
    return cs == null ? null : new ByteArrayInputStream(string.getBytes(cs));
  }

  public String decode(byte[] bytes, String encoding) {
    Charset cs = getCharset(encoding);
    return cs == null ? null : new String(bytes, cs);
  }

  public String[] getSupportedEncodings() {
    return Charset.availableCharsets().keySet().toArray(new String[0]);
  }

  /**
   * False when the encoding is not supported or cannot encode chars at all.
   */
  public boolean canEncode(char c, String encoding) {
    Charset cs = getCharset(encoding);
    return cs != null && cs.canEncode() && cs.newEncoder().canEncode(c);
  }
}
