package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordered list of NodeHolder entries, each pairing a NodeUsage with an optional child container.
 * _nodes is created on first add, so null and empty both mean no nodes.
 */
public class OrderedNodeContainer implements interfaces.NodeUsageContainer
{
    public static final String NODES_KEY = "Nodes";
    List _nodes;

    /**
     * Counts holders with a non-null usage, recursing only into children that are
     * OrderedNodeContainers. Child containers of any other type add nothing.
     */
    public int getTotalSize() {
        int retval = 0;
        for ( int i = 0; _nodes != null && i < _nodes.size(); i++) 
        {
            NodeHolder tmp = (NodeHolder)_nodes.get(i);
            if ( tmp.usage != null)
                retval++;
            if ( tmp.children != null && tmp.children instanceof OrderedNodeContainer )
                retval += ((OrderedNodeContainer)tmp.children).getTotalSize();
        }
        return retval;
    }
    
    
    
    public void addNode(NodeUsage usage, interfaces.NodeUsageContainer children) 
    {
        NodeHolder holder = new NodeHolder();
        holder.usage = usage;
        holder.children = children;
        
        if  (_nodes == null )
            _nodes = new ArrayList();
        _nodes.add(holder); 
    }
    
    public void addNode(NodeHolder holder, int pos) 
    {
        if (_nodes == null)
            _nodes = new ArrayList();
        _nodes.add(pos, holder);
    }
    
    public void removeNode( int pos) 
    {
        if (_nodes != null)
            _nodes.remove(pos);
    }
    
    /**
     * Appends usage to the children of the last holder, creating that child container on first
     * use. Returns null only while _nodes was never created. An allocated but empty list throws,
     * and an existing child container of another type fails the cast.
     */
    public OrderedNodeContainer addAsChild(NodeUsage usage) 
    {
        OrderedNodeContainer retval = null;
        if (_nodes != null ) {
            int end = (_nodes.size() - 1) ;
            NodeHolder holder = (NodeHolder)_nodes.get(end);
            if ( holder.children == null)
                holder.children = new OrderedNodeContainer();
            retval = (OrderedNodeContainer)holder.children;
            retval.addNode(usage,null);
        }
        return retval; 
    }

    /**
     * Out-of-range or negative indexes give null rather than throwing. This is also how iterators
     * at index -1 get null.
     */
    public NodeUsage getUsageAt(int i) 
    { 
        NodeUsage retval = null;
        if (_nodes != null && i >= 0 && _nodes.size() > i )
            retval = ((NodeHolder)_nodes.get(i)).usage;
        return retval; 
    }
    
    public interfaces.NodeUsageContainer getChildrenAt(int i) 
    { 
        interfaces.NodeUsageContainer retval =  null;
        if (_nodes != null && i >= 0 && _nodes.size() > i )
            retval = ((NodeHolder)_nodes.get(i)).children;
        return retval; 
    }
    
    /**
     * No bounds or null check, so an empty container or a bad index throws.
     */
    public NodeHolder getHolderAt(int i)
    {
        return ((NodeHolder)_nodes.get(i));
    }
    
    public int size() 
    {
        return (_nodes == null) ? 0 : _nodes.size(); 
    }

    public interfaces.NodeUsageIterator getNodeUsageIterator() 
    { 
    	return new OrderedContainerIterator(this); 
    }
    
    public interfaces.NodeContainerIterator getContainerIterator() 
    {
    	return(new OrderedContainerIterator(this));
    }
    public interfaces.NodeUsageIterator getAlternateNameIterator()
    {
    	return(new OrderedContainerIterator(this, Config.useAlternateName()));
    }
    /**
     * Restores the list of node holders from the IData.
     */
    public void setIData(IData data)
    {
        if (data != null)
        {
            IDataCursor cur = data.getCursor();
            try
            {
                // Only an array of NodeHolder entries is expected here. A missing key or an empty
                // array leaves the current _nodes untouched rather than clearing it.
                if (cur.first(NODES_KEY))
                {
                	cur.getValue();
                    IDataCodable[] nodes = (IDataCodable[])cur.getValue();
                    if (nodes != null && nodes.length > 0)
                    {
                        _nodes = new ArrayList(nodes.length);
                        for (int i = 0; i < nodes.length; i++)
                            _nodes.add((NodeHolder)nodes[i]);
                    }
                }
            }
            finally
            {
                cur.destroy();
            }
        }
    }

