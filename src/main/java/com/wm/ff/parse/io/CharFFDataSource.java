/*
 * Supplies flat-file input as already decoded characters, either from a given Reader or from a
 * Reader built over an InputStream with a named encoding. getSubDataSource copies the next run of
 * characters into memory and wraps them in a new CharFFDataSource with the same encoding, so a
 * record can be parsed on its own. Unlike the byte based source, it keeps no raw bytes and needs
 * no position offsetting.
 */
package com.wm.ff.parse.io;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class CharFFDataSource extends FFDataSource {

  protected InputStream _inStream;
  protected String _encoding;

  /**
   * Creates a data source over an already decoded <code>Reader</code>.
   * @param reader
   * @param encoding
   */
  protected CharFFDataSource(Reader reader, String encoding) {
    super(reader);
    _encoding = encoding;
  }

  /**
   * Creates a new <code>Reader</code> over the stream using the
   * given encoding.
   * @param in
   * @param encoding
   * @param trackChars
   * @throws UnsupportedEncodingException
   */
  protected CharFFDataSource(InputStream in,
                             String encoding,
                             boolean trackChars) throws UnsupportedEncodingException {
    // The Reader comes from FFFactory.getReader, which wraps it in a BufferedReader when mark is
    // not supported; the raw stream is also kept so readBytes can read from it.
    super(getBufferedReader(in, encoding));
    _inStream = in;
    _encoding = encoding;
  }

  protected static Reader getBufferedReader(InputStream in,
                                            String encoding)
    throws UnsupportedEncodingException {
    return FFFactory.getReader(in, encoding);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#requiresOffsetting()
   */
  public boolean requiresOffsetting() {
    return false;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getByteCount()
   */
  public int getByteCount() {
    return 1;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getSubDataSource(int)
   */
  public FFDataSource getSubDataSource(int byteCountToBeRead) throws IOException {

    FFDataSource retval = FFDataSource.EMPTY_DATA_SOURCE;

    int totalBytesReadCount = 0;
    char[] dataBuffer = null;

    // The count here is in characters, not bytes. The loop is needed because one read may return
    // fewer than asked: asking for 10 and getting 6, then 4, copies both into one 10 char buffer.
    // A complete first read uses the temporary buffer as it is.
    do {
      char[] tempBuffer = new char[byteCountToBeRead-totalBytesReadCount];
      int tempByteCountRead = read(tempBuffer);

      if ((totalBytesReadCount == 0)
          && (tempByteCountRead == byteCountToBeRead)) {
          dataBuffer = tempBuffer;
          totalBytesReadCount = tempByteCountRead;
          break;
      }

      if (tempByteCountRead > 0) {
        if(null == dataBuffer) {
          dataBuffer = new char[byteCountToBeRead];
        }
        System.arraycopy(tempBuffer,0,dataBuffer,totalBytesReadCount,tempByteCountRead);
        totalBytesReadCount += tempByteCountRead;
      } else if (tempByteCountRead == -1) {
        // At end of input the loop stops with whatever was read so far, so the result may be
        // shorter than asked.
        break; // eof
      }
    } while(totalBytesReadCount != byteCountToBeRead);

    // When nothing was read, EMPTY_DATA_SOURCE is returned rather than null; otherwise only the
    // filled part of the buffer is exposed.
    if(totalBytesReadCount > 0) {
      Reader r = new CharArrayReader(dataBuffer,0,totalBytesReadCount);
      retval = new CharFFDataSource(r, _encoding);
    }
    return retval;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#readBytes(byte[], int, int)
   */
  public int readBytes(byte[] target, int start, int length) throws IOException {
    return _inStream.read(target,start, length);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#isByteSource()
   */
  public boolean isByteSource() {
    return false;
  }

  public String getEncoding() {
    return _encoding;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getFFDataSource(java.io.InputStream)
   */
  public FFDataSource getFFDataSource(InputStream in) throws UnsupportedEncodingException {
    // A source made over a new stream keeps this source's encoding.
    return new CharFFDataSource(in, getEncoding(), true);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getBytes()
   */
  public byte[] getBytes() {
    // No raw bytes are kept, so callers such as VariableLengthParser get null here and skip
    // building their byte copies.
    return null;
  }
}
