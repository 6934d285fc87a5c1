package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * One error met while parsing or validating: a code, its message, the position, the reference
 * (key and name of the usage) and the bad data.
 */
public class ParseError {

  /** Message keys of the error codes are this prefix and the code in six digits. */
  public static final String MSG_KEY = "000010.";

  public static final String POSITION_KEY = "errorPosition";
  public static final String CODE_KEY = "errorCode";
  public static final String MESSAGE_KEY = "errorMessage";
  public static final String REFERENCE_KEY = "reference";
  public static final String REFERENCE_NAME_KEY = "referenceName";
  public static final String BAD_DATA_KEY = "badData";

  protected int _position;
  protected short _code;
  /** A message given by the caller; null means the message of the code. */
  protected String _message;
  protected String _badData;
  protected String _refKey;
  protected String _refName;

  public ParseError() {
  }

  public ParseError(int position, short code) {
    _position = position;
    _code = code;
  }

  public ParseError(short code, String message) {
    _code = code;
    _message = message;
  }

  public ParseError(short code) {
    _code = code;
  }

  public void setBadData(String badData) {
    _badData = badData;
  }

  public void setRef(String key, String name) {
    _refKey = key;
    _refName = name;
  }

  public void setPosition(int position) {
    _position = position;
  }

  public void setErrorCode(short code) {
    _code = code;
  }

  public short getErrorCode() {
    return _code;
  }

  /**
   * The message given at construction, else the message of the current code from the message
   * file; null when neither exists (no code set).
   */
  public String getMessage() {
    if (_message != null) {
      return _message;
    }
    if (_code <= 0) {
      return null;
    }
    return Util.getMessage(MSG_KEY + String.format("%06d", _code));
  }

  public String getBadData() {
    return _badData;
  }

  public String getRefKey() {
    return _refKey;
  }

  /**
   * All six keys as Strings; reference, name, message and bad data may be null.
   */
  public IData getIData() {
    return IDataFactory.create(new Object[][] {
      {POSITION_KEY, String.valueOf(_position)},
      {CODE_KEY, String.valueOf(_code)},
      {MESSAGE_KEY, getMessage()},
      {REFERENCE_KEY, _refKey},
      {REFERENCE_NAME_KEY, _refName},
      {BAD_DATA_KEY, _badData}
    });
  }

  public String toString() {
    return "ParseError " + _code + " at " + _position + ": " + getMessage();
  }
}
