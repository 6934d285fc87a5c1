package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

/**
 * Groups the extractor implementations with their message keys. Every key is the shared
 * NODE_EXTRACT_KEY prefix plus a six-digit suffix, and the keys are resolved through Util message
 * lookups.
 */
public interface NodeExtractorImpl {
    final static String NODE_EXTRACT_KEY = "000008.";
    final static String MSG_INVALID_COMP_EXTRACTOR = NODE_EXTRACT_KEY + "000000";

    // icode constants
    final static String FIXED_VAL_TO_STRING = NODE_EXTRACT_KEY + "000001";
    final static String COMPOSITE_TO_STRING = NODE_EXTRACT_KEY + "000002";
    final static String ID_TO_STRING = NODE_EXTRACT_KEY + "000003";
    final static String NTH_FLD_TO_STRING = NODE_EXTRACT_KEY + "000004";
    final static String FIXED_TO_STRING = NODE_EXTRACT_KEY + "000005";
    final static String MSG_INVALID_INDEX = NODE_EXTRACT_KEY + "000006";
    final static String FIXED_TO_STRING_INFINITE = NODE_EXTRACT_KEY + "000007";
    /**
     * getIData of each extractor stores its class name under this key, so a reader can tell which
     * extractor to build from the IData.
     */
    final static String TYPE = "Type"; // used to tell which extractor to initialize



  /**
   *
   *
   * FixedValueExtractor.<br>
   * Stores and consistenly returns the same value for composition.<br>
   *
   * @see com.wm.ff.parse.interfaces.NodeExtractor
   */
  class FixedValueExtractor implements interfaces.NodeExtractor {
    // instance members
    protected interfaces.NodeExtractor _base;
    /**
     * Replaces the base value when that value is null or a whitespace-only String. If this is
     * itself null, such values stay null.
     */
    protected String _fValue;

    public static final String IDATA_KEY_FIXED_VALUE= "FixedValue";
    public static final String IDATA_KEY_BASE= "BaseExtractor";

    public FixedValueExtractor()
    {

    }



    public String getFixedValue()
    {
      return _fValue;
    }



    public interfaces.NodeExtractor getBaseExtractor()
    {
      return _base;
    }



    public void setFixedValue(String fValue)
    {
      _fValue = fValue;
    }



    public void setBaseExtractor(interfaces.NodeExtractor base)
    {
      _base = base;
    }



    public FixedValueExtractor(String value, interfaces.NodeExtractor base) {
      _fValue = value;
      _base = base;
    }





    /**
     * Overrides method in <code>NodeExtractor</code>.
     * @see com.wm.ff.parse.interfaces.NodeExtractor#getRawElement
     */
    public Object getRawElement(ParsedElement element, ParseStatus parseStatus,
      ErrorTracker errorTracker) {
      // Non-String results pass through unchanged. For example, "   " becomes _fValue, but " x "
      // is returned as is.
      Object retval = _base.getRawElement(element, parseStatus, errorTracker);
      if (retval == null || (retval instanceof String && ((String) retval).trim().length() == 0))
        retval = _fValue;
      return retval;
    }



    // defer to the base
    public Object getWrappedElement(Object element) {
      return _base.getWrappedElement(element);
    }





    public void compose( Object obj, com.wm.ff.parse.Composer composer ) 
    {
      // Uses the same blank test as getRawElement, so parsing and composing substitute the fixed
      // value for the same inputs. _base must be set, because it is always called.
      if (obj == null || (obj instanceof String && ((String) obj).trim().length() == 0))
        obj = _fValue; // override field with fixed value
      _base.compose(obj, composer);
    }



    /**
     * Intentionally ignored. This extractor holds no node usage.
     */
    public void setNodeUsage(NodeUsage nodeUsage) {
      // do nothing
    }



