/*
 * Carries a record's condition string, and an array of condition strings, between a bound
 * NodeValidatorImpl.ConditionalValidator and an IData form keyed ConditionString and
 * ConditionStrings. Either constructor fills the fields, and getAsBoundClass or getAsIData builds
 * the other form.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.SEFFormatException;
import com.wm.ff.parse.interfaces;

import java.io.IOException;

public class ConditionalValidator {

  public static final String CONDITION_STRING_KEY = "ConditionString";
  public static final String CONDITION_STRINGS_KEY = "ConditionStrings";
  protected String _conditionString;
  protected String[] _conditionStrings;

  public ConditionalValidator() {
  }

  /**
   * Any other kind of validator leaves both fields null, which isEmpty reports as empty.
   */
  protected ConditionalValidator(interfaces.NodeValidator recordValidator) {
    if (recordValidator instanceof NodeValidatorImpl.ConditionalValidator) {
      _conditionString = ((NodeValidatorImpl.ConditionalValidator)recordValidator).getConditionString();
      _conditionStrings = ((NodeValidatorImpl.ConditionalValidator)recordValidator).getConditionStrings();
    }
  }

  protected ConditionalValidator(IData data, ErrorCollector errors) {
    IDataCursor cur = data.getCursor();
    if (cur.first(CONDITION_STRING_KEY))
      _conditionString = (String)cur.getValue();
    if (cur.first(CONDITION_STRINGS_KEY))
      _conditionStrings = (String[])cur.getValue();
    cur.destroy();
  }

  public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors) {
    NodeValidatorImpl.ConditionalValidator retval = null;
    if (_conditionString != null) {
      try {
        // Only the single condition string is passed on. retval is assigned before
        // setConditionString, so if that call throws, the new validator is still returned; a
        // SEFFormatException is recorded and an IOException is not.
        retval = new NodeValidatorImpl.ConditionalValidator();
        retval.setConditionString(_conditionString);
      } catch (SEFFormatException e) {
        errors.addError(e);
      } catch (IOException e) {
      }
    }
    return retval;
  }

  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    // A blank string counts as missing. Nothing is written, not even the array, and a warning is
    // added instead.
    if (_conditionString != null && _conditionString.trim().length() != 0) {
      IDataUtil.put(cur, CONDITION_STRING_KEY, _conditionString);
      if (_conditionStrings != null)
        IDataUtil.put(cur, CONDITION_STRINGS_KEY, _conditionStrings);
    }
    else {
      errors.addWarning(Resources.getLocalizedMessage("1"));
    }
    cur.destroy();
    return retval;
  }

  public void setConditionString(String cond) {
    _conditionString = cond;
  }

  public String getConditionString() {
    return _conditionString;
  }

  /**
   * True for null or whitespace-only text, which is the same test getAsIData uses to decide
   * whether to write anything.
   */
  public boolean isEmpty() {
    boolean retval = false;
    if (_conditionString == null || _conditionString.trim().length() == 0)
      retval = true;
    return retval;
  }
}
