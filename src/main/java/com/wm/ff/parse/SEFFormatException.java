package com.wm.ff.parse;

import java.io.IOException;

/**
 * Text in a standard exchange format (such as a syntax note) is not well formed.
 */
public class SEFFormatException extends IOException {

  public SEFFormatException(String message) {
    super(message);
  }
}
