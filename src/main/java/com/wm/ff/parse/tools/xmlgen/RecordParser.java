package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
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
    String type = Resources.getType(data, "record parser", errors);
    interfaces.RecordParser parser = null;
    if ("Delimited".equals(type)) {
      parser = new DelimiterParser();
    }
    else if ("EDI".equals(type)) {
      parser = new EDIRecordParser();
    }
    else if ("FixedLength".equals(type)) {
      parser = new FixedLengthParser();
    }
    else if ("VariableLength".equals(type)) {
      parser = new VariableLengthParser();
    }
    else if (type != null) {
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
