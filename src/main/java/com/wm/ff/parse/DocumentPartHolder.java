package com.wm.ff.parse;

import com.wm.app.b2b.client.ns.ContextWrapper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A generic holder for document parts, specifically ones that have multiple sets of
 * definitions that are separated by type. The structure is:
 * <ul>
 *      <li> one or more levels, differentiated by type
 *               <ul>
 *                   <li> individual parts of a document with references to other document parts
 *               </ul>
 * </ul>
 */

public class DocumentPartHolder extends NSNode {

    /** The name of this document part */
    public static final String DOCUMENT_PART_HOLDER_NAME = "Document Part Holder";

    /** The IS type of this node, used in namespace */
    public static final NSType DOCUMENT_PART_HOLDER_NS_TYPE = NSType.create(DOCUMENT_PART_HOLDER_NAME);

    /** key for the held items */
    public static final String IDATA_ITEMS_KEY = "Items";

    /** key used to store this object's encoded IData version */
    public static final String IDATA_KEY = "IDataEncoded";

    /**
     * When true, loadFromData also accepts plain IData values and wraps each in a new
     * NodeDefinition. It must be set before setFromData or setValues to take effect.
     */
    private boolean isRawIData = false;

    public void isRawIData(boolean isRawIData) {
        this.isRawIData = isRawIData;
    }

    /**
     * The items held by this holder. This details the structure of this class:
     *<br>
     * {  <br>
     *    Type1 : {<br>
     *            Name1 : Definition1,<br>
     *            Name2 : Definition2,<br>
     *            ...},<br>
     *    Type 2 : {<br>
     *           ...}<br>
     *    ...<br>
     *  } <br>
     *  but it uses HashMap's within HashMap's.
     */
    HashMap _items;

    /** Constructor
     * @param ns the namespace this node is associated with
     * @param pkg the package/group to which this node belongs
     * @param nsName the name of this document definition
     */
    public DocumentPartHolder(Namespace ns, NSPackage pkg, NSName nsName) {
        super(ns, pkg, nsName, DOCUMENT_PART_HOLDER_NS_TYPE);
        // The outer map is keyed by Integer type. Each value is a HashMap from Name to
        // NodeDefinition.
        _items = new HashMap();
    }

    /**
     * Create a node from a set of values.
     * @param ns     the namespace the node belongs to.
     * @param nodeDef   the network node representing the document.
     */
    protected DocumentPartHolder(Namespace ns, Values nodeDef) {
        // Field initializers have run by now, so isRawIData is still false. Definitions in nodeDef
        // must therefore already be NodeDefinition objects.
        super(ns, nodeDef);
        setValues(nodeDef);
    }

    /**
     * For ns instantiation.
     * @param name    the namespace the node belongs to.
     * @param docDef   a network node representing the document.
     * @param context  a wrapper for the server context under which we're
     *                  executing.
     * @return   the node, or null if docDef is null.
     */
    public static DocumentPartHolder create(Namespace name, Values docDef, ContextWrapper context) {

        DocumentPartHolder retval = null;

        // A null docDef yields null rather than an empty holder.
        if (docDef != null) {
            retval = new DocumentPartHolder(name, docDef);
        }

        return retval;
    }

    /**
     * The name goes through Util.trimCRLF, as in addDefinition and removeDefinition, so all three
     * use the same key form. Returns null when the type has no map or the name is absent.
     */
    public NodeDefinition getDefinition(String name, short type) {
        NodeDefinition retval = null;
        HashMap map = getMap(type, false);
        Name n = Name.create(Util.trimCRLF(name));
        if (map != null) {
            retval = (NodeDefinition) map.get(n);
        }
        return retval;
    }

    /**
     * The type comes from the definition itself, not from any caller key. A second definition with
     * the same name and type replaces the first.
     */
    public void addDefinition(String name, NodeDefinition def) {
        short type = def.getType();
        HashMap map = getMap(type, true);
        Name n = Name.create(Util.trimCRLF(name));
        map.put(n, def);
    }

    public NodeDefinition removeDefinition(String name, short type) {
        NodeDefinition retval = null;
        HashMap map = getMap(type, false);
        Name n = Name.create(Util.trimCRLF(name));
        if (map != null) {
            retval = (NodeDefinition) map.remove(n);
        }
        return retval;
    }

