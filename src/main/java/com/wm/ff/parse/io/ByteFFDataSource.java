package com.wm.ff.parse.io;

import com.softwareag.g11n.io.charset.CharsetStateChangeNotification;
import com.softwareag.g11n.io.charset.wmCharset;
import com.softwareag.g11n.io.charset.wmCharsetDecoder;
import com.wm.ff.parse.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CoderResult;

/**
 * Decodes bytes one char at a time through a wmCharset decoder. A boundary tracker records how
 * many bytes each char took, so char positions can be mapped back to byte offsets.
 */
public class ByteFFDataSource extends FFDataSource {

  protected InputStream _inStream;
  protected CharBoundaryTracker_MultiByte _boundaryTracker;
  protected InternalReader _internalReader;
  protected byte[] _bytes;

  protected wmCharset _charset;
  protected wmCharsetDecoder _decoder;

  /**
   * Synchronization object used when accessing the methods of the
   * non-stateful decoder.
   */
  private static String lock = "";

  /**
   * An assumption is that this is used anywhere where chars are
   * consumed, i.e. in 90% of the cases.  If this is not the
   * case then this default needs to be changed.
   *
   * Note that is is only used to initialize the
   * CharBoundaryTracker_MultiByte
   */
  public final static int DEFAULT_RECORD_SIZE = 150;

  /**
   * Used for sub sources. It shares the parent's decoder instead of creating one, and sizes the
   * tracker to the slice length.
   */
  protected ByteFFDataSource(byte[] bytes, int start, int length,
                             wmCharset charset, wmCharsetDecoder decoder) {
    // Chars are read through InternalReader, so the Reader handed to the superclass is only the
    // empty reader.
    super(FFFactory.EMPTY_READER);
    _bytes = bytes;
    _inStream = new ByteArrayInputStream(_bytes,start,length);
    _charset = charset;
    _decoder = decoder;
    _boundaryTracker = new CharBoundaryTracker_MultiByte(length);

    createReader();
  }

  protected ByteFFDataSource(InputStream inStream,
                             wmCharset charset,
                             boolean trackBytes) {
    super(FFFactory.EMPTY_READER);
    // The stream is wrapped in a BufferedInputStream so that mark and reset, which delegate to it,
    // are supported.
    if (!(inStream instanceof BufferedInputStream)) {
      _inStream = new BufferedInputStream(inStream);
    } else {
      _inStream = inStream;
    }
    _charset = charset;
    // A source built from a stream gets its own decoder. The charset has to hand out a
    // wmCharsetDecoder, or the cast throws ClassCastException.
    _decoder = (wmCharsetDecoder)_charset.newDecoder();
    _boundaryTracker = new CharBoundaryTracker_MultiByte(DEFAULT_RECORD_SIZE);

    createReader();
  }

  protected void createReader() {
    // The reader type is chosen once, at construction. Stateful charsets need the variant that
    // reports escape sequences.
    if (_charset.isStateful()) {
      _internalReader = new InternalReader_Stateful();
    } else {
      _internalReader = new InternalReader_NotStateful();
    }
  }

  abstract class InternalReader {
    /**
     * indicates that the end of stream has been reached
     */
    public static final int IS_EOS = -1;
    /**
     * indicates the the char being decoded was malformed
     */
    public static final int IS_MALFORMED = -2;
    /**
     * indicates that there isnt enough data to decode a char
     */
    public static final int IS_UNDERFLOW = -3;
    /**
     * indicates a state change in the input stream
     */
    public static final int IS_STATE_CHANGE = -4;

    /**
     * method to read a character at a time.  Depending on whether the underlying
     * character set is stateful or not, extra apis are available when reading
     * characters.  This method provides the API access to all supported methods
     */
    public abstract int readChar() throws IOException;

    /**
     * Translates the <code>CoderResult</code> from the decoding and returns
     * an internal representation.
     *
     * @param result
     * @return
     */
    public int translate(CoderResult result) {
      // A null result, meaning no recorded error, maps to -1, which is the same value as IS_EOS.
      int retval = -1;
      if (result != null) {
        if (result.isUnderflow()) {
          retval = InternalReader.IS_UNDERFLOW;
        } else {
          retval = InternalReader.IS_MALFORMED;
        }
      }
      return retval;
    }

