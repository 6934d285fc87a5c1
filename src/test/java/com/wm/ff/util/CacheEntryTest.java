/*
 * Checks CacheEntry and DeletedEntry round-tripping through getIData, Util.encodeIData,
 * Util.decodeString and setIData. It also checks CacheEntry ordering: by dictionary name, then
 * type, then entry name, with names collated in the current InvokeState's locale and in the
 * default locale when there is no state.
 */
package com.wm.ff.util;

import static org.junit.Assert.*;

import com.wm.app.b2b.server.InvokeState;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;

public class CacheEntryTest {

  @Test
  public void entriesRoundTrip() {
    NodeDefinition def = new NodeDefinition(NodeDefinition.COMPOSITE_DEF);
    def.setNodeUsages(new NodeUsage[] {
      new NodeUsage("Kid", new NodeDefinition(NodeDefinition.FIELD_DEF), false, 0, 1, false)});
    CacheEntry back = new CacheEntry();
    // The entry's type and children come from the definition and its node usages.
    back.setIData(Util.decodeString(Util.encodeIData(new CacheEntry("D", "E", def, true).getIData())));
    assertEquals("D", back.getDictionaryName());
    assertEquals("E", back.getEntryName());
    assertEquals(NodeDefinition.COMPOSITE_DEF, back.getType());
    assertEquals(NodeDefinition.COMPOSITE_DEF, back.getEntry().getType());
    assertEquals("Kid", back.getChildren()[0].getName());

    CacheEntry noKids = new CacheEntry();
    // Built from a type and a null value, the entry has neither a definition nor children after
    // decoding.
    noKids.setIData(Util.decodeString(Util.encodeIData(new CacheEntry("D", "E", (short) 2, null).getIData())));
    assertNull(noKids.getChildren());
    assertNull(noKids.getEntry());

    DeletedEntry del = new DeletedEntry();
    del.setIData(Util.decodeString(Util.encodeIData(new DeletedEntry((short) 1, "Gone").getIData())));
    assertEquals(1, del.getType());
    assertEquals("Gone", del.getKey());
  }

  static String sorted(CacheEntry... entries) {
    List<CacheEntry> list = new ArrayList<>(List.of(entries));
    Collections.sort(list);
    String s = "";
    // Each entry is written as dictionary, type and name, so "d12zon" is dictionary d1, type 2,
    // name zon.
    for (CacheEntry e : list) s += e.getDictionaryName() + e.getType() + e.getEntryName() + " ";
    return s.trim();
  }

  @Test
  public void sortsByDictionaryTypeAndNameInCallersLocale() {
    CacheEntry[] entries = {new CacheEntry("d2", "a", (short) 2, null),
      new CacheEntry("d1", "\u00e4rm", (short) 2, null), new CacheEntry("d1", "z", (short) 1, null),
      new CacheEntry("d1", "zon", (short) 2, null)};
    Locale saved = Locale.getDefault();
    try {
      // Swedish collates a-umlaut after z; English next to a.
      InvokeState.setCurrentState(new InvokeState(new Locale("sv")));
      // d1 with type 1 sorts before d1 with type 2, whatever the names; within type 2, Swedish
      // puts ä after z.
      assertEquals("d11z d12zon d12\u00e4rm d22a", sorted(entries));
      InvokeState.setCurrentState(new InvokeState(Locale.ENGLISH));
      assertEquals("d11z d12\u00e4rm d12zon d22a", sorted(entries));
      // With no invoke state, the default locale decides the order.
      InvokeState.setCurrentState(null);
      Locale.setDefault(new Locale("sv"));
      assertEquals("d11z d12zon d12\u00e4rm d22a", sorted(entries));
    } finally {
      // Restores both settings so that later tests do not see this locale.
      InvokeState.setCurrentState(null);
      Locale.setDefault(saved);
    }
  }
}
