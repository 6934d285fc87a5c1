package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.EDIRecordParser;
import com.wm.ff.parse.FixedLengthParser;
import com.wm.ff.parse.VariableLengthParser;
import com.wm.ff.parse.interfaces;

/**
 * The record parser of a schema. Its IData form is the parser's own IData, whose "Type" is one
 * of the names DocumentDefinition loads ("Delimited", "FixedLength", "VariableLength") or
 * "EDI" for an EDIRecordParser.
 */
public class RecordParser {

  protected interfaces.RecordParser _parser;

  public RecordParser(interfaces.RecordParser parser) {
    _parser = parser;
  }

  /**
   * A missing or unknown Type, or data the parser cannot read, is an error and leaves no parser.
   */
  public RecordParser(IData data, ErrorCollector errors) {
    if (data == null) {
      errors.addError(Resources.getLocalizedMessage("32", "record parser"));
      return;
    }
    String type = ValuesEmulator.getString(data, interfaces.RecordParser.TYPE_KEY);
    interfaces.RecordParser parser = null;
    if (type == null) {
      errors.addError(Resources.getLocalizedMessage("31", "record parser"));
    }
    else if (type.equals("Delimited")) {
      parser = new DelimiterParser();
    }
    else if (type.equals("EDI")) {
      parser = new EDIRecordParser();
    }
    else if (type.equals("FixedLength")) {
      parser = new FixedLengthParser();
    }
    else if (type.equals("VariableLength")) {
      parser = new VariableLengthParser();
    }
    else {
      errors.addError(Resources.getLocalizedMessage("30", "record parser", type));
    }
    if (parser != null) {
      try {
        parser.setIData(data);
        _parser = parser;
      } catch (RuntimeException e) {
        errors.addError(e);
      }
    }
  }

  public interfaces.RecordParser getAsBoundClass(ErrorCollector errors) {
    return _parser;
  }

  public IData getAsIData(ErrorCollector errors) {
    if (_parser == null)
      return IDataFactory.create();
    return Resources.toRawIData(_parser);
  }
}