	@Override
	public void setRawIData(IData data) {
        if (data != null){
            IDataCursor cur = data.getCursor();
            try{
                if (cur.first(NODES_KEY)){
                    // Accepts both the raw IData[] form and an array of holders. Any other value
                    // type leaves _nodes as it was.
                    Object obj = cur.getValue();
                    if(obj instanceof IData[])
                    {
                    	IData[] nodeArray = (IData[])obj;
                        if (nodeArray != null && nodeArray.length > 0)
                        {
                            _nodes = new ArrayList(nodeArray.length);
                            for(IData node : nodeArray){
                            	NodeHolder nodeHolder = new NodeHolder();
                            	nodeHolder.setRawIData(node);
                            	_nodes.add(nodeHolder);
                            }
                        }
                    }
                    else if(obj instanceof IDataCodable[]){
                    	IDataCodable[] nodeArray = (IDataCodable[])obj;
                    	if (nodeArray != null && nodeArray.length > 0)
                        {
                            _nodes = new ArrayList(nodeArray.length);
                            for(IDataCodable node : nodeArray){
                            	NodeHolder nodeHolder = new NodeHolder();
                            	// Each holder is rebuilt through its raw IData form into a new
                            	// NodeHolder instead of being added directly.
                            	nodeHolder.setRawIData(((NodeHolder)node).getRawIData());
                            	_nodes.add(nodeHolder);
                            }
                        }
                    }
                }
            }
            finally{
                cur.destroy();
            }
        }
    
	}
    /**
     * Returns the IData representation of this container, holding its list of node holders.
     * @return
     */
    public IData getIData()
    {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        // "Type" is always written. An empty container yields no Nodes key, which setIData reads
        // back as "leave unchanged".
        cur.insertAfter("Type", "OrderedNodeContainer");
        try
        {
            if (_nodes != null && _nodes.size() > 0)
            {
                NodeHolder[] nodes = new NodeHolder[_nodes.size()];
                nodes = (NodeHolder[])_nodes.toArray(nodes);
                cur.insertAfter(NODES_KEY, nodes);
            }
        }
        finally
        {
            cur.destroy();
        }
        return retval;
    }
    public String toString()
    {
        String retval = "OrderedNodeContainer";
        boolean started  = false;
        for ( int i = 0; _nodes != null && i < _nodes.size(); i++) 
        {
            if ( started )
                retval += ", ";
            started = true;
            NodeUsage nu = getUsageAt(i);
            // Assumes every holder has a usage. A holder added with a null usage makes this throw.
            retval += Util.getBytes(nu.getName()) + (nu.isManditory() ? ";M" : ";O") + ";" 
            	+ nu.getMaxOccur() +" ";
            retval += "";
        }
        if ( !started) {
            retval += "\tempty";
        }
        return retval;
    }
    
