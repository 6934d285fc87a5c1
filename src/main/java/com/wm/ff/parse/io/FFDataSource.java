package com.wm.ff.parse.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A source of record data. Chars are read as from any Reader; byte sources also keep track of the
 * bytes each char took, so byte positions can be mapped to chars.
 */
public abstract class FFDataSource extends BufferedReader {

  /**
   * A source with no data. It is handed out by many callers, so closing it does nothing.
   */
  public final static FFDataSource EMPTY_DATA_SOURCE =
    new CharFFDataSource(FFFactory.EMPTY_READER, null) {
      public void close() {
        //empty
      }
    };

  protected FFDataSource(Reader in) {
    super(in);
  }

  /**
   * Reads raw bytes from the underlying stream, without decoding.
   * @return the number of bytes read, or -1 at the end of the stream
   */
  public abstract int readBytes(byte[] target, int start, int length) throws IOException;

  /**
   * A new source of the same kind and encoding over the stream.
   */
  public abstract FFDataSource getFFDataSource(InputStream in) throws IOException;

  /**
   * The bytes this source was made from, or null when it was made from a stream or a reader.
   */
  public abstract byte[] getBytes();

  /**
   * Takes the next <code>count</code> units (bytes for a byte source, chars otherwise) off this
   * source into a source of their own; EMPTY_DATA_SOURCE when none is left.
   */
  public abstract FFDataSource getSubDataSource(int count) throws IOException;

  /**
   * True when positions in the data count bytes, which then have to be mapped to chars.
   */
  public abstract boolean requiresOffsetting();

  public abstract boolean isByteSource();

  public abstract String getEncoding();

  /**
   * The bytes taken by the chars read since the last call, tied to <code>data</code>, the text
   * they made; null for a source that does not track bytes.
   */
  public CharBoundaryTracker getBoundaryTracker(String data) {
    return null;
  }
}
