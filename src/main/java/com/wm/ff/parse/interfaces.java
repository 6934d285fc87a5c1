package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.NoSuchElementException;

public interface interfaces {

  /**
   * Interface which must be implemented for any class which is used as
   * a RecordIdentifier class, i.e. is used to identify which record type
   * is being dealt with.
   * <p>
   * A RecordIdentifier has two functions, one an identification function, and
   * the other function is to write the RecordID to the output data.
   * <p>
   * The getID(String) method takes the source data and extracts information.
   * Depending on the format of the input data this information can be null,
   * a fixed length string segment, or a regular expression match.
   * <p>
   * Any RecordIdentifier must extend IDataCodable because it is persisted 
   * using the IData representation of its self.
   * 
   */
  public interface RecordIdentifier extends IDataCodable {
    /**
     * Name for the default IData key
     */
    public final static String TYPE_KEY = "Type";
    
    /**
     * Attempts to identify and extract the specific record identifier for 
     * this record 
     * 
     * @param elem
     * @return identifier
     */
    public String getID(ParsedElement elem);
    
    /**
     * Sets the expected master key list to this RecordIdentifier.
     * This is method is called before the getID method is call and
     * a RecordIdentifier will use this master key, or value in its
     * functionality 
     * 
     * @param masterKeyMap
     */
    public void setAllRecords(Map masterKeyMap);
    
    /**
     * When writing a file this method is called to write record identification
     * data to the composer.  
     * @param sub
     * @param composer
     */
    public void addIDToComposer(String sub, Composer composer);
    
    /**
     * Method to return the editor for this particular adapter
     * @return
     */
    public String getEditor();
    
  }
  
  /**
   * Interface which must be implemented for any class which is used as
   * a RecordParser class, i.e. is used to return data for parsing
   * <p>
   * A RecordParser has to implement functions to access the next element
   * and to add an element to a file.
   * <p>
   * Any RecordParser must extend IDataCodable because it is persisted 
   * using the IData representation of its self
   * 
   */
  public interface RecordParser extends IDataCodable {
    /**
     * Name for the default IData key
     */
    public final static String TYPE_KEY = "Type";
    
    /**
     * a static type for the DelimitedParser class.  It is used on the UI 
     * when asking for which value represents the delimited RecordParser.  
     */
    public final static int DELIMITED_TYPE = 0;

   /**
    * Access the next element from the source using the specific record 
    * parser.
    * 
    * @param src
    * @param status
    * @return  the next element or null if there are no more elements to process
    * @throws IOException
    */
    public ParsedElement getNextElement(FFDataSource src, ParseStatus status)
      throws IOException;

    /**
     * Return the name of the editor to be used 
     * with this type of data adapter. 
     *
     * @return The name of the editor class.  Can usually 
     * be retrieved using <code>myclass.getClass().getName()</code>
     */
    public String getEditor();
    
    /**
     * Appends a <code>String</code> record to the <code>Writer</code>
     * using the implemented parsing logic
     * @param record
     * @param writer
     * @throws IOException
     */
    public void appendRecord(String record, Writer writer) throws IOException;
    
    /**
     * This is a pre-composing request.  
     * <p>
     * Many times the structure of the flat file is retrieved but no information
     * is known about the delimiters or parser specific data.  So much of the 
     * delimiter information is computed depending on available data.  This
     * method allows the parser a chance to update IData/metadata which will be
     * required when writing a file.  
     * @param composer
     * @param delimiterHolder
     * @return
     */
    public Composer preProcessRecord(Composer composer, DelimiterHolder delimiterHolder);
                                     
    /**
     * Called when getting ready to write a flat file.
     * @param sink - the target for the data
     */
    public void setup(FFDataSink sink);

    /**
     * Called when starting the record output, used to reset the data
     * holder for the record
     * @param sink - the target for the data
     */
    public void startRecord(FFDataSink sink) throws IOException;
    
    /**
     * Called when a record is done and can be output to the stream
     * @param sink - the target for the data
     */
    public void endRecord(FFDataSink sink) throws IOException;
  }

  /**
   *
   * <P>A NodeUsageContainer wraps NodeUsage objects in order to progammatically navigate
   * them given a "walking path".</P>
   * <P>In cases where the depth of a path to check is greater than 1, the Container will 
   * unwrap the intermediate path levels and continue walking the trail. At unwrapping time if the current
   * Container is not a group node, an UnsupportedOperationException will be thrown.</P> 
   *
   */
  public interface NodeUsageContainer extends IDataCodable {

    /**
     * Name for the default IData key
     */
    public final static String TYPE_KEY = "Type";
    
