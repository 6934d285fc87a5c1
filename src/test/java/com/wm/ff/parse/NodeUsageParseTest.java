/*
 * Parses one delimited record through a NodeUsage schema loaded from raw IData and checks the
 * document it produces. The helpers build schema IData by hand, make a ParserBase with newline,
 * star and colon delimiters, and read a record with DelimiterParser; record().parse then maps
 * fields to keys, recording syntax-note and subfield errors in an ErrorTracker. The compose tests
 * import these helpers.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class NodeUsageParseTest {

    /**
     * Split on stars the fields are HDR, 42, X1, a:b, an empty field and z, with a:b split on the
     * colon into subfields.
     */
    static final String RECORD = "HDR*42*X1*a:b**z";

    static IData raw(Object... kv) {
        // Integer division pairs keys with values, so an odd final argument is dropped.
        Object[][] rows = new Object[kv.length / 2][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new Object[] {kv[2 * i], kv[2 * i + 1]};
        return IDataFactory.create(rows);
    }

    static IData usage(String key, String type, IData extractor, IData def) {
        return raw("ReferencedDefinition", key, "NodeType", type, "Manditory", "false", "MaxOccur", "1",
            "NodeExtractor", extractor, "NodeDefinition", def);
    }

    static IData nth(String type, int field) {
        return raw("Type", type, "FieldNum", String.valueOf(field));
    }

    static IData field(String key, IData extractor) {
        return usage(key, "2", extractor, raw("Type", "2"));
    }

    /**
     * The record schema in raw IData, as the schema tool hands it over: Tag (fixed value over
     * field 0), Qty, Code (ID), Comp (composite C1:C2:C3 with syntax note P0203), Note, Last, and
     * Pos (Qty again by position).
     */
    static NodeUsage record() {
        // Comp's composite holds a and b, so C2 is present and C3 absent, and the P0203 note
        // pairing them fails.
        IData comp = raw("Type", "1", "NodeValidator", raw("Type", "Conditional", "ConditionString", "P0203"),
            "NodeUsages", new IData[] { field("C1", nth("NthFieldExtractor", 0)),
                field("C2", nth("NthFieldExtractor", 1)), field("C3", nth("NthFieldExtractor", 2)) });
        IData def = raw("Type", "0", "NodeUsages", new IData[] {
            field("Tag", raw("Type", "FixedValueExtractor", "FixedValue", "HDR", "BaseExtractor", nth("NthFieldExtractor", 0))),
            field("Qty", nth("NthFieldExtractor", 1)),
            field("Code", nth("IDNodeExtractor", 2)),
            usage("Comp", "1", nth("CompositeExtractor", 3), comp),
            field("Note", nth("NthFieldExtractor", 4)),
            field("Last", nth("NthFieldExtractor", 5)),
            field("Pos", raw("Type", "FixedPosExtractor", "Offset", "4", "Length", "2")) });
        NodeUsage retval = new NodeUsage();
        retval.setRawIData(usage("Rec", "0", null, def));
        return retval;
    }

    static ParserBase status() throws Exception {
        // The source is empty because each test reads its record from its own source in element;
        // this status only carries the settings.
        FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream(new byte[0]), "UTF-8");
        ParserBase retval = new ParserBase(src, "UTF-8");
        retval.setDelimiters(new int[] {'\n', '*', ':'});
        return retval;
    }

    static ParsedElement element(String text, ParseStatus status) throws Exception {
        FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        // Returns the first record of the text; no record delimiter is needed at its end.
        return new DelimiterParser().getNextElement(src, status);
    }

    static IData parse(String text, ParserBase status, ErrorTracker tracker) throws Exception {
        return (IData) record().parse(element(text, status), status, tracker);
    }

    @Test
    public void parsesDelimitedRecordByFieldName() throws Exception {
        ErrorTracker tracker = new ErrorTracker();
        IData doc = parse(RECORD, status(), tracker);
        assertEquals("HDR", ValuesEmulator.get(doc, "Tag"));
        assertEquals("42", ValuesEmulator.get(doc, "Qty"));
        assertEquals("X1", ValuesEmulator.get((IData) ValuesEmulator.get(doc, "Code"), "code"));
        IData comp = (IData) ValuesEmulator.get(doc, "Comp");
        assertEquals("yes", ValuesEmulator.get(comp, "@composite"));
        assertEquals("b", ValuesEmulator.get(comp, "C2"));
        assertNull(ValuesEmulator.get(doc, "Note"));
        assertEquals("z", ValuesEmulator.get(doc, "Last"));
        assertEquals("42", ValuesEmulator.get(doc, "Pos"));
        ParseError[] errors = tracker.getRunningErrors();
        // The only error is the composite's P0203 note, reported against the Comp usage with code
        // 2.
        assertEquals(1, errors.length);
        assertEquals(2, errors[0].getErrorCode());
        assertTrue(errors[0].getMessage().contains("P0203"));
        assertEquals("Comp", errors[0].getRefKey());
    }

    @Test
    public void compositeLeavesTheRecordsFieldCheckAlone() throws Exception {
        ParserBase status = status();
        status.setNullable(true);
        parse(RECORD, status, new ErrorTracker());
        NodeValidatorImpl.ConditionalValidator note = new NodeValidatorImpl.ConditionalValidator();
        note.setConditionString("P0206");
        // After the parse the status's ExistanceCheck covers the record's own fields, not the
        // composite's: 02 and 06 hold 42 and z, while 05, the empty Note, counts as absent.
        assertNull(note.validate(status.getExistanceCheck(), status));
        note.setConditionString("P0205");
        assertEquals(2, note.validate(status.getExistanceCheck(), status).getErrorCode());
    }

    @Test
    public void fixedValueReplacesBlankFieldAndNullableDropsEmptyOnes() throws Exception {
        ParserBase status = status();
        status.setNullable(true);
        // Field 0 is a single space, so Tag falls back to HDR; the text ends after field 1.
        IData doc = parse(" *42", status, new ErrorTracker());
        assertEquals("HDR", ValuesEmulator.get(doc, "Tag"));
        assertEquals("42", ValuesEmulator.get(doc, "Qty"));
        // With nullable set, each field not in the text, and Pos whose offset lies past the end,
        // leaves no key at all.
        for (String key : new String[] {"Code", "Comp", "Note", "Last", "Pos"})
            assertFalse(key, doc.getCursor().first(key));
        status.setNullable(false);
        assertTrue(parse(" *42", status, new ErrorTracker()).getCursor().first("Last"));
    }

    @Test
    public void subfieldInPlainFieldIsAnErrorOnlyWhenCheckingFields() throws Exception {
        ParserBase status = status();
        ErrorTracker tracker = new ErrorTracker();
        // Without validation the whole text 4:2 lands in the plain Qty field.
        assertEquals("4:2", ValuesEmulator.get(parse("HDR*4:2", status, tracker), "Qty"));
        assertEquals(0, tracker.getRunningErrors().length);
        status.setValidate(true);
        status.setCheckFields(true);
        // The tracker is reused and held no errors, so the single error is new; its bad data is
        // the part after the colon.
        parse("HDR*4:2", status, tracker);
        assertEquals(1, tracker.getRunningErrors().length);
        assertEquals(3, tracker.getRunningErrors()[0].getErrorCode());
        assertEquals("2", tracker.getRunningErrors()[0].getBadData());
        // The property turns the check off even with validation and field checks still on.
        System.setProperty("allowSubfieldDelimiterInNonCompositeField", "true");
        try {
            tracker = new ErrorTracker();
            parse("HDR*4:2", status, tracker);
            assertEquals(0, tracker.getRunningErrors().length);
        } finally {
            System.clearProperty("allowSubfieldDelimiterInNonCompositeField");
        }
    }
}
