package com.wm.ff.util;

import com.wm.app.b2b.server.InvokeState;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.Util;
import com.wm.util.coder.IDataCodable;

import java.text.Collator;
import java.util.Locale;

/**
 * This class contains the data to be saved and restored for a dictionary entry.
 */
public class CacheEntry implements IDataCodable, Comparable
   {
   /**
    * CacheEntry IData key for dictionary name
    */
   public static final String IDATA_DICT_NAME_KEY = "DictionaryName";
   /**
    * CacheEntry IData key for entry name
    */
   public static final String IDATA_ENTRY_NAME_KEY = "EntryName";
   /**
    * CacheEntry IData key for entry type
    */
   public static final String IDATA_ENTRY_TYPE_KEY = "EntryType";
   /**
    * CacheEntry IData key for the NodeDefintion entry
    */
   public static final String IDATA_ENTRY_KEY = "Entry";
   /**
    * CacheEntry IData key for the entry's kids
    */
   public static final String IDATA_ENTRY_KIDS_KEY = "EntryChildren";


   /**
    * Dictionary that this entry belongs to.
    */
   protected String _dictName;

   /**
    * Name of this entry
    */
   protected String _entryName;

   /**
    * NodeDefinition of this entry.
    */
   protected NodeDefinition _entry;

   /**
    * Type of this entry.
    */
   protected short _entryType;

   /**
    * NodeUsages of the kids of this entry.
    */
   protected NodeUsage[] _kids;

   /**
    * Whether the entry itself is included in the IData representation.
    */
   protected boolean _saveEntry;

   /**
    * Default constructor.
    */
   public CacheEntry()
      {
      }

  /**
   * Constructor for when we are not saving the entry.
   *
   * @param dictName String: dictionary this entry is in
   * @param entryName String: name of this entry
   * @param type short: type of this entry
   * @param kids NodeUsage[]: documented children of this entry.
   */
   public CacheEntry(String dictName, String entryName, short type, NodeUsage[] kids)
      {
      // Only the kids are kept here. _entry stays null and _saveEntry stays false, so getIData
      // never writes the Entry key for objects built this way.
      _dictName = dictName;
      _entryName = entryName;
      _entryType = type;
      _kids = kids;
      }

   /**
    * Constructor for when we may save the entry along with the rest.
    *
    * @param dictName String: dictionary this entry is in
    * @param entryName String: name of this entry
    * @param entry NodeDefinition: vital information of this entry.
    * @param saveEntry boolean: whether or not to serialize the entry itself
    */
   public CacheEntry(String dictName, String entryName, NodeDefinition entry, boolean saveEntry)
      {
      // entry must be non-null because its usages and type are read below, so the kids and type
      // always match the definition passed in.
      _dictName = dictName;
      _entryName = entryName;
      _saveEntry = saveEntry;
      _entry = entry;
      _kids = entry.getNodeUsages();
      _entryType = entry.getType();
      }


  /**
   * Returns the dictionary name for this entry.
   *
   * @return String: dictionary name for this entry.
   */
   public String getDictionaryName()
      {
      return _dictName;
      }


  /**
   * Returns the name of this entry.
   *
   * @return String: name of this entry.
   */
   public String getEntryName()
      {
      return _entryName;
      }


  /**
   * Returns the NodeDefinition for this entry.
   *
   * @return NodeDefinition: NodeDefinition for this entry, or null if none was set.
   */
   public NodeDefinition getEntry()
      {
      return _entry;
      }


  /**
   * Returns the type of this entry.
   *
   * @return short: type of this entry
   */
   public short getType()
      {
      return _entryType;
      }


  /**
   * Sets the NodeDefinition for this entry.
   *
   * @param entry NodeDefinition: NodeDefinition for this entry.
   */
   public void setEntry(NodeDefinition entry)
      {
      _entry = entry;
      }


  /**
   * Returns the NodeUsages of the kids of this entry.
   *
   * @return NodeUsage[]: NodeUsages of this entry's kids.
   */
   public NodeUsage[] getChildren()
      {
      return _kids;
      }


  /**
   * Returns a negative value, zero, or a positive value for this entry's
   * relation to another entry for alphabetical placement into a tree.
   *
   * @param obj Object: another CacheEntry
   */
   public int compareTo(Object obj)
      {
      // Throws ClassCastException when obj is not a CacheEntry.
      CacheEntry ce = (CacheEntry)obj;

      // Collation uses the invoking user's locale when a server invoke state exists, otherwise the
      // JVM default. The same entries may therefore sort differently for different callers.
      InvokeState state = InvokeState.getCurrentState();
      Locale l = null;
      if (state!= null) l = state.getLocale();
      else l = Locale.getDefault();
      Collator compare = Collator.getInstance(l);

      // Order is dictionary name, then numeric entry type, then entry name. For example, in one
      // dictionary a type 1 entry sorts before a type 2 entry whatever their names.
      int retval = compare.compare(_dictName, ce._dictName);
      if (retval == 0)
         {
         if (_entryType < ce._entryType) retval = -1;
         else if (_entryType > ce._entryType) retval = 1;
         else retval = compare.compare(_entryName, ce._entryName);
         }
      return retval;
      }


   /**
    * Returns an IData representation of this object.
    *
    * @return IData: IData representation of this object, containing
    * the dictionary name, entry name, entry type and optionally the NodeDefinition
    */
   public IData getIData()
      {
      // The type is written as a decimal string, so 3 becomes "3", and setIData parses it back.
      // The NodeDefinition is included only when _saveEntry is set.
      if (_saveEntry)
      return
        IDataFactory.create (new Object[][]
        {
        {IDATA_DICT_NAME_KEY, _dictName},
        {IDATA_ENTRY_NAME_KEY, _entryName},
        {IDATA_ENTRY_KEY, _entry},
        {IDATA_ENTRY_TYPE_KEY, String.valueOf(_entryType)},
        {IDATA_ENTRY_KIDS_KEY, _kids},
        });
      else
         return
           IDataFactory.create (new Object[][]
           {
           {IDATA_DICT_NAME_KEY, _dictName},
           {IDATA_ENTRY_NAME_KEY, _entryName},
           {IDATA_ENTRY_TYPE_KEY, String.valueOf(_entryType)},
           {IDATA_ENTRY_KIDS_KEY, _kids},
           });
     }

   /**
    * Read an IData representation of this object and sets the
    * contents of this object to it.
    *
    * @param data IData representing this object.
    *
    * @see #getIData() #getIData
    */
   public void setIData(IData data)
      {
      // Null data leaves the object unchanged, and each absent key leaves its field at its current
      // value.
      if (data != null)
         {
         IDataCursor cur = data.getCursor();
         try
            {
            if (cur.first(IDATA_DICT_NAME_KEY))
               _dictName = (String)cur.getValue();

            if (cur.first(IDATA_ENTRY_NAME_KEY))
               _entryName = (String)cur.getValue();

            if (cur.first(IDATA_ENTRY_KEY))
               _entry = (NodeDefinition)cur.getValue();

            // Throws NumberFormatException when the stored type is not a decimal short.
            if (cur.first(IDATA_ENTRY_TYPE_KEY))
               _entryType = Short.parseShort((String)cur.getValue());

            if (cur.first(IDATA_ENTRY_KIDS_KEY))
               {
               // Kids come back as IDataCodable[] and are converted into a NodeUsage[].
               IDataCodable[] tmp = (IDataCodable[])cur.getValue();
               _kids = (NodeUsage[])Util.convertArray(tmp, NodeUsage.class);
               }
            }
         finally
            {
            // Released even when a cast or parse above throws.
            cur.destroy();
            }
         }
      }
   }
