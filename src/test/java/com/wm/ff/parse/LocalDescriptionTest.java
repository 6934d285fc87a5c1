/*
 * Checks that a usage's tree of local descriptions, keyed by child name, goes through
 * NodeUsage.copy with nested text and renames intact, and that an empty tree reports nothing worth
 * keeping.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocalDescriptionTest {

  @Test
  public void treeTravelsWithItsUsageAndRenames() {
    NodeUsage usage = new NodeUsage("Rec", new NodeDefinition(NodeDefinition.RECORD_DEF), false, 0, 1, false);
    LocalDescription root = usage.getLocalDescription();
    LocalDescription a = root.getDescriptionFor("A");
    a.setLocalDescription("first\nline");
    a.getDescriptionFor("B").setLocalDescription("inner");
    root.getDescriptionFor("Blank").setLocalDescription("  ");
    a.renameLocalDescription("A", "A2");

    // The copy holds one child, A2, not two: Blank's description is only spaces and does not come
    // through, while the earlier rename of A does.
    LocalDescription copy = usage.copy().getLocalDescription();
    assertEquals(1, copy.getChildCount());
    LocalDescription a2 = copy.getDescriptionFor("A2");
    assertEquals("first\nline", a2.getLocalDescription());
    assertEquals("inner", a2.getDescriptionFor("B").getLocalDescription());

    // children loaded from IData know their parent, so they can rename themselves
    a2.renameLocalDescription("A2", "A3");
    assertArrayEquals(new String[] {"A3"}, copy.getChildKeys());
    assertFalse(new NodeUsage("R", new NodeDefinition(), false, 0, 1, false).copy()
      .getLocalDescription().containsInterestingData());
  }
}
