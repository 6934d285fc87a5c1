// Plain stand-in for the host server's factory of data documents.
package com.wm.data;

/** Makes IData objects. */
public class IDataFactory {

    private IDataFactory() {
    }

    /** @return a new empty IData. */
    public static IData create() {
        return new BasicData();
    }

    /**
     * @param kv rows of {key, value}, appended in order; null gives an empty IData.
     * @return a new IData holding those entries.
     */
    public static IData create(Object[][] kv) {
        IData data = new BasicData();
        if (kv != null) {
            IDataCursor cur = data.getCursor();
            for (Object[] row : kv) {
                cur.insertAfter((String) row[0], row.length > 1 ? row[1] : null);
            }
            cur.destroy();
        }
        return data;
    }
}
