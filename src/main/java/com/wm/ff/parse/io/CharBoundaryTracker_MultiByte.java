package com.wm.ff.parse.io;

/**
 * Records the bytes each decoded char took, and the bytes of escape sequences between them, so
 * the chars of a byte range can be found when chars take more than one byte.
 */
public class CharBoundaryTracker_MultiByte extends CharBoundaryTracker {

  /**
   * Byte offset at which each char starts. A char made of a later half of a surrogate pair
   * starts where its first half does.
   */
  protected int[] _starts;
  protected int _charCount = 0;
  protected int _byteCount = 0;
  protected String _data;

  public CharBoundaryTracker_MultiByte(int initialSize) {
    _starts = new int[Math.max(initialSize, 1)];
  }

  /**
   * A char was read that took <code>bytes</code> bytes.
   */
  public void readAChar(int bytes) {
    if (_charCount == _starts.length) {
      int[] tmp = new int[_starts.length * 2];
      System.arraycopy(_starts, 0, tmp, 0, _charCount);
      _starts = tmp;
    }
    // a char that took no bytes is the later half of a pair and starts where the first did
    if (bytes == 0 && _charCount > 0) {
      _starts[_charCount] = _starts[_charCount - 1];
    } else {
      _starts[_charCount] = _byteCount;
    }
    _charCount++;
    _byteCount += bytes;
  }

  /**
   * An escape sequence of <code>bytes</code> bytes was read; it belongs to no char.
   */
  public void stateChange(int bytes) {
    _byteCount += bytes;
  }

  /**
   * The text the tracked chars made, or null when they were only read ahead.
   */
  public void setData(String data) {
    _data = data;
  }

  public int getCharIndex(int byteOffset) {
    // the starts never decrease, so search for the first one at or past the offset
    int low = 0;
    int high = _charCount;
    while (low < high) {
      int mid = (low + high) >>> 1;
      if (_starts[mid] < byteOffset) {
        low = mid + 1;
      } else {
        high = mid;
      }
    }
    // chars read ahead of the text are not part of it
    if (_data != null && low > _data.length()) {
      low = _data.length();
    }
    return low;
  }

  public int getByteCount() {
    return _byteCount;
  }
}
