package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Arrays;
import java.util.Map;

/**
 * Identifies a record by matching the text at a fixed offset against the known record IDs.
 */
public class PositionalRecordIdentifier implements interfaces.RecordIdentifier
{
   	public static final String IDarray_KEY = "IDarray";
   	public static final String OFFSET_KEY = "OFFSET";
   	
    String[] _rid;
    int _start;
    NodeExtractorImpl.FixedPosExtractor _extractor;
    
    public PositionalRecordIdentifier() {
        _rid = null;
        _start = 0;
        _extractor = new NodeExtractorImpl.FixedPosExtractor(0,-1);
    }
    public PositionalRecordIdentifier(int offset) {
        // Negative offsets are rejected.
        if ( offset < 0 ) 
            throw new RuntimeException( Util.getMessage("000016.000001"));
        
        _extractor = new NodeExtractorImpl.FixedPosExtractor(offset,-1);
        _rid = null;
        _start = offset;
    }
    public int getStart(){
    	return _start;
    }
    public String getEditor() {
        return null;
    }
    
    /**
     * Stores the record IDs (the keys of allRecords) in a String[] and sorts them.
     * @param allRecords - map whose keys are the record IDs.
	 */
    public void setAllRecords(Map allRecords) 
    {
    	// A null map keeps the previously set IDs.
    	if ( allRecords == null )
    		return;
    	
        _rid = (String[]) allRecords.keySet().toArray(new String[ allRecords.size() ]);
        // Sorting places each ID after its own prefixes, so getID's backward scan picks the
        // longest matching ID. With "A" and "AB", the source "ABC" gives "AB".
        Arrays.sort(_rid);
    }
    /**
     * Gets the ID of the record using the String at this location in the record 
     * as a candidate for the record ID.
     * @param record - the parsed Flat File Record.
     * @return String - the id or null if the ID could not be found.
     */
    public String  getID(ParsedElement record)
    {
    	String retval = null;
    	// Without known IDs no record can be identified.
    	if ( _rid == null || _rid.length == 0 )
    		return retval;
    	
    	Object obj = _extractor.getRawElement(record,null,null);
    	if ( obj == null )
    		return retval;
    	
    	String src = obj.toString();
		for( int i = _rid.length-1; i >= 0; i-- ) 
		{
			if ( src.startsWith(_rid[i]) )
            {
                retval = _rid[i];
                break;
            }
		}

		return retval;
	}
    
    /**
     * Adds the String representation of the ID to the Composer.
     * @param id - String representation of the ID of the Record, null if necessary.
     * @param toCompose - composer to be populated with the id.
     */
    public void addIDToComposer(String id,Composer toCompose)
    {
    	if ( id != null ) 
    	{
    		toCompose.put(id, _start, id.length());

    		// unless the pre-10.5 behaviour is configured, also place the id in the first field
    		if ( toCompose._list != null && Config.getProperty("recordIdentifierPre105Version","false").equalsIgnoreCase("false"))
    		{
    			String value = null;
    			Object object = toCompose._list[0];
    			boolean setRecordName = true;
    			if(object instanceof Composer){
    				setRecordName = false;
    			}
    			if(object instanceof String){
    				value = (String) object;
    				if(value != null && id.equals(value)){
    					setRecordName = false;
    				}
    			}
    			if(setRecordName)
    			{
    				// When _start is at or past _highField, the data at _start is shifted right
    				// first. _highField is lowered for the put at field 0 and raised again
    				// afterwards.
    				boolean isAllowed = _start >= toCompose._highField;
    				if(isAllowed)
    				{
    	    			toCompose.moveNthFieldDataToRight(_start);
    	    			toCompose._highField--;
    				}
    	    		toCompose.put(id, 0);
    	    		if(isAllowed)
    	    			toCompose._highField++;
    	    	 }
    		}
    	}
	}
    /**
     * Restores the offset and the record IDs from the IData.
     */
    public void setIData(IData data)
    {
        if( data != null )
        {
            IDataCursor cur = data.getCursor();
            try
            {
                if( cur.first(OFFSET_KEY) )
                {
                	// The offset is stored as a string, so a non-numeric value throws
                	// NumberFormatException.
                	_start= Integer.parseInt((String)cur.getValue());
                }
                if( cur.first(IDarray_KEY) )
                {
                	// The stored order is used as is. getID's longest-match relies on it being
                	// sorted the way setAllRecords leaves it.
                	_rid =(String[]) cur.getValue();
                }
                // Rebuilt even without an OFFSET key, so the extractor always matches _start.
                _extractor = new NodeExtractorImpl.FixedPosExtractor(_start,-1);
            }
            finally
            {
                cur.destroy();
            }
        }
    }
    public IData getIData()
    {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        cur.insertAfter( "Type", "PositionalRecordIdentifier");
        cur.insertAfter( OFFSET_KEY , String.valueOf(_start) );
        // _rid is written even when null.
        cur.insertAfter( IDarray_KEY , _rid);
        cur.destroy();
        return retval;
    }
}
