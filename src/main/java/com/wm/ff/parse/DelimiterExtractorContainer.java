package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.util.EnvUtil;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** This class contains a list of DelimiterExtractor objects. The parser or locator
 * should create this object from an IData or set the extractors directly.
 *
 * getDelimiters(reader, status) reads enough data from the source to let each
 * DelimiterExtractor determine its delimiter and stores the results in the status.
 *
 * getFormatExtractor(key) will return the DelimiterExtractor for the given key.
 * getFormatExtractorKeys() will return a String list of the keys for the
 * FormatExtractors.
 */
public class DelimiterExtractorContainer implements IDataCodable {

	/** Exception message */
	public static final String TOO_SHORT = "000019.000001";
	
	/** The name of the key in the IData that specifies an array of Extractors */
	public static final String EXTRACTOR_KEY = "Extractors";
	/** The name of the key for the Release Extractor */
	public static final String RELEASE_EXTRACTOR_KEY = "ReleaseExtractor";
	/** The name of the key for the Quoted Release Extractor */
	public static final String	QUOTED_RELEASE_KEY = "QuotedReleaseExtractor";
	/** key to indicate what data is possible after a certain point in the flat file */
	public static final String CLEAR_AFTER_KEY = "LastValidRecord";
	
	/** Key for the array of FormatInfo objects */
	public static final String FORMAT_INFO_KEY = "FormatInfo";
	/** key for the name of the FormatInfo */
	public static final String FORMAT_NAME_KEY = "Name";
	/** key for the name of the DelimiterExtractor for a FormatInfo */
	public static final String FORMAT_EXTRACTOR_KEY = "FormatExtractor";
	
	/** The char value representing that no delimiter is found */
	public static final char NO_DELIMITER_CHAR = (char)0;
	/**
	 * This is the int form of "no delimiter" used in delimiter arrays and the status. It differs
	 * from NO_DELIMITER_CHAR, so a missing delimiter survives trimRetval, which removes only
	 * zeros.
	 */
	public static final int NO_DELIMITER_INT = -1;
	
	DelimiterExtractor[] _extractors;
	DelimiterExtractor _releaseExtractor;
	DelimiterExtractor _quotedRelease;
	
	/** this hashmap is where the format extractors live - the key is the "name" of the
	 * extractor */
	HashMap _formatExtractors;
	
	/** Holds the largest number of chars in any of the DelimiterExtractor objects - determines
	 * the size of the buffer to read from the stream to find the delimiters that make up
	 * this flat file */
	int _charsToRead;
	
	/** this key specifies the key for the IData in a flat file in which no more 
	 * valid records can be expected - if null, attempt to parse all the data from the
	 * source parameter passed to a getDelimiters method**/
	String _clearAfterKey = null;
	
	/** Empty constructor */
	public DelimiterExtractorContainer() {
		// The map is never null after construction, so init() and the key accessors iterate it
		// without a check.
		_formatExtractors = new HashMap();
	}
	
	/** Constructor that takes a list of DelimiterExtractor objects
	 * @param extractors, an array of DelimiterExtractor objects
	 */
	public DelimiterExtractorContainer(DelimiterExtractor[] extractors) {
		this(extractors, null);
	}
	
	/** Constructor that takes a list of DelimiterExtractor objects and the Release character
	 * @param extractors, an array of DelimiterExtractor objects
	 * @param releaseExtractor, the DelimiterExtractor for the Release character - can be NULL 
	 */
	public DelimiterExtractorContainer(DelimiterExtractor[] extractors, DelimiterExtractor releaseExtractor) {
		// this() must run first so the format map exists before init() walks it.
		this();
		_extractors = extractors;
		_releaseExtractor = releaseExtractor;
		init();
	}

	/** This method adds a format extractor to this object
	 * @param name, the name of the format extractor
	 * @param ex, the DelimiterExtractor for this format extractor
	 */
	public void addFormatExtractor(String name, DelimiterExtractor ex) {
		// A second extractor under the same name replaces the first. init() then widens the read
		// size if the new one needs more chars.
		_formatExtractors.put(name, ex);
		init();
	}
	
