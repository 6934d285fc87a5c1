/*
 * Describes one use of a node definition (record, composite or field) inside a parent definition:
 * its key, occurrence limits, mandatory flag, extractor and layout values. The definition is
 * either held inline or looked up by key and type in a document part holder on every call to
 * getRelatedNode. compose walks the definition's child usages recursively and writes values into a
 * Composer through each usage's extractor, formatting fields on the way. parse walks the same tree
 * to build nested IData from a ParsedElement. getIData, setIData and setRawIData turn the usage
 * into and out of IData under the string key constants, and copy round-trips through that form.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Name;
import com.wm.util.coder.IDataCodable;

import java.io.UnsupportedEncodingException;

/**
 * Implements IDataCodable, so its stored form is whatever getIData writes and setIData reads back;
 * fields outside that set live only in memory.
 */
public class NodeUsage implements IDataCodable {
    public final static String NODE_USAGE_KEY = "000009.";

    /**
     * MSG_INVALID_DICTIONARY and MISSING_REFERENCE hold the same ids that getRelatedNode passes to
     * Util.getMessage as literals, so editing these constants does not change those messages.
     */
    public final static String MSG_INVALID_DICTIONARY = "000009.000000";
    public final static String MSG_DEF_NOT_FOUND = "000009.000001";
    public final static String MISSING_REFERENCE = "000009.000002";

    /**
     * Keys of the IData form. getIData, setIData and setRawIData spell these keys as literals
     * rather than using the constants, so a renamed value here must be changed there too.
     */
    public final static String NAME_KEY = "Name";
    public final static String KEY_KEY = "ReferencedDefinition";
    public final static String TYPE_KEY = "NodeType";
    public final static String MAND_KEY = "Manditory";
    public final static String LOOP_KEY = "IsLoop";
    public final static String MAX_OCCUR_KEY = "MaxOccur";
    public final static String EXTRACTOR_KEY = "NodeExtractor";
    public final static String DOC_START_KEY = "DocStart";
    public final static String DOC_END_KEY = "DocEnd";
    public final static String FLD_POS_KEY = "FieldPosition";
    public final static String FLD_AREA_KEY = "FieldArea";
    public final static String PART_HOLDER_KEY = "PartHolder";
    public final static String DEFINITION_KEY = "NodeDefinition";
    public final static String ALLOW_UNDEFINED_DATA_KEY = "AllowUndefData";
    public final static String LOCAL_DESCRIPTION_KEY = "LocalDescription";
    public final static String ORDINAL_KEY = "Ordinal";
    /**
     * Sentinel for max occur. isLoop only tests for values above 1, so a max occur of -1 alone
     * does not make a usage loop.
     */
    public final static int UNLIMITED_OCCUR = -1;
    /**
     * Default position and area set by the constructors, and by setIData and setRawIData when the
     * key is absent.
     */
    public final static int NO_POSITION = -2;
    public final static int NO_AREA = -3;
    public final static NSName GET_NODE_SERVICE = NSName.create("wm.server.ns:getNode");
    /**
     * Pipeline keys for the formatting service. formatValue writes "value", "direction" and
     * "validate" as literals and reads back the result keys, while addLengthInfo uses the
     * MIN_LENGTH_KEY and MAX_LENGTH_KEY constants.
     */
    public final static String DIRECTION_KEY = "direction";
    public final static String VALUE_KEY = "value";
    public final static String VALIDATE_KEY = "validate";
    public final static String FORMATTED_VALUE_KEY = "formattedValue";
    public final static String MEETS_FORMAT_KEY = "meetsFormat";
    public final static String ERROR_MESSAGE_KEY = "errorMessage";
    public final static String VALIDATE_VALUE_KEY = "valueToValidate";
    public final static String MIN_LENGTH_KEY = "minLength";
    public final static String MAX_LENGTH_KEY = "maxLength";
    /**
     * Optional display name; when it is null, getName falls back to _key.
     */
    protected Name _name;
    /**
     * Name of the referenced definition, CR/LF-trimmed on the way in. It is used for the part
     * holder lookup and as the lookup key for child values during validation.
     */
    protected Name _key;
    /**
     * Namespace name of the holder used to resolve _key when no inline definition is set.
     */
    protected NSName _partHolder;
    /**
     * Compared against NodeDefinition.RECORD_DEF, COMPOSITE_DEF and FIELD_DEF to pick the compose
     * and parse branch; compose throws on any other value.
     */
    protected short _type;
    protected boolean _isManditory;
    protected int _minOccur;
    protected int _maxOccur;
    protected interfaces.NodeExtractor _extractor;
    protected boolean _isLoop;
    protected boolean _isDocStart;
    protected boolean _isDocEnd;
    protected int _area;
    protected int _position;
    /**
     * Starts true and can only be changed for record usages through allowUndefinedData; setIData
     * sets it false whatever the type.
     */
    protected boolean _allowUndefData = true;
    protected LocalDescription _localDescription;
    /**
     * Written to the IData form only when above 0.
     */
    protected int _ordinal;
    /**
     * Inline definition; when null, the usage is a reference and each getRelatedNode call resolves
     * it through _partHolder.
     */
    protected NodeDefinition _thisDef;
    /**
     * Read only by validateLength, and only for byte-length checks.
     */
    protected String _encoding;
    /**
     * Checked only in the record branch of compose, where it switches on validation of the
     * record's children.
     */
    protected boolean _isValidate;