    /**
     * Stateful decoders must be reset when skipping the input
     */
    public void reset() {
      _decoder.reset();
    }
  }

  /**
   * Class for those Charsets which ARE NOT stateful, i.e. they don't have
   * any escape sequences embedded in the character stream.
   */
  class InternalReader_NotStateful extends InternalReader {

    InternalReader_NotStateful() {}

    /* (non-Javadoc)
     * @see com.wm.ff.parse.io.ByteFFDataSource.InternalReader#readChar()
     */
    public int readChar() throws IOException {
      int retval = -1;

      // The lock is static, so non-stateful reads are serialized across all instances. Sub sources
      // share their parent's decoder.
      synchronized(lock) {
        retval = (int)_decoder.readChar(_inStream);
        // 0xFFFF is taken as "no char produced", and the last decoder error decides the reason.
        if (retval == 0xFFFF) {
          retval = translate(_decoder.getLastError());
        }
      }
      return retval;
    }
  }

  /**
   * Class for those Charsets which ARE stateful, i.e. they have
   * escape sequences embedded in the character stream.  The decoder is
   * asked to report state changes, which are returned as
   * <code>IS_STATE_CHANGE</code>.
   */
  public class InternalReader_Stateful extends InternalReader {

    public InternalReader_Stateful() {}

