package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;
import com.wm.util.coder.IDataCodable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class UtilTest {

  /** A codable with only a private constructor. */
  static class Hidden implements IDataCodable {
    String _v;
    private Hidden() {}
    public IData getIData() { return IDataFactory.create(new Object[][] {{"v", _v}}); }
    public void setIData(IData d) { _v = ValuesEmulator.getString(d, "v"); }
  }

  @Test
  public void encodeKeepsOrderRepeatsNullsTextAndCodables() {
    String text = "\r\n\ta\u00e9\u4e2d\\u0041<&>\"\u0000 ";
    Hidden h = new Hidden();
    h._v = "x";
    NodeUsage u = new NodeUsage("K", new NodeDefinition(NodeDefinition.FIELD_DEF), false, 0, 1, false);
    u.setExtractor(new NodeExtractorImpl.NthFieldExtractor(3));
    IData inner = IDataFactory.create(new Object[][] {{"t", text}});
    IData data = IDataFactory.create(new Object[][] {
      {"b", "1"}, {"a", null}, {"b", text}, {"flag", Boolean.TRUE},
      {"strs", new String[] {"s", null}}, {"in", inner}, {"ins", new IData[] {inner, null}},
      {"h", h}, {"us", new NodeUsage[] {u, null}}});

    IData back = Util.decodeString(Util.encodeIData(data));
    IDataCursor cur = back.getCursor();
    String keys = "";
    while (cur.next()) keys += cur.getKey() + ",";
    assertEquals("b,a,b,flag,strs,in,ins,h,us,", keys);
    assertTrue(cur.first("b") && cur.next("b"));
    assertEquals(text, cur.getValue());
    assertTrue(cur.first("a"));
    assertNull(cur.getValue());
    assertEquals(Boolean.TRUE, get(back, "flag"));
    assertArrayEquals(new String[] {"s", null}, (String[]) get(back, "strs"));
    assertEquals(text, get((IData) get(back, "in"), "t"));
    IData[] ins = (IData[]) get(back, "ins");
    assertEquals(text, get(ins[0], "t"));
    assertNull(ins[1]);
    assertEquals("x", ((Hidden) get(back, "h"))._v);
    Object us = get(back, "us");
    assertEquals(IDataCodable[].class, us.getClass());
    NodeUsage u2 = (NodeUsage) ((IDataCodable[]) us)[0];
    assertNull(((IDataCodable[]) us)[1]);
    assertEquals(3, u2.getExtractor().getFieldIndex());
    assertEquals(NodeDefinition.FIELD_DEF, u2.getType());

    try {
      Util.encodeIData(IDataFactory.create(new Object[][] {{"n", Integer.valueOf(1)}}));
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("java.lang.Integer"));
    }
  }

  private static Object get(IData d, String key) {
    return ValuesEmulator.get(d, key);
  }

  @Test
  public void fillBufferReadsAheadAndResets() throws Exception {
    for (String enc : new String[] {"UTF-8", "UTF-16BE"}) {
      byte[] bytes = " \n \u00e4\u00f6\u00fcXYZ".getBytes(enc);
      FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream(bytes), enc);
      char[] buf = new char[4];
      assertEquals(4, Util.fillBuffer(src, buf, true));
      assertEquals("\u00e4\u00f6\u00fcX", new String(buf));
      char[] all = new char[20];
      assertEquals(9, src.read(all, 0, 20));
      assertEquals(" \n \u00e4\u00f6\u00fcXYZ", new String(all, 0, 9));

      src = FFFactory.createDataSource(new ByteArrayInputStream("ab".getBytes(StandardCharsets.UTF_8)), "UTF-8");
      assertEquals(2, Util.fillBuffer(src, new char[5], false));
      assertEquals('a', src.read());
    }
  }
}
