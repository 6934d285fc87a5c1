/*
 * Tests DocumentDefinition as a namespace node. It covers building from getValues, loading from
 * raw IData, deep cloning, listing and renaming dependencies, and refusing a non-record as the
 * record with no ID. The schema helper builds one definition with HDR and DTL records, a
 * fixed-length parser, a positional identifier, areas and a description. Definitions are compared
 * by the encoded string under IDATA_KEY, and Service.setNamespace is set before references to
 * dictionaries and format services are read.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.app.b2b.server.Service;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.Namespace;
import org.junit.Test;

public class DocumentDefinitionTest {

  static final NSPackage PKG = new NSPackage("Test");
  static final NSName DICT = NSName.create("test.dicts:Dict");
  static final NSName DICT2 = NSName.create("test.dicts:Dict2");
  static final NSName FMT = NSName.create("test.fmt:qty");

  static NodeUsage field(String key, int n) {
    // A field usage with its own inline definition that extracts field n of its record.
    NodeUsage u = new NodeUsage(key, new NodeDefinition(NodeDefinition.FIELD_DEF), false, 0, 1, false);
    u.setExtractor(new NodeExtractorImpl.NthFieldExtractor(n));
    return u;
  }

  static NodeUsage record(String key, NodeUsage... fields) {
    NodeDefinition def = new NodeDefinition(NodeDefinition.RECORD_DEF);
    def.setNodeUsages(fields);
    return new NodeUsage(key, def, true, 1, 1, false);
  }

  static NodeUsage dictField(int n) {
    // A field named Shared that refers to the definition in the DICT dictionary instead of holding
    // one, which makes the schema depend on DICT.
    NodeUsage u = new NodeUsage("Shared", NodeDefinition.FIELD_DEF, DICT, false, 0, 1, false);
    u.setExtractor(new NodeExtractorImpl.NthFieldExtractor(n));
    return u;
  }

  static DocumentDefinition schema(Namespace ns) throws Exception {
    DocumentDefinition doc = new DocumentDefinition(ns, PKG, NSName.create("test.schemas:Orders"));
    NodeUsage qty = field("Qty", 1);
    // Qty's format service adds FMT to the schema's dependencies.
    qty.getRelatedNode().setFormatService(FMT);
    OrderedNodeContainer c = new OrderedNodeContainer();
    c.addNode(record("HDR", qty, dictField(2)), null);
    c.addNode(record("DTL", dictField(1)), null);
    doc.setNodeUsageContainer(c);
    doc.setRecordParser(new FixedLengthParser(20));
    doc.setRecordIdentifier(new PositionalRecordIdentifier(0));
    doc.setAreaNames(new String[] {"Header", "Body"});
    doc.setRecordWithNoID(record("Other", field("Text", 0)));
    doc.setDescription("Orders\r\nwith lines");
    doc.setFloatingRecord("DTL");
    doc.setValidateWithoutRecordIdentifier(true);
    return doc;
  }

  static String encoded(DocumentDefinition doc) {
    // Comparing this one string checks the stored form of the whole definition at once.
    return doc.getValues().getString(DocumentDefinition.IDATA_KEY);
  }

  @Test
  public void keepsSchemaAsNamespaceNode() throws Exception {
    Namespace ns = new Namespace();
    Service.setNamespace(ns);
    DocumentDefinition doc = schema(ns);

    // create rebuilds the definition from getValues: the name comes from the NSName, and the
    // record with no ID, made as Other, comes back named NO_ID_KEY.
    DocumentDefinition made = DocumentDefinition.create(ns, doc.getValues(), null);
    assertEquals(doc.getNSName(), made.getNSName());
    assertEquals("Orders", made.getName());
    assertEquals(encoded(doc), encoded(made));
    assertEquals("Orders\r\nwith lines", made.getDescription());
    assertEquals(1, made.getAreaIndex("Body"));
    assertTrue(made.isValidateWithoutRecordIdentifier());
    assertEquals("DTL", made.getFloatingRecord());
    assertEquals(DocumentDefinition.NO_ID_KEY, made.getRecordWithNoID().getName());
    assertEquals(20, ((FixedLengthParser) made.getRecordParser()).getLength());
    NodeUsage hdr = made.lookupNodeUsage("HDR");
    assertEquals("Qty", hdr.getRelatedNode().getNodeUsages()[0].getName());
    // lookupNodeUsage finds the record HDR but not Qty, a field nested inside it.
    assertNull(made.lookupNodeUsage("Qty"));

    // In raw IData mode the NSName in the data replaces the x:y the target was made with, and a
    // later switch to an EDI parser is carried across as well.
    doc.isRawIData(true);
    DocumentDefinition raw = new DocumentDefinition(ns, PKG, NSName.create("x:y"));
    raw.isRawIData(true);
    raw.setIData(doc.getIData());
    assertEquals(doc.getNSName(), raw.getNSName());
    assertEquals(encoded(doc), encoded(raw));
    doc.setRecordParser(new EDIRecordParser());
    raw.setIData(doc.getIData());
    assertTrue(raw.getRecordParser() instanceof EDIRecordParser);

    DocumentDefinition clone = (DocumentDefinition) doc.deepClone();
    // The clone has its own node container yet encodes the same as the original.
    assertNotSame(doc.getNodeUsageContainer(), clone.getNodeUsageContainer());
    assertEquals(encoded(doc), encoded(clone));
  }

  @Test
  public void dependenciesAndRename() throws Exception {
    Namespace ns = new Namespace();
    ns.putNode(new DocumentPartHolder(ns, PKG, DICT2));
    Service.setNamespace(ns);
    DocumentDefinition doc = schema(ns);
    // The record with no ID now refers to DICT too, so the rename below must reach it as well.
    doc.setRecordWithNoID(record("Other", dictField(0)));

    // DICT is used three times but is listed once, beside FMT.
    assertEquals("[test.dicts:Dict, test.fmt:qty]", names(doc.getDependencies()));
    assertTrue(doc.nodeChanged(DICT, DICT2));
    assertEquals("[test.dicts:Dict2, test.fmt:qty]", names(doc.getDependencies()));
    assertEquals(DICT2, doc.getRecordWithNoID().getRelatedNode().getNodeUsages()[0].getPartHolder());
    // Renaming FMT to DICT turns Qty's format service into a DICT reference, while the dictionary
    // fields now point at DICT2, so only the two dictionaries remain.
    assertTrue(doc.nodeChanged(FMT, DICT));
    assertEquals("[test.dicts:Dict, test.dicts:Dict2]", names(doc.getDependencies()));
  }

  static String names(NSReference[] refs) {
    String s = "";
    for (NSReference r : refs) s += (s.isEmpty() ? "" : ", ") + r.getReference();
    return "[" + s + "]";
  }

  @Test
  public void recordWithNoIdMustBeRecord() throws Exception {
    DocumentDefinition doc = schema(new Namespace());
    NodeUsage before = doc.getRecordWithNoID();
    try {
      // A field is refused with an AllowedTypeException whose message names the field type, and
      // the earlier record stays in place.
      doc.setRecordWithNoID(field("F", 0));
      fail();
    } catch (AllowedTypeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("field"));
    }
    assertSame(before, doc.getRecordWithNoID());
  }
}
