package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Static helpers shared by the parser: messages by key, the text form of IData, array
 * conversion, and reading ahead in a data source.
 */
public final class Util {

  /** The message file, next to this class in the resources. */
  public static final String MESSAGES_FILE = "messages.properties";

  /**
   * Leading white space that fillBuffer skips at most. The read-ahead limit of the mark covers it,
   * so the source can always be reset.
   */
  static final int MAX_SKIPPED_WHITE_SPACE = 1024;

  /**
   * A byte source marks in bytes, so the read-ahead limit allows this many bytes per char
   * (multi-byte chars and escape sequences of stateful charsets).
   */
  static final int MAX_BYTES_PER_CHAR = 8;

  // element, attribute and type names of the encoded form
  private static final String ROOT = "IData";
  private static final String ENTRY = "e";
  private static final String ITEM = "a";
  private static final String KEY_ATTR = "k";
  private static final String TYPE_ATTR = "t";
  private static final String CLASS_ATTR = "c";
  private static final String T_NULL = "n";
  private static final String T_STRING = "s";
  private static final String T_BOOLEAN = "b";
  private static final String T_IDATA = "i";
  private static final String T_CODABLE = "c";
  private static final String T_STRINGS = "sa";
  private static final String T_IDATAS = "ia";
  private static final String T_CODABLES = "ca";

  private static Properties _messages;

  private Util() {
  }

  /**
   * Reads a properties file beside the owner class in the resources; a missing or unreadable file
   * gives no properties.
   */
  public static Properties loadProperties(Class owner, String name) {
    Properties retval = new Properties();
    try (InputStream in = owner.getResourceAsStream(name)) {
      if (in != null) {
        retval.load(in);
      }
    } catch (IOException e) {
      // an unreadable file leaves every key unknown
    }
    return retval;
  }

  /**
   * Returns the message text for the key with the key in front, as "[key] text", so an error can
   * be traced. An unknown key gives the key itself.
   */
  public static String getMessage(String key, Object... args) {
    String text = getText(key);
    if (text == null) {
      return key;
    }
    return "[" + key + "] " + format(text, args);
  }

  /**
   * Returns the message text for the key alone. An unknown key gives the key itself.
   */
  public static String getBasicMessage(String key, Object... args) {
    String text = getText(key);
    if (text == null) {
      return key;
    }
    return format(text, args);
  }

  private static String format(String text, Object[] args) {
    // Every text goes through MessageFormat, with or without arguments, so a doubled apostrophe
    // always prints as one.
    return new MessageFormat(text, Locale.ROOT).format(args == null ? new Object[0] : args);
  }

  private static synchronized String getText(String key) {
    if (_messages == null) {
      _messages = loadProperties(Util.class, MESSAGES_FILE);
    }
    return key == null ? null : _messages.getProperty(key);
  }

  /**
   * Copies the codable array into a new array of elemType. Null stays null; an element that is not
   * an elemType throws ArrayStoreException.
   */
  public static Object[] convertArray(IDataCodable[] src, Class elemType) {
    if (src == null) {
      return null;
    }
    Object[] retval = (Object[]) Array.newInstance(elemType, src.length);
    System.arraycopy(src, 0, retval, 0, src.length);
    return retval;
  }

  /**
   * Strips carriage returns and line feeds from both ends. Null stays null.
   */
  public static String trimCRLF(String str) {
    if (str == null) {
      return null;
    }
    int start = 0;
    int end = str.length();
    while (start < end && isCRLF(str.charAt(start))) {
      start++;
    }
    while (end > start && isCRLF(str.charAt(end - 1))) {
      end--;
    }
    return str.substring(start, end);
  }

  private static boolean isCRLF(char c) {
    return c == '\r' || c == '\n';
  }

