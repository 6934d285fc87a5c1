/*
 * Checks the write side: NodeUsage.compose turns an IData document into a Composer, which renders
 * fields with HOLDER's delimiters or at fixed offsets, and DelimiterParser adds the record
 * delimiter. It reuses the parse tests' raw-IData helpers, so the record parsed there must compose
 * back to the same text. Further tests cover format services registered with Service, validators
 * run during compose that leave an errorArray in the document, validators reloaded from raw IData,
 * syntax notes and Composer rendering alone.
 */
package com.wm.ff.parse;

import static com.wm.ff.parse.NodeUsageParseTest.*;
import static org.junit.Assert.*;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;

import java.io.StringWriter;
import org.junit.Test;

public class NodeUsageComposeTest {

    /**
     * Record, field and subfield delimiters are newline, star and colon; the question mark is
     * written before any delimiter or question mark inside a value.
     */
    static final DelimiterHolder HOLDER = new DelimiterHolder("\n", "*", ":", "?");

    /** The record text as the delimited record parser writes it. */
    static String write(Composer composer) throws Exception {
        DelimiterParser parser = new DelimiterParser();
        StringWriter w = new StringWriter();
        // preProcessRecord gives the composed record text and appendRecord adds the newline, which
        // is why expected strings end in it.
        parser.appendRecord(parser.preProcessRecord(composer, HOLDER).toString(), w);
        return w.toString();
    }

    static NodeUsage checked(String key, boolean mandatory, interfaces.NodeValidator validator, int field) {
        NodeDefinition def = new NodeDefinition((short) 2);
        def.setValidator(validator);
        NodeUsage retval = new NodeUsage(key, def, mandatory, 0, 1, false);
        retval.setExtractor(new NodeExtractorImpl.NthFieldExtractor(field));
        return retval;
    }

    @Test
    public void composesParsedRecordBackToItsText() throws Exception {
        NodeUsage rec = record();
        IData doc = parse(RECORD, status(), new ErrorTracker());
        assertEquals(RECORD + "\n", write(rec.compose(doc, null, false)));
        assertEquals(RECORD + "\n", write(rec.compose(doc, null, true)));
        // An empty Tag still composes as HDR, the schema's fixed value filling the blank field.
        ValuesEmulator.put(doc, "Tag", "");
        assertEquals(RECORD + "\n", write(rec.compose(doc, null, false)));
    }

    @Test
    public void alwaysSortFieldsFindsFieldsOutOfOrder() throws Exception {
        IData doc = raw("Last", "z", "Qty", "42", "Tag", "HDR");
        // The keys come in an order other than the schema's; without the property only Tag is
        // placed and Qty and Last are left out.
        assertEquals("HDR***\n", write(record().compose(doc, null, false)));
        System.setProperty("alwaysSortFields", "true");
        try {
            // With alwaysSortFields set, Qty lands in field 1 and Last in field 5, the empty
            // fields between them keeping their stars.
            assertEquals("HDR*42****z\n", write(record().compose(doc, null, false)));
        } finally {
            System.clearProperty("alwaysSortFields");
        }
    }

    @Test
    public void composesPositionalRecordByOffsets() throws Exception {
        IData def = raw("Type", "0", "NodeUsages", new IData[] {
            field("A", raw("Type", "FixedPosExtractor", "Offset", "0", "Length", "3")),
            field("B", raw("Type", "FixedPosExtractor", "Offset", "3", "Length", "5")),
            field("C", raw("Type", "FixedPosExtractor", "Offset", "8", "Length", "2")) });
        NodeUsage rec = new NodeUsage();
        rec.setRawIData(usage("Rec", "0", null, def));
        // Each value is cut or space-padded to its length: AB becomes "AB ", toolong becomes toolo
        // and x becomes "x ".
        Composer composer = rec.compose(raw("A", "AB", "B", "toolong", "C", "x"), null, false);
        // The identifier goes in at offset 10, right after the ten characters of fields, giving
        // twelve characters in all.
        new PositionalRecordIdentifier(10).addIDToComposer("R1", composer);
        assertEquals("AB toolox R1", composer.toString());
    }

