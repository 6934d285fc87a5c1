package com.wm.ff.parse;

/**
 * Which child usages of a definition produced a value, by 0-based child index. A validator reads
 * it by field number.
 */
public class ExistanceCheck {

  protected boolean[] _values = new boolean[0];

  public ExistanceCheck() {
  }

  /** Sizes the check to the child usages and clears every value. */
  public void setUsages(NodeUsage[] usages) {
    _values = new boolean[(usages == null) ? 0 : usages.length];
  }

  /** Records whether child index produced a value; the list grows as needed. */
  public void setValue(short index, boolean exists) {
    if (index < 0) {
      return;
    }
    if (index >= _values.length) {
      boolean[] tmp = new boolean[index + 1];
      System.arraycopy(_values, 0, tmp, 0, _values.length);
      _values = tmp;
    }
    _values[index] = exists;
  }

  /** False when never set or out of range. */
  public boolean getValue(int index) {
    return index >= 0 && index < _values.length && _values[index];
  }
}
