/*
 * Tests DocumentPartHolder as a dictionary of named definitions kept by type, and how NodeUsage
 * resolves a reference into it through the namespace set with Service.setNamespace. The first test
 * fills a dictionary, then checks lookup, rebuilding from getValues, deep cloning, dependencies
 * with renaming, and removal. The second checks the StorageException messages for references that
 * cannot be resolved.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.app.b2b.server.Service;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import java.util.Arrays;
import org.junit.Test;

public class DocumentPartHolderTest {

  static final NSPackage PKG = new NSPackage("Test");
  static final NSName DICT = NSName.create("test.dicts:Dict");
  static final NSName OTHER = NSName.create("test.dicts:Other");
  static final NSName OTHER2 = NSName.create("test.dicts:Other2");
  static final NSName FMT = NSName.create("test.fmt:date");

  @Test
  public void keepsDictionaryAndResolvesReferences() throws Exception {
    Namespace ns = new Namespace();
    DocumentPartHolder dict = new DocumentPartHolder(ns, PKG, DICT);
    NodeDefinition date = new NodeDefinition(NodeDefinition.FIELD_DEF);
    date.setDataTypeString("DT");
    // The name is added as Date\r\n but is found and listed as Date, so the CR LF is dropped.
    dict.addDefinition("Date\r\n", date);
    NodeDefinition addr = new NodeDefinition(NodeDefinition.COMPOSITE_DEF);
    NodeUsage inline = new NodeUsage("Street", new NodeDefinition(NodeDefinition.FIELD_DEF), false, 0, 1, false);
    inline.getRelatedNode().setFormatService(FMT);
    addr.setNodeUsages(new NodeUsage[] {inline,
      new NodeUsage("City", NodeDefinition.FIELD_DEF, OTHER),
      new NodeUsage("Zip", NodeDefinition.FIELD_DEF, OTHER)});
    dict.addDefinition("Address", addr);
    ns.putNode(dict);
    ns.putNode(new DocumentPartHolder(ns, PKG, OTHER2));
    Service.setNamespace(ns);

    // Lookup goes by name and type: the same name as a composite gives null, not an error.
    assertSame(date, new NodeUsage("Date", NodeDefinition.FIELD_DEF, DICT).getRelatedNode());
    assertNull(new NodeUsage("Date", NodeDefinition.COMPOSITE_DEF, DICT).getRelatedNode());
    assertEquals("[1, 2]", Arrays.toString(dict.getAllTypes()));
    assertEquals("[Date]", Arrays.toString(dict.getAllNames(NodeDefinition.FIELD_DEF)));

    DocumentPartHolder made = DocumentPartHolder.create(ns, dict.getValues(), null);
    assertEquals(DICT, made.getNSName());
    // The rebuilt dictionary maps the DT type string to DATE_TYPE and keeps all three usages of
    // Address.
    assertEquals(NodeDefinition.DATE_TYPE, made.getDefinition("Date", NodeDefinition.FIELD_DEF).getDataType());
    assertEquals(3, made.getDefinition("Address", NodeDefinition.COMPOSITE_DEF).getNodeUsages().length);

    DocumentPartHolder clone = (DocumentPartHolder) dict.deepClone();
    NodeDefinition cloned = clone.getDefinition("Date", NodeDefinition.FIELD_DEF);
    assertNotSame(date, cloned);
    assertEquals("DT", cloned.getDataTypeString());

    // Only the two references to OTHER, listed once, and the inline field's format service are
    // dependencies.
    assertEquals("[test.dicts:Other, test.fmt:date]", DocumentDefinitionTest.names(dict.getDependencies()));
    assertTrue(dict.nodeChanged(OTHER, OTHER2));
    assertEquals("[test.dicts:Other2, test.fmt:date]", DocumentDefinitionTest.names(dict.getDependencies()));

    // removeDefinition returns what it removed, and the clone keeps its own copy afterwards.
    assertSame(date, dict.removeDefinition("Date", NodeDefinition.FIELD_DEF));
    assertEquals(0, dict.getAllNames(NodeDefinition.FIELD_DEF).length);
    assertNotNull(clone.getDefinition("Date", NodeDefinition.FIELD_DEF));
  }

  @Test
  public void unresolvedReferencesThrowWithMessage() {
    Namespace ns = new Namespace();
    // DICT names a DocumentDefinition rather than a dictionary, so resolving fails with
    // MISSING_REFERENCE filled with test.dicts, the part of the name before the colon.
    ns.putNode(new DocumentDefinition(ns, PKG, DICT));
    Service.setNamespace(ns);
    try {
      new NodeUsage("Date", NodeDefinition.FIELD_DEF, DICT).getRelatedNode();
      fail();
    } catch (StorageException e) {
      assertEquals(Util.getMessage(NodeUsage.MISSING_REFERENCE, "test.dicts"), e.getMessage());
    }
    try {
      // With no dictionary name the message is MSG_INVALID_DICTIONARY filled with the usage name,
      // Date.
      new NodeUsage("Date", NodeDefinition.FIELD_DEF, null).getRelatedNode();
      fail();
    } catch (StorageException e) {
      assertEquals(Util.getMessage(NodeUsage.MSG_INVALID_DICTIONARY, "Date"), e.getMessage());
    }
  }
}
