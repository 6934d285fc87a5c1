/*
 * Exercises the ordered and unordered node containers through one shared five-node layout in which
 * E carries a child X. The iterator tests feed names in sequence and check which are allowed,
 * which mandatory nodes were passed over and what fresh iterators hand out. The other tests push
 * containers through copy and the raw IData loaders of the container, NodeHolder and
 * DocumentDefinition, then compare depth-first name walks.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;

import org.junit.Test;

public class NodeContainerTest {

    static NodeUsage node(String name, boolean mandatory, int maxOccur) {
        // The last flag is set exactly when maxOccur is not 1, so B, built with -1, gets it and
        // the others do not.
        return new NodeUsage(name, new NodeDefinition((short) 0), mandatory, 0, maxOccur, maxOccur != 1);
    }

    /** A (mandatory), B (optional, loops), C and D (mandatory), E (optional, with child X). */
    static OrderedNodeContainer fill(OrderedNodeContainer container) {
        container.addNode(node("A", true, 1), null);
        container.addNode(node("B", false, -1), null);
        container.addNode(node("C", true, 1), null);
        container.addNode(node("D", true, 1), null);
        container.addNode(node("E", false, 1), null);
        // addAsChild puts X under the most recently added node, E, which is why walks read ABCDEX
        // and E's allowed children yield X.
        container.addAsChild(node("X", true, 1));
        return container;
    }

    /** The names of a walk through the containers, children after their node. */
    static String names(interfaces.NodeContainerIterator it) {
        String retval = "";
        // Each node's children are appended right after its name; a null child iterator ends that
        // branch.
        while (it != null && it.next())
            retval += it.getNodeUsage().getName() + names(it.getChildIterator());
        return retval;
    }

    @Test
    public void orderedIteratorWalksForwardAndHandsOutSkippedNodes() {
        OrderedNodeContainer container = fill(new OrderedNodeContainer());
        interfaces.NodeUsageIterator it = container.getNodeUsageIterator();
        assertTrue(it.isAllowed("A"));
        assertTrue(it.isAllowed("B"));
        // B is allowed twice in a row since its maxOccur is -1, but A is refused once the iterator
        // has moved past it.
        assertTrue(it.isAllowed("B"));
        assertFalse(it.isAllowed("A"));
        assertNull(it.getSkippedNode());
        assertTrue(it.isAllowed("E"));
        // Jumping from B to E passed over the mandatory C and D, which come back one at a time in
        // order, then null.
        assertEquals("C", it.getSkippedNode().getName());
        assertEquals("D", it.getSkippedNode().getName());
        assertNull(it.getSkippedNode());
        assertEquals("X", it.getAllowedChildren().nextManditory().getName());
        assertFalse(it.isAllowed("A"));

        it = it.getNewNodeUsageIterator();
        // A fresh iterator starts over: nextManditory yields A, steps over the optional B and
        // yields C.
        assertEquals("A", it.nextManditory().getName());
        assertEquals("C", it.nextManditory().getName());
        assertTrue(it.isAllowed("D"));
        assertNull(it.getAllowedChildren());
        assertTrue(it.isAllowed(null, true));
        assertEquals("A", it.getNodeUsage().getName());
    }

    @Test
    public void copyAndRawIDataKeepTheNodes() {
        OrderedNodeContainer container = fill(new OrderedNodeContainer());
        assertEquals("ABCDEX", names(container.copy().getContainerIterator()));
        OrderedNodeContainer loaded = new OrderedNodeContainer();
        loaded.setRawIData(container.getRawIData());
        assertEquals("ABCDEX", names(loaded.getContainerIterator()));
        // Index 1 is B, so its unbounded maxOccur of -1 survives the raw round trip.
        assertEquals(-1, loaded.getUsageAt(1).getMaxOccur());
    }

    @Test
    public void unorderedIteratorAllowsAnyOrder() {
        UnorderedNodeContainer container = (UnorderedNodeContainer) fill(new UnorderedNodeContainer());
        interfaces.NodeUsageIterator it = container.getAlternateNameIterator();
        // Order does not matter here: E before A is accepted, A repeats, and nothing is reported
        // as skipped.
        assertTrue(it.isAllowed("E"));
        assertTrue(it.isAllowed("A"));
        assertNull(it.getSkippedNode());
        assertTrue(it.isAllowed("A"));
        it = it.getNewNodeUsageIterator();
        assertTrue(it.isAllowed("D"));
        assertTrue(it.isAllowed("B"));
        // X is only a child of E, so the top level refuses it.
        assertFalse(it.isAllowed("X"));
    }

    @Test
    public void unorderedContainerSurvivesTheRawLoaders() {
        UnorderedNodeContainer container = (UnorderedNodeContainer) fill(new UnorderedNodeContainer());
        assertTrue(container.copy() instanceof UnorderedNodeContainer);

        NodeHolder holder = new NodeHolder();
        holder.setRawIData(new NodeHolder(node("R", true, 1), container).getRawIData());
        assertTrue(holder.getChildren() instanceof UnorderedNodeContainer);
        assertEquals("ABCDEX", names(holder.getChildren().getContainerIterator()));

        Namespace ns = new Namespace();
        DocumentDefinition doc = new DocumentDefinition(ns, new NSPackage("p"), NSName.create("p:doc"));
        doc.isRawIData(true);
        doc.setNodeUsageContainer(container);
        IData data = doc.getIData();
        DocumentDefinition loaded = new DocumentDefinition(ns, new NSPackage("p"), NSName.create("p:doc"));
        loaded.isRawIData(true);
        loaded.setIData(data);
        assertTrue(loaded.getNodeUsageContainer() instanceof UnorderedNodeContainer);
        assertEquals("ABCDEX", names(loaded.getNodeUsageContainer().getContainerIterator()));
        // The loaded unordered container still hands out a working iterator that accepts E at the
        // start.
        assertTrue(loaded.getNodeUsageContainer().getNodeUsageIterator().isAllowed("E"));
    }
}
