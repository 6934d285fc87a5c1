package com.wm.ff.parse.io;

import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that the record parsers write records to. What is written between startRecord and
 * endRecord is held as one record, so the parser can pad it or frame it before it goes out.
 */
public abstract class FFDataSink extends Writer {

  /**
   * Starts holding a new record; a record held before is dropped.
   */
  public abstract void startRecord();

  /**
   * The record length that padding fills up to.
   */
  public abstract void setCapacity(int capacity);

  /**
   * Writes the record held, padded to the capacity when the sink pads.
   */
  public abstract void endRecord() throws IOException;

  /**
   * The record held, encoded in the sink's encoding; null when no record was started.
   */
  public abstract byte[] getRecordBytes() throws IOException;

  /**
   * Writes raw bytes after everything written before.
   */
  public abstract void writeBytes(byte[] bytes) throws IOException;
}
