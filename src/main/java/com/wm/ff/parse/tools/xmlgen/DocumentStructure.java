package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.UnorderedNodeContainer;
import com.wm.ff.parse.interfaces;

/**
 * The record structure of a schema. Its IData form is the container's raw IData, whose "Type"
 * picks an OrderedNodeContainer or an UnorderedNodeContainer as NodeHolder does.
 */
public class DocumentStructure {

  public static final String ORDERED_TYPE = "OrderedNodeContainer";
  public static final String UNORDERED_TYPE = "UnorderedNodeContainer";

  protected interfaces.NodeUsageContainer _container;

  public DocumentStructure(interfaces.NodeUsageContainer container) {
    _container = container;
  }

  /**
   * A missing or unknown Type, or nested data the loaders cannot read, is an error and leaves
   * the structure without a container.
   */
  public DocumentStructure(IData data, ErrorCollector errors) {
    String type = Resources.getType(data, "document structure", errors);
    interfaces.NodeUsageContainer container = null;
    if (ORDERED_TYPE.equalsIgnoreCase(type)) {
      container = new OrderedNodeContainer();
    }
    else if (UNORDERED_TYPE.equalsIgnoreCase(type)) {
      container = new UnorderedNodeContainer();
    }
    else if (type != null) {
      errors.addError(Resources.getLocalizedMessage("30", "document structure", type));
    }
    if (container != null) {
      try {
        container.setRawIData(data);
        _container = container;
      } catch (RuntimeException e) {
        errors.addError(e);
      }
    }
  }

  public interfaces.NodeUsageContainer getAsBoundClass(ErrorCollector errors) {
    return _container;
  }

  public IData getAsIData(ErrorCollector errors) {
    if (_container == null)
      return IDataFactory.create();
    return Resources.toRawIData(_container);
  }

  /**
   * True when there is no container or it holds no nodes.
   */
  public boolean isEmpty() {
    return _container == null || _container.size() == 0;
  }
}
