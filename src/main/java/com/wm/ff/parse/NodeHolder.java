/*
 * Pairs a NodeUsage with its NodeUsageContainer and moves both in and out of IData under the
 * NodeUsage and SubNodes keys. getIData and setIData store and read the objects themselves.
 * getRawIData stores each member's own IData instead. setRawIData rebuilds members from nested
 * IData, choosing the container class from its Type entry, and also accepts already-built objects.
 * Callers must pair the two forms: setIData expects the object form, setRawIData takes either.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * <code>NodeHolder</code> is a holder for
 * a <code>NodeUsage</code> and a  
 * <code>NodeUsageContainer</code>.
 */
public final class NodeHolder implements IDataCodable
{
  public static final String USAGE_KEY= "NodeUsage";
  public static final String CHILDREN_KEY= "SubNodes";

  protected NodeUsage usage;
  protected interfaces.NodeUsageContainer children;
  



  public NodeHolder(){}


    
  /**
   * Construct a <code>NodeHolder</code>
   * @param usage the parent <code>NodeUsage</code>
   * @param children the <code>NodeUsageContainer</code> of 
   * a parent <code>NodeDefinition</code>.
   */
  public NodeHolder(NodeUsage usage, interfaces.NodeUsageContainer children){
    this.usage= usage;
    this.children= children;
  }
  
  


  /**
   * Obtain the underlying <code>NodeUsage</code>.
   * @return NodeUsage
   */
  public NodeUsage getUsage()
  {  
    return usage;
  }
  


  /**
   * Obtain the underlying <code>NodeUsageContainer</code>.
   * @return NodeUsageContainer
   */
  public interfaces.NodeUsageContainer getChildren()
  {
    return children;   
  }
  



  /**
   * Set the underlying <code>NodeUsage</code>.
   * @param usage the <code>NodeUsage</code> to set
   */
  public void setUsage(NodeUsage usage)
  {
    this.usage= usage;   
  }
  



  /**
   * Set the underlying <code>NodeUsageContainer</code>.
   * @param children the <code>NodeUsageContainer</code> to set
   */
  public void setChildren(interfaces.NodeUsageContainer children)
  {
    this.children= children;   
  }
  



  /**
   * Implements interface method <code>com.wm.util.coder.IDataCodable::setIData(IData)</code>.
   * @param data
   * @see com.wm.util.coder.IDataCodable#setIData( com.wm.data.IData )
   */
  public void setIData(IData data)
  {
    if(data != null)
    {
      IDataCursor cur= data.getCursor();

      try
      {
        // A missing key leaves the current field untouched, so a partial IData only overwrites the
        // members it holds.
        if(cur.first(USAGE_KEY))
        {
          Object obj= cur.getValue();

          // Any non-null value that is not a NodeUsage, such as a nested IData from getRawIData,
          // fails this cast with a ClassCastException.
          this.usage= (NodeUsage)obj;         
        }

        if(cur.first(CHILDREN_KEY))
        {
          Object obj= cur.getValue();
          
          this.children=(interfaces.NodeUsageContainer)obj;   
        }    
        
      }
      finally
      {
        // The cursor is released in finally, so a failing cast still destroys it.
        cur.destroy();
      }
    }
  }



  public void setRawIData(IData data)
  {
    if(data != null)
    {
      IDataCursor cur= data.getCursor();

      try
      {
        if(cur.first(USAGE_KEY))
        {
          Object obj= cur.getValue();

          // A nested IData becomes a new NodeUsage filled by its own setRawIData; a value of any
          // other type, including null, leaves usage as it was.
          if(obj instanceof IData)
          {
            NodeUsage nodeUsage= new NodeUsage();
            nodeUsage.setRawIData((IData)obj);
            this.usage= nodeUsage;
          }
          else if(obj instanceof NodeUsage)
            this.usage= (NodeUsage)obj;    
        }

        if(cur.first(CHILDREN_KEY))
        {
          Object obj= cur.getValue();
          
          if(obj instanceof IData)
          {
            IData nodeUsageContainerData= (IData)obj;
            
            // The Type entry picks the container class: "UnorderedNodeContainer" in any letter
            // case gives an UnorderedNodeContainer, and any other string keeps the
            // OrderedNodeContainer default.
            String type= ValuesEmulator.getString( nodeUsageContainerData, "Type");
          
            interfaces.NodeUsageContainer nodeUsageContainer= new OrderedNodeContainer();
            
            if(type.equalsIgnoreCase("UnorderedNodeContainer"))
            {
                nodeUsageContainer= new UnorderedNodeContainer();
            }
            
            // The new container is filled from the same nested IData whose Type chose its class.
            nodeUsageContainer.setRawIData(nodeUsageContainerData);
            
            this.children= nodeUsageContainer;
            
          }
          else if(obj instanceof interfaces.NodeUsageContainer)
          { 
            this.children=(interfaces.NodeUsageContainer)obj;
          }  
        } 
        
      }
      finally
      {
        cur.destroy();
      }
    }
  }
  



  /**
   * Implements interface method <code>com.wm.util.coder.IDataCodable::getIData()</code>.<br>
   * NodeUsageContainer may be null.
   * @return IData
   * @see com.wm.util.coder.IDataCodable#getIData()
   */
  public IData getIData()
  {
    IData retval= IDataFactory.create();
    IDataCursor cur= retval.getCursor();
    
    try
    {
      // The NodeUsage is stored as the object itself, not converted, which is why setIData can
      // read it back with a plain cast.
      cur.insertAfter(USAGE_KEY, usage);
      cur.insertAfter(CHILDREN_KEY, children);    // children may be null
    }
    finally
    {
      cur.destroy();
    }
    
    return retval;
  }



  public IData getRawIData()
  {
    IData retval= IDataFactory.create();
    IDataCursor cur= retval.getCursor();
    
    try
    {
      // Each member is written as its own IData so setRawIData can rebuild it; a null member stays
      // null. The Object casts give both branches of the conditional one type.
      cur.insertAfter(USAGE_KEY, usage != null? (Object)usage.getIData(): (Object)usage);
      cur.insertAfter(CHILDREN_KEY, children != null? (Object)children.getIData(): (Object)children);    // children may be null
    }
    finally
    {
      cur.destroy();
    }
    
    return retval;
  }
}
