package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.DefaultRecordIdentifier;
import com.wm.ff.parse.PositionalRecordIdentifier;
import com.wm.ff.parse.interfaces;

/**
 * The record identifier of a schema. Its IData form is the identifier's own IData, whose
 * "Type" is "DefaultRecordIdentifier" or "PositionalRecordIdentifier" as DocumentDefinition
 * loads it.
 */
public class RecordIdentifier {

  protected interfaces.RecordIdentifier _identifier;

  public RecordIdentifier(interfaces.RecordIdentifier identifier) {
    _identifier = identifier;
  }

  /**
   * A missing or unknown Type, or data the identifier cannot read, is an error and leaves no
   * identifier.
   */
  public RecordIdentifier(IData data, ErrorCollector errors) {
    String type = Resources.getType(data, "record identifier", errors);
    interfaces.RecordIdentifier identifier = null;
    if ("DefaultRecordIdentifier".equals(type)) {
      identifier = new DefaultRecordIdentifier();
    }
    else if ("PositionalRecordIdentifier".equals(type)) {
      identifier = new PositionalRecordIdentifier();
    }
    else if (type != null) {
      errors.addError(Resources.getLocalizedMessage("30", "record identifier", type));
    }
    if (identifier != null) {
      try {
        identifier.setIData(data);
        _identifier = identifier;
      } catch (RuntimeException e) {
        errors.addError(e);
      }
    }
  }

  public interfaces.RecordIdentifier getAsBoundClass(ErrorCollector errors) {
    return _identifier;
  }

  public IData getAsIData(ErrorCollector errors) {
    if (_identifier == null)
      return IDataFactory.create();
    return Resources.toRawIData(_identifier);
  }
}
