package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

/**
 * One delimiter of a flat file: either a fixed char, or a char read from the start of the data
 * (at an absolute position, or at a position after a record tag such as "UNA").
 * <p>
 * Besides RECORD, FIELD, SUBFIELD and RELEASE, type 5 marks a format extractor and type 6 the
 * TRADACOMS segment tag separator.
 */
public interface DelimiterExtractor extends IDataCodable {

	public static final int RECORD = 1;
	public static final int FIELD = 2;
	public static final int SUBFIELD = 3;
	public static final int RELEASE = 4;

	/** The types whose delimiters fill the status array, in order, for non-TRADACOMS data */
	public static final int[] EXTRACTOR_TYPES_NOT_TRADACOMS = {RECORD, FIELD, SUBFIELD};
	/** The same for TRADACOMS data: 6 is the separator between the segment tag and its fields */
	public static final int[] EXTRACTOR_TYPES_TRADACOMS = {RECORD, 6, FIELD, SUBFIELD};

	/** @return the type of delimiter this extractor finds */
	public int getType();

	/** @return true if the delimiter is a fixed char, not read from the data */
	public boolean isFixed();

	/** @return the fixed char, or -1 if the delimiter is not fixed */
	public int getFixedValue();

	/** @return the number of chars at the start of the data this extractor needs, 0 if fixed */
	public int getCharsToRead();

	/** @return true if the delimiter is CR followed by LF */
	public boolean trueCRLF();

	/**
	 * @param src the first getCharsToRead() chars of the data (or more)
	 * @return the delimiter char, or -1 if the data lacks the tag or is too short
	 */
	public int getDelimiter(String src);

	/**
	 * The one implementation. IData keys: "DelimiterType" (the type as text), "Delimiter" (the
	 * fixed value; "\r\n" means CR followed by LF), "RecordTag" and "Position".
	 */
	public static class ExtractorImpl implements DelimiterExtractor {

		public static final String TYPE_KEY = "DelimiterType";
		public static final String DELIMITER_KEY = "Delimiter";
		public static final String TAG_KEY = "RecordTag";
		public static final String POSITION_KEY = "Position";

		/** The fixed value that stands for CR followed by LF */
		public static final String CRLF = "\r\n";

		int _type;
		boolean _fixed;
		char _delim;
		boolean _trueCRLF;
		String _recordTag;
		int _position;

		/** An extractor to be filled by setIData */
		public ExtractorImpl() {
		}

		/** An extractor with a fixed delimiter */
		public ExtractorImpl(char delim, int type) {
			_fixed = true;
			_delim = delim;
			_type = type;
		}

		/**
		 * An extractor that reads its delimiter from the data.
		 * @param recordTag the tag the data starts with, or null
		 * @param position with a tag, the position after the tag; without one, the absolute position
		 * @param type the type of delimiter
		 */
		public ExtractorImpl(String recordTag, int position, int type) {
			_recordTag = recordTag;
			_position = position;
			_type = type;
		}

		public int getType() {
			return _type;
		}

		public boolean isFixed() {
			return _fixed;
		}

		public int getFixedValue() {
			return _fixed ? _delim : DelimiterExtractorContainer.NO_DELIMITER_INT;
		}

		public int getCharsToRead() {
			if (_fixed)
				return 0;
			return (_recordTag == null ? 0 : _recordTag.length()) + _position + 1;
		}

		public boolean trueCRLF() {
			return _trueCRLF;
		}

		public int getDelimiter(String src) {
			if (_fixed)
				return _delim;
			int pos = _position;
			if (_recordTag != null) {
				if (src == null || !src.startsWith(_recordTag))
					return DelimiterExtractorContainer.NO_DELIMITER_INT;
				pos += _recordTag.length();
			}
			if (src == null || pos < 0 || pos >= src.length())
				return DelimiterExtractorContainer.NO_DELIMITER_INT;
			return src.charAt(pos);
		}

		/**
		 * Keys that are absent (or null) leave the current values. A "RecordTag" or "Position"
		 * makes the extractor read from the data; a non-empty "Delimiter" makes it fixed.
		 */
		public void setIData(IData data) {
			IDataCursor cur = data.getCursor();
			if (cur.first(TYPE_KEY) && cur.getValue() != null)
				_type = Integer.parseInt((String)cur.getValue());
			if (cur.first(TAG_KEY) && cur.getValue() != null) {
				_recordTag = (String)cur.getValue();
				_fixed = false;
			}
			if (cur.first(POSITION_KEY) && cur.getValue() != null) {
				_position = Integer.parseInt((String)cur.getValue());
				_fixed = false;
			}
			if (cur.first(DELIMITER_KEY) && cur.getValue() != null) {
				String tmp = (String)cur.getValue();
				if (tmp.length() > 0) {
					_fixed = true;
					_trueCRLF = CRLF.equals(tmp);
					_delim = tmp.charAt(0);
				}
			}
			cur.destroy();
		}

		/** Writes the type, then either the fixed value or the tag (when any) and position. */
		public IData getIData() {
			IData retval = IDataFactory.create();
			IDataCursor cur = retval.getCursor();
			cur.insertAfter(TYPE_KEY, String.valueOf(_type));
			if (_fixed) {
				cur.insertAfter(DELIMITER_KEY, _trueCRLF ? CRLF : String.valueOf(_delim));
			} else {
				if (_recordTag != null)
					cur.insertAfter(TAG_KEY, _recordTag);
				cur.insertAfter(POSITION_KEY, String.valueOf(_position));
			}
			cur.destroy();
			return retval;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof ExtractorImpl))
				return false;
			ExtractorImpl tmp = (ExtractorImpl)obj;
			return _type == tmp._type && _fixed == tmp._fixed && _delim == tmp._delim
				&& _trueCRLF == tmp._trueCRLF && _position == tmp._position
				&& (_recordTag == null ? tmp._recordTag == null : _recordTag.equals(tmp._recordTag));
		}

		public int hashCode() {
			int retval = _type * 31 + (_fixed ? _delim : _position);
			if (_recordTag != null)
				retval = retval * 31 + _recordTag.hashCode();
			return _trueCRLF ? retval + 1 : retval;
		}

		public String toString() {
			if (_fixed)
				return "type " + _type + ": fixed " + (_trueCRLF ? "CR LF" : "'" + _delim + "'");
			if (_recordTag == null)
				return "type " + _type + ": char at " + _position;
			return "type " + _type + ": char " + _position + " after " + _recordTag;
		}
	}
}
