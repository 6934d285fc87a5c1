package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.interfaces;

/**
 * A field validator in schema form. It converts to its bound validator and to IData, and puts
 * any problem into the ErrorCollector.
 */
public interface FieldValidator {

  public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors);

  public IData getAsIData(ErrorCollector errors);
}