    @Test
    public void formatValueRunsTheFormatService() throws Exception {
        IData[] seen = new IData[1];
        NSName service = NSName.create("test.format:upper");
        // The registered service keeps the pipeline it gets, upper-cases value into
        // formattedValue, and for values starting with bad also sets meetsFormat to false with an
        // error message.
        Service.register(service, pipeline -> {
            seen[0] = pipeline;
            String value = ValuesEmulator.getString(pipeline, "value");
            ValuesEmulator.put(pipeline, "formattedValue", value.toUpperCase());
            if (value.startsWith("bad")) {
                ValuesEmulator.put(pipeline, "meetsFormat", "false");
                ValuesEmulator.put(pipeline, "errorMessage", "no good: " + value);
            }
        });
        try {
            // Each row pairs a data type with the parse error code expected when the service
            // rejects the value.
            short[][] codes = { {100, 8}, {101, 9}, {99, 17} };
            for (short[] code : codes) {
                NodeDefinition def = new NodeDefinition((short) 2);
                def.setDataType(code[0]);
                def.setFormatService(service);
                NodeUsage usage = new NodeUsage("F", def, false, 0, 1, false);
                usage.setExtractor(new NodeExtractorImpl.FixedPosExtractor(0, 8));
                FormatResults ok = usage.formatValue("abc", "convertToString", true, null);
                assertEquals("ABC", ok.getValueToReturn());
                assertNull(ok.getParseError());
                // The maxLength passed to the service is the FixedPosExtractor length of 8.
                assertEquals("8", ValuesEmulator.get(seen[0], "maxLength"));
                ParseError error = usage.formatValue("bad", "convertToString", true, null).getParseError();
                assertEquals(code[1], error.getErrorCode());
                assertEquals("no good: bad", error.getMessage());
            }
            NodeDefinition def = new NodeDefinition((short) 2);
            def.setFormatService(service);
            def.setValidator(new NodeValidatorImpl.LengthValidator(2, -1));
            new NodeUsage("F", def, false, 0, 1, false).formatValue("abc", "convertToString", false, null);
            // With only a LengthValidator(2, -1), minLength 2 is passed and maxLength is left out
            // of the pipeline.
            assertEquals("2", ValuesEmulator.get(seen[0], "minLength"));
            assertFalse(seen[0].getCursor().first("maxLength"));
        } finally {
            Service.register(service, null);
        }
    }

    @Test
    public void composeWithValidationWritesErrorArray() throws Exception {
        NodeDefinition def = new NodeDefinition((short) 0);
        def.setNodeUsages(new NodeUsage[] { checked("M", true, null, 0),
            checked("L", false, new NodeValidatorImpl.LengthValidator(2, 4), 1),
            checked("S", false, new NodeValidatorImpl.LengthValidator(2, 4), 2),
            checked("B", false, new NodeValidatorImpl.ByteLengthValidator(0, 3), 3),
            checked("K", false, new NodeValidatorImpl.EDIChoiceValidator("A,B", "u1"), 4),
            checked("OK", false, new NodeValidatorImpl.EDIChoiceValidator("A,B", "u1"), 5) });
        NodeUsage rec = new NodeUsage("Rec", def, false, 0, 1, false);
        rec.setValidate(true);
        rec.setEncoding("UTF-8");
        // M is mandatory but absent; L has six characters for a maximum of four; S has one for a
        // minimum of two; B, two é, is four UTF-8 bytes for a maximum of three; K holds C, outside
        // A,B; OK passes.
        IData doc = raw("L", "abcdef", "S", "a", "B", "\u00e9\u00e9", "K", "C", "OK", raw("code", "B"));
        rec.compose(doc, null, false);
        String got = "";
        for (IData error : (IData[]) ValuesEmulator.get(doc, "errorArray"))
            got += ValuesEmulator.get(error, "errorPosition") + "/" + ValuesEmulator.get(error, "errorCode") + " ";
        // Each entry is the 1-based field position and its code, so L and B, both over their
        // maximum, share code 4 and OK has no entry.
        assertEquals("1/1 2/4 3/5 4/4 5/6 ", got);
        assertEquals("", rec.compose(null, null, false).toString());

        // A value for a child whose definition its dictionary lacks gets error 11.
        Namespace ns = new Namespace();
        ns.putNode(new DocumentPartHolder(ns, DocumentPartHolderTest.PKG, DocumentPartHolderTest.DICT));
        Service.setNamespace(ns);
        NodeDefinition refs = new NodeDefinition((short) 0);
        refs.setNodeUsages(new NodeUsage[] { new NodeUsage("Gone", NodeDefinition.FIELD_DEF, DocumentPartHolderTest.DICT) });
        NodeUsage withRef = new NodeUsage("Rec", refs, false, 0, 1, false);
        withRef.setValidate(true);
        IData gone = raw("Gone", "x");
        withRef.compose(gone, null, false);
        IData error = ((IData[]) ValuesEmulator.get(gone, "errorArray"))[0];
        assertEquals("1/11", ValuesEmulator.get(error, "errorPosition") + "/" + ValuesEmulator.get(error, "errorCode"));
    }

    @Test
    public void validatorsSurviveTheRawDefinitionLoader() throws Exception {
        NodeValidatorImpl.ConditionalValidator conditional = new NodeValidatorImpl.ConditionalValidator();
        conditional.setConditionString("P0102, R0304");
        interfaces.NodeValidator[] all = { new NodeValidatorImpl.ChoiceValidator("A,B"),
            new NodeValidatorImpl.LengthValidator(1, 5), new NodeValidatorImpl.ByteLengthValidator(2, 3),
            new NodeValidatorImpl.PartitionValidator("1-5"), conditional,
            new NodeValidatorImpl.EDIChoiceValidator("A", "u1") };
        for (interfaces.NodeValidator validator : all) {
            NodeDefinition def = new NodeDefinition();
            // The validator goes in only as its own getIData result, so the loader must rebuild
            // the right class from its Type key.
            def.setRawIData(raw("Type", "2", "NodeValidator", validator.getIData()));
            assertSame(validator.getClass(), def.getValidator().getClass());
            assertEquals(Util.encodeIData(validator.getIData()), Util.encodeIData(def.getValidator().getIData()));
        }
        NodeDefinition unknown = new NodeDefinition();
        unknown.setRawIData(raw("Type", "2", "NodeValidator", raw("Type", "Unknown")));
        // An unrecognised validator Type leaves the definition with no validator rather than
        // throwing.
        assertNull(unknown.getValidator());
    }

