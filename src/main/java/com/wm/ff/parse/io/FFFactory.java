package com.wm.ff.parse.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;

public class FFFactory {
  
  /**
   * Every factory method asks this helper first and falls back to plain JDK classes when it
   * returns null.
   */
  protected static FFFactory_JVM14_INF forJVM14 = new FFFactory_JVM14();
  
  /**
   * This reader is always at end of input. ByteFFDataSource passes it to its superclass because it
   * reads through its own decoder.
   */
  public final static Reader EMPTY_READER = new Reader() {
    public int read(char[] buf, int start, int length) throws IOException {
      return -1;
    }
    public void close() throws IOException {
      //empty
    }
  };

  public final static InputStream EMPTY_INPUT_STREAM = new InputStream() {
    public int read() throws IOException {
      return -1;
    }
    public void close() {
      //empty
    }
  };
  
  /**
   * Creates a char based sink over the writer using the "UTF8" encoding
   * name.
   * 
   * @param w
   * @param pad
   * @param padChar
   * @return
   */ 
  public static FFDataSink createEDIDataSink(Writer w,
                                             int pad,
                                             char padChar) { 
    // No OutputStream is passed, so the sink has only the writer to write to.
    return new CharFFDataSink(w, null, pad, padChar, "UTF8");
  }

  /**
   * Creates a sink for the output stream.  If the JVM specific factory
   * cannot create one, a char based sink using the given encoding is
   * returned.
   * 
   * @param out
   * @param encoding
   * @param pad
   * @param padChar
   * @return
   */
  public static FFDataSink createFFDataSink(OutputStream out,
                                            String encoding,
                                            int pad,
                                            char padChar) throws IOException {
    FFDataSink retval = forJVM14.createFFDataSink(out, encoding, pad, padChar);
    if (retval == null) {
      // In this fallback the encoding must not be null. OutputStreamWriter throws
      // NullPointerException for a null charset name.
      Writer w = new OutputStreamWriter(out,encoding);
      retval = new CharFFDataSink(w, out, pad, padChar, encoding);
    }
    return retval;
  }
  
  /**
   * Method to create either a ByteFFDataSource if the JVM supports the functionality
   * and if the encoding passed in is a supported Charset, or it will return 
   * a CharFFDataSource otherwise
   * @param in
   * @param encoding
   * @return
   * @throws UnsupportedEncodingException
   */
  public static FFDataSource createDataSource(InputStream in,
                                              String encoding,
                                              boolean isBinaryData) throws UnsupportedEncodingException {    
    FFDataSource retval = forJVM14.getFFDataSource(in, encoding, isBinaryData);
    boolean useCharSource = true;
    if (retval == null ) {
      retval = new CharFFDataSource(in, encoding, true);
    }
    return retval;
  }
  
  public static FFDataSource createDataSource(InputStream in,
                                              String encoding) throws UnsupportedEncodingException {
    return createDataSource(in, encoding, false);
  }

  public static byte[] encode(String toEncode, String encoding) throws UnsupportedEncodingException {
    byte[] retval = forJVM14.encode(toEncode,encoding);
    if (retval == null) {
      retval = toEncode.getBytes(encoding);
    }
    return retval;
  }

  public static Reader getReader(InputStream in, String encoding) throws UnsupportedEncodingException {
    Reader retval = forJVM14.getReader(in,encoding);
    if (retval == null) {
      // A null encoding falls back to the platform default.
      if(encoding != null) {
        retval = new InputStreamReader(in, encoding);
      } else {
        retval = new InputStreamReader(in);
      }
    }
    // The reader is wrapped when needed so that the one returned always supports mark and reset.
    if ((retval != null)
        && (!retval.markSupported())) {
      retval = new BufferedReader(retval);
    }

    return retval;
  }
  
  public static Writer getWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
    Writer retval = forJVM14.getWriter(out,encoding);
    if (retval == null) {
      if(encoding != null) {
        retval = new OutputStreamWriter(out, encoding);
      } else {
        retval = new OutputStreamWriter(out);
      }
    }
    return retval;
  }

  public static InputStream getInputStream(String string, String encoding) throws IOException {
    InputStream retval = forJVM14.getInputStream(string,encoding);
    if (retval == null) {
      retval = new ByteArrayInputStream(string.getBytes(encoding));
    }
    return retval;
  }

  public static String decode(byte[] bytes, String encoding) throws UnsupportedEncodingException {
    String retval = forJVM14.decode(bytes, encoding);
    if (retval == null) {
      retval = new String(bytes, encoding);
    }
    return retval;
  }
  
  public static String[] getEncodings() {
    String[] retval = forJVM14.getSupportedEncodings();
    if (retval != null) {
      if (retval.length > 0) {
        // The array is sorted in place. A null result is returned unchanged.
        Arrays.sort(retval);
      }
    }
    return retval;
  }
  
  public static boolean canEncode(char c, String encoding) {
    return forJVM14.canEncode(c, encoding);
  }
}