    public NodeUsage() {
    }

    /**
     * Builds a usage around an inline definition. def must not be null because its type is copied
     * into _type. Position and area start at their sentinels.
     */
    public NodeUsage(String key, NodeDefinition def, boolean isManditory, int minOccur, int maxOccur, boolean isLoop) {
        _key = Name.create(Util.trimCRLF(key));
        _thisDef = def;
        setManditory(isManditory);
        setMinOccur(minOccur);
        setMaxOccur(maxOccur);
        this._isLoop = isLoop;
        _position = NO_POSITION;
        _area = NO_AREA;
        _type = def.getType();
    }

    /**
     * True when the flag is set or more than one occurrence is allowed. For example, max occur 3
     * with the flag false gives true, and max occur -1 with the flag false gives false.
     */
    public boolean isLoop() {
        if (_isLoop || _maxOccur > 1)
            return true;
        return false;
    }

    public void setLoop(boolean loop) {
        this._isLoop = loop;
    }

    /**
     * Builds a reference usage with no inline definition; the three-argument constructor sets key,
     * type and holder first.
     */
    public NodeUsage(String key, short type, NSName partHolder, boolean manditory, int minOccur, int maxOccur, boolean isLoop) {
        this(key, type, partHolder);
        setManditory(manditory);
        setMinOccur(minOccur);
        setMaxOccur(maxOccur);
        this._isLoop = isLoop;
        _position = NO_POSITION;
        _area = NO_AREA;
    }

    /**
     * Reference usage with default occurrence values: not mandatory, min and max 0, not looping.
     */
    public NodeUsage(String key, short type, NSName partHolder) {
        _key = Name.create(Util.trimCRLF(key));
        _type = type;
        _partHolder = partHolder;
        _position = NO_POSITION;
        _area = NO_AREA;
    }

    /**
     * Ignored unless _type is RECORD_DEF, so field and composite usages keep the default of true.
     */
    public void allowUndefinedData(boolean allow) {
        if (_type == NodeDefinition.RECORD_DEF)
            _allowUndefData = allow;
    }

    public boolean isUndefinedDataAllowed() {
        return _allowUndefData;
    }

    public void setManditory(boolean isManditory) {
        _isManditory = isManditory;
    }

    public void setMaxOccur(int maxOccur) {
        _maxOccur = maxOccur;
    }

    public void setMinOccur(int minOccur) {
        _minOccur = minOccur;
    }

    public void setName(String name) {
        _name = Name.create(name);
    }

    /**
     * Unlike setIData and setRawIData, this does not call setNodeUsage on the extractor.
     */
    public void setExtractor(interfaces.NodeExtractor extractor) {
        _extractor = extractor;
    }

    public interfaces.NodeExtractor getExtractor() {
        return _extractor;
    }

    public String getKey() {
        return _key.toString();
    }

    public String getName() {
        if (_name != null)
            return _name.toString();
        return _key.toString();
    }

    /**
     * Uses the resolved definition's alternate name. A StorageException from resolving is
     * swallowed, and both that case and a null alternate name fall back to getName.
     */
    public String getAlternateName() {
        String retval = null;
        try {
            NodeDefinition def = getRelatedNode();
            if (def != null)
                retval = def.getAlternateName();
        } catch (StorageException storageException) {}
        if (retval == null)
            retval = getName();
        return retval;
    }

    /**
     * Writes to the resolved definition, not to this usage. It throws when the reference cannot be
     * resolved.
     */
    public void setAlternateName(String alternateName) throws StorageException {
        NodeDefinition def = getRelatedNode();
        def.setAlternateName(alternateName);
    }

    public short getType() {
        return _type;
    }

    public NSName getPartHolder() {
        return _partHolder;
    }

    /**
     * Resolves right away so a missing holder fails at once. _partHolder is already replaced when
     * the exception is thrown.
     */
    public void setPartHolder(NSName partHolder) throws StorageException {
        _partHolder = partHolder;
        getRelatedNode();
    }

    public int getMaxOccur() {
        return _maxOccur;
    }

    public int getMinOccur() {
        return _minOccur;
    }

    public boolean isManditory() {
        return _isManditory;
    }

    public boolean isDocStart() {
        return _isDocStart;
    }

    public void setDocStart(boolean docStart) {
        _isDocStart = docStart;
    }

    public boolean isDocEnd() {
        return _isDocEnd;
    }

    public void setDocEnd(boolean docEnd) {
        _isDocEnd = docEnd;
    }

    public void setArea(int area) {
        _area = area;
    }

    public int getArea() {
        return _area;
    }

    public void setPosition(int position) {
        _position = position;
    }

    public int getPosition() {
        return _position;
    }

    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    public String getEncoding() {
        return _encoding;
    }

