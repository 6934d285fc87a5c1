package com.wm.ff.parse;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

/**
 * Finds namespace nodes through the host's node service.
 */
public final class NodeUtil {

  public static final String NAME_KEY = "$name";
  public static final String NODE_KEY = "node";

  private NodeUtil() {
  }

  /**
   * Returns the dictionary of that name, or null when the namespace holds no DocumentPartHolder
   * under it. A failing service call is a StorageException with its message.
   */
  public static DocumentPartHolder getDocumentPartHolder(String nsName) throws StorageException {
    IData pipeline = IDataFactory.create(new Object[][] { {NAME_KEY, nsName} });
    IData out;
    try {
      out = Service.doInvoke(NodeUsage.GET_NODE_SERVICE, pipeline);
    } catch (Exception e) {
      String msg = e.getMessage();
      StorageException se = new StorageException((msg != null) ? msg : e.toString());
      se.initCause(e);
      throw se;
    }
    Object node = ValuesEmulator.get((out != null) ? out : pipeline, NODE_KEY);
    return (node instanceof DocumentPartHolder) ? (DocumentPartHolder) node : null;
  }
}