    /**
     * Returns a newly created NodeUsageIterator for walking path during processing
     * @return NodeUsageIterator
     */
    public NodeUsageIterator getNodeUsageIterator();

    
    /**
     * Returns a newly created NodeUsageIterator for walking path during building. 
     * All referenced fields are returned
     * @return NodeUsageIterator
     */
    public NodeUsageIterator getAlternateNameIterator();
    
    /**
     * Returns a newly created NodeContainerIterator for walking meta data
     * @return NodeContainerIterator
     */
    public NodeContainerIterator getContainerIterator();

    /**
     * Returns the number of children contained in the structure. Actual number of 
     * NodeUsage could be different. The number of NodeUsage does not take into
     * consideration various factors of the implementation. 
     * @return int number of children
     */
  	public int size();

    /**
     * Returns a completely new copy of the object
     * @return NodeUsageContainer
     */
  	public NodeUsageContainer copy();

  	
  	/**
  	 * This method servers to handle undefined node types when our interfaces
  	 * do not recognize them. The interface can cast the IData to a supported 
  	 * concrete class and the appropriate NodeUsage interface and support the
  	 * resultant concrete type.
  	 * @param data
  	 */
  	public void setRawIData(IData data);
  	
  	/**
  	 * An object may contain the IData is exactly as created at startup. If the
  	 * object does not support the IData, then this method will always return null.
  	 * @return IData
  	 */
  	public IData getRawIData();
  }
  
  /**
   * 
   * A <code>NodeUsageIterator<code> walks a path of NodeUsage objects and maintains
   * the state of allowed nodes as it traverses down a path.
   * <p>
   * Using information contained in the NodeUsage objects, like manditory, collection
   * count, etc, the NodeUsage objects determine if they themselves allow new nodes
   * to be added to a path.
   * <p>
   * If a NodeUsage container has more than one level below it in the walked path,
   * the container MUST be a "group" container or an UnsupportedOperationException
   * is thrown. Although the interface allows the target field to exist any number of 
   * levels below it in the path, only individual fields of a group node can be 
   * checked.
   * 
   *
   */
  public interface NodeUsageIterator {

    /**
     * Returns true if the NodeUsage Object allows the node to exist in
     * the stream at the current processing location within the hierarchy
     * @param targetID String node to search for
     * @return boolean true if the node is allowed, false if not
     */
	public boolean isAllowed(String targetID);
	
	/**
     * Returns true if the NodeUsage Object allows the node to exist in
     * the strem at the current processing location within the hierarchy
     * @param targetID String node to search for
     * @param duplicate boolean true if the duplicate node is acceptable
     * @return boolean true if the node is allowed, false if not
     */
	public boolean isAllowed(String targetID, boolean duplicate);
	
	/**
	 * Returns the current NodeUsage
	 * @return NodeUsage
	 * @throws NoSuchElementException 
	 */
	public NodeUsage getNodeUsage();
	
	/**
	 * Gets all of the currently allowed node usages for this path depth.
	 * Not all nodes are considered.  If the current or next position is 
	 * a group, or occurs has a a maxOccurs of <code>undbounded<code>, the
	 * current node is returned.  Also, if the next node is not-consecutive
	 * and is optional, both the current node and the next node are returned.
	 * This method returns a new NodeUsageIterator since it will not trash the
	 * state of the current object.
	 * @return NodeUsageIterator 
	 */
	public NodeUsageIterator getAllowedChildren();
	
	/**
	 * Returns the next manditory node.  This node usage will
	 * only be returned IF no other path to get to the node has 
	 * occured, i.e. the next node is not optional, conditional,
	 * self contained, etc
	 * @return NodeUsage
	 */
	public NodeUsage nextManditory();
	
	/**
	 * Returns the node that was skipped while walking the tree.  Skipped - a node that has
	 * not been declared in the parsed document but has been allowed by walking the tree
	 * @return NodeUsage - the skipped node or null if no node was skipped
	 */
	public NodeUsage getSkippedNode();
	
	/**
	 * Returns a new Iterator with the same state as the current iterator.  Usefull
	 * during recursively building state of nodes which may need to be updated.
	 * @return NodeUsageIterator
	 */
	public NodeUsageIterator getNewNodeUsageIterator();
	
	/**
	 * Returns a NodeUsageContainer for a sub-sequence.  This is useful later so that a 
	 * 'validate' method can be included and some functionality can be introduced to be
	 * none global in functionality, i.e. some tests can be ignored.  An example would 
	 * be the 'isAllowed' check doesn't need to be completed if a container representes
	 * a sequence.  Manditory fields do need to be checked though.
	 * @return NodeUsageContainer
	 */
	public NodeUsageContainer getChildContainer();
  }

