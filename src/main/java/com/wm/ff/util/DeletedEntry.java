package com.wm.ff.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

/**
 * This class contains the data to be saved and restored for removing
 * an entry or dictionary.
 */
public class DeletedEntry implements IDataCodable
   {
   /**
    * DeletedEntry IData key for entry type
    */
   public static final String IDATA_TYPE_KEY = "Type";
   /**
    * DeletedEntry IData key for entry/dictionary name
    */
   public static final String IDATA_KEY_KEY = "Key";


   /**
    * Type of the deleted entry.
    */
   protected short _type;


   /**
    * Key name for the dictionary or entry that is being deleted.
    */
   protected String _key;


   /**
    * Default constructor.
    */
   public DeletedEntry()
      {
      }


   /**
    * Creates a new DeletedEntry
    *
    * @param type short: type of entry to be deleted (or from which dictionary)
    * @param name String: name of entry to be deleted (or dictionary),
    */
   public DeletedEntry(short type, String name)
      {
      // type is the kind of entry being deleted, or the dictionary it is in. name is the key of
      // that entry or dictionary.
      _type = type;
      _key = name;
      }


   /**
    * Returns the type.
    *
    * @return short: type.
    */
   public short getType()
      {
      return _type;
      }


   /**
    * Returns the entry identifier for this entry.
    *
    * @return String: entry identifier for this entry.
    */
   public String getKey()
      {
      return _key;
      }


   /**
    * Returns an IData representation of this object.
    *
    * @return IData: IData representation of this object.
    */
   public IData getIData() {
      // The type is stored as a decimal string, for example 5 as "5", so setIData can read it back
      // with Short.parseShort.
      return IDataFactory.create(new Object[][] {
         { IDATA_TYPE_KEY, String.valueOf(_type) },
         { IDATA_KEY_KEY, _key }
      });
   }


   /**
    * Reads an IData representation of this object and sets the
    * contents of this object to it.
    *
    * @param data IData representing this object.
    *
    * @see #getIData #getIData
    */
   public void setIData(IData data)
      {
      // Null data, or a missing key, leaves the matching field unchanged.
      if (data != null)
         {
         IDataCursor cur = data.getCursor();
         if (cur.first(IDATA_TYPE_KEY))
            {
            String tmp = (String)cur.getValue();
            // Throws NumberFormatException when the stored type is not a decimal short.
            _type = Short.parseShort( tmp );
            }
         if (cur.first(IDATA_KEY_KEY))
            _key = (String)cur.getValue();
         cur.destroy();
         }
      }
   }