     /* (non-Javadoc)
      * @see com.wm.ff.parse.io.ByteFFDataSource.InternalReader#readChar()
      */
    public int readChar() throws IOException {
      int retval = -1;

      try {
        // Passing true makes the decoder signal state changes by throwing
        // CharsetStateChangeNotification.
        retval = (int)_decoder.readChar(_inStream,true);
        if (retval == 0xFFFF) {
          retval = translate(_decoder.getLastError());
        }
      } catch (CharsetStateChangeNotification e) {
        retval = InternalReader.IS_STATE_CHANGE;
      }
      return retval;
    }
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#readBytes(byte[], int, int)
   */
  public int readBytes(byte[] target, int start, int length) throws IOException {
    return _inStream.read(target,start,length);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getSubDataSource(int)
   */
  public FFDataSource getSubDataSource(int byteCountToBeRead) throws IOException {

    FFDataSource retval = FFDataSource.EMPTY_DATA_SOURCE;

    int totalBytesReadCount = 0;
    byte[] dataBuffer = null;

    do {
      // Each pass asks only for the bytes that are still missing.
      byte[] tempBuffer = new byte[byteCountToBeRead-totalBytesReadCount];
      int tempByteCountRead = _inStream.read(tempBuffer);

      // If the first read returns everything, its buffer is used directly with no copy.
      if ((totalBytesReadCount == 0)
          && (tempByteCountRead == byteCountToBeRead)) {
          dataBuffer = tempBuffer;
          totalBytesReadCount = tempByteCountRead;
          break;
      }

      if (tempByteCountRead > 0) {
        if(null == dataBuffer) {
          dataBuffer = new byte[byteCountToBeRead];
        }
        System.arraycopy(tempBuffer,0,dataBuffer,totalBytesReadCount,tempByteCountRead);
        totalBytesReadCount += tempByteCountRead;
      } else if (tempByteCountRead == -1) {
        break; // eof
      }
    } while(totalBytesReadCount != byteCountToBeRead);

    // At end of stream, a partial read still gives a source of what was read. Zero bytes give
    // EMPTY_DATA_SOURCE.
    if(totalBytesReadCount > 0) {
      retval = new ByteFFDataSource(dataBuffer, 0,
                                    totalBytesReadCount,
                                    _charset, _decoder);
    }

    return retval;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#requiresOffsetting()
   */
  public boolean requiresOffsetting() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#isByteSource()
   */
  public boolean isByteSource() {
    return true;
  }

  /**
   * THIS IS INFORMATIVE ONLY
   *
   * @returns String the encoding used in this source
   */
   public String getEncoding() {
    return _charset.name();
   }

  /* (non-Javadoc)
   * @see java.io.Reader#close()
   */
  public void close() throws IOException {
    // Only the decoder is reset here. The underlying stream is not closed.
    _decoder.reset();
  }

  /* (non-Javadoc)
   * @see java.io.Reader#mark(int)
   */
  public void mark(int readAheadLimit) throws IOException {
    _inStream.mark(readAheadLimit);
  }

  /* (non-Javadoc)
   * @see java.io.Reader#markSupported()
   */
  public boolean markSupported() {
    return _inStream.markSupported();
  }

  /**
   * THIS IS THE ACTUAL READ
   * This method makes a call to the internal reader which handles individual
   * characters in two ways depending of whether the underlying Charset
   * incorporates state or not
   * @throws EncodingException
   */
  public int read() throws IOException {
    int retval = _internalReader.readChar();
    // The count is read right after readChar, before any further decoding, so it belongs to this
    // char or state change.
    int bytesRead = _decoder.getCount();

    switch (retval) {

      case InternalReader.IS_STATE_CHANGE:
      {
        //--------------------------------------------------------
        // if the charset is a stateful charset type, characters are
        // returned and then there is no information about how the
        // character relates positionally to the original source.
        // The boundary tracker records the bytes of the state change
        // so that source positions can be maintained.
        //

        _boundaryTracker.stateChange(bytesRead); // for the state change
        // The method recurses past consecutive escape sequences until it reaches a char, end of
        // stream or an error. Each state change adds a stack frame.
        retval = read(); // get a character, or a new state change
        break;
      }
      case InternalReader.IS_UNDERFLOW:
      {
        throw new EncodingException(Util.getMessage("000021.000000"));
      }
      case InternalReader.IS_MALFORMED:
      {
        throw new EncodingException(Util.getMessage("000021.000001"));
      }
      case InternalReader.IS_EOS:
      {
        retval = -1;
        break;
      }
      default:
      {
        // Only real chars are recorded as boundaries. End of stream records nothing.
        _boundaryTracker.readAChar(bytesRead);
      }
    }

    return retval;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#read(char[], int, int)
   */
   public int read(char[] cbuf, int off, int len) throws IOException {
    int count = 0;
    int end = off + len;
    int tmp;

    for (int i=off; i<end; i++) {
      tmp = read();
      if (tmp == -1) {
        break;
      }
      cbuf[i] = (char)tmp;
      count++;
    }
    // As with Reader, the result is -1 when no char was read, and 0 when len is 0.
    if (count == 0 && len > 0) {
      count = -1;
    }
    return count;
  }
   
  public int read(char[] cbuf) throws IOException {
    return read(cbuf, 0, cbuf.length);
  }

  /* (non-Javadoc)
   * @see java.io.BufferedReader#readLine()
   */
  public String readLine() throws IOException {
    // not currently supported
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.io.Reader#ready()
   */
  public boolean ready() throws IOException {
    return _inStream.available() > 0;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#reset()
   */
  public void reset() throws IOException {
    _inStream.reset();
    // The decoder is reset together with the stream, so a stateful decoder's shift state matches
    // the rewound position.
    _decoder.reset(); // if the decoder is stateful, it needs to be reset
  }

  /* (non-Javadoc)
   * @see java.io.Reader#skip(long)
   */
  public long skip(long n) throws IOException {
    return _inStream.skip(n);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getBoundaryTracker(java.lang.String)
   */
  public CharBoundaryTracker getBoundaryTracker(String data) {
    // The current tracker is handed to the caller and a fresh one is started, so the next record's
    // boundaries do not mix with this one.
    _boundaryTracker.setData(data);
    CharBoundaryTracker retval = _boundaryTracker;

    //-------------------------------------------------------
    // if the byte array wasnt provided on creation, then there
    // can be no information on what the actual size is, so the
    // default record size is used for the next tracker
    //
    if (_bytes != null) {
      _boundaryTracker = new CharBoundaryTracker_MultiByte(_bytes.length);
    } else {
      _boundaryTracker = new CharBoundaryTracker_MultiByte(DEFAULT_RECORD_SIZE);
    }

    return retval;
  }


  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getFFDataSource(java.io.InputStream)
   */
  public FFDataSource getFFDataSource(InputStream in) {
    // The new source has its own decoder, and its _bytes stays null, so getBytes returns null for
    // it.
    return new ByteFFDataSource(in, _charset, true);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getBytes()
   */
  public byte[] getBytes() {
    return _bytes;
 }
}