  /**
   * A <code>NodeContainerIterator<code> can walk down a <code>NodeUsageContainer<code>
   * returning a sibling <code>NodeContainerIterator</code>.  A <code>NodeUsageContainer</code>
   * contains the entire sschema for a structure.  
   *
   */
  public interface NodeContainerIterator {
  	
  	/**
  	 * Iterates the iterator to the next available node
  	 * @return boolean false is no more elements exist
  	 */
  	public boolean next();
  	
  	/**
  	 * Gets the NodeUsage object at the current location
  	 * @return NodeUsage 
  	 * @throws NoSuchElementException
  	 */
  	public NodeUsage getNodeUsage() throws NoSuchElementException;
  	
  	/**
  	 * Returns another NodeContainerIterator which points to the first child of 
  	 * the current object.
  	 * @return NodeContainerIterator
  	 * @throws NoSuchElementException
  	 */
 	public NodeContainerIterator getChildIterator() throws NoSuchElementException;
  	
	/**
	 * Returns a NodeUsageContainer for a sub-sequence.  This is useful later so that a 
	 * 'validate' method can be included and some functionality can be introduced to be
	 * none global in functionality, i.e. some tests can be ignored.  An example would 
	 * be the 'isAllowed' check doesn't need to be completed if a container represents
	 * a sequence.  Manditory fields do need to be checked though.
	 * @return NodeUsageContainer
	 * @throws NoSuchElementException
	 */
	public NodeUsageContainer getChildContainer() throws NoSuchElementException;
  }
  
   
   /**
    * Interface that details the necessary methods required for a parser to 
    * update a <code>ParseStatus</code> object.  Some parsers, Envelope for 
    * example may not want parsing information from any given point inthe
    * message to be global, for example the delimiters on the next section of
    * the file may change.
    */
  public interface StatusModifier extends IDataCodable {
    /**
     * Modifies the properties on the <code>ParseStatus</code> that are
     * allowed to change
     * @param ps <code>ParseStatus</code> object to modifiy
     * @param e <code>ParsedElement</code> used to determine how to modify status
     */
    public void updateStatus(ParseStatus ps, ParsedElement e);
  }
  
  /**
   * Interface that is used for validating a content object.
   * 
   * 
   */
  public interface NodeValidator extends IDataCodable {
    
    /**
     * Check the passed content object that was parsed out of a flat file
     * against this data type.
     * 
     * @param content - object to validate
     * @param status - ParseStatus that may be used in validations
     * @return ParseError or null, null means no error
     */
    public ParseError validate(Object content, ParseStatus status);
  }
  
  /**
   * Interface that is used in extracting content from the flat file.
   * 
   * 
   */
  public interface NodeExtractor extends IDataCodable {
    
    /**
     * Extract the data in the element into the corresponding object.
     * If the element is unable to be extracted, i.e. it is <code>null</code>
     * then this method returns <code>null</code>
     * 
     * @param e
     * @param status
     * @return
     */
    public Object getRawElement(ParsedElement e, ParseStatus status, ErrorTracker tracker);

    
    /**
     * Wrap the extracted object in the Object class.
     * 
     * @param rawElement
     * @return
     */
    public Object getWrappedElement(Object rawElement);
    
    /**
     * Compose the data from the object into the composer
     * @param data
     * @param composer
     */
    public void compose(Object data, Composer composer);
    
    /**
     * Sets the <code>NodeUsage</code> object associated with the IData representation
     * of this object.
     */
    public void setNodeUsage(NodeUsage nu);
    
    /**
     * Gets the index in the ParsedElement to extract the data from
     * @return
     */
    public int getFieldIndex();

  }
  
  /**
   * 
   * In order to be translated to an output string for a particular format, the original
   * stored values must be translated to the messageTypes and dataTypes allowed on the 
   * document declaration.  To do this, a totalar must provide methods for retrieving that 
   * data.
   *
   */
  public interface Totalar {
    
    /**
     * When iterating through the doc values at composing time, patterns
     * which have a CTS type associate may have no data.  If no data currently 
     * exists in docvalues calculation may still global and must be scanned and 
     * assisgned.
     * 
     * A TrailerParser is an example of a handler that may need this method in 
     * order to update the length and count values during scans.
     * @param doc
     */
    public void handleUndefData(IData doc);
    
    /**
     * Sets totals in the MessageDataReturn for a particular data type.
     * 
     * @param document IData to hold the totals
     * @param composer Composer used for the output
     * @param nu NodeUsage that is passed for reporting errors
     */
    public void sumTotalsForCTS(IData document, Composer composer, NodeUsage nu);
  }
}