	/** This method removes a format extractor from this object
	 * @param name, the name of the format extractor
	 * @return the removed DelimiterExtractor, or null if none was registered
	 */
	public DelimiterExtractor removeFormatExtractor(String name) {
		DelimiterExtractor retval = (DelimiterExtractor)_formatExtractors.remove(name);
		// init() runs only when something was removed. It cannot shrink the read size in any case.
		if (retval != null) 
			init();
		return retval;
	}
	
	/**
	 * Replaces the main extractors and widens the read size to cover them.
	 */
	public void setExtractors(DelimiterExtractor[] ex) {
		_extractors = ex;
		init();
	}
	
	/** This method returns the DelimiterExtractor for a particular format.
	 * @param name, the name of the format extractor whose DelimiterExtractor is to be returned
	 */
	public DelimiterExtractor getFormatExtractor(String name) {
		return (DelimiterExtractor)_formatExtractors.get(name);
	}
	
	/** This method returns the keys used in the format Extractors
	 * @return the String[] of keys used - can be null if no format Extractors
	 */
	public String[] getFormatExtractorKeys() {
		// Returns null rather than an empty array when there are no format extractors. The key
		// order follows HashMap iteration and is not fixed.
		String[] retval = null;
		int size = _formatExtractors.size();
		if (size > 0) {
			retval = new String[size];
			_formatExtractors.keySet().toArray(retval);
		}
		return retval;
	}
	
	/** This method returns if this extractor has a delimiter of type DelimiterExtractor.RECORD.
	 * @return true if there is a delimiter for this type, or false if not found
	 */
	public boolean hasRecordDelimiter() {
		return hasDelimiter(DelimiterExtractor.RECORD);
	}
	
	/** This method returns if this extractor has a delimiter of type DelimiterExtractor.FIELD.
	 * @return true if there is a delimiter for this type, or false if not found
	 */
	public boolean hasFieldDelimiter() {
		return hasDelimiter(DelimiterExtractor.FIELD);
	}
	
	/** This method returns if this extractor has a delimiter of type DelimiterExtractor.SUBFIELD.
	 * @return true if there is a delimiter for this type, or false if not found
	 */
	public boolean hasSubFieldDelimiter() {
		return hasDelimiter(DelimiterExtractor.SUBFIELD);
	}
	
	/** This method returns if this extractor has a delimiter of the passed in type.
	 * @param type, the type of DelimiterExtractor to check for 
	 * @return true if there is a delimiter for this type, or false if not found
	 */
	boolean hasDelimiter(int type) {
		boolean retval = false;
		if (_extractors != null) {
			for (int i=0;i<_extractors.length;i++) {
				// Only the first extractor of a type counts. Later ones of the same type are never
				// consulted here or in getDelimiterExtractor.
				if (_extractors[i].getType() == type) {
					retval = true;
					break;
				}
			}
		}
		return retval;
	}
	
	/** This method sets the Release character for a release strategy. 
	 */
	public void setReleaseExtractor(DelimiterExtractor ex) {
		_releaseExtractor = ex;
		init();
	}
	
	/** This method returns the Release character for a release strategy. 
	 */
	public DelimiterExtractor getReleaseExtractor() {
		return _releaseExtractor;
	}
	
	/**
	 * Sets the extractor whose result getDelimiters stores as the quote escape char.
	 */
	public void setQuotedReleaseExtractor(DelimiterExtractor ex)
	{
		_quotedRelease = ex;
		init();
	}
	
	public DelimiterExtractor getQuotedReleaseExtractor()
	{
		return(_quotedRelease);
	}
	
	/** This method returns the DelimiterExtractor with a 
	 * delimiter that matches the passed in type. 
	 * @param type, the type of DelimiterExtractor to check for 
	 * @return the DelimiterExtractor, or null if not found
	 */
	public DelimiterExtractor getDelimiterExtractor(int type) {
		DelimiterExtractor retval = null;
		if (_extractors != null) {
			for (int i=0;i<_extractors.length;i++) {
				if (_extractors[i].getType() == type) {
					retval = _extractors[i];
					break;
				}
			}
		}
		return retval;
	}
	
