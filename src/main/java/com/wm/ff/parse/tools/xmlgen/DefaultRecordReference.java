package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.NodeUsage;

/**
 * The record a schema uses for data that has no record ID. Its IData form is the NodeUsage's
 * own IData, as NodeUsage.setRawIData reads it.
 */
public class DefaultRecordReference {

  protected NodeUsage _usage;

  public DefaultRecordReference(NodeUsage usage) {
    _usage = usage;
  }

  /**
   * IData that names no record (no ReferencedDefinition), or that the loader cannot read, is an
   * error and leaves no record.
   */
  public DefaultRecordReference(IData data, ErrorCollector errors) {
    if (data == null) {
      errors.addError(Resources.getLocalizedMessage("32", "default record reference"));
      return;
    }
    if (ValuesEmulator.getString(data, NodeUsage.KEY_KEY) == null) {
      errors.addError(Resources.getLocalizedMessage("33"));
      return;
    }
    try {
      NodeUsage usage = new NodeUsage();
      usage.setRawIData(data);
      _usage = usage;
    } catch (RuntimeException e) {
      errors.addError(e);
    }
  }

  public NodeUsage getAsBoundClass(ErrorCollector errors) {
    return _usage;
  }

  public IData getAsIData(ErrorCollector errors) {
    if (_usage == null)
      return IDataFactory.create();
    return Resources.toRawIData(_usage);
  }
}
