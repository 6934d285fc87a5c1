/*
 * Builds one composite definition with every settable property and a field usage, and checks that
 * each property survives the encoded IData form, the raw IData loader and copy. It also checks the
 * static lookups between type codes, type strings and type names.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import org.junit.Test;

public class NodeDefinitionTest {

  static NodeDefinition sample() {
    NodeDefinition def = new NodeDefinition(NodeDefinition.COMPOSITE_DEF);
    def.setDataTypeString("N2,10");
    def.setValidator(new NodeValidatorImpl.LengthValidator(2, 5));
    def.setFormatService(NSName.create("test.fmt:num"));
    def.setFieldCheck(true);
    // The surrounding line breaks are dropped: assertSample expects getAlternateName to return
    // just ALT.
    def.setAlternateName("\r\nALT\n");
    def.setDescription("d");
    def.setIDCode("C001");
    NodeUsage u = new NodeUsage("F", new NodeDefinition(NodeDefinition.FIELD_DEF), true, 1, 1, false);
    u.setExtractor(new NodeExtractorImpl.NthFieldExtractor(4));
    u.setPosition(7);
    u.setDocStart(true);
    def.setNodeUsages(new NodeUsage[] {u});
    return def;
  }

  static void assertSample(NodeDefinition def) {
    assertEquals(NodeDefinition.NUM2_TYPE, def.getDataType());
    assertEquals("N2,10", def.getDataTypeString());
    assertEquals(5, ((NodeValidatorImpl.LengthValidator) def.getValidator()).getMax());
    assertEquals(NSName.create("test.fmt:num"), def.getFormatService());
    assertTrue(def.checkFields());
    assertEquals("ALT", def.getAlternateName());
    assertEquals("C001", def.getIDCode());
    NodeUsage u = def.getNodeUsages()[0];
    assertEquals(4, u.getExtractor().getFieldIndex());
    assertEquals(7, u.getPosition());
    assertTrue(u.isDocStart() && u.isManditory());
  }

  @Test
  public void typesNamesAndRoundTrips() {
    assertEquals(NodeDefinition.NUM2_TYPE, NodeDefinition.getDataType("N2"));
    // The type-string lookup is case-sensitive, so lowercase n2 maps to UNDEFINED_TYPE.
    assertEquals(NodeDefinition.UNDEFINED_TYPE, NodeDefinition.getDataType("n2"));
    assertEquals(Util.getMessage(NodeDefinition.MSG_FIELD_TYPE), NodeDefinition.getTypeName(2));
    assertTrue(NodeDefinition.getTypeName(2).endsWith("field"));
    // A code with no name of its own is reported with its number in the name.
    assertTrue(new NodeDefinition((short) 7).getTypeName().endsWith("unknown type 7"));

    NodeDefinition def = sample();
    assertSample(def);
    NodeDefinition back = new NodeDefinition();
    back.setIData(Util.decodeString(Util.encodeIData(def.getIData())));
    assertSample(back);

    // raw form: validator and usages as plain IData
    IData raw = def.getIData();
    // Replaces the validator and usage objects in the IData with their own getIData results before
    // the encode and decode trip.
    ValuesEmulator.put(raw, NodeDefinition.NODE_VALIDATOR_KEY, def.getValidator().getIData());
    ValuesEmulator.put(raw, NodeDefinition.NODE_USAGES_KEY, new IData[] {def.getNodeUsages()[0].getIData()});
    NodeDefinition fromRaw = new NodeDefinition();
    fromRaw.setRawIData(Util.decodeString(Util.encodeIData(raw)));
    assertSample(fromRaw);

    NodeDefinition copy = def.copy();
    assertSample(copy);
    // The copy's usage is a separate object, not the original one shared.
    assertNotSame(def.getNodeUsages()[0], copy.getNodeUsages()[0]);
    NodeUsage uc = def.getNodeUsages()[0].copy();
    // NodeUsage.copy is checked on its own by comparing the encoded IData strings.
    assertEquals(Util.encodeIData(def.getNodeUsages()[0].getIData()), Util.encodeIData(uc.getIData()));
  }
}
