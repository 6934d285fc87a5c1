/*
 * Checks the two record identifiers against a map of known IDs: the positional one matches IDs at
 * a fixed offset in a record's raw text, and the default one takes the record's first delimited
 * field. Both are also checked writing an ID into a Composer.
 */
package com.wm.ff.parse;

import static org.junit.Assert.*;

import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class RecordIdentifierTest {

    /**
     * Maps each ID to itself, the form setAllRecords is given in both tests.
     */
    static Map records(String... ids) {
        Map map = new HashMap();
        for (String id : ids)
            map.put(id, id);
        return map;
    }

    /** The longest known ID at the offset, or null; when writing, the ID at the offset. */
    @Test
    public void positionalIdentifierPicksTheLongestIDAtItsOffset() {
        PositionalRecordIdentifier identifier = new PositionalRecordIdentifier(2);
        identifier.setAllRecords(records("A", "AB", "ABD", "C"));
        // After offset 2 the text is "ABC": "ABD" fails at its third char, while "A" and "AB" both
        // match, and the longer "AB" is returned.
        assertEquals("AB", identifier.getID(new ParsedElement("xxABC")));
        assertEquals("A", identifier.getID(new ParsedElement("xxAC")));
        assertNull(identifier.getID(new ParsedElement("xxZZ")));
        // "x" ends before offset 2, so nothing can match.
        assertNull(identifier.getID(new ParsedElement("x")));

        Composer composer = new Composer();
        identifier.addIDToComposer("AB", composer);
        // When writing, the ID is placed at offset 2, with the two positions before it filled with
        // spaces.
        assertEquals("  AB", composer.toString());
    }

    @Test
    public void defaultIdentifierUsesTheFirstField() throws Exception {
        FFDataSource src = FFFactory.createDataSource(
            new ByteArrayInputStream("NAD+BY'NADX+SU'".getBytes("UTF-8")), "UTF-8");
        ParserBase status = new ParserBase(src, "UTF-8");
        // The first delimiter ends a record and the second separates fields, so "NAD+BY'" is one
        // record.
        status.setDelimiters(new int[] {'\'', '+'});
        DelimiterParser parser = new DelimiterParser();
        DefaultRecordIdentifier identifier = new DefaultRecordIdentifier();
        identifier.setAllRecords(records("NAD", "UNH"));
        assertEquals("NAD", identifier.getID(parser.getNextElement(src, status)));
        // The second record's first field is "NADX", which is not in the map; a known ID that is
        // only its prefix does not count.
        assertNull(identifier.getID(parser.getNextElement(src, status)));

        Composer composer = parser.preProcessRecord(new Composer(),
            new DelimiterHolder("'", "+", ":", "?"));
        composer.put("BY", 1);
        identifier.addIDToComposer("NAD", composer);
        // The ID goes in front of the field put at position 1, joined by the field delimiter "+".
        assertEquals("NAD+BY", composer.toString());
    }
}
