package com.wm.ff.parse.tools.xmlgen;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors and warnings met while a schema is converted. Each one is kept with the
 * path of the layers, and in parentheses the named layers, that were entered when it was added,
 * for example "FFSchema/DefaultRecordReference (DefaultRecordReference): text". When an added
 * error reaches the maximum number of errors, a TooManyErrorsException is thrown.
 */
public class ErrorCollector {

  public static final int DEFAULT_MAX_ERRORS = 100;

  protected int _maxErrors;
  protected List _layers = new ArrayList();
  protected List _namedLayers = new ArrayList();
  protected List _errors = new ArrayList();
  protected List _warnings = new ArrayList();

  public ErrorCollector() {
    this(DEFAULT_MAX_ERRORS);
  }

  /**
   * A maximum below 1 is taken as 1, so the first error stops the conversion.
   */
  public ErrorCollector(int maxErrors) {
    _maxErrors = maxErrors < 1 ? 1 : maxErrors;
  }

  public void enteringLayer(String name) {
    _layers.add(name);
  }

  /**
   * Leaving a layer that was never entered does nothing.
   */
  public void exitingLayer() {
    if (!_layers.isEmpty())
      _layers.remove(_layers.size() - 1);
  }

  public void enteringNamedLayer(String name) {
    _namedLayers.add(name);
  }

  public void exitingNamedLayer() {
    if (!_namedLayers.isEmpty())
      _namedLayers.remove(_namedLayers.size() - 1);
  }

  public void addWarning(String message) {
    _warnings.add(withPath(message));
  }

  /**
   * The error is kept first, so the one that reaches the maximum is also in getErrors().
   */
  public void addError(String message) {
    _errors.add(withPath(message));
    if (_errors.size() >= _maxErrors)
      throw new TooManyErrorsException(withPath("Too many errors (" + _errors.size() + ")"));
  }

  /**
   * Adds the exception's message, or the exception itself as text when it has none.
   */
  public void addError(Exception e) {
    String message = e.getMessage();
    addError(message != null ? message : e.toString());
  }

  public String[] getErrors() {
    return (String[])_errors.toArray(new String[_errors.size()]);
  }

  public String[] getWarnings() {
    return (String[])_warnings.toArray(new String[_warnings.size()]);
  }

  /**
   * The message prefixed with the current layers; the bare message when no layer is entered.
   */
  protected String withPath(String message) {
    StringBuffer sb = new StringBuffer();
    join(sb, _layers);
    if (!_namedLayers.isEmpty()) {
      if (sb.length() > 0)
        sb.append(' ');
      sb.append('(');
      join(sb, _namedLayers);
      sb.append(')');
    }
    if (sb.length() > 0)
      sb.append(": ");
    sb.append(message);
    return sb.toString();
  }

  private static void join(StringBuffer sb, List names) {
    for (int i = 0; i < names.size(); i++) {
      if (i > 0)
        sb.append('/');
      sb.append(names.get(i));
    }
  }
}