    /**
     * NodeUsageIterator decorator for OrderedNodeContainers
     *
     */
    public static class OrderedContainerIterator implements interfaces.NodeUsageIterator,
                                                        		interfaces.NodeContainerIterator
    {
        /**
         * _index is -1 before the first match or step. _skippedIndex is -1 when no mandatory node
         * was passed over.
         */
        int _index;
        int _skippedIndex;
        OrderedNodeContainer _container;
        boolean _useAltName;
    
        /**
         * Constructs a new iterator for the specified container.
         */
        OrderedContainerIterator(OrderedNodeContainer container)
        {
            _container = container;
            _index = -1;
        }
        
        OrderedContainerIterator(OrderedNodeContainer container, boolean altName)
        {
        	this(container);
        	_useAltName = altName;
        	
        }
        
        public interfaces.NodeUsageContainer getContainer()
        {
        	return _container;
        }
        /**
         * returns a new NodeUsageIterator intialzed to the same values as the calling Iterator.
		 * @return new Iterator without any prior state equivalent to the caller.
		 */
        public interfaces.NodeUsageIterator getNewNodeUsageIterator()
        {
        	return new OrderedContainerIterator(_container,_useAltName);
        }
        
        /**
         * Determines if a node with the specified name is allowed at the current location.
         * True if a node with the specified name is allowed at this location in the container.
         */
        public boolean isAllowed(String key)
        {
            return isAllowed(key,false);
        }
        /**
         * Determines if a node with the specified name is allowed at the current location.
         * True if a node with the specified name is allowed at this location in the container.
         */
        public boolean isAllowed(String key,boolean _validateWithoutRecordIdentifier)
        {
            boolean retval = false;
            // Skipped state belongs only to the latest lookup, so it is reset on every call.
            _skippedIndex = -1;
            int size = _container.size();

            if ((key != null) && (!_validateWithoutRecordIdentifier))
            {
                // start looking from the current index unless this node can occur
                // only once, in which case we start from the next node
                int start = -1;
                if (_index == -1)
                    start = 0;
                else
                {
                    // A repeatable node keeps the search at the current index so another
                    // occurrence matches it again. With maxOccur 1 the search moves on. For
                    // example, _index 2 with maxOccur 1 searches from 3.
                    start = _index;
                    if (_index < size)
                    {
                        NodeUsage node = _container.getUsageAt(_index);
                        if (node.getMaxOccur() == 1)
                            start += 1;
                    }
                }

                // loop through all the nodes starting at the start index
                for (int i = start; i < size; i++)
                {
                    NodeUsage node = _container.getUsageAt(i);
                    String toCompare = null;
                    if (!_useAltName)
                    	toCompare = node.getName();
                    else
                    	toCompare = node.getAlternateName();
                    
                    // Every node must have a non-null name, or alternate name when _useAltName is
                    // set.
                    if (toCompare.equals(key))
                    {
                        retval = true;
                        _index = i;
                        break;
                    }
                    else if ((_skippedIndex == -1) && (i != _index) && (node.isManditory()))
                        _skippedIndex = i;
                }
            }
            else if (_validateWithoutRecordIdentifier)
            {
                retval = true;
                _index = 0;
            }

            return retval;
        }
        
        /**
         * Determines the NodeUsage of the current location.
         * Returns the NodeUsage of the current location in this container.
         */
        public NodeUsage getNodeUsage()
        {
            return _container.getUsageAt(_index);
        }
        
        /**
         * Gets an iterator for the children of the most recently allowed node.
         * Returns Iterator if the most recently allowed node has children.
         */
        public interfaces.NodeUsageIterator getAllowedChildren()
        {
            interfaces.NodeUsageIterator retval = null;

            interfaces.NodeUsageContainer tmp = _container.getChildrenAt(_index);
            if (tmp != null) retval = tmp.getNodeUsageIterator();
								
            return retval;
        }
        
        /**
         * Gets the NodeUsage of any manditory nodes which were skipped.
         * In order to allow one of a series of nodes to be considered the current location,
         * this method returns the most recent manditory NodeUsage which was passed over
         * on the way to a node with the specified name. Returns NodeUsage of most
         * recent manditory NodeUsage which was skipped on the way to the current location in
         * this container.
         */
        public NodeUsage getSkippedNode()
        {
            // Each call returns the next mandatory node between _skippedIndex and _index and
            // advances past it. Example: skipped 1, index 4, mandatory at 1 and 3 gives 1, then 3,
            // then null, and null resets to -1.
            NodeUsage retval = null;

            // if one or more nodes were skipped
            if (_skippedIndex != -1)
            {
                // look for a manditory node sprinkled within the skipped nodes
                for (int i = _skippedIndex; (i < _index) && (i < _container.size()); i++)
                {
                    NodeUsage node = _container.getUsageAt(i);
                    if (node.isManditory())
                    {
                        // found a manditory. set retval to this node and move the skipped
                        // index up so that it points to the next node
                        _skippedIndex = i + 1;
                        retval = node;
                        break;
                    }
                }

                // if we didn't find any manditory nodes, then there are no more
                // skipped nodes
                if (retval == null)
                    _skippedIndex = -1;
            }

            return retval;
        }
        
        /**
         * Finds the next manditory node in the container.
         * Returns the next manditory NodeUsage in this container if found.
         */
        public NodeUsage nextManditory()
        {
            NodeUsage retval = null;
            _skippedIndex = -1;

            // start looking from the next node
            int start = (_index == -1) ? 0 : _index + 1;
            for (int i = start; i < _container.size(); i++)
            {
                NodeUsage node = _container.getUsageAt(i);
                if ((i != _index) && (node.isManditory()))
                {
                    _index = i;
                    retval = node;
                    break;
                }
            }

            return retval;
        }
        
        /**
         * Returns the string representation of this iterator (for debug purposes).
         */
        public String toString()
        {
            return _container.toString() + ": " + _index;
        }
        
		/**
		 * Advances to the next node in sequential order. Returns True,
		 * if there are more nodes under this container, else false.
		 */
		public boolean next()
		{
			boolean retval = false;

			// From -1 the first call moves to 0. At the end it returns false without moving.
			if ( (_index + 1) < _container.size() )
			{
				retval = true;
				_index++;
			}
			return retval;
		}
		
		public interfaces.NodeUsageContainer getChildContainer()
		{
			return _container.getChildrenAt(_index);
		}
		
		public interfaces.NodeContainerIterator getChildIterator()
		{
			interfaces.NodeContainerIterator retval = null;
			interfaces.NodeUsageContainer tmp = _container.getChildrenAt(_index);
			if ( tmp != null ) 
				retval = tmp.getContainerIterator();
			
			return retval;
		}
    }