    public boolean isValidate() {
        return _isValidate;
    }

    public void setValidate(boolean validate) {
        _isValidate = validate;
    }

    /**
     * Starts a fresh Composer and returns it filled.
     */
    public Composer compose(Object obj, IData formatInfo, boolean sort) throws StorageException {
        return compose(obj, new Composer(), formatInfo, sort);
    }

    /**
     * Feeds obj to the child usages of this usage's definition. A null obj is passed on only for
     * composites, so their children can still write fixed values; a null record writes nothing. A
     * String goes whole to the first child usage only. Other types are ignored.
     */
    void subCompose(Object obj, Composer composer, IData formatInfo, boolean sort) throws StorageException {
        if (obj == null) {
            if (_type == NodeDefinition.COMPOSITE_DEF) {
                NodeDefinition def = getRelatedNode();
                NodeUsage[] usages = def.getNodeUsages();
                if (usages != null)
                    for (int i = 0; i < usages.length; i++)
                        usages[i].compose(null, composer, formatInfo, sort);
            }
        } else if (obj instanceof IData) {
            NodeDefinition def = getRelatedNode();
            NodeUsage[] usages = def.getNodeUsages();
            if (usages != null)
                if (Config.alwaysSortFields() || sort) {
                    DupHash dup = new DupHash((IData)obj);
                    for (int i = 0; i < usages.length; i++) {
                        String key = usages[i].getAlternateName();
                        Object data = dup.getAndRemove(key);
                        if (data == null) {
                            key = usages[i].getName();
                            data = dup.getAndRemove(key);
                        }
                        usages[i].compose(data, composer, formatInfo, sort);
                    }
                } else {
                    // IDataCursor.next(key) only searches forward from the cursor, so in this mode
                    // the input keys must appear in the same order as the child usages. It tries
                    // the plain name before the alternate name, the reverse of sorted mode.
                    IDataCursor cur = ((IData)obj).getCursor();
                    for (int i = 0; i < usages.length; i++) {
                        String key = usages[i].getName();
                        Object data = null;
                        if (cur.next(key)) {
                            data = cur.getValue();
                        } else {
                            key = usages[i].getAlternateName();
                            if (cur.next(key))
                                data = cur.getValue();
                        }
                        usages[i].compose(data, composer, formatInfo, sort);
                    }
                }
        } else if (obj instanceof String) {
            String data = (String) obj;
            NodeDefinition def = getRelatedNode();
            NodeUsage[] usages = def.getNodeUsages();
            if (usages != null)
                usages[0].compose(data, composer, formatInfo, sort);
        }
    }

    /**
     * Dispatches on _type. Records compose their children straight into composer. Composites
     * compose into a private sub-composer that the extractor merges into composer, so a composite
     * with no extractor adds nothing. Fields format and then write one value.
     */
    public Composer compose(Object obj, Composer composer, IData formatInfo, boolean sort) throws StorageException {
        // A new tracker per call, so validation errors never carry over from one compose call to
        // the next.
        ErrorTracker errorTracker = new ErrorTracker();
        switch (_type) {
            case NodeDefinition.RECORD_DEF:
                // Validation runs after the children are composed, and it writes "errorArray" into
                // obj itself.
                subCompose(obj, composer, formatInfo, sort);
                //Validation
                if (isValidate() && obj != null)
                    validation(obj, true, formatInfo, errorTracker);
                break;
            case NodeDefinition.COMPOSITE_DEF:
                Composer subComposer = new Composer();
                subCompose(obj, subComposer, formatInfo, sort);
                if (_extractor != null)
                    _extractor.compose(subComposer, composer);
                break;
            case NodeDefinition.FIELD_DEF:
                // Called only so that an unresolvable reference throws before anything is written.
                getRelatedNode();
                Object valueToReturn = obj;
                // Only non-empty values are formatted to strings. For null or "" with a
                // FixedValueExtractor, the fixed value is formatted instead; for example, "" with
                // fixed value "ABC" composes the formatted "ABC". Otherwise the null or "" passes
                // through unchanged.
                if (obj != null && obj.toString().length() > 0) {
                    valueToReturn = formatValue(obj, "convertToString", false, formatInfo).getValueToReturn();
                } else if (_extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
                    NodeExtractorImpl.FixedValueExtractor tmpExtractor = (NodeExtractorImpl.FixedValueExtractor)_extractor;
                    obj = tmpExtractor.getFixedValue();
                    valueToReturn = formatValue(obj, "convertToString", false, formatInfo).getValueToReturn();
                }
                if (_extractor != null)
                    _extractor.compose(valueToReturn, composer);
                break;
            default:
                throw new RuntimeException("Unknown object type: " + _type);
        }
        return composer;
    }

