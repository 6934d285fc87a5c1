package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSource;

/**
 * The ParseStatus a caller makes for a source and its encoding. It starts with no delimiters,
 * no release or quote escape char and every switch off, and holds the caller's FormatInfo until
 * getDelimiters replaces it.
 */
public class ParserBase implements ParseStatus {

    FFDataSource _src;
    String _encoding;

    int[] _delimiters;
    boolean _skipWhiteSpace = false;
    boolean _validate = false;
    boolean _checkFields = false;
    boolean _nullable = false;
    boolean _isTradacoms = false;
    boolean _trueCRLF = false;
    int _releaseChar = -1;
    int _quoteEscape = -1;
    IData _formatInfo;
    String _lastValidKey;
    ExistanceCheck _existanceCheck = new ExistanceCheck();

    public ParserBase(FFDataSource src, String encoding) {
        _src = src;
        _encoding = encoding;
    }

    public int[] getDelimiters() {
        // The array itself is handed out: FixedLengthParser clears the record delimiter in it
        // before it takes a temporary status.
        return _delimiters;
    }

    public void setDelimiters(int[] delimiters) {
        _delimiters = delimiters;
    }

    /**
     * Copies every setting; the delimiter array is copied too, so the copy can change it freely.
     * The copy has an ExistanceCheck of its own.
     */
    public ParseStatus getTempStatus(FFDataSource src) {
        ParserBase retval = new ParserBase(src, _encoding);
        if (_delimiters != null)
            retval._delimiters = _delimiters.clone();
        retval._skipWhiteSpace = _skipWhiteSpace;
        retval._validate = _validate;
        retval._checkFields = _checkFields;
        retval._nullable = _nullable;
        retval._isTradacoms = _isTradacoms;
        retval._trueCRLF = _trueCRLF;
        retval._releaseChar = _releaseChar;
        retval._quoteEscape = _quoteEscape;
        retval._formatInfo = _formatInfo;
        retval._lastValidKey = _lastValidKey;
        return retval;
    }

    public boolean skipWhiteSpace() {
        return _skipWhiteSpace;
    }

    public void setSkipWhiteSpace(boolean skip) {
        _skipWhiteSpace = skip;
    }

    public boolean validate() {
        return _validate;
    }

    public void setValidate(boolean validate) {
        _validate = validate;
    }

    public boolean checkFields() {
        return _checkFields;
    }

    public void setCheckFields(boolean checkFields) {
        _checkFields = checkFields;
    }

    public boolean isNullable() {
        return _nullable;
    }

    public void setNullable(boolean nullable) {
        _nullable = nullable;
    }

    public ExistanceCheck getExistanceCheck() {
        return _existanceCheck;
    }

    /**
     * Parses each child usage of def from e the way NodeUsage.parse does: results go under the
     * usage's name, and a null result is kept only when this status is not nullable. While the
     * children parse, getExistanceCheck() answers the given check; afterwards the check holds
     * the usages and, by index, which of them gave a value (nested parses may have used it).
     * maxOccur is not used.
     * @return the IData, or null when no child gave a value
     */
    public IData extractElements(ParsedElement e, ErrorTracker tracker, NodeDefinition def,
        ExistanceCheck check, int maxOccur) throws StorageException {
        NodeUsage[] usages = def.getNodeUsages();
        IData data = IDataFactory.create();
        boolean[] found = new boolean[usages == null ? 0 : usages.length];
        boolean any = false;
        ExistanceCheck saved = _existanceCheck;
        _existanceCheck = check;
        IDataCursor cur = data.getCursor();
        try {
            for (int i = 0; i < found.length; i++) {
                Object result = usages[i].parse(e, this, tracker);
                if (result != null || !_nullable)
                    cur.insertAfter(usages[i].getName(), result);
                if (result != null)
                    found[i] = any = true;
            }
        } finally {
            cur.destroy();
            _existanceCheck = saved;
        }
        check.setUsages(usages);
        for (int i = 0; i < found.length; i++)
            check.setValue((short)i, found[i]);
        return any ? data : null;
    }

    /** The encoding given, or the source's when none was given. */
    public String getEncoding() {
        if (_encoding == null && _src != null)
            return _src.getEncoding();
        return _encoding;
    }

    public boolean isTradacoms() {
        return _isTradacoms;
    }

    public void setIsTradacoms(boolean isTradacoms) {
        _isTradacoms = isTradacoms;
    }

    public boolean trueCRLF() {
        return _trueCRLF;
    }

    public void setTrueCRLF(boolean trueCRLF) {
        _trueCRLF = trueCRLF;
    }

    public int getReleaseChar() {
        return _releaseChar;
    }

    public void setReleaseChar(int release) {
        _releaseChar = release;
    }

    public int getQuoteEscape() {
        return _quoteEscape;
    }

    public void setQuoteEscape(int quote) {
        _quoteEscape = quote;
    }

    public IData getFormatInfo() {
        return _formatInfo;
    }

    public void setFormatInfo(IData formatInfo) {
        _formatInfo = formatInfo;
    }

    public String getLastValidKey() {
        return _lastValidKey;
    }

    public void setLastValidKey(String key) {
        _lastValidKey = key;
    }
}
