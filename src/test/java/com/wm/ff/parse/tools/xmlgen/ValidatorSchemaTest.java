/*
 * Checks that CodeListValidator and ConditionalValidator turn IData into NodeValidatorImpl
 * validators with getAsBoundClass and write them back with getAsIData. It also checks the warnings
 * for empty input and the error for a refused condition, each prefixed by the current layer.
 */
package com.wm.ff.parse.tools.xmlgen;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.NodeValidatorImpl;

import java.util.Arrays;

import org.junit.Test;

public class ValidatorSchemaTest {

  static IData d(String key, Object value) {
    return IDataFactory.create(new Object[][] {{key, value}});
  }

  @Test
  public void codeListsAndConditionsGoBetweenIDataAndTheirValidators() {
    ErrorCollector errors = new ErrorCollector();
    // The "@UUID" and "*body" keys become the validator's uuid and choice list, and they are
    // written back as "UUID" and "body".
    IData codes = d("CodeList", IDataFactory.create(new Object[][] {{"@UUID", "u-1"}, {"*body", "A,B"}}));
    NodeValidatorImpl.EDIChoiceValidator choice = (NodeValidatorImpl.EDIChoiceValidator)
      new CodeListValidator(codes, errors).getAsBoundClass(errors);
    assertEquals("A,B", choice.getChoiceList());
    assertEquals("u-1", choice.getUuid());
    // validate returns null for a listed code and a non-null result for an unlisted one.
    assertNull(choice.validate("B", null));
    assertNotNull(choice.validate("C", null));
    IData list = (IData)ValuesEmulator.get(new CodeListValidator(choice).getAsIData(errors), "CodeList");
    assertEquals("u-1", ValuesEmulator.get(list, "UUID"));
    assertEquals("A,B", ValuesEmulator.get(list, "body"));

    NodeValidatorImpl.ConditionalValidator cond = (NodeValidatorImpl.ConditionalValidator)
      new ConditionalValidator(d("ConditionString", "P0102 R0304"), errors).getAsBoundClass(errors);
    assertArrayEquals(new String[] {"P0102", "R0304"}, cond.getConditionStrings());
    IData back = new ConditionalValidator(cond).getAsIData(errors);
    assertEquals("P0102 R0304", ValuesEmulator.get(back, "ConditionString"));
    // The written IData holds both the whole string and its parts.
    assertArrayEquals(new String[] {"P0102", "R0304"}, (String[])ValuesEmulator.get(back, "ConditionStrings"));
    assertEquals(0, errors.getErrors().length);
    assertEquals(0, errors.getWarnings().length);
  }

  @Test
  public void emptyListsAndConditionsWarnAndBadConditionsAreErrors() {
    ErrorCollector errors = new ErrorCollector();
    errors.enteringLayer("Field");
    // A CodeList that is not IData gives an empty code list and warning 6.
    CodeListValidator none = new CodeListValidator(d("CodeList", Boolean.TRUE), errors);
    assertEquals("", none.getCodeList());
    // A blank condition writes an empty IData and gives warning 1, after the code-list warning.
    assertTrue(new ConditionalValidator(d("ConditionString", "  "), errors).getAsIData(errors)
      .getCursor().first() == false);
    assertEquals(Arrays.asList("Field: " + Resources.getLocalizedMessage("6"), "Field: " + Resources.getLocalizedMessage("1")),
      Arrays.asList(errors.getWarnings()));

    // The bound validator is made before the condition is refused, so it comes back without one.
    NodeValidatorImpl.ConditionalValidator bad = (NodeValidatorImpl.ConditionalValidator)
      new ConditionalValidator(d("ConditionString", "P01"), errors).getAsBoundClass(errors);
    // "P01" is refused with an error that names it, under the "Field" layer.
    assertNull(bad.getConditionString());
    assertEquals(1, errors.getErrors().length);
    assertTrue(errors.getErrors()[0], errors.getErrors()[0].startsWith("Field: ") && errors.getErrors()[0].contains("P01"));
  }
}