    /**
     * Checks each child usage's value in the record and collects errors in errorTracker. Error
     * positions are the 1-based child index. It puts the errors as an IData array under
     * "errorArray" in obj, an empty array when there are none, and returns obj itself.
     */
    private IData validation(Object obj, boolean validate, IData formatInfo, ErrorTracker errorTracker) throws StorageException {
        IData retval = (IData)obj;
        IDataCursor cur = retval.getCursor();
        NodeDefinition nodeDef = getRelatedNode();
        if (nodeDef == null)
            throw new StorageException(Util.getMessage("000012.000001"));
        NodeUsage[] nodeUsages = nodeDef.getNodeUsages();
        ParseError error = null;
        boolean elemAdded = false;
        int i;
        if (nodeUsages != null)
            for (i = 0; i < nodeUsages.length; i++) {
                interfaces.NodeExtractor extractor = nodeUsages[i].getExtractor();
                String relatedKey = nodeUsages[i].getKey();
                String nodeName = nodeUsages[i].getName();
                nodeUsages[i].isManditory();
                Object value = null;
                // Looks the value up by the child's key, not by its name. The cursor only moves
                // forward, so values must be in child order.
                if (cur.next(relatedKey))
                    value = cur.getValue();
                NodeDefinition nDef = nodeUsages[i].getRelatedNode();
                interfaces.NodeValidator validator = null;
                // An unresolved child definition is logged with code 11, and that child then gets
                // no validator check.
                if (nDef == null) {
                    error = new ParseError(i + 1, (short)11);
                    errorTracker.addRunningError(error);
                    error = null;
                } else {
                    validator = nDef.getValidator();
                }
                boolean exists = false;
                // A missing value is only an error (code 1) for mandatory children when
                // validating.
                if (value == null) {
                    if (validate && nodeUsages[i].isManditory()) {
                        error = new ParseError(i + 1, (short)1);
                        error.setRef(relatedKey, nodeName);
                        errorTracker.addRunningError(error);
                        error = null;
                    }
                } else {
                    Object toValidate = value;
                    // The formatted value replaces the raw one, and the service may also return a
                    // different value to check lengths and choices against.
                    FormatResults formatResult = nodeUsages[i].formatValue(value, "convertToString", validate, formatInfo);
                    if (formatResult.getParseError() != null && validate) {
                        error = formatResult.getParseError();
                        error.setPosition(i + 1);
                        error.setRef(relatedKey, nodeName);
                        error.setBadData((value == null) ? null : value.toString());
                        errorTracker.addRunningError(error);
                        error = null;
                    }
                    value = formatResult.getValueToReturn();
                    toValidate = formatResult.getValueToValidateAgainst();
                    // ByteLengthValidator is tested first, so it gets byte counting even though
                    // validateLength reads its bounds through the LengthValidator cast.
                    if (validate && validator != null) {
                        if (validator instanceof NodeValidatorImpl.ByteLengthValidator) {
                            error = validateLength(toValidate, validator, true);
                        } else if (validator instanceof NodeValidatorImpl.LengthValidator) {
                            error = validateLength(toValidate, validator, false);
                        } else if (validator instanceof NodeValidatorImpl.EDIChoiceValidator) {
                            error = validateChoiceValidator(toValidate, validator);
                        }
                        if (error != null) {
                            error.setPosition(i + 1);
                            error.setRef(relatedKey, nodeName);
                            error.setBadData(toValidate.toString());
                            errorTracker.addRunningError(error);
                            error = null;
                        }
                    }
                    exists = true;
                }
                if (value != null) {
                    if (extractor != null)
                        value = extractor.getWrappedElement(value);
                    elemAdded = true;
                }
            }
        // Converts the collected ParseErrors to IData in order. size is 0 when the tracker returns
        // null.
        ParseError[] errorslist = errorTracker.getRunningErrors();
        int size = (errorTracker.getRunningErrors() != null) ? errorTracker.getRunningErrors().length : 0;
        IData[] erList = new IData[size];
        for (i = 0; i < size; i++)
            erList[i] = errorslist[i].getIData();
        IDataUtil.put(cur, "errorArray", erList);
        cur.destroy();
        return retval;
    }

    /**
     * Builds a ChoiceValidator from the EDI validator's choice list. If that constructor throws,
     * the default-constructed validator is used instead. The status passed to validate is always
     * null.
     */
    public ParseError validateChoiceValidator(Object elem, interfaces.NodeValidator validator) {
        ParseError retval = null;
        ParseStatus status = null;
        String choiceList = ((NodeValidatorImpl.EDIChoiceValidator)validator).getChoiceList();
        NodeValidatorImpl.ChoiceValidator choiceValidator = new NodeValidatorImpl.ChoiceValidator();
        try {
            choiceValidator = new NodeValidatorImpl.ChoiceValidator(choiceList);
        } catch (Exception ex) {}
        retval = choiceValidator.validate(elem, status);
        return retval;
    }

