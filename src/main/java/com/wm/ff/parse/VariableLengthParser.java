package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;
import com.wm.util.coder.IDataCodable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Parses records framed by a two byte big-endian length prefix. getIData stores only the type,
 * because the parser has no configuration of its own.
 */
public class VariableLengthParser implements interfaces.RecordParser,IDataCodable {

  // parser only works with a raw reader
  public final static String MSG_NON_RAW_READER = "000014.000001";

  // couldn't get length
  public final static String MSG_CANT_GET_REC_LEN = "000014.000002";

  // not enough data to satisfy request
  public final static String MSG_REC_TOO_SHORT = "000014.000003";
  
  // parser only works with a RawWriter
  public final static String MSG_NON_RAW_WRITER = "000014.000004";

  public VariableLengthParser() {
    //empty
  }

  /* (non-Javadoc)
   * @see interfaces.RecordParser#getNextElement(com.wm.ff.parse.io.FFDataSource, com.wm.ff.parse.ParseStatus)
   */
  public ParsedElement getNextElement(FFDataSource src, ParseStatus status)
    throws IOException {

    ParsedElement retval = null;

    // get the length from the source
    byte[] byteIn = new byte[2];

    // The prefix is read as raw bytes before any char decoding, so the length it holds counts
    // bytes, not chars.
    int read = src.readBytes(byteIn,0,2);

    // If no byte is available where a prefix should start, that is the end of input and null is
    // returned. A single byte is a truncated prefix and is an error.
    if (read <= 0) {
      return null;
    } else {
      if (read < 2) {
        throw new IOException(Util.getMessage(MSG_CANT_GET_REC_LEN));
      }
    }

    // calculate the length
    int len = ((byteIn[0] & 0xFF) * 256) + (byteIn[1] & 0xFF);

    // consume the entire contents in a string
    int[] delimiters = status.getDelimiters();
    // The body size comes from the prefix. For example, bytes {0x01, 0x2C} give 1*256 + 44 = 300.
    // The value is always 0..65535.
    byte[] buf = new byte[len];
    read = src.readBytes(buf,0,len);
    // A single readBytes call has to deliver the whole body. Any shorter result is reported as a
    // truncated record.
    if (read < len) {
      throw new IOException(Util.getMessage(MSG_REC_TOO_SHORT));
    }
    // The body gets its own source so that decoding and delimiter parsing cannot run past the
    // prefixed length into the next record.
    FFDataSource subSrc = src.getFFDataSource(new ByteArrayInputStream(buf));

    byte[] fullLength = null;
    byte[] dataBytes = subSrc.getBytes();
    if (dataBytes != null) {
      fullLength = new byte[dataBytes.length + byteIn.length];
      System.arraycopy(byteIn, 0, fullLength, 0, byteIn.length);
      System.arraycopy(dataBytes, 0, fullLength, byteIn.length, dataBytes.length);
    }

    // Without delimiters, the whole body becomes one fixed length element.
    if (delimiters == null) { // the simplest case
      
      char[] cbuf = new char[len];
      read = subSrc.read(cbuf,0,len);

      // make sure there is are no bytes left
      int val = subSrc.read();
      // Reading len chars is expected to drain the body. Any char still left is reported as an
      // assertion failure rather than silently dropped.
      if (val != -1) {
        throw new RuntimeException("assertion failed: did not read entire sub src ");
      }
      // The string is bounded by read rather than len, because multi-byte chars give fewer chars
      // than bytes.
      String tmp = new String(cbuf, 0, read);
      // The tracker is taken after the reads because it holds the byte width of each char just
      // consumed. The call also starts a fresh tracker.
      retval = new FixedLengthParsedElement(tmp, subSrc.getBoundaryTracker(tmp), dataBytes);
    } else {
      // Delimited records are parsed by a DelimiterParser on a temporary status bound to the sub
      // source, so delimiter handling stays inside this record.
      ParseStatus tmpStatus = status.getTempStatus(subSrc);
      DelimiterParser tmpParser = new DelimiterParser();
      retval = tmpParser.getNextElement(subSrc, tmpStatus);
      if (retval instanceof DelimitedParsedElement) {
        ((DelimitedParsedElement)retval).setBytes(dataBytes);
      }
    }

    // keep the length prefix as prepended raw data
    if (retval != null) {
      // The prefix bytes are decoded with the stream encoding and kept on the element. This
      // preserves the prefix without making it part of the content.
      retval.setPrependRawData(FFFactory.decode(byteIn, status.getEncoding()));
    }

    return retval;
  }

