/*
 * Defines a delimited schema in a new namespace, parses each record of the file named by args[0]
 * into IData, prints it, and composes the last parsed record back to text. main registers the
 * namespace, then gives the schema its delimiters, record parser and record structure. The
 * delimiters are read into the parse status before any record is read. Each element the parser
 * returns gets an ID from the schema's record identifier, and the node usage for that ID parses
 * it. The helpers field and record build node usages, and text formats IData.
 */
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.ff.parse.Composer;
import com.wm.ff.parse.DelimiterExtractor;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.DelimiterHolder;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.ParserBase;
import com.wm.ff.parse.interfaces;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;

import java.io.FileInputStream;
import java.io.StringWriter;

/**
 * Builds a small schema, reads the delimited flat file named on the command line, prints each
 * record's IData and composes the last record back to text.
 */
public class FlatFileExample {

  public static void main(String[] args) throws Exception {
    Namespace ns = new Namespace();
    Service.setNamespace(ns);
    DocumentDefinition schema = new DocumentDefinition(ns, new NSPackage("Example"),
        NSName.create("example.schemas:orders"));
    ns.putNode(schema);

    // Fixed chars: a newline ends a record, '*' ends a field and ':' ends a subfield; the
    // DelimiterHolder built for composing uses the same three.
    schema.setDelimiterExtractorContainer(new DelimiterExtractorContainer(new DelimiterExtractor[] {
        new DelimiterExtractor.ExtractorImpl('\n', DelimiterExtractor.RECORD),
        new DelimiterExtractor.ExtractorImpl('*', DelimiterExtractor.FIELD),
        new DelimiterExtractor.ExtractorImpl(':', DelimiterExtractor.SUBFIELD)}));
    schema.setRecordParser(new DelimiterParser());
    OrderedNodeContainer structure = new OrderedNodeContainer();
    // HDR may occur once, so record passes false as its last flag; Year uses a fixed-position
    // extractor with 9 and 4 instead of a field index.
    structure.addNode(record("HDR", 1,
        field("OrderNo", new NodeExtractorImpl.NthFieldExtractor(1)),
        field("Date", new NodeExtractorImpl.NthFieldExtractor(2)),
        field("Year", new NodeExtractorImpl.FixedPosExtractor(9, 4))), null);
    // ITM may repeat, so maxOccur != 1 sets record's last flag to true.
    structure.addNode(record("ITM", NodeUsage.UNLIMITED_OCCUR,
        field("Sku", new NodeExtractorImpl.NthFieldExtractor(1)),
        field("Quantity", new NodeExtractorImpl.NthFieldExtractor(2)),
        field("Price", new NodeExtractorImpl.NthFieldExtractor(3))), null);
    schema.setNodeUsageContainer(structure);

    FFDataSource src = FFFactory.createDataSource(new FileInputStream(args[0]), "UTF-8");
    ParserBase status = new ParserBase(src, "UTF-8");
    // Whitespace before a record is skipped, so blank lines between records never yield empty
    // elements.
    status.setSkipWhiteSpace(true);
    status.setNullable(true);
    // Must run before the loop, because getNextElement takes its record, field and subfield chars
    // from the status delimiters.
    schema.getDelimiterExtractorContainer().getDelimiters(src, status);

    interfaces.RecordParser parser = schema.getRecordParser();
    String lastId = null;
    IData lastRecord = null;
    ParsedElement element;
    while ((element = parser.getNextElement(src, status)) != null) {
      lastId = schema.getRecordIdentifier().getID(element);
      NodeUsage usage = schema.lookupNodeUsage(lastId);
      lastRecord = (IData) usage.parse(element, status, new ErrorTracker());
      System.out.println(lastId + " " + text(lastRecord));
    }
    src.close();

    // preProcessRecord keeps the holder so appendRecord adds "\n"; the composer joins fields with
    // "*", and the null release char means values are not escaped.
    Composer composer = parser.preProcessRecord(new Composer(), new DelimiterHolder("\n", "*", ":", null));
    schema.lookupNodeUsage(lastId).compose(lastRecord, composer, null, false);
    schema.getRecordIdentifier().addIDToComposer(lastId, composer);
    StringWriter out = new StringWriter();
    parser.appendRecord(composer.toString(), out);
    System.out.print("composed: " + out);
  }

  static NodeUsage field(String name, interfaces.NodeExtractor extractor) {
    // Fields are optional: at least 0 and at most 1.
    NodeUsage usage = new NodeUsage(name, new NodeDefinition(NodeDefinition.FIELD_DEF), false, 0, 1, false);
    usage.setExtractor(extractor);
    return usage;
  }

  static NodeUsage record(String name, int maxOccur, NodeUsage... fields) {
    NodeDefinition def = new NodeDefinition(NodeDefinition.RECORD_DEF);
    def.setNodeUsages(fields);
    return new NodeUsage(name, def, true, 1, maxOccur, maxOccur != 1);
  }

  static String text(IData data) {
    StringBuilder sb = new StringBuilder("{");
    IDataCursor cur = data.getCursor();
    while (cur.next()) {
      // The length passes 1 only after the first entry, so a comma goes before each later one, as
      // in {a=1, b=2}.
      sb.append(sb.length() > 1 ? ", " : "").append(cur.getKey()).append('=').append(cur.getValue());
    }
    cur.destroy();
    return sb.append('}').toString();
  }
}