    /**
     * Checks text length against the validator's min and max. Length counts characters, or for
     * byte-length checks the bytes of the text in this usage's encoding (characters when that
     * encoding is not supported); "é" is 1 character but 2 bytes in UTF-8. With min 2 and max 5,
     * "abcdef" (6) gives error 4 and "a" gives error 5. A negative max means no upper limit. Null
     * gets error 5 when min is above 0, and a non-string gets error 99.
     */
    public ParseError validateLength(Object elem, interfaces.NodeValidator validator, boolean byteLengthValidator) {
        ParseError retval = null;
        int min = ((NodeValidatorImpl.LengthValidator)validator).getMin();
        int max = ((NodeValidatorImpl.LengthValidator)validator).getMax();
        String encoding = getEncoding();
        if (elem == null && min > 0) {
            retval = new ParseError((short)5);
        } else if (elem instanceof String) {
            int len = ((String)elem).length();
            byte[] bytes = null;
            if (byteLengthValidator) {
                try {
                    bytes = FFFactory.encode((String)elem, encoding);
                    len = bytes.length;
                } catch (UnsupportedEncodingException ex) {}
            }
            if (len < min) {
                retval = new ParseError((short)5);
                retval.setBadData((String)elem);
            } else if (max >= 0 && len > max) {
                retval = new ParseError((short)4);
                retval.setBadData((String)elem);
            }
        } else {
            retval = new ParseError((short)99);
            retval.setBadData(elem.toString());
        }
        return retval;
    }

    /**
     * True when there is no inline definition, that is, when the definition must be found through
     * the part holder.
     */
    public boolean isReference() {
        return (_thisDef == null);
    }

    /**
     * Returns the inline definition, or else asks the named part holder for the definition
     * matching _key and _type. The lookup is not cached and runs on every call. It throws when no
     * holder name is set or the holder is not found. The holder itself may return null, which
     * validation and formatValue check for.
     */
    public NodeDefinition getRelatedNode() throws StorageException {
        NodeDefinition retval = _thisDef;
        if (retval == null) {
            if (_partHolder == null)
                throw new StorageException(Util.getMessage("000009.000000", _key.toString()));
            DocumentPartHolder holder = NodeUtil.getDocumentPartHolder(_partHolder.toString());
            if (holder == null)
                throw new StorageException(Util.getMessage("000009.000002", _partHolder.getInterfaceName().toString()));
            retval = holder.getDefinition(_key.toString(), _type);
        }
        return retval;
    }

    public String toString() {
        return "NodeUsage: " + _name + " key: " + _key + " occur (" + _minOccur + "," + _maxOccur + ") mand: " + _isManditory + " Extract via " + _extractor;
    }

    /**
     * Null name and key are written as null, but a null part holder is written as an empty string.
     * DocStart and DocEnd are written only when true, NodeDefinition only for inline definitions,
     * LocalDescription only when it has interesting data, and Ordinal only above 0. The extractor
     * and definition are stored as objects, not as nested IData.
     */
    public IData getIData() {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        cur.insertAfter("Name", (_name == null) ? null : _name.toString());
        cur.insertAfter("ReferencedDefinition", (_key == null) ? null : _key.toString());
        cur.insertAfter("PartHolder", (_partHolder == null) ? "" : _partHolder.toString());
        cur.insertAfter("NodeType", String.valueOf(_type));
        cur.insertAfter("Manditory", _isManditory ? "true" : "false");
        cur.insertAfter("MaxOccur", String.valueOf(_maxOccur));
        cur.insertAfter("NodeExtractor", _extractor);
        cur.insertAfter("IsLoop", _isLoop ? "true" : "false");
        if (_isDocStart)
            cur.insertAfter("DocStart", "true");
        if (_isDocEnd)
            cur.insertAfter("DocEnd", "true");
        if (_thisDef != null)
            cur.insertAfter("NodeDefinition", _thisDef);
        cur.insertAfter("FieldPosition", String.valueOf(_position));
        cur.insertAfter("FieldArea", String.valueOf(_area));
        cur.insertAfter("AllowUndefData", String.valueOf(_allowUndefData));
        if (_localDescription != null && _localDescription.containsInterestingData())
            cur.insertAfter("LocalDescription", _localDescription);
        if (_ordinal > 0)
            cur.insertAfter("Ordinal", String.valueOf(_ordinal));
        cur.destroy();
        return retval;
    }