    /**
     * Returns null, not an empty array, when the type was never added. A type whose names were all
     * removed still has its map and yields an empty array. Order follows HashMap iteration and is
     * unspecified.
     */
    public String[] getAllNames(short type) {
        String[] retval = null;
        HashMap map = getMap(type, false);
        if (map != null) {
            retval = new String[map.size()];
            Iterator it = map.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                retval[i] = it.next().toString();
                i++;
            }
        }
        return retval;
    }

    /**
     * Returns null when there are no types, otherwise the types sorted ascending. Types stay
     * listed after all their names are removed, because maps are never dropped.
     */
    public short[] getAllTypes() {
        short[] retval = null;
        if (_items.size() > 0) {
            retval = new short[_items.size()];
            Iterator it = _items.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                retval[i] = key.shortValue();
                i++;
            }
            Arrays.sort(retval);
        }
        return retval;
    }

    protected HashMap getMap(short type, boolean create) {
        // Keys are stored as Integer, and getAllTypes casts them back to Integer. Another key
        // class would break that cast.
        Integer i = (int) type;
        HashMap retval = (HashMap) _items.get(i);
        if (retval == null && create) {
            retval = new HashMap();
            _items.put(i, retval);
        }
        return retval;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        short[] types = getAllTypes();
        if (types != null) {
            for (int typeCntr = 0; typeCntr < types.length; typeCntr++) {
                buf.append("Type = ");
                buf.append(NodeDefinition.getTypeName(types[typeCntr]));
                buf.append(" items:");
                String[] names = getAllNames(types[typeCntr]);
                boolean started = false;
                for (int nameCntr = 0; nameCntr < names.length; nameCntr++) {
                    if (started) {
                        buf.append(",");
                    } else {
                        started = true;
                    }
                    buf.append(names[nameCntr]);
                }
            }
        } else {
            buf.append("empty");
        }
        return buf.toString();
    }

    /**
     * This replaces all current items. Only the type keys "2", "1" and "0" are read, in that
     * order, and any other key is ignored. Each definition is filed under its own getType(), not
     * under the key it was read from.
     */
    protected void loadFromData(IData data) {
        IDataCursor cur = data.getCursor();
        _items = new HashMap();

        String dataKey;

        dataKey = String.valueOf(2);
        if (cur.first(dataKey)) {
            if (isRawIData) {
                loadRawDefType((IData) cur.getValue());
            } else {
                loadDefType((IData) cur.getValue());
            }
        }

        dataKey = String.valueOf(1);
        if (cur.first(dataKey)) {
            if (isRawIData) {
                loadRawDefType((IData) cur.getValue());
            } else {
                loadDefType((IData) cur.getValue());
            }
        }

        dataKey = String.valueOf(0);
        if (cur.first(dataKey)) {
            if (isRawIData) {
                loadRawDefType((IData) cur.getValue());
            } else {
                loadDefType((IData) cur.getValue());
            }
        }

        cur.destroy();

    }

    /**
     * Every value must be a NodeDefinition, otherwise the cast throws ClassCastException.
     */
    protected void loadDefType(IData names) {

        IDataCursor nameCur = names.getCursor();

        while (nameCur.hasMoreData()) {
            nameCur.next();

            String name = nameCur.getKey();
            NodeDefinition def = (NodeDefinition) nameCur.getValue();

            addDefinition(name, def);

        }// end while
        nameCur.destroy();
    }

    protected void loadRawDefType(IData names) {

        IDataCursor nameCur = names.getCursor();

        while (nameCur.hasMoreData()) {
            nameCur.next();

            String name = nameCur.getKey();
            NodeDefinition def = null;

            // Plain IData is wrapped in a fresh NodeDefinition, and a NodeDefinition is used as
            // is.
            Object obj = nameCur.getValue();
            if (obj instanceof IData) {
                def = new NodeDefinition();
                def.setRawIData((IData) obj);
            } else if (obj instanceof NodeDefinition) {
                def = (NodeDefinition) nameCur.getValue();
            }
            addDefinition(name, def);

        }// end while
        nameCur.destroy();
    }

    /**
     * The items are copied through an encode/decode round trip of getIData instead of sharing this
     * holder's _items map.
     */
    public Object deepClone() {
        DocumentPartHolder retval = (DocumentPartHolder) super.deepClone();
        IData data = getIData();
        retval.setIData(Util.decodeString(Util.encodeIData(data)));
        return retval;
    }

    /**
     * Writes one nested IData per type under the type's decimal string, for example type 2 under
     * "2", mapping name to NodeDefinition. Nothing is written when the holder is empty. Only types
     * 0 to 2 are read back by loadFromData.
     */
    protected void writeToData(IData data) {

        short[] types = getAllTypes();
        if (types != null) {
            IDataCursor typeCursor = data.getCursor();

            for (int typeCntr = 0; typeCntr < types.length; typeCntr++) {

                IData namesIdata = IDataFactory.create();
                IDataCursor nameCursor = namesIdata.getCursor();

                String[] names = getAllNames(types[typeCntr]);
                if (names != null) {

                    for (int nameCntr = 0; nameCntr < names.length; nameCntr++) {

                        NodeDefinition def = getDefinition(names[nameCntr], types[typeCntr]);
                        nameCursor.insertAfter(names[nameCntr], def);

                    }// end for nameCntr

                }
                nameCursor.destroy();
                typeCursor.insertAfter(Short.toString(types[typeCntr]), namesIdata);

            }// end for typeCntr
            typeCursor.destroy();
        }
    }

    /**
     * All items travel as one encoded string under IDATA_KEY. If that key is absent, the holder
     * ends up empty.
     */
    public void setValues(Values values) {
        super.setValues(values);
        String enc = values.getString(IDATA_KEY);
        IData data;
        if (enc != null) {
            data = Util.decodeString(enc);
        } else {
            data = IDataFactory.create();
        }
        loadFromData(data);
    }

    /**
     * The counterpart of setValues: the items are encoded into a single string under IDATA_KEY.
     */
    public Values getValues() {
        Values retval = super.getValues();
        IData data = IDataFactory.create();
        writeToData(data);
        String enc = Util.encodeIData(data);
        retval.put(IDATA_KEY, enc);
        return retval;
    }

    /**
     * Here the type keys sit directly in the same IData as the base node's own keys, not under
     * IDATA_KEY.
     */
    public void setFromData(IData data) {
        super.setFromData(data);
        loadFromData(data);
    }

    public IData getAsData() {
        IData data = super.getAsData();
        writeToData(data);
        return data;
    }

    public void setIData(IData data) {
        setFromData(data);
    }

    public IData getIData() {
        return getAsData();
    }

    public static void main(String[] args) {
        ArrayList list = new ArrayList();
        list.add(0, new Object());
        list.add(1, new Object());
        list.add(2, new Object());
    }

    public NSReference[] getDependencies() {
        NSReference[] retval = null;

        // The TreeSet with the reference comparator merges duplicate references found in different
        // definitions.
        Set set = new TreeSet(DocumentDefinition.getRefComparator());

        short[] allTypes = getAllTypes();
        if (allTypes != null) {

            for (int i = 0; i < allTypes.length; i++) {

                HashMap map = getMap(allTypes[i], false);

                if (map != null) {
                    String[] allNames = getAllNames(allTypes[i]);

                    for (int j = 0; j < allNames.length; j++) {
                        NodeDefinition def = getDefinition(allNames[j], allTypes[i]);
                        DocumentDefinition.findDependants(def, set);
                    }// end j

                }// end if map
            }// i
        }
        int size = set.size();
        // No dependencies gives REFERENCE_NONE, not an empty array.
        if (size == 0) {
            retval = NSReference.REFERENCE_NONE;
        } else {
            retval = new NSReference[size];
            set.toArray(retval);
        }

        return retval;
    }


    /**
     * Every definition is visited even after one reports a change, so all references to oldName
     * are replaced.
     */
    public boolean nodeChanged(NSName oldName, NSName newName) {

        boolean retval = false;

        // look at all the definitions and pass the call along
        short[] allTypes = getAllTypes();
        if (allTypes != null) {
           for (int i = 0; i < allTypes.length; i++) {

               HashMap map = getMap(allTypes[i], false);

               if (map != null) {
                   String[] allNames = getAllNames(allTypes[i]);

                   for (int j = 0; j < allNames.length; j++) {
                       NodeDefinition def = getDefinition(allNames[j], allTypes[i]);
                        boolean retval2 = DocumentDefinition.replace(def, oldName, newName);
                       // if retval2 is TRUE, leave this method having returned TRUE regardless of
                       // what retval2 comes back as in a later go through
                     if (retval2) retval = true;
                   }// end j

               }// end if map
           }// i
        }

        // return the accumulated result
        return retval;
    }

}
