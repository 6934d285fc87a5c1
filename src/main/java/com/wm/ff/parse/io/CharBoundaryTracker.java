package com.wm.ff.parse.io;

/**
 * Maps byte offsets in a record to the chars decoded from them.
 */
public abstract class CharBoundaryTracker {

  /**
   * The number of chars that start before the byte offset; an offset past the data gives the
   * number of chars tracked.
   */
  public abstract int getCharIndex(int byteOffset);

  /**
   * All bytes tracked, those of escape sequences included.
   */
  public abstract int getByteCount();
}