    @Test
    public void syntaxNoteRules() throws Exception {
        ExistanceCheck check = new ExistanceCheck();
        // Only the first and third fields, 01 and 03 in syntax-note numbering, are marked present.
        check.setValue((short) 0, true);
        check.setValue((short) 2, true);
        // Every note here holds when only 01 and 03 are present, so validate returns null.
        String holding = "P0103 R0103,E0102 C0103 C0204 L010203 L0204 ";
        NodeValidatorImpl.ConditionalValidator validator = new NodeValidatorImpl.ConditionalValidator();
        validator.setConditionString(holding);
        assertNull(validator.validate(check, null));
        for (String broken : new String[] {"P0102", "R0204", "E0103", "C0102", "L010204"}) {
            // Each broken note fails for this pattern, for example P0102 with 01 present and 02
            // absent; E0103 follows and fails too, so the check only needs the broken note named.
            validator.setConditionString(holding + broken + " E0103");
            ParseError error = validator.validate(check, null);
            assertEquals(2, error.getErrorCode());
            assertTrue(error.getMessage(), error.getMessage().contains("Syntax note " + broken + " "));
        }
        for (String bad : new String[] {"X0102", "P01", "P010", "P0100"}) {
            try {
                // The letter X, a single field, a stray third digit and field 00 each make
                // setConditionString throw SEFFormatException.
                validator.setConditionString("P0102 " + bad);
                fail(bad);
            } catch (SEFFormatException e) {
                assertTrue(e.getMessage().contains("000020.000001"));
            }
        }
    }

    @Test
    public void choicePartitionAndLengthRules() {
        NodeValidatorImpl.ChoiceValidator choice = new NodeValidatorImpl.ChoiceValidator("A, B");
        // Choice entries are trimmed, since B matches the listed " B", and the value is read from
        // the code key of an IData.
        assertNull(choice.validate(raw("code", "B"), null));
        assertEquals("C", choice.validate(raw("code", "C"), null).getBadData());
        NodeValidatorImpl.PartitionValidator partition = new NodeValidatorImpl.PartitionValidator("1-5, 10-20, A-C");
        for (String in : new String[] {"3", "15", "B"})
            assertNull(in, partition.validate(in, null));
        for (String out : new String[] {"7", "100", "D"})
            assertEquals(out, 6, partition.validate(out, null).getErrorCode());
        NodeValidatorImpl.ByteLengthValidator bytes = new NodeValidatorImpl.ByteLengthValidator(0, 3);
        assertEquals(4, bytes.validate("\u00e9\u00e9", null).getErrorCode());
        // The byte count follows the status encoding: two é are four bytes with no status but two
        // in ISO-8859-1.
        assertNull(bytes.validate("\u00e9\u00e9", new ParserBase(null, "ISO-8859-1")));
        assertEquals(5, new NodeValidatorImpl.LengthValidator(2, -1).validate("a", null).getErrorCode());
        assertNull(new NodeValidatorImpl.LengthValidator(2, -1).validate("abcdefghij", null));
    }

    @Test
    public void composerEscapesDelimitersAndRendersSubfields() {
        Composer composer = new Composer();
        composer.put("a*b", 0);
        Composer sub = new Composer();
        sub.put("x", 0);
        sub.put("", 1);
        composer.put(sub, 1);
        composer.putImpl(new String[] {"p", "q?"}, 2);
        composer.put("z", 4);
        composer.setDelimiters(HOLDER);
        // The escape goes before the star in a*b and the question mark in q?; sub's empty second
        // subfield adds no colon; the unset field 3 still gets its star before z.
        assertEquals("a?*b*x*p:q??**z", composer.toString());
        // Shifts the fields right by one from index 0 so ID can go in front of the existing data.
        composer.moveNthFieldDataToRight(0);
        composer.put("ID", 0);
        assertEquals("ID*a?*b*x*p:q??**z", composer.toString());
        composer.setDelimiters(new DelimiterHolder(null, null, null, null));
        assertEquals("IDa*bxpq?z", composer.toString());
        Composer positional = new Composer();
        positional.put("abc", 2, 2);
        positional.put(null, 5, 1);
        positional.put("xyz", 6, -1);
        positional.put("Q", 2, 2);
        // Positional puts take offset and length: Q replaces abc at offset 2 padded to two
        // characters, the null at 5 becomes a space, and length -1 writes xyz in full.
        assertEquals("  Q   xyz", positional.toString());
    }
}