  /**
   * Writes a length to the Writer in the format wm standard 
   * (a 2 byte integer) and then writes the record to the Writer
   * @param record - the record to write 
   * @param writer - the data destination 
   */
  public void appendRecord(String record, Writer writer) throws IOException{

    // this parser must work with a RawWriter, i.e. it must be able to write
    // byte[] to the stream
    if (!(writer instanceof RawWriter)) {
      // The binary prefix needs byte level output, which a plain Writer cannot provide.
      throw new IOException(Util.getMessage(MSG_NON_RAW_WRITER));
    }

    // because we are using a RawWriter, we know that we have to know
    // something about the encoding
    RawWriter raw = (RawWriter)writer;
    OutputStream out = raw.getRawStream();
   
    String enc = raw.getEncoding();
    byte[] bytes = null;

    // for record ignore
    if (record != null) {
      // convert to bytes
      if (enc == null) {
        // With a null encoding, the platform default charset is used.
        bytes = record.getBytes();
      } else {
        bytes = record.getBytes(enc);
      }

      // write the record
      if (bytes != null) {
        // The prefix counts encoded bytes, not chars of the record. A null record writes nothing
        // at all.
        int length = bytes.length;
        byte[] byteIn = getLengthInBytes(length);
        // The prefix is written before the body on the raw stream. Reversing the order breaks the
        // framing that getNextElement reads.
        out.write(byteIn);
        out.write(bytes);
      }
    }
  }

  public static byte[] getLengthInBytes(int length) {
    byte[] byteIn = new byte[2];
    // Only the low 16 bits of length are kept. For example, 300 gives high 1 and low 44.
    int high = (length & 0xFF00) / 256;
    int low = length & 0x00FF;

    byteIn[0] = (byte) high;
    byteIn[1] = (byte) low;

    return byteIn;
  }
  
  public void setup(FFDataSink sink) {
    // no op
  }

  public void startRecord(FFDataSink sink) {
    sink.startRecord();
  }

  /**
   * The length is only known once the whole record is buffered in the sink, so the prefix is
   * written here and not in startRecord.
   */
  public void endRecord(FFDataSink sink) throws IOException {
    // write the length
    byte[] rec = sink.getRecordBytes();
    if (rec != null) {
      byte[] byteIn = getLengthInBytes(rec.length);
      sink.writeBytes(byteIn);
      sink.writeBytes(rec);
    }
  }
  
  //----------------------------------------------------------------------
  // ui access

  public String getEditor() {
    return "com.wm.ff.ui.recordparser.VariableLengthRecordParser";
  }
  
  public Composer preProcessRecord(Composer composer, DelimiterHolder delimiterHolder) {
    // no op
    return composer;
  }
  
  //----------------------------------------------------------------------
  // IDataCodable methods
  
  /**
   * Methd to set IData for this object
   * 
   * @param document of type com.wm.data.IData
   */
  public void setIData(IData document) { }
  
  //
  // This method provides function to turn a VariableLengthParser into
  // an IData representation of the object for persistence.
  //
  // Only the type is persisted.
  //
  
  /**
   * Method to provide IData for this object
   * @return IData
   */
  public IData getIData() {
    IData data = IDataFactory.create();
    ValuesEmulator.put(data, TYPE_KEY, "VariableLength");
    return data;
  }
}
