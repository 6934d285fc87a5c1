// Plain stand-in for the host server's default data document implementation.
package com.wm.data;

import java.util.ArrayList;
import java.util.Objects;

/** IData over an ArrayList of entries, with its cursor. Not thread safe. */
public class BasicData implements IData {

    private final ArrayList<String> _keys = new ArrayList<>();
    private final ArrayList<Object> _values = new ArrayList<>();

    public IDataCursor getCursor() {
        return new Cursor();
    }

    /** Cursor by index; -1 is before the first entry. */
    final class Cursor implements IDataCursor {
        private int _pos = -1;

        public boolean first() {
            if (_keys.isEmpty()) {
                return false;
            }
            _pos = 0;
            return true;
        }

        public boolean first(String key) {
            return find(key, 0);
        }

        public boolean next() {
            if (_pos + 1 >= _keys.size()) {
                return false;
            }
            _pos++;
            return true;
        }

        public boolean next(String key) {
            return find(key, _pos + 1);
        }

        private boolean find(String key, int from) {
            for (int i = Math.max(from, 0); i < _keys.size(); i++) {
                if (Objects.equals(_keys.get(i), key)) {
                    _pos = i;
                    return true;
                }
            }
            return false;
        }

        public boolean hasMoreData() {
            return _pos + 1 < _keys.size();
        }

        private boolean onEntry() {
            return _pos >= 0 && _pos < _keys.size();
        }

        public String getKey() {
            return onEntry() ? _keys.get(_pos) : null;
        }

        public Object getValue() {
            return onEntry() ? _values.get(_pos) : null;
        }

        public void insertAfter(String key, Object value) {
            int at = Math.min(_pos + 1, _keys.size());
            _keys.add(at, key);
            _values.add(at, value);
            _pos = at;
        }

        public void insertBefore(String key, Object value) {
            int at = Math.min(Math.max(_pos, 0), _keys.size());
            _keys.add(at, key);
            _values.add(at, value);
            _pos = at;
        }

        public void destroy() {
            _pos = -1;
        }

        /** Replaces the value of the first entry with this key, else appends; moves onto it. */
        void put(String key, Object value) {
            if (first(key)) {
                _values.set(_pos, value);
            } else {
                _pos = _keys.size() - 1;
                insertAfter(key, value);
            }
        }
    }
}
