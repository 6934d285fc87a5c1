package com.wm.ff.parse;

import com.wm.ff.parse.io.FFDataSource;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DelimiterExtractorContainer for any EDI data. It holds one container per envelope tag
 * ("ISA", "UNB", "UNA", "STX", "MHD"); getDelimiters reads the tag the data starts with and
 * lets that container find the delimiters. Its own extractor list stays empty.
 */
public class EDIExtractor extends DelimiterExtractorContainer {

	/** Exception message: the data starts with no known envelope tag */
	public static final String UNKNOWN_TAG = "000019.000002";

	/** The length of every envelope tag */
	static final int TAG_LENGTH = 3;

	/** The containers by envelope tag */
	Map _sets = new LinkedHashMap();

	public EDIExtractor() {
		super();
	}

	/**
	 * Registers the container used for data that starts with the tag.
	 * @param envelopeTag a three char tag such as "ISA"
	 * @param container the container that finds the delimiters of such data
	 */
	public void addExtractorSet(String envelopeTag, DelimiterExtractorContainer container) {
		_sets.put(envelopeTag, container);
	}

	/**
	 * Reads the first three chars (after white space when the status skips it) and hands on to
	 * the container registered for them. The source is left where it was.
	 * @throws IOException when the data is shorter than a tag or starts with an unknown tag
	 */
	public void getDelimiters(FFDataSource reader, ParseStatus status) throws IOException {
		char[] buf = new char[TAG_LENGTH];
		int charsRead = Util.fillBuffer(reader, buf, status.skipWhiteSpace());
		if (charsRead < TAG_LENGTH)
			throw new IOException(Util.getMessage(TOO_SHORT));
		String tag = new String(buf);
		DelimiterExtractorContainer container = (DelimiterExtractorContainer)_sets.get(tag);
		if (container == null)
			throw new IOException(Util.getMessage(UNKNOWN_TAG, tag));
		container.getDelimiters(reader, status);
	}

	/** A delimiter type counts when any registered container has it. */
	boolean hasDelimiter(int type) {
		for (Object set : _sets.values())
			if (((DelimiterExtractorContainer)set).hasDelimiter(type))
				return true;
		return false;
	}

	/** Only an EDIExtractor with the same containers by tag equals this one. */
	public boolean equals(Object obj) {
		return obj instanceof EDIExtractor && _sets.equals(((EDIExtractor)obj)._sets);
	}

	/** By the tags alone, as the containers have no hash of their own. */
	public int hashCode() {
		return _sets.keySet().hashCode();
	}
}
