package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The values of an IData by key. A repeated key keeps all its values in entry order, and
 * getAndRemove hands them out one at a time.
 */
public class DupHash {

  protected HashMap _values = new HashMap();

  public DupHash(IData data) {
    if (data != null) {
      IDataCursor cur = data.getCursor();
      while (cur.next()) {
        String key = cur.getKey();
        LinkedList list = (LinkedList) _values.get(key);
        if (list == null) {
          list = new LinkedList();
          _values.put(key, list);
        }
        list.add(cur.getValue());
      }
      cur.destroy();
    }
  }

  /**
   * Removes and returns the first value left for key; null when none is left.
   */
  public Object getAndRemove(String key) {
    LinkedList list = (LinkedList) _values.get(key);
    if (list == null || list.isEmpty()) {
      return null;
    }
    return list.removeFirst();
  }
}