    /**
     * Returns the IData equivalent of this object.
     * @return IData the IData equivalent
     */
    public IData getIData() {
        // The base extractor is stored as the object itself; setIData also takes its raw IData.
        return IDataFactory.create( new Object[][] { { TYPE, "FixedValueExtractor" },
                                                     { IDATA_KEY_FIXED_VALUE, _fValue },
                                                     { IDATA_KEY_BASE, _base } } );
    }
    



    /**
     * Sets the state of this object from the contents of the IData object.
     * @param data  the IData representation of the object
     */
    public void setIData( IData data ) {
        // Keys that are absent leave the current values untouched.
        IDataCursor cur = data.getCursor();
        
        if (cur.first( IDATA_KEY_FIXED_VALUE))
            _fValue = (String) cur.getValue();
            
        if (cur.first( IDATA_KEY_BASE))
            _base = (cur.getValue() instanceof IData) ? NodeUsage.newExtractor((IData) cur.getValue())
                : ( interfaces.NodeExtractor) cur.getValue();
            
        cur.destroy();
    }
    




    /**
     * Overrides method in <code>Object</code>.
     * @see java.lang.Object#toString()
     */
    public String toString() {
      // Requires _base to be set, because its toString is called.
      return Util.getBasicMessage(FIXED_VAL_TO_STRING, new Object[] {_fValue,
        _base.toString()});
    }

    
    /**
     * -1 signals that this extractor does not address a field by index.
     */
    public int getFieldIndex()
    {
      return -1;
    }
  }

  /**
   *
   *
   * NthFieldExtractor.<br>
   * Can fill from a <code>ParsedElement</code> using an nth field index
   * and construct a <code>ParsedElement</code> for composition
   * based on an nth field index.<br>
   */
  class NthFieldExtractor implements interfaces.NodeExtractor {

    /////////////////////
    // Class Constants
    ////////////////////
    public static final String INDEX_KEY= "FieldNum";



    // instance members
    int _fieldIndex;

    /**
     * The no-arg form starts at field 0 and, like setFieldIndex and setIData, does no range check.
     */
    public NthFieldExtractor()
    {
      _fieldIndex= 0;
    }

    public int getFieldIndex()
    {
      return _fieldIndex;
    }



    public void setFieldIndex(int fIndex)
    {
      _fieldIndex= fIndex;
    }



    /**
     * Only this constructor rejects a negative index.
     */
    public NthFieldExtractor(int fieldIndex) {
      if (fieldIndex < 0) {
        throw new RuntimeException(Util.getMessage(MSG_INVALID_INDEX,
          new Object[] {new Integer(fieldIndex)}));
      }
      _fieldIndex = fieldIndex;
    }



    // wrap what is passed
    public Object getWrappedElement(Object element) {
      return element;
    }



    /**
     * Overrides method in <code>NodeExtractor</code>.
     * @see com.wm.ff.parse.interfaces.NodeExtractor#getRawElement
     */
    public Object getRawElement(ParsedElement element, ParseStatus parseStatus,
      ErrorTracker errorTracker) {
      // Returns null when the element is null, the index falls outside 0..childCount-1, or the
      // field text is empty.
      int pos = _fieldIndex;
      String retval = null;
      if (element != null) {
        int len = element.getChildCount();
        if (pos >= 0 && pos < len) {
          // Subfield checking happens only while validating with field checks enabled. It also
          // requires the property to be exactly "false", which is the default when the property is
          // unset.
          if (parseStatus.validate() && parseStatus.checkFields()) {
            /*
             * There are subfields in this element
             * Log an error for each subfield (only if the config
             * parameter "allowSubfieldDelimiterInNonCompositeField" is false
             */
            ParsedElement e = element.get(pos);
            int childSize = e.getChildCount();
            String tmp = Config.getProperty("allowSubfieldDelimiterInNonCompositeField", "false");
            if("false".equals(tmp))
            {
              // Starts at 1 because child 0 is the field's own value. Only extra children are
              // reported. For example, 3 children log code 3 errors at positions 1 and 2. The
              // field value is still returned afterwards.
              for ( int i = 1; i < childSize; i++ ) {
                  ParseError error = new ParseError( i, (short) 3 );
                  error.setBadData(e.getFieldString( i, false ));
                  errorTracker.addRunningError( error );
              }
            }
          }

          retval = element.getFieldString(pos, true);
        }
      }
      // Empty text is normalised to null so callers see one "no value" form.
      if (retval != null && retval.length() == 0)
        retval = null;
      return retval;
    }