  /**
   * Reads ahead into buf without consuming the source: marks it, reads until buf is full or the
   * data ends (first skipping leading white space when asked, at most MAX_SKIPPED_WHITE_SPACE
   * chars), and resets it. The boundary tracker is then restarted, so the chars read ahead are
   * not counted twice when the parser reads them again.
   *
   * @return the number of chars put in buf
   */
  public static int fillBuffer(FFDataSource src, char[] buf, boolean skipWhiteSpace) throws IOException {
    int count = 0;
    src.mark((buf.length + MAX_SKIPPED_WHITE_SPACE + 1) * MAX_BYTES_PER_CHAR);
    try {
      if (skipWhiteSpace) {
        int skipped = 0;
        int c = src.read();
        while (c >= 0 && Character.isWhitespace((char) c) && skipped < MAX_SKIPPED_WHITE_SPACE) {
          skipped++;
          c = src.read();
        }
        if (c < 0 || Character.isWhitespace((char) c)) {
          // end of data, or more white space than the mark covers
          return 0;
        }
        if (buf.length == 0) {
          return 0;
        }
        buf[count++] = (char) c;
      }
      while (count < buf.length) {
        int read = src.read(buf, count, buf.length - count);
        if (read < 0) {
          break;
        }
        count += read;
      }
    } finally {
      src.reset();
      src.getBoundaryTracker(null);
    }
    return count;
  }

  /**
   * Returns the text made printable: each char outside 0x20..0x7E is written as \\uXXXX. Null
   * stays null.
   */
  public static String getBytes(String str) {
    return escape(str, false);
  }

