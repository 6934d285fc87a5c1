package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.Util;
import com.wm.ff.parse.interfaces;
import com.wm.util.coder.IDataCodable;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * The schema tool's numbered messages, read from resources.properties beside this class, and
 * the conversion of bound objects into the plain nested IData that their raw loaders read.
 */
public class Resources {

  public static final String RESOURCE_NAME = "resources.properties";

  /** The key naming a part's class in its IData */
  static final String TYPE_KEY = "Type";

  private static Properties _messages;

  /**
   * The message for the key; the key itself when the file has no such message.
   */
  public static String getLocalizedMessage(String key) {
    return getMessages().getProperty(key, key);
  }

  /**
   * The message for the key with its {0}, {1}... placeholders filled in.
   */
  static String getLocalizedMessage(String key, Object... args) {
    return MessageFormat.format(getLocalizedMessage(key), args);
  }

  private static synchronized Properties getMessages() {
    if (_messages == null) {
      _messages = Util.loadProperties(Resources.class, RESOURCE_NAME);
    }
    return _messages;
  }

  /**
   * The "Type" of a part's IData. A missing part, or a part without a Type, is an error and gives
   * null.
   */
  static String getType(IData data, String part, ErrorCollector errors) {
    String type = null;
    if (data == null)
      errors.addError(getLocalizedMessage("32", part));
    else if ((type = ValuesEmulator.getString(data, TYPE_KEY)) == null)
      errors.addError(getLocalizedMessage("31", part));
    return type;
  }

  /**
   * The codable's own IData (getRawIData for a node container) copied in order, with every
   * IDataCodable value turned into its own IData, every codable array into an IData[], and the
   * values of nested IData and IData[] converted the same way, all the way down.
   */
  static IData toRawIData(IDataCodable codable) {
    return toRawIData((codable instanceof interfaces.NodeUsageContainer)
      ? ((interfaces.NodeUsageContainer)codable).getRawIData() : codable.getIData());
  }

  private static IData toRawIData(IData data) {
    if (data == null)
      return null;
    IData retval = IDataFactory.create();
    IDataCursor in = data.getCursor();
    IDataCursor out = retval.getCursor();
    while (in.next()) {
      out.insertAfter(in.getKey(), toRawValue(in.getValue()));
    }
    in.destroy();
    out.destroy();
    return retval;
  }

  private static Object toRawValue(Object value) {
    if (value instanceof IDataCodable)
      return toRawIData((IDataCodable)value);
    if (value instanceof IData)
      return toRawIData((IData)value);
    if (value instanceof IDataCodable[] || value instanceof IData[]) {
      Object[] values = (Object[])value;
      IData[] retval = new IData[values.length];
      for (int i = 0; i < values.length; i++) {
        retval[i] = (IData)toRawValue(values[i]);
      }
      return retval;
    }
    return value;
  }
}
