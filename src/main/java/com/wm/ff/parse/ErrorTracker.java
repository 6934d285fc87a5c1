package com.wm.ff.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors met while a record is parsed or composed, in the order they were added.
 */
public class ErrorTracker {

  protected List _errors = new ArrayList();

  public void addRunningError(ParseError error) {
    _errors.add(error);
  }

  public void clearRunningErrors() {
    _errors.clear();
  }

  /** The errors so far, oldest first; an empty array when there are none. */
  public ParseError[] getRunningErrors() {
    return (ParseError[]) _errors.toArray(new ParseError[_errors.size()]);
  }
}
