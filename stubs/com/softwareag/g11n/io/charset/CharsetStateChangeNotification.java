// Stand-in for the host's charset library: thrown by a decoder asked to report state changes
// when the bytes it consumed changed its state without giving a char.
package com.softwareag.g11n.io.charset;

/**
 * Signals that a stateful decoder consumed an escape sequence. The bytes are already consumed
 * and {@link wmCharsetDecoder#getCount()} says how many there were.
 */
public class CharsetStateChangeNotification extends Exception {

  public CharsetStateChangeNotification() {
    super("charset state change");
  }
}
