// Stand-in for the host's charset library: a charset that hands out one-char-at-a-time
// decoders. It wraps a JDK Charset.
package com.softwareag.g11n.io.charset;

import java.nio.charset.Charset;

/**
 * A JDK charset with a decoder that reads one char at a time from a stream.
 */
public class wmCharset {

  private final Charset _charset;

  protected wmCharset(Charset charset) {
    _charset = charset;
  }

  /**
   * The JDK charset of that name; an unknown or illegal name throws the JDK's unchecked
   * exception, as Charset.forName does.
   */
  public static wmCharset forName(String name) {
    return new wmCharset(Charset.forName(name));
  }

  /**
   * A new {@link wmCharsetDecoder}; callers cast it through Object.
   */
  public Object newDecoder() {
    return new wmCharsetDecoder(_charset.newDecoder());
  }

  /**
   * True for the ISO-2022 family, whose data holds escape sequences that shift the decoder's
   * state.
   */
  public boolean isStateful() {
    return _charset.name().toUpperCase().indexOf("ISO-2022") >= 0;
  }

  public String name() {
    return _charset.name();
  }
}