    // simply places the value from what is passed into the compose at what
    // ever the relative parsed element index is for this parse tree parse node
    public void compose(Object obj, Composer composer) {
      // Every branch writes the slot at _fieldIndex. A value this extractor cannot use, including
      // null, writes a null there rather than skipping the slot.
      if (obj instanceof String) {
        composer.put((String) obj, _fieldIndex);
      }
      else if (Config.like46Extractors())
      {
        // In 4.6-compatible mode an IData is accepted if its "code" entry is a String.
        if(obj instanceof IData)
        {
          Object tmp= ValuesEmulator.get( (IData) obj, "code");
          
          if(tmp instanceof String)
          {
            composer.put((String)tmp, _fieldIndex);
          }
          else
          {
                       // we don't know how to handle the rest
            composer.put((String)null, _fieldIndex);

          }
              
        }
        else
        {
          // we don't know how to handle the rest   
          composer.put((String)null, _fieldIndex);
        }
      } 
      else
      {
          // we don't know how to handle the rest        
          composer.put((String)null, _fieldIndex);
      }


    }




    public void setNodeUsage(NodeUsage nodeUsage) {
      // no implementation
    }

    /**
     * The index is stored as a String. A non-numeric value throws NumberFormatException, and the
     * cursor is still destroyed. A null IData changes nothing.
     */
    public void setIData(IData data)
    {
      if(data != null)
      {
        IDataCursor cur= data.getCursor();
 
        try
        {
          if(cur.first(INDEX_KEY))
          {
            _fieldIndex= Integer.parseInt((String)cur.getValue()); 
          }
        
          
          
        }
        finally
        {
          cur.destroy();
        }
      }
    
    }


    public IData getIData()
    {
      IData retval= IDataFactory.create();
      IDataCursor cur= retval.getCursor();
    
      cur.insertAfter(TYPE, "NthFieldExtractor");
      // Written as a String to match the Integer.parseInt read in setIData.
      cur.insertAfter(INDEX_KEY, String.valueOf(_fieldIndex));
    
      cur.destroy(); 
      return retval;
    }
    
    
    
    /**
     * Overrides method in Object.
     * @see java.lang.Object#toString
     */
    public String toString()
    {
     return Util.getBasicMessage(NTH_FLD_TO_STRING,
        new Object[] {new Integer(_fieldIndex)});
    }

    
  }

  /**
   *
   * FixedPosExtractor.<br>
   * Can fill from a <code>ParsedElement</code> by offsetting into the ParsedElement and
   * constructing a <code>ParsedElement</code> using the same offset value.<br>
   * TODO: add support for variable length char fields.
   */
  class FixedPosExtractor implements interfaces.NodeExtractor {

    /////////////////////
    // Class Constants
    ////////////////////
    public static final String OFFSET_KEY= "Offset";
    public static final String LENGTH_KEY= "Length";


    int _offset;
    int _len;
    /**
     * Kept equal to _offset + _len by computeTotal after every constructor, setter and setIData
     * call.
     */
    int _tot;

    public FixedPosExtractor()
    {

    }



    /**
     * Only a negative offset is rejected. A negative length means "to the end of the raw data".
     */
    public FixedPosExtractor(int offset, int len) {
      if (offset < 0) {
        throw new RuntimeException(Util.getMessage(MSG_INVALID_INDEX,
          new Object[] {new Integer(offset)}));
      }
      _offset = offset;
      _len = len;
      computeTotal();
    }



    public void setOffset(int offset)
    {
      _offset= offset;

      computeTotal();
    }



    public void setLength(int length)
    {
      _len= length;

      computeTotal(); 
    }


    private void computeTotal()
    {
      _tot= _offset + _len;
    }


