/*
 * Models a flat-file schema as separate parts (delimiters, document structure, record parser,
 * default record reference and record identifier) plus flags and text. It converts the schema
 * among a bound DocumentDefinition, an IData map and these fields, handing each part to its own
 * class. Each step is wrapped in enteringLayer and exitingLayer calls on the ErrorCollector, so
 * messages are tagged with where they arose. getAsBoundClass assembles the DocumentDefinition and
 * then runs validateSchema, which checks that the delimiters needed by the parser and the record
 * fields are defined. A TooManyErrorsException stops the conversion at the point where it is
 * thrown.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.EDIRecordParser;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.StorageException;
import com.wm.ff.parse.interfaces;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;

import java.util.HashMap;
import java.util.Iterator;

public class FFSchema {

  public static final String DELIMITERS_KEY = "Delimiters";
  public static final String DOCUMENT_STRUCTURE_KEY  = "DocumentStructure";
  public static final String RECORD_PARSER_KEY  = "RecordParser";
  public static final String DEFAULT_RECORD_REFERENCE_KEY  = "DefaultRecordReference";
  public static final String RECORD_IDENTIFIER_KEY  = "RecordIdentifier";
  public static final String UNDEFINED_DATA_ALLOWED_KEY  = "UndefinedDataAllowed";
  public static final String DOCUMENT_AREAS_KEY = "DocumentAreas";
  public static final String FLOATING_RECORD_KEY  = "FloatingRecord";
  public static final String DESCRIPTION_KEY  = "Description";
  public static final String TRANSACTION_KEY = "TransactionKey";

  protected Delimiters _delimiters;
  protected DocumentStructure _documentStructure;
  protected RecordParser _recordParser;
  protected DefaultRecordReference _defaultRecordReference;
  protected RecordIdentifier _recordIdentifier;
  /**
   * Stored in IData as "true" or "false" and read back case-insensitively, so any other text reads
   * as false.
   */
  protected boolean _undefinedDataAllowed;
  protected String[] _documentAreas;
  protected String _description;
  protected String _transaction;
  protected String _floatingRecord;

  public FFSchema() {
  }

  /**
   * Each part is wrapped only when the definition has it. A blank description and an empty
   * transaction key stay null.
   */
  protected FFSchema(DocumentDefinition fFSchema) {
    if (fFSchema.getDelimiterExtractorContainer() != null)
      _delimiters = new Delimiters(fFSchema.getDelimiterExtractorContainer());
    if (fFSchema.getNodeUsageContainer() != null)
      _documentStructure = new DocumentStructure(fFSchema.getNodeUsageContainer());
    if (fFSchema.getRecordParser() != null)
      _recordParser = new RecordParser(fFSchema.getRecordParser());
    if (fFSchema.getRecordWithNoID() != null)
      _defaultRecordReference = new DefaultRecordReference(fFSchema.getRecordWithNoID());
    if (fFSchema.getRecordIdentifier() != null)
      _recordIdentifier = new RecordIdentifier(fFSchema.getRecordIdentifier());
    _undefinedDataAllowed = fFSchema.isUndefinedDataAllowed();
    if (fFSchema.getAreaNames() != null)
      _documentAreas = fFSchema.getAreaNames();
    if (fFSchema.getDescription() != null && fFSchema.getDescription().trim().length() != 0)
      _description = fFSchema.getDescription();
    if (fFSchema.getTransactionKey() != null && !fFSchema.getTransactionKey().isEmpty() )
      _transaction = fFSchema.getTransactionKey();
    _floatingRecord = fFSchema.getFloatingRecord();
  }

  protected FFSchema(IData data, ErrorCollector errors) {
    // A TooManyErrorsException ends the reading, and fields not yet reached keep their defaults.
    try {
    IDataCursor cur = data.getCursor();
    errors.enteringLayer("FFSchema");
    if (cur.first(DELIMITERS_KEY)) {
      Object obj = cur.getValue();
      // A Delimiters entry that is not an IData is read as an empty one, as is a missing entry, so
      // _delimiters is set whenever this step completes.
      if (!(obj instanceof IData)) {
        obj = IDataFactory.create();
      }
      errors.enteringLayer("Delimiters");
      _delimiters = new Delimiters((IData)obj, errors);
      errors.exitingLayer();
    }
    else {
      _delimiters = new Delimiters(IDataFactory.create(), errors);
    }

    if (cur.first(DOCUMENT_STRUCTURE_KEY)) {
      errors.enteringLayer("DocumentStructure");
      _documentStructure = new DocumentStructure((IData)cur.getValue(), errors);
      errors.exitingLayer();
    }

    if (cur.first(RECORD_PARSER_KEY)) {
      errors.enteringLayer("RecordParser");
      _recordParser = new RecordParser((IData)cur.getValue(), errors);
      errors.exitingLayer();
    }

    if (cur.first(DEFAULT_RECORD_REFERENCE_KEY)) {
      errors.enteringLayer("DefaultRecordReference");
      _defaultRecordReference = new DefaultRecordReference((IData)cur.getValue(), errors);
      errors.exitingLayer();
    }

    if (cur.first(RECORD_IDENTIFIER_KEY)) {
      errors.enteringLayer("RecordIdentifier");
      _recordIdentifier = new RecordIdentifier((IData)cur.getValue(), errors);
      errors.exitingLayer();
    }

    if (cur.first(UNDEFINED_DATA_ALLOWED_KEY)) {
      // For example "TRUE" gives true, while "yes" or "1" gives false.
      _undefinedDataAllowed = "true".equalsIgnoreCase((String)cur.getValue());
    }

    if (cur.first(DOCUMENT_AREAS_KEY)) {
      _documentAreas = (String[])cur.getValue();
    }

    if (cur.first(DESCRIPTION_KEY)) {
      _description = (String)cur.getValue();
      // Whitespace-only text is stored as null, the same rule setDescription applies.
      if (_description != null && _description.trim().length() == 0) {
        _description = null;
      }
    }

    if (cur.first(TRANSACTION_KEY)) {
      _transaction = (String)cur.getValue();
    }
    
    if (cur.first(FLOATING_RECORD_KEY)) {
      _floatingRecord = (String)cur.getValue();
    } else {
      _floatingRecord = null;
    }

    errors.exitingLayer();
    cur.destroy();
    }
    catch (TooManyErrorsException e) {
    }
  }

  /**
   * Builds the bound definition in a fixed order and then validates it. On a
   * TooManyErrorsException the partial result is dropped and null is returned.
   */
  public DocumentDefinition getAsBoundClass(Namespace ns, NSPackage pkg, NSName nsName, ErrorCollector errors) {
    errors.enteringLayer("FFSchema");
    DocumentDefinition retval = null;
    try {
      retval = new DocumentDefinition(ns, pkg, nsName);
      if (_delimiters != null) {
        errors.enteringLayer("Delimiters");
        retval.setDelimiterExtractorContainer(_delimiters.getAsBoundClass(errors));
        errors.exitingLayer();
      }
      else {
        // Without delimiters an empty container is still installed, so the definition has a
        // container even when none was given.
        retval.setDelimiterExtractorContainer(new DelimiterExtractorContainer(null));
      }
      if (_documentStructure != null) {
        errors.enteringLayer("DocumentStructure");
        retval.setNodeUsageContainer(_documentStructure.getAsBoundClass(errors));
        errors.exitingLayer();
      }
      if (_recordParser != null) {
        errors.enteringLayer("RecordParser");
        interfaces.RecordParser parser = _recordParser.getAsBoundClass(errors);
        retval.setRecordParser(parser);
        // An EDI record parser replaces the delimiters set above with the EDI extractor, so this
        // step has to run after the delimiters are set.
        if (parser instanceof EDIRecordParser)
          retval.setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
        errors.exitingLayer();
      }
      if (_defaultRecordReference != null) {
        errors.enteringLayer("DefaultRecordReference");
        errors.enteringNamedLayer("DefaultRecordReference");
        // An exception while resolving the default record reference is recorded as an error, and
        // the record with no ID stays unset.
        try {
          retval.setRecordWithNoID(_defaultRecordReference.getAsBoundClass(errors));
        }
        catch (Exception e) {
          errors.addError(e);
        }
        errors.exitingLayer();
        errors.exitingNamedLayer();
      }
      if (_recordIdentifier != null) {
        errors.enteringLayer("RecordIdentifier");
        retval.setRecordIdentifier(_recordIdentifier.getAsBoundClass(errors));
        errors.exitingLayer();
      }
      retval.allowUndefinedData(_undefinedDataAllowed);
      if (_documentAreas != null)
        retval.setAreaNames(_documentAreas);
      if (_description != null) {
        retval.setDescription(_description);
      }
      if (_transaction != null) 
        retval.setTransactionKey(_transaction);
      // Set even when null, so an absent floating record is passed on as null.
      retval.setFloatingRecord(_floatingRecord);
      // Runs last because it reads the records, parser and delimiter container that were just
      // installed.
      validateSchema(retval, errors);
      errors.exitingLayer();
    }
    catch (TooManyErrorsException e) {
      retval = null;
    }
    return retval;
  }

  /**
   * Adds a warning when there are neither records nor a default record. Adds an error for each
   * delimiter that the parser or the record fields need but the container lacks.
   */
  public void validateSchema(DocumentDefinition document, ErrorCollector errors) {
    HashMap allRecords = document.getAllRecords();
    NodeUsage defaultRecord = document.getRecordWithNoID();
    if ((null == allRecords || allRecords.size() == 0) && defaultRecord == null) {
      errors.addWarning(Resources.getLocalizedMessage("23"));
    }

    DelimiterExtractorContainer container = document.getDelimiterExtractorContainer();
    interfaces.RecordParser parser = document.getRecordParser();
    // A DelimiterParser requires a record delimiter.
    if (parser instanceof DelimiterParser) {
      if (!container.hasRecordDelimiter()) {
        errors.addError(Resources.getLocalizedMessage("27"));
      }
    }
    // Positional fields require a field delimiter.
    if (hasNthField(allRecords)) {
      if (!container.hasFieldDelimiter()) {
        errors.addError(Resources.getLocalizedMessage("28"));
      }
    }
    // Composite fields require a subfield delimiter.
    if (hasComposite(allRecords)) {
      if (!container.hasSubFieldDelimiter()) {
        errors.addError(Resources.getLocalizedMessage("29"));
      }
    }
  }

  /**
   * Scans the child fields of each record. After a FixedValueExtractor is unwrapped to its base
   * extractor, a field counts when it uses an NthFieldExtractor or an IDNodeExtractor with a field
   * index other than 0. For example, a field at index 3 returns true, while fields only at index 0
   * return false.
   */
  public static boolean hasNthField(HashMap allRecords) {
    if (allRecords == null)
      return false;
    Iterator it = allRecords.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      NodeUsage usage = (NodeUsage)allRecords.get(key);
      // A StorageException from these lookups skips the rest of that record, which is then not
      // counted.
      try {
        NodeDefinition def = usage.getRelatedNode();
        if (def != null) {
          NodeUsage[] kids = def.getNodeUsages();
          if (kids != null) {
            for (int i = 0; i < kids.length; i++) {
              interfaces.NodeExtractor extractor = kids[i].getExtractor();
              if (extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
                extractor = ((NodeExtractorImpl.FixedValueExtractor)extractor).getBaseExtractor();
              }
              if (extractor instanceof NodeExtractorImpl.NthFieldExtractor || extractor instanceof NodeExtractorImpl.IDNodeExtractor) {
                if (extractor.getFieldIndex() != 0)
                  return true;
              }
            }
          }
        }
      } catch (StorageException e) {
      }
    }
    return false;
  }

  /**
   * Returns true for a composite field at a non-zero index, or for one at index 0 when any of its
   * subfields uses an NthFieldExtractor. It unwraps a FixedValueExtractor the same way hasNthField
   * does.
   */
  public static boolean hasComposite(HashMap allRecords) {
    if (allRecords == null)
      return false;
    Iterator it = allRecords.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      NodeUsage usage = (NodeUsage)allRecords.get(key);
      try {
        NodeDefinition def = usage.getRelatedNode();
        if (def != null) {
          NodeUsage[] kids = def.getNodeUsages();
          if (kids != null) {
            for (int i = 0; i < kids.length; i++) {
              interfaces.NodeExtractor extractor = kids[i].getExtractor();
              if (extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
                extractor = ((NodeExtractorImpl.FixedValueExtractor)extractor).getBaseExtractor();
              }
              if (extractor instanceof NodeExtractorImpl.CompositeExtractor) {
                if (extractor.getFieldIndex() != 0) {
                  return true;
                }
                else {
                  // a composite at index 0 only needs the subfield delimiter if it has positional subfields
                  NodeDefinition subDef = kids[i].getRelatedNode();
                  NodeUsage[] subfieldns = (subDef == null) ? null : subDef.getNodeUsages();
                  // The null check sits in the loop condition, so a composite with no definition
                  // or no subfields is skipped.
                  for (int j = 0; subfieldns != null && j < subfieldns.length; j++) {
                    interfaces.NodeExtractor subExtractor = subfieldns[j].getExtractor();
                    if (subExtractor instanceof NodeExtractorImpl.NthFieldExtractor) {
                      return true;
                    }
                  }
                }
              }
            }
          }
        }
      } catch (StorageException e) {
      }
    }
    return false;
  }

  /**
   * Writes each part that is present under its key. On a TooManyErrorsException the map built so
   * far is returned.
   */
  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    try {
      errors.enteringLayer("FFSchema");
      IDataCursor cur = retval.getCursor();
      if (_delimiters != null) {
        errors.enteringLayer("Delimiters");
        IDataUtil.put(cur, DELIMITERS_KEY, _delimiters.getAsIData(errors));
        errors.exitingLayer();
      }
      // An empty document structure is left out entirely.
      if (_documentStructure != null && !_documentStructure.isEmpty()) {
        errors.enteringLayer("DocumentStructure");
        IDataUtil.put(cur, DOCUMENT_STRUCTURE_KEY, _documentStructure.getAsIData(errors));
        errors.exitingLayer();
      }
      if (_recordParser != null) {
        errors.enteringLayer("RecordParser");
        IDataUtil.put(cur, RECORD_PARSER_KEY, _recordParser.getAsIData(errors));
        errors.exitingLayer();
      }
      if (_defaultRecordReference != null) {
        errors.enteringLayer("DefaultRecordReference");
        IDataUtil.put(cur, DEFAULT_RECORD_REFERENCE_KEY, _defaultRecordReference.getAsIData(errors));
        errors.exitingLayer();
      }
      if (_recordIdentifier != null) {
        errors.enteringLayer("RecordIdentifier");
        IDataUtil.put(cur, RECORD_IDENTIFIER_KEY, _recordIdentifier.getAsIData(errors));
        errors.exitingLayer();
      }
      // Written even when false, as a string that the IData constructor parses back.
      IDataUtil.put(cur, UNDEFINED_DATA_ALLOWED_KEY, String.valueOf(_undefinedDataAllowed));
      if (_documentAreas != null) {
        // Copies each name through String.valueOf, so a null area name is written as the string
        // "null".
        String[] tmp = new String[_documentAreas.length];
        for (int i = 0; i < tmp.length; i++) {
          tmp[i] = String.valueOf(_documentAreas[i]);
        }
        IDataUtil.put(cur, DOCUMENT_AREAS_KEY, tmp);
      }
      // A blank floating record is omitted and so reads back as null.
      if (_floatingRecord != null && _floatingRecord.trim().length() > 0)
        IDataUtil.put(cur, FLOATING_RECORD_KEY, _floatingRecord);
      
      if (_description != null) {
        IDataUtil.put(cur, DESCRIPTION_KEY, _description);
      }
      
      if (_transaction != null) {
        IDataUtil.put(cur, TRANSACTION_KEY, _transaction);
      }

      cur.destroy();
      errors.exitingLayer();
    } catch (TooManyErrorsException e) {
    }
    return retval;
  }

  public Delimiters getDelimiters() {
    return _delimiters;
  }

  public void setDelimiters(Delimiters delimiters) {
    _delimiters = delimiters;
  }

  public DocumentStructure getDocumentStructure() {
    return _documentStructure;
  }

  public void setDocumentStructure(DocumentStructure documentStructure) {
    _documentStructure = documentStructure;
  }

  public RecordParser getRecordParser() {
    return _recordParser;
  }

  public void setRecordParser(RecordParser recordParser) {
    _recordParser = recordParser;
  }

  public DefaultRecordReference getDefaultRecordReference() {
    return _defaultRecordReference;
  }

  public void setDefaultRecordReference(DefaultRecordReference defaultRecordReference) {
    _defaultRecordReference = defaultRecordReference;
  }

  public RecordIdentifier getRecordIdentifier() {
    return _recordIdentifier;
  }

  public void setRecordIdentifier(RecordIdentifier recordIdentifier) {
    _recordIdentifier = recordIdentifier;
  }

  public boolean getUndefinedDataAllowed() {
    return _undefinedDataAllowed;
  }

  public void setUndefinedDataAllowed(boolean undefinedDataAllowed) {
    _undefinedDataAllowed = undefinedDataAllowed;
  }

  public String[] getDocumentAreas() {
    return _documentAreas;
  }

  public void setDocumentAreas(String[] documentAreas) {
    _documentAreas = documentAreas;
  }

  /**
   * Null stays null and whitespace-only text becomes null, matching the rule used when reading
   * IData.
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
}
