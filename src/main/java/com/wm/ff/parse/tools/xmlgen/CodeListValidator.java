/*
 * Holds a code list string and an optional UUID for a field, and converts between a bound
 * EDIChoiceValidator, an IData entry under the CodeList key, and these fields. Either converting
 * constructor fills the fields, and getAsBoundClass or getAsIData builds the other form, reporting
 * problems to the ErrorCollector it is given.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.interfaces;

public class CodeListValidator implements FieldValidator {

  public static final String CODE_LIST_KEY = "CodeList";
  /**
   * The converting constructors replace null with an empty string, so it is null only after the
   * no-argument constructor or setCodeList(null).
   */
  protected String _codeList;
  protected String _uuid;

  public CodeListValidator() {
  }

  protected CodeListValidator(NodeValidatorImpl.EDIChoiceValidator codeListValidator) {
    _codeList = codeListValidator.getChoiceList();
    // With no choice list the UUID is dropped as well, so an empty list never keeps a UUID.
    if (_codeList == null) {
      _codeList = "";
      _uuid = null;
    }
    else {
      _uuid = codeListValidator.getUuid();
    }
  }

  protected CodeListValidator(IData data, ErrorCollector errors) {
    IDataCursor cur = data.getCursor();
    if (cur.first(CODE_LIST_KEY)) {
      Object value = cur.getValue();
      // CodeList may be a plain string, which carries no UUID, or a nested IData holding the UUID
      // and the list text.
      if (value instanceof String) {
        _codeList = (String)cur.getValue();
      }
      else if (value instanceof IData) {
        IDataCursor valCur = ((IData)value).getCursor();
        // Two spellings are accepted: @UUID and *body are tried first, and UUID and body only when
        // the first lookup found nothing.
        if (valCur.first("@UUID"))
          _uuid = (String)valCur.getValue();
        if (null == _uuid && valCur.first("UUID"))
          _uuid = (String)valCur.getValue();
        if (valCur.first("*body"))
          _codeList = (String)valCur.getValue();
        if (null == _codeList && valCur.first("body"))
          _codeList = (String)valCur.getValue();
        valCur.destroy();
      }
    }
    // A missing or unreadable list becomes empty, and a warning is added.
    if (_codeList == null) {
      _codeList = "";
      _uuid = null;
      errors.addWarning(Resources.getLocalizedMessage("6"));
    }
    cur.destroy();
  }

  public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors) {
    NodeValidatorImpl.EDIChoiceValidator retval = null;
    if (_codeList != null) {
      try {
        // Any exception from building the validator is recorded, and null is returned.
        retval = new NodeValidatorImpl.EDIChoiceValidator(_codeList, _uuid);
      } catch (Exception e) {
        errors.addError(e);
      }
    }
    else {
      errors.addWarning(Resources.getLocalizedMessage("6"));
    }
    return retval;
  }

  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    if (_codeList != null) { 
      // Writes the nested form with the keys UUID and body, which the IData constructor reads back
      // through its fallback lookups.
      IData code = IDataFactory.create(); 
      ValuesEmulator.put(code, "UUID", _uuid); 
      ValuesEmulator.put(code, "body", _codeList); 
      ValuesEmulator.put(retval, CODE_LIST_KEY, code); 
    } 
    else {
      errors.addWarning(Resources.getLocalizedMessage("6"));
    }
    cur.destroy();
    return retval;
  }

  public String getCodeList() {
    return _codeList;
  }

  public void setCodeList(String codeList) {
    _codeList = codeList;
  }
}
