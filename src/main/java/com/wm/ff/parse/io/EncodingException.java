package com.wm.ff.parse.io;

import java.io.IOException;

/**
 * The data could not be decoded in the source's encoding.
 */
public class EncodingException extends IOException {

  public EncodingException(String message) {
    super(message);
  }
}
