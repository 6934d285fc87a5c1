package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Identifies a record by its first field: the ID is that field's text when it names a known
 * record.
 */
public class DefaultRecordIdentifier implements interfaces.RecordIdentifier {

    /** The known record IDs */
    Set _rid = new HashSet();

    public DefaultRecordIdentifier() {}

    /**
     * Keeps the keys of the map as the known record IDs. A null map keeps the IDs set before.
     */
    public void setAllRecords(Map allRecords) {
        if (allRecords != null)
            _rid = new HashSet(allRecords.keySet());
    }

    /**
     * @return the whole text of field 0 when it is a known record ID, else null
     */
    public String getID(ParsedElement record) {
        if (record == null)
            return null;
        String id = record.getFieldString(0, true);
        return (id != null && _rid.contains(id)) ? id : null;
    }

    /** Puts the ID in field 0; a null ID leaves the composer as it is. */
    public void addIDToComposer(String id, Composer composer) {
        if (id != null)
            composer.put(id, 0);
    }

    public String getEditor() {
        return null;
    }

    /** The identifier has no settings of its own. */
    public void setIData(IData data) {
    }

    public IData getIData() {
        return IDataFactory.create(new Object[][]{ {TYPE_KEY, "DefaultRecordIdentifier"} });
    }
}
