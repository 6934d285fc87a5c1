package com.wm.ff.parse.io;

import com.wm.ff.parse.RawWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A sink over a Writer and, when given, the OutputStream beneath it, which raw bytes are written
 * to. Text written outside a record goes straight to the writer.
 */
public class CharFFDataSink extends FFDataSink implements RawWriter {

  protected Writer _writer;
  protected OutputStream _outStream;
  protected int _pad;
  protected char _padChar;
  protected String _encoding;
  protected int _capacity = 0;
  /** The record being written; null outside a record. */
  protected StringBuilder _record;

  /**
   * @param w the writer text goes to
   * @param out the stream beneath the writer, or null; without it raw bytes are decoded into
   *   the writer
   * @param pad 0 for no padding, anything else pads each record to the capacity
   * @param padChar the char records are padded with
   * @param encoding the encoding of the writer; null for the platform default
   */
  public CharFFDataSink(Writer w, OutputStream out, int pad, char padChar, String encoding) {
    _writer = w;
    _outStream = out;
    _pad = pad;
    _padChar = padChar;
    _encoding = encoding;
  }

  public void startRecord() {
    _record = new StringBuilder();
  }

  public void setCapacity(int capacity) {
    _capacity = capacity;
  }

  public void endRecord() throws IOException {
    if (_record == null) {
      return;
    }
    if (_pad != 0) {
      for (int i = _record.length(); i < _capacity; i++) {
        _record.append(_padChar);
      }
    }
    _writer.write(_record.toString());
    _record = null;
  }

  public byte[] getRecordBytes() throws IOException {
    if (_record == null) {
      return null;
    }
    return FFFactory.encode(_record.toString(), _encoding);
  }

  public void writeBytes(byte[] bytes) throws IOException {
    // the writer may still hold encoded text that has to go out first
    _writer.flush();
    if (_outStream != null) {
      _outStream.write(bytes);
    } else {
      _writer.write(FFFactory.decode(bytes, _encoding));
    }
  }

  public OutputStream getRawStream() {
    return new OutputStream() {
      public void write(int b) throws IOException {
        writeBytes(new byte[] {(byte) b});
      }

      public void write(byte[] b, int off, int len) throws IOException {
        byte[] tmp = new byte[len];
        System.arraycopy(b, off, tmp, 0, len);
        writeBytes(tmp);
      }
    };
  }

  public String getEncoding() {
    return _encoding;
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
    if (_record != null) {
      _record.append(cbuf, off, len);
    } else {
      _writer.write(cbuf, off, len);
    }
  }

  public void flush() throws IOException {
    _writer.flush();
    if (_outStream != null) {
      _outStream.flush();
    }
  }

  public void close() throws IOException {
    _writer.close();
  }
}