    // wrap what is passed
    public Object getWrappedElement(Object element) {
      return element;
    }





    // simply places the value from what is passed into the compose at what
    // ever the relative parsed element index is for this parse tree parse node
    public void compose(Object obj, Composer composer) {
      // allow for Strings only...
      if (obj instanceof String) {
        // A non-String value, including null, still writes a null over the same offset and length.
        composer.put((String) obj, _offset, _len);
      }
      else {
        // TODO: we don't know how to handle the rest, getters?
        composer.put((String)null, _offset, _len);
      }
    }





    /**
     * Overrides method in <code>NodeExtractor</code>.
     * @see com.wm.ff.parse.interfaces.NodeExtractor#getRawElement
     */
    public Object getRawElement(ParsedElement element, ParseStatus parseStatus,
      ErrorTracker errorTracker) {
      // Works on character positions of the raw text. For example, offset 5 and length 3 on size
      // 10 gives getFieldString(5, 8). On size 6 the result is cut to (5, 6). Offset 6 or more on
      // size 6 gives null.
      String retval = null;
      int startPos = _offset;
      // Recomputed here from _offset and _len rather than read from _tot.
      int total = _offset + _len;
      if (element != null) {
        int length = element.getRawSize();

        // A negative length stretches the field to the raw size.
        if (_len < 0)
          total = length;

        if (startPos < length) {
          if (length >= total)
            retval = element.getFieldString(startPos, total);
          else
            retval = element.getFieldString(startPos, length);
        }
      }
      return retval;
    }



    public void setNodeUsage(NodeUsage nodeUsage) {
      // no implementation
    }



    public int getOffset()
    {
      return _offset;
    }



    public int getLength()
    {
      return _len;
    }



    /**
     * Both keys are parsed before the total is recomputed, so _tot reflects whichever values ended
     * up set.
     */
    public void setIData(IData data)
    {
      if(data != null)
      {
        IDataCursor cur= data.getCursor();
 
        try
        {
          if(cur.first(OFFSET_KEY))
          {
            _offset= Integer.parseInt((String)cur.getValue()); 
          }
        
          if(cur.first(LENGTH_KEY))
          {
            _len= Integer.parseInt((String)cur.getValue());
          }
        
          computeTotal();
          
        }
        finally
        {
          cur.destroy();
        }
      }
    
    }


    public IData getIData()
    {
      IData retval= IDataFactory.create();
      IDataCursor cur= retval.getCursor();
    
      cur.insertAfter(TYPE, "FixedPosExtractor");
      cur.insertAfter(OFFSET_KEY, String.valueOf(_offset));
      cur.insertAfter(LENGTH_KEY, String.valueOf(_len));
      
      cur.destroy(); 
      return retval;
    }
    
    
    /**
     * Overrides method in <code>Object</code>.
     * @see java.lang.Object#toString()
     */
    public String toString() {
      String retval = null;
      // A negative length uses the open-ended message. Otherwise the end is offset + length, so
      // offset 5 and length 3 shows 5 and 8.
      if (_len < 0) {
        retval = Util.getBasicMessage(FIXED_TO_STRING_INFINITE, new Object[] {new Integer(
          _offset)});
      }
      else {
        retval = Util.getBasicMessage(FIXED_TO_STRING, new Object[] {new Integer(_offset),
          new Integer(_offset + _len)});
      }
      return retval;
    }

    
    public int getFieldIndex()
    {
      return -1;
    }
      
  }

  /**
   *
   * CompositeExtractor.<p>
   *
   * Can fill from a raw composite value using an nth field index.<br>
   * For composition, a <code>Composer</code> value is placed into the
   * <code>Composer</code> at the <code>_fieldIndex</code>; any other value,
   * including <code>null</code>, puts a <code>null</code> composite there.
   */
  class CompositeExtractor extends NthFieldExtractor {

    /**
     * Must be set before getRawElement, through setNodeUsage or setParentNodeUsage. Otherwise
     * getRawElement throws.
     */
    protected NodeUsage _parentNodeUsage;