    /**
     * Reads back the form written by getIData. Absent keys leave their fields unchanged, except
     * doc start and end, position, area and allowUndefData, which are first reset to their
     * defaults. Numeric keys must hold parseable strings, or parsing throws.
     */
    public void setIData(IData data) {
        if (data != null) {
            IDataCursor cur = data.getCursor();
            try {
                String tmp;
                if (cur.first("Name")) {
                    tmp = (String) cur.getValue();
                    if (tmp != null)
                        _name = Name.create(tmp);
                }
                if (cur.first("ReferencedDefinition")) {
                    tmp = (String) cur.getValue();
                    if (tmp != null)
                        _key = Name.create(Util.trimCRLF(tmp));
                }
                if (cur.first("PartHolder"))
                    _partHolder = NSName.create((String) cur.getValue());
                if (cur.first("NodeType"))
                    _type = Short.parseShort((String) cur.getValue());
                if (cur.first("Manditory")) {
                    tmp = (String) cur.getValue();
                    // Any value other than "true" in any case, including null, clears the flag.
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isManditory = true;
                    } else {
                        _isManditory = false;
                    }
                }
                if (cur.first("MaxOccur"))
                    _maxOccur = Integer.parseInt((String) cur.getValue());
                if (cur.first("NodeExtractor")) {
                    cur.getValue();
                    // Gives the extractor a back-reference to this usage.
                    _extractor = (interfaces.NodeExtractor)cur.getValue();
                    if (_extractor != null)
                        _extractor.setNodeUsage(this);
                }
                if (cur.first("IsLoop")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isLoop = true;
                    } else {
                        _isLoop = false;
                    }
                }
                _isDocStart = false;
                if (cur.first("DocStart")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp))
                        _isDocStart = true;
                }
                _isDocEnd = false;
                if (cur.first("DocEnd")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp))
                        _isDocEnd = true;
                }
                // Position is reset before the definition is read; the definition itself keeps its
                // old value when NodeDefinition is absent.
                _position = NO_POSITION;
                if (cur.first("NodeDefinition"))
                    _thisDef = (NodeDefinition) cur.getValue();
                if (cur.first("FieldPosition"))
                    _position = Integer.parseInt((String) cur.getValue());
                _area = NO_AREA;
                if (cur.first("FieldArea"))
                    _area = Integer.parseInt((String) cur.getValue());
                _allowUndefData = true;
                // Only "false" in any case disables undefined data. This path skips the
                // record-only rule of allowUndefinedData.
                if (cur.first("AllowUndefData")) {
                    tmp = (String) cur.getValue();
                    if ("false".equalsIgnoreCase(tmp))
                        _allowUndefData = false;
                }
                if (cur.first("LocalDescription"))
                    _localDescription = (LocalDescription) cur.getValue();
                if (cur.first("Ordinal")) {
                    tmp = (String) cur.getValue();
                    _ordinal = Integer.parseInt(tmp);
                }
            } finally {
                cur.destroy();
            }
        }
    }

    /**
     * Builds the extractor that a raw IData names by its Type string and fills it from that IData.
     * An unknown or missing type gives null.
     */
    static interfaces.NodeExtractor newExtractor(IData extractorData) {
        interfaces.NodeExtractor nodeExtractor = null;
        String extractorType = ValuesEmulator.getString(extractorData, "Type");
        if (extractorType != null) {
            // Matching is exact and case-sensitive, so any other spelling leaves the extractor
            // null.
            switch (extractorType) {
                case "FixedPosExtractor":
                    nodeExtractor = new NodeExtractorImpl.FixedPosExtractor();
                    break;
                case "NthFieldExtractor":
                    nodeExtractor = new NodeExtractorImpl.NthFieldExtractor();
                    break;
                case "CompositeExtractor":
                    nodeExtractor = new NodeExtractorImpl.CompositeExtractor();
                    break;
                case "IDNodeExtractor":
                    nodeExtractor = new NodeExtractorImpl.IDNodeExtractor();
                    break;
                case "FixedValueExtractor":
                    nodeExtractor = new NodeExtractorImpl.FixedValueExtractor();
                    break;
            }
        }
        if (nodeExtractor != null)
            nodeExtractor.setIData(extractorData);
        return nodeExtractor;
    }

    /**
     * Same reading rules as setIData, but extractor, definition and local description may also
     * come as nested IData and are built into objects. Definitions are rebuilt through
     * NodeDefinition.setRawIData. A value of any other type leaves the field as it was.
     */
    public void setRawIData(IData data) {
        if (data != null) {
            IDataCursor cur = data.getCursor();
            try {
                String tmp;
                if (cur.first("Name")) {
                    tmp = (String) cur.getValue();
                    if (tmp != null)
                        _name = Name.create(tmp);
                }
                if (cur.first("ReferencedDefinition")) {
                    tmp = (String) cur.getValue();
                    if (tmp != null)
                        _key = Name.create(Util.trimCRLF(tmp));
                }
                if (cur.first("PartHolder"))
                    _partHolder = NSName.create((String) cur.getValue());
                if (cur.first("NodeType"))
                    _type = Short.parseShort((String) cur.getValue());
                if (cur.first("Manditory")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isManditory = true;
                    } else {
                        _isManditory = false;
                    }
                }
                if (cur.first("MaxOccur"))
                    _maxOccur = Integer.parseInt((String) cur.getValue());
                // A nested extractor IData is built through newExtractor, so an unknown Type sets
                // the extractor to null.
                if (cur.first("NodeExtractor")) {
                    Object obj = cur.getValue();
                    if (obj instanceof IData) {
                        _extractor = newExtractor((IData)obj);
                    } else if (obj instanceof interfaces.NodeExtractor) {
                        _extractor = (interfaces.NodeExtractor) obj;
                    }
                    if (_extractor != null)
                        _extractor.setNodeUsage(this);
                }
                if (cur.first("IsLoop")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isLoop = true;
                    } else {
                        _isLoop = false;
                    }
                }
                _isDocStart = false;
                if (cur.first("DocStart")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp))
                        _isDocStart = true;
                }
                _isDocEnd = false;
                if (cur.first("DocEnd")) {
                    tmp = (String) cur.getValue();
                    if ("true".equalsIgnoreCase(tmp))
                        _isDocEnd = true;
                }
                _position = NO_POSITION;
                if (cur.first("NodeDefinition")) {
                    Object obj = cur.getValue();
                    if (obj instanceof IData) {
                        NodeDefinition nodeDefinition = new NodeDefinition();
                        nodeDefinition.setRawIData((IData)obj);
                        _thisDef = nodeDefinition;
                    } else if (obj instanceof NodeDefinition) {
                        _thisDef = (NodeDefinition)obj;
                    }
                }
                if (cur.first("FieldPosition"))
                    _position = Integer.parseInt((String) cur.getValue());
                _area = NO_AREA;
                if (cur.first("FieldArea"))
                    _area = Integer.parseInt((String) cur.getValue());
                _allowUndefData = true;
                if (cur.first("AllowUndefData")) {
                    tmp = (String) cur.getValue();
                    if ("false".equalsIgnoreCase(tmp))
                        _allowUndefData = false;
                }
                if (cur.first("LocalDescription")) {
                    Object obj = cur.getValue();
                    if (obj instanceof IData) {
                        LocalDescription localDescription = new LocalDescription();
                        localDescription.setIData((IData)obj);
                        _localDescription = localDescription;
                    } else if (obj instanceof LocalDescription) {
                        _localDescription = (LocalDescription)obj;
                    }
                }
                if (cur.first("Ordinal")) {
                    tmp = (String) cur.getValue();
                    _ordinal = Integer.parseInt(tmp);
                }
            } finally {
                cur.destroy();
            }
        }
    }

    /**
     * Protected, so a subclass can change how the formatting service is called; formatValue makes
     * every service call through here.
     */
    protected void doInvoke(NSName formattingService, IData pipeline) throws Exception {
        Service.doInvoke(formattingService, pipeline);
    }

    /**
     * Runs the definition's format service only for field definitions that have one, and only
     * while Config.doFormat() is on. In every other case the value comes back unchanged as both
     * the returned and the validated value. A format failure, either meetsFormat "false" or an
     * exception from the service, becomes a ParseError only when validate is true.
     */
    public FormatResults formatValue(Object value, String direction, boolean validate, IData formatInfo) throws StorageException {
        Object trueValue = value;
        Object validateValue = value;
        String errorMessage = null;
        boolean hasError = false;
        NodeDefinition nDef = getRelatedNode();
        NSName formattingService = (nDef == null) ? null : nDef.getFormatService();
        if (formattingService != null && nDef.getType() == NodeDefinition.FIELD_DEF && Config.doFormat()) {
            IDataCursor cur = null;
            try {
                // The FormatInfo entry passes the caller's formatInfo through unchanged.
                IData pipeline = IDataFactory.create(new Object[][] { {
                            "value", value
                        }, {
                            "direction", direction
                        }, {
                            "validate", validate ? "true" : "false"
                        }, {
                            "FormatInfo", formatInfo
                        }
                    });
                cur = pipeline.getCursor();
                // Length limits are added before the call so the service can see minLength and
                // maxLength.
                addLengthInfo(cur);
                doInvoke(formattingService, pipeline);
                if (cur.first("formattedValue"))
                    trueValue = cur.getValue();
                if (cur.first("valueToValidate"))
                    validateValue = cur.getValue();
                // meetsFormat is read only when validating; the error message is taken only when
                // meetsFormat is "false".
                if (validate && cur.first("meetsFormat")) {
                    String tmp = (String) cur.getValue();
                    if ("false".equalsIgnoreCase(tmp)) {
                        hasError = true;
                        if (cur.first("errorMessage"))
                            errorMessage = (String) cur.getValue();
                    }
                }
            } catch (Exception e) {
                hasError = true;
                errorMessage = e.getLocalizedMessage();
            } finally {
                if (cur != null)
                    cur.destroy();
            }
        }
        FormatResults retval;
        // Code 17 by default, or 8 or 9 when the definition's data type is 100 or 101. nDef is not
        // null here because hasError is only set inside the service branch.
        if (hasError && validate) {
            short errCode = 17;
            if (nDef.getDataType() == 100) {
                errCode = 8;
            } else if (nDef.getDataType() == 101) {
                errCode = 9;
            }
            ParseError error = new ParseError(errCode, errorMessage);
            retval = new FormatResults(error, trueValue, validateValue);
        } else {
            retval = new FormatResults(trueValue, validateValue);
        }
        return retval;
    }

    /**
     * A fixed-position extractor, used directly or as the base of a FixedValueExtractor, sets both
     * limits to its length when that length is above 0; a length of 10 puts "10" under both keys.
     * Otherwise a LengthValidator supplies the limits. Its min is always sent, but its max is sent
     * only when above 0, so min 2 and max -1 sends only minLength "2".
     */
    protected void addLengthInfo(IDataCursor cur) throws StorageException {
        boolean minSet = false;
        boolean maxSet = false;
        int minLen = 0;
        int maxLen = 0;
        NodeExtractorImpl.FixedPosExtractor ex = null;
        if (_extractor instanceof NodeExtractorImpl.FixedPosExtractor) {
            ex = (NodeExtractorImpl.FixedPosExtractor)_extractor;
        } else if (_extractor instanceof NodeExtractorImpl.FixedValueExtractor && ((NodeExtractorImpl.FixedValueExtractor)_extractor).getBaseExtractor() instanceof NodeExtractorImpl.FixedPosExtractor) {
            ex = (NodeExtractorImpl.FixedPosExtractor)((NodeExtractorImpl.FixedValueExtractor)_extractor).getBaseExtractor();
        }
        if (ex != null) {
            int len = ex.getLength();
            if (len > 0) {
                minLen = len;
                maxLen = len;
                minSet = true;
                maxSet = true;
            }
        }
        if (!minSet && !maxSet) {
            NodeDefinition nDef = getRelatedNode();
            interfaces.NodeValidator validator = nDef.getValidator();
            if (validator != null && validator instanceof NodeValidatorImpl.LengthValidator) {
                NodeValidatorImpl.LengthValidator lVal = (NodeValidatorImpl.LengthValidator)validator;
                minLen = lVal.getMin();
                minSet = true;
                maxLen = lVal.getMax();
                if (maxLen > 0)
                    maxSet = true;
            }
        }
        if (minSet)
            Util.setValue(cur, NodeUsage.MIN_LENGTH_KEY, String.valueOf(minLen));
        if (maxSet)
            Util.setValue(cur, NodeUsage.MAX_LENGTH_KEY, String.valueOf(maxLen));
    }

    /**
     * Parses element into nested IData for records and composites, or into one wrapped value for
     * fields. A field with no extractor returns null. A child result is kept when it is non-null
     * or when status is not nullable. The container is returned only if something was added or
     * status is not nullable, so an all-empty group can come back as null.
     */
    public Object parse(ParsedElement element, ParseStatus status, ErrorTracker tracker) throws StorageException {
        Object retval = null;
        if (_type != NodeDefinition.FIELD_DEF) {
            NodeDefinition def = getRelatedNode();
            NodeUsage[] usages = def.getNodeUsages();
            // A composite extractor parses, marks and validates the composite's children itself.
            if (_type == NodeDefinition.COMPOSITE_DEF && _extractor instanceof NodeExtractorImpl.CompositeExtractor)
                return _extractor.getRawElement(element, status, tracker);
            // The existence check is given this level's child usages before parsing, and each kept
            // child is then marked by its index.
            ExistanceCheck check = status.getExistanceCheck();
            check.setUsages(usages);
            if (usages != null) {
                IData data = IDataFactory.create();
                IDataCursor cur = data.getCursor();
                // Other composite extractors first narrow the element to the composite's own part,
                // and the result is tagged with "@composite".
                if (_type == NodeDefinition.COMPOSITE_DEF && _extractor != null) {
                    element = (ParsedElement)_extractor.getRawElement(element, status, tracker);
                    cur.insertAfter("@composite", "yes");
                }
                boolean added = false;
                for (int i = 0; i < usages.length; i++) {
                    // Each child parses the same element, so the element and status carry the
                    // reading position from one child to the next.
                    Object result = usages[i].parse(element, status, tracker);
                    if (result != null || !status.isNullable()) {
                        cur.insertAfter(usages[i].getName(), result);
                        added = true;
                        check.setValue((short)i, true);
                    }
                }
                cur.destroy();
                if (added || !status.isNullable())
                    retval = data;
            }
        } else if (_extractor != null) {
            Object result = _extractor.getRawElement(element, status, tracker);
            if (result != null || !status.isNullable())
                retval = _extractor.getWrappedElement(result);
        }
        return retval;
    }

    public void printInfo() {
        System.out.println("  partHolder: " + _partHolder);
        System.out.println("  key: " + _key);
        System.out.println("  relatedNode: " + _thisDef);
    }

    /**
     * Deep copy through the encoded string form of getIData. Only what getIData writes comes
     * across, so min occur, encoding and the validate flag start at their defaults in the copy.
     */
    public NodeUsage copy() {
        String tmp = Util.encodeIData(getIData());
        IData copy = Util.decodeString(tmp);
        NodeUsage retval = new NodeUsage();
        retval.setIData(copy);
        return retval;
    }

    /**
     * Only references can have a local description.
     */
    public boolean canHaveLocalDescription() {
        return isReference();
    }

    /**
     * Creates an empty description on first use, so this getter never returns null. getIData still
     * writes the description only when it has interesting data.
     */
    public LocalDescription getLocalDescription() {
        if (_localDescription == null)
            _localDescription = new LocalDescription();
        return _localDescription;
    }

    public void setOrdinal(int ordinal) {
        _ordinal = ordinal;
    }

    public int getOrdinal() {
        return _ordinal;
    }

    public void setLocalDescription(LocalDescription localDescription) {
        this._localDescription = localDescription;
    }

    /**
     * Writes to the resolved definition, so it throws when the reference cannot be resolved.
     */
    public void setDescription(String description) throws StorageException {
        NodeDefinition def = getRelatedNode();
        def.setDescription(description);
    }
}
