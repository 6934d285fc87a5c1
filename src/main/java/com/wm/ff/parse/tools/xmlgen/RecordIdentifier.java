package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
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
    if (data == null) {
      errors.addError(Resources.getLocalizedMessage("32", "record identifier"));
      return;
    }
    String type = ValuesEmulator.getString(data, interfaces.RecordIdentifier.TYPE_KEY);
    interfaces.RecordIdentifier identifier = null;
    if (type == null) {
      errors.addError(Resources.getLocalizedMessage("31", "record identifier"));
    }
    else if (type.equals("DefaultRecordIdentifier")) {
      identifier = new DefaultRecordIdentifier();
    }
    else if (type.equals("PositionalRecordIdentifier")) {
      identifier = new PositionalRecordIdentifier();
    }
    else {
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