    public CompositeExtractor()
    {
      super();
    }


    public CompositeExtractor(int fieldIndex) {
      super(fieldIndex);
    }



    public NodeUsage getParentUsage()
    {
      return _parentNodeUsage;
    }



    public void setParentNodeUsage(NodeUsage usage)
    {
      _parentNodeUsage= usage;
    }


    /**
     * Overrides method in <code>NthFieldExtractor</code>.
     * @see com.wm.ff.parse.NodeExtractorImpl.NthFieldExtractor#toString()
     */
    public String toString() {
      return Util.getBasicMessage(COMPOSITE_TO_STRING, new Object[] {new Integer(_fieldIndex)});
    }



    // wrap in nothing
    public Object getWrappedElement(Object element) {
      return element;
    }





    public void compose( Object obj, com.wm.ff.parse.Composer composer ) {
      // allow for Composers only...
      if (obj instanceof Composer) {
        // Only a Composer value is accepted. Anything else, including null, puts a null composite
        // at the index.
        composer.put((Composer) obj, _fieldIndex);
      }
      else {
        composer.put((Composer) null, _fieldIndex);
      }
    }





    /**
     *
     * When a composite is parsed into a ParsedElement, it needs to be filled into the
     * IData representation of the record using a IData representation of the composite.
     * The directive "@composite" is added to the resulting IData so that when the
     * composites are filled into the Composer, those that contain subfields can be
     * formatted correctly.
     *
     * @param element
     * @param parseStatus
     * @param errorTracker
     * @return Object the <code>IData</code> representation of the source composite, or <code>null</code>.
     */
    public Object getRawElement(ParsedElement element, ParseStatus parseStatus,
      ErrorTracker errorTracker) {
      // Parses the child at _fieldIndex as a nested record using the parent usage's related node
      // definition. The result is null when the index is out of range or nothing was extracted.
      IData retval = null;

      // TODO: add the option to pass in the child as an object?

      int pos = _fieldIndex;
      // must have a parent before looking up the related code
      if (_parentNodeUsage== null)
      {
        throw new RuntimeException(Util.getMessage(MSG_INVALID_COMP_EXTRACTOR));
      }

      // only do something if this is a valid element
      if (element != null) {
        // for this pos value, assume it is a valid "pos"-th subElement
        if (pos >= 0 && pos < element.getChildCount()) {
          ParsedElement value = element.get(pos);

          // try and fill it in. ALWAYS fill in in NODE format!
          // field format is not supported/should not be used
          // on composite nodes. Development will allow fields in node format,
          // where one of the nodes will be set a as composite, and then recurse
          // the parsing....
          try {
            // TODO: need to know what format of record we are in?
            // not likely! composite can come in as NODE ONLY?
            NodeDefinition def = _parentNodeUsage.getRelatedNode();
            // A composite without a definition cannot be parsed, so this fails hard instead of
            // returning null.
            if (def == null) {
              throw new RuntimeException("Could not find find definition for Composite: "
                + _parentNodeUsage.getKey());               
            }

            // for checking the composite
            /* The same ExistanceCheck is passed to the composite validator
             * so that the validator can inspect the extracted input.
             */
            ExistanceCheck check = new ExistanceCheck(); 
            // The ExistanceCheck filled here is the one the validator inspects below, so it must
            // be the same instance.
            retval = parseStatus.extractElements(value, errorTracker, def, check, _parentNodeUsage.getMaxOccur());

            // if nothing was cooked, then there wasn't one there to be cooked
            if(retval == null)
                errorTracker.clearRunningErrors();
            else
            {
                // mark the document as a composite
                IDataCursor cur= retval.getCursor();
                // Moves to the first entry so "@composite" becomes the first key of the result.
                cur.first();
                cur.insertBefore("@composite", "yes");
                cur.destroy();
            }
              
            // TODO: check for errors?
            // TODO: check to fill default, if all vals are null?

            // TODO: add the option to allow the user to interact with
            // the element post filling before returning
            // this will allow for setting another default....

            // validate
            interfaces.NodeValidator validator = def.getValidator(); 
            // Validation runs even when nothing was extracted, so the validator sees an empty
            // check.
            if (validator != null) {
              ParseError error = validator.validate(check, parseStatus);
              if (error != null) {
                String relatedKey = _parentNodeUsage.getKey();
                
                // the definition's IDCode takes precedence when present
                if(def.getIDCode() != null
                  && def.getIDCode().trim().length() > 0)
                  relatedKey = def.getIDCode();
                  
                error.setRef(relatedKey, _parentNodeUsage.getName());
                error.setPosition(_fieldIndex);
                errorTracker.addRunningError(error);
              }
            }
          } catch (StorageException e) {
            // A storage failure is recorded as error code 11 against the parent usage and is not
            // rethrown.
            ParseError error = new ParseError();
            error.setRef(_parentNodeUsage.getKey(), _parentNodeUsage.getName());
            error.setErrorCode((short) 11);
            errorTracker.addRunningError(error);
          }
        }
      }
      return retval;
    }



