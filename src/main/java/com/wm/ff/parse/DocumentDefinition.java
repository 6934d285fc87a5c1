package com.wm.ff.parse;

import com.wm.app.b2b.client.ns.ContextWrapper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.interfaces.NodeContainerIterator;
import com.wm.ff.parse.interfaces.NodeUsageContainer;
import com.wm.ff.parse.interfaces.RecordIdentifier;
import com.wm.ff.parse.interfaces.RecordParser;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/** Extension  of com.wm.lang.ns.NSNode to attach definitional data related to a flat file to the
  * webMethods NSNode class.  Provides access to this update, persisted data as well as
  * convenience methods for searching child member data.
  */
public class DocumentDefinition
extends NSNode {
  // *********************************************************************************
  // Constants
  // *********************************************************************************

  /** The name of this node's type. */
  public static final String FLAT_FILE_SCHEMA_TYPE_NAME = "Flat File Schema";

  /** The NSType that matches the type name for convenience. */
  public static final NSType FLAT_FILE_SCHEMA_NS_TYPE =
    NSType.create(FLAT_FILE_SCHEMA_TYPE_NAME);

  /** The NodeUsage name for the node to be used when a record is found that
    has no record ID. */
  public static final String NO_ID_KEY = "recordWithNoID";

  // *********************************************************************************
  // Definitional Keys
  // *********************************************************************************

  /** The Values key where the delimiters for an extractor can be found. */
  public static final String DELIMITER_KEY = "Delimiters";
  /** Flag to indicate that the EDI extractor is the default extractor to use. */
  public static final String DEFAULT_EDI_DELIM_KEY = "DefaultEDIExtractor";
  /** The Values key for the RecordParser. */
  public static final String RECORD_PARSER_KEY = "RecordParser";
  /** The Values key for the RecordIdentifier. */
  public static final String RECORD_ID_KEY = "RecordIdentifier";
  /** The Values key for the DocumentStructure. */
  public static final String DOC_STRUCTURE_KEY = "DocumentStructure";
  /** The Values key to find out if ParsedData can be produced when all data is
    not defined in this schema. */
  public static final String UNDEF_DATA_KEY = "AllowUndefinedData";
  /** The Values key for listing area names. */
  public static final String DOC_AREAS_KEY = "DocumentAreas";
  /** The Values key for a NodeUsage to apply when an ID cannot be found for a
    record. */
  public static final String DEFAULT_RECORD_KEY = "DefaultRecord";
  /** The Values key to save data for an IData array based definition. */
  public static final String IDATA_KEY = "IDataEncoded";
  public static final String DESCRIPTION_KEY = "IDataEncoded";
  public static final String TRANSACION_KEY = "TransactionKey";
  /**
   * Values key for the name of the floating record.
   */
  public static final String FLOATING_KEY = "FloatingRecord";
  
  /**
   * Values key for whether to validate without a record identifier.
   */
  public static final String VALIDATEWITHOUTRECORDIDENTIFIER = "ValidateWithoutRecordIdentifier";

  /*
   * Key for the type name stored in the raw IData of record parsers,
   * record identifiers and node usage containers.
   */
  public static final String TYPE_KEY = "Type";
  
  

  // *********************************************************************************
  // Members
  // *********************************************************************************

  /** Description of the schema contents. */
  protected String _description;

  /** Transaction ID for this document. */
  protected String _transaction;

  /** The DelimiterExtractorContainer for this schema. */
  protected DelimiterExtractorContainer _delimExtractor;

  /** The Record parser object. */
  protected RecordParser _recordParser;

  /** The record identifier. */
  protected RecordIdentifier _identifier;

  /** The top-level NodeUsageContainer. */
  protected NodeUsageContainer _container;

  /** Flag for whether undefined data can exist in the source. */
  protected boolean _allowUndefinedData;

  /** A listing of all NodeUsages from the entire document, keyed by node name.
    This list is used by the RecordIdentifier to find the NodeUsage of a
    matching record definition. */
  protected transient HashMap _allChildren;

  /** The names of the name areas to be used for this schema. */
  protected String[] _areaNames;

  /** A node to be used for the case where a record cannot be found for a record
    ID in the input data. */
  protected NodeUsage _recordWithNoID;

  /** Name of the floating record for composite/choice schemas that have floating records */
  protected String _floatingRecord;
  
  private boolean _validateWithoutRecordIdentifier;
  
  /**
   * Flag to indicate if the encoded iData object to be stored in iDataEncoded will
   * be stored as Java Object or as raw IData
   */
  private boolean isRawIData = false;

  /**
   * set to indicate if iDataEncoded should be stored as RawIData or not.
   * 
   * @param isRawIData
   */
  public void isRawIData(boolean isRawIData) {
    // This flag picks the format that getIData writes and that setValues and setIData read.
    // getValues ignores it.
    this.isRawIData = isRawIData;
  }

  // *********************************************************************************
  // Constructors
  // *********************************************************************************

  /** Construct this node with all its pieces parts (no data).
    @param ns The Namespace in which this node exists.
    @param pkg The NSPackage in which this node exists.
    @param nsName The NSName for this node.
    */
  public DocumentDefinition(Namespace ns, NSPackage pkg, NSName nsName) {
    super(ns, pkg, nsName, FLAT_FILE_SCHEMA_NS_TYPE);
    setNodeUsageContainer(new OrderedNodeContainer());
    setRecordIdentifier(new PositionalRecordIdentifier());
  }

  /** Construct this node from the definitional data contained in the provided
    Values object.
    @param name The Namespace in which to instantiate this node.
    @param docDef The definitional Values for this node.
    */
  public DocumentDefinition(Namespace name, Values docDef) {
    super(name, docDef);
    // The defaults are installed before setValues so that loaded data replaces them. Encoded data
    // without a structure or identifier key keeps the empty OrderedNodeContainer and the
    // PositionalRecordIdentifier.
    setNodeUsageContainer(new OrderedNodeContainer());
    setRecordIdentifier(new PositionalRecordIdentifier());
    setValues(docDef);
  }

  // *********************************************************************************
  // Creators
  // *********************************************************************************

  /** Creator methods for hiding the real flow from the client.
    @param name The Namespace where created.
    @param docDef The schema definitional data, if any.
    */
  public static DocumentDefinition create(Namespace name, Values docDef, ContextWrapper context) {
    // The context argument is not used.
    return create(name, docDef);
  }

  /** Creator methods for hiding the real flow from the client.
    @param name The Namespace where created.
    @param docDef The schema definitional data, if any.
    */
  public static DocumentDefinition create(Namespace name, Values docDef) {
    // A null docDef returns null rather than an empty schema.
    DocumentDefinition retval = null;
    if (docDef != null) {
      retval = new DocumentDefinition(name, docDef);
    }
    return retval;
  }

  // *********************************************************************************
  // Setters
  // *********************************************************************************

  /** Update the description text for the schema.
    @param description The description text. */
  public void setDescription(String description) {
    _description = description;
  }

  /** Update the transaction key for the schema.
    @param transaction The transacion key text. */
  public void setTransactionKey(String transaction) {
    _transaction = transaction;
  }

  /** Set the NodeUsageContainer for this schema.
    @param container The top-level container. */
  public void setNodeUsageContainer(NodeUsageContainer container) {
    // _allChildren is rebuilt from scratch on every non-null container and handed to the current
    // identifier. A null container clears _container but leaves the previous map and the
    // identifier's copy of it unchanged.
    _container = container;
    if (container != null) {
      final NodeContainerIterator iterator = container.getContainerIterator();
      _allChildren = new HashMap();
      if (iterator != null) {
        addChildren(iterator);
      }
      if (_identifier != null) {
        _identifier.setAllRecords(_allChildren);
      }
    }
  }

  /** Recursively add all NodeUsage elements from the specified iterator to the
    list of all NodeUsages in the schema.
    @param iterator The iterator to use. */
  protected void addChildren(NodeContainerIterator iterator) {
    // The walk is depth-first, with a node stored before its children. When two nodes share a
    // name, the one visited last overwrites the earlier one in the map.
    while (iterator.next()) {
      final NodeUsage node = iterator.getNodeUsage();
      // A null NodeUsage skips its child iterator as well, so nodes beneath it never reach the
      // map.
      if (node != null) {
        _allChildren.put(node.getName(), node);
        final NodeContainerIterator childIterator = iterator.getChildIterator();
        if (childIterator != null) {
          addChildren(childIterator);
        }
      }
    }
  }

  /** Retrieve a collection of all NodeUsages from the entire document.  These
    are collected from within the NodeUsageContainer, but are kept as
    a separate data member to allow the RecordIdentifiers to have a list of all
    them to use for matching record identifiers. */
  public HashMap getAllRecords() {
    // This is the same map instance given to the record identifier, so changes made to it are also
    // seen by the identifier.
    return _allChildren;
  }

  /** Get a node usage with the given name
      @param key The name of the node usage that you want back
      @return a names node usage or null if the node can not be found.
    */
  public NodeUsage lookupNodeUsage(String key) {
    NodeUsage retval = null;

    // The map is null only when no container has been set on this instance. Being transient, it is
    // also not restored by Java serialization.
    if (_allChildren != null) {
      retval = (NodeUsage) _allChildren.get(key);
    }

     return retval;
   }

  /** Set the RecordIdentifier for use by the schema for identifying records.
    This method also notifies the identifier of the list of all NodeUsages
    in the schema for searching.
    @param identifier The RecordIdentifier. */
  public void setRecordIdentifier(RecordIdentifier identifier) {
    // Either setter can run first. Whichever runs second passes the current map to the identifier,
    // so the identifier always sees the latest container's records.
    _identifier = identifier;
    if (_identifier != null) {
      if (_allChildren != null) {
        _identifier.setAllRecords(_allChildren);
      }
    }
  }

  /** Set the parser for records contained within this document.
    @param recordParser The RecordParser. */
  public void setRecordParser(RecordParser recordParser) {
    _recordParser = recordParser;
  }

  // *********************************************************************************
  // Getters
  // *********************************************************************************

  /** Return the schema's name as it appears in the webMethods namespace.
    @return String the schema name. */
  public String getName() {
    String retval = null;
    final NSName myName = getNSName();
    if (myName != null) {
      final Name name = myName.getNodeName();
      if (name != null) {
        retval = name.toString();
      }
    }
    return retval;
  }

  /** Return the schema's description.
    @return String The schema's description. */
  public String getDescription() {
    return _description;
  }

  /** Return the schema's transaction key.
    @return String The schema's transaction key. */
  public String getTransactionKey() {
    return _transaction;
  }

  /** Return the schema's NodeUsage for this schema.
    @return NodeUsageContainer The top-level node usage. */
  public NodeUsageContainer getNodeUsageContainer() {
    return _container;
  }

  /** Return the schema's record identifier used for mapping incoming records to
    the NodeUsage that should hold the data.
    @return RecordIdentifier The schema's RecordIdentifier. */
  public RecordIdentifier getRecordIdentifier() {
    return _identifier;
  }

  /** Return the schema's record parser for parsing incoming records.
    @return RecordParser The schema's record parser. */
  public RecordParser getRecordParser() {
    return _recordParser;
  }

  // *********************************************************************************
  // Public Methods
  // *********************************************************************************

  /** Prepare a human-readable version of this object for debugging.
    @return String The human-readable version of this object. */
  public String toString() {
    String retval = "DocumentDefinition: \n";
    if (_allChildren != null) {
      Iterator keyIterator = _allChildren.keySet().iterator();
      while (keyIterator.hasNext()) {
        String key = (String) keyIterator.next();
        retval += " " + key;
      }
      retval += "\n" + _container;

    } else {
      retval += " No kids";
    }
    return retval;
  }

  /** Indicate whether undefined, unparsed data can be part of this document.
    @param isAllowed Flag indicating whether undefined data can be retained
      as part of the ParsedData output. */
  public void allowUndefinedData(boolean isAllowed) {
    _allowUndefinedData = isAllowed;
  }

  /** Retrieve the flag outlining whether or not undefined data can be present
    in the source data.
    @return boolean Flag for whether undefined data can exist in this schema. */
  public boolean isUndefinedDataAllowed() {
    return _allowUndefinedData;
  }
  
  
  public boolean isValidateWithoutRecordIdentifier() {
    return _validateWithoutRecordIdentifier;
  }

  public boolean setValidateWithoutRecordIdentifier(boolean validateWithoutRecordIdentifier) {
    this._validateWithoutRecordIdentifier = validateWithoutRecordIdentifier;
    // The value just stored is returned.
    return validateWithoutRecordIdentifier;
  }

  /** Set the names of the data areas allowed/expected for this document.
    @param areaNames  An array of areas names to be use when mapping data. */
  public void setAreaNames(String[] areaNames) {
    _areaNames = areaNames;
  }

  /** Retrieve the names of the data areas allowed/expected for this document.
    @return An array of area names in the order they were defined for use when
      mapping data. */
  public String[] getAreaNames() {
    return _areaNames;
  }

  /** Retrieve the index in the collection of area names of the area with the
    specified name.
    @param name The String name of the area for which to find the index.
    @return int The index into _areaNames for the specified name, or -3 if
      no area has that name. */
  public int getAreaIndex(String name) {
    // -3 means no area has that name, and the first match wins. For example, with areas {"A",
    // null, "B"}, "B" gives 2, null gives 1 and "C" gives -3.
    int retval = NodeUsage.NO_AREA;
    final int count = getAreaNameCount();
    for (int i=0; i<count; i++) {
      boolean match = false;

      // A null name matches a null entry, and a non-null name matches only an equal non-null
      // entry.
      if (_areaNames[i] == null && name == null) {
        match = true;
      } else if ((_areaNames[i]!=null && name!=null) && name.equals(_areaNames[i])) {
        match = true;
      }

      if (match) {
        retval = i;
        break;
      }
    }
    return retval;
  }

  /** Retrieve the name for the specified index into _areaNames.
    @param index The index into _areaNames for which to get the name.
    @return String The name to be used in searches against the input ParsedData. */
  public String getAreaName(int index) {
    // An index out of range returns null rather than throwing. A null entry also returns null, so
    // null does not show which case applied.
    if (_areaNames == null || index < 0 || index >= _areaNames.length) {
      return null;
    }
    return _areaNames[index];
  }

  /** Retrieve the number of areas defined for this document.
    @return The number of areas defined. */
  public int getAreaNameCount() {
    return _areaNames == null ? 0 : _areaNames.length;
  }

  /** Set the delimiterExtractorContainer for this schema. This container includes
    all delimiters for use by this schema.
    @param delimExtractor The delimiterExtractorContainer to use. */
  public void setDelimiterExtractorContainer(DelimiterExtractorContainer delimExtractor) {
    _delimExtractor = delimExtractor;
  }

  /** Retrieve the DelimiterExtractorContainer for this schema.
    @return The DelimiterExtractorContainer for this schema. */
  public DelimiterExtractorContainer getDelimiterExtractorContainer() {
    return _delimExtractor;
  }

  /** Set the NodeUsage to use when a record occurs in the input and a matching
    NodeUsage cannot be found.  The node must be of type 0; it is renamed to
    NO_ID_KEY and allowed unlimited occurrences.
    @param recordDef The NodeUsage for records with no ID, or null to clear it. */
  public void setRecordWithNoID(NodeUsage recordDef) throws AllowedTypeException {
    if (recordDef == null) {
      _recordWithNoID = null;
    } else {
      // The check throws before any field changes, so a rejected node leaves the previous record
      // with no ID in place. An accepted node is modified in place: it is renamed and given
      // unlimited occurrences. It is not added to _allChildren.
      if (recordDef.getType() != NodeDefinition.RECORD_DEF) {
        throw new AllowedTypeException(recordDef.getType(), NodeDefinition.RECORD_DEF);
      }
      _recordWithNoID = recordDef;
      _recordWithNoID.setName(NO_ID_KEY);
      _recordWithNoID.setMaxOccur(-1);
    }
  }

  /** Retrieve the NodeUsage to be used in the case where data is found in the
    input document and a record definition is not found.
    @return The NodeUsage for the record with no id. */
  public NodeUsage getRecordWithNoID() {
    return _recordWithNoID;
  }

  public void setFloatingRecord(String name){
    _floatingRecord = name;
  }
  
  public String getFloatingRecord(){
    return _floatingRecord;
  }
  
  
  // *********************************************************************************
  // Maintenance
  // *********************************************************************************

  /** Override of values retrieval to get all persisted data for this node;
      serialize the nodes and return them.
    @return the Values to persist. */
  public Values getValues() {
    // This always writes the Java-object form through returnAsData, whatever isRawIData says. The
    // whole map is encoded into one string stored under IDATA_KEY.
    Values retval = super.getValues();

    IData data = IDataFactory.create();
    returnAsData(data);
    String str = Util.encodeIData(data);
    retval.put(IDATA_KEY, str);

    return retval;
  }

  /** Override of values setting to re-instantiate all persisted data members
    for this node.  This method deserializes the data returned and inflates in
    these objects.
    @param values the Values for this object. */
  public void setValues(Values values) {
    // Any Throwable, including a decode failure or a ClassCastException from a stored value, is
    // printed and then dropped. Fields loaded before the failure keep their new values, and the
    // rest keep their old ones.
    try {
      super.setValues(values);

      // When no encoded data is present, every schema field is left as it was.
      String enc = values.getString(IDATA_KEY);
      if (enc != null) {
        IData data = Util.decodeString(enc);
        // The loader is chosen by isRawIData at the moment of the call, so the flag must be set
        // before setValues or setIData runs. When setValues is called from the constructor, field
        // initialisation has already left the flag false, so the Java-object loader is always used
        // there.
        if (this.isRawIData) {
          loadAsRawIData(data);
        } else {
          loadAsData(data);
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Both data accessors route through getIData and setIData so the schema fields travel with the
   * base node data.
   */
  public IData getAsData() {
    return getIData();
  }

  public void setFromData(IData data) {
    setIData(data);
  }

  public IData getIData() {
    // The base node's data comes first, and the schema fields are appended after it on the same
    // IData.
    IData retval = super.getAsData();
    if (this.isRawIData) {
      returnAsRawIData(retval);
    } else {
      returnAsData(retval);
    }
    return retval;
  }

  protected void returnAsData(IData data) {
    IDataCursor cur = data.getCursor();

    // The shared EDI extractor is stored as a marker key with an empty value rather than as an
    // object. The loaders map all such markers back to getEDIExtractor().
    if (DelimiterExtractorContainer.getEDIExtractor().equals(_delimExtractor)) {
      cur.insertAfter(DEFAULT_EDI_DELIM_KEY, "");
    } else {
      cur.insertAfter(DELIMITER_KEY, _delimExtractor);
    }

    cur.insertAfter(RECORD_PARSER_KEY, _recordParser);
    cur.insertAfter(DOC_STRUCTURE_KEY, _container);
    cur.insertAfter(RECORD_ID_KEY, _identifier);
    // The flag is stored as the text "true" or "false". On load it is compared case-insensitively,
    // and any other text gives false.
    cur.insertAfter(UNDEF_DATA_KEY, _allowUndefinedData ? "true" : "false");
    cur.insertAfter(DOC_AREAS_KEY, _areaNames);
    cur.insertAfter(DEFAULT_RECORD_KEY, _recordWithNoID);
    cur.insertAfter(DESCRIPTION_KEY, _description);
    cur.insertAfter(TRANSACION_KEY, _transaction);
    // The flag is autoboxed to a Boolean, and both loaders cast it back to Boolean. A stored
    // string would fail the cast, and a stored null would fail on unboxing.
    cur.insertAfter(VALIDATEWITHOUTRECORDIDENTIFIER,_validateWithoutRecordIdentifier);
    // The key is written only when a floating record is set. An absent key leaves _floatingRecord
    // unchanged on load rather than clearing it.
    if(_floatingRecord != null){
        cur.insertAfter(FLOATING_KEY, _floatingRecord);
    }

    cur.destroy();
  }

  protected void returnAsRawIData(IData data) {
    IDataCursor cur = data.getCursor();

    if (DelimiterExtractorContainer.getEDIExtractor().equals(_delimExtractor)) {
      cur.insertAfter(DEFAULT_EDI_DELIM_KEY, "");
    } else {
      // The raw form stores each member's own IData, or its raw IData for the container, instead
      // of the Java object. loadAsRawIData accepts either form for each key.
      cur.insertAfter(DELIMITER_KEY, (_delimExtractor != null ? _delimExtractor.getIData() : _delimExtractor));
    }

    cur.insertAfter(RECORD_PARSER_KEY, (_recordParser != null ? _recordParser.getIData() : _recordParser));
    cur.insertAfter(DOC_STRUCTURE_KEY, (_container != null ? _container.getRawIData() : _container));
    cur.insertAfter(RECORD_ID_KEY, (_identifier != null ? _identifier.getIData() : _identifier));
    cur.insertAfter(UNDEF_DATA_KEY, _allowUndefinedData ? "true" : "false");
    cur.insertAfter(DOC_AREAS_KEY, _areaNames);
    cur.insertAfter(DEFAULT_RECORD_KEY, (_recordWithNoID != null ? _recordWithNoID.getIData() : _recordWithNoID));
    cur.insertAfter(DESCRIPTION_KEY, _description);
    cur.insertAfter(TRANSACION_KEY, _transaction);
    cur.insertAfter(VALIDATEWITHOUTRECORDIDENTIFIER,_validateWithoutRecordIdentifier);
    if(_floatingRecord != null){
      cur.insertAfter(FLOATING_KEY, _floatingRecord);
    }

    cur.destroy();
  }

  protected void loadAsData(IData data) {
    if (data != null) {
      IDataCursor cur = data.getCursor();
      try {

        // Any of the three marker keys restores the shared EDI extractor. DELIMITER_KEY is read
        // only when none of them is present. Each cur.first positions the cursor, so getValue must
        // follow the matching first call.
        if (cur.first(DEFAULT_EDI_DELIM_KEY) || cur.first("DefaultEDIFACT") || cur.first("DefaultX12")) {
          setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
        } else if (cur.first(DELIMITER_KEY)) {
          setDelimiterExtractorContainer((DelimiterExtractorContainer) cur.getValue());
        }

        if (cur.first(RECORD_PARSER_KEY)) {
          setRecordParser((RecordParser) cur.getValue());
        }

        if (cur.first(DOC_STRUCTURE_KEY)) {
          // The container is loaded before the identifier. If only the identifier key is present,
          // the new identifier receives the map built from the existing container.
          setNodeUsageContainer((NodeUsageContainer) cur.getValue());
        }

        if (cur.first(RECORD_ID_KEY)) {
          setRecordIdentifier((RecordIdentifier) cur.getValue());
        }

        if (cur.first(UNDEF_DATA_KEY)) {
          String tmp = (String) cur.getValue();
          if ("true".equalsIgnoreCase(tmp)) {
            _allowUndefinedData = true;
          } else {
            _allowUndefinedData = false;
          }
        }

        if (cur.first(DEFAULT_RECORD_KEY)) {
          // The value is assigned directly. This bypasses the type-0 check, the renaming to
          // NO_ID_KEY and the unlimited-occurrence setting done by setRecordWithNoID.
          _recordWithNoID = (NodeUsage) cur.getValue();
        }

        if (cur.first(DOC_AREAS_KEY)) {
          _areaNames = (String[]) cur.getValue();
        }

        if (cur.first(DESCRIPTION_KEY)) {
          _description = (String) cur.getValue();
        }
        if (cur.first(TRANSACION_KEY)) {
          _transaction = (String) cur.getValue();
        }
        if(cur.first(FLOATING_KEY)){
          _floatingRecord = (String) cur.getValue(); 
        }
        if(cur.first(VALIDATEWITHOUTRECORDIDENTIFIER)) {
          _validateWithoutRecordIdentifier = (Boolean) cur.getValue();          
        }
        
      } finally {
        cur.destroy();
      }
    }
  }

  /**
   * Updates the {@link DocumentDefinition} object using the provided raw iData object instead of serializing.
   * 
   * @param data
   */
  protected void loadAsRawIData(IData data) {
    if (data != null) {
      IDataCursor cur = data.getCursor();
      try {
        // Load the delimiters
        if (cur.first(DEFAULT_EDI_DELIM_KEY) || cur.first("DefaultEDIFACT") || cur.first("DefaultX12")) {
          setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
        } else if (cur.first(DELIMITER_KEY)) {
          Object obj = cur.getValue();
          DelimiterExtractorContainer extractorContainer = null;
          // A raw IData is inflated into a new container, and a container object is taken as it
          // is. Any other value yields null, which clears the extractor.
          if (obj instanceof IData) {
            extractorContainer = new DelimiterExtractorContainer();
            extractorContainer.setRawIData((IData) obj);
          } else if (obj instanceof DelimiterExtractorContainer) {
            extractorContainer = (DelimiterExtractorContainer) obj;
          }
          setDelimiterExtractorContainer(extractorContainer);
        }

        // Load a record parser
        if (cur.first(RECORD_PARSER_KEY)) {
          Object obj = cur.getValue();
          RecordParser recordParser = null;
          if (obj instanceof IData) {
            IData recordParserData = (IData) obj;
            if (recordParserData != null) {
              // Only the Type values "Delimited", "EDI", "FixedLength" and "VariableLength" produce
              // a parser. A missing or unknown Type leaves null, which clears any parser already
              // set.
              String recordParserType = ValuesEmulator.getString(recordParserData, TYPE_KEY);
              if (recordParserType != null) {
                switch (recordParserType) {
                  case "Delimited":
                    recordParser = new DelimiterParser();
                    recordParser.setIData((IData) obj);
                    break;
                  case "EDI":
                    recordParser = new EDIRecordParser();
                    recordParser.setIData((IData) obj);
                    break;
                  case "FixedLength":
                    recordParser = new FixedLengthParser();
                    recordParser.setIData((IData) obj);
                    break;
                  case "VariableLength":
                    recordParser = new VariableLengthParser();
                    recordParser.setIData((IData) obj);
                    break;
                }
              }
            }
          } else if (obj instanceof RecordParser) {
            recordParser = ((RecordParser) obj);
          }
          setRecordParser(recordParser);
        }

        // Load the doc structure
        if (cur.first(DOC_STRUCTURE_KEY)) {
          NodeUsageContainer nodeUsageContainer = null;
          Object obj = cur.getValue();
          if (obj instanceof IData) {
            IData nodeUsageContainerData = (IData) obj;
            String type = ValuesEmulator.getString(nodeUsageContainerData, TYPE_KEY);
            // OrderedNodeContainer is the default. Only a Type equal to "UnorderedNodeContainer",
            // ignoring case, selects the unordered container.
            nodeUsageContainer = new OrderedNodeContainer();
            if (type.equalsIgnoreCase("UnorderedNodeContainer")) {
              nodeUsageContainer = new UnorderedNodeContainer();
            }
            nodeUsageContainer.setRawIData(nodeUsageContainerData);
          } else if (obj instanceof NodeUsageContainer) {
            nodeUsageContainer = ((NodeUsageContainer) obj);
          }
          setNodeUsageContainer(nodeUsageContainer);
        }

        // Load the record identifier
        if (cur.first(RECORD_ID_KEY)) {
          Object obj = cur.getValue();
          RecordIdentifier recordIdentifier = null;
          if (obj instanceof IData) {
            IData recordIdentifierData = (IData) obj;
            if (recordIdentifierData != null) {
              String recordIdentifierType = ValuesEmulator.getString(recordIdentifierData, TYPE_KEY);
              if (recordIdentifierType != null) {
                // Only these two Type names produce an identifier. Anything else yields null, and
                // setRecordIdentifier(null) clears the current one.
                switch (recordIdentifierType) {
                  case "DefaultRecordIdentifier":
                    recordIdentifier = new DefaultRecordIdentifier();
                    recordIdentifier.setIData((IData) obj);
                    break;
                  case "PositionalRecordIdentifier":
                    recordIdentifier = new PositionalRecordIdentifier();
                    recordIdentifier.setIData((IData) obj);
                    break;
                }
              }
            }
          } else if (obj instanceof RecordIdentifier) {
            recordIdentifier = ((RecordIdentifier) obj);
          }
          setRecordIdentifier(recordIdentifier);
        }

        // Load allow undefined data
        if (cur.first(UNDEF_DATA_KEY)) {
          String tmp = (String) cur.getValue();
          if ("true".equalsIgnoreCase(tmp)) {
            _allowUndefinedData = true;
          } else {
            _allowUndefinedData = false;
          }
        }

        // Default record with no ID
        if (cur.first(DEFAULT_RECORD_KEY)) {
          Object obj = cur.getValue();
          // A raw IData is inflated into a new NodeUsage. As in loadAsData, the type check and
          // renaming done by setRecordWithNoID are skipped.
          if (obj instanceof IData) {
            NodeUsage nodeUsage = new NodeUsage();
            nodeUsage.setRawIData((IData) obj);
            _recordWithNoID = nodeUsage;
          } else if (obj instanceof NodeUsage) {
            _recordWithNoID = (NodeUsage) obj;
          }
        }

        // Area names
        if (cur.first(DOC_AREAS_KEY)) {
          _areaNames = (String[]) cur.getValue();
        }

        // Description
        if (cur.first(DESCRIPTION_KEY)) {
          _description = (String) cur.getValue();
        }

        // Transaction Key
        if (cur.first(TRANSACION_KEY)) {
          _transaction = (String) cur.getValue();
        }
        
        // Floating record
        if (cur.first(FLOATING_KEY)) {
          _floatingRecord = (String) cur.getValue();
        }

        // Validate without record identifier scenario
        if (cur.first(VALIDATEWITHOUTRECORDIDENTIFIER)) {
          _validateWithoutRecordIdentifier = (Boolean) cur.getValue();
        }

      } finally {
        cur.destroy();
      }
    }
  }

  public void setIData(IData data) {
    // The base node fields are read from the same IData first, and the schema fields are then
    // loaded from it.
    super.setFromData(data);

    if (this.isRawIData) {
      loadAsRawIData(data);
    } else {
      loadAsData(data);
    }
  }

  // *********************************************************************************
  // Dependency Updating
  // *********************************************************************************

  /** Find all NSNodes that this schema references.
    @return NSReference[] The list of reference dependencies for this schema. */
  public NSReference[] getDependencies() {
    NSReference[] retval = null;
    final NodeContainerIterator it = _container.getContainerIterator();
    // The TreeSet orders the references by the string form of their names and drops duplicates
    // with the same name. An empty result returns REFERENCE_NONE instead of an empty array.
    Set set = new TreeSet(getRefComparator());
    findDependants(it, set);
    if (_recordWithNoID != null) {
      findDependants(_recordWithNoID, set);
    }
    final int size = set.size();
    if (size == 0) {
      retval = NSReference.REFERENCE_NONE;
    } else {
      retval = new NSReference[size];
      set.toArray(retval);
    }
    return retval;
  }

  /** Recursively search node structure to find all referenced node parts.
    @param it The NodeContainerIterator with which to iterate through the
      node structure.
    @param dependants A set of all NSName objects referenced in this node to
      which any new ones can be added. */
  public static void findDependants(NodeContainerIterator it, Set dependants) {
    while (it.next()) {
      final NodeContainerIterator children = it.getChildIterator();
      if (children != null) {
        findDependants(children, dependants);
      }
      final NodeUsage usage = it.getNodeUsage();
      if (usage != null) {
        findDependants(usage, dependants);
      }
    }
  }

  /** Single node search to find a node that is a reference.
    @param usage The NodeUsage to search.
    @param dependants The set for adding new matches. */
  public static void findDependants(NodeUsage usage, Set dependants) {
    // A reference adds its part holder and stops there, without descending into the referenced
    // node. When a related node cannot be loaded, its subtree is left out of the result.
    if (usage.isReference()) {
      final NSName name = usage.getPartHolder();
      final NSReference ref = new NSReference(name, null);
      dependants.add(ref);

    } else {
      // Not a reference; search the related node definition.
      try {
        findDependants(usage.getRelatedNode(), dependants);
      } catch (StorageException e) {}
    }
  }

  /** Single node search to find nodes that have reference nodes as children.
    @param def The NodeDefinition to search.
    @param dependants The set for adding new matches. */
  public static void findDependants(NodeDefinition def, Set dependants) {
    // A format service counts as a dependency alongside the referenced parts.
    final NSName formatService = def.getFormatService();
    if (formatService != null) {
      final NSReference ref = new NSReference(formatService, null);
      dependants.add(ref);
    }
    final NodeUsage[] children = def.getNodeUsages();
    if (children != null) {
      for (int i=0; i<children.length; i++) {
        findDependants(children[i], dependants);
      }
    }
  }

  /** Recursively search node structure to change and node names within it.
    @param it The NodeContainerIterator with which to iterate through the
      node structure.
    @param oldName The name to modify.
    @param newName The name to update.
    @return true If the iterator encountered contained NodeNode objects with
  	reference to the old name and updated them accordingly. */
  public static boolean replace(NodeContainerIterator it, NSName oldName, NSName newName) {
    boolean retval = false;
    // The walk does not stop at the first match. Every occurrence is renamed, and true is returned
    // if any was renamed.
    while (it.next()) {
      final NodeContainerIterator children = it.getChildIterator();
      if (children != null) {
        if (replace(children, oldName, newName)) {
          retval = true;
        }
      }
      final NodeUsage usage = it.getNodeUsage();
      if (usage != null) {
        if (replace(usage, oldName, newName)) {
          retval = true;
        }
      }
    }
    return retval;
  }

  /** Single node search to replace old with new in a reference node.
    @param usage The NodeUsage to search.
    @param oldName The name to modify.
    @param newName The name to update.
    @return true If the NodeUsage referenced the old name and updated it to
      the new name. */
  public static boolean replace(NodeUsage usage, NSName oldName, NSName newName) {
    boolean retval = false;
    if (usage.isReference()) {
      final NSName name = usage.getPartHolder();
      if (name.equals(oldName)) {
        try {
          usage.setPartHolder(newName);
          retval = true;
        } catch (StorageException e) {}
      }
    } else {
      // Not a reference; search the related node definition.
      try {
        retval = replace(usage.getRelatedNode(), oldName, newName);
      } catch (StorageException e) {}
    }

    return retval;
  }

  /** Single node search to change node names within it.
    @param def The NodeDefinition to search.
    @param oldName The name to modify.
    @param newName The name to update.
    @return primitive boolean, true if names were replaced. */
  public static boolean replace(NodeDefinition def, NSName oldName, NSName newName) {
    boolean retval = false;
    final NSName formatService = def.getFormatService();
    // A format service naming oldName is renamed as well as the child references.
    if (formatService != null && formatService.equals(oldName)) {
      def.setFormatService(newName);
      retval = true;
    }
    final NodeUsage[] children = def.getNodeUsages();
    if (children != null) {
      for (int i=0; i<children.length; i++) {
        if (replace(children[i], oldName, newName)) {
          retval = true;
        }
      }
    }
    return retval;
  }

  /** Static instance of the comparator for getDependencies. */
  static Comparator refComparator = new Comparator() {
  	// References are equal when their names print the same. This is what makes the set in
  	// getDependencies drop duplicates.
  	public int compare(Object o1, Object o2) {
  	  return ((NSReference)o1).getReference().toString().
        compareTo(((NSReference)o2).getReference().toString());
    }
  };

  /** Get the comparator used for comparing NSReference objects for sorting of
    the dependencies found.
    @return The dependency reference Comparator. */
  public static Comparator getRefComparator() {
    return refComparator;
  }

  /** Replace references to the old name with the new name throughout this
    schema's nodes, including the record with no ID.
    @param oldName, The old name prior to update.
    @param newName, The new name to change.
    @return boolean, true if any reference was replaced, false otherwise. */
  public boolean nodeChanged(NSName oldName, NSName newName) {
    // Both replacements run before their results are combined, so every match is renamed. Folding
    // the two calls into a single || expression would skip the container walk whenever the record
    // with no ID already matched.
    final NodeContainerIterator it = _container.getContainerIterator();
    boolean r1 = false;
    if (_recordWithNoID != null) {
      r1 = replace(_recordWithNoID, oldName, newName);
    }
    boolean r2 = replace(it, oldName, newName);
    return r1 || r2;
  }

  /** deep Clone the object.
    @return Object, the deep cloned object. */
  public Object deepClone() {
    DocumentDefinition retval = (DocumentDefinition) super.deepClone();
    // The clone's schema fields are rebuilt by passing this object's data through Util.encodeIData
    // and Util.decodeString. The data is written with this object's isRawIData flag and read with
    // the clone's flag, so the two flags must agree.
    IData data = getIData(); 
    retval.setIData(Util.decodeString(Util.encodeIData(data)));
    return retval;
  }

}
