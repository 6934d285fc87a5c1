package com.wm.ff.parse;

/**
 * An element split at delimiters. It can keep the raw bytes it was decoded from.
 */
public class DelimitedParsedElement extends ParsedElement {

  protected byte[] _bytes;

  public DelimitedParsedElement(String data) {
    super(data);
  }

  public void setBytes(byte[] bytes) {
    _bytes = bytes;
  }

  public byte[] getBytes() {
    return _bytes;
  }
}