  private static String escape(String str, boolean escapeBackslash) {
    if (str == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c < 0x20 || c > 0x7E || (escapeBackslash && c == '\\')) {
        sb.append(String.format("\\u%04X", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String unescape(String str) {
    StringBuilder sb = new StringBuilder(str.length());
    int i = 0;
    while (i < str.length()) {
      char c = str.charAt(i);
      if (c == '\\') {
        if (i + 6 > str.length() || str.charAt(i + 1) != 'u') {
          throw new IllegalArgumentException("Bad escape in encoded text at " + i);
        }
        sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
        i += 6;
      } else {
        sb.append(c);
        i++;
      }
    }
    return sb.toString();
  }

  /**
   * Sets the value of the first entry with that key, or appends one.
   */
  public static void setValue(IDataCursor cur, String key, String value) {
    IDataUtil.put(cur, key, value);
  }

  /**
   * Writes the IData as XML text that decodeString reads back: entry order, repeated keys, nulls,
   * String, String[], Boolean, nested IData, IData[], and IDataCodable objects and arrays (by
   * class name and their own getIData). Strings are kept exactly: every char outside 0x20..0x7E,
   * and the backslash, is written as \\uXXXX. Null gives null.
   *
   * @throws IllegalArgumentException for a value of any other type
   */
  public static String encodeIData(IData data) {
    if (data == null) {
      return null;
    }
    try {
      StringWriter out = new StringWriter();
      XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
      w.writeStartDocument();
      w.writeStartElement(ROOT);
      writeEntries(w, data);
      w.writeEndElement();
      w.writeEndDocument();
      w.close();
      return out.toString();
    } catch (XMLStreamException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  private static void writeEntries(XMLStreamWriter w, IData data) throws XMLStreamException {
    IDataCursor cur = data.getCursor();
    try {
      while (cur.next()) {
        w.writeStartElement(ENTRY);
        String key = cur.getKey();
        if (key != null) {
          w.writeAttribute(KEY_ATTR, escape(key, true));
        }
        writeValue(w, cur.getValue());
        w.writeEndElement();
      }
    } finally {
      cur.destroy();
    }
  }

  /** Writes the type attribute and the content of the current element. */
  private static void writeValue(XMLStreamWriter w, Object value) throws XMLStreamException {
    if (value == null) {
      w.writeAttribute(TYPE_ATTR, T_NULL);
    } else if (value instanceof String) {
      w.writeAttribute(TYPE_ATTR, T_STRING);
      w.writeCharacters(escape((String) value, true));
    } else if (value instanceof Boolean) {
      w.writeAttribute(TYPE_ATTR, T_BOOLEAN);
      w.writeCharacters(value.toString());
    } else if (value instanceof IData) {
      w.writeAttribute(TYPE_ATTR, T_IDATA);
      writeEntries(w, (IData) value);
    } else if (value instanceof IDataCodable) {
      w.writeAttribute(TYPE_ATTR, T_CODABLE);
      writeCodable(w, (IDataCodable) value);
    } else if (value instanceof String[]) {
      w.writeAttribute(TYPE_ATTR, T_STRINGS);
      writeItems(w, (Object[]) value);
    } else if (value instanceof IData[]) {
      w.writeAttribute(TYPE_ATTR, T_IDATAS);
      writeItems(w, (Object[]) value);
    } else if (value instanceof IDataCodable[]) {
      w.writeAttribute(TYPE_ATTR, T_CODABLES);
      writeItems(w, (Object[]) value);
    } else {
      throw new IllegalArgumentException("Cannot encode a value of class " + value.getClass().getName());
    }
  }

  private static void writeCodable(XMLStreamWriter w, IDataCodable value) throws XMLStreamException {
    w.writeAttribute(CLASS_ATTR, value.getClass().getName());
    IData data = value.getIData();
    if (data != null) {
      writeEntries(w, data);
    }
  }

  private static void writeItems(XMLStreamWriter w, Object[] items) throws XMLStreamException {
    for (int i = 0; i < items.length; i++) {
      w.writeStartElement(ITEM);
      writeValue(w, items[i]);
      w.writeEndElement();
    }
  }

  /**
   * Reads the text written by encodeIData. Codable objects are rebuilt through their no-arg
   * constructor (public or not) and setIData; codable arrays come back as IDataCodable[]. Null
   * gives null.
   *
   * @throws IllegalArgumentException when the text is not in that form
   */
  public static IData decodeString(String str) {
    if (str == null) {
      return null;
    }
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      root = builder.parse(new InputSource(new StringReader(str))).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot decode IData text: " + e.getMessage(), e);
    }
    if (!ROOT.equals(root.getTagName())) {
      throw new IllegalArgumentException("Cannot decode IData text: root is " + root.getTagName());
    }
    return readEntries(root);
  }

  private static IData readEntries(Element parent) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    try {
      for (Element e : children(parent)) {
        String key = e.hasAttribute(KEY_ATTR) ? unescape(e.getAttribute(KEY_ATTR)) : null;
        cur.insertAfter(key, readValue(e));
      }
    } finally {
      cur.destroy();
    }
    return retval;
  }

  private static Object readValue(Element e) {
    String type = e.getAttribute(TYPE_ATTR);
    switch (type) {
      case T_NULL:
        return null;
      case T_STRING:
        return unescape(e.getTextContent());
      case T_BOOLEAN:
        return Boolean.valueOf(e.getTextContent());
      case T_IDATA:
        return readEntries(e);
      case T_CODABLE:
        return readCodable(e);
      case T_STRINGS:
      case T_IDATAS:
      case T_CODABLES:
        List<Element> items = children(e);
        Class elemType = T_STRINGS.equals(type) ? String.class
            : T_IDATAS.equals(type) ? IData.class : IDataCodable.class;
        Object[] retval = (Object[]) Array.newInstance(elemType, items.size());
        for (int i = 0; i < retval.length; i++) {
          retval[i] = readValue(items.get(i));
        }
        return retval;
      default:
        throw new IllegalArgumentException("Cannot decode a value of type \"" + type + "\"");
    }
  }

  private static IDataCodable readCodable(Element e) {
    String className = e.getAttribute(CLASS_ATTR);
    try {
      Class cls = Class.forName(className, true, Util.class.getClassLoader());
      Constructor ctor = cls.getDeclaredConstructor();
      ctor.setAccessible(true);
      IDataCodable retval = (IDataCodable) ctor.newInstance();
      retval.setIData(readEntries(e));
      return retval;
    } catch (ReflectiveOperationException | ClassCastException ex) {
      throw new IllegalArgumentException("Cannot rebuild an object of class " + className + ": " + ex, ex);
    }
  }

  private static List<Element> children(Element parent) {
    List<Element> retval = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        retval.add((Element) n);
      }
    }
    return retval;
  }
}
