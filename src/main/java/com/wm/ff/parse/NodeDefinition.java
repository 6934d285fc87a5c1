package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies information about a node in a tree hierarchy.  Contains a node type,
 * a set of usage data, and a node validator.
 */
public class NodeDefinition
    implements IDataCodable {

  /**
   * Message keys are this prefix followed by a six-digit number, for example "000005.000001" for
   * the composite type name.
   */
  public static final String MSG_KEY = "000005.";

  public static final String MSG_RECORD_TYPE = MSG_KEY + "000000";
  public static final String MSG_COMPOSITE_TYPE = MSG_KEY + "000001";
  public static final String MSG_FIELD_TYPE = MSG_KEY + "000002";
  public static final String MSG_UNKNOWN_TYPE = MSG_KEY + "000003";

  public final static String SCOPE_KEY = "Scope";
  public final static String TYPE_KEY = "Type";
  public final static String DATA_TYPE_KEY = "DataType";
  public final static String NODE_VALIDATOR_KEY = "NodeValidator";
  public final static String NODE_USAGES_KEY = "NodeUsages";
  public final static String FORMAT_SVC_KEY = "FormatService";
  public final static String CHECK_FIELDS_KEY = "CheckFields";
  public final static String ALTERNATE_NAME_KEY = "AlternateName";
  public static final String DESCRIPTION_KEY = "Description";
  public static final String DATA_TYPE_STRING_KEY = "DataTypeString";
  public static final String ID_CODE_KEY = "IDCode";
  public final static short RECORD_DEF = 0;
  public final static Short RECORD_DEF_OBJ = Short.valueOf(RECORD_DEF);

  public final static short COMPOSITE_DEF = 1;
  public final static Short COMPOSITE_DEF_OBJ = Short.valueOf(COMPOSITE_DEF);

  public final static short FIELD_DEF = 2;
  public final static Short FIELD_DEF_OBJ = Short.valueOf(FIELD_DEF);
  public final static String DIRECTION_CONVERT_TO_VALUES = "convertToValues";
  public final static String DIRECTION_CONVERT_TO_STRING = "convertToString";

  static public String[] TYPE_NAMES = null;

  static {
    // If any message lookup throws, fixed English names are used instead, so TYPE_NAMES is never
    // null after class loading. Its order must stay RECORD_DEF, COMPOSITE_DEF, FIELD_DEF, because
    // getTypeName indexes it by those values 0, 1 and 2.
    try {
      TYPE_NAMES = new String[]{ Util.getMessage(MSG_RECORD_TYPE),
                                 Util.getMessage(MSG_COMPOSITE_TYPE),
                                 Util.getMessage(MSG_FIELD_TYPE) };
    }
    catch(Throwable t) {
      TYPE_NAMES = new String[]{ "record (default)",
                                 "composite (default)",
                                 "field (default)" };
    }
  }

  // Definitions for field data types
  public static final short UNDEFINED_TYPE = 99;
  public static final short DATE_TYPE = 100;
  public static final short TIME_TYPE = 101;
  public static final short ALPHA_TYPE = 102;
  public static final short NUM_TYPE = 103;
  public static final short ALPHA_NUM_TYPE = 104;
  public static final short ID_TYPE = 105;
  public static final short OTHER_TYPE = 106;
  public static final short R_TYPE = 107;
  public static final short B_TYPE = 108;
  public static final short NUM1_TYPE = 109;
  public static final short NUM2_TYPE = 110;
  public static final short NUM3_TYPE = 111;
  public static final short NUM4_TYPE = 112;
  public static final short NUM5_TYPE = 113;
  public static final short NUM6_TYPE = 114;
  public static final short NUM7_TYPE = 115;
  public static final short NUM8_TYPE = 116;
  public static final short NUM9_TYPE = 117;
  public static final short NUM0_TYPE = 118;

  /**
   * With the default constructor this stays 0, which is RECORD_DEF.
   */
  short _type;
  /**
   * 99 is UNDEFINED_TYPE until a data type is set or loaded.
   */
  short _dataType = 99;
  protected interfaces.NodeValidator _validator;
  protected NodeUsage[] _usages;
  protected NSName _formattingService;
  protected boolean _checkFields = false;
  protected String _description;
  protected String _alternateName;
  protected String _alternateNameForRecord;
  protected String _dataTypeString;
  protected String  _idCode;

  /**
   * Default constructor
   */
  public NodeDefinition() {
  }

  /**
   * Constructs a node definition of the specified type.
   */
  public NodeDefinition(short type) {
    _type = type;
  }

  public void setDataType(short dataType) {
    _dataType = dataType;
  }

  public short getDataType() {
    return _dataType;
  }

  public void setValidator(interfaces.NodeValidator validator) {
    _validator = validator;
  }

  public interfaces.NodeValidator getValidator() {
    return(_validator);
  }

  public void setFormatService(NSName formattingService) {
    _formattingService = formattingService;
  }

  public NSName getFormatService() {
    return(_formattingService);
  }

  public short getType() {
    return(_type);
  }

  public void setNodeUsages(NodeUsage[] usages) {
    _usages = usages;
  }

  public NodeUsage[] getNodeUsages() {
    return(_usages);
  }

  /**
   * Returns an IData representation of this object.
   *
   * @return The IData version of this object.
   */
  public IData getIData() {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();

    try {
      // Type and data type are written as decimal strings so that Short.parseShort in setIData and
      // setRawIData can read them back.
      cur.insertAfter(TYPE_KEY, String.valueOf(_type));
      cur.insertAfter(DATA_TYPE_KEY, String.valueOf(_dataType));
      cur.insertAfter(NODE_VALIDATOR_KEY, _validator);
      cur.insertAfter(NODE_USAGES_KEY, _usages);
      // Field checking is stored as the strings "true" or "false", never as a Boolean, to match
      // the string comparison made when reading.
      cur.insertAfter(CHECK_FIELDS_KEY, _checkFields ? "true" : "false");


      // Optional values are written only when set. On reading, an absent key leaves that field as
      // it was, except the data type and field checking, which are reset.
      if(_formattingService != null) {
        cur.insertAfter(FORMAT_SVC_KEY, _formattingService.toString());
      }

      String desc = getDescription();

      if (_alternateName != null) {
        cur.insertAfter(ALTERNATE_NAME_KEY, _alternateName);
      }

      if (_alternateNameForRecord != null) {
        cur.insertAfter(ALTERNATE_NAME_KEY, _alternateNameForRecord);
      }

      if (desc != null) {
        cur.insertAfter(DESCRIPTION_KEY, desc);
      }

      if (_dataTypeString != null) {
        cur.insertAfter(DATA_TYPE_STRING_KEY, _dataTypeString);
      }

      if (_idCode != null) {
        cur.insertAfter(ID_CODE_KEY, _idCode);
      }
    }
    finally {
      // The cursor is released even if an insert throws.
      cur.destroy();
    }

    return(retval);
  }

  /**
   * Analyzes an IData object and sets the state of this object accordingly.
   *
   * @param data An IData object from which the state of this object is to be determined.
   */
  public void setIData(IData data) {
    if(data != null) {
      IDataCursor cur = data.getCursor();

      try {
        // The data type is reset to UNDEFINED_TYPE (99) before reading, so a missing DataType key
        // never leaves a value from an earlier load. The node type is not reset and keeps its
        // previous value when Type is absent.
        _dataType = 99;

        if(cur.first(TYPE_KEY)) {
          // Type must be stored as a decimal String, as getIData writes it. A non-numeric value
          // throws NumberFormatException, and a non-String value throws ClassCastException.
          _type = Short.parseShort((String)cur.getValue());
        }
        
        if(cur.first(DATA_TYPE_KEY)) {
          _dataType = Short.parseShort((String)cur.getValue());
        }
        
        if(cur.first(NODE_VALIDATOR_KEY)) {
          _validator = (interfaces.NodeValidator)cur.getValue();
        }

        if(cur.first(NODE_USAGES_KEY)) {
          IDataCodable[] tmp = (IDataCodable[])cur.getValue();
          // Stored usages arrive as a generic IDataCodable array and are converted into a
          // NodeUsage array.
          _usages = (NodeUsage[])Util.convertArray(tmp, NodeUsage.class);
        }

        if(cur.first(FORMAT_SVC_KEY)) {
          String tmp = (String)cur.getValue();
          _formattingService = NSName.create(tmp);
        }

        // Field checking defaults to off on every load. Only a value equal to "true", ignoring
        // case, turns it on; "yes", "1" or a missing key all leave it false.
        _checkFields = false;

        if(cur.first(CHECK_FIELDS_KEY)) {
          String tmp = (String)cur.getValue();

          if("true".equalsIgnoreCase(tmp)) {
            _checkFields = true;
          }
        }

        // One stored alternate name fills both the alternate name and the record alternate name.
        if (cur.first(ALTERNATE_NAME_KEY)) {
          String altName = (String)cur.getValue();
          setAlternateName(altName);
          setAlternateNameForRecord(altName);
        }
        if (cur.first(DESCRIPTION_KEY)) {
          setDescription((String)cur.getValue());
        }
        if (cur.first(DATA_TYPE_STRING_KEY)) {
          _dataTypeString = (String)cur.getValue();
        }
        if (cur.first(ID_CODE_KEY)) {
          _idCode = (String)cur.getValue();
        }
      }
      finally {
        cur.destroy();
      }
    }
  }

  /**
 * Analyzes an IData object whose validator and node usages may still be raw IData
 * and sets the state of this object accordingly.
 *
 * @param data An IData object from which the state of this object is to be determined.
 */
public void setRawIData(IData data) {
  if(data != null) {
    IDataCursor cur = data.getCursor();

    try {
      // As in setIData, the data type falls back to UNDEFINED_TYPE (99) whenever DataType is
      // absent.
      _dataType = 99;

      if(cur.first(TYPE_KEY)) {
        _type = Short.parseShort((String)cur.getValue());
      }

      if(cur.first(DATA_TYPE_KEY)) {
        _dataType = Short.parseShort((String)cur.getValue());
      }

      // convert Idata to validator
      if(cur.first(NODE_VALIDATOR_KEY)) {
    	// Two value shapes are accepted here: raw IData, whose "Type" string selects the validator
    	// class to build and fill, or a validator object already built. Any other value leaves the
    	// current validator unchanged.
    	Object obj = cur.getValue();
        if (obj instanceof IData) {
        	IData validatorData = (IData) obj;
	        interfaces.NodeValidator nodeValidator = null;
	
	        if (validatorData != null) {
	          String validatorType = ValuesEmulator.getString(validatorData, "Type");
	          if (validatorType != null) {
	            switch (validatorType) {
	              case "Choice":
	                nodeValidator = new NodeValidatorImpl.ChoiceValidator();
	                break;
	              case "Length":
	                nodeValidator = new NodeValidatorImpl.LengthValidator();
	                break;
	              case "Partition":
	                nodeValidator = new NodeValidatorImpl.PartitionValidator();
	                break;
	              case "Conditional":
	                nodeValidator = new NodeValidatorImpl.ConditionalValidator();
	                break;
	              case "EDIChoice":
	                nodeValidator = new NodeValidatorImpl.EDIChoiceValidator();
	                break;
	              case "Bytelength":
	                nodeValidator = new NodeValidatorImpl.ByteLengthValidator();
	                break;
	            }
	            if (nodeValidator != null)
	              nodeValidator.setIData(validatorData);
	          }
	        }
	
	          _validator = nodeValidator;    
        }
        else if(obj instanceof interfaces.NodeValidator){
        	_validator = (interfaces.NodeValidator)obj;
        }
        
      }
       
      // convert Idata to NodeUsages
      if(cur.first(NODE_USAGES_KEY)) {
    	  
        Object obj = cur.getValue();
        
        // Each raw IData entry becomes a new NodeUsage, filled through setRawIData, in the same
        // order as the input. An empty array yields an empty usages array. Any other value type
        // leaves the current usages unchanged.
        if (obj instanceof IData[]) {
	        IData[] nodeUsageDataArray = (IData[]) obj;
	        List<NodeUsage> nodeUsageList;
	        nodeUsageList = new ArrayList<NodeUsage>();
	        for (IData nodeUsageData : nodeUsageDataArray) {
	          NodeUsage nodeUsage = new NodeUsage();
	          nodeUsage.setRawIData(nodeUsageData);
	          nodeUsageList.add(nodeUsage);
	        }
	        _usages = nodeUsageList.toArray(new NodeUsage[0]);
        }
        else if(obj instanceof IDataCodable[]){
        	IDataCodable[] tmp = (IDataCodable[])obj;
        	_usages = (NodeUsage[])Util.convertArray(tmp, NodeUsage.class);
        }
      
      }

      if(cur.first(FORMAT_SVC_KEY)) {
        String tmp = (String)cur.getValue();
        _formattingService = NSName.create(tmp);
      }

      // Same rule as setIData: only a case-insensitive "true" enables field checking.
      _checkFields = false;

      if(cur.first(CHECK_FIELDS_KEY)) {
        String tmp = (String)cur.getValue();

        if("true".equalsIgnoreCase(tmp)) {
          _checkFields = true;
        }
      }

      if (cur.first(ALTERNATE_NAME_KEY)) {
        String altName = (String) cur.getValue();
        setAlternateName(altName);
        setAlternateNameForRecord(altName);
      }
      if (cur.first(DESCRIPTION_KEY)) {
        setDescription((String) cur.getValue());
      }
      if (cur.first(DATA_TYPE_STRING_KEY)) {
        _dataTypeString = (String) cur.getValue();
      }
      if (cur.first(ID_CODE_KEY)) {
        _idCode = (String) cur.getValue();
      }
    } finally {
      cur.destroy();
    }
  }
}


    /**
   * Gets a string representation of this object.
   *
   * @return String
   */
  public String toString() {
    String retval = "NodeDefinition: validation = " + _validator +
                    "; type = " + getTypeName();

    if(_usages != null) {
      for(int i = 0; i < _usages.length; i++) {
        retval += "\n\t" + _usages[i].toString();
      }
    }

    return(retval);
  }

  /**
   * Returns a string that represents the name associated of the type of
   * this node definition.
   *
   * @return The type name of this node definition
   */
  public String getTypeName() {
    // The range check keeps the array access in bounds. A type of 2 gives the field name, while a
    // type of 5 or -1 gives the unknown-type message with that number filled in.
    if(_type >= 0 && _type < TYPE_NAMES.length) {
      return(TYPE_NAMES[_type]);
    }

    return(Util.getMessage(MSG_UNKNOWN_TYPE, String.valueOf(_type)));
  }

  /**
   * Returns a string that represents the name associated with the specified
   * type.
   *
   * @return The name associated with the given type.
   */
  public static String getTypeName(int type) {
    if(type >= 0 && type < TYPE_NAMES.length) {
      return(TYPE_NAMES[type]);
    }

    return(Util.getMessage(MSG_UNKNOWN_TYPE, String.valueOf(type)));
  }

  /**
   * Checks whether fields in this definition should be checked for valid
   * values.
   */
  public boolean checkFields() {
    return(_checkFields);
  }

  /**
   * Specifies field checking to be done by this definition.
   */
  public void setFieldCheck(boolean checkFields) {
    _checkFields = checkFields;
  }

  /**
   * Get the description.
   */
   public String getDescription() {
     return _description;
   }

  /**
   * Set the description for this object.
   */
   public void setDescription(String description) {
      _description = description;
   }

  /**
   * Get the alternate name for this object. Use this to map, for instance, a COBOL
   * record name to the name used in the Flat Files specification in WebMethods.
   */
   public String getAlternateName() {
      String retval = _alternateName;
      // A name made only of whitespace is reported as null, so callers see blank and unset the
      // same way.
      if (retval != null && retval.trim().length() == 0) {
         retval = null;
      }
      return retval;
   }

   /**
    * Set the alternate name for this object. Use this to map, for instance, a COBOL
    * record name to the name used in the Flat Files specification in WebMethods.
    */
   public void setAlternateName(String alternateName) {
      _alternateName = Util.trimCRLF(alternateName);
   }

   /**
    * Get the alternate name for this object. Use this to map, for instance, a COBOL
    * record name to the name used in the Flat Files specification in WebMethods.
    */
   public String getAlternateNameForRecord() {
      String retval = _alternateNameForRecord;
      // Blank record alternate names are reported as null, as in getAlternateName.
      if (retval != null && retval.trim().length() == 0) {
         retval = null;
      }
      return retval;
   }

   /**
    * Set the alternate name for this object. Use this to map, for instance, a COBOL
    * record name to the name used in the Flat Files specification in WebMethods.
    */
   public void setAlternateNameForRecord(String alternateName) {
      _alternateNameForRecord = Util.trimCRLF(alternateName);
   }

   /**
    * set the DataType (and datatype string) from the passed string.
    *
    * @param dts - a string
    */
   public void setDataTypeString(String dts) {
      if (dts != null) {
        int commaIndex = dts.indexOf(',');
        String dt = dts;
        // Only the text before the first comma is the type code, so "N2,10" maps to NUM2_TYPE
        // (110). A comma at index 0 keeps the whole string, which matches no code and gives
        // UNDEFINED_TYPE.
        if (commaIndex > 0) {
          dt = dts.substring(0, commaIndex);
        }
        short dataType = getDataType(dt);
        setDataType(dataType);
      }
      else {
        setDataType(UNDEFINED_TYPE);
      }
      // The full string is kept as given, even when it is null, while the data type holds only the
      // mapped code.
      _dataTypeString = dts;
   }

   /**
    * get the DataTypeString for this node definition.
    *
    */
   public String getDataTypeString() {
     return _dataTypeString;
   }

   public void setIDCode(String idCode)
   {
	   _idCode = idCode;
   }
   
   public String getIDCode()
   {
	   return _idCode;
   }
   /**
    * Return the datatype, in terms used in this class for the DataTypeString associated
    * with this node.
    * If no match just returns UNDEFINED type.
    *
    * @param  typeDef - datatype string
    * @return short - datatype
    */
   static public short getDataType(String typeDef) {
      // Matching is exact and case-sensitive. "n2" or " N2" matches nothing and returns
      // UNDEFINED_TYPE (99).
      short dataType = UNDEFINED_TYPE;
      if ("ID".equals(typeDef)) {
         dataType = ID_TYPE;
      }
      else if ("AN".equals(typeDef)) {
         dataType = ALPHA_NUM_TYPE;
      }
      else if ("A".equals(typeDef)) {
         dataType = ALPHA_TYPE;
      }
      else if ("DT".equals(typeDef)) {
         dataType = DATE_TYPE;
      }
      else if ("TM".equals(typeDef)) {
         dataType = TIME_TYPE;
      }
      else if ("R".equals(typeDef)) {
         dataType = R_TYPE;
      }
      else if ("B".equals(typeDef)) {
         dataType = B_TYPE;
      }
      else if ("N".equals(typeDef)) {
         dataType = NUM_TYPE;
      }
      else if ("N0".equals(typeDef)) {
         dataType = NUM0_TYPE;
      }
      else if ("N1".equals(typeDef)) {
         dataType = NUM1_TYPE;
      }
      else if ("N2".equals(typeDef)) {
         dataType = NUM2_TYPE;
      }
      else if ("N3".equals(typeDef)) {
         dataType = NUM3_TYPE;
      }
      else if ("N4".equals(typeDef)) {
         dataType = NUM4_TYPE;
      }
      else if ("N5".equals(typeDef)) {
         dataType = NUM5_TYPE;
      }
      else if ("N6".equals(typeDef)) {
         dataType = NUM6_TYPE;
      }
      else if ("N7".equals(typeDef)) {
         dataType = NUM7_TYPE;
      }
      else if ("N8".equals(typeDef)) {
         dataType = NUM8_TYPE;
      }
      else if ("N9".equals(typeDef)) {
         dataType = NUM9_TYPE;
      }

      return dataType;
   }

   public NodeDefinition copy() {

      // The copy is made by encoding getIData and decoding it into a new instance. Only state that
      // getIData writes carries over, and the copy never shares the IData built here.
      String tmp = Util.encodeIData(getIData());
      IData copy = Util.decodeString(tmp);
      NodeDefinition retval = new NodeDefinition();
      retval.setIData(copy);
      return retval;
   }
}
