/*
 * Base class for definitions that hold a description and two alternate names, and that copy these
 * to and from a bound NodeDefinition or an IData map. Subclasses implement getAsIData and
 * getAsBoundClass and can call alterBoundClass and alterIData to handle these shared fields.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;

public abstract class Definition {

    public static final String ALTERNATE_NAME_KEY = "AlternateName";
    public static final String DESCRIPTION_KEY = "Description";

    private String _alternateName;
    private String _alternateNameForRecord;
    private String _description;

    public Definition() {
    }

    public Definition(NodeDefinition def) {
        setDescription(def.getDescription());
        setAlternateName(def.getAlternateName());
        setAlternateNameFoRecord(def.getAlternateNameForRecord());
    }

    protected Definition(IData data, ErrorCollector errors) {
        IDataCursor cur = data.getCursor();
        // The IData form has a single AlternateName key, so that value sets both the alternate
        // name and the record alternate name; the setters then turn a blank value into null.
        if (cur.first(ALTERNATE_NAME_KEY)) {
            _alternateName = (String)cur.getValue();
            setAlternateName(_alternateName);
            setAlternateNameFoRecord(_alternateName);
        }
        if (cur.first(DESCRIPTION_KEY)) {
            setDescription((String)cur.getValue());
        }
        cur.destroy();
    }

    public abstract IData getAsIData(ErrorCollector errors);

    public abstract NodeDefinition getAsBoundClass(ErrorCollector errors);

    /**
     * Null and whitespace-only input both become null; any other text is kept unchanged, without
     * trimming.
     */
    public void setAlternateName(String alternateName) {
        if (alternateName == null || alternateName.trim().length() == 0) {
            _alternateName = null;
        }
        else {
            _alternateName = alternateName;
        }
    }

    public String getAlternateNameForRecord() {
        return _alternateNameForRecord;
    }

    public void setAlternateNameFoRecord(String alternateName) {
        if (alternateName == null || alternateName.trim().length() == 0) {
            _alternateNameForRecord = null;
        }
        else {
            _alternateNameForRecord = alternateName;
        }
    }

    public String getAlternateName() {
        return _alternateName;
    }

    /**
     * Unlike the alternate-name setters, only whitespace-only text becomes null; for example "  "
     * becomes null and " x " is kept as it is.
     */
    public void setDescription(String description) {
        if (description != null && description.trim().length() == 0) {
            _description = null;
        }
        else {
            _description = description;
        }
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Copies all three fields as they are, including nulls.
     */
    protected void alterBoundClass(NodeDefinition def, ErrorCollector error) {
        def.setAlternateName(getAlternateName());
        def.setDescription(getDescription());
        def.setAlternateNameForRecord(getAlternateNameForRecord());
    }

    /**
     * Only the alternate name and the description are written. The record alternate name has no
     * IData key and is rebuilt from AlternateName when read back.
     */
    protected void alterIData(IDataCursor cur, ErrorCollector errors) {
        if (_alternateName != null) {
            IDataUtil.put(cur, ALTERNATE_NAME_KEY, _alternateName);
        }
        if (_description != null) {
            IDataUtil.put(cur, DESCRIPTION_KEY, _description);
        }
    }

}
