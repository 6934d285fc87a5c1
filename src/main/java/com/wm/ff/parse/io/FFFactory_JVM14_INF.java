package com.wm.ff.parse.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * The charset work FFFactory hands on. A null result means "not done here", and FFFactory then
 * falls back to the plain JDK classes.
 */
public interface FFFactory_JVM14_INF {

  public FFDataSink createFFDataSink(OutputStream out, String encoding, int pad, char padChar)
    throws IOException;

  public FFDataSource getFFDataSource(InputStream in, String encoding, boolean isBinaryData);

  public byte[] encode(String toEncode, String encoding);

  public Reader getReader(InputStream in, String encoding);

  public Writer getWriter(OutputStream out, String encoding);

  public InputStream getInputStream(String string, String encoding);

  public String decode(byte[] bytes, String encoding);

  public String[] getSupportedEncodings();

  public boolean canEncode(char c, String encoding);
}
