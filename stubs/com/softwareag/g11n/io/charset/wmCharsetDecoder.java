// Stand-in for the host's charset library: decodes one char at a time from a stream through a
// JDK CharsetDecoder.
package com.softwareag.g11n.io.charset;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Reads single bytes, never past the end of the char being decoded, so mark/reset and raw byte
 * reads on the same stream stay exact. A char that decodes to more than one char unit (a
 * surrogate pair) hands out the following units on the next calls, with a count of 0.
 */
public class wmCharsetDecoder {

  /** Returned by readChar when no char came; getLastError says why. */
  private static final char NO_CHAR = '\uFFFF';

  private final CharsetDecoder _decoder;
  private final ByteBuffer _in = ByteBuffer.allocate(32);
  private final CharBuffer _out = CharBuffer.allocate(8);
  /** Chars decoded but not yet handed out. */
  private final StringBuilder _pending = new StringBuilder();
  private CoderResult _lastError;
  private int _count;

  protected wmCharsetDecoder(CharsetDecoder decoder) {
    _decoder = decoder;
  }

  public char readChar(InputStream in) throws IOException {
    try {
      return decode(in, false);
    } catch (CharsetStateChangeNotification e) {
      // not reached: state changes are only reported when asked for
      throw new IllegalStateException(e);
    }
  }

  /**
   * With reportStateChange, bytes that change the decoder's state without giving a char throw
   * CharsetStateChangeNotification once consumed; otherwise they count toward the next char.
   */
  public char readChar(InputStream in, boolean reportStateChange)
    throws IOException, CharsetStateChangeNotification {
    return decode(in, reportStateChange);
  }

  private char decode(InputStream in, boolean reportStateChange)
    throws IOException, CharsetStateChangeNotification {
    _lastError = null;
    _count = 0;
    if (_pending.length() > 0) {
      char c = _pending.charAt(0);
      _pending.deleteCharAt(0);
      return c;
    }
    _in.clear();
    while (true) {
      int b = in.read();
      if (b == -1) {
        // bytes left over that give no char: the data ended inside a char
        if (_in.position() > 0) {
          _lastError = CoderResult.UNDERFLOW;
          _in.clear();
        }
        return NO_CHAR;
      }
      _count++;
      if (!_in.hasRemaining()) {
        // no char is this long: the bytes cannot be decoded
        _lastError = CoderResult.malformedForLength(_in.position());
        _in.clear();
        return NO_CHAR;
      }
      _in.put((byte) b);
      _in.flip();
      _out.clear();
      CoderResult result = _decoder.decode(_in, _out, false);
      _in.compact();
      if (result.isError()) {
        _lastError = result;
        _in.clear();
        return NO_CHAR;
      }
      _out.flip();
      if (_out.hasRemaining()) {
        char c = _out.get();
        _pending.append(_out);
        return c;
      }
      if (_in.position() == 0 && reportStateChange) {
        // every byte was taken and no char came: an escape sequence
        throw new CharsetStateChangeNotification();
      }
    }
  }

  /**
   * Why the last readChar gave no char: null at a clean end of data, CoderResult.UNDERFLOW
   * when the data ended inside a char, a malformed or unmappable result for bad bytes.
   */
  public CoderResult getLastError() {
    return _lastError;
  }

  /**
   * The bytes the last char, or escape sequence, took.
   */
  public int getCount() {
    return _count;
  }

  public void reset() {
    _decoder.reset();
    _pending.setLength(0);
    _in.clear();
    _lastError = null;
    _count = 0;
  }
}