	/**
	 * Returns a Copy of the NodeUsageContianer.
	 * Does a deep copy by calling setIData with its own IData to achive this.
	 * @return NodeUsageContainer - the copy.
	 */
	public interfaces.NodeUsageContainer copy()
	{
			// encode the IData to a string
		String tmp = Util.encodeIData(getIData());
			// decode them back.
		IData copy = Util.decodeString(tmp);
			// create a new object and initialize it..
		OrderedNodeContainer retval = new OrderedNodeContainer();
		// The copy is deep because it passes through an encoded string. setIData ignores the
		// "Type" entry.
		retval.setIData(copy);
		
		return retval;
	}
	
	@Override
	public IData getRawIData() {
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		cur.insertAfter("Type", "OrderedNodeContainer");
		try {
			if (_nodes != null && _nodes.size() > 0) {
				// Only NodeHolder entries are copied. The array is sized to the whole list, so any
				// slots beyond the copied holders are null.
				List nodesList = new LinkedList();
				for(Object object : _nodes){
					if(object instanceof NodeHolder){
						NodeHolder nodeholder = (NodeHolder)object;
						nodesList.add(nodeholder);
					}
				}
				NodeHolder[] nodes = new NodeHolder[_nodes.size()];
				if(nodesList.size() >0){
					nodes = (NodeHolder[])nodesList.toArray(nodes);
				}
				else{
					nodes = (NodeHolder[])_nodes.toArray(nodes);
				}
				
				cur.insertAfter(NODES_KEY, nodes);
			}
		} finally {
			cur.destroy();
		}
		return retval;
	}

}
