package com.wm.ff.parse;

/**
 * A definition or a dictionary could not be found or loaded.
 */
public class StorageException extends Exception {

  public StorageException(String message) {
    super(message);
  }
}
