package com.wm.ff.parse;

import java.io.OutputStream;

/**
 * A writer that can also take raw bytes, for records framed in binary.
 */
public interface RawWriter {

  /**
   * A stream whose bytes are written in order with the text written before.
   */
  public OutputStream getRawStream();

  /**
   * The encoding text is written in; null for the platform default.
   */
  public String getEncoding();
}
