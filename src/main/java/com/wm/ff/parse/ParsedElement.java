package com.wm.ff.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of parsed data: a record, a field or a subfield. It keeps its raw text and, when it
 * was split, the pieces it was split into.
 */
public class ParsedElement {

  protected String _data;
  protected List _children = new ArrayList();
  /** Raw data that came before this element, such as a length prefix. */
  protected String _prependRawData;

  public ParsedElement(String data) {
    _data = data;
  }

  public void add(ParsedElement child) {
    _children.add(child);
  }

  public int getChildCount() {
    return _children.size();
  }

  /**
   * The child at that index, or null when there is none.
   */
  public ParsedElement get(int index) {
    if (index < 0 || index >= _children.size()) {
      return null;
    }
    return (ParsedElement) _children.get(index);
  }

  public String getRawData() {
    return _data;
  }

  /**
   * The length of the raw text in chars.
   */
  public int getRawSize() {
    return _data == null ? 0 : _data.length();
  }

  /**
   * The text of a child field.
   * @param index the child
   * @param whole true for the field's full text, subfield delimiters included; false for its
   *   own value, which is its first subfield when it has subfields
   * @return null when there is no such child
   */
  public String getFieldString(int index, boolean whole) {
    ParsedElement field = get(index);
    if (field == null) {
      return null;
    }
    if (!whole && field.getChildCount() > 0) {
      return field.get(0).getRawData();
    }
    return field.getRawData();
  }

  /**
   * The raw text from start up to end; end is cut to the size of the text, and a start past it
   * gives null.
   */
  public String getFieldString(int start, int end) {
    if (_data == null) {
      return null;
    }
    end = Math.min(end, _data.length());
    if (start < 0 || start > end) {
      return null;
    }
    return _data.substring(start, end);
  }

  public void setPrependRawData(String data) {
    _prependRawData = data;
  }

  public String getPrependRawData() {
    return _prependRawData;
  }
}