	/** This method returns the fixed delimiter char for this type of the 
	 * DelimiterExtractor. It will return -1 (NoDelimiter) 
	 * if no fixed delimiter, null DelimiterExtractor or
	 * no DelimiterExtractor found for this type.
	 * @param type, the type of DelimiterExtractor to check for 
	 * @return the fixed delimiter char, or -1 if no fixed delimiter
	 */
	public int getFixedDelimiterChar(int type) {
		// Returns -1 both when no extractor of the type exists and when the one found is not
		// fixed.
		int retval = NO_DELIMITER_INT;
		DelimiterExtractor del = getDelimiterExtractor(type);
		if (del != null) {
			if (del.isFixed()) {
				retval = del.getFixedValue();
			}
		}
		return retval;
	}
	
	/**
	 * Only ever raises _charsToRead and never lowers it. After a removal or a replacement, the
	 * buffer stays at least as large as the largest extractor seen so far. It covers the main
	 * extractors, both release extractors and every format extractor.
	 */
	private void init() {
		if (_extractors != null) {
			for (int i=0;i<_extractors.length;i++) {
				int chars = _extractors[i].getCharsToRead(); 
				if (chars > _charsToRead) {
					_charsToRead = chars;
				}
			}
		}
		if(_releaseExtractor != null) {
			int chars = _releaseExtractor.getCharsToRead();
			if (chars > _charsToRead) {
				_charsToRead = chars;
			}
		}
		if(_quotedRelease != null) {
			int chars = _quotedRelease.getCharsToRead();
			if (chars > _charsToRead) {
				_charsToRead = chars;
			}
		}
		Iterator iterator = _formatExtractors.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			DelimiterExtractor extractor = (DelimiterExtractor)_formatExtractors.get(key);
			int chars = extractor.getCharsToRead();
			if (chars > _charsToRead) 
				_charsToRead = chars;
		}
        
	}
	
	/** This method determines the delimiters specified in the DelimiterExtractor 
	 * objects managed by this class. It reads enough chars from the reader to determine
	 * the delimiters and stores the delimiters, the release char, the quote escape char
	 * and the format info in the passed in status.
	 * @param reader, the source that contains the data for this flat file
	 * @param status, the ParseStatus that receives the delimiters
	 * @throws IOException if there is a problem reading from the source or the 
	 * source contains fewer chars than are needed to determine the delimiters
	 */
	public void getDelimiters(FFDataSource reader, ParseStatus status) throws IOException {
		int[] retval = null;
		
		if (_extractors != null) {
			boolean trueCRLF = false;
			
			boolean isTradacoms = false;
			//compare to static default
			if (this == getTradacomsExtractor()) isTradacoms = true;
			status.setIsTradacoms(isTradacoms);
			
			// The buffer is sized to the largest getCharsToRead() of any registered extractor, so
			// one read gives every extractor the text it needs. A source shorter than that is
			// rejected with the TOO_SHORT message rather than parsed from partial data.
			char[] buf = new char[_charsToRead];
			int charsRead = Util.fillBuffer(reader, buf, status.skipWhiteSpace());
			if (charsRead < _charsToRead)
				throw new IOException(Util.getMessage(TOO_SHORT));
			String src = new String(buf, 0, charsRead);
			
			DelimiterExtractor tmp = null;
			int[] types = null;
			
			//non-Tradacoms
			if ((tmp = getDelimiterExtractor(6)) == null) {
				retval = new int[DelimiterExtractor.EXTRACTOR_TYPES_NOT_TRADACOMS.length];
				types = DelimiterExtractor.EXTRACTOR_TYPES_NOT_TRADACOMS;
			} else {
				// Tradacoms
				retval = new int[DelimiterExtractor.EXTRACTOR_TYPES_TRADACOMS.length];
				types = DelimiterExtractor.EXTRACTOR_TYPES_TRADACOMS;
			}
			for (int j=0;j<types.length;j++) {
				DelimiterExtractor ex = getDelimiterExtractor(types[j]);
				if (ex != null) {
					// trueCRLF becomes true if any extractor in the type list reports it, not only
					// the RECORD one.
					if (ex.trueCRLF()) {
						trueCRLF = true;
					}
					int delim = ex.getDelimiter(src);
					retval[j] = delim;
				} else {
					// A type with no extractor gets -1, not 0, so trimRetval keeps it and later
					// positions keep their index.
					retval[j] = NO_DELIMITER_INT;
				}
			}
			
			retval = trimRetval(retval);
			
			status.setTrueCRLF(trueCRLF);
			
			if (_releaseExtractor != null) {
				status.setReleaseChar(_releaseExtractor.getDelimiter(src));
			} else {
				status.setReleaseChar(NO_DELIMITER_INT);
			}
			
			if(_quotedRelease != null)
			{
				status.setQuoteEscape(_quotedRelease.getDelimiter(src));
			}
			else
			{
				status.setQuoteEscape(NO_DELIMITER_INT);
			}
			
			IData formatInfo = IDataFactory.create(); 
			IDataCursor cur = formatInfo.getCursor();
			Iterator iterator = _formatExtractors.keySet().iterator();
			char[] delim = new char[1];
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				DelimiterExtractor extractor = (DelimiterExtractor)_formatExtractors.get(key);
				// A zero result and the no-delimiter value -1 are left out of formatInfo. Each
				// kept value is stored as a one-character string under the extractor's name.
				int i = extractor.getDelimiter(src);
				if (i > 0) {
					delim[0] = (char)i;
					cur.insertAfter(key, new String(delim));
				}
			}
			
			// Attach the format configuration (from the iData flat file) back to the formatInfo
			if(!EnvUtil.isOnPremEnv() && status instanceof ParserBase) {
					ParserBase parserBase = (ParserBase)status;
					IData currentFormatInfo = parserBase.getFormatInfo();
					if(null != currentFormatInfo) {
						IData[] formatConfig = (IData[])ValuesEmulator.get(currentFormatInfo, "formatConfig");
						if(null != formatConfig && formatConfig.length > 0) {
							ValuesEmulator.put(formatInfo, "formatConfig", formatConfig);
						}
					}
			}
			
			status.setFormatInfo(formatInfo);
			
			cur.destroy();
			
		}
		// With no extractors, only the delimiters (null) and the last valid key are set. Release
		// char, quote escape, format info, trueCRLF and the Tradacoms flag are left untouched.
		status.setDelimiters(retval);
		status.setLastValidKey(_clearAfterKey);
	}
	/**
	 * Drops trailing zero entries only. For example, {39, 43, 0, 0} becomes {39, 43}, while {39,
	 * -1, 0} becomes {39, -1}. An all-zero array becomes length 0, and an empty or unchanged array
	 * is returned as the same instance.
	 */
	static int[] trimRetval(int[] toTrim) {
		int[] retval = toTrim;
	
		int intsToTrim = 0;
		int end = toTrim.length-1;
		for (int i=end;i>=0;i--) {
			if (toTrim[i]==0) {
				intsToTrim++;
			} else {
				break;
			}
		}
		
		if (intsToTrim > 0) {
			//we have some trailing zero entries to trim off the toTrim array
			int charsToKeep = toTrim.length - intsToTrim;
			retval = new int[charsToKeep];
			System.arraycopy(toTrim, 0, retval, 0, charsToKeep);
		}
		return retval;
	}
	/** This method sets the last Valid Record key. 
	 * @param key, the key of the flat file that marks the point in the flat file where 
	 * no more valid entries will be detected
	 */
	public void setLastValidRecordKey(String key) {
		_clearAfterKey = key;
	}
	/** This method gets the CLEAR_AFTER_KEY. 
	 * @return the key of the flat file that marks the point in the flat file where 
	 * no more valid entries will be detected
	 */
	public String getLastValidRecordKey() {
		return _clearAfterKey;
	}
	/**
	 * This method reads the IData values and sets the values for this object. It has to handle
	 * null values for this object.
	 *
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setIData(IData data) {
		// Fields whose key is absent keep their current values. The format extractors are always
		// replaced by a fresh map, so earlier ones are dropped even when FormatInfo is absent.
		IDataCursor cur = data.getCursor();
		if (cur.first(EXTRACTOR_KEY)) {
			IDataCodable[] tmp = (IDataCodable[])cur.getValue(); 
			_extractors = (DelimiterExtractor[])Util.convertArray(tmp, DelimiterExtractor.class);
		}
		
		if (cur.first(CLEAR_AFTER_KEY)) {
			_clearAfterKey = (String)cur.getValue();
		}
		
		if (cur.first(RELEASE_EXTRACTOR_KEY)) {
			_releaseExtractor = (DelimiterExtractor)cur.getValue();
		}
		if(cur.first(QUOTED_RELEASE_KEY))
		{
			_quotedRelease = (DelimiterExtractor)cur.getValue();
		}
		_formatExtractors = new HashMap();
		if (cur.first(FORMAT_INFO_KEY)) {
			IData[] formatInfos = (IData[])cur.getValue();
			if (formatInfos != null) {
				for (int i=0;i<formatInfos.length;i++) {
					String key = (String)ValuesEmulator.get(formatInfos[i], FORMAT_NAME_KEY);
					DelimiterExtractor extractor = (DelimiterExtractor)ValuesEmulator.get(formatInfos[i], FORMAT_EXTRACTOR_KEY);
					// A duplicate Name keeps only the last entry.
					_formatExtractors.put(key, extractor);
				}
			}
		}
		cur.destroy();
		init();
	}
	
	/**
	 * This method reads the IData values and sets the values for this object. Extractors
	 * may be given either as DelimiterExtractor objects or as raw IData values. It has to
	 * handle null values for this object.
	 *
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setRawIData(IData data) {
		IDataCursor cur = data.getCursor();
		if (cur.first(EXTRACTOR_KEY)) {
			Object obj = cur.getValue();
			// Raw IData entries are decoded into new ExtractorImpl objects. A value of any other
			// type leaves _extractors as it was.
			if (obj instanceof IData[]) {
				IData[] tmpArray = (IData[])obj;
				List extractorList = new ArrayList();
				for(IData tmp : tmpArray) {
					DelimiterExtractor extractor = new DelimiterExtractor.ExtractorImpl(); 
					extractor.setIData(tmp);
					extractorList.add(extractor);
				}
				_extractors = (DelimiterExtractor[]) extractorList.toArray(new DelimiterExtractor[0]);
			}
			else if (obj instanceof IDataCodable[]) {
				IDataCodable[] tmp = (IDataCodable[]) obj;
				_extractors = (DelimiterExtractor[])Util.convertArray(tmp, DelimiterExtractor.class);
				
			}
		}
		if (cur.first(CLEAR_AFTER_KEY)) {
			_clearAfterKey = (String)cur.getValue();
		}
		if (cur.first(RELEASE_EXTRACTOR_KEY)) {
			Object obj = cur.getValue();
			// Accepts either raw IData or an already built extractor. Any other value leaves the
			// release extractor unchanged.
			if(obj instanceof IData) {
				DelimiterExtractor extractor = new DelimiterExtractor.ExtractorImpl(); 
				extractor.setIData((IData)obj);
				_releaseExtractor = extractor;
			}
			else if (obj instanceof DelimiterExtractor){
				_releaseExtractor = (DelimiterExtractor) obj;
			}
		}
		if(cur.first(QUOTED_RELEASE_KEY)) {
			Object obj = cur.getValue();
			if(obj instanceof IData) {
				DelimiterExtractor extractor = new DelimiterExtractor.ExtractorImpl(); 
				extractor.setIData((IData)obj);
				_quotedRelease = extractor;
			}
			else if (obj instanceof DelimiterExtractor){
				_quotedRelease = (DelimiterExtractor) obj;
			}
		}
		_formatExtractors = new HashMap();
		if (cur.first(FORMAT_INFO_KEY)) {
			// Each FormatExtractor may be raw IData, decoded into a new ExtractorImpl, or an
			// already built extractor.
			IData[] formatInfos = (IData[])cur.getValue();
			if (formatInfos != null) {
				for (int i=0;i<formatInfos.length;i++) {
					String key = (String)ValuesEmulator.get(formatInfos[i], FORMAT_NAME_KEY);
					Object obj = ValuesEmulator.get(formatInfos[i], FORMAT_EXTRACTOR_KEY);
					DelimiterExtractor extractor = obj instanceof IData ? new DelimiterExtractor.ExtractorImpl() : (DelimiterExtractor)obj;
					if (obj instanceof IData)
						extractor.setIData((IData)obj);
					_formatExtractors.put(key, extractor);
				}
			}
		}
		cur.destroy();
		init();
	}

	
	/**
	 * This method returns an IData object which represents the values for this object.
	 *
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	public IData getIData() {
		// FormatInfo is written only when format extractors exist. setIData then rebuilds an empty
		// map when the key is absent, so both forms read back the same.
		int size = _formatExtractors.size();
		if (size > 0) {
			IData[] formatInfo = new IData[size];
			Iterator iterator = _formatExtractors.keySet().iterator();
			int index = 0;
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				DelimiterExtractor extractor = (DelimiterExtractor)_formatExtractors.get(key);
				formatInfo[index] = IDataFactory.create(new Object[][]{
					{FORMAT_NAME_KEY, key},
					{FORMAT_EXTRACTOR_KEY, extractor}
				});
				index++;
			}
			return IDataFactory.create(new Object[][]{
				{EXTRACTOR_KEY, _extractors},
				{CLEAR_AFTER_KEY, _clearAfterKey},
				{RELEASE_EXTRACTOR_KEY, _releaseExtractor},
				{QUOTED_RELEASE_KEY, _quotedRelease},
				{FORMAT_INFO_KEY, formatInfo}
			});			
			
		} else {
			return IDataFactory.create(new Object[][]{
				{EXTRACTOR_KEY, _extractors},
				{CLEAR_AFTER_KEY, _clearAfterKey},
				{RELEASE_EXTRACTOR_KEY, _releaseExtractor},
				{QUOTED_RELEASE_KEY, _quotedRelease}
			});
		}
		
	}

	//Static methods that generate default instances of DelimiterExtractor containers
	
	/** Specifies the default DelimiterExtractorContainer for the default 
	 * EDIParser.
	 */
	public static DelimiterExtractorContainer defaultEDI = null;
	
	/** Specifies the default DelimiterExtractorContainer for the UNEDIFACT 
	 * EDIParser.
	 */
	public static DelimiterExtractorContainer defaultUNEDIFACT = null;
	
	/** Specifies the default DelimiterExtractorContainer for the X12 
	 * EDIParser
	 */
	public static DelimiterExtractorContainer defaultX12 = null;

	/** Specifies the default DelimiterExtractorContainer for UNA records 
	 */
	public static DelimiterExtractorContainer defaultUNA = null;

	/** Specifies the default DelimiterExtractorContainer for Tradacoms
	 * EDIParser.
	 */
	public static DelimiterExtractorContainer defaultTradacoms = null;
	
	
	/**
	 * Constructs a flat file container which contains a FIXED 
	 * delimiter for the Record type only.
	 * 
	 * @param del the character representing this fixed delimiter
	 * @return DelimiterExtractorContainer for this delimiter
	 */
	public static DelimiterExtractorContainer getFixedRecordDelimiterExtractor(char del) {

		DelimiterExtractor[] delim = new DelimiterExtractor.ExtractorImpl[1];
		delim[0] = new DelimiterExtractor.ExtractorImpl(del, DelimiterExtractor.RECORD);
		return new DelimiterExtractorContainer(delim);
	}

	/**
	 * Constructs a DelimiterExtractorContainer for parsing Tradacoms.
	 * @return DelimiterExtractorContainer for Tradacoms
	 */
	public static DelimiterExtractorContainer getTradacomsExtractor() {
		// Built on first call and then shared. Every caller gets the same instance, which the
		// identity check in getDelimiters depends on.
		if (defaultTradacoms == null) { 

			DelimiterExtractor releaseExtractor = new DelimiterExtractor.ExtractorImpl('?', DelimiterExtractor.RELEASE);
			DelimiterExtractor[] tradacomsDelim = new DelimiterExtractor[4];
			tradacomsDelim[0] = new DelimiterExtractor.ExtractorImpl('\'', DelimiterExtractor.RECORD);
			tradacomsDelim[1] = new DelimiterExtractor.ExtractorImpl('=', 6);
			tradacomsDelim[2] = new DelimiterExtractor.ExtractorImpl('+', DelimiterExtractor.FIELD);
			tradacomsDelim[3] = new DelimiterExtractor.ExtractorImpl(':', DelimiterExtractor.SUBFIELD);
			defaultTradacoms = new DelimiterExtractorContainer(tradacomsDelim, releaseExtractor);
			//set the key
			defaultTradacoms.setLastValidRecordKey("END");
		}
		return defaultTradacoms;
	}
	
	/** Constructs a DelimiterExtractorContainer for parsing X12 EDI records
	 * @return DelimiterExtractorContainer for X12 EDI data
	 */
	public static DelimiterExtractorContainer getX12EDIExtractor() {
		if (defaultX12 == null) { 

			DelimiterExtractor releaseExtractor = null;
			DelimiterExtractor[] defaultX12Delim = new DelimiterExtractor[3];
			defaultX12Delim[0] = new DelimiterExtractor.ExtractorImpl(null, 105, DelimiterExtractor.RECORD);
			defaultX12Delim[1] = new DelimiterExtractor.ExtractorImpl("ISA", 0, DelimiterExtractor.FIELD);
			defaultX12Delim[2] = new DelimiterExtractor.ExtractorImpl(null, 104, DelimiterExtractor.SUBFIELD);
			defaultX12 = new DelimiterExtractorContainer(defaultX12Delim, releaseExtractor);
			//set the key
			defaultX12.setLastValidRecordKey("IEA");
		}
		return defaultX12;
	}

	/** Constructs a DelimiterExtractorContainer for parsing records according to 
	 * the United Nations EDIFACT specification.
	 * @return DelimiterExtractorContainer for UNEDIFACT data
	 */
	public static DelimiterExtractorContainer getEDIFACTExtractor() {
		if (defaultUNEDIFACT == null) { 

			DelimiterExtractor releaseExtractor = new DelimiterExtractor.ExtractorImpl('?', DelimiterExtractor.RELEASE);
			DelimiterExtractor[] defaultUNEDIFACTDelim  = new DelimiterExtractor.ExtractorImpl[3];
			defaultUNEDIFACTDelim[0] = new DelimiterExtractor.ExtractorImpl('\'', DelimiterExtractor.RECORD);
			defaultUNEDIFACTDelim[1] = new DelimiterExtractor.ExtractorImpl('+', DelimiterExtractor.FIELD);
			defaultUNEDIFACTDelim[2] = new DelimiterExtractor.ExtractorImpl(':', DelimiterExtractor.SUBFIELD);
			defaultUNEDIFACT = new DelimiterExtractorContainer(defaultUNEDIFACTDelim, releaseExtractor);
			//set the key
			defaultUNEDIFACT.setLastValidRecordKey("UNZ");
		}
		return defaultUNEDIFACT;
	}

	/** Constructs a DelimiterExtractorContainer for parsing any kind of EDI record
	 * @return DelimiterExtractorContainer for all EDI data
	 */
	public static DelimiterExtractorContainer getEDIExtractor() {
		//UNEDIFACT EDI
		getEDIFACTExtractor();
		//X12 EDI
		getX12EDIExtractor();
		//Tradacoms EDI
		getTradacomsExtractor();

		//UNEDIFACT EDI with a UNA service string advice
		if (defaultUNA == null) {
			DelimiterExtractor releaseExtractor = new DelimiterExtractor.ExtractorImpl("UNA", 3, DelimiterExtractor.RELEASE);
			DelimiterExtractor[] delim = new DelimiterExtractor[3];
			delim[0] = new DelimiterExtractor.ExtractorImpl("UNA", 5, DelimiterExtractor.RECORD);
			delim[1] = new DelimiterExtractor.ExtractorImpl("UNA", 1, DelimiterExtractor.FIELD);
			delim[2] = new DelimiterExtractor.ExtractorImpl("UNA", 0, DelimiterExtractor.SUBFIELD);
			defaultUNA = new DelimiterExtractorContainer(delim, releaseExtractor);
			//decimal character format taken from the UNA record
			DelimiterExtractor decimalFormat = new DelimiterExtractor.ExtractorImpl("UNA", 2, 5); 
			defaultUNA.addFormatExtractor("DecimalCharacter", decimalFormat);
			//set the key
			defaultUNA.setLastValidRecordKey("UNZ");
		}

		if (defaultEDI == null) {
			EDIExtractor tmp = new EDIExtractor();
			tmp.addExtractorSet("ISA", defaultX12);
			tmp.addExtractorSet("UNB", defaultUNEDIFACT);
			tmp.addExtractorSet("UNA", defaultUNA);
			// STX and MHD both map to the same Tradacoms container.
			tmp.addExtractorSet("STX", defaultTradacoms);
			tmp.addExtractorSet("MHD", defaultTradacoms);
			// The combined EDI extractor is stored in the same static type as the single-format
			// defaults and is returned on every later call.
			defaultEDI = tmp;
		}
		return defaultEDI;
	}
	
	/**
	 * This method returns a String representation of this object.
	 *
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Delim Extractor Container\n");
		if (_extractors != null) {
			for (int i=0;i<_extractors.length;i++) {
				sb.append("\t"+_extractors[i]+"\n");
			}
		} else {
			sb.append("\tNo extractors\n");
		}
		
		if (_releaseExtractor != null) {
			sb.append("\tReleaseExtractor = "+_releaseExtractor);
		} else {
			sb.append("\tNo ReleaseExtractor");
		}
		return sb.toString();
	}
	
	
	/**
	 * This method compares this object's values to the passed in object to see if they are similar
	 *
	 * @param obj, the object to compare to this object
	 * @return boolean, true if the objects are similar, false if not
	 */
	public boolean equals(Object obj) {
		// Only the main extractors (in order), the release extractor and the last valid record key
		// are compared. The quoted release and format extractors are ignored.
		boolean retval = false;
		if (obj instanceof DelimiterExtractorContainer) {
			boolean extractMatch = false;
			boolean releaseMatch = false;
			boolean clearMatch = false;
			DelimiterExtractorContainer tmp = (DelimiterExtractorContainer)obj;
			//check Extractors
			if (_extractors == null && tmp._extractors == null) {
				extractMatch = true;
			} else if (_extractors != null && tmp._extractors != null && _extractors.length == tmp._extractors.length) {
				extractMatch = true;
				for (int i=0;i<_extractors.length;i++) {
					if (_extractors[i].equals(tmp._extractors[i])) {
						continue;
					} else {
						extractMatch = false;
						break;
					}
				}
			}
			//check Release
			if (_releaseExtractor == null && tmp._releaseExtractor == null) {
				releaseMatch = true;
			} else if (_releaseExtractor != null && tmp._releaseExtractor != null
			    && _releaseExtractor.equals(tmp._releaseExtractor)) {
				releaseMatch = true;
			}
			//check ClearAfterKey
			if (_clearAfterKey == null && tmp._clearAfterKey == null) {
				clearMatch = true;
			} else if (_clearAfterKey != null && _clearAfterKey.equals(tmp._clearAfterKey)) {
				clearMatch = true;
			}
			//set return value
			if (extractMatch && releaseMatch && clearMatch) retval = true;
		}
		return retval;
	}
	
	/** This method returns the trueCRLF value from the DelimiterExtractor of type RECORD if 
	 * it is found, or false otherwise. **/
	public boolean trueCRLF() {
		boolean retval = false;
		// Looks only at the RECORD extractor, while getDelimiters considers every type in its
		// list.
		DelimiterExtractor recDE = getDelimiterExtractor(DelimiterExtractor.RECORD);
		if (recDE != null) {
			if (recDE.trueCRLF()) retval = true;

		}
		return retval;
	}
	
}
