package com.wm.ff.parse;

import com.wm.ff.parse.io.CharBoundaryTracker;

/**
 * A record of a fixed length. When it was read from a byte source, its positions and size count
 * bytes, and a byte range gives the chars that start inside it; otherwise they count chars.
 */
public class FixedLengthParsedElement extends ParsedElement {

  protected CharBoundaryTracker _tracker;

  /**
   * @param data the decoded text
   * @param tracker the bytes each char of the text took, or null for char positions
   * @param bytes the raw bytes the text was decoded from, or null; the tracker holds what the
   *   positions need
   */
  public FixedLengthParsedElement(String data, CharBoundaryTracker tracker, byte[] bytes) {
    super(data);
    _tracker = tracker;
  }

  public int getRawSize() {
    if (_tracker == null) {
      return super.getRawSize();
    }
    return _tracker.getByteCount();
  }

  public String getFieldString(int start, int end) {
    if (_tracker == null) {
      return super.getFieldString(start, end);
    }
    end = Math.min(end, _tracker.getByteCount());
    if (start < 0 || start > end) {
      return null;
    }
    return super.getFieldString(_tracker.getCharIndex(start), _tracker.getCharIndex(end));
  }
}