    public void setNodeUsage(NodeUsage nodeUsage) {
      // Unlike the other extractors, this keeps the usage, because getRawElement depends on it.
      this._parentNodeUsage= nodeUsage;
    }


    public int getFieldIndex()
    {
      return _fieldIndex;
    }


    /**
     * Overrides method in <code>NthFieldExtractor</code>.
     * @see com.wm.ff.parse.NodeExtractorImpl.NthFieldExtractor#getIData()
     */
    public IData getIData()
    {
     IData retval= super.getIData();
     // Reuses the field-index entry from NthFieldExtractor and sets TYPE so the IData is read back
     // as a composite extractor.
     ValuesEmulator.put(retval, TYPE, "CompositeExtractor");
     return retval;
    }


  }

  /**
   * <p>Node extractor implementation that handles the
   * <code>IData</code> composition that accept ids
   * in the <code>code</code> directive....</p>
   */
  class IDNodeExtractor extends NthFieldExtractor {
    public IDNodeExtractor() {

    }


    public IDNodeExtractor(int fieldIndex) {
      super(fieldIndex);
    }



    // what ever is passed in, we want to return an IData
    // where the key is "code", and the value is the
    // element
    public Object getWrappedElement(Object element) {
      // Any value, including null, is wrapped under "code". compose reads that same key back.
      return IDataFactory.create(new Object[][] { {"code", element } });
    }





    /* Accepts an IData holding a "code" entry, or a String;
     * anything else is ignored
     */
    public void compose(Object obj, Composer composer) {
      if (obj instanceof IData) {
        IData data = (IData) obj;
        Object object = ValuesEmulator.get(data, "code");
        // A String[] code is passed whole to putImpl. Any other code is cast to String, so another
        // type raises ClassCastException. A null code reaches super.compose and writes a null
        // slot.
        if(object instanceof String[])
        {
          composer.putImpl(object, _fieldIndex);
        }
        else
        {
          String code = (String) object;
          // now can do super.compose()
          super.compose(code, composer); // call this to simply add the String
        }
      }
      else if (obj instanceof String) {
          // Any other type leaves the composer unchanged, unlike NthFieldExtractor, which writes
          // null.
          super.compose(obj, composer);
      }
      // simply return having not modified the composer
    }





    public String toString() {
      return Util.getBasicMessage(ID_TO_STRING, new Object[] {new Integer(_fieldIndex)});
    }



    /**
     * Overrides method in <code>NthFieldExtractor</code>.
     *
     * @see com.wm.ff.parse.NodeExtractorImpl.NthFieldExtractor#getIData()
     */
    public IData getIData()
    {
     IData retval= super.getIData();
     // Sets TYPE so the IData from NthFieldExtractor is read back as an IDNodeExtractor.
     ValuesEmulator.put(retval, TYPE, "IDNodeExtractor");
     return retval;
    }


  }

}
