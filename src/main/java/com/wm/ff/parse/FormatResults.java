package com.wm.ff.parse;

/**
 * What a format service gave back: the value to return, the value to validate against, and the
 * error when the value did not meet the format.
 */
public class FormatResults {

  protected ParseError _error;
  protected Object _valueToReturn;
  protected Object _valueToValidate;

  public FormatResults(ParseError error, Object valueToReturn, Object valueToValidate) {
    _error = error;
    _valueToReturn = valueToReturn;
    _valueToValidate = valueToValidate;
  }

  public FormatResults(Object valueToReturn, Object valueToValidate) {
    this(null, valueToReturn, valueToValidate);
  }

  public ParseError getParseError() {
    return _error;
  }

  public Object getValueToReturn() {
    return _valueToReturn;
  }

  public Object getValueToValidateAgainst() {
    return _valueToValidate;
  }
}
