/*
 * An ordered node container whose IData forms carry the Type "UnorderedNodeContainer" and whose
 * iterators look a key up anywhere in the container. Each isAllowed call scans from the first
 * node, and the alternate-name iterator compares alternate names only when Config.useAlternateName
 * is on.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/**
 * An OrderedNodeContainer whose iterators allow its nodes in any order.
 */
public class UnorderedNodeContainer extends OrderedNodeContainer
{
    public interfaces.NodeUsageIterator getNodeUsageIterator()
    {
        return new UnorderedContainerIterator(this, false);
    }

    public interfaces.NodeUsageIterator getAlternateNameIterator()
    {
        return new UnorderedContainerIterator(this, Config.useAlternateName());
    }

    public IData getIData()
    {
        IData retval = super.getIData();
        // Set after the superclass builds its IData, so the Type stored names this subclass.
        ValuesEmulator.put(retval, "Type", "UnorderedNodeContainer");
        return retval;
    }

    public IData getRawIData()
    {
        IData retval = super.getRawIData();
        ValuesEmulator.put(retval, "Type", "UnorderedNodeContainer");
        return retval;
    }

    /**
     * A deep copy through the encoded IData, as OrderedNodeContainer.copy makes.
     */
    public interfaces.NodeUsageContainer copy()
    {
        UnorderedNodeContainer retval = new UnorderedNodeContainer();
        // Round-trips through encoded text, so the copy gets rebuilt values instead of sharing
        // them.
        retval.setIData(Util.decodeString(Util.encodeIData(getIData())));
        return retval;
    }

    /**
     * isAllowed searches every node from the first and never reports a skipped node.
     */
    public static class UnorderedContainerIterator extends OrderedContainerIterator
    {
        UnorderedContainerIterator(OrderedNodeContainer container, boolean altName)
        {
            super(container, altName);
        }

        public interfaces.NodeUsageIterator getNewNodeUsageIterator()
        {
            return new UnorderedContainerIterator(_container, _useAltName);
        }

        public boolean isAllowed(String key, boolean _validateWithoutRecordIdentifier)
        {
            // Cleared on every call, so this iterator never reports a skipped node.
            _skippedIndex = -1;
            if (_validateWithoutRecordIdentifier)
            {
                // Without a record identifier, the first node is taken whatever the key.
                _index = 0;
                return true;
            }
            // A null key matches nothing and gives false; with duplicate names, for nodes A, B, A
            // and key "A", the first match wins and _index becomes 0.
            for (int i = 0; key != null && i < _container.size(); i++)
            {
                NodeUsage node = _container.getUsageAt(i);
                if (key.equals(_useAltName ? node.getAlternateName() : node.getName()))
                {
                    _index = i;
                    return true;
                }
            }
            return false;
        }
    }
}
