package com.wm.ff.parse.tools.xmlgen;

/**
 * Thrown by an ErrorCollector when an added error reaches its maximum number of errors. It is
 * unchecked so that it unwinds the whole conversion up to the FFSchema that catches it.
 */
public class TooManyErrorsException extends RuntimeException {

  public TooManyErrorsException(String message) {
    super(message);
  }
}
