/*
 * A tree of descriptions keyed by child name: each node holds its own text, a map of child nodes
 * and a link back to its parent, so that a node can rename its own entry in the parent's map.
 * getDescriptionFor creates missing children on demand and sets their parent link. getIData writes
 * the text and only those children whose subtree has non-blank text, so empty branches are left
 * out of the encoded form. setIData rebuilds the tree and accepts each child either as a
 * LocalDescription object or as its plain IData.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class LocalDescription implements IDataCodable {

    // the IData key in which this object's description is held
    public static String DESC_IDATA_KEY = "description";
    // the IData key in which this object's children are held
    public static String CHILDREN_IDATA_KEY = "children";

    private String _desc;
    private HashMap _children = new HashMap();
    /**
     * Set only by getDescriptionFor and setIData. A node stored through setDescriptionFor keeps
     * whatever parent link it already had.
     */
    private LocalDescription _parent;

    public LocalDescription() {
        _desc = "";
    }

    public void setLocalDescription(String desc) {
        _desc = desc;
    }

    public String getLocalDescription() {
        return _desc;
    }

    public Iterator getChildKeyIterator() {
        return _children.keySet().iterator();
    }

    public int getChildCount() {
        return _children.size();
    }

    private void setParent(LocalDescription parent) {
        _parent = parent;
    }

    /**
     * Does nothing when oldName is absent. If newName already exists, its entry is replaced by the
     * renamed child.
     */
    private void renameChild(String oldName, String newName) {
        Object tmp = _children.remove(oldName);
        if (tmp != null) {
            _children.put(newName, tmp);
        }
    }

    public void removeChild(String key) {
        _children.remove(key);
    }


    /**
     * Never returns null. A missing key creates and stores an empty child, so a plain lookup can
     * also grow the map.
     */
    public LocalDescription getDescriptionFor(String key) {
        LocalDescription retval = (LocalDescription)_children.get(key);
        if (retval == null) {
            retval = new LocalDescription();
            _children.put(key, retval);
            retval.setParent(this);
        }
        return retval;
    }

    public void setDescriptionFor(String key, LocalDescription desc) {
        _children.put(key, desc);
    }

    /**
     * Changes the key this node is stored under in its parent. It has no effect on a root node or
     * on a node whose parent link was never set.
     */
    public void renameLocalDescription(String oldName, String newName) {
        if (_parent != null) {
            _parent.renameChild(oldName, newName);
        }
    }

    public void setIData(IData data) {
        IDataCursor cur = data.getCursor();

        if (cur.first(DESC_IDATA_KEY)) {
            _desc = IDataUtil.getString(cur);
        }
        // Covers a present key with a null value. When the key is absent, the current text is
        // kept, which is "" on a new object.
        if (_desc == null) {
            _desc = "";
        }

        if (cur.first(CHILDREN_IDATA_KEY)) {
            IData kids = IDataUtil.getIData(cur);
            IDataCursor kidCur = kids.getCursor();
            while (kidCur.next()) {
                String key = kidCur.getKey();
                // Child values are LocalDescription objects or their plain IData.
                Object kid = kidCur.getValue();
                // IData children are decoded recursively. Object children are reused as they are
                // and are only re-parented to this node.
                LocalDescription ld = (kid instanceof IData) ? new LocalDescription() : (LocalDescription)kid;
                if (kid instanceof IData)
                    ld.setIData((IData)kid);
                ld.setParent(this);
                setDescriptionFor(key, ld);
            }
            kidCur.destroy();
        }

        cur.destroy();
    }

    public IData getIData() {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();

        if (_desc != null) {
            cur.insertAfter(DESC_IDATA_KEY, _desc);
        }


        // For example, with child a holding "x" and child b holding "" and no children, only a is
        // listed, so b is not written.
        String[] kidKeys = getInterestingChildrenKeys();
        if (kidKeys != null) {
            boolean added = false;
            IData kids = IDataFactory.create();
            IDataCursor kidCur = kids.getCursor();

            for (int i = 0; i < kidKeys.length; i++) {
                LocalDescription ld = (LocalDescription)_children.get(kidKeys[i]);
                if (ld.getLocalDescription() != null || ld.getChildCount() > 0) {
                    kidCur.insertAfter(kidKeys[i], ld);
                    added = true;
                }
            }
            // The children key is omitted entirely when no child was inserted.
            if (added) {
                cur.insertAfter(CHILDREN_IDATA_KEY, kids);
            }
            kidCur.destroy();
        }

        cur.destroy();

        return retval;
    }

    public boolean containsInterestingData() {
        boolean retval = false;

        // Whitespace-only text counts as empty. For example, "  " is false unless some descendant
        // has text; the search stops at the first match.
        if (_desc != null && _desc.trim().length() > 0) {
            retval = true;
        } else {
        String[] kids = getChildKeys();

        if (kids != null) {
            for (int i = 0; i < kids.length && !retval; i++) {
                LocalDescription kid = getDescriptionFor(kids[i]);
                if (kid.containsInterestingData()) {
                    retval = true;
                }
            }
        }
        }

        return retval;
    }

    public String[] getInterestingChildrenKeys() {
        String[] retval = null;
        Vector v = new Vector();
        String[] kids = getChildKeys();
        if (kids != null) {
            for (int i = 0; i < kids.length; i++) {
                LocalDescription kid = getDescriptionFor(kids[i]);
                if (kid.containsInterestingData()) {
                    v.add(kids[i]);
                }
            }
        }
        int size = v.size();
        if (size > 0) {
            retval = new String[size];
            v.toArray(retval);
        }
        return retval;
    }

    /**
     * Returns null rather than an empty array when there are no children, and the callers check
     * for that.
     */
    public String[] getChildKeys() {
        String[] retval = null;

        Set s = _children.keySet();
        if (s != null) {
            int size = s.size();
            if (size > 0) {
                retval = new String[size];
                s.toArray(retval);
            }
        }
        return retval;
    }
}
