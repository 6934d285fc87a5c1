package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.ff.parse.io.FFDataSource;

/**
 * The state a parse runs with: the delimiters found for the data, the release and quote escape
 * chars, the format info and the switches that steer extraction and validation.
 * <p>
 * The delimiter array is {record, field, subfield}, or {record, tag separator, field, subfield}
 * for TRADACOMS. A value below 1 or 0xFFFF means "no delimiter", and the array may be shorter.
 */
public interface ParseStatus {

    public int[] getDelimiters();

    public void setDelimiters(int[] delimiters);

    /**
     * Returns a copy of this status bound to the given source, for parsing a part of the data
     * (a fixed length slice or a length prefixed body) without changing this status.
     */
    public ParseStatus getTempStatus(FFDataSource src);

    /** True when white space before a record is skipped. */
    public boolean skipWhiteSpace();

    public void setSkipWhiteSpace(boolean skip);

    public boolean validate();

    public boolean checkFields();

    /** True when a usage that gives no value is left out of the result instead of kept as null. */
    public boolean isNullable();

    /** The check that NodeUsage.parse fills with the child usages that gave a value. */
    public ExistanceCheck getExistanceCheck();

    /**
     * Parses the child usages of the definition from the element into an IData keyed by name,
     * filling the check. Returns null when no child gave a value.
     */
    public IData extractElements(ParsedElement e, ErrorTracker tracker, NodeDefinition def,
        ExistanceCheck check, int maxOccur) throws StorageException;

    public String getEncoding();

    public boolean isTradacoms();

    public void setIsTradacoms(boolean isTradacoms);

    /** True when the record delimiter read is CR followed by LF. */
    public boolean trueCRLF();

    public void setTrueCRLF(boolean trueCRLF);

    /** The release char, or -1 when none. */
    public int getReleaseChar();

    public void setReleaseChar(int release);

    /** The quote char that makes the delimiters of a field data, or -1 when none. */
    public int getQuoteEscape();

    public void setQuoteEscape(int quote);

    public IData getFormatInfo();

    public void setFormatInfo(IData formatInfo);

    /** The ID of the record after which no more valid records are expected, or null. */
    public String getLastValidKey();

    public void setLastValidKey(String key);
}
