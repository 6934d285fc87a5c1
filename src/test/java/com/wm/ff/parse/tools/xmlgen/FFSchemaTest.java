/*
 * Checks FFSchema, which reads a flat-file schema given as nested IData, reports problems to an
 * ErrorCollector, binds it into a DocumentDefinition with getAsBoundClass, and writes a definition
 * back to IData with getAsIData. The static helpers build that IData: records, fields and
 * composites are node usages with NodeType "0", "2" and "1", held in an OrderedNodeContainer. The
 * tests parse text with a bound definition, round-trip it, check the layered error and warning
 * texts, the EDI extractor handling, and the error limit that stops reading and binding.
 */
package com.wm.ff.parse.tools.xmlgen;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.ParserBase;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class FFSchemaTest {

  /**
   * Pairs consecutive arguments as key and value rows, in order; the division truncates, so an odd
   * final argument is dropped.
   */
  static IData d(Object... kv) {
    Object[][] rows = new Object[kv.length / 2][];
    for (int i = 0; i < rows.length; i++)
      rows[i] = new Object[] {kv[2 * i], kv[2 * i + 1]};
    return IDataFactory.create(rows);
  }

  static IData nth(String type, int index) {
    // FieldNum is stored as a string.
    return d("Type", type, "FieldNum", String.valueOf(index));
  }

  static IData field(String name, IData extractor) {
    return d("ReferencedDefinition", name, "NodeType", "2", "Manditory", "false", "MaxOccur", "1",
      "NodeExtractor", extractor, "NodeDefinition", d("Type", "2"));
  }

  static IData field(String name, int index) {
    return field(name, nth("NthFieldExtractor", index));
  }

  static IData record(String name, IData... fields) {
    return d("ReferencedDefinition", name, "NodeType", "0", "Manditory", "false", "MaxOccur", "-1",
      "NodeDefinition", d("Type", "0", "NodeUsages", fields));
  }

  static IData composite(String name, int index, IData... subfields) {
    return d("ReferencedDefinition", name, "NodeType", "1", "Manditory", "false", "MaxOccur", "1",
      "NodeExtractor", nth("CompositeExtractor", index), "NodeDefinition", d("Type", "1", "NodeUsages", subfields));
  }

  static IData structure(IData... records) {
    IData[] nodes = new IData[records.length];
    for (int i = 0; i < records.length; i++)
      nodes[i] = d("NodeUsage", records[i]);
    // Each record is wrapped under a "NodeUsage" key.
    return d("Type", "OrderedNodeContainer", "Nodes", nodes);
  }

  static IData delimiters(String... fixed) {
    IData[] extractors = new IData[fixed.length];
    for (int i = 0; i < fixed.length; i++)
      extractors[i] = d("DelimiterType", String.valueOf(i + 1), "Delimiter", fixed[i]);
    return d("Extractors", extractors);
  }

  static IData get(IData data, String key) {
    return (IData)ValuesEmulator.get(data, key);
  }

  static DocumentDefinition bind(FFSchema schema, ErrorCollector errors) {
    // Binds into a new Namespace under package "pkg" with the name test:schema.
    return schema.getAsBoundClass(new Namespace(), new NSPackage("pkg"), NSName.create("test:schema"), errors);
  }

  /** Finds the delimiters, reads the first record, identifies it and extracts its fields. */
  static IData parseFirst(DocumentDefinition def, String text) throws Exception {
    FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
    ParserBase status = new ParserBase(src, "UTF-8");
    // The delimiters go into status before any record is read, and the record parser then splits
    // the text with them.
    def.getDelimiterExtractorContainer().getDelimiters(src, status);
    ParsedElement e = def.getRecordParser().getNextElement(src, status);
    String id = def.getRecordIdentifier().getID(e);
    // The first field's text selects the record's node usage, which extracts the fields into
    // IData.
    return (IData)def.lookupNodeUsage(id).parse(e, status, new ErrorTracker());
  }

  @Test
  public void schemaFromIDataParsesRecordsAndRoundTrips() throws Exception {
    IData delimiters = delimiters("\n", "*", ":");
    // FormatInfo is inserted after Extractors, and its decimal character is carried with
    // DelimiterType "7".
    delimiters.getCursor().insertAfter("FormatInfo", new IData[] {
      d("Name", "DecimalCharacter", "FormatExtractor", d("DelimiterType", "7", "Delimiter", ","))});
    IData header = record("HDR", field("Id", 1), field("Name", 2));
    // Gives the record a description and the Id field its own description, which are checked again
    // after the round trip.
    header.getCursor().insertAfter("LocalDescription", d("description", "Header",
      "children", d("Id", d("description", "Order id"))));
    IData data = d(
      "Delimiters", delimiters,
      "DocumentStructure", structure(header,
        record("LIN", composite("Amt", 1, field("Value", 0), field("Unit", 1)))),
      "RecordParser", d("Type", "Delimited"),
      "DefaultRecordReference", record("Other", field("Text", 0)),
      "RecordIdentifier", d("Type", "DefaultRecordIdentifier"),
      "DocumentAreas", new String[] {"Header", "Body"},
      "FloatingRecord", "LIN",
      "Description", "Orders");
    ErrorCollector errors = new ErrorCollector();
    DocumentDefinition def = bind(new FFSchema(data, errors), errors);
    // This complete schema binds with no errors or warnings.
    assertEquals(Arrays.asList(), Arrays.asList(errors.getErrors()));
    assertEquals(Arrays.asList(), Arrays.asList(errors.getWarnings()));

    // "HDR" at field 0 picks the record, and fields 1 and 2 give "42" and "Bob".
    IData hdr = parseFirst(def, "HDR*42*Bob\nLIN*10:kg\n");
    assertEquals("42", ValuesEmulator.get(hdr, "Id"));
    assertEquals("Bob", ValuesEmulator.get(hdr, "Name"));
    // DefaultRecordReference is bound as the record with no ID, under the name recordWithNoID.
    assertEquals("recordWithNoID", def.getRecordWithNoID().getName());
    assertEquals("LIN", def.getFloatingRecord());

    // Writing the definition back gives plain nested IData that is checked and then bound again.
    IData written = new FFSchema(def).getAsIData(errors);
    // Plain nested IData all the way down to each field's extractor.
    assertTrue(ValuesEmulator.get(get(written, "Delimiters"), "Extractors") instanceof IData[]);
    IData[] formatInfo = (IData[])ValuesEmulator.get(get(written, "Delimiters"), "FormatInfo");
    assertEquals(",", ValuesEmulator.get(get(formatInfo[0], "FormatExtractor"), "Delimiter"));
    IData[] nodes = (IData[])ValuesEmulator.get(get(written, "DocumentStructure"), "Nodes");
    IData[] fields = (IData[])ValuesEmulator.get(get(get(nodes[0], "NodeUsage"), "NodeDefinition"), "NodeUsages");
    // The FieldNum of Name, the second field, comes back as "2".
    assertEquals("2", ValuesEmulator.get(get(fields[1], "NodeExtractor"), "FieldNum"));
    DocumentDefinition again = bind(new FFSchema(written, errors), errors);
    assertEquals(0, errors.getErrors().length);
    assertEquals(def.getAllRecords().keySet(), again.getAllRecords().keySet());
    assertEquals(def.getDelimiterExtractorContainer(), again.getDelimiterExtractorContainer());
    assertEquals(def.getRecordParser().getClass(), again.getRecordParser().getClass());
    assertEquals(def.getRecordIdentifier().getClass(), again.getRecordIdentifier().getClass());
    assertEquals("Orders", again.getDescription());
    assertEquals("Order id", again.lookupNodeUsage("HDR").getLocalDescription().getDescriptionFor("Id").getLocalDescription());
    assertArrayEquals(new String[] {"Header", "Body"}, again.getAreaNames());
    // The only usage in LIN is the composite Amt, which keeps both of its subfields.
    assertEquals(2, again.lookupNodeUsage("LIN").getRelatedNode().getNodeUsages()[0]
      .getRelatedNode().getNodeUsages().length);
    IData hdrAgain = parseFirst(again, "HDR*42*Bob\n");
    assertEquals("Bob", ValuesEmulator.get(hdrAgain, "Name"));
    // Written a second time it gives the same IData: nothing was lost on the way.
    assertEquals(com.wm.ff.parse.Util.encodeIData(written),
      com.wm.ff.parse.Util.encodeIData(new FFSchema(again).getAsIData(errors)));
  }

  @Test
  public void validateSchemaNamesEachProblemWithItsLayer() {
    ErrorCollector errors = new ErrorCollector();
    bind(new FFSchema(d(
      "DocumentStructure", structure(record("LIN", field("Id", 1),
        composite("Amt", 2, field("Value", 0)))),
      "RecordParser", d("Type", "Delimited"),
      "RecordIdentifier", d("Type", "Fancy")), errors), errors);
    // The unknown identifier type is reported under its own layer. The record, which uses field 1
    // and a composite at 2 with no Delimiters given, brings three messages at the schema level.
    assertEquals(Arrays.asList(
      "FFSchema/RecordIdentifier: " + Resources.getLocalizedMessage("30", "record identifier", "Fancy"),
      "FFSchema: " + Resources.getLocalizedMessage("27"),
      "FFSchema: " + Resources.getLocalizedMessage("28"),
      "FFSchema: " + Resources.getLocalizedMessage("29")), Arrays.asList(errors.getErrors()));
    assertEquals(0, errors.getWarnings().length);

    // An ID field at index 0 and a composite at index 0 without positional subfields, or with
    // none at all, need no delimiters; no records at all is only a warning.
    errors = new ErrorCollector();
    // Record A has an ID extractor at 0, composite C at 0 with one fixed-position subfield, and
    // composite E with no subfields.
    bind(new FFSchema(d("DocumentStructure", structure(record("A", field("Id", nth("IDNodeExtractor", 0)),
      composite("C", 0, field("V", d("Type", "FixedPosExtractor", "Offset", "0", "Length", "2"))),
      d("ReferencedDefinition", "E", "NodeType", "1", "NodeExtractor", nth("CompositeExtractor", 0),
        "NodeDefinition", d("Type", "1"))))), errors), errors);
    assertEquals(0, errors.getErrors().length);
    assertFalse(FFSchema.hasNthField(null) || FFSchema.hasComposite(null));
    // An empty schema gives warning 23; the collector had no warnings before, so it is the only
    // one.
    bind(new FFSchema(d(), errors), errors);
    assertEquals(Arrays.asList("FFSchema: " + Resources.getLocalizedMessage("23")), Arrays.asList(errors.getWarnings()));
  }

  @Test
  public void ediParserTakesTheEdiExtractorButAnEmptyContainerIsNotIt() {
    ErrorCollector errors = new ErrorCollector();
    DocumentDefinition edi = bind(new FFSchema(d("Delimiters", delimiters("'"),
      "RecordParser", d("Type", "EDI")), errors), errors);
    // The EDI parser binds to the shared EDI extractor even though a "'" delimiter was given.
    assertSame(DelimiterExtractorContainer.getEDIExtractor(), edi.getDelimiterExtractorContainer());
    // An EDI definition saves "" under the default EDI delimiter key.
    assertEquals("", ValuesEmulator.get(edi.getIData(), DocumentDefinition.DEFAULT_EDI_DELIM_KEY));
    DocumentDefinition plain = bind(new FFSchema(d("RecordParser", d("Type", "Delimited")), errors), errors);
    // With no Delimiters, the container has no record delimiter and is not the EDI extractor.
    assertFalse(plain.getDelimiterExtractorContainer().hasRecordDelimiter());
    IData saved = plain.getIData();
    assertNull(ValuesEmulator.get(saved, DocumentDefinition.DEFAULT_EDI_DELIM_KEY));
    // A plain definition saves its own container object under DELIMITER_KEY.
    assertSame(plain.getDelimiterExtractorContainer(), ValuesEmulator.get(saved, DocumentDefinition.DELIMITER_KEY));

    // The EDI extractor under a plain delimited parser comes back from its IData marker.
    plain.setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
    DocumentDefinition back = bind(new FFSchema(new FFSchema(plain).getAsIData(errors), errors), errors);
    assertSame(DelimiterExtractorContainer.getEDIExtractor(), back.getDelimiterExtractorContainer());
  }

  @Test
  public void tooManyErrorsStopTheReadAndTheBinding() {
    // With a limit of one error, reading stops at the unknown parser type, so Description is never
    // read.
    ErrorCollector errors = new ErrorCollector(1);
    FFSchema schema = new FFSchema(d("RecordParser", d("Type", "Fancy"), "Description", "kept?"), errors);
    assertEquals(Arrays.asList("FFSchema/RecordParser: " + Resources.getLocalizedMessage("30", "record parser", "Fancy")),
      Arrays.asList(errors.getErrors()));
    assertNull(schema.getDescription());

    FFSchema noDelimiters = new FFSchema(d("DocumentStructure", structure(record("A")),
      "RecordParser", d("Type", "Delimited")), new ErrorCollector());
    // Binding this schema gives a definition under a limit of 2 and null under a limit of 1, so
    // binding stops once the limit is reached.
    assertNotNull(bind(noDelimiters, new ErrorCollector(2)));
    assertNull(bind(noDelimiters, new ErrorCollector(1)));

    ErrorCollector named = new ErrorCollector();
    // A named layer adds its name in parentheses to the layer entered just before it; after both
    // exits, only "FFSchema" is left for the warning.
    named.enteringLayer("FFSchema");
    named.enteringLayer("DefaultRecordReference");
    named.enteringNamedLayer("Other");
    named.addError(new IllegalStateException("bad"));
    named.exitingLayer();
    named.exitingNamedLayer();
    named.addWarning("w");
    assertEquals("FFSchema/DefaultRecordReference (Other): bad", named.getErrors()[0]);
    assertEquals("FFSchema: w", named.getWarnings()[0]);
  }
}
